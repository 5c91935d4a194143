/*
 * Shows a strip of head-menu rows, one per DBHeadMenu with an icon and HTML text, and scrolls it
 * slowly up and down while it is on screen. showHeadMenu rebuilds the rows and starts
 * scrollRunnable on the shared msgHandler, or hides the view when no row survives. scrollRunnable
 * reposts itself, and row clicks, the close button and detaching from the window cancel those
 * posts. Every visibility change, including the view hiding itself, reaches the observer through
 * the overridden setVisibility.
 */
package com.app.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.R;
import com.app.listener.IHeadMenuObserver;
import com.app.model.db.DBHeadMenu;
import com.wbtech.ums.UmsAgent;
import com.yy.util.LogUtils;
import com.yy.util.string.StringUtils;

import java.util.List;

public class HeadMenuView extends RelativeLayout {
	/**
	 * While null, visibility changes are applied but reported to no one.
	 */
	private IHeadMenuObserver observer = null;
	public void setObserver(IHeadMenuObserver observer) {
		this.observer = observer;
	}

	@Override
	public void setVisibility(int visibility) {
		
		if (LogUtils.DEBUG){
			LogUtils.e("页眉测试", "页眉被设置成"+visibility);
		}
		// The observer is told before super applies the value, so inside update getVisibility
		// still returns the old state.
		if (observer != null) {
			observer.update(visibility);
		}
		super.setVisibility(visibility);
	}


	public HeadMenuView(Context context) {
		super(context);
		init(context);
	}

	private Context mContext;

	public HeadMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private LinearLayout mlayout;
	private ScrollView scrollView;

