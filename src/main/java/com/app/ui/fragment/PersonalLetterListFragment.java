/*
 * Shows the message boxes from the local database, with a row of recommended member avatars above
 * them. refreshData loads up to PAGE_SIZE boxes into the shared MsgBoxAdapter and posts the unread
 * count as UpdateMsgCountEvent. It runs on each onVisible, on each RefreshMsgBoxEvent and after a
 * server fetch has been saved. Because the adapter exists from construction and the recommend list
 * is kept in a field, setters may run before the view exists; onCreateView then applies them.
 */
package com.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.model.MsgBox;
import com.app.model.Search;
import com.app.model.UserBase;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.response.GetMsgBoxListResponse;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信列表: 本地库的信箱(未读在前)，上面一排推荐的会员。方法在视图建好之前也可以调用。
 */
public class PersonalLetterListFragment extends MyFragment implements NewHttpResponeCallBack {
	/**
	 * Only the first page is ever requested, so at most this many boxes are listed.
	 */
	private static final int PAGE_SIZE = 200;
	/**
	 * Created with the fragment rather than the view, so database callbacks that land while no
	 * view exists still fill it; a null from puts a null "from" extra on opened chats.
	 */
	private final MsgBoxAdapter adapter = new MsgBoxAdapter(null);
	private ListView listView;
	private View recommendLayout;
	private ArrayList<Search> recommendList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.letter_list_layout, container, false);
		listView = adapter.bind(view);
		recommendLayout = view.findViewById(R.id.letter_recommend_layout);
		showRecommendList();
		return view;
	}

	@Override
	protected void onVisible(boolean isInit) {
		refreshData();
	}

	/** 本地信箱和未读数(读信、忽略未读之后也走这里) */
	public void refreshData() {
		// Both queries run through RenmeVoDb callbacks; the box list goes straight to the
		// adapter's callBack.
		RenmeVoDb.getInstance().getAllMsgBoxList(1, PAGE_SIZE, adapter);
		RenmeVoDb.getInstance().getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
			@Override
			public void callBack(Integer count) {
				EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
			}
		});
	}

	public void onRefreshData() {
		refreshData();
	}

	/** 刷新按钮: 从服务器取信箱存进本地再显示 */
	public void onRefresh(boolean isRefresh) {
		if (isRefresh) {
			// The server path ends in onSuccess, which saves the reply and then calls refreshData;
			// with false only local data is reloaded.
			RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(1, PAGE_SIZE), GetMsgBoxListResponse.class, this);
		} else {
			refreshData();
		}
	}

	public void listTopAction() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	public void setRecommendList(ArrayList<Search> list) {
		recommendList = list;
		showRecommendList();
	}

	public void clearRecommendList() {
		setRecommendList(null);
	}

	/** 推荐会员的头像，点开会员空间 */
	private void showRecommendList() {
		if (recommendLayout == null) {
			return;
		}
		LinearLayout listLayout = (LinearLayout) recommendLayout.findViewById(R.id.letter_recommend_list);
		listLayout.removeAllViews();
		// Hidden for null or empty. Old avatars are removed first, so repeated calls do not stack
		// them.
		recommendLayout.setVisibility(recommendList == null || recommendList.isEmpty() ? View.GONE : View.VISIBLE);
		if (recommendList == null) {
			return;
		}
		// 56dp in pixels, used both as the image load size and as each avatar's square layout
		// size.
		int size = Tools.dp2px(56);
		for (Search search : recommendList) {
			final UserBase user = search.getUserBase();
			// Entries without a user are skipped, so fewer avatars than entries can appear.
			if (user == null) {
				continue;
			}
			ImageView head = new ImageView(getActivity());
			head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			head.setImageResource(R.drawable.user_icon_default);
			head.setPadding(4, 4, 4, 4);
			MsgBoxAdapter.loadHead(head, user, size);
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent().setClassName(v.getContext(), "com.app.ui.activity.MemberSpaceActivity")
							.putExtra("userBase", user));
				}
			});
			listLayout.addView(head, new LinearLayout.LayoutParams(size, size));
		}
	}

	public void onEventMainThread(RefreshMsgBoxEvent event) {
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.getDefault().unregister(this);
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		ArrayList<MsgBox> list = object instanceof GetMsgBoxListResponse ? ((GetMsgBoxListResponse) object).getListMsgBox() : null;
		// A null or empty reply leaves local data unchanged. Otherwise the list is reloaded only
		// after the save finishes, so it reads the new rows.
		if (list != null && !list.isEmpty()) {
			RenmeVoDb.getInstance().saveMessageBoxAsync(list, new RenmeVoDb.ISaveOkListener() {
				@Override
				public void onSaveOk() {
					refreshData();
				}
			});
		}
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		Tools.showToast(strMsg);
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}

	/** 信箱的行(头像、昵称、最后一条、时间、未读点)，点开聊天；from 为 null 时不带 */
	public static class MsgBoxAdapter extends BaseAdapter implements RenmeVoDb.IGetDBCallBack<List<MsgBox>>, AdapterView.OnItemClickListener {
		/**
		 * protected so subclasses can fill it directly.
		 */
		protected final List<MsgBox> list = new ArrayList<MsgBox>();
		private final String from;

		protected MsgBoxAdapter(String from) {
			this.from = from;
		}

		/**
		 * Expects a view from letter_list_layout containing letter_list_view and
		 * letter_empty_view; returns the list so the caller can scroll it.
		 */
		ListView bind(View view) {
			ListView listView = (ListView) view.findViewById(R.id.letter_list_view);
			listView.setEmptyView(view.findViewById(R.id.letter_empty_view));
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			return listView;
		}

		@Override
		public void callBack(List<MsgBox> result) {
			list.clear();
			if (result != null) {
				list.addAll(result);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MsgBox getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_list_item, parent, false);
			}
			MsgBox box = getItem(position);
			UserBase user = box.getUserBase();
			ImageView head = (ImageView) convertView.findViewById(R.id.letter_item_head);
			// The default icon is set first because a recycled row may still show another user's
			// avatar, and loadHead loads only when a portrait exists.
			head.setImageResource(R.drawable.user_icon_default);
			loadHead(head, user, Tools.dp2px(48));
			((TextView) convertView.findViewById(R.id.letter_item_nick_name)).setText(user != null ? user.getNickName() : "");
			((TextView) convertView.findViewById(R.id.letter_item_msg))
					.setText(StringUtils.isEmpty(box.getMsg()) && !StringUtils.isEmpty(box.getAudioUrl()) ? "[语音]" : box.getMsg());
			((TextView) convertView.findViewById(R.id.letter_item_time)).setText(box.getTime());
			// isRead 0 shows the dot. INVISIBLE keeps its space, so the row text does not shift.
			convertView.findViewById(R.id.letter_item_unread).setVisibility(box.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MsgBox box = getItem(position);
			Context context = view.getContext();
			// IsConformMatcher inverts noConformAge: 1 becomes 0, and any other value becomes 1.
			context.startActivity(new Intent().setClassName(context, "com.app.ui.activity.MessageContentActivity")
					.putExtra("from", from).putExtra("userBase", box.getUserBase())
					.putExtra("isShowMsgGuide", box.getIsShowMsgGuide())
					.putExtra("IsConformMatcher", box.getNoConformAge() == 1 ? 0 : 1));
		}

		static void loadHead(ImageView head, UserBase user, int size) {
			// The tag is set even when null, so the view records the latest request; without a
			// portrait URL the caller's placeholder stays.
			String url = user != null && user.getImage() != null ? user.getImage().getThumbnailUrl() : null;
			head.setTag(url);
			if (Tools.hasPortrait(url)) {
				YYApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(head), size, size);
			}
		}
	}
}
