/*
 * Runs the game logic on its own thread: run wakes every 10 ms and, while active, calls update in
 * fixed 17 ms steps. Each step advances the clock, enforces the 300-second limit, and updates the
 * targets and the next-number hint. Touches arrive from another thread through touched; update,
 * touched and backToTop are synchronized on this object, so they never interleave. Play asks for
 * the numbers 1 to 25 in order and then counts back down, and finishing ends the game with a
 * rating and may store a best time. Sound settings and best times persist in private
 * SharedPreferences. resumeGameThread must run before pauseGameThread or switchBgm, because it
 * creates the sound objects.
 */
package com.gk.CONFU.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.gk.CONFU.R;
import com.gk.CONFU.global.Global;
import com.gk.CONFU.graphic.MyNextNumberHint;
import com.gk.CONFU.graphic.MyTargetManager;
import com.gk.CONFU.sound.MyBgm;
import com.gk.CONFU.sound.MySe;

/**
 * ゲームの論理的処理はここで行う
 */
public class MyGameThread extends Thread {
	/** 設定関係のキー */
	private static final String KEY = "GAME_INFO";
	
	/** 時間制限 */
	private static final int TIME_LIMIT = 300;
	
	/** ターゲット数 */
	private static final int TARGET_NUM = 25;
	
	/** 前方検索 */
	public static final boolean FORWARD = true;
	/** 後方検索 */
	public static final boolean REVERSE = false;
	
	/** ゲーム状態定数 */
	public static final int NOTHING = 0;
	/**
	 * These are the values of mGameResult; NOTHING holds while playing or at the title, until one
	 * of these is set.
	 */
	public static final int CLEAR = 1;
	public static final int EXCELLENT = 2;
	public static final int GAME_OVER = 3;
	
	/** 難易度 */
	public static final int EASY = 1;
	public static final int NORMAL = 2;
	
	/** 最高評価が出るようにすべきタイム(easy) */
	private static final int EASY_EXCELLENT_TIME = 25;
	/** 最高評価が出るようにすべきタイム(normal) */
	private static final int NORMAL_EXCELLENT_TIME = 45;
	
	/** スレッドが動作中かどうか */
	private volatile boolean mIsActive;
	/**
	 * Holds the wall-clock milliseconds at which the current game began; subtractPausedTime shifts
	 * it so that paused spans are not counted.
	 */
	private long mStartTime;

	// 明灰テクスチャの点滅用
	public boolean isTimeFlashFadeIn;
	public float mTimeFlashAlpha;

	// タイムアタックの経過時間
	public int mPassedTime;

	// ゲーム結果
	public int mGameResult;

	// 難易度
	public int mDifficulty;

	// ゲームスタート用
	public boolean mStart;

	// ゲームの途中から終了画面表示用
	public float mGameResultSizeY;
	
	// 次のタッチするナンバーを数える
	public int mNextNum;

	// ターゲット検索順序
	public boolean mOrder;

	// リバースの終了画面消去時のフェードアウト
	public float mReverseFadeOut;

	private Activity mContext;

	// このゲーム用のBGM
	public MyBgm mBgm;

	// このゲーム用のSE
	public MySe mSe;

	// BGM用のOn/OFF状態保持変数
	public boolean mBgmOn;

	// SE用のOn/OFF状態保持変数
	public boolean mSeOn;

	// ベストタイム(easy)
	public int mBestTimeEasy;

	// ベストタイム(normal)
	public int mBestTimeNormal;

	// 設定情報保存用
	private SharedPreferences sp;
	/**
	 * One editor is reused for every settings write, and each change is committed immediately.
	 */
	private SharedPreferences.Editor editor;

	// MyTargetManager
	public MyTargetManager mTargetManager;

	// 次の数字指示
	public MyNextNumberHint mNextNumberHint;

