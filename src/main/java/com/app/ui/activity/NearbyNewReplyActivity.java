/*
 * Lists stored new replies as one text row per sender. onCreate sets up the title bar, then asks
 * RenmeVoDb for the list and builds the adapter inside the callback. If no row results, it shows
 * an empty-state label.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.app.db.RenmeVoDb;
import com.app.model.NewReplyMsg;
import com.app.ui.YYBaseActivity;
import com.yy.ui.fragment.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的新回复: 本地存下的新回复(RenmeVoDb.getNewReplyMsgList)，新的在前
 */
public class NearbyNewReplyActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("附近的新回复");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The list view has no adapter until this callback runs.
		RenmeVoDb.getInstance().getNewReplyMsgList(new RenmeVoDb.IGetDBCallBack<List<NewReplyMsg>>() {
			@Override
			public void callBack(List<NewReplyMsg> list) {
				ArrayList<String> rows = new ArrayList<String>();
				// A null list is handled like an empty one.
				if (list != null) {
					for (NewReplyMsg msg : list) {
						// Replies without a user base are dropped, so three replies with one
						// missing user give two rows.
						if (msg.getUserBase() != null) {
							rows.add(msg.getUserBase().getNickName() + " 回复了你");
						}
					}
				}
				// The empty label also appears when every entry was filtered out; the adapter is
				// set either way, with an empty row list.
				if (rows.isEmpty()) {
					TextView empty = (TextView) findViewById(R.id.list_empty);
					empty.setText("暂无新回复");
					empty.setVisibility(View.VISIBLE);
				}
				((ListView) findViewById(R.id.list_view)).setAdapter(new ArrayAdapter<String>(mContext,
						android.R.layout.simple_list_item_1, rows));
			}
		});
	}
}
