/*
 * Wraps one MediaPlayer that plays the music resource in a loop. mute and unmute change only the
 * volume, so playback keeps its position. After releaseBgm the player cannot be used again.
 */
package com.gk.CONFU.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.gk.CONFU.R;

/**
 * ゲームのBGM(ループ再生)
 */
public class MyBgm {
	public MediaPlayer mMediaPlayer;

	public MyBgm(Context context) {
		mMediaPlayer = MediaPlayer.create(context, R.raw.plasticadventure);
		mMediaPlayer.setLooping(true);
	}

	public void start() {
		mMediaPlayer.start();
	}

	public void stop() {
		mMediaPlayer.stop();
	}

	public void mute() {
		mMediaPlayer.setVolume(0.0f, 0.0f);
	}

	public void unmute() {
		mMediaPlayer.setVolume(1.0f, 1.0f);
	}

	public void releaseBgm() {
		mMediaPlayer.release();
	}
}
