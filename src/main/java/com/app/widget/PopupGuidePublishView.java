/*
 * A banner that starts hidden and hides again when tapped, telling IOnGuidePublishListener first.
 * show() fades it in from the top after a 10 ms delay and reports the event to UmsAgent.
 */
package com.app.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.YYApplication;
import com.wbtech.ums.UmsAgent;

public class PopupGuidePublishView  extends RelativeLayout implements View.OnClickListener {

	public static String TAG = "PopupGuidePublishView";

	private IOnGuidePublishListener listener;
	
	private final int SHOW_POPUP_DELAY_MILLIS = 10;
	private final String questionFileName = "listSayHelloQuestion.txt";
	private boolean isOnClick = false;
	private Handler mHandler;
	private Context mContext;
	private View view;

	public PopupGuidePublishView(Context context) {
		super(context);
		init(context);
	}

	public PopupGuidePublishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PopupGuidePublishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Hidden until show() makes it visible.
		setVisibility(View.GONE);
		mContext = context;
		view = LayoutInflater.from(context).inflate(R.layout.popup_guide_publish_layout, null, false);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(view);
		// The whole inflated content acts as one tap target.
		view.setOnClickListener(this);
		// Bound to the looper of the thread that builds the view.
		mHandler = new Handler();
	}
	
	private void show() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Skips the animation and the report when the banner is already visible.
				if (getVisibility() != View.VISIBLE) {
					UmsAgent.onCBtn(YYApplication.getInstance(), "showSayHelloDialgo");
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_up);
					startAnimation(animation);
					setVisibility(View.VISIBLE);
				}
			} 
		}, SHOW_POPUP_DELAY_MILLIS);
	}
	
	private void close() {
		if (getVisibility() != View.GONE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The listener runs before close(), so it still sees the banner visible.
			listener.onGuidePublish();
		}
		close();
	}
	
	
	public void setOnGuidePublishListener(IOnGuidePublishListener listener) {
		this.listener = listener;
	}
	
	//回调接口
	public interface IOnGuidePublishListener {
		public void onGuidePublish();
	}
}
