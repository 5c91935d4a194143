/*
 * Reuses the message box row adapter, tagging opened chats with "tonightChatterList". After the
 * base row is built, it recolors the nickname and message text for a dark background.
 */
package com.app.ui.adapter;

import java.util.ArrayList;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.model.MsgBox;
import com.app.ui.fragment.PersonalLetterListFragment;

/**
 * 今夜聊友列表: 信箱的行, 浅色字(列表底色深); 点开由列表自己处理
 */
public class TonightLetterListAdapter extends PersonalLetterListFragment.MsgBoxAdapter {

	public TonightLetterListAdapter() {
		super("tonightChatterList");
	}

	/** 追加 */
	public void setData(ArrayList<MsgBox> list) {
		if (list != null) {
			this.list.addAll(list);
		}
	}

	public void clearData() {
		list.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Colors are applied after the base adapter has inflated or recycled and filled the row.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.letter_item_nick_name)).setTextColor(Color.WHITE);
		((TextView) view.findViewById(R.id.letter_item_msg)).setTextColor(Color.LTGRAY);
		return view;
	}
}
