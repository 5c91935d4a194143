/*
 * Adapter for a chat list that builds each row in code as a LinearLayout holding one TextView,
 * then places and colors it by message type. Messages arrive through setData (append), loadMore
 * and sendMsg (append plus refresh). sendMsg remembers the last message whose send type is 1, so
 * setSendMsgType can later mark it as sent or failed. Tapping a voice row asks the hosting
 * MediaPlayerActivity to play the message's audio URL.
 */
package com.app.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.model.Message;
import com.app.model.UserBase;
import com.app.ui.MediaPlayerActivity;
import com.yy.util.string.StringUtils;

/**
 * 聊天记录(旧的在上): 对方的消息在左, 自己的在右(msgType 1/2 收到的文字/语音, 3/4 发出的), 5 系统消息居中.
 * 点语音消息由聊天页播放
 */
public class MessageChatAdapter extends BaseAdapter {

	private final MediaPlayerActivity mActivity;
	private final ArrayList<Message> mList = new ArrayList<Message>();
	// 最后发出的消息和它的状态: 1 发送中, 2 已发送, 3 失败
	private Message mSending;
	private int mSendType;

	public MessageChatAdapter(MediaPlayerActivity activity, UserBase userBase) {
		mActivity = activity;
	}

	/** 追加 */
	public void setData(List<Message> list) {
		mList.addAll(list);
	}

	/** 更早的消息加在前面 */
	public void loadMore(List<Message> list) {
		mList.addAll(0, list);
	}

	/**
	 * Only a message with send type 1 becomes the tracked one and resets the state to 1; other
	 * messages are appended without changing the tracked message.
	 */
	public void sendMsg(Message message) {
		mList.add(message);
		if (message.getSendType() == 1) {
			mSending = message;
			mSendType = 1;
		}
		notifyDataSetChanged();
	}

	/**
	 * Affects only the tracked message; with no tracked message the value is stored but shows
	 * nowhere.
	 */
	public void setSendMsgType(int sendType) {
		mSendType = sendType;
		notifyDataSetChanged();
	}

	public void clearData() {
		mList.clear();
		mSending = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Message getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Rows are recycled, so the row, its child and its padding are built only on first use.
		// Every per-message property below is set on each call because a recycled row may last
		// have shown another type.
		if (row == null) {
			row = new LinearLayout(parent.getContext());
			int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding / 2, padding, padding / 2);
			TextView text = new TextView(parent.getContext());
			text.setPadding(padding, padding, padding, padding);
			row.addView(text);
		}
		final Message message = getItem(position);
		int type = message.getMsgType();
		boolean mine = type == 3 || type == 4;
		final boolean voice = type == 2 || type == 4;
		TextView text = (TextView) row.getChildAt(0);
		String content = voice ? "[语音] 点击播放" : message.getContent();
		// An attached dating is added on its own line, or stands alone when there is no text,
		// using the same summary as the dating list rows.
		if (message.getDating() != null) {
			content = (StringUtils.isEmpty(content) ? "" : content + "\n") + TaDatingListAdapter.getDatingText(message.getDating());
		}
		// Identity comparison, so only the exact tracked object gets a suffix; state 2 (sent) adds
		// none.
		if (message == mSending && mSendType != 2) {
			content += mSendType == 3 ? "\n(发送失败)" : "\n(发送中...)";
		}
		text.setText(content);
		row.setGravity(type == 5 ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.RIGHT : Gravity.LEFT);
		text.setTextColor(type == 5 ? Color.GRAY : mine ? Color.WHITE : Color.BLACK);
		if (type == 5) {
			text.setBackgroundColor(Color.TRANSPARENT);
		} else if (mine) {
			text.setBackgroundColor(parent.getResources().getColor(R.color.yhb_theme_color));
		} else {
			text.setBackgroundColor(0xffeeeeee);
		}
		// Non-voice rows clear the listener so a recycled row cannot keep playing another
		// message's audio.
		text.setOnClickListener(voice ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.play(message.getAudioUrl());
			}
		} : null);
		return row;
	}
}
