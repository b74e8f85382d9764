/*
 * Holds where the next-number hint is drawn and, on each update, fades the reverse overlay by
 * lowering the game thread's mReverseFadeOut.
 */
package com.gk.CONFU.graphic;

import com.gk.CONFU.game.MyGameThread;

/**
 * 次にタッチする数字の表示位置と、リバースの画面のフェードアウト
 */
public class MyNextNumberHint {
	/** フェードアウト量(1回の更新) */
	private static final float FADE_OUT_STEP = 0.05f;

	private MyGameThread mGameThread;

	// 表示位置(OpenGLの座標)
	public float mX;
	public float mY;

	public MyNextNumberHint(MyGameThread gameThread, float x, float y) {
		mGameThread = gameThread;
		mX = x;
		mY = y;
	}

	public void update() {
		// リバースの画面がタッチされた後(次の数字が25以下)はフェードアウトさせる
		if (mGameThread.mStart && mGameThread.mOrder == MyGameThread.REVERSE && mGameThread.mNextNum <= 25) {
			// Starting from 1.0, the overlay reaches 0 after 20 updates, and Math.max keeps it
			// from going below 0.
			mGameThread.mReverseFadeOut = Math.max(0.0f, mGameThread.mReverseFadeOut - FADE_OUT_STEP);
		}
	}
}
