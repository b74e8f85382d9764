/*
 * Checks what the player sees and when. It covers touches refused during the splash, touch mapping
 * on a letterboxed surface, pausing and resuming the music, clock and textures, and state restored
 * from a saved bundle. It also checks the quads the renderer draws for the title, a game, the
 * reverse screen and a result.
 */
package com.gk.CONFU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.os.Bundle;
import android.view.View;

import com.gk.CONFU.game.MyGameThread;
import com.gk.CONFU.global.Global;
import com.gk.CONFU.graphic.TextureManager;
import com.gk.CONFU.view.MyRenderer;

public class ScreenTest extends AppTest {

	@Test
	public void splashHoldsTouchesUntilItFades() {
		launch();
		View splash = activity.findViewById(R.id.splash);
		assertFalse(touch(0));
		idle(1500);
		// Halfway through, the splash still covers the view and touches are still refused.
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertFalse(touch(0));
		assertFalse(game.mStart);
		idle(1600);
		assertEquals(View.GONE, splash.getVisibility());
		assertTrue(touch(0));
		assertTrue(game.mStart);
		assertEquals(MyGameThread.EASY, game.mDifficulty);
	}

	@Test
	public void touchesMapOntoTheCentredPlayAreaAtAnyRatio() {
		start();
		renderer.onSurfaceChanged(gl, 1000, 1000);
		// A 1000x1000 surface leaves a play area 666.7 pixels wide, so each side margin is (1000 -
		// 666.7) / 2 = 1000/6.
		assertEquals(1000 / 6f, Global.offsetX, 0.01f);
		// Base x -20 falls in the left margin, outside the board, so no game starts.
		touchAt(-20, 60);
		assertFalse(game.mStart);
		touch(4);
		assertEquals(MyGameThread.NORMAL, game.mDifficulty);
	}

	@Test
	public void pauseStopsMusicClockAndTextures() throws InterruptedException {
		start();
		renderer.onDrawFrame(gl);
		int loaded = generatedTextures;
		touch(0);
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mBgm.mMediaPlayer).getState());
		// Pausing deletes every texture loaded by the first frame, and the next frame uploads them
		// again.
		assertEquals(loaded, deletedTextures);
		long start = game.getStartTime();
		Thread.sleep(300);
		controller.resume();
		// The start time moves forward by at least the 300 ms spent paused, so paused time is not
		// counted.
		assertTrue(game.getStartTime() - start >= 300);
		renderer.onDrawFrame(gl);
		assertTrue(generatedTextures > loaded);

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		MyGameThread recreatedGame = ReflectionHelpers.getField(recreated, "mGameThread");
		// A restored game takes its start time from the saved start time minus the saved pause
		// time.
		assertEquals(saved.getLong("startTime") - saved.getLong("pauseTime"), recreatedGame.getStartTime());
		controller.pause().stop().destroy();
		// Destroying the activity ends the game thread within a second.
		game.join(1000);
		assertFalse(game.isAlive());
	}

	private float[] drawn(int resId, int nth) {
		// The name comes from TextureManager's cache, so it matches the names recorded while
		// drawing.
		int texture = TextureManager.loadTexture(gl, resId);
		for (float[] draw : draws) {
			if (draw[0] == texture && nth-- == 0) {
				return draw;
			}
		}
		return null;
	}

	private int count(int resId) {
		int texture = TextureManager.loadTexture(gl, resId), count = 0;
		for (float[] draw : draws) {
			count += draw[0] == texture ? 1 : 0;
		}
		return count;
	}

	@Test
	public void drawsTitleGameAndResultFromTheGameState() {
		MyGameThread thread = new MyGameThread(start());
		MyRenderer view = new MyRenderer(activity, thread);
		view.onSurfaceCreated(gl, null);
		view.onDrawFrame(gl);
		assertEquals(TextureManager.loadTexture(gl, R.drawable.background), draws.get(0)[0], 0);
		assertEquals(3f, draws.get(0)[5], 0);
		assertEquals(-0.8f, drawn(R.drawable.easy, 0)[2], 0.001f);
		assertEquals(0.8f, drawn(R.drawable.normal, 0)[2], 0.001f);
		// On the title, 23 cells draw numbers, because cells 0 and 4 draw the EASY and NORMAL
		// images instead. The six digit quads are the two best times in the top bar.
		assertEquals(23, count(R.drawable.number25_texture));
		assertEquals(6, count(R.drawable.number_texture));

		thread.startNewGame(MyGameThread.EASY);
		thread.mPassedTime = 12_340;
		thread.mTargetManager.mTargets[5].mAlpha = 0.3f;
		draws.clear();
		view.onDrawFrame(gl);
		// The sixth number quad carries the 0.3 alpha set on target 5.
		assertEquals(0.3f, drawn(R.drawable.number25_texture, 5)[1], 0);
		// The 26th number quad is the next-number hint.
		assertEquals(-0.625f, drawn(R.drawable.number25_texture, 25)[2], 0.001f);
		// 12340 ms is drawn as 12.34: four digits and one dot.
		assertEquals(4, count(R.drawable.number_texture));
		assertEquals(1, count(R.drawable.dot_texture));
		assertEquals(0, count(R.drawable.reverse));

		thread.mOrder = MyGameThread.REVERSE;
		thread.mNextNum = 26;
		draws.clear();
		view.onDrawFrame(gl);
		// With mNextNum at 26 the hint is hidden and the overlay is opaque. At 25 the hint
		// returns, and one update lowers the overlay to 0.95.
		assertEquals(25, count(R.drawable.number25_texture));
		assertEquals(1f, drawn(R.drawable.reverse, 0)[1], 0);
		thread.mNextNum = 25;
		thread.mNextNumberHint.update();
		draws.clear();
		view.onDrawFrame(gl);
		assertEquals(0.95f, drawn(R.drawable.reverse, 0)[1], 0.001f);
		assertEquals(26, count(R.drawable.number25_texture));

		thread.mStart = false;
		thread.mGameResult = MyGameThread.CLEAR;
		thread.mTargetManager.update();
		draws.clear();
		view.onDrawFrame(gl);
		assertEquals(0.5f * thread.mGameResultSizeY, drawn(R.drawable.clear, 0)[5], 0.001f);
		// The two best times are drawn first, so the third dot belongs to the result time and
		// carries the flash alpha.
		assertEquals(thread.mTimeFlashAlpha, drawn(R.drawable.dot_texture, 2)[1], 0);
		float low = 1f, highAfterLow = 0f;
		// highAfterLow tracks the highest alpha only after the low clamp of 0.3 has been reached,
		// which shows that the flash climbs back to 1.
		for (int i = 0; i < 100; i++) {
			thread.mTargetManager.update();
			low = Math.min(low, thread.mTimeFlashAlpha);
			highAfterLow = low == 0.3f ? Math.max(highAfterLow, thread.mTimeFlashAlpha) : 0f;
		}
		assertEquals(1f, thread.mGameResultSizeY, 0);
		assertEquals(0.3f, low, 0);
		assertEquals(1f, highAfterLow, 0);
	}
}
