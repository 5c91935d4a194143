/*
 * Multiple-choice list of the dating type labels from the config. The config callback builds the
 * list and checks each label whose id is in the application's chosen list. The confirm button
 * collects the checked ids in list order; if they differ from that list, it replaces the list's
 * contents in place and posts ScreenDatingEvent. Back closes without saving.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.R;
import com.app.YYApplication;
import com.app.event.ScreenDatingEvent;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.Label;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.yy.ui.fragment.ActionBarFragment;

import java.util.ArrayList;

/**
 * 约会筛选: 勾选约会类型(配置里的约会标签)，都不选为不限；改了就存到 YYApplication.getChooseDatingTypeList() 并发 ScreenDatingEvent
 */
public class ScreenDatingActivity extends YYBaseActivity {
	private ListView listView;
	/**
	 * Null until the config callback runs; save skips saving when no labels were loaded.
	 */
	private ArrayList<Label> labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("筛选约会");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		actionBar.setRightBtn(0, "确定", new ActionBarFragment.IActionBarRightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		listView = (ListView) findViewById(R.id.list_view);
		// Multiple mode lets setItemChecked and isItemChecked track several rows at once.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		YYApplication.getInstance().getConfigInfo(this, new IGetConfigToDoCallBack() {
			@Override
			public void getConfigToDo(GetConfigInfoResponse data) {
				labels = data.getDatingCfg().getListLabel();
				ArrayList<String> names = new ArrayList<String>();
				for (Label label : labels) {
					names.add(label.getText());
				}
				listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
				ArrayList<String> chosen = YYApplication.getInstance().getChooseDatingTypeList();
				for (int i = 0; i < labels.size(); i++) {
					// Rows match labels by index: row i is checked when the id of labels.get(i) is
					// in the chosen list.
					listView.setItemChecked(i, chosen.contains(labels.get(i).getId()));
				}
			}
		});
	}

	private void save() {
		if (labels != null) {
			ArrayList<String> checked = new ArrayList<String>();
			for (int i = 0; i < labels.size(); i++) {
				if (listView.isItemChecked(i)) {
					checked.add(labels.get(i).getId());
				}
			}
			ArrayList<String> chosen = YYApplication.getInstance().getChooseDatingTypeList();
			// List equality also compares order: a stored list of [2, 1] and a checked list of [1,
			// 2] count as a change and post the event.
			if (!checked.equals(chosen)) {
				// The list held by YYApplication is edited in place; no setter is called.
				chosen.clear();
				chosen.addAll(checked);
				EventBusHelper.getDefault().post(new ScreenDatingEvent(true));
			}
		}
		// Finishes whether or not anything changed.
		finish();
	}
}
