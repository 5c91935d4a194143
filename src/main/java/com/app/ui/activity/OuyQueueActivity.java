/*
 * Shows a simulated queue countdown and, below it, a small grid of recent message-box entries the
 * user can tap to open a chat. The count comes from intent extras. It drops by a fixed step each
 * second on the main-thread handler, with a random offset added for display. At zero it sets a
 * flag on the application instance and closes the screen. The grid first asks the local database
 * whether the message box was initialised. If not, it fetches a page from the server, saves it,
 * and then reads it back from the database. Every read ends in onSuccess, which fills the adapter.
 * A RefreshMsgBoxEvent reruns the load, and onDestroy unregisters from the bus and stops the
 * timer.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.model.MsgBox;
import com.app.model.UserBase;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.model.response.GetMsgBoxListResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.wbtech.ums.UmsAgent;
import com.yy.util.LogUtils;
import com.yy.util.image.ImageUtil;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 欧遇排队流
 */
public class OuyQueueActivity extends YYBaseActivity implements NewHttpResponeCallBack {
	private Button btn_insert_queue;
	private int mQueueSize = 0;// 队列长度
	private int mQueueDuration = 0;
	private String payUrl = "";
	private TextView tv_countdown;
	private ImageView ivSign;
	private LinearLayout rootLayout;
	private int distance = 0;
	private Handler countDownTimeHandler = new Handler();
	private int currentQueueSize;
	private Random random;
	/**
	 * Each tick subtracts distance first and then shows the true remainder plus a random 0 to
	 * distance-1, so the shown number jitters but never drops below what is left. For example,
	 * with size 100 and duration 10, distance is 10 and the first tick shows something from 90 to
	 * 99.
	 */
	private Runnable queueRunnable = new Runnable() {
		public void run() {
			mQueueSize = mQueueSize - distance;
			if (mQueueSize > 0) {
				// nextInt needs a positive bound, which startQueue guarantees. random must be
				// created in initData before startQueue posts this runnable.
				currentQueueSize = mQueueSize + random.nextInt(distance);
				tv_countdown.setText(currentQueueSize + "");
				countDownTimeHandler.postDelayed(queueRunnable, 1000);
			} else {

				mQueueSize = 0;
				currentQueueSize = 0;
				tv_countdown.setText(currentQueueSize + "");
				// Records on the application instance that the countdown reached zero, before this
				// screen closes itself.
				YYApplication.getInstance().afterQueue = 1;
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ou_yu_queue);
		// Registered before any loading so RefreshMsgBoxEvent reaches onEventMainThread. The
		// matching unregister is in onDestroy.
		EventBusHelper.getDefault().register(this);
		RecordOuyRelatedRequest logRequest = new RecordOuyRelatedRequest(1, 7);
		RequestApiData.getInstance().recordOuyRelatedLog(logRequest, null);
		// initView must run first, because initData writes to tv_countdown and the grid load
		// touches llchatList and ivGo.
		initView();
		initData();
	}

	public void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		ivSign = (ImageView) findViewById(R.id.ivSign);
		rootLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext,
				R.drawable.ouyu_before_bg)));
		ivSign.setImageBitmap(ImageUtil.readDrawableBitmap(mContext, R.drawable.ouy_sign_queue));
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		btn_insert_queue = (Button) findViewById(R.id.btn_insert_queue);
		btn_insert_queue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecordOuyRelatedRequest logRequest = new RecordOuyRelatedRequest(0, 5);
				RequestApiData.getInstance().recordOuyRelatedLog(logRequest, null);
				// payUrl is null when the intent has no ouy_queue_pay_url extra.
				showWebViewActivity(payUrl, "购买服务");
				finish();
			}
		});

		gvChatList = (GridView) findViewById(R.id.gvChatList);

		llchatList = (LinearLayout) findViewById(R.id.llchatList);
		llchatList.setBackgroundResource(R.drawable.chat_list_tonight);
		// Alpha is on the 0–255 scale, so the list background is drawn mostly transparent.
		llchatList.getBackground().setAlpha(50);
		ivGo = (ImageView) findViewById(R.id.ivGo);
		ivClose = (RelativeLayout) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmsAgent.onCBtn(mContext, "btnBack");
				finish();
			}
		});
	}

	// ======================过来搭讪 开始======================

	private LinearLayout llchatList;
	private GridView gvChatList;
	private ImageView ivGo;
	private RelativeLayout ivClose;

	// //service返回的msgBox数据
	private int pageNum = 1;
	// //POST请求，每页返回的数据大小，也是显示的最大条数
	public static final int pageSize = 5;

	// //本地JSON数据拆分
	private int localPageSize = 20;
	// //数据库中有几条数据
	private int totalCount = 0;
	private MyAdapter adapter;

	// ======================过来搭讪 结束======================

	public void initData() {
		UserBase mUser = YYApplication.getInstance().getCurrentUser();
		if (mUser != null) {
			// Gender 0 means man and 1 means woman. Any other value, or no current user, leaves
			// isMan false. isMan picks the placeholder avatar in getView.
			if (mUser.getGender() == 0) {
				isMan = true;
			} else if (mUser.getGender() == 1) {
				isMan = false;
			}
		}
		random = new Random();
		getIntentData();
		// Shows the full starting size until the first tick replaces it.
		tv_countdown.setText(mQueueSize + "");
		startQueue();

		loadChatGrid();
	}

	/**
	 * 处理db中GridView
	 */
	private void loadChatGrid() {
		final RenmeVoDb db = RenmeVoDb.getInstance();
		db.isInitMsgBox(new RenmeVoDb.IGetDBCallBack<Boolean>() {
			@Override
			public void callBack(Boolean result) {
				if (LogUtils.DEBUG) {
					LogUtils.e("isInitMsgBox初始化信箱状态： " + result);
				}
				// Reset so that every reload, including one triggered by RefreshMsgBoxEvent, reads
				// the first page.
				pageNum = 1;
				// //信箱未初始化，从服务器加载
				if (!result) {
					// The server reply comes back through onSuccess as a GetMsgBoxListResponse.
					RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(pageNum, pageSize),
							GetMsgBoxListResponse.class, OuyQueueActivity.this);
				} else {// //加载过来搭讪数据
					getMsgBoxList();
				}
			}
		});

	}

	private boolean isMan = false;

	/**
	 * 获取过来搭讪数据
	 */
	private void getMsgBoxList() {
		final RenmeVoDb db = RenmeVoDb.getInstance();
		final UserBase userBase = YYApplication.getInstance().getCurrentUser();
		if (userBase != null) {
			db.getTonightMsgBoxTotalCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
				@Override
				public void callBack(Integer result) {
					// A null count leaves the grid and arrow as they were.
					if (result != null) {
						totalCount = result;
						if (LogUtils.DEBUG) {
							LogUtils.e("getMsgBoxList 1 getMsgBoxTotalCount " + totalCount + ", pageNum " + pageNum
									+ "///////////////////////////////////////////");
						}
						if (totalCount > 0) {
							// //加载过来搭讪数据
							db.getTonightMsgBoxList(pageNum, localPageSize, new RenmeVoDb.IGetDBCallBack<List<MsgBox>>() {
								@Override
								public void callBack(List<MsgBox> result) {
									OuyQueueActivity.this.onSuccess("/msg/getMsgBoxList", result);
								}
							});
							// The arrow appears only when more rows exist than the grid can show,
							// for example 7 rows against a limit of 5.
							if (totalCount > pageSize) {
								ivGo.setVisibility(View.VISIBLE);
							} else {
								ivGo.setVisibility(View.INVISIBLE);
							}
						} else {
							llchatList.setVisibility(View.INVISIBLE);
							ivGo.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * 发起群聊对话页面
	 * 
	 * @param mMsgBox
	 */
	private void startMessageContentActivity(MsgBox mMsgBox) {
		Intent intent = new Intent();
		intent.setClass(mContext, MessageContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("from", "tonightChatterList");
		if (mMsgBox != null) {
			intent.putExtra("userBase", mMsgBox.getUserBase());
			intent.putExtra("isShowMsgGuide", mMsgBox.getIsShowMsgGuide());
		}
		startActivity(intent);
	}

	/**
	 * 获取意图中的数据
	 */
	private void getIntentData() {
		try {
			// A missing extra makes valueOf fail on null, and so does non-numeric text. Both cases
			// fall back to 0, which ends the queue on its first tick.
			mQueueSize = Integer.valueOf(getIntent().getStringExtra("ouy_queue_size"));
		} catch (Exception e) {
			mQueueSize = 0;
		}
		try {
			mQueueDuration = Integer.valueOf(getIntent().getStringExtra("ouy_queue_duration"));
		} catch (Exception e) {
			mQueueDuration = 0;
		}
		payUrl = getIntent().getStringExtra("ouy_queue_pay_url");
	}

	/**
	 * 开始排队
	 */
	public void startQueue() {
		if (mQueueDuration != 0) {
			// Integer division, so size 7 over duration 10 gives 0. With duration 0 the division
			// is skipped and distance keeps its current value.
			distance = mQueueSize / mQueueDuration;
		}
		// 每秒至少减少1，避免 nextInt(0) 抛出异常
		if (distance <= 0) {
			distance = 1;
		}
		// Zero delay runs the first tick on the next pass of the main looper, right after onCreate
		// returns.
		countDownTimeHandler.postDelayed(queueRunnable, 0);
	}

	private class BtnClick implements View.OnClickListener {
		private MsgBox msgBox;
		private int position;

		public BtnClick(MsgBox msgBox, int position) {
			this.msgBox = msgBox;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			startMessageContentActivity(msgBox);
		}
	}

	class Holder {

		ImageView ivComeCrossIcon;
		ImageView ivLook;
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<MsgBox> arrayList = new ArrayList<MsgBox>();
		MsgBox msgBox = new MsgBox();

		@Override
		public int getCount() {
			// Caps the visible cells at pageSize even though setData may hold up to localPageSize
			// rows.
			return (arrayList.size() < pageSize ? arrayList.size() : pageSize);
		}

		public void setData(ArrayList<MsgBox> listMsgBoxs) {
			// Appends rather than replaces, so callers clear the adapter first, as onSuccess does.
			arrayList.addAll(listMsgBoxs);
		}

		public void clearData() {
			arrayList.clear();
		}

		@Override
		public MsgBox getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// The shared msgBox field is overwritten on every call. BtnClick captures the value
			// for this row, so each icon opens its own entry.
			msgBox = getItem(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_come_cross_chat, null);
				holder = new Holder();
				holder.ivComeCrossIcon = (ImageView) convertView.findViewById(R.id.ivComeCrossIcon);
				holder.ivLook = (ImageView) convertView.findViewById(R.id.ivLook);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (msgBox != null) {
				UserBase userBase = msgBox.getUserBase();
				if (userBase != null) {
					if (isMan) {
						holder.ivComeCrossIcon.setImageResource(R.drawable.come_cross_small_girl);
					} else {
						holder.ivComeCrossIcon.setImageResource(R.drawable.come_cross_small_man);
					}
					// The icon's layout width is used as both the decode width and the decode
					// height.
					int imageWH = holder.ivComeCrossIcon.getLayoutParams().width;
					com.app.model.Image image = userBase.getImage();
					if (image != null) {
						String url = image.getThumbnailUrl();
						holder.ivComeCrossIcon.setTag(url);
						// The photo loads only when the URL is non-empty and passes
						// Tools.hasPortrait. Otherwise the gender placeholder set above stays.
						if (Tools.hasPortrait(url) && !StringUtils.isEmpty(url)) {
							YYApplication
									.getInstance()
									.getUGCImageLoader()
									.get(url,
											VolleyUtil.getImageListener(holder.ivComeCrossIcon, null, null), imageWH,
											imageWH, true);
						}
					}
					// Both branches set visibility because a recycled convertView still carries
					// the previous row's state.
					if (msgBox.getIsRead() == 0) {// 0 未读
						holder.ivLook.setVisibility(View.VISIBLE);
					} else {
						holder.ivLook.setVisibility(View.GONE);
					}
					holder.ivComeCrossIcon.setOnClickListener(new BtnClick(msgBox, position));
				}
			}

			return convertView;
		}
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("/msg/getMsgBoxList".equals(apiName)) {
			if (object instanceof GetMsgBoxListResponse) {// 返回json解析，做拆包处理，调用db、拼装好数据
				GetMsgBoxListResponse response = (GetMsgBoxListResponse) object;
				YYPreferences pref = YYPreferences.getInstance();
				// Stores the last message time and box id from the server reply in preferences.
				pref.setMessageTime(response.getLastTime());
				pref.setMessageBoxId(response.getLastMsgBoxId());

				ArrayList<MsgBox> listMsgBoxs = response.getListMsgBox();
				if (listMsgBoxs != null && listMsgBoxs.size() > 0 && listMsgBoxs != null) {
					RenmeVoDb db = RenmeVoDb.getInstance();
					// Saves the server rows and then reloads them from the database, so the grid
					// always shows database rows.
					db.saveMessageBoxAsync(listMsgBoxs, new RenmeVoDb.ISaveOkListener() {
						@Override
						public void onSaveOk() {
							getMsgBoxList();
						}
					});
				} else {
					llchatList.setVisibility(View.INVISIBLE);
				}
			} else if (object instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<MsgBox> listMsgBoxs = (ArrayList<MsgBox>) object;
				if (listMsgBoxs != null && listMsgBoxs.size() > 0) {
					// The adapter is created once, and the list is made visible only when the
					// first data arrives.
					if (adapter == null) {
						adapter = new MyAdapter();
						llchatList.setVisibility(View.VISIBLE);
						gvChatList.setAdapter(adapter);
					}
					adapter.clearData();
					adapter.setData(listMsgBoxs);
					adapter.notifyDataSetChanged();
				} else {
					llchatList.setVisibility(View.INVISIBLE);
				}
				RenmeVoDb db = RenmeVoDb.getInstance();
				// After each database load, posts the current unread count to other subscribers on
				// the bus.
				db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
					@Override
					public void callBack(Integer count) {
						EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
					}
				});
			}
		} else {
			// A success for any other API hides the grid.
			llchatList.setVisibility(View.INVISIBLE);
		}
		// Cancels every pending request made with this callback after each success.
		RequestApiData.getInstance().cancelAllTask(this);
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {

	}

	/**
	 * Delivered on the main thread by the event bus. It reloads the grid from the initialisation
	 * check onward.
	 */
	public void onEventMainThread(RefreshMsgBoxEvent event) {
		if (LogUtils.DEBUG) {
		}
		loadChatGrid();
	}

	@Override
	protected void onDestroy() {
		EventBusHelper.getDefault().unregister(this);
		if (countDownTimeHandler != null) {
			if (queueRunnable != null) {
				// Removing the pending tick stops the countdown from updating views or calling
				// finish after this screen is destroyed.
				countDownTimeHandler.removeCallbacks(queueRunnable);
				queueRunnable = null;
			}
			countDownTimeHandler = null;
		}
		super.onDestroy();
	}
}
