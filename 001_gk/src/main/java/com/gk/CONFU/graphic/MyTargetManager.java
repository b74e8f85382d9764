/*
 * Builds the 5x5 board, numbers it 1 to 25 for the title or shuffles it for a game, and turns a
 * touch in OpenGL coordinates into a board index. On the title that index picks a button and calls
 * back into the game thread. During a game it is checked against the number to touch, dimming hits
 * on EASY and playing effects when they are on. update() animates the result banner and the
 * flashing time by writing shared fields of the game thread.
 */
package com.gk.CONFU.graphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gk.CONFU.game.MyGameThread;

/**
 * 5x5のボード上のターゲットをまとめて管理する
 */
public class MyTargetManager {
	/** 1行のターゲット数 */
	private static final int COLUMNS = 5;
	/** ターゲット1つの大きさ(OpenGLの座標) */
	public static final float SIZE = 0.4f;
	/** 暗くしたターゲットの透明度 */
	public static final float DIM_ALPHA = 0.3f;
	/** 終了画面の拡大量(1回の更新) */
	private static final float RESULT_SIZE_STEP = 0.05f;
	/** 時間の点滅量(1回の更新) */
	private static final float FLASH_STEP = 0.02f;

	/** タイトル画面のボタン */
	public static final int BUTTON_EASY = 0;
	/**
	 * With BUTTON_EASY at 0, these indices are board cells: 0 and 4 are the top corners, 15 and 19
	 * the ends of the fourth row, 20 and 24 the bottom corners. They need at least 25 targets.
	 */
	public static final int BUTTON_NORMAL = 4;
	public static final int BUTTON_RESET_EASY = 15;
	public static final int BUTTON_BGM = 19;
	public static final int BUTTON_RESET_NORMAL = 20;
	public static final int BUTTON_SE = 24;

	private MyGameThread mGameThread;
	private int mNum;

	public MyTarget[] mTargets;

	public MyTargetManager(MyGameThread gameThread, int num) {
		mGameThread = gameThread;
		mNum = num;
		mTargets = new MyTarget[num];
		setTitle(true);
	}

	/**
	 * タイトル画面のボードにする
	 * 
	 * @param isInit
	 *            ターゲットを作成する
	 */
	public void setTitle(boolean isInit) {
		for (int i = 0; i < mNum; i++) {
			if (isInit) {
				// Cell centres step by SIZE from (-0.8, 0.8). Index 7 is column 2, row 1, so its
				// centre is (0.0, 0.4), and the 25 cells together cover x and y from -1 to 1.
				mTargets[i] = new MyTarget(-0.8f + SIZE * (i % COLUMNS), 0.8f - SIZE * (i / COLUMNS));
			}
			mTargets[i].mNumber = i + 1;
			mTargets[i].mAlpha = 1.0f;
		}
		// BGMとSEのボタンはON/OFFを透明度で表す
		mTargets[BUTTON_BGM].mAlpha = mGameThread.mBgmOn ? 1.0f : DIM_ALPHA;
		mTargets[BUTTON_SE].mAlpha = mGameThread.mSeOn ? 1.0f : DIM_ALPHA;
	}

	/** ゲーム開始時、1からnumまでの数字をランダムに並べる */
	public void initTargets() {
		List<Integer> numbers = new ArrayList<Integer>();
		for (int i = 1; i <= mNum; i++) {
			numbers.add(i);
		}
		// Shuffling the list 1..mNum guarantees each number appears exactly once on the board.
		Collections.shuffle(numbers);
		for (int i = 0; i < mNum; i++) {
			mTargets[i].mNumber = numbers.get(i);
			mTargets[i].mAlpha = 1.0f;
		}
	}

	/**
	 * タッチの当たり判定
	 * 
	 * @param num
	 *            タッチすべき数字(-1:ゲーム中ではない、num+1:リバースの画面)
	 * @return 当たったか
	 */
	public boolean checkHit(float x, float y, int num) {
		// Math.floor rather than a plain cast keeps points just left of or above the board
		// negative, so they are rejected instead of landing in column or row 0. For x 0.1, y 0.3
		// this gives column 2, row 1, index 7.
		int col = (int) Math.floor((x + 1.0f) / SIZE);
		int row = (int) Math.floor((1.0f - y) / SIZE);
		// ボードの外
		if (col < 0 || col >= COLUMNS || row < 0 || row >= mNum / COLUMNS) {
			return false;
		}
		int index = row * COLUMNS + col;
		if (num == -1) {
			// 終了画面が出ていたらタイトルへ
			if (mGameThread.mGameResult != MyGameThread.NOTHING) {
				mGameThread.backToTop();
				return true;
			}
			switch (index) {
			case BUTTON_EASY:
				mGameThread.startNewGame(MyGameThread.EASY);
				return true;
			case BUTTON_NORMAL:
				mGameThread.startNewGame(MyGameThread.NORMAL);
				return true;
			case BUTTON_RESET_EASY:
				mGameThread.resetBestTime(MyGameThread.EASY);
				return true;
			case BUTTON_RESET_NORMAL:
				mGameThread.resetBestTime(MyGameThread.NORMAL);
				return true;
			case BUTTON_BGM:
				mGameThread.switchBgm();
				return true;
			case BUTTON_SE:
				mGameThread.switchSe();
				return true;
			}
			return false;
		}
		// リバースの画面をタッチしたら、ターゲットを元に戻す
		if (num == mNum + 1) {
			for (MyTarget target : mTargets) {
				target.mAlpha = 1.0f;
			}
			return true;
		}
		if (mTargets[index].mNumber == num) {
			if (mGameThread.mSeOn) {
				mGameThread.mSe.playAttack();
			}
			// EASYではタッチ済みのターゲットを暗くする
			if (mGameThread.mDifficulty == MyGameThread.EASY) {
				mTargets[index].mAlpha = DIM_ALPHA;
			}
			return true;
		}
		// A miss only plays the bad effect, and false tells the caller that nothing advances.
		if (mGameThread.mSeOn) {
			mGameThread.mSe.playBad();
		}
		return false;
	}

	/** 終了画面の拡大と時間の点滅 */
	public void update() {
		if (mGameThread.mGameResult == MyGameThread.NOTHING) {
			return;
		}
		mGameThread.mGameResultSizeY = Math.min(1.0f, mGameThread.mGameResultSizeY + RESULT_SIZE_STEP);
		// The flash reverses direction at each clamp, so the alpha climbs from 0.3 to 1.0 in 35
		// updates and falls back. Clamping makes both ends exact values.
		if (mGameThread.isTimeFlashFadeIn) {
			mGameThread.mTimeFlashAlpha += FLASH_STEP;
			if (mGameThread.mTimeFlashAlpha >= 1.0f) {
				mGameThread.mTimeFlashAlpha = 1.0f;
				mGameThread.isTimeFlashFadeIn = false;
			}
		} else {
			mGameThread.mTimeFlashAlpha -= FLASH_STEP;
			if (mGameThread.mTimeFlashAlpha <= DIM_ALPHA) {
				mGameThread.mTimeFlashAlpha = DIM_ALPHA;
				mGameThread.isTimeFlashFadeIn = true;
			}
		}
	}
}
