/*
 * Hosts the game. On create it makes a full-screen window with no title bar, records in Global
 * whether the package is debuggable, and shows a splash that fades out. It then gives one
 * MyGameThread to both the renderer and the GL surface view before starting that thread. Lifecycle
 * callbacks drive that shared thread: resume restarts sound, the surface and ad reloading, and
 * moves the game clock past the pause; pause stops them and frees textures; destroy interrupts the
 * thread. The Back key goes to the thread, which returns to the title during play and otherwise
 * asks to quit.
 */
package com.gk.CONFU;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.gk.CONFU.game.MyGameThread;
import com.gk.CONFU.global.Global;
import com.gk.CONFU.graphic.TextureManager;
import com.gk.CONFU.view.MyGLSurfaceView;
import com.gk.CONFU.view.MyRenderer;
import com.gk.GKAd.task.GKAdAutoReloader;
import com.gk.GKAd.view.GKAdView;
import com.google.ads.AdView;

public class MainActivity extends Activity implements Animation.AnimationListener {
	// MyGLSurfaceViewを使う
	MyGLSurfaceView glSurfaceView;

	// 処理の中心(背景、各種ボタン、ゲーム部分の論理的部分)
	private MyGameThread mGameThread;
	// 処理の中心(MyGameThreadの情報で各種描写をする)
	private MyRenderer mRenderer;

	// スプラッシュ画面
	private LinearLayout splash;

	private GKAdView gkAdView;
	private AdView adMobView;

	// ポーズした時刻
	private long mPauseTime = 0;

	private Handler handler = new Handler();
	private GKAdAutoReloader reloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, so the no-title request comes
		// before the layout is inflated. Setting the volume control stream lets the hardware
		// volume keys adjust the music stream while this activity is in front.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// デバッグモードでインストールされているか否かの処理をする
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
			// FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags, so any nonzero masked result
			// means the installed package is debuggable. If the lookup fails, the Global flag
			// keeps its previous value.
			Global.isDebuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Global.mainActivity = this;

		setContentView(R.layout.main);
		splashAnimation();

		// 処理の中心になるもの
		mGameThread = new MyGameThread(this);
		mRenderer = new MyRenderer(this, mGameThread);

		glSurfaceView = (MyGLSurfaceView) findViewById(R.id.glSurfaceView);
		glSurfaceView.setReady(false);
		glSurfaceView.setGameThread(mGameThread);
		// The renderer and the view share the same MyGameThread, so input and drawing both work on
		// one game state.
		glSurfaceView.setRenderer(mRenderer);
		glSurfaceView.setEnabled(false);

		// アプリの状態が変化した時の情報の保持
		if (savedInstanceState != null) {
			// Both values are written by onSaveInstanceState: the thread's start time and the
			// wall-clock time at saving.
			long startTime = savedInstanceState.getLong("startTime");
			long pauseTime = savedInstanceState.getLong("pauseTime");

			long pausedTime = pauseTime - startTime;
			// Example: start 10000 and save 16000 give a span of 6000, so the new thread's start
			// time is moved by -6000.
			mGameThread.subtractPausedTime(-pausedTime);
		}
		// Ad用View
		initAdWidget();
		
		// The thread starts only after the renderer, view and ad views are wired. Its update steps
		// stay idle until onResume marks it active.
		mGameThread.start();
	}

	/** スプラッシュアニメーションの処理 */
	private void splashAnimation() {
		// The splash goes from opaque to transparent: it waits 2000 ms, then fades over 1000 ms.
		// fillAfter keeps it transparent afterwards, so the surface becomes ready about 3 seconds
		// after creation.
		AlphaAnimation alphaanime = new AlphaAnimation(1.0f, 0.0f);
		alphaanime.setStartOffset(2000);
		alphaanime.setDuration(1000);
		alphaanime.setFillAfter(true);
		alphaanime.setAnimationListener(this);

		splash = (LinearLayout) findViewById(R.id.splash);
		splash.startAnimation(alphaanime);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The splash is removed from layout and the surface is marked ready together, only once
		// the fade has finished.
		splash.setVisibility(View.GONE);
		glSurfaceView.setReady(true);
	}

	/** Ad用Widget初期化メソッド */
	private void initAdWidget() {
		gkAdView = (GKAdView) findViewById(R.id.gkAdWebView);
		adMobView = (AdView) findViewById(R.id.adMobView);
	}

	@Override
	public void onResume() {
		// A new ad reloader is made on every resume because onPause shuts the previous one down.
		super.onResume();
		// スレッド関係の処理
		mGameThread.resumeGameThread();
		// サーフェイスビューの処理
		glSurfaceView.onResume();
		// 広告の自動更新用の処理を開始
		reloader = new GKAdAutoReloader(handler, gkAdView, adMobView);

		// 一時停止の時間があったら引く
		if (mPauseTime != 0) {
			// mPauseTime stays zero until the first onPause, so the first resume skips this.
			// Example: pause at 15000 ms and resume at 20000 ms give 5000, which moves the start
			// time 5000 ms later so the game clock leaves out the pause.
			long nowTime = System.currentTimeMillis();
			long pausedTime = nowTime - mPauseTime;
			mGameThread.subtractPausedTime(pausedTime);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// スレッド関係の処理
		mGameThread.pauseGameThread();
		// サーフェイスビューの処理
		glSurfaceView.onPause();
		// 広告の自動更新用の処理をシャットダウン
		reloader.shutdown();

		// テクスチャのクリア
		TextureManager.deleteAll(Global.gl);
		// This is recorded last, so that onResume can measure how long the activity was paused.
		mPauseTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ゲームスレッドを終了する
		mGameThread.interrupt();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 状態を保存
		outState.putLong("startTime", mGameThread.getStartTime());
		// The wall-clock time is saved next to the start time so that onCreate can recompute the
		// elapsed span when the activity is recreated.
		outState.putLong("pauseTime", System.currentTimeMillis());
	}

	/** キーが押されたときの処理 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Only key presses are handled. Both Back branches return true, so the default Back
		// handling never finishes the activity directly.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// ゲーム中なら
				if (mGameThread.mStart) {
					mGameThread.backToTop();
					return true;
				} else {// ゲーム中ではない
					mGameThread.quitGame();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
