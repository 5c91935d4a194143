/*
 * Lists stored head-menu notifications, loaded asynchronously from RenmeVoDb each time the
 * fragment becomes visible. Items of type 1 are left out. The rest are kept in list, and their
 * texts in the adapter, at the same positions. Tapping an item hands it to DBHeadMenu.Tool.click
 * and removes it from both.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.R;
import com.app.db.RenmeVoDb;
import com.app.model.db.DBHeadMenu;
import com.yy.ui.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知: 本地存下的系统通知(头部通知条的条目，新私信提示除外)，点开通知说的界面
 */
public class NotificationFragment extends MyFragment implements RenmeVoDb.IGetDBCallBack<List<DBHeadMenu>> {
	private final List<DBHeadMenu> list = new ArrayList<DBHeadMenu>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.letter_list_layout, container, false);
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		ListView listView = (ListView) view.findViewById(R.id.letter_list_view);
		listView.setEmptyView(view.findViewById(R.id.letter_empty_view));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list and adapter share indexes, so both lose the entry at position to stay
				// aligned; the removal here changes only the in-memory lists.
				DBHeadMenu.Tool.click(getActivity(), list.get(position));
				list.remove(position);
				adapter.remove(adapter.getItem(position));
			}
		});
		return view;
	}

	@Override
	protected void onVisible(boolean isInit) {
		onRefresh();
	}

	public void onRefresh() {
		RenmeVoDb.getInstance().getHeadMenuList(this);
	}

	@Override
	public void callBack(List<DBHeadMenu> result) {
		// The database callback can arrive before onCreateView has built the adapter; in that case
		// the result is dropped.
		if (adapter == null) {
			return;
		}
		list.clear();
		adapter.clear();
		for (DBHeadMenu item : result) {
			if (item.getTypeInt() != 1) {
				list.add(item);
				adapter.add(item.getText());
			}
		}
	}
}
