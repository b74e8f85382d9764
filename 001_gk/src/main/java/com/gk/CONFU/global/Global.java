/*
 * Static values shared across the app: the renderer writes the margins and scale of the centred
 * 2:3 play area, and touch handling reads them to map screen pixels back.
 */
package com.gk.CONFU.global;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;

/**
 * アプリ全体で共有する値
 */
public class Global {
	// デバッグモードでインストールされているか
	public static boolean isDebuggable = false;

	// メインのActivity(リソースの読み込みに使う)
	public static Activity mainActivity;

	// 現在のサーフェイスのGL
	public static GL10 gl;

	// 画面の余白(2:3の描画領域の外側、ピクセル)
	public static float offsetX;
	public static float offsetY;

	// 基準画面(320x480)に対する描画領域の倍率
	public static float screenRateX;
	public static float screenRateY;
}
