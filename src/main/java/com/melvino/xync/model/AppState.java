/*
 * Carries only remark_id, readable through its getter.
 */
package com.melvino.xync.model;

/**
 * The state record of a recommended app, found by the app's id.
 */
public class AppState {
	private int remark_id;

	public int getRemark_id() {
		return remark_id;
	}
}
