/*
 * All four fields are the server's text, read by readFeedBack and shown by HuiFuAdapter after
 * their labels.
 */
package com.melvino.xync.model;

/**
 * One feedback of this device and the staff's answer (empty until there is one).
 */
public class Reply {
	public String content;
	public String contact;
	public String time;
	public String reply;
}
