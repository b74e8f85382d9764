/*
 * Plays whole games through the title buttons and the board. It covers the sound switches and
 * their persistence, starting each difficulty, playing 1 to 25 and back, the time limit, resetting
 * best times, the back key and the rating thresholds. Most tests touch the live view; finish and
 * the last two tests drive a second MyGameThread directly through touched.
 */
package com.gk.CONFU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.gk.CONFU.game.MyGameThread;

public class GameTest extends AppTest {

	@Test
	public void titleSwitchesMusicAndEffectsAndKeepsThem() {
		start();
		// Index 19 is the BGM button: turning it off mutes the player to volume 0 and dims the
		// cell to DIM_ALPHA.
		assertTrue(touch(19));
		assertFalse(game.mBgmOn);
		assertEquals(0.3f, game.mTargetManager.mTargets[19].mAlpha, 0);
		assertEquals(0f, shadowOf(game.mBgm.mMediaPlayer).getLeftVolume(), 0);
		touch(24);
		assertFalse(game.mSeOn);
		assertEquals(0.3f, game.mTargetManager.mTargets[24].mAlpha, 0);

		// After the activity is destroyed and relaunched, both switches, their dimmed cells and
		// the mute come back from what was stored.
		controller.pause().stop().destroy();
		start();
		assertFalse(game.mBgmOn);
		assertFalse(game.mSeOn);
		assertEquals(0.3f, game.mTargetManager.mTargets[19].mAlpha, 0);
		assertEquals(0.3f, game.mTargetManager.mTargets[24].mAlpha, 0);
		assertEquals(0f, shadowOf(game.mBgm.mMediaPlayer).getLeftVolume(), 0);
		touch(19);
		assertTrue(game.mBgmOn);
		assertEquals(1f, game.mTargetManager.mTargets[19].mAlpha, 0);
		assertEquals(1f, shadowOf(game.mBgm.mMediaPlayer).getLeftVolume(), 0);
	}

	@Test
	public void easyAndNormalButtonsStartGames() throws InterruptedException {
		start();
		touch(0);
		assertTrue(game.mStart);
		assertEquals(MyGameThread.EASY, game.mDifficulty);
		assertEquals(1, game.mNextNum);
		// A set of 25 elements running from 1 to 25 proves that each number appears once.
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (int i = 0; i < 25; i++) {
			numbers.add(game.mTargetManager.mTargets[i].mNumber);
		}
		assertEquals(25, numbers.size());
		assertEquals(1, (int) numbers.first());
		assertEquals(25, (int) numbers.last());
		await(() -> game.mPassedTime > 0);

		game.backToTop();
		touch(4);
		assertEquals(MyGameThread.NORMAL, game.mDifficulty);
		int one = indexOf(game, 1);
		assertTrue(touch(one));
		assertEquals(2, game.mNextNum);
		// NORMAL leaves touched targets at full alpha; only EASY dims them.
		assertEquals(1f, game.mTargetManager.mTargets[one].mAlpha, 0);
	}

	@Test
	public void playingThroughRatesAndKeepsBestTime() throws InterruptedException {
		start();
		touch(0);
		ShadowSoundPool sounds = shadowOf(game.mSe.mSoundPool);
		// Touching 2 first is a miss: the next number stays 1 and the bad effect plays.
		touch(indexOf(game, 2));
		assertEquals(1, game.mNextNum);
		assertTrue(sounds.wasResourcePlayed(R.raw.bad));
		for (int n = 1; n <= 25; n++) {
			int index = indexOf(game, n);
			touch(index);
			assertEquals(0.3f, game.mTargetManager.mTargets[index].mAlpha, 0);
		}
		assertTrue(sounds.wasResourcePlayed(R.raw.attack));
		assertEquals(MyGameThread.REVERSE, game.mOrder);
		// After 25 the reverse screen covers the board. Touching any cell, here the centre,
		// restores every alpha and asks for 25.
		touch(12);
		assertEquals(25, game.mNextNum);
		assertEquals(1f, game.mTargetManager.mTargets[12].mAlpha, 0);
		for (int n = 25; n > 1; n--) {
			touch(indexOf(game, n));
		}
		// Waiting until the clock runs makes the stored best time positive.
		await(() -> game.mPassedTime > 0);
		touch(indexOf(game, 1));
		assertFalse(game.mStart);
		assertEquals(MyGameThread.EXCELLENT, game.mGameResult);
		int best = game.mBestTimeEasy;
		assertTrue(best > 0);

		// A touch while the result shows returns to the title, where index 7 shows 8 again.
		touch(7);
		assertEquals(MyGameThread.NOTHING, game.mGameResult);
		assertEquals(8, game.mTargetManager.mTargets[7].mNumber);
		controller.pause().stop().destroy();
		start();
		assertEquals(best, game.mBestTimeEasy);
	}

	@Test
	public void gameOverAfterTimeLimit() throws InterruptedException {
		start();
		touch(4);
		// The test expects that subtracting -300000 ms of paused time ends the game, with
		// mPassedTime reported as exactly 300000.
		game.subtractPausedTime(-300_000);
		// the title board back, which the game thread sets last
		await(() -> game.mGameResult == MyGameThread.GAME_OVER && game.mTargetManager.mTargets[0].mNumber == 1
				&& game.mTargetManager.mTargets[24].mNumber == 25);
		assertFalse(game.mStart);
		assertEquals(300_000, game.mPassedTime);
	}

