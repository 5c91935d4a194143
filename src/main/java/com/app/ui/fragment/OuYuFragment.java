/*
 * Runs a random-matching screen with a strip of recent chats below it. On creation it logs a
 * visit, loads up to five mailbox entries from the local database, or from the server when the
 * database is not yet filled, and sets placeholder portraits based on the user's gender. Pressing
 * start builds two MotionModel motions with createMotion, runs the closing-panel animation in
 * startInit and sends a randomMatching request. Every response arrives in onSuccess or onFailure,
 * keyed by API name, and ends in one of three ways: a queue screen, a match (which ends the
 * motions and opens the chat after a scale animation), or a retry. The retry path and reStart
 * share matchingType, theFirstClick, mLeft/mRight and the app-wide afterQueue flag.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.app.model.Image;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.request.RandomMatchingRequest;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.GetMsgBoxListResponse;
import com.app.model.response.RandomMatchingResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.OuYuMainActivity;
import com.app.ui.activity.OuyQueueActivity;
import com.app.ui.activity.TonightChatterListActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.app.widget.animationModle.MotionModel;
import com.app.widget.animationModle.StopCallback;
import com.app.widget.dialog.PublishDatingInterceptDialog;
import com.app.widget.dialog.TipsDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.LogUtils;
import com.yy.util.file.FileUtils;
import com.yy.util.image.ImageUtil;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.InsertPictureDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import user_icon_intercept_dialog_layout.UserIconInterceptDialog;

/**
 * Registers itself as the callback for every request it sends, so matching, upload and mailbox
 * results all come back through onSuccess and onFailure and are told apart by the API name string.
 */
public class OuYuFragment extends MyFragment implements NewHttpResponeCallBack {
	public static final int SkipTofinish = 1002;
	/**
	 * Created when the fragment object is built, so it posts to that thread's looper. It carries
	 * the delayed retry, the delayed chat start and the heart-hiding runnable, and onDestroy
	 * clears all of them.
	 */
	private Handler mhandler = new Handler();

	private YYBaseActivity mContext;
	private boolean theFirstTime = true;
	/**
	 * Makes the end of the scale animation reveal the match and post the chat start only once per
	 * round. It is cleared in that listener and set back to true in startHandler.
	 */
	private boolean theFirstClick = true;
	/**
	 * Durations in milliseconds, passed as is to the left and right MotionModel.
	 */
	private final long BACKGROUND_DURATION = 1000;
	private final long RIGHTLEFT_DURATION = 1000;
	/**
	 * Type codes handed to MotionModel. createMotion uses LEFT_TYPE with the negated stored
	 * distances and RIGHT_TYPE with freshly measured ones.
	 */
	private final int LEFT_TYPE = 1;
	private final int RIGHT_TYPE = 2;
	private ImageView ivleft,ivright;
	private ImageView ivrightTwo;//中间头像
	private RelativeLayout rlPiPei, rlBehind, rlUp, rlDown,rlright;//中间的名字Layout
	private LinearLayout llFront,llBehindPipei;
	private Button btStart;
	private ImageView animationBackgound, ivbackground,ivStart, ivXin;
	private RelativeLayout ivClose;
	private ImageView ivTubiao;// 爱情小标志,
	private TextView tvWaring,tvResult;
	private MotionModel mLeft, mRight;
	private RelativeLayout rlUpBehindPipei, rlDownBehindPipei;
	/**
	 * Limits the strip to five cells, and is also the page size asked of the server when the
	 * mailbox has not yet been initialised.
	 */
	public static final int pageSize = 5;// 适配器最多显示条数为5条
	/**
	 * Starts at 0 for the first request of a round. RequestDelay and reRequestHandler raise it,
	 * and reStart sets it back to 0. Only while it is 0 can a response open the queue screen, and
	 * only then does a failed or empty result wait the server's delay before retrying.
	 */
	private int matchingType = 0;
	/**
	 * Set back to 1 by loadChatGrid before each load, so the strip always shows the first page.
	 */
	private int pageNum = 1;
	/**
	 * Number of rows read from the database per load. The adapter still shows only the first
	 * pageSize of them.
	 */
	private int localPageSize = 20;// 缓存个数为20
	/**
	 * Count of tonight's mailbox rows from the database. A value above pageSize shows the ivGo
	 * arrow to the full list.
	 */
	private int totalCount = 0;
	/**
	 * Opened when a cropped portrait is picked, and closed when the upload's success or failure
	 * callback runs.
	 */
	private FileInputStream mFileInputStream;// 用于发头像
	/**
	 * Filled by a successful match response, then read by startActivityRunnable to open the chat.
	 */
	private MsgBox mMsgBox;
	private Message mMessage;
	private ImageView ivGo;
	private RelativeLayout rlOuyuView;
	private GridView gvChatList;
	private MyAdapter adapter;
	private LinearLayout llchatList;
	/**
	 * Last distances measured in createMotion. They are kept so the next call can build the
	 * reverse motion from them.
	 */
	private float leftLength = 0.0f;//左边的宽度
	private float rightlength = 0.0f;//右边的宽度
	private AnimationDrawable ouYuAnimation;//执行心的动画
	/**
	 * True only for gender 0. For gender 1, or any other value, it stays false. It picks the
	 * opposite-gender placeholder images used by reStart and the adapter.
	 */
	private boolean isMan = false;
	/**
	 * 头像大小
	 */
	int imageHeight = 0, imageWidht = 0;
	/**
	 * A null or empty text is ignored, and so is a call made before initView has set tvWaring.
	 * Once shown, the warning is never hidden here.
	 */
	public void setWarningText(String warningText) {
		if (tvWaring != null && !StringUtils.isEmpty(warningText)) {
			tvWaring.setVisibility(View.VISIBLE);
			tvWaring.setText(warningText);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Must be set before initView and bindView, because bindView loads bitmaps and shows
		// dialogs through this activity. The host must therefore be a YYBaseActivity.
		mContext = (YYBaseActivity) this.getActivity();
		RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1, 2);
		RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
		View view = inflater.inflate(R.layout.fragment_ou_yu, container,false);
		initView(view);
		bindView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The event-bus registration is paired with the unregister in onDestroy. onEventMainThread
		// receives the refresh events.
		EventBusHelper.getDefault().register(this);
		mContext = (YYBaseActivity) this.getActivity();
	}

