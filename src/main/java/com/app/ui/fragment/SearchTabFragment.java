/*
 * Registers itself with its host activity while attached, when the host implements
 * ConditionShowTag, and clears that registration on detach. Its back handling removes it from the
 * fragment manager, which leads to that detach.
 */
package com.app.ui.fragment;

import android.app.Activity;

import com.yy.ui.fragment.MyFragment;

/**
 * 搜索页: 加到界面上时向宿主登记(返回键先交给它)，返回时关掉自己
 */
public class SearchTabFragment extends MyFragment {

	/** 宿主(HomeActivity)实现: 返回键先交给登记的搜索页，null 为没有 */
	public interface ConditionShowTag {
		void setConditionShowTag(SearchTabFragment tag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ConditionShowTag) {
			((ConditionShowTag) activity).setConditionShowTag(this);
		}
	}

	@Override
	public void onDetach() {
		if (getActivity() instanceof ConditionShowTag) {
			((ConditionShowTag) getActivity()).setConditionShowTag(null);
		}
		super.onDetach();
	}

	@Override
	protected void onVisible(boolean isInit) {
	}

	@Override
	public void onBackPressed() {
		// commitAllowingStateLoss lets the removal go through even after the activity has saved
		// its state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
