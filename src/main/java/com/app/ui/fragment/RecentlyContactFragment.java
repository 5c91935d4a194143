/*
 * Fills a message box adapter from RenmeVoDb's ordinary message list, up to 200 entries, each time
 * the fragment becomes visible; opened chats carry "from" set to "recentlyContactActivity".
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.app.db.RenmeVoDb;
import com.yy.ui.fragment.MyFragment;

/**
 * 最近联系: 本地库里通过信的信箱(打招呼的除外)，点开聊天
 */
public class RecentlyContactFragment extends MyFragment {
	private final PersonalLetterListFragment.MsgBoxAdapter adapter = new PersonalLetterListFragment.MsgBoxAdapter(
			"recentlyContactActivity");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.letter_list_layout, container, false);
		adapter.bind(view);
		return view;
	}

	@Override
	protected void onVisible(boolean isInit) {
		onRefresh(true);
	}

	/**
	 * The flag is ignored; both values rerun the same local query.
	 */
	public void onRefresh(boolean isRefresh) {
		RenmeVoDb.getInstance().getAllOrdinaryMsgList(1, 200, adapter);
	}
}
