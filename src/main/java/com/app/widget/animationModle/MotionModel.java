/*
 * Runs an endlessly repeating, back-and-forth translation of one view and lets the caller stop it
 * or ask for a re-request only at a turn of the animation. startMotion builds the animation, and
 * its listener sends each repeat to resetMotion. resetMotion acts on every second repeat and
 * reports to a StopCallback. stopMotion and requestMotion only set stopflag, which resetMotion
 * reads later.
 */
package com.app.widget.animationModle;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MotionModel {
	private View motion;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private long mDuration;
	/**
	 * Pending request: 0 none, 1 re-request, 2 stop. It is set by stopMotion or requestMotion and
	 * cleared when resetMotion acts on it.
	 */
	private int stopflag = 0;
	private int postionX;
	private StopCallback stopCallback;
	private int type = 1;
	public TranslateAnimation animation;
	/**
	 * Counts repeats and wraps from 100 back to 0. Because 100 is even, the wrap keeps the
	 * odd/even pattern that resetMotion relies on.
	 */
	private int count = 0;
	private boolean isClickable = false;

	public boolean isClickable() {
		return isClickable;
	}

	public void setIsClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	/**
	 * 设置动画回调
	 * */
	public void setStopCallback(StopCallback stopCallback) {
		this.stopCallback = stopCallback;
	}

	/**
	 * 动画类型，为2时停止后将view移到终点位置
	 * **/
	private int getType() {
		return type;
	}

	public TranslateAnimation getAnimation() {
		return animation;
	}

	public int getToX() {
		return toX;
	}

	/***
	 * motion 控制view fromX 动画开始x轴坐标
	 * 
	 * fromY 动画开始y轴坐标
	 * 
	 * toX 动画结束x轴坐标
	 * 
	 * toY 动画结束y轴坐标 stopflag 动画停止标志（2：停止 1：重新请求） mDuration 动画时间
	 * type：动画类型，为2时停止后将view移到终点位置
	 * **/

	public MotionModel(View motion, int fromX, int fromY, int toX, int toY,
			int stopflag, long mDuration, int type) {
		this.motion = motion;
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.stopflag = stopflag;
		this.mDuration = mDuration;
		this.type = type;

	}

	/**
	 * 开始动画
	 * */
	public void startMotion() {
		startCallback();
		animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(mDuration);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new MotionAnimationListener());
		motion.startAnimation(animation);

	}

	/**
	 * In REVERSE mode the first repeat comes with the view at (toX, toY), and the second comes
	 * back at the start. With type 1, (count + 1) % 2 == 1 holds at count 2, 4, and so on, so the
	 * view is at its start. With type 2 it holds at count 1, 3, and so on, so the view is at its
	 * end.
	 */
	public void resetMotion(Animation animation) {
		count += 1;
		if (count >= 100) {
			count = 0;
		}
		if ((count + getType()) % 2 == 1) {
			addAnimationCallback();
			// A stop request waits, over later turns, until isClickable is true. The stop then
			// clears stopflag, so the re-request check below cannot also fire.
			if (stopflag == 2 && isClickable) {
				stopflag = 0;
				if (getType() == 2)
					resetXPosition();
				motion.clearAnimation();
				animation.cancel();
				stopCallback();
			}
			if (stopflag == 1) {
				stopflag = 0;
				reRequestCallback();
			}
		}
	}

	/**
	 * 重置x坐标位置
	 * */
	private void resetXPosition() {
		// Shifts the real layout by toX so that the view stays where the animation left it once
		// the animation is cleared. The vertical position is not adjusted.
		int left = motion.getLeft() + getToX();
		int top = motion.getTop();
		int width = motion.getWidth();
		int height = motion.getHeight();
		motion.layout(left, top, left + width, top + height);
	}

	/**
	 * 停止动画
	 */
	public void stopMotion() {
		stopflag = 2;
	}

	/**
	 * 重新请求
	 */
	public void requestMotion() {
		stopflag = 1;
	}

	private class MotionAnimationListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {
			resetMotion(animation);
		}

		public void onAnimationEnd(Animation animation) {

		}
	}

	private void reRequestCallback() {
		if (stopCallback != null) {
			stopCallback.reRequestHandler();
		}
	}

	private void stopCallback() {
		if (stopCallback != null) {
			stopCallback.stopHandler();
		}
	}

	private void startCallback() {
		if (stopCallback != null) {
			stopCallback.startHandler();
		}
	}

	private void addAnimationCallback() {
		if (stopCallback != null) {
			stopCallback.addAnimationHandler();
		}
	}

}
