/*
 * Shows the home screen's paged, pull-to-refresh list of dating posts and handles the actions on
 * each row. Every request it starts reports back to this fragment, so onResponeStart, onSuccess
 * and onFailure branch on the API path string. pageNum, isRefresh, isClear and isNotData carry the
 * paging state between onRefresh, onLoadMore and the getDating result. A row tap stores its Dating
 * in itemDating and its button in yueTv; invite and hello results then post events that this
 * fragment itself receives to mark that row and redraw it. Voice playback runs through the host
 * HomeActivity, and a scroll listener pauses img_oyu and restarts it after a countdown.
 */
package com.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.DatingSendInviteButtonEvent;
import com.app.event.DatingTaButtonEvent;
import com.app.event.LocationChangeEvent;
import com.app.event.ScreenDatingEvent;
import com.app.event.ShowOuyEnterEvent;
import com.app.model.Dating;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.Spending;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.GetDatingRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.response.GetDatingResponse;
import com.app.model.response.GetOyuCountTimeResponse;
import com.app.model.response.InviteToTaResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.ChoosePublishDatingTypeActivity;
import com.app.ui.activity.DatingDetailActivity;
import com.app.ui.activity.FastPublishDatingActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.OuYuMainActivity;
import com.app.ui.activity.PublishYuehuiThememDetailActivity;
import com.app.ui.activity.ScreenDatingActivity;
import com.app.ui.activity.YuehuiMovieListActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.OyuEntranceView;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.yy.listener.PlayEventListener;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 主页面约会fragment
 */
