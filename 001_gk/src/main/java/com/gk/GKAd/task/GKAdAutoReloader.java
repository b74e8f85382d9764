/*
 * Refreshes a GKAdView every 30 seconds. A single background thread fetches ad info, then posts
 * the display update to the given Handler's thread so the views are changed there. Scheduling
 * starts in the constructor, with the first run at once.
 */
package com.gk.GKAd.task;

import android.os.Handler;

import com.gk.GKAd.view.GKAdView;
import com.google.ads.AdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * GKView で広告の自動更新メソッドを持っている。
 */
public class GKAdAutoReloader {

	// ヘッドラー
	private Handler handler = null;

	// 広告表示用 View
	private GKAdView gkAdView = null;
	private AdView adMobView = null;

	private final int REFRESH_TIME_SEC = 30;
	private ScheduledExecutorService ses = null;
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			// 広告更新
			gkAdView.getAdInfo();
			handler.post(new Runnable() {
				@Override
				public void run() {
					gkAdView.updateAdDisplay(adMobView);
				}
			});

		}
	};

	/**
	 * 自動更新を開始する<br>
	 */
	public GKAdAutoReloader(Handler handler,GKAdView gkAdView,AdView adMobView) {
		this.handler = handler;
		this.gkAdView = gkAdView;
		this.adMobView = adMobView;
		this.start();
	}

	/**
	 * スレッド作成<br>
	 */
	private void start() {
		ses = Executors.newSingleThreadScheduledExecutor();
		// At a fixed rate, runs never overlap; if one run throws, later runs are suppressed.
		ses.scheduleAtFixedRate(task, 0, REFRESH_TIME_SEC, TimeUnit.SECONDS);
	}

	/**
	 * スレッドを終了
	 */
	public void shutdown() {
		if (ses != null) {
			ses.shutdown();
			// Clearing the field makes repeated shutdown calls do nothing.
			ses = null;
		}
	}

}
