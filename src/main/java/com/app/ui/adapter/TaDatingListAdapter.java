/*
 * List adapter for dating entries inflated from ta_dating_list_adapter. Each row shows a one-line
 * summary built by getDatingText and an action button. The button is visible only when a
 * BtnOnClick has been set and is disabled once the dating's isOver is 2. Taps pass the row
 * position, the dating and the constructor's user to that handler. The static getDatingText is
 * also used by the chat adapter for messages carrying a dating.
 */
package com.app.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.R;
import com.app.model.Dating;
import com.app.model.User;
import com.yy.util.string.StringUtils;

/**
 * TA 的约会列表, 每行一个"应约"按钮(已应约 isOver 2 显示"已约"), 点按钮交给 BtnOnClick
 */
public class TaDatingListAdapter extends BaseAdapter {

	public interface BtnOnClick {
		void onClick(int position, Dating dating, User user);
	}

	protected List<Dating> mList = new ArrayList<Dating>();
	private User mUser;
	private BtnOnClick mBtnOnClick;

	public TaDatingListAdapter(List<Dating> list, User user) {
		addList(list);
		mUser = user;
	}

	public void addList(List<Dating> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void setList(List<Dating> list) {
		mList.clear();
		addList(list);
	}

	public void setBtnOnClick(BtnOnClick btnOnClick) {
		mBtnOnClick = btnOnClick;
	}

	/** 【类型】子类型 时间 地点 描述 */
	public static String getDatingText(Dating dating) {
		// Example: label "Movie", child label "Drama", empty date, place "Cinema" and null desc
		// give "【Movie】 Drama Cinema". Empty or null parts are skipped, and trim drops the leading
		// space when there is no label.
		StringBuilder text = new StringBuilder();
		if (dating.getLabel() != null) {
			text.append('【').append(dating.getLabel().getText()).append('】');
		}
		for (String part : new String[] { dating.getChildLabel(), dating.getDate(), dating.getPlace(), dating.getDesc() }) {
			if (!StringUtils.isEmpty(part)) {
				text.append(' ').append(part);
			}
		}
		return text.toString().trim();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Dating getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ta_dating_list_adapter, parent, false);
		}
		final Dating dating = getItem(position);
		((TextView) convertView.findViewById(R.id.dating_text)).setText(getDatingText(dating));
		TextView btn = (TextView) convertView.findViewById(R.id.dating_btn);
		// Visibility, text, background, enabled state and listener are all set on every call
		// because the row view may be recycled from another dating.
		btn.setVisibility(mBtnOnClick != null ? View.VISIBLE : View.GONE);
		boolean answered = dating.getIsOver() == 2;
		btn.setText(answered ? "已约" : "应约");
		btn.setBackgroundResource(answered ? R.drawable.dating_list_ying_yue : R.drawable.dating_list_yue_ta);
		btn.setEnabled(!answered);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnOnClick.onClick(position, dating, mUser);
			}
		});
		return convertView;
	}
}
