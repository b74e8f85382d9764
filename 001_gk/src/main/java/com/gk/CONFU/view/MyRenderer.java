/*
 * Draws the game thread's state each frame as textured quads in a fixed 2x3 coordinate space: the
 * background, the 25 board cells, the top bar with the hint and times, the reverse overlay and the
 * result banner. onSurfaceChanged fits a centred 2:3 viewport and publishes its margins and scale
 * in Global for touch mapping. Every quad goes through draw, which fetches its texture lazily from
 * TextureManager.
 */
package com.gk.CONFU.view;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.gk.CONFU.R;
import com.gk.CONFU.game.MyGameThread;
import com.gk.CONFU.global.Global;
import com.gk.CONFU.graphic.MyTarget;
import com.gk.CONFU.graphic.MyTargetManager;
import com.gk.CONFU.graphic.TextureManager;

/**
 * MyGameThreadの状態を描画する
 */
public class MyRenderer implements GLSurfaceView.Renderer {
	/** 基準画面のサイズ(2:3) */
	private static final float BASE_WIDTH = 320;
	private static final float BASE_HEIGHT = 480;
	/** 時間表示の1文字の大きさ */
	private static final float CHAR_WIDTH = 0.1f;
	private static final float CHAR_HEIGHT = 0.15f;
	/** 上部バーの時間表示の位置 */
	private static final float TIME_LEFT_X = -0.6f;
	private static final float TIME_RIGHT_X = 0.6f;
	private static final float TIME_Y = 1.25f;

	private MyGameThread mGameThread;

	// 四角形1つ分の頂点とテクスチャ座標
	private FloatBuffer mVertices = floatBuffer();
	private FloatBuffer mTexCoords = floatBuffer();

	public MyRenderer(Context context, MyGameThread gameThread) {
		mGameThread = gameThread;
	}

