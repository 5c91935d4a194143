/*
 * Receives the MediaPlayer events that PlaySound forwards, plus rebackDefaultStatus, which
 * PlaySound calls when starting playback fails.
 */
package com.yy.listener;

import android.media.MediaPlayer;

public interface PlayEventListener {
	void onBufferingUpdate(MediaPlayer mp, int percent);

	void onCompletion(MediaPlayer mp);

	/**
	 * The result is returned to MediaPlayer through PlaySound.onError.
	 */
	boolean onError(MediaPlayer mp, int what, int extra);

	boolean onInfo(MediaPlayer mp, int what, int extra);

	/** 播放结束或出错后恢复界面的默认状态 */
	void rebackDefaultStatus();
}