	@Test
	public void resetButtonsClearBestTimes() {
		launch().getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE).edit()
				.putInt("BEST_TIME_EASY", 30_000).putInt("BEST_TIME_NORMAL", 40_000).commit();
		// Destroying the activity after writing the preferences makes the next start load the
		// stored times.
		controller.pause().stop().destroy();
		start();
		touch(15);
		assertEquals(0, game.mBestTimeEasy);
		assertEquals(40_000, game.mBestTimeNormal);
		touch(20);
		assertEquals(0, game.mBestTimeNormal);
		// Using -1 as the default tells a stored 0 apart from a missing key.
		assertEquals(0, activity.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE).getInt("BEST_TIME_EASY", -1));
	}

	@Test
	public void backReturnsToTitleOrAsksToQuit() {
		start();
		touch(0);
		// Back during a game is consumed and returns to the title board.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.mStart);
		assertEquals(1, game.mTargetManager.mTargets[0].mNumber);

		// Back on the title asks first: the negative button keeps the activity, and the positive
		// one finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void musicLoopsFromResumeAndEffectsFollowTheirSetting() {
		start();
		ShadowMediaPlayer music = shadowOf(game.mBgm.mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		assertTrue(game.mBgm.mMediaPlayer.isLooping());
		// With effects turned off at index 24, neither a hit nor a miss plays a sound.
		touch(24);
		touch(0);
		ShadowSoundPool sounds = shadowOf(game.mSe.mSoundPool);
		touch(indexOf(game, 1));
		touch(indexOf(game, 3));
		assertFalse(sounds.wasResourcePlayed(R.raw.attack));
		assertFalse(sounds.wasResourcePlayed(R.raw.bad));
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
	}

	/** The rules, on a board of the app's own that no thread updates: the clock is set by hand. */
	private int finish(MyGameThread thread, int difficulty, int passedMillis) {
		thread.startNewGame(difficulty);
		for (int n = 1; n <= 25; n++) {
			thread.touched(eventOn(thread, indexOf(thread, n)), 320, 480);
		}
		// Index 0 dismisses the reverse screen before the countdown.
		thread.touched(eventOn(thread, 0), 320, 480);
		for (int n = 25; n >= 1; n--) {
			// Setting the time before each touch fixes the value that is read when the last touch
			// ends the game.
			thread.mPassedTime = passedMillis;
			thread.touched(eventOn(thread, indexOf(thread, n)), 320, 480);
		}
		return thread.mGameResult;
	}

	@Test
	public void ratingEdgesAndBestTimeOnlyWhenFaster() {
		MyGameThread thread = new MyGameThread(start());
		thread.resumeGameThread();
		// Ratings split at 25000 ms on EASY and at 45000 ms on NORMAL. One millisecond below is
		// EXCELLENT, and the threshold itself is CLEAR.
		assertEquals(MyGameThread.EXCELLENT, finish(thread, MyGameThread.EASY, 24_999));
		assertEquals(MyGameThread.CLEAR, finish(thread, MyGameThread.EASY, 25_000));
		assertEquals(MyGameThread.EXCELLENT, finish(thread, MyGameThread.NORMAL, 44_999));
		assertEquals(MyGameThread.CLEAR, finish(thread, MyGameThread.NORMAL, 45_000));
		// Slower finishes leave the best times unchanged, while a faster one, 20000, replaces the
		// best.
		assertEquals(24_999, thread.mBestTimeEasy);
		assertEquals(44_999, thread.mBestTimeNormal);
		finish(thread, MyGameThread.EASY, 20_000);
		assertEquals(20_000, thread.mBestTimeEasy);
	}

	@Test
	public void wrongTouchesCountNothing() {
		MyGameThread thread = new MyGameThread(start());
		thread.resumeGameThread();
		thread.startNewGame(MyGameThread.EASY);
		thread.touched(eventOn(thread, indexOf(thread, 1)), 320, 480);
		thread.touched(eventOn(thread, indexOf(thread, 1)), 320, 480);
		thread.touched(eventOn(thread, indexOf(thread, 3)), 320, 480);
		// By eventOn's mapping, base y 40 is GL y 1.25, in the top bar, and y 460 is -1.375, below
		// the board, so neither touch hits a cell.
		thread.touched(eventAt(160, 40), 320, 480);
		thread.touched(eventAt(160, 460), 320, 480);
		assertEquals(2, thread.mNextNum);
		for (int n = 2; n <= 25; n++) {
			thread.touched(eventOn(thread, indexOf(thread, n)), 320, 480);
		}
		// With 2 to 25 done, the tap on index 3 dismisses the reverse screen, so touching 1 next
		// is out of order and nothing advances.
		thread.touched(eventOn(thread, 3), 320, 480);
		thread.touched(eventOn(thread, indexOf(thread, 1)), 320, 480);
		assertEquals(25, thread.mNextNum);
		assertEquals(1f, thread.mTargetManager.mTargets[indexOf(thread, 1)].mAlpha, 0);
		assertTrue(thread.mStart);
	}
}
