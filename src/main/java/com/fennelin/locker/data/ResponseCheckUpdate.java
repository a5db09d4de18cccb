package com.fennelin.locker.data;

/**
 * 版本检查返回。
 */
public class ResponseCheckUpdate extends ResponseResult {
	private int versionCode;
	private String versionName;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
