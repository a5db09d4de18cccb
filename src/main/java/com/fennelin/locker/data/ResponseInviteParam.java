package com.fennelin.locker.data;

import java.io.Serializable;

/**
 * 邀请参数：邀请码、下载地址与图标地址。
 */
public class ResponseInviteParam extends ResponseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String invitation;
	private String download_url;
	private String logo_url;

	public String getInvitation() {
		return invitation;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getLogo_url() {
		return logo_url;
	}
}
