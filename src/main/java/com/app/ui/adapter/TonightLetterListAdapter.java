package com.app.ui.adapter;

import java.util.ArrayList;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.model.MsgBox;
import com.app.model.UserBase;
import com.yy.util.string.StringUtils;

/**
 * 今夜聊友列表: 每行一个会话(昵称, 时间, 未读标记, 最后一条消息)
 */
public class TonightLetterListAdapter extends BaseAdapter {

	private final ArrayList<MsgBox> mList = new ArrayList<MsgBox>();

	/** 追加 */
	public void setData(ArrayList<MsgBox> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void clearData() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MsgBox getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		MsgBox box = getItem(position);
		UserBase user = box.getUserBase();
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		title.setTextColor(Color.WHITE);
		title.setText((user != null ? user.getNickName() : "") + "  " + (box.getTime() != null ? box.getTime() : "")
				+ (box.getIsRead() == 0 ? "  ●" : ""));
		TextView msg = (TextView) convertView.findViewById(android.R.id.text2);
		msg.setTextColor(Color.LTGRAY);
		msg.setText(StringUtils.isEmpty(box.getAudioUrl()) ? box.getMsg() : "[语音]");
		return convertView;
	}
}
