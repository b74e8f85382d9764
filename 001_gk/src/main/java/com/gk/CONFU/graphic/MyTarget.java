/*
 * One board cell: its centre, the number it shows and its drawing alpha.
 */
package com.gk.CONFU.graphic;

/**
 * ボード上のターゲット1つ
 */
public class MyTarget {
	// 中心の位置(OpenGLの座標)
	public float mX;
	public float mY;

	// 表示する数字
	public int mNumber;

	// 透明度
	public float mAlpha;

	public MyTarget(float x, float y) {
		mX = x;
		mY = y;
		mAlpha = 1.0f;
	}
}
