/*
 * Hooks that MotionModel calls on start, on each acting turn, on stop and on re-request.
 */
package com.app.widget.animationModle;

public interface StopCallback {
	/**
	 * 执行停止动画
	 * */
	public void stopHandler();

	/**
	 * 开始执行动画的时候
	 * */
	public void startHandler();

	/**
	 * 执行重新请求的方法
	 * */
	public void reRequestHandler();

	/**
	 * 执行动画时的增加回调处理
	 * */
	public void addAnimationHandler();

}
