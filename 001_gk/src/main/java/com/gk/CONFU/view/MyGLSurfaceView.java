/*
 * Game view that passes touches to the game thread together with the 320x480 base size, but only
 * after setReady(true) has been called.
 */
package com.gk.CONFU.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gk.CONFU.game.MyGameThread;

/**
 * ゲーム画面のビュー。タッチをMyGameThreadに渡す
 */
public class MyGLSurfaceView extends GLSurfaceView {
	/** 基準画面のサイズ */
	private static final float BASE_WIDTH = 320;
	private static final float BASE_HEIGHT = 480;

	private MyGameThread mGameThread;

	// スプラッシュが終わるまではタッチを受け付けない
	private boolean mReady;

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGameThread(MyGameThread gameThread) {
		mGameThread = gameThread;
	}

	public void setReady(boolean ready) {
		mReady = ready;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so touches during the splash report as not
		// handled and reach no game logic.
		if (!mReady) {
			return false;
		}
		mGameThread.touched(event, BASE_WIDTH, BASE_HEIGHT);
		return true;
	}
}
