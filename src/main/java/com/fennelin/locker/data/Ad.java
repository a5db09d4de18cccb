/*
 * Holds one ad record with its image and download URLs, report URLs, display counters and download
 * status. The class is serializable with a fixed version id. Identity is the id alone: equals and
 * hashCode both use only id, so two Ads with the same id count as the same key in hash-based
 * collections. toJsonString and toString each write a different subset of the fields.
 */
package com.fennelin.locker.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable{
	/**
	 * Fixed at 1L; changing it makes Ad data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id; //outer广告id
	private String limg;//小图url
	private String durl;//下载地址
	private String pn;//包名
	private String logo; //广告Logo
	private String alog;//android点击上报地址
	private String clog;//客户端点击上报地址
	private int po;//评分
	private String dlog;//下载上报地址
	private String name;//app名字
	private String apn; // app安装包下载完毕通知
	private int pksz; //apk文件大小
	private int step;
	private String step_info;
	private String btnName;
	private String desc2 ;
	private String company;
	private String image1;
	private String image2;
	private Integer mt;
	private Integer stat ;//广告状态
	private Integer clkt ;//点击后是否显示 toast
	private String elog;//toast显示上报地址
	private String gurl; //toast展示之后跳转地址
	private Integer cget ;//toast点击之后是否直接下载
	/**
	 * isShow and isLoad start at 0 rather than null, so their getters can be unboxed safely on a
	 * new Ad. stat, clkt, cget and mt have no default and stay null until set.
	 */
	private Integer isShow = 0;// 显示的次数
    private Integer isLoad = 0; //加载次数
    private int order; //展示排序标记
	/**
	 * A new Ad starts as "UNDOWNLOAD"; toJsonString includes this value.
	 */
	private String status = "UNDOWNLOAD";//广告下载状态
	public int getPo() {
		return po;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	public Integer getIsLoad() {
		return isLoad;
	}

	public void setIsLoad(Integer isLoad) {
		this.isLoad = isLoad;
	}

	public String getDurl() {
		return durl;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public Ad(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLimg() {
		return limg;
	}

	public void setLimg(String limg) {
		this.limg = limg;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public Integer getStat() {
		return stat;
	}

	public void setStat(Integer stat) {
		this.stat = stat;
	}

	public Integer getClkt() {
		return clkt;
	}

	public void setClkt(Integer clkt) {
		this.clkt = clkt;
	}

	public Integer getCget() {
		return cget;
	}

	public void setCget(Integer cget) {
		this.cget = cget;
	}

	public String getAlog() {
		return alog;
	}

	public void setAlog(String alog) {
		this.alog = alog;
	}

	public String getClog() {
		return clog;
	}

	public void setClog(String clog) {
		this.clog = clog;
	}

	public String getElog() {
		return elog;
	}

	public void setElog(String elog) {
		this.elog = elog;
	}

	public String getDlog() {
		return dlog;
	}

	public void setDlog(String dlog) {
		this.dlog = dlog;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	/**
	 * Hashes the id, as equals compares ids.
	 */
	@Override
	public int hashCode() {
		// A null id hashes to 0. This agrees with equals, which treats two null ids as equal.
		return id != null ? id.hashCode() : 0;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getStep_info() {
		return step_info;
	}

	public void setStep_info(String step_info) {
		this.step_info = step_info;
	}

	public String getBtnName() {
		return btnName;
	}

	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getPksz() {
		return pksz;
	}

	public void setPksz(int pksz) {
		this.pksz = pksz;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public Integer getMt() {
		return mt;
	}

	public void setMt(Integer mt) {
		this.mt = mt;
	}

	@Override
	public boolean equals(Object obj) {
		// If both ids are non-null they are compared with String.equals; otherwise the two Ads are
		// equal only when both ids are null. For example, "a" against null is false, and null
		// against null is true. A null obj or one that is not an Ad fails instanceof and gives
		// false.
		return obj instanceof Ad && (id != null && ((Ad)obj).getId() != null ? 
				id.equals(((Ad)obj).getId()) : id == null && ((Ad)obj).getId() == null);
	}
	
	/**
	 * Writes id, display fields, status and the four report URLs. It leaves out durl, pn, limg,
	 * apn, mt, stat and the counters. A null String field is dropped from the output, because
	 * JSONObject.put with a null value removes the key.
	 */
	public String toJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", this.id);
			jsonObject.put("step", this.step);
			jsonObject.put("step_info", this.step_info);
			jsonObject.put("btnName", this.btnName);
			jsonObject.put("logo", this.logo);
			jsonObject.put("name", this.name);
			jsonObject.put("po", this.po);
			jsonObject.put("pksz", this.pksz);
			jsonObject.put("desc2", this.desc2);
			jsonObject.put("company", this.company);
			jsonObject.put("image2", this.image2);
			jsonObject.put("image1", this.image1);
			jsonObject.put("status", this.status);

			jsonObject.put("elog", this.elog);
			jsonObject.put("clog", this.clog);
			jsonObject.put("alog", this.alog);
			jsonObject.put("dlog", this.dlog);
		} catch(JSONException e) {
			// The exception is only printed; the method still returns whatever was put before the
			// failure.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	@Override
	public String toString() {
		// Logging form only: it leaves out name, logo, pn and all the report URLs.
		return "Ad [id=" + id + ", durl=" + durl + ", limg=" + limg + ", po="
				+ po + ", stat=" + stat + ", clkt=" + clkt + ", cget=" + cget
				+ ", isShow=" + isShow + ", isLoad=" + isLoad + ", order="
				+ order + ", step=" + step + ", step_info=" + step_info
				+ ", status=" + status + "]";
	}
}
