/*
 * Fragment that inflates a title bar with left, title and right TextViews and passes clicks to the
 * listeners set for each side. The views are assigned in onCreateView, so every setter must be
 * called after it has run.
 */
package com.yy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;

/**
 * 标题栏: 左按钮、标题、右按钮(图标和/或文字)
 */
public class ActionBarFragment extends Fragment implements View.OnClickListener {
	public interface IActionBarLeftOnClickListener {
		void onClick(View view);
	}

	public interface IActionBarRightBtnOnClickListener {
		void onClick(View view);
	}

	private TextView leftBtn;
	private TextView titleView;
	private TextView rightBtn;
	private IActionBarLeftOnClickListener leftListener;
	private IActionBarRightBtnOnClickListener rightListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_bar_fragment_layout, container, false);
		leftBtn = (TextView) view.findViewById(R.id.action_bar_left_btn);
		titleView = (TextView) view.findViewById(R.id.action_bar_title);
		rightBtn = (TextView) view.findViewById(R.id.action_bar_right_btn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks on a side with no listener are ignored.
		if (v == leftBtn && leftListener != null) {
			leftListener.onClick(v);
		} else if (v == rightBtn && rightListener != null) {
			rightListener.onClick(v);
		}
	}

	public void setTitleName(String name) {
		titleView.setText(name);
	}

	public void setTitleName(int resId) {
		titleView.setText(resId);
	}

	/**
	 * Does the same as setTitleName.
	 */
	public void setCenterName(String name) {
		titleView.setText(name);
	}

	public void setTitleNameStyle(int style) {
		titleView.setTextAppearance(getActivity(), style);
	}

	public void setTitleBackground(int resId) {
		// Sets the background on the fragment's root view.
		getView().setBackgroundResource(resId);
	}

	public void setLeftBtnImage(int resId, IActionBarLeftOnClickListener listener) {
		// Image only: any text is cleared.
		setButton(leftBtn, resId, null);
		leftListener = listener;
	}

	public void setLeftBtnName(String name, IActionBarLeftOnClickListener listener) {
		setButton(leftBtn, 0, name);
		leftListener = listener;
	}

	public void setLeftBtnStyle(int style) {
		leftBtn.setTextAppearance(getActivity(), style);
	}

	public void setRightBtn(int resId, String name, IActionBarRightBtnOnClickListener listener) {
		setButton(rightBtn, resId, name);
		rightListener = listener;
	}

	public void setRightBtnImage(int resId, IActionBarRightBtnOnClickListener listener) {
		setButton(rightBtn, resId, null);
		rightListener = listener;
	}

	/**
	 * Changes icon and text but keeps the existing right listener.
	 */
	public void setRightBtnName(int resId, String name) {
		setButton(rightBtn, resId, name);
	}

	public void setRightBtnVisible(int visibility) {
		rightBtn.setVisibility(visibility);
	}

	/** 图标(0为无)在文字左边 */
	private void setButton(TextView btn, int resId, String name) {
		// resId 0 removes the icon and a null name clears the text; either way the button is made
		// visible.
		btn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		btn.setText(name);
		btn.setVisibility(View.VISIBLE);
	}
}
