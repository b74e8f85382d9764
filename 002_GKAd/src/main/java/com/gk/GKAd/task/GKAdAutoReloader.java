/*
 * Polls the ad server on a single background thread, first at once and then every 30 seconds. Each
 * display refresh is posted to the given Handler, so the views are updated on that Handler's
 * thread. Scheduling starts in the constructor, and shutdown stops further runs.
 */
package com.gk.GKAd.task;

import android.os.Handler;

import com.gk.GKAd.view.GKAdView;
import com.google.ads.AdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自家広告の自動リロード処理
 */
public class GKAdAutoReloader {
	
	private final int REFRESH_TIME_SEC = 30;

	private ScheduledExecutorService ses = null;
	private Handler handler;
	private GKAdView gkAdView;
	private AdView adMobView;

	/**
	 * スレッド用処理
	 */
	private final Runnable task = new Runnable(){
		public void run(){
			
			// AdServerから広告情報取得
			gkAdView.getAdInfo();
			handler.post(new Runnable(){
				public void run(){
					
					gkAdView.updateAdDisplay(adMobView);
					
				}
			});
		}
	};
	
	public GKAdAutoReloader(Handler handler, GKAdView gkAdView, AdView adMobView) {
		this.handler = handler;
		this.gkAdView = gkAdView;
		this.adMobView = adMobView;
		start();
	}
	
	/**
	 * 処理開始
	 */
	private void start(){
		ses = Executors.newSingleThreadScheduledExecutor();
		// Fixed-rate runs never overlap, so a run that takes longer than 30 s delays the next one.
		// An exception thrown by task suppresses every later run.
		ses.scheduleAtFixedRate(task, 0, REFRESH_TIME_SEC, TimeUnit.SECONDS);
	}
	
	/**
	 * 処理停止
	 */
	public void shutdown(){
		if (ses != null) {
			// A run already in progress still finishes, and an update it has posted may still
			// reach the view. Setting ses to null makes a second call do nothing.
			ses.shutdown();
			
			ses = null;
		}
	}
}