	/**
	 * 初始化当前的View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		ivleft = (ImageView) view.findViewById(R.id.ivleft);
		rlright = (RelativeLayout) view.findViewById(R.id.rlright);
		ivright = (ImageView) view.findViewById(R.id.ivright);
		btStart = (Button) view.findViewById(R.id.btstart);
		animationBackgound = (ImageView) view.findViewById(R.id.animationBackgound);
		ivbackground = (ImageView) view.findViewById(R.id.ivbackground);
		ivStart = (ImageView) view.findViewById(R.id.ivStart);
		ivClose = (RelativeLayout) view.findViewById(R.id.ivClose);
		rlPiPei = (RelativeLayout) view.findViewById(R.id.rlPiPei);
		rlBehind = (RelativeLayout) view.findViewById(R.id.rlBehind);
		rlUp = (RelativeLayout) view.findViewById(R.id.rlUp);
		rlDown = (RelativeLayout) view.findViewById(R.id.rlDown);
		llFront = (LinearLayout) view.findViewById(R.id.llFront);
		ivTubiao = (ImageView) view.findViewById(R.id.ivSign);
		tvWaring = (TextView) view.findViewById(R.id.tvWaring);
		rlUpBehindPipei = (RelativeLayout) view.findViewById(R.id.rlUpBehindPipei);
		rlDownBehindPipei = (RelativeLayout) view.findViewById(R.id.rlDownBehindPipei);
		ivrightTwo = (ImageView) view.findViewById(R.id.ivrightTwo);
		gvChatList = (GridView) view.findViewById(R.id.gvChatList);
		llchatList = (LinearLayout) view.findViewById(R.id.llchatList);
		ivXin = (ImageView)view.findViewById(R.id.ivXin);
		ivGo = (ImageView) view.findViewById(R.id.ivGo);
		tvResult =(TextView)view.findViewById(R.id.tvResult);
		llBehindPipei = (LinearLayout) view.findViewById(R.id.llBehindPipei);
		rlOuyuView =(RelativeLayout)view.findViewById(R.id.rlOuyuView);
	}

	private void bindView() {
		// Starts an asynchronous mailbox load. The tips dialog check that follows needs a
		// logged-in user, because isTanChuTips reads the user id without a null check.
		loadChatGrid();
		isTanChuTips();
		rlOuyuView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_background)));
		llchatList.setBackgroundResource(R.drawable.chat_list_tonight);
		// Alpha 50 out of 255 leaves the strip background mostly transparent.
		llchatList.getBackground().setAlpha(50);
		UserBase mUser = YYApplication.getInstance().getCurrentUser();// 获取当前登录用户信息
		// Loaded once and reused by every heart animation in addAnimationHandler.
		if(ouYuAnimation == null){
			ouYuAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.ouyu_xin_anim);
		}
		// Shows the user on the left and the opposite gender on both right views. With no user,
		// the layout's own images stay.
		if(mUser != null){
			if(mUser.getGender() ==0){
				isMan = true;
				ivright.setImageResource(R.drawable.come_cross_big_girl);
				ivrightTwo.setImageResource(R.drawable.come_cross_big_girl);
				ivleft.setImageResource(R.drawable.come_cross_background_big_man);
			}else if(mUser.getGender() == 1){
				isMan = false;
				ivright.setImageResource(R.drawable.come_cross_background_big_man);
				ivrightTwo.setImageResource(R.drawable.come_cross_background_big_man);
				ivleft.setImageResource(R.drawable.come_cross_big_girl);
			}
		}
		
		// Runs after the gender placeholder is set, so a real portrait, when there is one,
		// replaces it on ivleft.
		setCurrentUserHead(ivleft);
		// A fully transparent color removes the grid's pressed and selected highlight.
		gvChatList.setSelector(new ColorDrawable(0));
		ivGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TonightChatterListActivity.class);
				User user = YYApplication.getInstance().getCurrentUser();
				intent.putExtra("currentMember", user);
				mContext.startActivity(intent);
			}
		});
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmsAgent.onCBtn(mContext, "btnBack");
				getActivity().finish();
			}
		});
		btStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startMatching();
			}
		});
	}

	/**
	 * createMotion must run first, because startInit starts mLeft and mRight and registers the
	 * stop callbacks on mRight.
	 */
	private void startMatching(){
		if (LogUtils.DEBUG) {
			LogUtils.e("匹配被执行","============");
		}
		RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(0, 2);
		RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
		createMotion();
		YYApplication appl = YYApplication.getInstance();
		User user = appl.getCurrentUser();
		// When the app asks for the portrait prompt and isNoPayMan is false, the flag is cleared
		// before hasPortrait runs, so the prompt path is taken only once. In every other case the
		// animation starts and the first request (type 0) carries the current afterQueue value.
		if(appl.isTanchu && !appl.isNoPayMan()){
			appl.isTanchu = false;
			hasPortrait(user);
		}else{
			startInit();
			RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(0,YYApplication.getInstance().afterQueue), RandomMatchingResponse.class, this);
		}
		
	}
	/**
	 *生成动画的集合 
	 */
	private void createMotion(){
		// When ivleft's right edge sits exactly at the screen centre, the stored distances are
		// reused with their signs flipped, and then flipped back so the fields keep their old
		// values. Otherwise both distances are measured again. For example, on a 1080 px screen
		// with ivleft's right edge at 300 and rlright's left edge at 700, ivright 200 wide and
		// rlright 160 wide, leftLength is 540 − 300 = 240 and rightlength is 540 − 700 + (200 −
		// 160) / 2 = −140.
		if(getTranslateWidth(ivleft) == 0.0f){
			leftLength = -leftLength;
			rightlength = -rightlength;
			mLeft = new MotionModel(ivleft, 0, 0, (int) leftLength, 0, 0,
					BACKGROUND_DURATION, LEFT_TYPE);
			mRight = new MotionModel(rlright, 0, 0, (int) rightlength, 0, 0,
					RIGHTLEFT_DURATION, LEFT_TYPE);
			leftLength = -leftLength;
			rightlength = -rightlength;
		}else{
			leftLength = getTranslateWidth(ivleft);
			rightlength = (this.getRightTranslateWidth(rlright))+ ((ivright.getWidth() - rlright.getWidth()) / 2);
			mLeft = new MotionModel(ivleft, 0, 0, (int) leftLength, 0, 0,
					BACKGROUND_DURATION, RIGHT_TYPE);
			mRight = new MotionModel(rlright, 0, 0, (int) rightlength, 0, 0,
					RIGHTLEFT_DURATION, RIGHT_TYPE);
		}
	}

	/**
	 * 显示下边滚动条消息
	 */
	private void loadChatGrid() {
		// If the database reports no initialised mailbox, the first page is fetched from the
		// server; its onSuccess branch saves the rows and then calls getMsgBoxList. Otherwise the
		// database is read directly.
		RenmeVoDb db = RenmeVoDb.getInstance();
		db.isInitMsgBox(new RenmeVoDb.IGetDBCallBack<Boolean>() {
			@Override
			public void callBack(Boolean result) {
				if (LogUtils.DEBUG) {
					LogUtils.e("isInitMsgBox初始化信箱状态： " + result);
				}
				pageNum = 1;
				if (!result) {// 信箱尚未初始化
					RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(pageNum, pageSize),GetMsgBoxListResponse.class, OuYuFragment.this);
				} else {
					getMsgBoxList();
				}
			}
		});
	}

	/**
	 * 获取信箱列表
	 */
	private void getMsgBoxList() {
		// Reads the count first and the rows second. The rows are fed back into onSuccess as an
		// ArrayList under the mailbox API name, so they take the same display path as any other
		// list. A null count changes nothing.
		final RenmeVoDb db = RenmeVoDb.getInstance();
		final UserBase userBase = YYApplication.getInstance().getCurrentUser();
		if (userBase != null) {
			db.getTonightMsgBoxTotalCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
				@Override
				public void callBack(Integer result) {
					if (result != null) {
						totalCount = result;
						if (LogUtils.DEBUG) {
							LogUtils.e("getMsgBoxList 1 getMsgBoxTotalCount "
									+ totalCount + ", pageNum " + pageNum
									+ "///////////////////////////////////////////");
						}
						if (totalCount > 0) {
							db.getTonightMsgBoxList(pageNum, localPageSize,
									new RenmeVoDb.IGetDBCallBack<List<MsgBox>>() {
										@Override
										public void callBack(List<MsgBox> result) {

											OuYuFragment.this.onSuccess("/msg/getMsgBoxList",result);
										}
									});
							// Example: 7 rows with pageSize 5 shows the arrow, while exactly 5
							// rows hide it.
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

	@Override
	protected void onVisible(boolean isInit) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume returns the screen to its idle state with the success icon, which clears
		// whatever a finished or abandoned round left on screen.
		reStart(R.drawable.come_cross_scuess);//成功状态
		if(YYApplication.getInstance().afterQueue == 1){
			if (LogUtils.DEBUG) {
				LogUtils.e("匹配被执行","============1");
			}
			// The request built inside startMatching still carries afterQueue == 1. The flag is reset
			// only after the call, so the next resume does not start matching again.
			startMatching();
			YYApplication.getInstance().afterQueue = 0;
		}
	}
	public void onResponeStart(String apiName) {
	};

	public void onLoading(String apiName, long count, long current) {
	};

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("/msg/randomMatching".equals(apiName)) {
			if (LogUtils.DEBUG) {
				LogUtils.e("onsuccess_afterqueue_before:", YYApplication.getInstance().afterQueue);
			}
			if (object instanceof RandomMatchingResponse) {
				RandomMatchingResponse response = (RandomMatchingResponse) object;
				// Only the first request of a round can send the user to the queue screen, and
				// only when the server returns a non-empty pay URL. The early return skips the
				// rest of this method.
				if (matchingType == 0 && !StringUtils.isEmpty(response.getUrl())) {
					Intent intent =new Intent(mContext,OuyQueueActivity.class);
					intent.putExtra("ouy_queue_size", response.getQueueSize());
					intent.putExtra("ouy_queue_duration", response.getQueueDuration());
					intent.putExtra("ouy_queue_pay_url", response.getUrl());
					mContext.startActivity(intent);
					return;
				}else{
					// A success flag of 1 counts as a match only when both the message and the
					// mailbox are present. Otherwise it is handled like a failed attempt.
					if(response.getIsSucceed() == 1){// 匹配到对象
						if (LogUtils.DEBUG) {
							LogUtils.e("匹配","匹配成功");
						}
						if(response.getMessage() != null && response.getMsgBox() != null){// 匹配到后跳转
							mMsgBox = response.getMsgBox();
							mMessage = response.getMessage();
							UserBase mMember = mMsgBox.getUserBase();
							if(mMember != null){
								Image mImage = mMember.getImage();
								if (mImage != null) {
									String url = mImage.getThumbnailUrl();
									// The matched user's thumbnail is loaded into ivrightTwo at
									// the size cached in startHandler. The tag records which URL
									// the view is showing.
									if(Tools.hasPortrait(url)){
										ivrightTwo.setTag(url);
										if (! StringUtils.isEmpty(url))
										{	
											YYApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(ivrightTwo,
													null, null), imageHeight,imageWidht, true);
										}
									}
								}
							}
							// Ends both motions, and the scale-and-reveal sequence then leads to
							// the chat start. This path does not reset matchingType.
							stopInit();
						}else{
							// The first request waits the server's delay before retrying; for
							// example, a delySec of 3 posts RequestDelay after 3000 ms. A delay of
							// 0 or less schedules nothing. Later requests instead ask mRight for
							// another motion.
							if(matchingType == 0){
								if(response.getDelySec()>0)
									mhandler.postDelayed(RequestDelay, response.getDelySec() * 1000);
							}else{
								if (mRight != null)
									mRight.requestMotion();
							}
						}
					}else{
						if (matchingType == 0) {// 表示第一次请求得到失败，按返回的秒数延迟后重新请求

							if (response.getDelySec() > 0)
								mhandler.postDelayed(RequestDelay,response.getDelySec() * 1000);
						} else {
							if (mRight != null)
								mRight.requestMotion();
						}
					}
				}
			}
			if(LogUtils.DEBUG)
				LogUtils.e("onsuccess_afterqueue_end:", YYApplication.getInstance().afterQueue);

		} else if ("/photo/uploadImg".equals(apiName)) {// 上传头像接口
			// The new image is put at index 0 of the user's image list, and a new list is made
			// when there is none. The matching animation then starts, because hasPortrait sent the
			// request without starting it on this path.
			if (object instanceof UploadImgResponse) {
				UploadImgResponse uploadInfo = (UploadImgResponse) object;
				if (uploadInfo != null) {
					if (uploadInfo.getImage() != null) {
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
						Tools.showToast("上传图片成功!");
						startInit();
					}
				}
			}
			// The stream is closed whether or not the response held an image.
			if (mFileInputStream != null) {
				try {
					mFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if ("/msg/getMsgBoxList".equals(apiName)) {
			// A server page stores its last time and last mailbox id in preferences. Non-empty
			// rows are saved and then read back through getMsgBoxList; an empty page hides the
			// strip.
			if (object instanceof GetMsgBoxListResponse) {
				GetMsgBoxListResponse response = (GetMsgBoxListResponse) object;
				YYPreferences pref = YYPreferences.getInstance();
				pref.setMessageTime(response.getLastTime());// lastTime
				pref.setMessageBoxId(response.getLastMsgBoxId());// lastMsgBoxId
				ArrayList<MsgBox> listMsgBoxs = response.getListMsgBox();
				if (listMsgBoxs != null && listMsgBoxs.size() > 0) {// 保存信箱列表
					RenmeVoDb db = RenmeVoDb.getInstance();
					db.saveMessageBoxAsync(listMsgBoxs,
							new RenmeVoDb.ISaveOkListener() {
								@Override
								public void onSaveOk() {
									getMsgBoxList();
								}
							});
				} else {
					llchatList.setVisibility(View.INVISIBLE);
				}
			} else if (object instanceof ArrayList) {
				// Rows read from the database arrive here. The adapter is created on first use,
				// then cleared before the new rows are added, because setData appends.
				ArrayList<MsgBox> listMsgBoxs = (ArrayList<MsgBox>) object;
				if (listMsgBoxs != null && listMsgBoxs.size() > 0) {
					if (adapter == null) {
						adapter = new MyAdapter();
						gvChatList.setAdapter(adapter);
					}
					llchatList.setVisibility(View.VISIBLE);
					adapter.clearData();
					adapter.setData(listMsgBoxs);
					adapter.notifyDataSetChanged();
				} else {
					llchatList.setVisibility(View.INVISIBLE);
				}
				RenmeVoDb db = RenmeVoDb.getInstance();
				// After each database load, the unread total is posted so other screens can update
				// their badge.
				db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
					@Override
					public void callBack(Integer count) {
						EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
					}
				});
			}
		} else {
			// Any other API name hides the strip.
			llchatList.setVisibility(View.INVISIBLE);
		}
		// Only the finished request leaves the pending list; a match or upload still under way goes on.
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	};

	/**
	 * 相应失败
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,String strMsg) {
		// A failed matching request is logged, resets the screen with the bad-network icon and
		// clears afterQueue, so the next resume does not retry it.
		if ("/msg/randomMatching".equals(apiName)) {
			RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1, 6);
			RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
			reStart(R.drawable.come_cross_bad_net);
			if(YYApplication.getInstance().afterQueue == 1)
				YYApplication.getInstance().afterQueue = 0;
		} else if ("/photo/uploadImg".equals(apiName) && mFileInputStream != null) {
			try {
				mFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any failure that carries a message shows it as a toast, whatever the API.
		if (!StringUtils.isEmpty(strMsg))
			Tools.showToast(strMsg);
	}

	private void interceptMatching(final RandomMatchingResponse response) {
		// Shows a dialog whose button opens the response's URL in a web view, and then resets the
		// screen to idle with the success icon.
		PublishDatingInterceptDialog interceptDialog = PublishDatingInterceptDialog.newInstance("ouyu");
		interceptDialog.setSelectBtnListener(new PublishDatingInterceptDialog.SelectBtnListener() {
			@Override
			public void selectBtn() {
				UmsAgent.onCBtn(mContext, "publishDatingWriteLettersRechangeClick");
				mContext.showWebViewActivity(response.getUrl(), "购买服务");
			}
		});
		interceptDialog.show(mContext.getSupportFragmentManager(), "dialog");
		reStart(R.drawable.come_cross_scuess);
	}
	/**
	 * 恢复初始状态
	 */
	private void reStart(int id) {
		// Undoes everything startInit changes: it restores the background and start button, hides
		// the panels behind and in front, drops their bitmaps and shows the given status icon. The
		// id picks the icon: success, bad network or failure.
		rlOuyuView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_background)));
		ivTubiao.setImageBitmap(ImageUtil.readDrawableBitmap(mContext,
				id));
		btStart.setVisibility(View.VISIBLE);
		ivTubiao.setVisibility(View.VISIBLE);
		rlBehind.setVisibility(View.INVISIBLE);
		rlUpBehindPipei.setVisibility(View.INVISIBLE);
		rlDownBehindPipei.setVisibility(View.INVISIBLE);
		tvResult.setVisibility(View.VISIBLE);
		rlUpBehindPipei.setBackgroundDrawable(null);
		rlDownBehindPipei.setBackgroundDrawable(null);
		rlUp.setBackgroundDrawable(null);
		rlDown.setBackgroundDrawable(null);
		llBehindPipei.setVisibility(View.INVISIBLE);
		llFront.setVisibility(View.INVISIBLE);
		ivrightTwo.setVisibility(View.INVISIBLE);
		// Puts the opposite-gender placeholder back, because a match replaces ivrightTwo's image
		// with the partner's photo.
		if(isMan){
			ivrightTwo.setImageResource(R.drawable.come_cross_big_girl);
		}else{
			ivrightTwo.setImageResource(R.drawable.come_cross_background_big_man);
		}
		animationBackgound.setVisibility(View.INVISIBLE);
		animationBackgound.clearAnimation();
		// A new round starts again from request type 0.
		matchingType = 0;
		theFirstTime = true;
	}

	/**
	 * 检查头像，未上传时提示上传
	 */
	private void hasPortrait(User user) {
		// A null user skips the portrait check and starts matching right away.
		if (user != null) {
			Image mImage = user.getImage();
			// With no usable portrait a dialog is shown. Choice 1 starts the animation straight
			// away; any other choice opens the cropper and uploads, and startInit then runs on
			// upload success. In both cases the matching request is sent as soon as a choice is
			// made.
			if (mImage == null || !Tools.hasPortrait(mImage.getThumbnailUrl())) {//未上传头像
				UserIconInterceptDialog userInterceptDialog = UserIconInterceptDialog.newInstance("ouyu");
				userInterceptDialog.show(mContext.getSupportFragmentManager(),"dialog");
				userInterceptDialog.setSelectBtnListener(new UserIconInterceptDialog.SelectBtnListener() {
					@Override
					public void selectBtn(int index) {
						if (index == 1) {
							RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(0, 3);
							RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
							startInit();
						} else {
							RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(0, 4);
							RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
							showInsertCropHeadImageDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {
										@Override
										public void onAddImageFinish(String path,Bitmap bitmap) {
											try {
												if (!StringUtils.isEmpty(path)) {
													String fileName = FileUtils.getFileName(path);
													mFileInputStream = new FileInputStream(new File(path));
													RequestApiData.getInstance().uploadImg(new UploadImgRequest(1,mFileInputStream, fileName),UploadImgResponse.class, OuYuFragment.this);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						}
						RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(0,YYApplication.getInstance().afterQueue),RandomMatchingResponse.class, OuYuFragment.this);
					}
				});
			} else {
				// A user with a portrait starts the animation and the request together.
				startInit();
				RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(0,YYApplication.getInstance().afterQueue),RandomMatchingResponse.class, this);
			}
		} else {
			RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(0,YYApplication.getInstance().afterQueue),RandomMatchingResponse.class, this);
			startInit();
		}
	}

	/**
	 * 点击聊天启动接口方法
	 * 
	 * @param mMsgBox
	 */
	private void startMessageContentActivity(MsgBox mMsgBox) {
		// Used by strip cells. It opens the chat without a transition and passes the partner and
		// the guide flag when a mailbox is given.
		Intent intent = new Intent();
		intent.setClass(mContext, MessageContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("from", "tonightChatterList");
		if (mMsgBox != null) {
			intent.putExtra("userBase", mMsgBox.getUserBase());
			intent.putExtra("isShowMsgGuide", mMsgBox.getIsShowMsgGuide());
		}
		mContext.startActivity(intent);
	}

	private void startMessageContentActivity(MsgBox mMsgBox, Message mMessage) {
		// Like the single-argument form, but it also passes the matched mailbox and first message.
		// Only startActivityRunnable uses it.
		Intent intent = new Intent();
		intent.setClass(mContext, MessageContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("from", "tonightChatterList");
		if (mMsgBox != null) {
			intent.putExtra("userBase", mMsgBox.getUserBase());
			intent.putExtra("isShowMsgGuide", mMsgBox.getIsShowMsgGuide());
		}
		intent.putExtra("ouyu_messagebox", mMsgBox);
		intent.putExtra("ouyu_message", mMessage);
		mContext.startActivity(intent);
	}

	/**爱约有过弹出之后就不得弹出
	 */
	private void isTanChuTips(){
		// The preference holds the id of the last user who saw the tips, so the dialog appears
		// once per user and again for a different account. When shown, the host must be an
		// OuYuMainActivity, which supplies the time text.
		String myId = YYApplication.getInstance().getCurrentUser().getId();
		String tanchu = YYPreferences.getInstance().IsTanchu();
		if(StringUtils.isEmpty(tanchu) || !myId.equals(tanchu)){
			TipsDialog dialog =TipsDialog.newInstance(((OuYuMainActivity) getActivity()).oyuTime);
			RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1, 1);
			RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
			dialog.show(mContext.getSupportFragmentManager(), "dialog");
			YYPreferences.getInstance().setIsTanchu(myId);
		}
	}

	/**
	 * 头像设置
	 * 
	 * @param mImage
	 */
	private void setCurrentUserHead(ImageView mImage) {
		UserBase user = YYApplication.getInstance().getCurrentUser();
		// When the image is flagged with 10 or its URL names headcheck.jpg, the check placeholder
		// is shown first and setHeadImage then loads a replacement. OutOfMemoryError is caught on
		// its own because it is an Error, not an Exception.
		if (mImage != null && user != null) {// 设置头像
			try {
				Image portrait = user.getImage();
				if (portrait != null) {
					String url = portrait.getThumbnailUrl();
					if (Tools.hasPortrait(url)) {
						if (portrait.getIsMain() == 10
								|| (url != null && url.contains("headcheck.jpg"))) {
							mImage.setImageResource(R.drawable.check_head_g);
						}
						setHeadImage(mImage, url);
					}
				}
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	private DisplayMetrics dm =new DisplayMetrics();
	private float getTranslateWidth(View v) {  
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The division is integer division done before the subtraction. For example, a 1081 px
		// wide screen gives 540, and a right edge at 300 gives 240. The dm field is shared with
		// getRightTranslateWidth and is overwritten on every call.
		return dm.widthPixels / 2 - v.getRight();  
	}  

	private float getRightTranslateWidth(View v) {  
		// Same as getTranslateWidth but measured from the left edge. For example, a 1080 px screen
		// with a left edge at 700 gives −160.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		return dm.widthPixels / 2 - v.getLeft();  
	}
	private void setHeadImage(ImageView v, String url) {
		// A headcheck.jpg URL is swapped for the head URL kept in preferences before loading. The
		// size comes from the view's layout params, which can be MATCH_PARENT (−1) or WRAP_CONTENT
		// (−2) instead of pixels.
		if (!StringUtils.isEmpty(url)) {
			if (LogUtils.DEBUG)
				LogUtils.e("init =====url===" + url);
			if (url != null && url.contains("headcheck.jpg"))
				url = YYPreferences.getInstance().getHeadUrl();
			int width = v.getLayoutParams().width;
			int height = v.getLayoutParams().height;
			v.setTag(url);

			YYApplication.getInstance()
					.getImageLoader()
					.get(url,
							VolleyUtil.getImageListener(v, null,
									null), width, height, true);
		}
	}
	
	
	private void startInit() {
		// The block that follows therefore runs on every call.
		theFirstTime = true;
		if(theFirstTime)
		{
			btStart.setVisibility(View.INVISIBLE);
			ivTubiao.setVisibility(View.INVISIBLE);
			ivTubiao.setBackgroundDrawable(null);
			rlBehind.setVisibility(View.VISIBLE);
			rlOuyuView.setBackgroundDrawable(null);
			rlUpBehindPipei.setVisibility(View.VISIBLE);
			rlDownBehindPipei.setVisibility(View.VISIBLE);
			rlUpBehindPipei.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_up)));
			rlDownBehindPipei.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_down)));
			llBehindPipei.setVisibility(View.VISIBLE);
			llFront.setVisibility(View.VISIBLE);
			// The upper panels slide down by the gap between rlUp's bottom and rlPiPei's top, for
			// example 400 − 250 = 150 px. They then reverse once with REVERSE and a repeat count
			// of 1. The lower panels move up by rlDown's top minus rlPiPei's bottom.
			TranslateAnimation upTranslate = new TranslateAnimation(0, 0, 0,
					(rlPiPei.getTop() - rlUp.getBottom()));
			upTranslate.setRepeatMode(Animation.REVERSE);
			upTranslate.setRepeatCount(1);
			upTranslate.setDuration(1000);
			TranslateAnimation downTranslate = new TranslateAnimation(0, 0, 0,
					(-rlDown.getTop() + rlPiPei.getBottom()));
			downTranslate.setRepeatMode(Animation.REVERSE);
			downTranslate.setRepeatCount(1);
			downTranslate.setDuration(1000);
			downTranslate.setFillAfter(true);
			upTranslate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the panels have closed and reopened, the motions become clickable. The
					// null check covers startActivityRunnable having cleared them in the meantime.
					if(mLeft != null && mRight != null){
						mLeft.setIsClickable(true);
						mRight.setIsClickable(true);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// At the midpoint, where the panels meet, the front layer is hidden and its
					// panels are cleared, so only the panels behind travel back.
					llFront.setVisibility(View.INVISIBLE);
					rlUp.clearAnimation();
					rlDown.clearAnimation();
					rlUp.setBackgroundDrawable(null);
					rlDown.setBackgroundDrawable(null);
				}
			});
			// Any earlier run is cleared first, so starting a new round does not stack animations
			// on the same views.
			rlUpBehindPipei.clearAnimation();
			rlDownBehindPipei.clearAnimation();
			rlUp.clearAnimation();
			rlDown.clearAnimation();
			rlUp.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_up)));
			rlDown.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readDrawableBitmap(mContext, R.drawable.come_cross_down)));
			rlUpBehindPipei.startAnimation(upTranslate);
			rlDownBehindPipei.startAnimation(downTranslate);
			rlUp.startAnimation(upTranslate);
			rlDown.startAnimation(downTranslate);
			// mRight must already exist, which startMatching ensures by calling createMotion
			// first. These callbacks drive the rest of the round.
			mRight.setStopCallback(new StopCallback() {

				@Override
				public void stopHandler() {
					// The motion has stopped: the background and start image are shown again, the
					// result text is hidden, and the right portrait group gets the scale animation
					// whose end reveals the match.
					RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1, 4);
					RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
					ivbackground.setVisibility(View.VISIBLE);
					ivStart.setVisibility(View.VISIBLE);
					tvResult.setVisibility(View.INVISIBLE);
					rlright.startAnimation(mScalerAnimation());
				}

				@Override
				public void startHandler() {
					// The portrait size is cached the first time, so later match images load at
					// ivright's size.
					if (imageHeight == 0) {
						imageHeight = ivright.getLayoutParams().height;
					}

					if (imageWidht == 0) {
						imageWidht = ivright.getLayoutParams().width;
					}
					ivbackground.setVisibility(View.INVISIBLE);
					ivStart.setVisibility(View.INVISIBLE);
					// Allows one reveal for this new motion.
					theFirstClick = true;
				}
				@Override
				public void reRequestHandler() {
					// Each call sends the next request type until type 3 has been sent: 0→1, 1→2,
					// 2→3. A call with 3 resets the screen with the failure icon and logs the
					// failure.
					if(matchingType <= 2){
						matchingType++;
						RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(matchingType),RandomMatchingResponse.class, OuYuFragment.this);
					}else{
						matchingType=0;
						reStart(R.drawable.come_cross_failue);
						RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1, 5);
						RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
					}		
				}

				@Override
				public void addAnimationHandler() {
					 // The start is posted so the AnimationDrawable begins after the current
					 // frame. A running animation is stopped first so that it restarts from its
					 // first frame. The heart is hidden 1400 ms later.
					 ivXin.setBackgroundDrawable(ouYuAnimation);
					 ivXin.post(new Runnable(){
						 @Override
						public void run() {
							 ivXin.setVisibility(View.VISIBLE);
							if (ouYuAnimation.isRunning())
								ouYuAnimation.stop();
							ouYuAnimation.start();
						}
					 });
					 mhandler.postDelayed(runnable, 1400); 
				}
			});
		}
		// Starts only after the callbacks above are registered, so the motion can report back.
		mLeft.startMotion();// 启动左边动画效果
		mRight.startMotion();// 启动右边动画效果
	}
	private void stopInit() {
		// The null checks matter because startActivityRunnable clears both motions.
		if(mRight != null)// 停止右边动画效果
			mRight.stopMotion();
		if(mLeft != null)// 停止左边动画效果
			mLeft.stopMotion();
	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ivXin.setVisibility(View.INVISIBLE);
			// Also removes any other pending copy of this runnable, so only one hide is left
			// waiting.
			mhandler.removeCallbacks(runnable);
		}
	};
	Runnable startActivityRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the motions before leaving for the chat. A later stopInit then does nothing,
			// and the next startMatching rebuilds them.
			mLeft = null;
			mRight = null;
			mhandler.removeCallbacks(startActivityRunnable);
			startMessageContentActivity(mMsgBox,mMessage);// 匹配跳转
		}
	};
	Runnable RequestDelay = new Runnable() {
		@Override
		public void run() {
			mhandler.removeCallbacksAndMessages(RequestDelay);
			// Moves past the first request type, so the next response retries through the motion
			// rather than waiting again.
			matchingType ++;
			RequestApiData.getInstance().randomMatching(new RandomMatchingRequest(matchingType),RandomMatchingResponse.class, OuYuFragment.this);
		}
	};
	/**
	 * 得到影心动画
	 * 
	 * @return
	 */
	private Animation mScalerAnimation() {
		// A new Animation is built on each call. Its end places ivrightTwo and the glow view over
		// rlright's current bounds, shows them and starts the grow and fade animations. The chat
		// opens 1100 ms later.
		Animation scale = AnimationUtils.loadAnimation(mContext,R.anim.date_scaler);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if(theFirstClick){
					theFirstClick = false;
					reLayout(rlright, ivrightTwo);
					ivrightTwo.setVisibility(View.VISIBLE);
					reLayout(rlright, animationBackgound);
					animationBackgound.setVisibility(View.VISIBLE);
					Animation alphaanimation = AnimationUtils.loadAnimation(mContext,R.anim.date_alpha);
					Animation maxScale = AnimationUtils.loadAnimation(mContext,R.anim.max_scaler);
					maxScale.setFillAfter(true);
					maxScale.setAnimationListener(new MaximumsListener());
					animationBackgound.setAnimation(maxScale);
					mhandler.postDelayed(startActivityRunnable,1100);
					ivbackground.setAnimation(alphaanimation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		return scale;
	}

	private class MaximumsListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}
	
	/**
	 * Copies v's frame onto mView. For example, left 100, top 200 and a size of 300×300 give
	 * layout(100, 200, 400, 500).
	 */
	private void reLayout(View v, View mView) {// 重新设置layout
		int left = v.getLeft();
		int top = v.getTop();
		int width = v.getWidth();
		int height = v.getHeight();
		mView.layout(left, top, left + width, top + height);
	}

	/**
	 * Cached in each cell's tag, so a recycled cell skips findViewById.
	 */
	class Holder {
		ImageView ivComeCrossIcon;
		ImageView ivLook;
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<MsgBox> arrayList = new ArrayList<MsgBox>();
		MsgBox msgBox = new MsgBox();

		@Override
		public int getCount() {
			// Never more than pageSize cells: 20 rows loaded still show 5, and 3 rows show 3.
			return arrayList.size()<pageSize?arrayList.size():pageSize;
		}
		/**
		 * Appends to the list, so callers clear it first to avoid duplicate rows.
		 */
		public void setData(ArrayList<MsgBox> listMsgBoxs) {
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// The shared msgBox field is overwritten on every bind, so each cell's click listener
			// is given its own row.
			msgBox = getItem(position);
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_come_cross_chat,null);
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
					// The placeholder is set before any load, so a recycled cell does not show the
					// previous row's photo while the new one loads.
					if(isMan){
						holder.ivComeCrossIcon.setImageResource(R.drawable.come_cross_small_girl);
					}else{
						holder.ivComeCrossIcon.setImageResource(R.drawable.come_cross_small_man);
					}
					// The portrait is loaded as a square sized by the icon's layout width, through
					// the UGC image loader.
					int imageWH = holder.ivComeCrossIcon.getLayoutParams().width;
					Image image = userBase.getImage();
					if (image != null)
					{
						String url = image.getThumbnailUrl();
						holder.ivComeCrossIcon.setTag(url);
						if(Tools.hasPortrait(url)){
							if (!StringUtils.isEmpty(url))
								YYApplication.getInstance().getUGCImageLoader()
								.get(url,VolleyUtil.getImageListener(
												holder.ivComeCrossIcon,
												null, null),
												imageWH, imageWH, true);									
						}	
					}

					// The dot shows only for rows whose read flag is 0; GONE removes it from the
					// layout.
					if (msgBox.getIsRead() == 0)
						holder.ivLook.setVisibility(View.VISIBLE);
					else
						holder.ivLook.setVisibility(View.GONE);

						holder.ivComeCrossIcon
								.setOnClickListener(new BtnClick(msgBox,
										position));

				}
			}
			return convertView;
		}

	}

	/**
	 * Opens the chat for the row it was created with.
	 */
	private class BtnClick implements View.OnClickListener {

		private MsgBox msgBox;
		private int position;

		public BtnClick(MsgBox msgBox, int position) {
			this.msgBox = msgBox;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			startMessageContentActivity(msgBox);
		}
	}
	/**
	 * A refresh event reloads the strip through the same database-or-server path as the first
	 * load.
	 */
	public void onEventMainThread(RefreshMsgBoxEvent refreshMsgBoxEvent) {
		if (LogUtils.DEBUG) {
			LogUtils.e("ouy_头部 ：刷新信箱列表onRefreshData");
		}
		loadChatGrid();

	}
	@Override
	public void onDestroy() {
		EventBusHelper.getDefault().unregister(this);
		// A pending chat start or matching retry must not run once the screen is gone.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
