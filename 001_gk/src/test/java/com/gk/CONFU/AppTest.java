/*
 * Base class for the app tests. It launches MainActivity under Robolectric, reaches its game
 * thread and renderer by reflection, and drives the renderer with a GL10 proxy. The proxy's
 * handler records texture names, alpha, and each drawn quad's centre and size into draws. Touch
 * helpers turn board targets or 320x480 base points into MotionEvents on the surface, and await
 * polls in real time for state that the game thread changes.
 */
package com.gk.CONFU;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.view.MotionEvent;

import com.gk.CONFU.game.MyGameThread;
import com.gk.CONFU.global.Global;
import com.gk.CONFU.graphic.MyTarget;
import com.gk.CONFU.graphic.TextureManager;
import com.gk.CONFU.view.MyRenderer;

/** Starts MainActivity as a user would and plays it by touches; a GL10 stand-in records the drawing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The counter is static, so texture names keep rising across tests and none is handed out
	 * twice.
	 */
	private static int textureNames;

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected MyGameThread game;
	protected MyRenderer renderer;

	/** each glDrawArrays: texture, alpha, centre x, centre y, width, height */
	protected final List<float[]> draws = new ArrayList<float[]>();
	protected int generatedTextures;
	protected int deletedTextures;
	private int bound;
	private float alpha;
	private FloatBuffer vertices;
	protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this::glCall);

	private Object glCall(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			// generatedTextures counts uploads, and the new name is written into the caller's
			// array at the given offset, as glGenTextures does.
			generatedTextures++;
			((int[]) args[1])[(int) args[2]] = ++textureNames;
			break;
		case "glDeleteTextures":
			deletedTextures += (int) args[0];
			break;
		case "glBindTexture":
			bound = (int) args[1];
			break;
		case "glColor4f":
			alpha = (float) args[3];
			break;
		case "glVertexPointer":
			vertices = (FloatBuffer) args[3];
			break;
		case "glDrawArrays":
			// Indices 0, 1, 6 and 7 hold left, bottom, right and top in the vertex order that
			// MyRenderer.draw writes.
			float left = vertices.get(0), bottom = vertices.get(1), right = vertices.get(6), top = vertices.get(7);
			draws.add(new float[] { bound, alpha, (left + right) / 2, (bottom + top) / 2, right - left, top - bottom });
			break;
		}
		// Primitive return types need a value, because null cannot be unboxed to int or boolean.
		return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
	}

	/** Launches MainActivity and gives its renderer a 320x480 surface; the splash still shows. */
	protected MainActivity launch() {
		// Every media source gets a default info, so MediaPlayer.create can prepare the music
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = ReflectionHelpers.getField(activity, "mGameThread");
		renderer = ReflectionHelpers.getField(activity, "mRenderer");
		// the texture cache is static: empty it, as a new process would have it
		TextureManager.deleteAll(gl);
		deletedTextures = 0;
		// A 320x480 surface gives zero offsets and a scale of 1, so base points equal surface
		// pixels.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		return activity;
	}

	/** Launches and waits out the splash. */
	protected MainActivity start() {
		launch();
		// 3100 ms gets past the splash, which ScreenTest finds still visible at 1500 ms and gone
		// by 3100 ms.
		idle(3100);
		return activity;
	}

	protected void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Touches the game surface where the target at index is. */
	protected boolean touch(int index) {
		return activity.findViewById(R.id.glSurfaceView).dispatchTouchEvent(eventOn(game, index));
	}

	protected boolean touchAt(float baseX, float baseY) {
		return activity.findViewById(R.id.glSurfaceView).dispatchTouchEvent(eventAt(baseX, baseY));
	}

	/** A touch on the target at index of the thread's board. */
	protected MotionEvent eventOn(MyGameThread thread, int index) {
		MyTarget target = thread.mTargetManager.mTargets[index];
		// GL x from -1 to 1 maps to 0..320, and y from 1.5 to -1.5 maps to 0..480. Target 0 at
		// (-0.8, 0.8) becomes (32, 112).
		return eventAt((target.mX + 1) / 2 * 320, (1.5f - target.mY) / 3 * 480);
	}

	/** A touch at a point of the 320x480 base screen, placed on the surface as the renderer set it. */
	protected MotionEvent eventAt(float baseX, float baseY) {
		// This inverts the renderer's mapping: scale by screenRate, then add the margin.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, baseX * Global.screenRateX + Global.offsetX,
				baseY * Global.screenRateY + Global.offsetY, 0);
	}

	protected int indexOf(MyGameThread thread, int number) {
		MyTarget[] targets = thread.mTargetManager.mTargets;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i].mNumber == number) {
				return i;
			}
		}
		throw new AssertionError("no target shows " + number);
	}

	/** Waits for the game thread (real time) until the condition holds. */
	protected void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about ten seconds, before failing.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
