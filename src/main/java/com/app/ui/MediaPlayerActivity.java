/*
 * Base screen that owns one PlaySound player and forwards play, stop, release and listener calls
 * to it; onDestroy releases the player before the base teardown, so sound does not outlive the
 * screen.
 */
package com.app.ui;

import com.yy.listener.PlayEventListener;
import com.yy.util.PlaySound;

/**
 * 带一个语音播放器的界面
 */
public class MediaPlayerActivity extends YYBaseActivity {
	/**
	 * One player per screen, created along with the activity.
	 */
	private final PlaySound playSound = new PlaySound();

	public void setPlaySoundListener(PlayEventListener listener) {
		playSound.setEventListener(listener);
	}

	/** 网址、文件路径或 file:///android_asset/ 下的文件 */
	public void play(String path) {
		playSound.start(path);
	}

	public void stop() {
		playSound.stop();
	}

	public void release() {
		playSound.release();
	}

	public boolean isPlaying() {
		return playSound.isPlaying();
	}

	@Override
	protected void onDestroy() {
		playSound.release();
		super.onDestroy();
	}
}
