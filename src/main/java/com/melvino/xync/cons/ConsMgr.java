/*
 * Holds the network addresses as static strings. Some are fixed full addresses: the host list, the
 * adverts, the version offer and the app centre. The rest are relative paths that callers join to
 * HOST when each request is made. HOST, appUrl and goUrl are plain static fields, so any
 * assignment applies to every later request in the process.
 */
package com.melvino.xync.cons;

/**
 * Addresses and fixed values. HOST is the data host that Splashy picks from the host list; the
 * data paths below are appended to it at call time.
 */
public class ConsMgr {

	/** The two addresses of the host-list file, tried in this order. */
	public static final String LINE1 = "http://line1.xync.example/xync/hostlist.json";
	public static final String LINE2 = "http://line2.xync.example/xync/hostlist.json";

	/** The data host, until Splashy sets one from the host list. */
	public static String HOST = "http://data.xync.example";
	/** Download page prefix (shares say appUrl + "xync") and the info site, set by Splashy. */
	public static String appUrl = "http://app.xync.example/";
	public static String goUrl = "http://www.xync.example";

	/** Road-bead paths under HOST. */
	public static final String XYNC_ZONGHE_LUZHU = "/xync/luzhu/zonghe";
	public static final String XYNC_HAOMA_LUZHU = "/xync/luzhu/haoma";
	public static final String XYNC_ZFB_LUZHU = "/xync/luzhu/zfb";
	public static final String XYNC_DNXB_LUZHU = "/xync/luzhu/dnxb";
	public static final String XYNC_HSDS_LUZHU = "/xync/luzhu/hsds";
	public static final String XYNC_LONGHU_LUZHU = "/xync/luzhu/longhu";
	public static final String XYNC_DAXIAO_LUZHU = "/xync/luzhu/daxiao";
	public static final String XYNC_DANSHUANG_LUZHU = "/xync/luzhu/danshuang";
	public static final String XYNC_WSDX_LUZHU = "/xync/luzhu/wsdx";

	/** Other data paths under HOST. */
	public static final String XYNC_AWARD = "/xync/award";
	/**
	 * Ends in "date=", so the caller appends the query value; getLishi URL-encodes the date first.
	 */
	public static final String XYNC_LISHI = "/xync/history?date=";
	public static final String XYNC_HMTJ = "/xync/tongji/haoma";
	public static final String XYNC_DXDS = "/xync/tongji/dxds";
	public static final String XYNC_LMTJ = "/xync/tongji/liangmian";
	public static final String XYNC_NOTICE = "/xync/notice";
	public static final String XYNC_CLOSE = "/xync/close";
	/**
	 * FEEDBACK_POST takes a form body, not a query string; postAdvice builds it.
	 */
	public static final String FEEDBACK_POST = "/xync/feedback/post";
	/**
	 * FEEDBACK_LIST and FEEDBACK_CHECK both end in "deviceid=" and are followed by the URL-encoded
	 * id from DataTask.getDeviceId.
	 */
	public static final String FEEDBACK_LIST = "/xync/feedback/list?deviceid=";
	public static final String FEEDBACK_CHECK = "/xync/feedback/check?deviceid=";

	/** Adverts: the list by position, and the state checked by the Sound service. */
	public static final String GUANGGAO = "http://ad.xync.example/ads/list?client=xync_android";
	/**
	 * The advert addresses are full URLs, so a new HOST does not move them.
	 */
	public static final String ADS_STATE = "http://ad.xync.example/ads/state?client=xync_android";

	/** Version offer. */
	public static final String VERSION_UPDATE = "http://update.xync.example/xync/version.json";

	/** App-centre list; the caller appends &version, &pagesize and &pageindex. */
	public static final String _more = "http://api.appcenter.example/api/app/getmoreapplist?platformid=2&client_name=xync_android";

	/** Service number, shown and dialled. */
	public static final String Tel400 = "400-555-0100";
}
