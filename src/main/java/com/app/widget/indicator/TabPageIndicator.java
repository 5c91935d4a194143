/*
 * Row of equal-width tabs for a ViewPager, one per adapter page. Each tab holds a title TextView
 * at child 0 and a hidden count badge at child 1. Tapping a tab moves the pager. The indicator
 * registers itself as the pager's page-change listener, recolours the tabs when a page is
 * selected, and forwards all three callbacks to the listener set through setOnPageChangeListener.
 * Call setViewPager before showTabMsgCountView, because the tabs are created there.
 */
package com.app.widget.indicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;

/**
 * ViewPager 的标签条: 每页一个标题(adapter 的 getPageTitle), 标题旁可显示未读数
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	/**
	 * Outside listener that receives the forwarded page events; it may be null.
	 */
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定 pager 并切到 position 页(页面改变时回调监听者) */
	public void setViewPager(ViewPager pager, int position) {
		mPager = pager;
		// Replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(this);
		PagerAdapter adapter = pager.getAdapter();
		// Tabs are rebuilt only when the count differs, so with the same count, titles changed in
		// the adapter are not refreshed.
		if (getChildCount() != adapter.getCount()) {
			removeAllViews();
			// 10 dp converted to pixels; at density 2.0 this is 20 px above and below.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < adapter.getCount(); i++) {
				final int index = i;
				LinearLayout tab = new LinearLayout(getContext());
				tab.setGravity(Gravity.CENTER);
				tab.setPadding(0, padding, 0, padding);
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// index is a per-iteration copy of i, so each tab moves the pager to its
						// own page.
						mPager.setCurrentItem(index);
					}
				});
				TextView title = new TextView(getContext());
				title.setText(adapter.getPageTitle(i));
				tab.addView(title);
				TextView count = new TextView(getContext());
				count.setTextColor(Color.WHITE);
				count.setGravity(Gravity.CENTER);
				count.setVisibility(GONE);
				tab.addView(count);
				// Width 0 with weight 1 splits the row equally among the tabs.
				addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// Setting the page that is already current does not fire onPageSelected, so selectTab is
		// called directly with the pager's actual item.
		pager.setCurrentItem(position);
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** 第 index 个标签显示未读数 count(0 不显示), 背景 bgResId */
	public void showTabMsgCountView(int index, int count, int bgResId) {
		// An index past the last tab is ignored.
		if (index < getChildCount()) {
			// The badge is child 1, as added in setViewPager.
			TextView countView = (TextView) ((LinearLayout) getChildAt(index)).getChildAt(1);
			countView.setBackgroundResource(bgResId);
			// Counts above 99 show as "99+": 150 shows "99+", and 0 or less is hidden.
			countView.setText(count > 99 ? "99+" : String.valueOf(count));
			countView.setVisibility(count > 0 ? VISIBLE : GONE);
		}
	}

	private void selectTab(int position) {
		// The selected title uses the theme colour and the others are grey.
		int selected = getResources().getColor(R.color.yhb_theme_color);
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == position);
			((TextView) ((LinearLayout) tab).getChildAt(0)).setTextColor(i == position ? selected : Color.GRAY);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
