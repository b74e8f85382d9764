/*
 * Carries both directions of one exchange with the ad server: the caller sets requestKind, appId
 * and locale, and a reply fills responseKind, adId and imgUrl. GKAdTest expects connectServer to
 * map the reply keys response_kind, ad_id and img_url onto these fields, and to give null instead
 * of a bean for a no-ad, empty or non-JSON reply.
 */
package com.gk.GKAd.json.bean;

/**
 * AdServerとやり取りするJSONの内容
 * リクエスト(requestKind, appId, locale)とレスポンス(response_kind, ad_id, img_url)
 */
public class GKAdBean {

	/** リクエスト種類 */
	private int requestKind;
	/** 広告媒体を識別するID */
	private String appId;
	/** 国コード */
	private String locale;
	/** レスポンス種類(0:広告なし) */
	private int responseKind;
	/** 広告ID */
	private String adId;
	/** 広告画像のURL */
	private String imgUrl;

	public int getRequestKind() {
		return requestKind;
	}

	public void setRequestKind(int requestKind) {
		this.requestKind = requestKind;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * A bean never filled from a reply keeps responseKind at 0, the no-ad value.
	 */
	public int getResponseKind() {
		return responseKind;
	}

	public void setResponseKind(int responseKind) {
		this.responseKind = responseKind;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
