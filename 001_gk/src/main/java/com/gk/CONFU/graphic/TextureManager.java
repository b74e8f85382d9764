/*
 * Caches one GL texture name per drawable resource ID. loadTexture decodes and uploads a resource
 * on its first request and returns the cached name after that. deleteAll frees every name and
 * empties the map, so the next surface uploads again. Both need a current GL context.
 */
package com.gk.CONFU.graphic;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.gk.CONFU.global.Global;

/**
 * リソースIDごとのテクスチャを、初めて使う時に読み込んで保持する
 */
public class TextureManager {
	// リソースID → テクスチャ名
	private static HashMap<Integer, Integer> mTextures = new HashMap<Integer, Integer>();

	public static int loadTexture(GL10 gl, int resId) {
		Integer name = mTextures.get(resId);
		if (name != null) {
			return name;
		}
		// 2のべき乗のサイズのまま読み込む
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(Global.mainActivity.getResources(), resId, options);
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
		// Linear minification matters because the default filter expects mipmaps, and none are
		// uploaded here.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed.
		bitmap.recycle();
		mTextures.put(resId, names[0]);
		return names[0];
	}

	/** 全テクスチャを削除する(次のサーフェイスで読み込み直す) */
	public static void deleteAll(GL10 gl) {
		int[] names = new int[mTextures.size()];
		int i = 0;
		for (int name : mTextures.values()) {
			names[i++] = name;
		}
		if (names.length > 0) {
			gl.glDeleteTextures(names.length, names, 0);
		}
		mTextures.clear();
	}
}
