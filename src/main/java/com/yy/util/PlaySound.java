/*
 * Plays audio through one MediaPlayer that is created on the first start and reused. start resets
 * the player, sets the source, and prepares asynchronously; onPrepared then begins playback.
 * Player events go to the PlayEventListener, and any failure in start calls its
 * rebackDefaultStatus. After release the next start creates a new player.
 */
package com.yy.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.yy.BaseApplication;
import com.yy.listener.PlayEventListener;

/**
 * 语音播放: 网址、文件路径或 file:///android_asset/ 下的文件，事件交给 PlayEventListener
 */
public class PlaySound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
	private static final String ASSET = "file:///android_asset/";
	private MediaPlayer mediaPlayer;
	private PlayEventListener eventListener;

	public void setEventListener(PlayEventListener listener) {
		eventListener = listener;
	}

	public void start(String path) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
			} else {
				// A reused player must be reset before it can take a new data source.
				mediaPlayer.reset();
			}
			if (path.startsWith(ASSET)) {
				AssetFileDescriptor fd = BaseApplication.getInstance().getAssets().openFd(path.substring(ASSET.length()));
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// Closed right after setDataSource has taken the descriptor.
				fd.close();
			} else {
				mediaPlayer.setDataSource(path);
			}
			// Returns at once; playback begins in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtils.e(e);
			if (eventListener != null) {
				eventListener.rebackDefaultStatus();
			}
		}
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Resumes the existing player after pause.
	 */
	public void reStart() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (eventListener != null) {
			eventListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns false when there is no listener, so MediaPlayer treats the error as unhandled.
		return eventListener != null && eventListener.onError(mp, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return eventListener != null && eventListener.onInfo(mp, what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (eventListener != null) {
			eventListener.onBufferingUpdate(mp, percent);
		}
	}
}
