/*
 * Turns one WebViewBean into a minimal HTML page whose only content is the ad image wrapped in a
 * link to the ad's target.
 */
package com.gk.GKAd.view;

import com.gk.GKAd.bean.WebViewBean;

/**
 * 自家広告のHTMLを組み立てる
 */
public class AdGKCreate {

	private WebViewBean bean;

	public AdGKCreate(WebViewBean bean) {
		this.bean = bean;
	}

	/**
	 * 広告画像を遷移先へのリンクで囲んだHTML
	 * @return HTML
	 */
	public String createHtmlBody() {
		StringBuffer html = new StringBuffer();
		// Zero margin and padding, with border 0 on the img, keep anything but the image out of
		// the page.
		html.append("<html><body style=\"margin:0;padding:0;\">");
		html.append("<a href=\"").append(bean.getLinkUrl()).append("\">");
		html.append("<img src=\"").append(bean.getImgUrl()).append("\" width=\"").append(bean.getWidth());
		html.append("\" height=\"").append(bean.getHeight()).append("\" border=\"0\"/>");
		html.append("</a></body></html>");
		return html.toString();
	}
}
