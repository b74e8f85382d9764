/*
 * A WebView that shows an ad from the ad server or, when none is available, hides itself and shows
 * an AdMob view instead. The server URL, app ID and click link come from XML attributes at
 * construction. getAdInfo makes the network request and stores the reply in currentBean.
 * updateAdDisplay later reads that field and switches the views, so it must run on the UI thread
 * and after getAdInfo to show anything new.
 */
package com.gk.GKAd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gk.GKAd.R;
import com.gk.GKAd.bean.WebViewBean;
import com.gk.GKAd.json.bean.AdServerService;
import com.gk.GKAd.json.bean.GKAdBean;
import com.google.ads.AdView;

import java.util.Locale;

/**
 * 広告 View<br>
 * GKServerＵＲＬ、アプリケーションのＩＤ、ＧＫの広告ボタンリンク<br>
 * 広告管理サーバーへアクセスして広告を取得し、広告のイメージを表示<br>
 */
public class GKAdView extends WebView {

	// 親
	private Context mContext = null;

	// ＧＫ広告接続情報サーバーＵＲＬ
	private String connectUrl = null;
	// アプリケーションＩｄ
	private String appId = null;
	// ＧＫ広告クリック時のリンクＵＲＬ
	private String adLink = null;

	// 現在の広告情報
	private GKAdBean currentBean = null;

	/**
	 * 広告 View のコンストラクタ<br>
	 * 
	 * @param context
	 * @param attrs
	 */
	public GKAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// 広告View　への接続情報を設定
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomView);
		// Each of these is null when the attribute is missing from the layout.
		this.appId = tArray.getString(R.styleable.CustomView_appId);
		this.connectUrl = tArray.getString(R.styleable.CustomView_connectUrl);
		this.adLink = tArray.getString(R.styleable.CustomView_adLink);
		tArray.recycle();
	}

	/**
	 * 広告サーバーに接続して広告の情報を取得<br>
	 */
	public void getAdInfo() {
		// サーバーに接続
		GKAdBean adBean = new GKAdBean();
		// リクエスト種類を設定
		adBean.setRequestKind(1);
		adBean.setAppId(this.appId);
		// Sends only the country code of the default locale, for example "JP", which can be empty.
		adBean.setLocale(Locale.getDefault().getCountry());

		AdServerService service = new AdServerService();
		// Blocking network call; currentBean becomes null when the server gives no ad.
		currentBean = service.connectServer(adBean, this.connectUrl);
	}

	/**
	 * 広告を表示<br>
	 */
	public void updateAdDisplay(AdView adMobView) {

		// A missing bean or a missing ad ID falls back to the AdMob view.
		if (currentBean == null || currentBean.getAdId() == null) {
			// ＧＫで広告を表示できない場合 ADMOB を表示
			this.setEnabled(false);
			this.setVisibility(View.GONE);
			try {
				// 表示内容をクリア
				this.loadData("", "text/html", "UTF-8");
			} catch (NullPointerException e) {
				Log.e("ERROR", e.toString());
			}
			adMobView.setEnabled(true);
			adMobView.setVisibility(View.VISIBLE);

		} else {
			adMobView.setEnabled(false);
			adMobView.setVisibility(View.GONE);

			this.setEnabled(true);
			this.setVisibility(View.VISIBLE);
			// 広告リンクのURLを設定
			StringBuffer stringBuffer = new StringBuffer();
			// The click link is adLink plus the ad ID as a query; for example, link "L" and ID 7
			// give "L?adId=7".
			stringBuffer.append(this.adLink);
			stringBuffer.append("?adId=");
			stringBuffer.append(currentBean.getAdId());

			// ディスプレイの画素数を取得
			WindowManager wm = (WindowManager) this.mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			float scaledDensity = metrics.scaledDensity;
			// 画像の幅と高さを設定
			// 画素数の少ない方の辺を 320 pt と考える
			if (width > height) {
				// The shorter screen side is used, so the ad width is the same in either
				// orientation.
				width = height;
			}
			// Converts pixels to scaled units, then keeps the 320×48 ratio: a 1080×1920 screen at
			// scaledDensity 3 gives width 360 and height 360/320×48 = 54.
			width = (int) (width / scaledDensity);
			// レイアウトのｄｐで計算（ 320 × 48 のサイズの広告イメージに合わせる）
			height = (int) (width / 320.0F * 48.0F);

			WebViewBean webViewBean = new WebViewBean(stringBuffer.toString(),
					currentBean.getImgUrl(), width, height);

			AdGKCreate adGKCreate = new AdGKCreate(webViewBean);
			try {
				this.setBackgroundColor(Color.TRANSPARENT);
				// 新しく広告画像の情報を含むHTMLを設定
				this.loadData(adGKCreate.createHtmlBody(), "text/html", "UTF-8");
			} catch (NullPointerException e) {
				Log.e("ERROR", e.toString());
			}
		}
	}

}
