/*
 * getMoreAppList always returns one of these. When reading fails, both fields stay null; when an
 * otherwise good answer lacks appStoreDownUrl, that field is "".
 */
package com.melvino.xync.model;

import java.util.ArrayList;

/**
 * One page of the app centre: its apps (null when the list could not be read) and the app
 * store's download address.
 */
public class AppData {
	private ArrayList<App> apps;
	private String appStoreDownUrl;

	public ArrayList<App> getApps() {
		return apps;
	}

	public void setApps(ArrayList<App> apps) {
		this.apps = apps;
	}

	public String getAppStoreDownUrl() {
		return appStoreDownUrl;
	}

	public void setAppStoreDownUrl(String appStoreDownUrl) {
		this.appStoreDownUrl = appStoreDownUrl;
	}
}
