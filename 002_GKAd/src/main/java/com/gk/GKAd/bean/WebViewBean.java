/*
 * Holds one ad's link target, image URL and image size, set only by the constructor and with no
 * setters, for AdGKCreate to write into its anchor and img tags.
 */
package com.gk.GKAd.bean;

/**
 * WebViewへロードする広告の情報
 */
public class WebViewBean {

	/** 遷移先URL */
	private String linkUrl;
	/** 広告画像のURL */
	private String imgUrl;
	/** 広告画像の幅 */
	private int width;
	/** 広告画像の高さ */
	private int height;

	public WebViewBean(String linkUrl, String imgUrl, int width, int height) {
		this.linkUrl = linkUrl;
		this.imgUrl = imgUrl;
		this.width = width;
		this.height = height;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
