/*
 * Stand-in for the AdMob SDK's banner view (com.google.ads.AdView), which cannot be had here.
 * A plain View that the layout can hold and the ad code can show or hide; it shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Unlike AdMob's banner view, this stub never requests or shows an ad.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
