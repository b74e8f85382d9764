/*
 * Loads the hit and miss sounds into a SoundPool of two streams. Each play call sounds its effect
 * once, at full volume on both channels, normal rate and no loop. releaseSe frees the pool.
 */
package com.gk.CONFU.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gk.CONFU.R;

/**
 * ゲームのSE(当たり、外れ)
 */
public class MySe {
	public SoundPool mSoundPool;
	private int mAttackId;
	private int mBadId;

	public MySe(Context context) {
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mAttackId = mSoundPool.load(context, R.raw.attack, 1);
		mBadId = mSoundPool.load(context, R.raw.bad, 1);
	}

	/** 当たり */
	public void playAttack() {
		mSoundPool.play(mAttackId, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/** 外れ */
	public void playBad() {
		mSoundPool.play(mBadId, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	public void releaseSe() {
		mSoundPool.release();
	}
}
