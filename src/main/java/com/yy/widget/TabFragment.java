/*
 * A bottom tab bar that builds one item view per TabMode and switches the tabs' fragments in its
 * own child fragment manager. createTab, which needs onCreateView to have run, fills the bar and
 * shows the selected tab, and clicks reach showTab through each item's index tag. showTab hides
 * the previous fragment, shows or adds the next, moves the selected state and calls the focus
 * listener. currentIndex, -1 before any tab is shown, is the state the getters read.
 */
package com.yy.widget;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.yy.model.TabMode;
import com.yy.ui.fragment.MyFragment;

/**
 * 底部导航: 按 TabMode 建标签，页面放在上方的内容区，切换时隐藏/显示(页面第一次显示时才加入)。
 * 标签页由 createTab 每次重新给出，不经 FragmentManager 保存和恢复(匿名的 MyFragment 无法重建)。
 */
public class TabFragment extends Fragment implements View.OnClickListener {
	public interface IFocusChangeListener {
		void OnFocusChange(int currentTabId, int tabIndex);
	}

	private ViewGroup tabLayout;
	private ArrayList<TabMode> tabs;
	private IFocusChangeListener focusChangeListener;
	/**
	 * Index into tabs of the fragment now shown, or -1.
	 */
	private int currentIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must happen before super.onCreate, which is where the child fragments would be
		// restored.
		if (savedInstanceState != null) {
			// 丢掉子页面的保存状态，不让 FragmentManager 重建标签页
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment_layout, container, false);
		tabLayout = (ViewGroup) view.findViewById(R.id.tab_layout);
		return view;
	}

	public void createTab(FragmentActivity activity, ArrayList<TabMode> listTabModes, IFocusChangeListener listener) {
		tabs = listTabModes;
		focusChangeListener = listener;
		// Reset so the first showTab treats every tab as new and hides nothing.
		currentIndex = -1;
		tabLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		int selected = 0;
		// listTabModes must hold at least one entry, since showTab(selected) runs afterwards.
		for (int i = 0; i < tabs.size(); i++) {
			TabMode mode = tabs.get(i);
			View item = inflater.inflate(R.layout.tab_item_layout, tabLayout, false);
			((ImageView) item.findViewById(R.id.tab_icon)).setImageResource(mode.getIcon());
			TextView text = (TextView) item.findViewById(R.id.tab_text);
			text.setText(mode.getText());
			// A color state list lets the text follow the item's selected state, which showTab
			// sets.
			text.setTextColor(activity.getResources().getColorStateList(mode.getTextColor()));
			// The index tag is how onClick finds the tab.
			item.setTag(i);
			item.setOnClickListener(this);
			tabLayout.addView(item);
			// The last tab marked selected wins; when none is marked, tab 0 is shown.
			if (mode.isSelected()) {
				selected = i;
			}
		}
		showTab(selected);
	}

	@Override
	public void onClick(View v) {
		showTab((Integer) v.getTag());
	}

	/** 切到标签(中间按钮不切换)，再通知监听 */
	private void showTab(int index) {
		TabMode mode = tabs.get(index);
		// A mid button, or a tap on the current tab, changes no fragment, but the listener below
		// is still told.
		if (!mode.isMidButton() && index != currentIndex) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if (currentIndex >= 0) {
				MyFragment old = tabs.get(currentIndex).getFragment();
				// hide does not change the user-visible hint, so it is cleared explicitly.
				old.setUserVisibleHint(false);
				ft.hide(old);
				// getChildAt relies on the item views being in the same order as tabs.
				tabLayout.getChildAt(currentIndex).setSelected(false);
			}
			MyFragment fragment = mode.getFragment();
			if (fragment.isAdded()) {
				ft.show(fragment);
				fragment.setUserVisibleHint(true);
			} else {
				// 新加入的页面在 onActivityCreated 里收到 onVisible(true)
				ft.add(R.id.tab_content, fragment);
			}
			// Allowing state loss lets a switch happen after the activity has saved its state,
			// though that switch is then not saved.
			ft.commitAllowingStateLoss();
			tabLayout.getChildAt(index).setSelected(true);
			currentIndex = index;
		}
		if (focusChangeListener != null) {
			focusChangeListener.OnFocusChange(mode.getId(), index);
		}
	}

	public void setShowTab(int tabId) {
		int index = indexOf(tabId);
		if (index >= 0) {
			showTab(index);
		}
	}

	public MyFragment getCurrentFragment() {
		// null before the first tab is shown.
		return currentIndex < 0 ? null : tabs.get(currentIndex).getFragment();
	}

	public int getCurrentTabId() {
		return currentIndex < 0 ? -1 : tabs.get(currentIndex).getId();
	}

	public int getTabLayoutHeight() {
		// 0 until the bar has been laid out.
		return tabLayout.getHeight();
	}

	/** 标签上的未读数角标，count<=0 隐藏；没有该 id 的标签则忽略 */
	public void showMessageNum(int tabId, int count) {
		int index = indexOf(tabId);
		if (index < 0) {
			return;
		}
		TextView num = (TextView) tabLayout.getChildAt(index).findViewById(R.id.tab_msg_num);
		// 150 shows "99+"; 0 or a negative count hides the badge.
		num.setText(count > 99 ? "99+" : String.valueOf(count));
		num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private int indexOf(int tabId) {
		// tabs is null before createTab, so lookups then return -1.
		if (tabs != null) {
			for (int i = 0; i < tabs.size(); i++) {
				if (tabs.get(i).getId() == tabId) {
					return i;
				}
			}
		}
		return -1;
	}
}
