/*
 * Holds the img_oyu image and slides it partly past the right edge and back. One path animates
 * this view's RelativeLayout right margin with a nineoldandroids ValueAnimator. The other runs a
 * TranslateAnimation and then calls reLayout to keep the image at the shifted spot. getDist
 * supplies the slide distance for both, and backAnimo starts a five-second Handler countdown that
 * ends in the margin animation back to 0. The parent must give this view
 * RelativeLayout.LayoutParams, because isStartNow and the margin animators cast to that type.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.yy.BasePreferences;

public class OyuEntranceView extends RelativeLayout {

	private Context mContext;
	private View view;
	private ImageView img_oyu;
	private int dist;	//RelativeLayout右边距的偏移量
	/**
	 * Read once when the view is built.
	 */
	private int mScreenWidth = BasePreferences.getInstance().getScreenWidth();
	private int distance;	//保存欧鱼图标移动的距离
	private boolean isOver = false;
	private boolean isStart = false;

	public OyuEntranceView(Context context) {
		super(context);
		initView(context);
	}

	public OyuEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OyuEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		view = View.inflate(mContext, R.layout.oyu_entrance_layout, null);
		img_oyu = (ImageView) view.findViewById(R.id.img_oyu);
		this.addView(view);

	}
	
	public boolean isStartNow(){
		RelativeLayout.LayoutParams paramsStart = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		// Returns true only when the right margin is exactly 0.
		if (paramsStart.rightMargin == 0) {
			isStart = true;
		}else {
			isStart = false;
		}
		return isStart;
	}
	
	//获取左边的部分的长度
	public int getDist(){
		int width = img_oyu.getWidth();
		// The distance leaves about 37.7% of the image visible; width 200 gives round(75.4) = 75,
		// so dist = 125. It is 0 before the first layout.
		dist =(int) ( width-  Math.round(width * 0.377));
		return dist;
	}
	
	public void runOyu() {

		final AnimationDrawable runOuyuAnimation = (AnimationDrawable) getResources()
				.getDrawable(R.anim.run_ouyu_anim_list);
		img_oyu.setImageDrawable(runOuyuAnimation);
		// The frame animation is started in a post, and a separate Handler stops it after 4500 ms.
		img_oyu.post(new Runnable() {
			@Override
			public void run() {
				runOuyuAnimation.start();
			}
		});
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				img_oyu.clearAnimation();
				runOuyuAnimation.stop();
			}
		}, 4500);
	}
	
	public void runOuyuAnim() {
		// Moves the image right so its right edge lands on the screen width. After the 400 ms
		// animation it clears the animation, with no relayout, so the image shows at its laid-out
		// place again.
		int ds = mScreenWidth - img_oyu.getRight();
		TranslateAnimation animation = new TranslateAnimation(0, ds, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(400);
		img_oyu.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				img_oyu.clearAnimation();			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	
	public void startValueAnimator(boolean slideOut){
		final int ds = getDist();
		// slideOut true takes the margin from 0 to -ds, moving ds pixels off-screen. false brings it
		// back from -ds to 0.
		final ValueAnimator animator = (slideOut) ?  ValueAnimator.ofInt(0,0-ds) : ValueAnimator.ofInt(0-ds,0);
		animator.setDuration(1000).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) OyuEntranceView.this.getLayoutParams();
				params.rightMargin = (Integer) animation.getAnimatedValue();
				// Setting the params again makes the new margin take effect on the next layout.
				OyuEntranceView.this.setLayoutParams(params);
			}
		});
	}

	/**
	 * Same result as startValueAnimator(false): the margin goes from -getDist() back to 0.
	 */
	public void startValueAnimator(){
		final int ds = getDist();
		final ValueAnimator animator = ValueAnimator.ofInt(0 - ds,0);
		animator.setDuration(1000).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) OyuEntranceView.this.getLayoutParams();
				params.rightMargin = (Integer) animation.getAnimatedValue();
				OyuEntranceView.this.setLayoutParams(params);
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what holds the seconds left; backAnimo sends 5, which reposts 4, 3, 2, 1 and
			// then 0 one second apart, and 0 starts the animator after about 5 s.
			int remaining = msg.what;
			if (remaining>0) {
				remaining--;
				sendEmptyMessageDelayed(remaining, 1000);
			}else {
				 startValueAnimator();
			}
			super.handleMessage(msg);
		};
	};
	
	
	public void backAnimo(){
		// Each call starts its own countdown.
		handler.sendEmptyMessage(5);
	}
	
	public boolean isOver(){
		return isOver;
	}
	
	public void runOuyuAnim(final boolean slideOut) {
		distance = getDist();
		distance = (int) (img_oyu.getWidth()-  Math.round(img_oyu.getWidth() * 0.377));
		
		
		// If the image is not flush with the right edge, distance becomes 0 and the animation
		// moves nothing.
		if (img_oyu.getLeft() < (mScreenWidth-img_oyu.getWidth()) || img_oyu.getRight() < mScreenWidth) {
			distance = 0;
		}
		
		TranslateAnimation animation = new TranslateAnimation(0, slideOut ? distance : (0 - distance), 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(400);
		img_oyu.setAnimation(animation);
		img_oyu.startAnimation(animation);
		

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				img_oyu.clearAnimation();
				// Moves the real layout position by the same amount so the image stays where the
				// animation left it, until the parent lays out again.
				reLayout(img_oyu, (slideOut ? distance : (0 - distance)));
				// When sliding back, any remaining gap is closed; with a screen width of 1080 and
				// a right edge of 1000, the image shifts 80 px.
				if (!slideOut && (img_oyu.getRight() != mScreenWidth)){
					distance = mScreenWidth - img_oyu.getRight();
					reLayout(img_oyu, (distance));
				}
				if (slideOut) {
					// Set only after a slide-out finishes; isOver() reports it.
					isOver = true;
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	
	/**
	 * 重置控件位置
	 * 
	 * @param v
	 * @param diff
	 */
	public void reLayout(View v ,int diff) {
		int left = v.getLeft();
		int top = v.getTop();
		int width = v.getWidth();
		int height = v.getHeight();
		left =left + diff;
		// Keeps size and top and shifts only horizontally by diff pixels.
		v.layout(left, top, left + width, top + height);
		
	}
	
	
}
