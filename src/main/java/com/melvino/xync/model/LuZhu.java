/*
 * getLuZhuAnalysis builds two of these per row: one with only title set, one with only columns
 * filled.
 */
package com.melvino.xync.model;

import java.util.ArrayList;

/**
 * One road-bead row. In Base.titleList it carries the row's title (its name and the count of each
 * result); in Base.conList the bead columns, oldest first, each column the equal results that
 * follow each other (大大小大 gives [大,大] [小] [大]).
 */
public class LuZhu {
	public String title;
	/**
	 * Created empty, so a title-only row has no columns rather than null.
	 */
	public ArrayList<ArrayList<String>> columns = new ArrayList<ArrayList<String>>();
}
