/*
 * visible() is the one path to onVisible and flips isInit on its first run. Both onActivityCreated
 * and setUserVisibleHint reach it, but the hint only counts once isCreated is set.
 */
package com.yy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yy.ui.BaseActivity;
import com.yy.widget.InsertPictureDialog;

/**
 * 标签页的基类: 页面第一次对用户可见时 onVisible(true)，之后每次再显示时 onVisible(false)。
 * 由 setUserVisibleHint 驱动(TabFragment 切换标签时设置)，视图建好之前的可见在 onActivityCreated 补上。
 */
public abstract class MyFragment extends Fragment {
	private boolean isInit = true;
	/**
	 * Set once the activity is created; before that, a visible hint is only stored.
	 */
	private boolean isCreated;

	protected abstract void onVisible(boolean isInit);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isCreated = true;
		// Handles a hint that was set to visible before the view existed.
		if (getUserVisibleHint()) {
			visible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming hidden calls nothing.
		if (isVisibleToUser && isCreated) {
			visible();
		}
	}

	private void visible() {
		// The first call passes true and every later call passes false.
		boolean first = isInit;
		isInit = false;
		onVisible(first);
	}

	public void onBackPressed() {
	}

	/** 标签页不经 FragmentManager 保存和恢复(见 TabFragment) */
	public boolean isSaveState() {
		return false;
	}

	public void showInsertCropHeadImageDialog(InsertPictureDialog.InsertionPictureOnFinishListener listener) {
		((BaseActivity) getActivity()).showInsertCropHeadImageDialog(listener);
	}
}