	/**
	 * Starts in the same title state that backToTop leaves: next number 26, reverse order, not
	 * started. Missing preferences default to sound on and best times of 0, where 0 means none
	 * recorded.
	 */
	public MyGameThread(Activity context) {
		mContext = context;
		// 時間表示用テクスチャのアルファ値を初期化する
		mTimeFlashAlpha = 1.0f;
		// ゲーム状態も未開始に
		mGameResult = NOTHING;
		mStart = false;
		// 最初の数字の指定もしておく
		mNextNum = 26;
		// 最初は逆順指定
		mOrder = REVERSE;
		// 設定情報など初期化
		sp = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// BGMのON/OFFをコンフィグから読み取る
		mBgmOn = sp.getBoolean("BGM", true);
		// SEのON/OFFをコンフィグから読み取る
		mSeOn = sp.getBoolean("SE", true);
		// ベストタイム読み込み
		mBestTimeEasy = sp.getInt("BEST_TIME_EASY", 0);
		mBestTimeNormal = sp.getInt("BEST_TIME_NORMAL", 0);
		editor = sp.edit();
		// MyTargetManagerの作成・初期化
		mTargetManager = new MyTargetManager(this, TARGET_NUM);
		// 次の数字指定の初期化
		mNextNumberHint = new MyNextNumberHint(this,
				-0.625f, 1.2f);
	}

	/**
	 * ゲームの開始処理をする
	 * 
	 * @param difficulty
	 *            難易度
	 */
	public void startNewGame(int difficulty) {
		// Resets the display and clock state, then asks for 1 in forward order. mPassedTime is
		// recomputed from the new start time by the next update.
		mDifficulty = difficulty;
		// リバースの終了画面のフェードアウト用の変数を1.0に戻しておく
		mReverseFadeOut = 1.0f;
		// 時間の点滅関係も戻しておく
		mTimeFlashAlpha = 1.0f;
		isTimeFlashFadeIn = false;
		// 終了画面関係の変数も戻しておく
		mGameResultSizeY = 0;
		// ゲーム開始時刻を記録
		mStartTime = System.currentTimeMillis();
		// ゲーム状態も開始に
		mGameResult = NOTHING;
		mStart = true;
		// 次の数字の指定もしておく
		mNextNum = 1;
		// 基本は、順方向の指定になる
		mOrder = FORWARD;
		// ターゲットの初期化
		mTargetManager.initTargets();
	}

	/** タイトルに移行はメニューそのもの */
	public synchronized void backToTop() {
		// 経過時間をリセット
		mPassedTime = 0;
		// 時間の点滅関係も戻しておく
		mTimeFlashAlpha = 1.0f;
		// 終了画面関係の変数も戻しておく
		mGameResultSizeY = 0;
		// ゲーム状態も未開始に
		mGameResult = NOTHING;
		mStart = false;
		// 次の数字の指定もしておく
		mNextNum = 26;
		// 基本は、逆順の指定になる
		mOrder = REVERSE;
		// ターゲットのセットをタイトル画面に戻しておく
		mTargetManager.setTitle(false);
	}

	/**
	 * Elapsed time is kept in milliseconds and compared in whole seconds. At 300 s it is clamped
	 * to exactly 300000 ms, the result becomes GAME_OVER and the targets return to the title.
	 * Targets and hint are updated on every step, whether a game is running or not.
	 */
	private synchronized void update() {
		// ゲーム中なら
		if (mStart) {
			// 現在時刻－スタート時刻で経過時間を算出する
			mPassedTime = (int) (System.currentTimeMillis() - mStartTime);
			// 経過時間を1000で割って秒にする
			int passedTimeSecond = mPassedTime / 1000;
			// 経過時間が制限時間を超えたら、ゲームオーバーにして、ゲーム開始フラグを落とす
			if (passedTimeSecond >= TIME_LIMIT) {
				mPassedTime = TIME_LIMIT * 1000;
				mGameResult = GAME_OVER;
				mStart = false;
				// ターゲットのセットをタイトル画面に戻しておく
				mTargetManager.setTitle(false);
			}
		}
		// ターゲットの更新を行う
		mTargetManager.update();
		// 次の数字指示の更新を行う
		mNextNumberHint.update();
	}

