/*
 * A WebView that shows an in-house ad when the ad server returns one, and otherwise hides itself
 * and shows the AdMob view in its place. The app ID, server URL and link base come from XML
 * attributes read in the constructor. getAdInfo makes a blocking request and stores the reply in
 * currentBean, and updateAdDisplay then reads that field to switch visibility and load HTML. It
 * must therefore follow getAdInfo and, because it touches views, run on the UI thread.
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
 *  自家広告のWebView
 */
public class GKAdView extends WebView {
	
	/** Activity */
	private Context mContext;
	/** 広告媒体を識別するID */
	private String appId;
	/** AdServer接続用URL */
	private String connectUrl;
	/** 遷移先URL */
	private String adLink;
	/** ホストが配信した広告情報 */
	private GKAdBean currentBean;
	
	public GKAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		this.appId = tArray.getString(R.styleable.CustomView_appId);
		this.connectUrl = tArray.getString(R.styleable.CustomView_connectUrl);
		this.adLink = tArray.getString(R.styleable.CustomView_adLink);
		tArray.recycle();
	}
	
	/**
	 *  連携情報取得
	 */
	public void getAdInfo() {
		
		// 広告情報のリクエストを行う（JSON形式）
		GKAdBean adBean = new GKAdBean();
		adBean.setRequestKind(1);
		adBean.setAppId(this.appId);
		adBean.setLocale(Locale.getDefault().getCountry());
		AdServerService service = new AdServerService();
		// This is null when the request failed, when the reply was not JSON, or when the response
		// kind was 0, and updateAdDisplay treats all of these as no ad.
		this.currentBean = service.connectServer(adBean,this.connectUrl);
	}
	
	/**
	 *  画面表示更新処理
	 */
	public void updateAdDisplay(AdView adMobView) {
		
		// 広告情報が取得できた場合
		if ((this.currentBean != null) && (this.currentBean.getAdId() != null)) {
			
			// 自家広告のリクエストが成功した場合、自家広告を表示し、AdMobは非表示にする
			adMobView.setEnabled(false);
			adMobView.setVisibility(View.GONE);
			this.setEnabled(true);
			this.setVisibility(View.VISIBLE);
			
			// WebViewへロードするURLを組み立て（広告リンク部分）
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(adLink);
			stringBuffer.append("?adId=");
			stringBuffer.append(this.currentBean.getAdId());
			
			// WebViewのサイズを計算する
			WindowManager wm = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
	    	wm.getDefaultDisplay().getMetrics(metrics);
	    	int width = metrics.widthPixels;
	    	int height = metrics.heightPixels;
	    	float scaledDensity = metrics.scaledDensity;
	    	// The width is the shorter screen side divided by scaledDensity, and the height keeps
	    	// the 320:48 banner ratio. For example, 1080x1920 px at scaledDensity 3.0 gives width
	    	// 360 and height (360/320)*48 = 54.
	    	if (width > height) width = height;
	    	width = (int)(width / scaledDensity);
    		height = (int)((width / 320.0f) * 48.0f);
			
			// WebViewへロードするWebViewBeanを組み立て（Webリソース部分）
			WebViewBean bean = new WebViewBean(stringBuffer.toString(),this.currentBean.getImgUrl(),width,height);
	    	AdGKCreate adGKCreate = new AdGKCreate (bean);
	    	
	    	// ロード
	    	try {
				this.setBackgroundColor(Color.TRANSPARENT);
	    		this.loadData(adGKCreate.createHtmlBody(),"text/html","UTF-8");
	    	} catch(NullPointerException e) {
	    		Log.e("ERROR",e.toString());
	    	}

		} else {
			
			// 自家広告のリクエストが失敗した場合、自家広告を空表示にし、AdMobを表示する
			this.setEnabled(false);
			this.setVisibility(View.GONE);
			try {
				// ロード
	    		this.loadData("","text/html","UTF-8");
	    	} catch(NullPointerException e) {
	    		Log.e("ERROR",e.toString());
	    	}
			adMobView.setEnabled(true);
			adMobView.setVisibility(View.VISIBLE);
		
		}
	}
}
