/*
 * Bean for one app-centre entry, with a getter and a setter per field. getMoreAppList fills every
 * field except state, which stays 0 until set. CheckAppExite compares versionCode with the
 * installed package's versionCode.
 */
package com.melvino.xync.model;

/**
 * A recommended app. state: 0 download, 1 and 2 set from download broadcasts, 3 open, 8 update.
 */
public class App {
	/**
	 * Filled from the answer's "id" field.
	 */
	private int remark_id;
	private String appName;
	private String packageName;
	/**
	 * Compared with the installed package's versionCode: an installed version equal or higher
	 * counts as current.
	 */
	private int versionCode;
	private String url;
	private String icon1;
	private String summary;
	/**
	 * The download count and the package size are kept as the server's text, not parsed.
	 */
	private String toalDownload;
	private String packageSize;
	private String payModeCode;
	/**
	 * One of the codes listed in the class comment; 0 by default.
	 */
	private int state;

	public int getRemark_id() {
		return remark_id;
	}

	public void setRemark_id(int remark_id) {
		this.remark_id = remark_id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getToalDownload() {
		return toalDownload;
	}

	public void setToalDownload(String toalDownload) {
		this.toalDownload = toalDownload;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getPayModeCode() {
		return payModeCode;
	}

	public void setPayModeCode(String payModeCode) {
		this.payModeCode = payModeCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