	public synchronized void touched(MotionEvent event, float screenSizeX, float screenSizeY) {
		// マルチタッチ対応
		final int action = event.getAction();
		// The action value carries both the event type and, in its high bits, the index of the
		// pointer that changed. A second finger going down is therefore read at its own index, not
		// at index 0.
		final int actionCode = action & MotionEvent.ACTION_MASK;
		final int actionIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// 点の位置
		float touchX, touchY;
		// Only press events do anything; moves and releases fall through the switch with no
		// effect.
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Screen coordinates are shifted by the Global offsets and scaled by the Global rates.
			// They are then mapped to GL space, where x runs from -1 to 1 left to right and y from
			// 1.5 to -1.5 top to bottom. Example: a touchY of 0 gives 1.5, and half of screenSizeY
			// gives 0.
			final float x = event.getX(actionIndex) - Global.offsetX;
			final float y = event.getY(actionIndex) - Global.offsetY;
			touchX = x / Global.screenRateX;
			touchY = y / Global.screenRateY;

			// タッチされた座標からOpenGLで使っている座標値に変換する
			touchX = (touchX / screenSizeX) * 2 - 1;
			touchY = (touchY / screenSizeY) * -3 + 1.5f;

			// ゲーム中なら
			if (mStart) {
				// ターゲット達に、タッチのチェック判定を行わせる
				if (mTargetManager.checkHit(touchX, touchY, mNextNum)) {
					// 基本が順方向だった場合
					if (mOrder == FORWARD) {
						// 次の数字も更新する
						mNextNum++;
						// 順方向指定が終了してしまったら
						if (mNextNum > TARGET_NUM) {
							// After 25 forward hits mNextNum is 26. The order flips to reverse,
							// and each later hit counts it down.
							mOrder = REVERSE;
						}
					} else if (mOrder == REVERSE) {// 基本が逆方向指定だった場合
						// 次の数字も更新する
						mNextNum--;
						// 逆方向指定が終了してしまったら
						if (mNextNum < 1) {
							// ゲームクリア記録
							if (mDifficulty == EASY) {
								// The rating uses mPassedTime from the latest update, in whole
								// seconds. On easy, 24999 ms gives 24, which is below 25, so the
								// result is EXCELLENT; 25000 ms gives CLEAR. Normal works the same
								// way with 45.
								mGameResult = mPassedTime / 1000 >= EASY_EXCELLENT_TIME ? CLEAR
										: EXCELLENT;
							} else if (mDifficulty == NORMAL) {
								mGameResult = mPassedTime / 1000 >= NORMAL_EXCELLENT_TIME ? CLEAR
										: EXCELLENT;
							}
							// ゲーム状態も終了に
							mStart = false;
							// 次のターゲットも終了時に
							mNextNum = 26;
							// ベストタイムを更新する
							setBestTime();
						}
					}
				}
			} else {
				// ゲームが未開始ならば通常の検索によるターゲット当たり判定
				mTargetManager.checkHit(touchX, touchY, -1);
			}// <-ターゲットタッチの処理
			break;
		}
	}

	/** BGMのON/OFFを切り替える */
	public void switchBgm() {
		// onなら消音に
		if (mBgmOn) {
			// The alpha of the BGM button mirrors the BGM setting: 0.3 when off, 1.0 when on.
			mBgm.mute();
			mBgmOn = false;
			// コンフィグに保存しておく
			editor.putBoolean("BGM", false);
			// ターゲットの透明度も変更しておく
			mTargetManager.mTargets[MyTargetManager.BUTTON_BGM].mAlpha = MyTargetManager.DIM_ALPHA;
		} else {// offなら、消音解除に
			mBgm.unmute();
			mBgmOn = true;
			// コンフィグに保存しておく
			editor.putBoolean("BGM", true);
			// ターゲットの透明度も変更しておく
			mTargetManager.mTargets[MyTargetManager.BUTTON_BGM].mAlpha = 1.0f;
		}
		// コンフィグの変更をコミットする
		editor.commit();
	}

	/** SEのON/OFFを切り替える */
	public void switchSe() {
		// onなら消音に
		if (mSeOn) {
			// Only the flag changes here; the SE button's alpha mirrors it the same way.
			mSeOn = false;
			// コンフィグに保存しておく
			editor.putBoolean("SE", false);
			// ターゲットの透明度も変更しておく
			mTargetManager.mTargets[MyTargetManager.BUTTON_SE].mAlpha = MyTargetManager.DIM_ALPHA;
		} else {// offなら、消音解除に
			// mSe itself is not called here; only mSeOn, the stored flag and the button alpha
			// change.
			mSeOn = true;
			// コンフィグに保存しておく
			editor.putBoolean("SE", true);
			// ターゲットの透明度も変更しておく
			mTargetManager.mTargets[MyTargetManager.BUTTON_SE].mAlpha = 1.0f;
		}
		// コンフィグの変更をコミットする
		editor.commit();
	}

	/**
	 * ベストタイムを設定する
	 */
	public void setBestTime() {
		// 難易度にあったベストタイム保存を行う
		switch (mDifficulty) {
		// A stored value of 0 or less means no best time yet, so any time replaces it; otherwise
		// only a strictly smaller millisecond time does. Example: a best of 30000 and a clear in
		// 28500 ms store 28500.
		case EASY:
			// ベストタイム未取得か、前回より早くクリアできたらコンフィグ保存する
			if (mBestTimeEasy <= 0 || mPassedTime < mBestTimeEasy) {
				mBestTimeEasy = mPassedTime;
				editor.putInt("BEST_TIME_EASY", mBestTimeEasy);
				editor.commit();
			}
			break;
		case NORMAL:
			// ベストタイム未取得か、前回より早くクリアできたらコンフィグ保存する
			if (mBestTimeNormal <= 0 || mPassedTime < mBestTimeNormal) {
				mBestTimeNormal = mPassedTime;
				editor.putInt("BEST_TIME_NORMAL", mBestTimeNormal);
				editor.commit();
			}
			break;
		}
	}

	/**
	 * ベストタイムをリセットする
	 * 
	 * @param difficulty
	 *            リセットする難易度
	 */
	public void resetBestTime(int difficulty) {
		// タイトルへバックする(経過時間も0になる)
		backToTop();
		// 難易度を指定して、ベストタイムを0(未取得)にセットする
		mDifficulty = difficulty;
		// backToTop has set mPassedTime to 0, so setBestTime always stores 0 here: either no best
		// exists, or 0 is below it. The stored 0 then reads as none recorded.
		setBestTime();
	}

	/** ゲーム本体処理 */
	public void run() {
		// Example: 40 ms since lastTime runs update twice and leaves 6 ms. That remainder is
		// carried by setting lastTime to now minus 6, so steps average 17 ms whatever the sleep
		// jitter.
		long lastTime = System.currentTimeMillis();

		while (true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// MainActivity.onDestroy interrupts the thread to end it
				return;
			}
			// mIsActive is written by resume and pause on another thread, hence volatile. While
			// inactive, lastTime keeps tracking the current time, so resuming does not run a burst
			// of catch-up updates.
			if (mIsActive) {
				long nowTime = System.currentTimeMillis();
				// 前回からの経過ミリ秒(約60FPSで更新する)
				long frameTime = nowTime - lastTime;

				while (frameTime >= 17) {
					frameTime -= 17;
					update();
				}
				lastTime = nowTime - frameTime;
			} else {
				lastTime = System.currentTimeMillis();
			}
		}
	}

	public void resumeGameThread() {
		// The sound objects are recreated on each resume because pauseGameThread releases them.
		// When BGM is off, mute is applied before start.
		mBgm = new MyBgm(mContext);
		mSe = new MySe(mContext);

		// 音楽再生
		if (!mBgmOn) {
			mBgm.mute();
		}
		mBgm.start();
		mIsActive = true;
	}

	/**
	 * Must follow resumeGameThread, which creates mBgm and mSe.
	 */
	public void pauseGameThread() {
		// 音楽を停止してリリースしておく
		mBgm.stop();
		mBgm.releaseBgm();
		mSe.releaseSe();
		mIsActive = false;
	}

	/**
	 * The value is added to the start time. A positive value moves the start later and shortens
	 * the elapsed time; a negative value lengthens it.
	 */
	public void subtractPausedTime(long pausedTime) {
		// スタート時刻を補正する
		mStartTime += pausedTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	/** 終了ボタンを押した時の処理 */
	public void quitGame() {
		// アラート表示
		new AlertDialog.Builder(mContext)
				.setMessage(mContext.getString(R.string.quit_game))
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							// Yes finishes the activity, and No only closes the dialog. The dialog
							// is built on the activity, so this must run on the UI thread, as it
							// does when called from dispatchKeyEvent.
							public void onClick(DialogInterface dialog, int id) {
								mContext.finish();
							}
						})
				.setNegativeButton(mContext.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}
}
