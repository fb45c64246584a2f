package com.synerel.sff12.model;

/**
 * Describes one tab: its tag, its indicator icon and the fragment class it shows.
 */
public class TabInfo {

	private String tag;
	private int drawableId;
	private Class<?> clss;

	public TabInfo(String tag, int drawableId, Class<?> clss) {
		this.tag = tag;
		this.drawableId = drawableId;
		this.clss = clss;
	}

	public String getTag() {
		return tag;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public Class<?> getClss() {
		return clss;
	}
}
