/*
 * Shows a list of recommended users from the exit-recommend API and lets the user greet or invite
 * each one. loadData starts the request, onSuccess hands the list to MyListAdapter, and
 * getView/bindData fill each row, including up to four label icons. Tapping a row's hello button
 * records that row in mSayHelloSearch and requests inviteToTa. The reply either goes straight to a
 * greeting or invite through interruptNoPayUser, or opens InviteToTaDialog, whose dismiss callback
 * leads to InviteToTaMessageDialog and then sendMessage. A successful send posts
 * DatingTaButtonEvent, which marks that row as greeted.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.app.business.YYDataPool;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.DatingTaButtonEvent;
import com.app.event.SayHelloEvent;
import com.app.model.Area;
import com.app.model.Dating;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.Search;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.BatchInviteRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.response.BatchInviteResponse;
import com.app.model.response.GetExitRecommendResponse;
import com.app.model.response.InviteToTaResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.dialog.AKeySendInvitationDialog;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 退出推荐
 */
public class ExitRecommendActivity extends YYBaseActivity implements NewHttpResponeCallBack,
		InviteToTaDialog.DismissClickListener, InviteToTaMessageDialog.SendMessageListener,
		AKeySendInvitationDialog.OnCompleteListener {

	/**
	 * 性别
	 */
	private int mGender = -1;
	/**
	 * Obtained in onCreate.
	 */
	private YYDataPool yyDataPool;

	/**
	 * Created in initView before loadData runs, so onSuccess and the event handlers can always
	 * reach it.
	 */
	private MyListAdapter mAdapter;
	private ListView mListView;
	/**
	 * The row whose hello button was tapped last; inviteToTa replies, dialog callbacks and
	 * DatingTaButtonEvent all act on this row.
	 */
	private Search mSayHelloSearch;
	/**
	 * Kept between dismiss calls: when a later dismiss brings no dating, the previous user is
	 * reused, and the current user is used only if none was ever set.
	 */
	private UserBase onClickUserBase;
	/**
	 * Rewritten each time a row is bound and on every row or hello-button click, so it holds
	 * whichever user was touched last.
	 */
	private UserBase member;
	/**
	 * Filled by bindData just before setData reads it, and by the row click handler.
	 */
	private List<String> labelList;
	private UserBase userBase;
	// 标签布局
	private LinearLayout datingLabelView;
	// 随机标签数据List
	private List<String> randomData;
	/**
	 * Working pool of all labels for the row being bound; getRandomData removes entries from it
	 * while drawing.
	 */
	private List<String> randomList;


	/**
	 * Gender is read before initView because the action-bar title depends on it; without a
	 * logged-in user it stays -1 and the generic title is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_recommend_layout);
		yyDataPool = YYDataPool.getInstance(mContext);
		User user = YYApplication.getInstance().getCurrentUser();
		if (user != null) {
			mGender = user.getGender();
		}
		initView();
		loadData();
		EventBusHelper.getDefault().register(this);
	}

	/**
	 * Marks the row of event.getUserId(); the position may be stale after the member space moved on.
	 */
	public void onEventMainThread(SayHelloEvent event) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Search search = mAdapter.getItem(i);
			if (event.isSayHello() && search.getUserBase().getId().equals(event.getUserId())) {
				search.setIsSayHello(1);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sent after a successful sayHello or sendInvite; marks the last tapped row so the next redraw
	 * disables its button.
	 */
	public void onEventMainThread(DatingTaButtonEvent event) {
		if (mSayHelloSearch != null) {
			if (event.getIsChange()) {
				mSayHelloSearch.setIsSayHello(1);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the one-key invitation dialog only for events flagged for this screen that carry a
	 * non-empty user list and a label; this activity receives the dialog's onComplete.
	 */
	public void onEventMainThread(AKeySendInvitationDialogEvent event) {
		if (AKeySendInvitationDialog.FROM_EXITRECOMMEND.equals(event.getFlag()) && event.getListUsers() != null
				&& event.getListUsers().size() > 0 && event.getLabel() != null) {
			AKeySendInvitationDialog dialog = AKeySendInvitationDialog.newInstance(event.getFlag(), event.getListUsers(),
					event.getDatingId(), event.getLabel());
			dialog.setOnCompleteListener(this);
			dialog.show(getSupportFragmentManager(), "aKeySendInvitation");
		}
	}

	/**
	 * The title comes from gender: 0 and 1 have their own strings and any other value, including
	 * the default -1, uses the generic one.
	 */
	private void initView() {
		ActionBarFragment actionbar = (ActionBarFragment) mContext.getSupportFragmentManager().findFragmentById(
				R.id.exit_recommend_action_bar_fragment);
		if (mGender == 0) {
			actionbar.setTitleName(getResources().getString(R.string.str_male_exit_title));
		} else if (mGender == 1) {
			actionbar.setTitleName(getResources().getString(R.string.str_female_exit_title));
		} else {
			actionbar.setTitleName(getResources().getString(R.string.str_other_exit_title));
		}

		// 右侧刷新按钮事件
		actionbar.setRightBtnImage(R.drawable.btn_refresh_selector, new ActionBarFragment.IActionBarRightBtnOnClickListener() {

			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext, "btnRefresh");
				// The refresh shows its own dialog first; onResponeStart then shows the loading
				// text for the same request.
				mContext.showLoadingDialog("正在刷新...");
				loadData();
			}
		});
		actionbar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {

			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext, "btnBack");
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.exit_recommend_listview);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UmsAgent.onCBtn(mContext, "listItemClick");
					Object object = parent.getAdapter().getItem(position);
					if (object != null && object instanceof Search) {
						Search search = (Search) object;
						member = search.getUserBase();
						labelList = search.getListLabel();
						// Copies the row's greeted flag (1 means greeted) into the UserBase, so
						// the member space gets it together with the row position.
						if (search.getIsSayHello() == 1) {
							member.setSayHello(true);
						} else {
							member.setSayHello(false);
						}
						Intent intent = new Intent(mContext, MemberSpaceActivity.class);
						intent.putExtra("from", "exitRecommendContact");
						intent.putExtra("position", position);
						intent.putExtra("userBase", member);
						startActivity(intent);
					}
			}

		});


	}

	/**
	 * Results arrive in onSuccess or onFailure, because this activity is the callback.
	 */
	private void loadData() {
		RequestApiData.getInstance().getExitRecommend(GetExitRecommendResponse.class, this);
	}

	/**
	 * Gathers the ids of the users picked in the one-key dialog and sends a single batchInvite; a
	 * null or empty selection still sends a request with an empty id list.
	 */
	@Override
	public void onComplete(ArrayList<UserBase> arr, String datingId) {
		ArrayList<String> listId = new ArrayList<String>();
		if (arr != null && arr.size() > 0) {
			for (UserBase userBase : arr) {
				listId.add(userBase.getId());
			}
		}

		RequestApiData.getInstance().batchInvite(new BatchInviteRequest(listId, datingId), BatchInviteResponse.class,
				this);
	}

	class ViewHolder {
		ImageView userHeadPhoto;
		TextView userNickName;
		TextView userAge;
		TextView userArea;
		TextView userPhotos;
		TextView helloBtn;
	}

	/**
	 * Holds the Search list from the recommend response; until the first non-empty load the list
	 * is null, so getCount returns 0.
	 */
	private class MyListAdapter extends BaseAdapter {

		private ArrayList<Search> adapterList = null;
		private LayoutInflater inflater = null;

		private MyListAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Stores the caller's list as is; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setData(ArrayList<Search> users) {
			this.adapterList = users;
		}

		@Override
		public int getCount() {
			return adapterList != null ? adapterList.size() : 0;
		}

		public Search getItem(int position) {
			return adapterList != null ? adapterList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: child views are looked up once per inflated row and then read
			// back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_list_item, null);
				holder.userHeadPhoto = (ImageView) convertView.findViewById(R.id.search_list_item_user_headphoto);
				holder.userNickName = (TextView) convertView.findViewById(R.id.search_list_item_user_nickname);
				holder.userAge = (TextView) convertView.findViewById(R.id.search_list_item_user_age);
				holder.userArea = (TextView) convertView.findViewById(R.id.search_list_item_user_area);
				holder.userPhotos = (TextView) convertView.findViewById(R.id.search_list_item_user_photos);
				holder.helloBtn = (TextView) convertView.findViewById(R.id.search_list_item_user_hello);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 当前行的标签布局
			datingLabelView = (LinearLayout) convertView.findViewById(R.id.search_list_item_user_dating_label);
			bindData(holder, position);
			return convertView;
		}

		/**
		 * @param holder
		 *            控件
		 * @param position
		 *            位置
		 */
		private void bindData(ViewHolder holder, int position) {
			// member and labelList are activity fields; they are set here before setData, which
			// reads labelList.
			Search search = getItem(position);
			if (search != null) {
				ExitRecommendActivity.this.member = search.getUserBase();
				labelList = search.getListLabel();
				setData();
				// 头像
				setUserHeadPhoto(holder.userHeadPhoto, position);
				// 昵称
				String nickName = ExitRecommendActivity.this.member.getNickName();
				holder.userNickName.setText(StringUtils.isEmpty(nickName) ? "" : nickName);
				// 年龄
				String age = ExitRecommendActivity.this.member.getAge() + "岁";
				holder.userAge.setText(age);
				// 地区
				Area area = ExitRecommendActivity.this.member.getArea();
				if (area != null) {
					String province = area.getProvinceName();
					holder.userArea.setText(StringUtils.isEmpty(province) ? "" : province);
				} else {
					holder.userArea.setText("");
				}
				// 照片数量
				int photos = search.getImgCount();
				if (photos > 0) {
					holder.userPhotos.setText(photos + "");
					holder.userPhotos.setVisibility(View.VISIBLE);
				} else {
					holder.userPhotos.setText("");
					holder.userPhotos.setVisibility(View.GONE);
				}
				// The row's Search is kept on the button, so the click acts on the row this view
				// currently shows even after recycling.
				holder.helloBtn.setTag(R.id.member_obj, adapterList.get(position));
				holder.helloBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							UmsAgent.onCBtn(mContext, "sayHello");
							// Saved for the inviteToTa reply and the dialog callbacks that follow,
							// all of which read this field.
							mSayHelloSearch = (Search) v.getTag(R.id.member_obj);
							if (mSayHelloSearch != null) {
								ExitRecommendActivity.this.member = mSayHelloSearch.getUserBase();
								String uid = ExitRecommendActivity.this.member.getId();
								RequestApiData.getInstance().inviteToTa(new InviteToTaRequest(uid),
										InviteToTaResponse.class, ExitRecommendActivity.this);
							}
					}
				});
				// 招呼按钮
				bindHelloBtn(holder, position);
			}
		}

		/**
		 * 1 gives the greeted style and disables clicks; 0 gives the active style; any other value
		 * leaves the button as the recycled view had it.
		 */
		private void bindHelloBtn(ViewHolder holder, int position) {
			Search search = getItem(position);
			if (search != null) {
				int isHello = search.getIsSayHello();
				if (isHello == 1) {// 已打招呼
					holder.helloBtn.setBackgroundResource(R.drawable.dating_list_ying_yue);
					holder.helloBtn.setTextColor(Color.parseColor("#f5f5f5"));
					holder.helloBtn.setClickable(false);
				} else if (isHello == 0) {// 可点击
					holder.helloBtn.setBackgroundResource(R.drawable.dating_list_yue_ta);
					holder.helloBtn.setTextColor(Color.parseColor("#ef5757"));
					holder.helloBtn.setClickable(true);
				}
			}
		}

		/**
		 * Adds one label icon for slot position of randomData; the switch covers slots 0 to 3, and
		 * the size check keeps any slot past the data from adding a view.
		 */
		private void addRandomView(int position) {
			if (mContext != null && !mContext.isFinishing()) {
				ImageView img = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				datingLabelView.setGravity(Gravity.CENTER_VERTICAL);
				img.setLayoutParams(params);
				params.setMargins(-5, 0, -3, 0);
				if (randomData != null && randomData.size() > position) {
					switch (position) {
					case 0:
						setDatingLabelImg(img, randomData.get(0));
						break;
					case 1:
						setDatingLabelImg(img, randomData.get(1));
						break;
					case 2:
						setDatingLabelImg(img, randomData.get(2));
						break;
					case 3:
						setDatingLabelImg(img, randomData.get(3));
						break;
					}
					datingLabelView.addView(img);
				}
			}
		}

		/**
		 * Looks up a drawable by the name "dating_label_user_" + id (id "3" gives
		 * dating_label_user_3); getIdentifier returns 0 when no such drawable exists, and then
		 * dating_label_user_7 is used.
		 */
		private void setDatingLabelImg(ImageView img, String id) {
			String drawableName = "dating_label_user_" + id;
			int labelImgId = getResources().getIdentifier(drawableName, "drawable",
					mContext.getPackageName());
			if (labelImgId == 0) {
				img.setImageResource(R.drawable.dating_label_user_7);
			} else {
				img.setImageResource(labelImgId);
			}
		}

		// 约会标签data
		private void setData() {
			// 保存要显示的标签随机对象
			randomData = new ArrayList<String>();
			// 保存用户的所有标签
			randomList = new ArrayList<String>();
			List<String> listLabel = new ArrayList<String>();
			// With no labels the container is hidden; with labels it is shown and cleared before
			// new icons are added, because recycled rows still hold the old ones.
			if (labelList != null && labelList.size() > 0) {
				for (int i = 0; i < labelList.size(); i++) {
					listLabel.add(labelList.get(i));
				}
				if (listLabel != null && listLabel.size() > 0) {
					randomList.addAll(listLabel);
				}
				if (randomList != null && randomList.size() > 0) {
					datingLabelView.setVisibility(View.VISIBLE);
					datingLabelView.removeAllViews();
					// Fewer than four labels are all shown in order; four or more go through
					// getRandomData, for example six labels give four drawn at random.
					if (randomList.size() < 4) {
						randomData.addAll(randomList);
					} else {
						getRandomData();
					}
					// Empty label strings are skipped, so their slot gets no icon.
					for (int i = 0; i < randomData.size(); i++) {
						if (!TextUtils.isEmpty(randomData.get(i))) {
							addRandomView(i);
						}
					}
				}
			} else {
				datingLabelView.setVisibility(View.GONE);
			}
		}

		/**
		 * The holder is reset to the default bitmap and an empty tag before loading, so a recycled
		 * view does not keep the previous user's photo while the new one loads.
		 */
		private void setUserHeadPhoto(ImageView userHeadPhoto, int position) {
			Image image = adapterList.get(position).getUserBase().getImage();

			userHeadPhoto.setTag(null);
			userHeadPhoto.setImageBitmap(defaultBitmap);
			if (image != null) {
				// The view's layout width and height are passed to the image loader as the
				// requested size.
				int width = userHeadPhoto.getLayoutParams().width;
				int height = userHeadPhoto.getLayoutParams().height;

				String url = image.getThumbnailUrl();
				if (!StringUtils.isEmpty(url)) {
					userHeadPhoto.setTag(url);
					YYApplication.getInstance().getImageLoader()
							.get(url, VolleyUtil.getImageListener(userHeadPhoto, defaultBitmap, defaultBitmap), width,
									height, true);
				}
			}
		}

		// 用户默认头像
		final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_default);

	}

	/**
	 * Below API 16 View.setBackground does not exist, so setBackgroundDrawable is used instead.
	 */
	@SuppressLint("NewApi")
	private void setIconBackground(int res, View view) {
		if (view != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(res));
			} else {
				view.setBackground(mContext.getResources().getDrawable(res));
			}
		}
	}

	/**
	 * 获取随机约会标签
	 */
	private void getRandomData() {
		// Draws random labels from randomList into randomData while randomData has at most three
		// entries, so at most four distinct labels are kept. When a draw hits a label that is
		// already held, that entry is removed from the pool and the method starts again on the
		// smaller pool, stopping when the pool is empty.
		if (randomList != null) {
			for (int i = 0; i < randomList.size(); i++) {
				if (randomData.size() <= 3) {
					Random random = new Random();
					int position = random.nextInt(randomList.size());
					if (randomData.contains(randomList.get(position))) {
						randomList.remove(position);
						if(randomList.size()>0){
							getRandomData();
						}
						return;
					} else {
						randomData.add(randomList.get(position));
					}
				} else {
					break;
				}

			}
		}
	}

	/**
	 * Picks the loading text by API name; inviteToTa shows no dialog here.
	 */
	@Override
	public void onResponeStart(String apiName) {
		if ("/recommend/getExitRecommend".equals(apiName)) {
			mContext.showLoadingDialog("加载中...");
		} else if ("/msg/sayHello".equals(apiName) || "/msg/sendInvite".equals(apiName)) {
			mContext.showLoadingDialog("打招呼中...");
		} else if ("/msg/batchInvite".equals(apiName)) {
			showLoadingDialog("正在邀约");
		}

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// An empty or null list leaves the adapter's previous data on screen.
		if ("/recommend/getExitRecommend".equals(apiName)) {
			if (object instanceof GetExitRecommendResponse) {
				GetExitRecommendResponse response = (GetExitRecommendResponse) object;
				ArrayList<Search> listUser = response.getListUser();
				if (listUser != null && listUser.size() > 0) {
					mAdapter.setData(listUser);
					mAdapter.notifyDataSetChanged();
				}
				dismissLoadingDialog();
			}
		} else if ("/msg/sayHello".equals(apiName)) {
			if (object instanceof SayHelloResponse) {
				SayHelloResponse response = (SayHelloResponse) object;
				if (LogUtils.DEBUG) {
					LogUtils.e("打招呼是否成功：" + response.getIsSucceed());
				}
				// A success value of 1 posts DatingTaButtonEvent, which marks mSayHelloSearch as
				// greeted; the server message is shown whatever the result.
				if (response.getIsSucceed() == 1) {
					SayHelloResponse apiSayHello = (SayHelloResponse) object;
					if (apiSayHello.getIsSucceed() == 1) {
						EventBusHelper.getDefault().post(new DatingTaButtonEvent(true));
					}
				}
				String msg = response.getMsg();
				mContext.onCompleteLoadingDialog(msg, mContext.getResources().getDrawable(R.drawable.say_hello_completed));

			}
		} else if ("/msg/sendInvite".equals(apiName)) {
			if (object instanceof SendInviteResponse) {
				SendInviteResponse inviteResponse = (SendInviteResponse) object;
				if (inviteResponse.getIsSucceed() == 1) {
					EventBusHelper.getDefault().post(new DatingTaButtonEvent(true));
				}
				String msg = inviteResponse.getMsg();
				mContext.onCompleteLoadingDialog(msg, mContext.getResources().getDrawable(R.drawable.say_hello_completed));
			}
		} else if ("/dating/inviteToTa".equals(apiName)) {
			if (object instanceof InviteToTaResponse) {
				InviteToTaResponse response = (InviteToTaResponse) object;
				Dating dating = response.getDating();
				ArrayList<Dating> listDatings = response.getListDating();
				int type = response.getType();
				// Women and users who do not pay are handled by interruptNoPayUser, which sends
				// directly and skips the dialogs.
				if (interruptNoPayUser(type, dating)) {
					return;
				}

				InviteToTaDialog dialog = null;
				// Type 1 passes the single dating, type 2 the dating list, and type 3 no dating;
				// any other type shows nothing.
				switch (type) {
				case 1:
					dialog = InviteToTaDialog.newInstance(type, dating, mSayHelloSearch.getUserBase());
					dialog.setDismissClickListener(this);
					dialog.show(getSupportFragmentManager());
					break;
				case 2:
					dialog = InviteToTaDialog.newInstance(type, listDatings, mSayHelloSearch.getUserBase());
					dialog.setDismissClickListener(this);
					dialog.show(getSupportFragmentManager());
					break;
				case 3:
					dialog = InviteToTaDialog.newInstance(type, null, mSayHelloSearch.getUserBase());
					dialog.setDismissClickListener(this);
					dialog.show(getSupportFragmentManager());
					break;
				}

			}
			dismissLoadingDialog();
		}else if("/msg/batchInvite".equals(apiName)){
			if(object instanceof BatchInviteResponse){
				BatchInviteResponse response = (BatchInviteResponse) object;
				Tools.showToast(response.getMsg());
			}
		}
		// Every successful reply ends by closing the loading dialog and removing the finished task
		// from the request queue.
		dismissLoadingDialog();
		RequestApiData.getInstance().removeAsyncTask(this, apiName);

	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		// The server's message is preferred; only the recommend API has a fallback text when that
		// message is empty.
		if (!StringUtils.isEmpty(strMsg)) {
			Tools.showToast(strMsg);
		} else if ("/recommend/getExitRecommend".equals(apiName)) {
			Tools.showToast("获取推荐数据失败！");
		}
		dismissLoadingDialog();
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled and event delivery stops, so no callback reaches this
		// activity after it is destroyed.
		RequestApiData.getInstance().cancelAllTask(this);
		EventBusHelper.getDefault().unregister(this);
	}

	@Override
	public void sendMessage(String message, Object object, int type) {
		if (object == null) {
			mContext.dismissLoadingDialog();
			// 打招呼
			RequestApiData.getInstance().sayHello(new SayHelloRequest(mSayHelloSearch.getUserBase().getId(), 3),
					SayHelloResponse.class, this);
		} else {
			Dating dating = (Dating) object;
			String uid = mSayHelloSearch.getUserBase().getId();
			RequestApiData.getInstance().sendInvite(
					new SendInviteRequest(uid, dating.getId() + "", message), SendInviteResponse.class, this);
		}
	}

	@Override
	public void dismiss(int type, Dating dating) {
		User user = YYApplication.getInstance().getCurrentUser();
		InviteToTaMessageDialog dialog = null;
		if (type == 1) {
			dialog = InviteToTaMessageDialog.newInstance(4, dating);
			dialog.show(getSupportFragmentManager());
		} else if (type == 2) {
			dialog = InviteToTaMessageDialog.newInstance(5, dating);
			dialog.show(getSupportFragmentManager());
		} else if (type == 3) {
			if (mSayHelloSearch.getUserBase() != null) {
				List<Label> labels = mSayHelloSearch.getUserBase().getListLabel();
				if (labels != null && labels.size() > 0) {
					int selectedLabelIndex = 0;

					if (labels.size() == 1) {
						selectedLabelIndex = 0;
					} else {
						Random random = new Random();
						// With several labels one is chosen at random; a label with id "5" goes to
						// the movie list and any other to the theme detail page.
						selectedLabelIndex = random.nextInt(labels.size());
					}
					Label info = labels.get(selectedLabelIndex);
					if ("5".equals(info.getId())) {
						startActivity(new Intent(mContext, YuehuiMovieListActivity.class).putExtra("object", info)
								.putExtra("from", "4"));
					} else {
						startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class).putExtra("object", info)
								.putExtra("from", "4"));
					}
				} else {
					startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", "4"));
				}
			}
		} else {
			if (dating != null) {
				onClickUserBase = dating.getUserBase();
			}
			if (onClickUserBase == null) {
				onClickUserBase = user;
			}
			InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(3, null,
					onClickUserBase);
			dialog2.setDismissClickListener(this);
			dialog2.show(getSupportFragmentManager());
		}
		// Only the message dialogs from types 1 and 2 reach this point and report back through
		// sendMessage.
		if (dialog != null) {
			dialog.setMessageListener(this);
		}

	}

	/**
	 * 拦截女性及非付费用户的邀约，改为直接发送邀约或招呼。
	 */
	private boolean interruptNoPayUser(int type, Dating dating) {
		boolean isInterruptNoPayUser = false;
		User currentUser = YYApplication.getInstance().getCurrentUser();
		if (currentUser != null && (currentUser.getGender() == 1 || (currentUser.getIsVipUser() == 0
				&& currentUser.getIsMonthly() == 0 && currentUser.getBeanCurrencyCount() < 20))) {

			isInterruptNoPayUser = true;
			switch (type) {

			// Types 1 and 2 go through sendMessage with an empty message; when dating is null,
			// sendMessage falls into its greeting branch.
			case 1:
				sendMessage("", dating, 4);
				break;
			case 2:
				sendMessage("", dating, 4);
				break;
			case 3:
				// 发送打招呼请求
				RequestApiData.getInstance().sayHello(new SayHelloRequest(mSayHelloSearch.getUserBase().getId(), 3), SayHelloResponse.class,
						this);
				break;
			}

		}

		// A true result makes onSuccess return before any dialog is shown, even for types where no
		// request was sent.
		return isInterruptNoPayUser;
	}
}