public class DatingTabFragment extends MyFragment implements NewHttpResponeCallBack, PullRefreshListView.IXListViewListener,
		InviteToTaDialog.DismissClickListener, InviteToTaMessageDialog.SendMessageListener {
	/**
	 * Cached application singleton; supplies the image loader for rows and the chosen dating type
	 * list sent with every getDating request.
	 */
	private final YYApplication application = YYApplication.getInstance();
	private PullRefreshListView mListView;
	private DatingAdapter adapter;
	/**
	 * Page size for getDating: each request asks for 10 rows, and pageNum counts pages from 1.
	 */
	public static final int initSize = 10;
	private YYBaseActivity mContext;
	/**
	 * Placeholders decoded on each onCreateView; getView sets them before starting an image load,
	 * so a recycled row never keeps the previous row's avatar or background while the new one
	 * loads.
	 */
	private Bitmap defaultBitmap, bgDefaultBitmap;
	/**
	 * Next page to request. onRefresh resets it to 1, and onSuccess increments it only when a page
	 * actually returns rows. Example: the first load asks for page 1, gets 10 rows and moves to 2,
	 * so the next load-more asks for page 2; a failed request leaves it unchanged, so a retry asks
	 * for the same page.
	 */
	private int pageNum = 1;
	private OyuEntranceView img_oyu;
	/**
	 * The inflated layout is kept across onCreateView calls and reused instead of being inflated
	 * again.
	 */
	private View view;
	/**
	 * True while a getDating started by onRefresh or onLoadMore is pending. It blocks a second
	 * load-more and makes onResponeStart skip the loading dialog; the very first load from
	 * onVisible starts with it false, so only that load shows the dialog.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by onRefresh so the next getDating result replaces the list instead of appending, and
	 * scrolls back to the first row; cleared by that result or by its failure.
	 */
	private boolean isClear = false;
	/**
	 * Set when a page comes back empty. The next onLoadMore consumes it: it disables pull-to-load,
	 * shows a toast, resets the flag and sends no request.
	 */
	private boolean isNotData = false;
	/**
	 * Set in onCreateView just before initOyu runs, so that call starts spinning img_oyu.
	 */
	private boolean isRunning = false;
	private TextView yueTv;
	/**
	 * Tappable placeholder that replaces the list when a refresh returns no rows; tapping it calls
	 * onRefresh.
	 */
	private View emptyView;

	// 单个用户bean
	private UserBase onClickUserBase;
	/**
	 * Row whose invite, hello, profile or video action was started last. The button events mark it
	 * and sendMessage reads its user id; onResume and each handled event set it back to null.
	 */
	private Dating itemDating;
	/**
	 * Closed when an uploadImg request finishes, whether it succeeds or fails.
	 */
	private FileInputStream mFileInputStream;

	// 当前正在播放语音的图标及其动画
	private ImageView currentPlayImg;
	/**
	 * Animation of the voice icon that is playing or was played last. Both the adapter and
	 * stopAudio test isRunning on it to decide whether a clip is currently audible.
	 */
	private AnimationDrawable currentAnimDrawable;

	/**
	 * On the first visible pass this loads page 1 (pageNum starts at 1 and isRefresh is false, so
	 * the loading dialog shows). Later passes only restart the img_oyu spin, because the list
	 * already holds data.
	 */
	@Override
	protected void onVisible(boolean isInit) {
		if (isInit) {
			if (LogUtils.DEBUG) {
				LogUtils.e("网络测试", "页面可见的是，加载数据");
			}
			loadDatingData();
		} else {
			if (null != img_oyu) {
				// 开始转动偶遇图标
				img_oyu.runOyu();
			}
		}
	}

	/**
	 * When the tab is hidden, the host activity is asked to release audio so a voice clip does not
	 * keep playing behind another tab; the cast assumes the host is HomeActivity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser && getActivity() != null) {
			((HomeActivity) getActivity()).releaseAudio();
		}
	}

	/**
	 * Registration comes before the parent's onCreate so the onEventMainThread handlers below
	 * receive filter, location, entrance and button events for the whole fragment lifetime;
	 * onDestroy unregisters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventBusHelper.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 约Ta成功后，将当前约会标记为已约Ta（isOver=3）并刷新列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(DatingTaButtonEvent event) {
		if (event != null) {
			if (event.getIsChange() && itemDating != null) {
				// itemDating is the row last tapped (button, avatar or video) since the screen
				// came back; null when the invite was not started from this tab. Changing it in
				// place and notifying redraws only that row's button.
				itemDating.setIsOver(3);
				itemDating = null;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 应约成功后，将当前约会标记为已约（isOver=2）并刷新列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(DatingSendInviteButtonEvent event) {
		// Type-1 rows show "已约" and become unclickable when isOver is 2, so after this update the
		// tapped row's next getView draws the finished state.
		if (event != null) {
			if (event.getIsChange() && itemDating != null) {
				itemDating.setIsOver(2);// 字段2代表：已经发出邀请，按钮显示为已约
				if (LogUtils.DEBUG) {
					LogUtils.e("genxin", "thread.....");
					LogUtils.e("genxin", "" + itemDating.getUserBase().getId());
				}
				itemDating = null;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any event meant for the tapped row has arrived by now, because EventBus delivers even while
	 * another screen is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A row tapped before the screen was left is no longer waiting for an invite result.
		itemDating = null;
	}

	/**
	 * Runs again each time the fragment's view is recreated: the bitmaps, adapter and listeners
	 * are rebuilt, while the same view object is reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = (YYBaseActivity) getActivity();
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_icon_default);
		bgDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dating_corners_bg);
		// The saved view is inflated only once, so the list and its rows survive the view being
		// recreated.
		if (null == view) {
			view = inflater.inflate(R.layout.dating_fragment_layout, container, false);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeView(view);
		}
		isRunning = true;
		mListView = (PullRefreshListView) view.findViewById(R.id.id_dating_list_lv);
		mListView.setPullRefreshEnable(true);
		// Pull-to-load stays off until a page reports more rows than are shown, or until onRefresh
		// turns it on.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		adapter = new DatingAdapter();
		mListView.setAdapter(adapter);
		img_oyu = (OyuEntranceView) view.findViewById(R.id.img_oyu_dating);
		emptyView = view.findViewById(R.id.text_view);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		// Idle restarts a countdown that calls startValueAnimator() about 6 seconds later (5
		// one-second ticks, then the start). Touch scrolling and fling both call
		// startValueAnimator(true) while the icon is spinning, so they behave the same.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 开始转动图标
					if (img_oyu != null) {
						if (!img_oyu.isStartNow()) {
							// The handler is created on the first idle. Later idles remove the
							// pending tick first, so repeated stops restart the 5-tick countdown
							// instead of running several at once.
							if (openAgainHandler == null) {
								openAgainHandler = new Handler();
							} else {
								openAgainHandler.removeCallbacks(startTimeRunnable);
							}
							countDownTime = 5;
							openAgainHandler.postDelayed(startTimeRunnable, 1000);
						}
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 停止转动图标
					if (img_oyu != null) {
						if (img_oyu.isStartNow()) {
							img_oyu.startValueAnimator(true);
						}
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// 停止转动图标
					if (img_oyu != null) {
						if (img_oyu.isStartNow()) {
							img_oyu.startValueAnimator(true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Both calls need views that were looked up above: the action bar child fragment and
		// img_oyu.
		setActionBar();
		initOyu();
		return view;
	}

	/**
	 * 加载约会数据
	 */
	private void loadDatingData() {
		// Sends the application's chosen dating types, the current pageNum and the page size of
		// 10. The reply comes back to onSuccess or onFailure under the path "/dating/getDating".
		RequestApiData.getInstance().getDating(
				new GetDatingRequest(application.getChooseDatingTypeList(), pageNum, initSize), GetDatingResponse.class,
				this);
	}

	/**
	 * 初始化偶遇的按钮
	 */
	public void initOyu() {
		// The starting visibility comes from the application flag; a later ShowOuyEnterEvent can
		// show or hide the view.
		if (YYApplication.getInstance().firstOuyEnterFlag) {
			img_oyu.setVisibility(View.VISIBLE);
		} else {
			img_oyu.setVisibility(View.GONE);
		}

		if (isRunning) {
			// 开始转动偶遇图标
			img_oyu.runOyu();
		}

		img_oyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录偶遇点击日志
				RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(0, 1);
				RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
				boolean isStart = img_oyu.isStartNow();
				if (isStart) {
					RequestApiData.getInstance().getOyuCountTime(GetOyuCountTimeResponse.class, DatingTabFragment.this);
				} else {
					img_oyu.startValueAnimator(false);
				}
			}
		});
	}

	private void setActionBar() {
		// The action bar is a child fragment declared in the layout. Its filter button opens
		// ScreenDatingActivity, and a ScreenDatingEvent with isChange true later refreshes this
		// list.
		ActionBarFragment actionBarFragment = (ActionBarFragment) getChildFragmentManager().findFragmentById(
				R.id.yh_action_bar_fragment);
		actionBarFragment.setTitleName(getResources().getString(R.string.yhb_dating_fragment_title));
		actionBarFragment.setRightBtnImage(R.drawable.btn_filter, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mContext, ScreenDatingActivity.class));
			}
		});
	}

	/*
	 * 刷新方法
	 */
	@Override
	public void onRefresh() {
		// The list is made visible again before the guard, so even a dropped refresh undoes the
		// empty state.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
		// isClear doubles as an in-flight marker: a second refresh is ignored until onSuccess or
		// onFailure clears it, and taps within 500 ms are dropped. A dropped call leaves the paging
		// state as it is, so a load-more under way is not blocked or renumbered.
		if (Tools.isFastDoubleClick(500) || isClear) {
			return;
		}
		isRefresh = true;
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "isRrefesh设为" + isRefresh);
		}
		// Restarts paging from page 1 and turns pull-to-load on ahead of time; the result handler
		// turns it on again only when more rows remain.
		pageNum = 1;
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		isClear = true;
		loadDatingData();
	}

	/*
	 * 加载更多方法
	 */
	@Override
	public void onLoadMore() {
		// The no-more-data state is consumed on the first attempt after an empty page, so a later
		// pull tries the server again.
		if (isNotData) {
			mListView.setPullLoadEnable(false);
			Tools.showToast("亲，没有更多内容了哦~");
			isNotData = false;
			return;
		}
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "加载更多是否已经完成" + isRefresh);
		}
		// Only one getDating may be pending: while a refresh or load-more is outstanding, or
		// within 500 ms of the last pull, the call is dropped.
		if (Tools.isFastDoubleClick(500) || isRefresh) {
			return;
		}
		isRefresh = true;
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "isRrefesh设为" + isRefresh);
		}
		loadDatingData();
		// Automatic load-more stays off until the result or the failure turns it back on, so a
		// page cannot be requested twice while the list is at its end.
		mListView.setAutoPullLoad(false);
	}

	/**
	 * A loading dialog is shown for four of the APIs, and for getDating only when no pull action
	 * is pending. sayHello and sendInvite start silently. onSuccess and onFailure always dismiss
	 * the dialog afterwards.
	 */
	@Override
	public void onResponeStart(String apiName) {
		if ("/dating/getDating".equals(apiName) && !isRefresh) {
			mContext.showLoadingDialog("正在加载");
		} else if ("/photo/uploadImg".equals(apiName)) {
			mContext.showLoadingDialog("正在上传...");
		} else if ("/dating/inviteToTa".equals(apiName)) {
			mContext.showLoadingDialog("正在约Ta...");
		} else if ("/user/getOyuCountTime".equals(apiName)) {
			mContext.showLoadingDialog("偶遇来袭...");
		}

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	/**
	 * Dispatches on the API path. Every branch falls through to the shared tail that dismisses the
	 * loading dialog and stops the list's refresh and load indicators, except the inviteToTa
	 * branch when interruptNoPayUser handles the reply.
	 */
	@Override
	public void onSuccess(String apiName, Object object) {
		if ("/dating/getDating".equals(apiName)) {
			if (object instanceof GetDatingResponse) {
				GetDatingResponse response = (GetDatingResponse) object;
				// Guards against a result arriving before an adapter exists; the adapter is
				// normally created in onCreateView.
				if (adapter == null) {
					adapter = new DatingAdapter();
					mListView.setAdapter(adapter);
				}
				if (isRefresh) {
					isRefresh = false;
				}
				// A refresh drops the old rows before adding the new page, and an empty first page
				// swaps the list for emptyView.
				if (isClear) {
					adapter.clearData();
					if (response.getListDating() == null || response.getListDating().size() < 1) {
						if (emptyView != null) {
							emptyView.setVisibility(View.VISIBLE);
						}
						if (mListView != null) {
							mListView.setVisibility(View.GONE);
						}
					}
				}
				// Appends the page and advances pageNum. Example: a refresh returns 10 rows,
				// pageNum goes from 1 to 2 and the adapter holds 10 rows.
				if (response.getListDating() != null && response.getListDating().size() > 0) {
					adapter.setData(response.getListDating());
					pageNum++;
				} else {
					// An empty page, including an empty refresh, makes the next onLoadMore stop
					// and show a toast instead of requesting.
					isNotData = true;
				}
				adapter.notifyDataSetChanged();
				if (isClear) {
					// After a refresh, the list scrolls to its first data row, which sits after
					// the header views.
					mListView.setSelection(mListView.getHeaderViewsCount());
					isClear = false;
				}
				// Enables pull-to-load only when the server total exceeds the rows held. Example:
				// total 25 with 20 rows loaded turns it on; after the third page brings 25, this
				// line does nothing and the setting stays as it was.
				if (response.getTotalCount() > adapter.getCount()) {
					mListView.setPullLoadEnable(true);
				}
				mListView.setAutoPullLoad(true);
			}
		} else if ("/photo/uploadImg".equals(apiName)) {
			if (object instanceof UploadImgResponse) {
				UploadImgResponse uploadInfo = (UploadImgResponse) object;
				// The uploaded image is put at the front of the current user's image list, and a
				// new list is created when the user has none.
				if (uploadInfo != null && uploadInfo.getImage() != null) {
					Image image = uploadInfo.getImage();
					User user = YYApplication.getInstance().getCurrentUser();
					if (user != null) {
						List<Image> listImage = user.getListImage();
						if (listImage != null) {
							listImage.add(0, image);
							user.setListImage(listImage);
						} else {
							ArrayList<Image> list = new ArrayList<Image>();
							list.add(0, image);
							user.setListImage(list);
						}
					}
				}
				Tools.showToast("上传图片成功!");
			}
			if (mFileInputStream != null) {
				try {
					mFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if ("/msg/sayHello".equals(apiName)) {
			if (object instanceof SayHelloResponse) {
				SayHelloResponse apiSayHello = (SayHelloResponse) object;
				String msg = apiSayHello.getMsg();
				// Only a button whose text reads "约TA" gets marked, through a DatingTaButtonEvent
				// that this fragment receives itself.
				if (apiSayHello.getIsSucceed() == 1) {
					// 通知列表更新约TA按钮状态
					if (yueTv.getText().equals("约TA")) {
						EventBusHelper.getDefault().post(new DatingTaButtonEvent(true));
					}
				}
				Tools.showToast(msg);
			}
		} else if ("/msg/sendInvite".equals(apiName)) {
			if (object instanceof SendInviteResponse) {
				SendInviteResponse inviteResponse = (SendInviteResponse) object;
				// The tapped button's text picks the event: any text other than "约TA" marks the
				// row as answered (isOver 2), while "约TA" marks it as invited (isOver 3).
				if (inviteResponse.getIsSucceed() == 1) {
					// 通知你约我
					if (!yueTv.getText().equals("约TA")) {
						EventBusHelper.getDefault().post(new DatingSendInviteButtonEvent(true));
					}

					// 约TA
					if (yueTv.getText().equals("约TA")) {
						EventBusHelper.getDefault().post(new DatingTaButtonEvent(true));
					}
				}
				Tools.showToast(inviteResponse.getMsg());
			}
		} else if ("/dating/inviteToTa".equals(apiName)) {
			if (object instanceof InviteToTaResponse) {
				InviteToTaResponse response = (InviteToTaResponse) object;
				// For users who fail the payment check, interruptNoPayUser sends the message
				// directly and this method returns before the shared tail runs.
				ArrayList<Dating> listDatings = response.getListDating();
				Dating dating = response.getDating();
				int type = response.getType();
				if (interruptNoPayUser(type, dating))
					return;
				// Reply type 1 offers the want-dating dialog only when the host activity reports a
				// want-dating list for the tapped user, and otherwise opens fast publishing. Type
				// 2 shows the list of datings and type 3 shows the single dating. Any other type
				// shows nothing.
				switch (type) {
				case 1:
					InviteToTaDialog dialog = InviteToTaDialog.newInstance(3, dating, onClickUserBase);
					dialog.setDismissClickListener(this);
					if (((YYBaseActivity) getActivity()).isHaveWantDatingList(onClickUserBase)) {
						dialog.show(getChildFragmentManager());
					} else {
						startActivity(new Intent(mContext, FastPublishDatingActivity.class).putExtra("from", "1"));
					}
					break;
				case 2:
					InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(type, listDatings, onClickUserBase);
					dialog2.setDismissClickListener(this);
					dialog2.show(getChildFragmentManager());
					break;
				case 3:
					InviteToTaDialog dialog3 = InviteToTaDialog.newInstance(type, dating, onClickUserBase);
					dialog3.setDismissClickListener(this);
					dialog3.show(getChildFragmentManager());
					break;
				}
			}
		}

		else if (apiName.equals("/user/getOyuCountTime")) {
			// A non-empty URL opens a web page. Without one, the whole response is passed to
			// OuYuMainActivity.
			if (object instanceof GetOyuCountTimeResponse) {
				GetOyuCountTimeResponse response = (GetOyuCountTimeResponse) object;
				String fastDatingUrl = response.getUrl();
				if (!TextUtils.isEmpty(fastDatingUrl)) {
					mContext.showWebViewActivity(fastDatingUrl, "fastDatingUrl", "快速约会");
				} else {
					// 跳转到偶遇页面
					Intent intent = new Intent(mContext, OuYuMainActivity.class);
					intent.putExtra("ouy_count_time_response", response);
					startActivity(intent);
				}
			}
		}

		// Shared tail for every API: closes whichever loading dialog onResponeStart opened and
		// stops the list's refresh and load indicators.
		mContext.dismissLoadingDialog();
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "onsucess:isrefresh" + isRefresh);
		}
		onLoad();
	}

	/**
	 * 停止刷新和加载更多事件
	 */
	private void onLoad() {
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "onload 停止加载:isrefresh" + isRefresh);
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
	}

	/**
	 * A failed getDating clears both flags so the next pull is accepted, and leaves pageNum
	 * unchanged so a retry asks for the same page. Every failure except an upload shows the
	 * server's message.
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		if ("/dating/getDating".equals(apiName)) {
			isClear = false;
			isRefresh = false;
			mListView.setAutoPullLoad(true);
			if (LogUtils.DEBUG) {
				LogUtils.e("网络测试", "onfalire:isrefresh设为false");
			}
		}
		if ("/photo/uploadImg".equals(apiName)) {
			Tools.showToast("图片上传失败!");
			if (mFileInputStream != null) {
				try {
					mFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Tools.showToast(strMsg);
		}
		mContext.dismissLoadingDialog();
		if (LogUtils.DEBUG) {
			LogUtils.e("网络测试", "onfalire:isrefresh" + isRefresh);
		}
		onLoad();
	}

	/**
	 * 筛选条件改变后刷新列表
	 */
	public void onEventMainThread(ScreenDatingEvent event) {
		// A filter change reloads from page 1 through the same guarded path as a manual pull.
		if (event.isChange()) {
			onRefresh();
		}
	}

	/**
	 * 位置改变后刷新列表
	 */
	public void onEventMainThread(LocationChangeEvent event) {
		if (event.isChange()) {
			onRefresh();
		}
	}

	/**
	 * 根据偶遇入口标志显示或隐藏偶遇图标
	 */
	public void onEventMainThread(ShowOuyEnterEvent event) {
		// Only the flag value "2" shows the entrance and any other value hides it; the visibility
		// checks skip views already in the target state.
		if ("2".equals(event.getOuyEnterFlag())) {
			if (LogUtils.DEBUG) {
				LogUtils.e("ouyEnterFlag约会开启");
			}
			if (img_oyu != null && img_oyu.getVisibility() != View.VISIBLE) {
				img_oyu.setVisibility(View.VISIBLE);
			}
		} else if (img_oyu != null && img_oyu.getVisibility() != View.GONE) {
			img_oyu.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds two row layouts chosen by each Dating's type, 1 or 2. It also listens to the host
	 * activity's player events so the voice icon resets when a clip ends or fails; the constructor
	 * registers it with HomeActivity.
	 */
	private class DatingAdapter extends BaseAdapter implements PlayEventListener {
		private final int TYPE_1 = 1;
		private final int TYPE_2 = 2;

		/**
		 * Rows of every loaded page in order. Only clearData, called on a refresh, empties it.
		 */
		private ArrayList<Dating> datingList = new ArrayList<Dating>();

		public DatingAdapter() {
			((HomeActivity) getActivity()).setPlaySoundListener(this);
		}

		/**
		 * Appends instead of replacing, which is how load-more pages pile up behind earlier ones.
		 */
		private void setData(ArrayList<Dating> list) {
			if (list != null && list.size() > 0) {
				datingList.addAll(list);
			}
		}

		public void clearData() {
			datingList.clear();
		}

		@Override
		public int getCount() {
			return datingList != null ? datingList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datingList != null && datingList.size() > 0 && position < datingList.size() ? datingList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The Dating's own type is used as the view type, so it must stay in 0..2 to fit the count
		 * of 3 returned below.
		 */
		@Override
		public int getItemViewType(int position) {
			return ((Dating) getItem(position)).getType();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			stopAudio();
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		/**
		 * Resets the icon the same way as completion and also asks the host activity to release
		 * its player.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stopAudio();
			if (getActivity() != null) {
				((HomeActivity) getActivity()).release();
			}
			return false;
		}

		@Override
		public void rebackDefaultStatus() {
		}

		/**
		 * 停止播放，恢复默认图标
		 */
		private void stopAudio() {
			if (getActivity() != null) {
				((HomeActivity) getActivity()).stop();
				if (currentAnimDrawable != null) {
					((HomeActivity) getActivity()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentAnimDrawable != null) {
								currentAnimDrawable.stop();
								currentPlayImg.setImageResource(R.drawable.dating_voice_default);
							}
						}
					});
				}
			}
		}

		/**
		 * Views are recycled, so each call resets every bound value: placeholders, texts, button
		 * state and listeners, with a new listener object on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(LogUtils.DEBUG){
				LogUtils.e("dating  genxin" ,"dating......");
			}
			Dating dating = datingList.get(position);
			final int type = getItemViewType(position);
			ViewHolder holder;
			// ListView only hands back a convertView of the same view type, so a cached holder
			// always matches the layout being bound.
			if (convertView == null) {
				holder = new ViewHolder();
				if (type == TYPE_1) {
					convertView = View.inflate(YYApplication.getInstance(), R.layout.dating_list_item_mode1, null);
					holder.datingBG = (ImageView) convertView.findViewById(R.id.id_dating_type_img);
					holder.datingTypeImg = (ImageView) convertView.findViewById(R.id.id_dating_type_ico);
					holder.datingSpendingTypeImg = (ImageView) convertView.findViewById(R.id.id_dating_pay_type_ico);
					holder.datingTitle = (TextView) convertView.findViewById(R.id.id_dating_type_title);
					holder.datingDesc = (TextView) convertView.findViewById(R.id.id_dating_type_desc);
					holder.datingInfo = (TextView) convertView.findViewById(R.id.id_dating_place_time_info);
					holder.userIco = (ImageView) convertView.findViewById(R.id.id_dating_user_info_img);
					holder.nickName = (TextView) convertView.findViewById(R.id.id_dating_user_info_nick_name);
					holder.ageConstellation = (TextView) convertView.findViewById(R.id.id_dating_user_info_base);
					holder.yingYueBtn = (TextView) convertView.findViewById(R.id.id_dating_user_info_join_btn);
					holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.yhb_dating_title_bg);

					holder.imgVideoUrl = (ImageView) convertView.findViewById(R.id.img_video);
					holder.imgVoiceUrl = (ImageView) convertView.findViewById(R.id.img_voice);
					holder.llPlayVoice = (LinearLayout) convertView.findViewById(R.id.ll_play_voice);
					holder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
				} else if (type == TYPE_2) {
					convertView = View.inflate(YYApplication.getInstance(), R.layout.dating_list_item_mode2, null);
					holder.datingBG = (ImageView) convertView.findViewById(R.id.id_register_dating_type_img);
					holder.datingDesc = (TextView) convertView.findViewById(R.id.id_register_dating_type);
					holder.datingEat = (TextView) convertView.findViewById(R.id.id_dating_label_eat);
					holder.datingFilm = (TextView) convertView.findViewById(R.id.id_dating_label_film);
					holder.datingSport = (TextView) convertView.findViewById(R.id.id_dating_label_sport);
					holder.datingKtv = (TextView) convertView.findViewById(R.id.id_dating_label_ktv);
					holder.datingTrip = (TextView) convertView.findViewById(R.id.id_dating_label_trip);
					holder.datingChat = (TextView) convertView.findViewById(R.id.id_dating_label_chat);
					holder.datingXq = (TextView) convertView.findViewById(R.id.id_dating_label_xq);
					holder.datingOther = (TextView) convertView.findViewById(R.id.id_dating_label_other);
					holder.userIco = (ImageView) convertView.findViewById(R.id.id_register_dating_user_info_img);
					holder.nickName = (TextView) convertView.findViewById(R.id.id_register_dating_user_info_nick_name);
					holder.ageConstellation = (TextView) convertView.findViewById(R.id.id_register_dating_user_info_base);
					holder.yingYueBtn = (TextView) convertView.findViewById(R.id.id_register_dating_user_info_join_btn);

					holder.imgVideoUrl = (ImageView) convertView.findViewById(R.id.img_video);
					holder.imgVoiceUrl = (ImageView) convertView.findViewById(R.id.img_voice);
					holder.llPlayVoice = (LinearLayout) convertView.findViewById(R.id.ll_play_voice);
					holder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);

				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (type == TYPE_1) {
				// The placeholder is set first and the URL is stored as the view's tag before the
				// background image loads.
				holder.datingBG.setImageBitmap(bgDefaultBitmap);
				String url = dating.getImgUrl();
				holder.datingBG.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					application.getImageLoader().get(url, VolleyUtil.getImageListener(holder.datingBG),
							holder.datingBG.getWidth(), holder.datingBG.getHeight(), 10.0f);
				}
				// 75 out of 255 makes the title strip's background mostly transparent; the same
				// drawable may be shared across rows.
				holder.relativeLayout.getBackground().setAlpha(75);
				Label label = dating.getLabel();
				if (label != null) {
					String labelId = label.getId();
					String drawableName = "yhb_dating_" + labelId;
					// The icon is looked up by name: label id "3" gives yhb_dating_3. An id of 0
					// means no such drawable, so the row falls back to yhb_dating_1.
					int labelImgIds = getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
					if (labelImgIds == 0) {
						holder.datingTypeImg.setImageResource(R.drawable.yhb_dating_1);
					} else {
						holder.datingTypeImg.setImageResource(labelImgIds);
					}
				}
				Spending spending = dating.getSpending();
				if (spending != null) {
					int spendingId = spending.getId();
					// Same lookup for the spending icon: spending id 2 gives
					// yhb_dating_spending_2, with yhb_dating_spending_1 used when the name is not
					// found.
					String drawableName = "yhb_dating_spending_" + spendingId;
					int spendingImgIds = getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
					if (spendingImgIds == 0) {
						holder.datingSpendingTypeImg.setImageResource(R.drawable.yhb_dating_spending_1);
					} else {
						holder.datingSpendingTypeImg.setImageResource(spendingImgIds);
					}
				}
				// The child label wins when it is non-empty; otherwise the title falls back to the
				// main label's text.
				holder.datingTitle.setText(dating.getChildLabel() == null || "".equals(dating.getChildLabel()) ? dating
						.getLabel().getText() : dating.getChildLabel());
				holder.datingDesc.setText(dating.getDesc());
				holder.datingInfo.setText(dating.getPlace() + "  " + dating.getDate());
				holder.userIco.setImageBitmap(defaultBitmap);
				Image image = dating.getUserBase().getImage();
				if (image != null) {
					String imageUrl = image.getThumbnailUrl();
					holder.userIco.setTag(imageUrl);
					if (!StringUtils.isEmpty(imageUrl)) {
						application.getImageLoader().get(imageUrl,
								VolleyUtil.getImageListener(holder.userIco, defaultBitmap, defaultBitmap),
								holder.userIco.getWidth(), holder.userIco.getHeight(), true);
					}
				}
				holder.nickName.setText(dating.getUserBase().getNickName());

				// The second part of the line is the city, unless the province id is 1 to 4 or the
				// city is empty, in which case it is the province. Example: age 25, province id 5
				// and city "X" give "25岁   X".
				String provinceName = dating.getUserBase().getArea().getProvinceName();// 省份
				int provinceId = dating.getUserBase().getArea().getProvinceId();// 省份Id
				String cityName = dating.getUserBase().getArea().getCityName();// 市

				holder.ageConstellation.setText(dating.getUserBase().getAge()
						+ "岁   "
						+ (provinceId != 1 && provinceId != 2 && provinceId != 3 && provinceId != 4
								&& !TextUtils.isEmpty(cityName) ? cityName : provinceName));
				// Type-1 button: isOver 2 shows the finished state and is not clickable. Any other
				// value shows "应约" with a YingYueBtnClick for this row.
				if (holder.yingYueBtn != null) {
					if (dating.getIsOver() == 2) {// 2代表：已经发出邀请
						holder.yingYueBtn.setText("已约");
						holder.yingYueBtn.setBackgroundResource(R.drawable.dating_list_ying_yue);
						holder.yingYueBtn.setTextColor(Color.parseColor("#f5f5f5"));
						holder.yingYueBtn.setClickable(false);
					} else {
						holder.yingYueBtn.setText("应约");
						holder.yingYueBtn.setBackgroundResource(R.drawable.dating_list_yue_ta);
						holder.yingYueBtn.setTextColor(Color.parseColor("#ef5757"));
						holder.yingYueBtn.setClickable(true);
						holder.yingYueBtn.setOnClickListener(new YingYueBtnClick(dating, position));
					}
				}

				// 显示声音和视频
				displayMedia(position, dating, holder.llPlayVoice, holder.imgVoiceUrl, holder.tvVoiceTime,
						holder.imgVideoUrl);

			} else if (type == TYPE_2) {
				// All eight label views are cleared and hidden, then filled in list order
				// regardless of which label each one is. Example: three labels fill the first
				// three views (eat, film, sport) and the other five stay hidden.
				final ArrayList<TextView> allLabels = new ArrayList<TextView>();
				holder.datingEat.setText("");
				holder.datingEat.setVisibility(View.GONE);
				holder.datingFilm.setText("");
				holder.datingFilm.setVisibility(View.GONE);
				holder.datingSport.setText("");
				holder.datingSport.setVisibility(View.GONE);
				holder.datingKtv.setText("");
				holder.datingKtv.setVisibility(View.GONE);
				holder.datingTrip.setText("");
				holder.datingTrip.setVisibility(View.GONE);
				holder.datingChat.setText("");
				holder.datingChat.setVisibility(View.GONE);
				holder.datingXq.setText("");
				holder.datingXq.setVisibility(View.GONE);
				holder.datingOther.setText("");
				holder.datingOther.setVisibility(View.GONE);
				allLabels.add(holder.datingEat);
				allLabels.add(holder.datingFilm);
				allLabels.add(holder.datingSport);
				allLabels.add(holder.datingKtv);
				allLabels.add(holder.datingTrip);
				allLabels.add(holder.datingChat);
				allLabels.add(holder.datingXq);
				allLabels.add(holder.datingOther);
				holder.datingBG.setImageBitmap(bgDefaultBitmap);
				String url = dating.getImgUrl();
				holder.datingBG.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					application.getImageLoader().get(url, VolleyUtil.getImageListener(holder.datingBG),
							holder.datingBG.getWidth(), holder.datingBG.getHeight(), 10.0f);
				}
				ArrayList<Label> labelList = dating.getListLabel();
				if (labelList != null && labelList.size() > 0) {
					for (int i = 0; i < labelList.size(); i++) {
						allLabels.get(i).setVisibility(View.VISIBLE);
						// A label with empty text leaves its slot hidden, and the next label still
						// uses its own index, so the gap stays where it is.
						if (labelList.get(i).getText() == null || "".equals(labelList.get(i).getText())) {
							allLabels.get(i).setVisibility(View.GONE);
							continue;
						}
						allLabels.get(i).setVisibility(View.VISIBLE);
						allLabels.get(i)//
								.setText(
										labelList.get(i).getText() == null
												|| "".equals(labelList.get(i).getText() == null) ? "$$$$" : labelList.get(i)
												.getText());
						// 100 out of 255 leaves the label background faint.
						allLabels.get(i).getBackground().setAlpha(100);
					}
				}
				holder.datingDesc.setText(dating.getDesc());
				holder.userIco.setImageBitmap(defaultBitmap);
				Image image = dating.getUserBase().getImage();
				if (image != null) {
					String imageUrl = image.getThumbnailUrl();
					holder.userIco.setTag(imageUrl);
					if (!StringUtils.isEmpty(imageUrl)) {
						application.getImageLoader().get(imageUrl,
								VolleyUtil.getImageListener(holder.userIco, defaultBitmap, defaultBitmap),
								holder.userIco.getWidth(), holder.userIco.getHeight(), true);
					}
				}
				holder.nickName.setText(dating.getUserBase().getNickName());

				String provinceName = dating.getUserBase().getArea().getProvinceName();// 省份
				int provinceId = dating.getUserBase().getArea().getProvinceId();// 省份Id
				String cityName = dating.getUserBase().getArea().getCityName();// 市

				holder.ageConstellation.setText(dating.getUserBase().getAge()
						+ "岁   "
						+ (provinceId != 1 && provinceId != 2 && provinceId != 3 && provinceId != 4
								&& !TextUtils.isEmpty(cityName) ? cityName : provinceName));
				if (holder.yingYueBtn != null) {
					// isOver 3 only changes colours and clickability; the button text comes from
					// the layout. Any other value attaches YaoTABtnClick for this row.
					if (dating.getIsOver() == 3) {
						holder.yingYueBtn.setBackgroundResource(R.drawable.dating_list_ying_yue);
						holder.yingYueBtn.setTextColor(Color.parseColor("#f5f5f5"));
						holder.yingYueBtn.setClickable(false);
					} else {
						holder.yingYueBtn.setBackgroundResource(R.drawable.dating_list_yue_ta);
						holder.yingYueBtn.setTextColor(Color.parseColor("#ef5757"));
						holder.yingYueBtn.setClickable(true);
						holder.yingYueBtn.setOnClickListener(new YaoTABtnClick(dating, position));
					}
				}
				// 显示声音和视频
				displayMedia(position, dating, holder.llPlayVoice, holder.imgVoiceUrl, holder.tvVoiceTime,
						holder.imgVideoUrl);
			}

			// Opening the profile records the row, so a button event posted while that page is in
			// front marks this row before onResume clears itemDating.
			if (null != holder.userIco) {
				holder.userIco.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Tools.isFastDoubleClick()) {
							return;
						}

						if (null == dating) {
							return;
						}
						if (dating.getUserBase() != null) {
							startActivity(new Intent(getActivity(), MemberSpaceActivity.class)
									.putExtra("userBase", dating.getUserBase()).putExtra("from", "fromDatingTabToSpace"));
							itemDating = dating;
						}

					}
				});
			}
			return convertView;
		}

		/**
		 * 显示声音，视频的内容
		 * 
		 * @param position
		 * @param dating
		 * @param llPlayVoice
		 * @param tvVoiceTime
		 */
		private void displayMedia(final int position, final Dating dating, final LinearLayout llPlayVoice, final ImageView voice,
				TextView tvVoiceTime, ImageView video) {
			// A row's voice state depends on whether its position matches
			// currentPlayVoicePosition, which starts at -1, meaning no row has been played yet.
			final String voiceUrl = dating.getVoiceUrl();
			// 判断voiceUrl是否为空
			if (!TextUtils.isEmpty(dating.getVoiceUrl())) {
				if (LogUtils.DEBUG)
					LogUtils.e("displayMedia===", "position:" + position + "|currentPosition：" + currentPlayVoicePosition);

				// The played row gets a new animation each bind. If the previous one is running,
				// the recycled icon starts the new one and becomes currentPlayImg; the field is
				// replaced either way, so a later tap finds it stopped and restarts playback.
				if (position == currentPlayVoicePosition) {
					AnimationDrawable animDrawable = ((AnimationDrawable) getActivity().getResources().getDrawable(
							R.drawable.dating_list_play_voice_anim_list));
					if (currentAnimDrawable != null && currentAnimDrawable.isRunning()) {
						voice.setImageDrawable(animDrawable);
						animDrawable.start();
						currentPlayImg = voice;
					} else if (currentAnimDrawable != null) {
					}
					currentAnimDrawable = animDrawable;
				} else {
					voice.setImageResource(R.drawable.dating_voice_default);
				}
				llPlayVoice.setVisibility(View.VISIBLE);
				// 图片动画实现，播放声音
				llPlayVoice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping the row that is already current toggles: a running animation
						// stops and so does the player, while a stopped one restarts and plays
						// voiceUrl again.
						if (position == currentPlayVoicePosition) {
							if (currentAnimDrawable != null && currentAnimDrawable.isRunning()) {
								currentAnimDrawable.stop();
								voice.setImageResource(R.drawable.dating_voice_default);
								((HomeActivity) getActivity()).stop();
							} else if (currentAnimDrawable != null) {
								voice.setImageDrawable(currentAnimDrawable);
								currentAnimDrawable.start();
								((HomeActivity) getActivity()).play(voiceUrl);
							}
						} else {
							// Tapping another row stops the old icon and the player, loads the
							// animation list into this icon, makes it current and playing, records
							// this position, then plays this row's clip.
							if (currentAnimDrawable != null && currentAnimDrawable.isRunning()) {
								currentPlayImg.setImageResource(R.drawable.dating_voice_default);
								currentPlayImg = null;
								currentAnimDrawable.stop();
								((HomeActivity) getActivity()).stop();
							}
							voice.setImageResource(R.drawable.dating_list_play_voice_anim_list);
							AnimationDrawable animDrawable = (AnimationDrawable) voice.getDrawable();
							currentAnimDrawable = animDrawable;
							currentPlayImg = (ImageView) v.findViewById(R.id.img_voice);
							if (position != currentPlayVoicePosition) {
								animDrawable.start();
								currentPlayVoicePosition = position;
							}

							((HomeActivity) getActivity()).play(voiceUrl);
						}

					}
				});

			} else {
				// 不显示音频内容
				llPlayVoice.setVisibility(View.GONE);
			}

			// The voice length text is set only when the Dating has one.
			if (!TextUtils.isEmpty(dating.getVoiceTime())) {
				tvVoiceTime.setText("" + dating.getVoiceTime());
			}

			// 如果视频不空,显示视频图标，否则隐藏视频图标
			if (!TextUtils.isEmpty(dating.getVedioUrl())) {
				video.setVisibility(View.VISIBLE);

				// 视频点击播放
				video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到详情页播放
						Intent intent = new Intent(getActivity(), DatingDetailActivity.class);
						itemDating = dating;
						intent.putExtra("dating", dating);
						startActivity(intent);
					}
				});
			} else {
				video.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One holder serves both layouts. Fields that a layout lacks stay null, for example the label
	 * slots in type 1 rows, and the type icons and info text in type 2 rows.
	 */
	public class ViewHolder {
		private TextView ageConstellation;
		private ImageView datingBG;
		private ImageView datingTypeImg;
		private ImageView datingSpendingTypeImg;
		private RelativeLayout relativeLayout;
		private TextView datingEat;
		private TextView datingFilm;
		private TextView datingSport;
		private TextView datingKtv;
		private TextView datingTrip;
		private TextView datingChat;
		private TextView datingXq;
		private TextView datingOther;
		private TextView datingTitle;
		private TextView datingDesc;
		private TextView datingInfo;
		private ImageView userIco;
		private TextView nickName;
		private TextView yingYueBtn;
		private ImageView imgVideoUrl;
		private ImageView imgVoiceUrl;
		private LinearLayout llPlayVoice;
		private TextView tvVoiceTime;
	}

	class YaoTABtnClick implements View.OnClickListener {
		private Dating mDating;
		private int position;

		public YaoTABtnClick(Dating mDating, int position) {
			this.mDating = mDating;
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The button, the user and the row are stored for the asynchronous inviteToTa reply.
			// The dating's labels are copied onto the user so that dismiss type 3 can later pick a
			// theme from them.
			yueTv = (TextView) v;
			onClickUserBase = mDating.getUserBase();
			if (null != onClickUserBase) {
				onClickUserBase.setListLabel(mDating.getListLabel());
			}
			itemDating = mDating;
			// 约TA,检查是否有想约列表
			if (null != onClickUserBase) {
				RequestApiData.getInstance().inviteToTa(new InviteToTaRequest(onClickUserBase.getId()),
						InviteToTaResponse.class, DatingTabFragment.this);
			}
		}
	}

	/**
	 * 应约点击之后的对话框，约自己发起的约会
	 * 
	 */
	class YingYueBtnClick implements View.OnClickListener {
		private Dating mDating;
		@SuppressWarnings("unused")
		private int position;

		public YingYueBtnClick(Dating mDating, int position) {
			this.mDating = mDating;
			this.position = position;
		}

		/**
		 * Users whose gender code is 1, or who have no VIP, no monthly plan and fewer than 20
		 * beans, skip the dialog and send an empty-text invite at once. Example: a non-VIP with 19
		 * beans sends directly, while one with 20 beans sees the message dialog, which calls
		 * sendMessage when sent.
		 */
		@Override
		public void onClick(View v) {
			YYApplication application = YYApplication.getInstance();
			yueTv = (TextView) v;
			itemDating = mDating;
			onClickUserBase = mDating.getUserBase();
			User user = application.getCurrentUser();
			if (null != user) {
				// 非付费用户直接发送消息，不弹对话框
				if (user.getGender() == 1
						|| (user.getIsVipUser() == 0 && user.getIsMonthly() == 0 && user.getBeanCurrencyCount() < 20)) {
					sendMessage("", mDating, 4);
					return;
				}
			}

			InviteToTaMessageDialog dialog = InviteToTaMessageDialog.newInstance(4, itemDating);
			dialog.setMessageListener(DatingTabFragment.this);
			dialog.show(getChildFragmentManager());
		}

	}

	@Override
	public void dismiss(int type, Dating dating) {
		YYApplication.getInstance().getCurrentUser();
		InviteToTaMessageDialog dialog = null;

		switch (type) {
		case 1:
			dialog = InviteToTaMessageDialog.newInstance(4, dating);
			dialog.show(getChildFragmentManager());
			break;
		case 2:
			dialog = InviteToTaMessageDialog.newInstance(5, dating);
			dialog.show(getChildFragmentManager());
			break;
		case 3:
			// 跳转到发布约会页面，选中类型
			if (null != onClickUserBase) {
				// One label is always chosen at index 0 and several are chosen uniformly at
				// random. Label id "5" opens the movie list and any other id opens the theme page;
				// with no labels the user picks a type instead. Nothing happens when no user was
				// tapped.
				List<Label> labels = onClickUserBase.getListLabel();
				if (labels != null && labels.size() > 0) {
					int selectedLableIndex = 0;
					if (labels.size() == 1) {
						selectedLableIndex = 0;
					} else {
						Random random = new Random();
						selectedLableIndex = random.nextInt(labels.size());
					}
					Label info = labels.get(selectedLableIndex);
					if ("5".equals(info.getId())) {
						startActivity(new Intent(mContext, YuehuiMovieListActivity.class).putExtra("object", info)
								.putExtra("from", "1"));
					} else {
						startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class)
								.putExtra("object", info).putExtra("from", "1"));
					}
				} else {
					startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", "1"));
				}
			}
			break;
		default:
			if (null != dating) {
				onClickUserBase = dating.getUserBase();
			}
			InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(3, null, onClickUserBase);
			dialog2.setDismissClickListener(DatingTabFragment.this);
			dialog2.show(getChildFragmentManager());
			break;
		}

		if (null != dialog) {
			dialog.setMessageListener(DatingTabFragment.this);
		}
	}

	@Override
	public void sendMessage(String text, Object object, int type) {
		if (null == object) {
			mContext.dismissLoadingDialog();
			RequestApiData.getInstance().sayHello(
					new SayHelloRequest(itemDating.getUserBase().getId(), 3), SayHelloResponse.class,
					DatingTabFragment.this);

		} else if (null != object) {
			Dating dating = (Dating) object;
			String uid = itemDating.getUserBase().getId();
			RequestApiData.getInstance().sendInvite(
					new SendInviteRequest(uid, dating.getId() + "", text), SendInviteResponse.class,
					DatingTabFragment.this);
		}
	}

	/**
	 * Unregisters to match the registration in onCreate, so no event reaches a destroyed fragment.
	 */
	public void onDestroy() {
		EventBusHelper.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * One tick per second: the ticks bring countDownTime from 5 down to 0, and the tick after that
	 * starts the animator. Example: it starts about 6 seconds after the first post.
	 */
	private Runnable startTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (countDownTime > 0) {
				countDownTime--;
				openAgainHandler.postDelayed(startTimeRunnable, 1000);
			} else {
				if (img_oyu != null) {
					img_oyu.startValueAnimator();
				}
			}
		}
	};
	private int countDownTime = 5;
	private Handler openAgainHandler;

	/**
	 * Cancels any pending tick and drops the handler; the next idle scroll creates a new one and
	 * starts counting from 5.
	 */
	public void closeCountDownTime() {
		if (openAgainHandler != null && startTimeRunnable != null) {
			openAgainHandler.removeCallbacks(startTimeRunnable);
			openAgainHandler = null;
		}
	}

	/**
	 * Adapter position of the row whose voice was played last, or -1 when none has been played.
	 */
	private int currentPlayVoicePosition = -1;

	/**
	 * 是否是非付费用户，如果是则中断请求
	 * 
	 * @param type
	 * @param dating
	 * @return
	 */
	private boolean interruptNoPayUser(int type, Dating dating) {
		User user = YYApplication.getInstance().getCurrentUser();
		if (null != user) {
			// 男性用户或非vip、非包月且豆币不足20的用户
			if (user.getGender() == 1
					|| (user.getIsVipUser() == 0 && user.getIsMonthly() == 0 && user.getBeanCurrencyCount() < 20)) {
				switch (type) {
				case 1:
					sendMessage("", dating, 4);
					break;
				case 2:
					sendMessage("", dating, 4);
					break;
				case 3:
					RequestApiData.getInstance().sayHello(new SayHelloRequest(onClickUserBase.getId(), 3), SayHelloResponse.class,
							this);
					break;
				}
				return true;
			}
		}
		return false;
	}
}