	public HeadMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		mContext = context;
		// Runs during construction while observer is still null, so this first GONE is never
		// reported.
		this.setVisibility(View.GONE);
		View view = LayoutInflater.from(context).inflate(R.layout.head_menu_layout, null, false);
		this.addView(view);
	}

	/**
	 * Placeholder until showHeadMenu reads the dimension resource; scrollRunnable uses it as the
	 * pause modulus.
	 */
	private int itemH = 60;
	/**
	 * -1 scrolls toward the top (scrollY 0), 1 toward the bottom of the last row.
	 */
	private int dir = -1;
	private int speed = 1;
	private int tickDelay = 40, pauseDelay = 4000;
	private Handler msgHandler = null;

	public void showHeadMenu(int localUnreadNum, List<DBHeadMenu> listHeadMenu) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Created lazily and bound to the looper of the calling thread, so the first call must
		// come from a thread with a looper.
		if (msgHandler == null) {
			msgHandler = new Handler();
		}

		if (LogUtils.DEBUG){
			LogUtils.d("refreshHeadMenu listHeadMenu " + (listHeadMenu != null ? listHeadMenu.size() : "null"));
			LogUtils.d("refreshHeadMenu 未读消息数 " + localUnreadNum);
		}

		if (listHeadMenu != null) {
			int size = listHeadMenu.size();
			if (size > 0) {
				itemH = (int) getResources().getDimension(R.dimen.head_menu_height);
				mlayout = (LinearLayout) findViewById(R.id.mbx_contnet);
				ImageView close = (ImageView) findViewById(R.id.msg_close);
				close.setVisibility(View.GONE);
				// Clears rows from any earlier call so repeated calls do not stack duplicates.
				mlayout.removeAllViews();
				for (int i = 0; i < size; i++) {
					final DBHeadMenu headMenu = listHeadMenu.get(i);
					if (headMenu != null) {
						final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.head_menu_item, null);
						// The tag is how headMenuItemClickListener gets back to this entry.
						item.setTag(headMenu);
						item.setOnClickListener(headMenuItemClickListener);
						//添加文本
						TextView headMenuText = (TextView) item.findViewById(R.id.head_menu_text);
						ImageView headMenuIcon = (ImageView) item.findViewById(R.id.head_menu_icon);

						String text = headMenu.getText();
						int msgType = headMenu.getTypeInt();
						// Type 1 gets the message icon, 2 the visitor icon, any other value the
						// notification icon.
						switch (msgType) {
						default:
							headMenuIcon.setBackgroundResource(R.drawable.head_menu_icon_notification);
							break;
						case 1:
							headMenuIcon.setBackgroundResource(R.drawable.head_menu_icon_message);
							if (localUnreadNum > 0) {
								try {
									// The text is a format pattern; for example "%d new" with 3
									// unread becomes "3 new", and a pattern that fails to format
									// is kept raw.
									text = String.format(text, localUnreadNum);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// With no unread messages the type 1 row gets no text and is
								// skipped below.
								text = null;
							}
							break;
						case 2:
							headMenuIcon.setBackgroundResource(R.drawable.head_menu_icon_visitor);
							break;
						}

						// Rows with empty text are never added, so itemCount can be smaller than
						// size.
						if (!StringUtils.isEmpty(text)) {
							Spanned sp = Html.fromHtml(text);
							headMenuText.setText(sp);
							mlayout.addView(item);
						}
					}
				}
				final int itemCount = mlayout.getChildCount();
				if (itemCount > 0) {
					close.setVisibility(View.VISIBLE);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							UmsAgent.onCBtn(mContext, "deleteBtnClick");
							// The hidden menu stops scrolling; the next showHeadMenu starts it again.
							msgHandler.removeCallbacksAndMessages(null);
							setVisibility(View.GONE);
							DBHeadMenu.Tool.close();
						}
					});
					scrollView = (ScrollView) findViewById(R.id.scroll_view);
					scrollView.setVerticalScrollBarEnabled(false);
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							// Posted so it runs after layout; it starts at the last row, e.g. 3
							// rows of 60 px scroll to 120, and dir then carries the motion upward.
							int bottom = (itemCount - 1) * itemH;
							scrollView.scrollTo(0, bottom);
							// Drops any earlier tick chain so only one loop moves the view.
							msgHandler.removeCallbacksAndMessages(null);
							msgHandler.post(scrollRunnable);
						}
					});

					// A strip the caller set INVISIBLE stays invisible; GONE or VISIBLE becomes
					// VISIBLE.
					if (getVisibility() != INVISIBLE) {
						setVisibility(VISIBLE);
					}
					return;
				}
			}
		}
		setVisibility(GONE);
	}

	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (scrollView == null) {
				scrollView = (ScrollView) findViewById(R.id.scroll_view);
			}
			if (mlayout != null && scrollView != null) {
				if (msgHandler == null) {
					msgHandler = new Handler();
				}

				try {
					if (dir == -1) {
						scrollView.scrollBy(0, speed * -1);
						// Reaching the top turns the scroll downward.
						if (scrollView.getScrollY() == 0) {
							dir = 1;
						}
					} else {
						scrollView.scrollBy(0, speed * 1);
						// Turns back up once the viewport's bottom edge reaches the last row's
						// bottom.
						if (scrollView.getScrollY() + scrollView.getHeight() >= mlayout.getChildAt(mlayout.getChildCount() - 1).getBottom()) {
							dir = -1;
						}
					}

					// Pauses pauseDelay (4000 ms) whenever an item lines up exactly on an itemH
					// boundary, otherwise ticks every tickDelay (40 ms). With speed 1 every boundary
					// is hit exactly.
					if ((scrollView.getScrollY() % itemH) == 0) {
						msgHandler.postDelayed(this, pauseDelay);
					} else {
						msgHandler.postDelayed(this, tickDelay);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * 消息条item
	 */
	private View.OnClickListener headMenuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			// Views without a DBHeadMenu tag are ignored.
			if ((object instanceof DBHeadMenu)) {
				UmsAgent.onCBtn(mContext, "headMenuClick");
				DBHeadMenu.Tool.click(mContext, (DBHeadMenu) v.getTag());
				if (msgHandler == null) {
					msgHandler = new Handler();
				}

				if (mlayout == null) {
					mlayout = (LinearLayout) findViewById(R.id.mbx_contnet);
				}
				// Pending ticks are cancelled before the row goes, and the loop restarts from the
				// current scroll position and dir.
				msgHandler.removeCallbacksAndMessages(null);
				mlayout.removeView(v);
				if (mlayout.getChildCount() == 0) {
					setVisibility(View.GONE);
				} else {
					msgHandler.post(scrollRunnable);
				}
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The scroll loop ends with the window, so it holds this view and its context no longer.
		if (msgHandler != null) {
			msgHandler.removeCallbacksAndMessages(null);
		}
	}

}