	private static FloatBuffer floatBuffer() {
		// Each buffer holds 8 floats of 4 bytes, four 2D points, in the native order GL reads from
		// direct buffers. The two buffers are reused and overwritten by every draw.
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Global.gl = gl;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// glColor4f's alpha scales the texture's alpha, so this blend fades each quad by that
		// value.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 画面の中央に、できるだけ大きな2:3の描画領域を取る
		float viewWidth = width;
		float viewHeight = height;
		// Comparing cross products avoids a division. On 1000x1000, 480000 > 320000, so the width
		// shrinks to 666.7 and the margins go on both sides. On 320x480 neither side shrinks and
		// both offsets are 0.
		if (width * BASE_HEIGHT > height * BASE_WIDTH) {
			viewWidth = height * BASE_WIDTH / BASE_HEIGHT;
		} else {
			viewHeight = width * BASE_HEIGHT / BASE_WIDTH;
		}
		Global.offsetX = (width - viewWidth) / 2;
		Global.offsetY = (height - viewHeight) / 2;
		Global.screenRateX = viewWidth / BASE_WIDTH;
		Global.screenRateY = viewHeight / BASE_HEIGHT;
		gl.glViewport((int) Global.offsetX, (int) Global.offsetY, (int) viewWidth, (int) viewHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Two units wide by three high matches the 2:3 area. The board fills x and y from -1 to 1,
		// and the bar sits above it.
		gl.glOrthof(-1.0f, 1.0f, -1.5f, 1.5f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		MyGameThread game = mGameThread;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		drawImage(gl, R.drawable.background, 0, 0, 2.0f, 3.0f, 1.0f);

		// ターゲット(タイトルではEASYとNORMALのボタンを画像で描く)
		MyTarget[] targets = game.mTargetManager.mTargets;
		float size = MyTargetManager.SIZE;
		for (int i = 0; i < targets.length; i++) {
			MyTarget target = targets[i];
			if (!game.mStart && i == MyTargetManager.BUTTON_EASY) {
				drawImage(gl, R.drawable.easy, target.mX, target.mY, size, size, target.mAlpha);
			} else if (!game.mStart && i == MyTargetManager.BUTTON_NORMAL) {
				drawImage(gl, R.drawable.normal, target.mX, target.mY, size, size, target.mAlpha);
			} else {
				drawNumber(gl, target.mNumber, target.mX, target.mY, size, target.mAlpha);
			}
		}

		// 上部バー
		if (game.mStart) {
			// リバースの画面が出ている間は次の数字を出さない
			if (!(game.mOrder == MyGameThread.REVERSE && game.mNextNum > targets.length)) {
				// The hint is skipped when mNextNum is above the target count, as with 26 on a
				// 25-cell board.
				drawNumber(gl, game.mNextNum, game.mNextNumberHint.mX, game.mNextNumberHint.mY, size, 1.0f);
			}
			drawTime(gl, game.mPassedTime, TIME_RIGHT_X, TIME_Y, 1.0f);
			if (game.mOrder == MyGameThread.REVERSE) {
				// The overlay covers the 2x2 board, and its alpha is the fade that
				// MyNextNumberHint lowers.
				drawImage(gl, R.drawable.reverse, 0, 0, 2.0f, 2.0f, game.mReverseFadeOut);
			}
		} else {
			drawTime(gl, game.mBestTimeEasy, TIME_LEFT_X, TIME_Y, 1.0f);
			drawTime(gl, game.mBestTimeNormal, TIME_RIGHT_X, TIME_Y, 1.0f);
		}

		// 終了画面
		if (game.mGameResult != MyGameThread.NOTHING) {
			// game_over is the image for any result other than CLEAR or EXCELLENT.
			int result = R.drawable.game_over;
			if (game.mGameResult == MyGameThread.CLEAR) {
				result = R.drawable.clear;
			} else if (game.mGameResult == MyGameThread.EXCELLENT) {
				result = R.drawable.excellent;
			}
			// The height scales with mGameResultSizeY, so the banner grows in as
			// MyTargetManager.update raises that value to 1.
			drawImage(gl, result, 0, 0.2f, 2.0f, 0.5f * game.mGameResultSizeY, 1.0f);
			drawTime(gl, game.mPassedTime, 0, -0.3f, game.mTimeFlashAlpha);
		}
	}

	/** number25_textureから数字nのマスを描く */
	private void drawNumber(GL10 gl, int n, float x, float y, float size, float alpha) {
		// Numbers 1 to 25 sit row by row in a 5x5 grid. For n = 7, u = 0.2 and v = 0.2, which is
		// the second cell of the second row.
		float u = ((n - 1) % 5) / 5.0f;
		float v = ((n - 1) / 5) / 5.0f;
		draw(gl, R.drawable.number25_texture, x, y, size, size, u, v, u + 0.2f, v + 0.2f, alpha);
	}

	/** ミリ秒を小数点以下2桁の秒で描く(中央揃え) */
	private void drawTime(GL10 gl, int millis, float x, float y, float alpha) {
		// Integer division truncates to hundredths: 12340 ms becomes "12.34", and 5 ms becomes
		// "0.00".
		String text = (millis / 1000) + "." + String.format("%02d", millis % 1000 / 10);
		// Centres the string on x. Five characters, each 0.1 wide, start at x - 0.2.
		float left = x - text.length() * CHAR_WIDTH / 2 + CHAR_WIDTH / 2;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			float cx = left + i * CHAR_WIDTH;
			if (c == '.') {
				drawImage(gl, R.drawable.dot_texture, cx, y, CHAR_WIDTH, CHAR_HEIGHT, alpha);
			} else {
				// number_texture holds the digits 0 to 9 side by side, each 0.1 wide in u.
				float u = (c - '0') / 10.0f;
				draw(gl, R.drawable.number_texture, cx, y, CHAR_WIDTH, CHAR_HEIGHT, u, 0, u + 0.1f, 1.0f, alpha);
			}
		}
	}

	private void drawImage(GL10 gl, int resId, float x, float y, float width, float height, float alpha) {
		draw(gl, resId, x, y, width, height, 0, 0, 1.0f, 1.0f, alpha);
	}

	/** 中心(x, y)、幅width、高さheightの四角形にテクスチャの(u0, v0)-(u1, v1)を貼る */
	private void draw(GL10 gl, int resId, float x, float y, float width, float height, float u0, float v0,
			float u1, float v1, float alpha) {
		float left = x - width / 2;
		float right = x + width / 2;
		float bottom = y - height / 2;
		float top = y + height / 2;
		mVertices.clear();
		// The order left-bottom, right-bottom, left-top, right-top makes a triangle strip of two
		// triangles that covers the rectangle.
		mVertices.put(new float[] { left, bottom, right, bottom, left, top, right, top }).position(0);
		mTexCoords.clear();
		// v1 pairs with the bottom edge because the bitmap's top row is uploaded at v 0.
		mTexCoords.put(new float[] { u0, v1, u1, v1, u0, v0, u1, v0 }).position(0);
		// loadTexture uploads a resource only on its first use; later frames get the cached name.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureManager.loadTexture(gl, resId));
		gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
