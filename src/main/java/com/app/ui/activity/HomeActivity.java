/*
 * Runs the main tabbed screen. On creation it routes the launch by the intent's "from" extra to
 * push targets, post-registration steps, or the PK or service screens. It then builds the bottom
 * tabs, uploads one location fix, preloads the message box and arms two Handler timers. The
 * say-hello timer checks the config limits, the stored task counters and the recommended-user list
 * before it shows its popup. The guide timer compares the last message-box id every two minutes
 * and shows a publish hint when the id has not changed. Network replies come through the shared
 * onSuccess and onFailure, keyed by API path, and onDestroy removes pending callbacks and releases
 * audio.
 */
package com.app.ui.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.ChangePersanolLetterTabEvent;
import com.app.event.RefreshMsgBoxEvent;
import com.app.event.StopGuidePublishTimerEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.event.UpdateNewReplyCountEvent;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.Image;
import com.app.model.LocationInfo;
import com.app.model.MsgBox;
import com.app.model.PayUrlCfg;
import com.app.model.PopupCfg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.db.DBTask;
import com.app.model.request.BatchInviteRequest;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.request.UploadLocationRequest;
import com.app.model.response.BatchInviteResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetMsgBoxListResponse;
import com.app.model.response.GetOyuCountTimeResponse;
import com.app.model.response.GetRegisterQAResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SayHiPopupDataResponse;
import com.app.model.response.UploadImgResponse;
import com.app.model.response.UploadLocationResponse;
import com.app.push.MyPush;
import com.app.receiver.AlarmReceiver;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.DatingTabFragment;
import com.app.ui.fragment.MySpaceYHBTabFragment;
import com.app.ui.fragment.PersonalLetterTabFragment;
import com.app.ui.fragment.SearchTabFragment;
import com.app.ui.fragment.YuanFenATabFragment;
import com.app.util.BitmapTool;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.app.widget.PopupGuidePublishView;
import com.app.widget.PopupSayHelloView;
import com.app.widget.dialog.AKeySendInvitationDialog;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.PublishDatingInterceptDialog;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.common.CommonUtil;
import com.yy.BasePreferences;
import com.yy.listener.AppRunningStateEvent;
import com.yy.listener.LocationUpdate;
import com.yy.listener.PlayEventListener;
import com.yy.model.TabMode;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.ExitUtils;
import com.yy.util.LogUtils;
import com.yy.util.PlaySound;
import com.yy.util.ViewUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.file.FileUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.InsertPictureDialog;
import com.yy.widget.TabFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import user_icon_intercept_dialog_layout.UserIconInterceptDialog;

public class HomeActivity extends YYBaseActivity implements NewHttpResponeCallBack,LocationUpdate,
		SearchTabFragment.ConditionShowTag,
		YuanFenATabFragment.GetYuanFenFragment,
		AKeySendInvitationDialog.OnCompleteListener,AudioManager.OnAudioFocusChangeListener{
	/**
	 * Tab ids handed to TabFragment; getCurrentTabId, setShowTab and the focus listener compare
	 * against these ids, not against tab indexes.
	 */
	public static final int HOME_TAB_YUANFEN = 1000;//ground
	public static final int HOME_TAB_SEARCH = 2000;//dating
	public static final int HOME_TAB_MESSAGE = 3000;
	public static final int HOME_TAB_MY_SPACE = 4000;
	public static final int HOME_TAB_NEAR_BY = 5000;
	public static final int HOME_TAB_RELEASE_DATING = 6000;
	/**声音状态*/
    /**
	 * 开始
     */
    public static final int AUDIO_PLAY = 1;
    /**
	 * 暂停
     */
    public static final int AUDIO_PAUSE = 2;
    /**
	 * 结束
     */
    public static final int AUDIO_STOP = 3;
	/**
	 * Bottom tab container found in init(); it is null until init runs, which is why setChangeTab,
	 * getCurrentTabId and the badge handlers check it first.
	 */
	private TabFragment actionBarFragment;
	/**
	 * Stays false until the first onResume, so the resume that follows onCreate skips the PK and
	 * update-info checks and only later resumes run them.
	 */
	private boolean isInit = false;
	/**
	 * Created lazily in preLoadMsgBox to post the message-box preload one second later; its
	 * pending post is removed and the field nulled in onDestroy.
	 */
	private Handler mHandler = null;
	/**
	 * Pending request to open PKActivity; set by isPush or by the recommend-list path, and reset
	 * by startPkActivity once the screen is opened.
	 */
	private boolean isShowPkActivity = false;
	/**
	 * The launch intent's "from" extra; read in onCreate and read again by init to pick the
	 * starting tab.
	 */
	private String from = null;
	/**
	 * User captured in onCreate for analytics binding, the push alias and the starting tab;
	 * currentUser is read again further down onCreate for the guide-timer check and by the guide
	 * runnable.
	 */
	private User myself = null;
	private boolean isShowVoice = false;
	/**
	 * Set in onCreate only for a user with gender 0, no VIP, no monthly flag, fewer than 20 bean
	 * currency and no dating; it decides whether startGTFPTimer runs.
	 */
	private boolean startGTFPTimerSwitcher = false;//是否启动发布约会提示运行
	
	/**
	 * Set by the search fragment through setConditionShowTag; once set, onKeyDown sends the back
	 * key there instead of showing the exit dialog.
	 */
	private SearchTabFragment searchTabFragment = null;
	/**
	 * Set through getFragment; onKeyDown consults it only when searchTabFragment is null.
	 */
	private YuanFenATabFragment yuanFen;

	/**
	 * Created in onCreate; play, pause, stop and release at the end of the class all null-check
	 * it.
	 */
	private PlaySound playSound;// 音频播放类
	/**
	 * Stream opened in hasPortrait for the avatar upload; it stays open while the upload runs and
	 * is closed in onSuccess or onFailure for "/photo/uploadImg".
	 */
	private FileInputStream mFileInputStream;
	/**
	 * Both popups are found in init(); the guide timer shows its popup only while the say-hello
	 * view is not visible.
	 */
	private PopupSayHelloView mShowSayHelloView;
	private PopupGuidePublishView mPopGuidePublishView;
	/**
	 * Used to request audio focus in onStart and to abandon it in releaseAudio.
	 */
	private AudioManager mAudioManager;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The guard object is created before super.onCreate when none exists yet, so it is in
		// place for everything that runs after.
		if(YYApplication.processGuarder == null){
			YYApplication.processGuarder = new Object();
		}
		super.onCreate(savedInstanceState);
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		playSound = new PlaySound();
		YYApplication.getInstance().startTime = System.currentTimeMillis();
		// Restores state directly from the creation bundle, before the content view is set by
		// init.
		onRestoreInstanceState(savedInstanceState);

		YYPreferences pref = YYPreferences.getInstance();
		//判断应用app被异常回收
		if (pref.isAppCrash()) {
			pref.setAppCrash(false);
			// Clears the flag first so the next launch starts normally, then leaves at once; none
			// of the registrations in the else branch happen.
			exit();
		} else {
			// Paired with the unregister calls in onDestroy; the receiver finishes this activity
			// when the close action is broadcast.
			EventBusHelper.getDefault().register(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.renmevo.CLOSE_HOME_ACTIVITY");
			registerReceiver(mReceiver, intentFilter);

			myself = YYApplication.getInstance().getCurrentUser();
			if(myself != null){
				// Binds the user id and the numeric gender, sent as text, to the analytics agent.
				UmsAgent.bindUserIdentifier(mContext, myself.getId());
				UmsAgent.bindSex(mContext, ""+myself.getGender());
			}

			if (LogUtils.DEBUG) {
				LogUtils.e("isOpenPush ====> "+pref.isOpenPush());
			}
			// Push is stopped when the user turned it off. When it is on and a user exists, a
			// stopped service is resumed and the alias is set to the user id; errors from the
			// resume check are ignored.
			if(!pref.isOpenPush()) {
				JPushInterface.stopPush(mContext);
			}
			if(pref.isOpenPush() && myself != null) {
				try {
					if(JPushInterface.isPushStopped(mContext)){
						JPushInterface.resumePush(mContext);
					}
				} catch (Exception e) {

				}
				MyPush.setAlias(myself.getId());
			} 

			// Announces start-up with a broadcast that nothing in this class receives.
			Intent forkIntent = new Intent("com.renmevo.yyhl.start.fork");
			this.sendBroadcast(forkIntent);

			final YYApplication application = YYApplication.getInstance();

			from = this.getIntent().getStringExtra("from");
			ArrayList<UserBase> listMembers = application.getListRecommendMember();
			if (LogUtils.DEBUG) {
				LogUtils.e("from ============>" + from+", isShowAsk4Info " + pref.isShowAsk4Info()+", isAppCrash "+pref.isAppCrash()
						+", listMembers " + listMembers);
			}

			// Push origins are handled by isPush, which starts the target screen; after such a
			// launch every notification this app posted is cancelled.
			if(this.isPush(from, this.getIntent())){
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			} else if("ask4info".equals(from)){
				// Post-registration path. For gender 0, the intercept-image flag wins:
				// FinishQaUploadImageActivity opens and the flag is reset to 0. Next comes the
				// recommend flag, which opens RecommendExplainActivity. Otherwise the upload-image
				// screen opens only when registration Q&A data exists. Any other gender goes to
				// FemaleRegisterChooseDatingActivity. PK is switched off in both the field and the
				// application.
				pref.setShowAsk4Info(true);
                UmsAgent.bindIsRegist(mContext,"true");
				if(application.getCurrentUser() != null){
					if(application.getCurrentUser().getGender() == 0){
						if(application.getIsShowInterceptImg() != 1) {
							if (application.getIsShowRecommendDialog() != 1) {
								GetRegisterQAResponse registerQA = application.getRegisterQA();
								if (registerQA != null) {
									Intent intent = new Intent(mContext, MaleRegisterUploadImageActivity.class)
											.putExtra("gender", myself.getGender());
									startActivity(intent);
								}
							}else{
								//推荐认知说明
								Intent intent = new Intent(this, RecommendExplainActivity.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent(this, FinishQaUploadImageActivity.class);
							startActivity(intent);
							application.setIsShowInterceptImg(0);
						}
				   	} else{
						Intent intent = new Intent(mContext,FemaleRegisterChooseDatingActivity.class);
						startActivity(intent);
					}
				}
				isShowPkActivity = false;
				application.isTanchu = false;
			}
			else{
				// Ordinary launch, and the first match wins. Gender 1 with complete info opens the
				// woman-info intercept screen. Otherwise a non-empty recommend list opens PK at
				// once, and startPkActivity clears the flag again. Otherwise the service flag
				// opens RedNServiceActivity; with none of these, the user is marked as not newly
				// registered for analytics.
				if(myself != null && myself.getGender() == 1 && Tools.isCompleteUserInfo(myself)){
					startInterceptWomanInfoActivity(true);
				} else if(listMembers != null && listMembers.size() > 0){
					isShowPkActivity = true;
					application.isTanchu = true;
					startPkActivity();
				} else if(application.getIsShowService() == 1){
				    Intent intent = new Intent(this,RedNServiceActivity.class);
				    startActivity(intent);
				}else{
					UmsAgent.bindIsRegist(mContext,"false");
				}
			}

			// The callback removes itself as a login-time observer after its first delivery, so it
			// runs at most once.
			application.initFirstLoginTime(new RenmeVoDb.IGetDBCallBack<String>() {
				@Override
				public void callBack(String loginTime) {
					if (LogUtils.DEBUG) {
						LogUtils.e("HomeActivity首次登录时间：" + loginTime);
					}
					application.removeLoginTimeObserver(this);
				}
			});
			// init must run before anything touches actionBarFragment or the popup views. The
			// unread count posted from the DB callback below lands on the message tab through
			// onEventMainThread(UpdateMsgCountEvent).
			init();

			final RenmeVoDb db = RenmeVoDb.getInstance();
			db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
				@Override
				public void callBack(Integer count) {
					EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
				}
			});
			currentUser = YYApplication.getInstance().getCurrentUser();
			// Registers for a single location fix; update() detaches and stops on the first
			// delivery.
			application.attachLocationUpdate(this);
			startLocation();//开始定位
			// Loads the message box from the server only when the local store reports it is not
			// yet initialised.
			preLoadMsgBox();
			//判断是否需要引导发布约会
			if(currentUser != null && currentUser.getGender() == 0 &&
					currentUser.getIsVipUser() == 0 && currentUser.getIsMonthly() == 0 &&
					currentUser.getBeanCurrencyCount() < 20 && currentUser.getDating() == null){
				startGTFPTimerSwitcher = true;
			}
			//启动引导发布约会定时器
			if(startGTFPTimerSwitcher){
				if(LogUtils.DEBUG){
					LogUtils.e(" 第一次引导发布约会timer","time："+System.currentTimeMillis() / 1000);
				}
				// The first guide check runs two minutes from now; see startGTFPTimer.
				startGTFPTimer();
			}
			// 取得配置后启动打招呼弹窗定时
			application.getConfigInfo(mContext, new IGetConfigToDoCallBack() {
				@Override
				public void getConfigToDo(GetConfigInfoResponse data) {
					// isShowSayHelloDialog is called first because it loads the popup config
					// (count limit, interval, enabled flag) into fields. startShowSyDialogTimer
					// posts nothing unless that flag came back enabled.
					isShowSayHelloDialog();
					startShowSyDialogTimer();
				}
			});
		}
	}
	
	/**
	 * 改变Tab
	 */
	public void setChangeTab(){
		// Selects the YUANFEN tab; does nothing before init has found the tab bar.
		if(actionBarFragment != null){
			actionBarFragment.setShowTab(HomeActivity.HOME_TAB_YUANFEN);
		}
		
	}

	private void startInterceptWomanInfoActivity(boolean isLogin){
		startActivity(new Intent(this, InterceptWomanInfoActivity.class));
	}
	/**
	 * One-shot handler: it detaches and stops location before looking at the result, so a null fix
	 * ends locating without an upload. The upload is sent without a callback, so its reply is not
	 * handled here.
	 */
	@Override
	public void update(BDLocation location) {
		// 上传地理信息
		final YYApplication application = YYApplication.getInstance();
		application.detachLocationUpdate(this);
		stopLocation();
		if (location != null) {
			LocationInfo uploadLocation = new LocationInfo(location.getAddrStr(),
					location.getProvince(),
					location.getCity(), location.getCityCode(),
					location.getDistrict(),location.getStreet(), location.getStreetNumber(),
					location.getLatitude(),
					location.getLongitude(), location.getRadius(),
					location.getOperators(), location.getLocType(), location.getNetworkLocationType());

			if (LogUtils.DEBUG) {
				LogUtils.e("定位信息", location.getAddrStr()+"|"+
						location.getProvince()+"|"+
						location.getCity()+"|"+ location.getCityCode()+"|"+
						location.getDistrict()+"|"+location.getStreet()+"|"+
						location.getStreetNumber()+"|"+
						location.getLatitude()+"|"+
						location.getLongitude()+"|"+location.getRadius()+"|"+
						location.getOperators()+"|"+location.getLocType()+"|"+
						location.getNetworkLocationType());
			}
			RequestApiData.getInstance().uploadLocation(
					new UploadLocationRequest(uploadLocation),
					UploadLocationResponse.class);
		}
	}

	/**
	 * Returns true only for the five push origins; each starts a screen and sets isShowPkActivity,
	 * so a later onResume opens PK. "noticeOuyStart" instead requests the countdown data, handled
	 * in onSuccess, and returns false. Any other value returns false with no effect. A null intent
	 * falls back to the activity's own.
	 */
	private boolean isPush(String from, Intent fromIntent){
		if(fromIntent == null){
			fromIntent = this.getIntent();
		}
		boolean isPush = false;
		// Relaunches this activity with "showMsgTab"; when that arrives through onNewIntent it
		// switches to the message tab.
		if("pushNewMessage".equals(from)){
			Intent intent = new Intent(mContext,HomeActivity.class);
			intent.putExtra("from", "showMsgTab");
			startActivity(intent);
			if(fromIntent.hasExtra("msgId")) {
				UmsAgent.onCBtn(this,"jpushClickTrue2",fromIntent.getStringExtra("msgId"));
			}
			isPush = true;
			isShowPkActivity = true;
		}else if("pushNotice".equals(from)){
			Intent intent = new Intent(mContext,HomeActivity.class);
			intent.putExtra("userBase", fromIntent.getSerializableExtra("userBase"));
			intent.putExtra("from", "adminMessage");
			startActivity(intent);
			isPush = true;
			isShowPkActivity = true;
		}else if("pushUserSpace".equals(from)){
			Intent intent = new Intent(mContext,MemberSpaceActivity.class);
			intent.putExtra("userBase", fromIntent.getSerializableExtra("userBase"));
			intent.putExtra("from", "pushUserSpace");
			startActivity(intent);
			isPush = true;
			isShowPkActivity = true;
		}else if("pushWapUrl".equals(from)){
			Intent intent = new Intent(mContext,WebViewActivity.class);
			intent.putExtra("from", "pushWapUrl");
			intent.putExtra("url", fromIntent.getSerializableExtra("url"));
			startActivity(intent);

			// The slide-in animation is applied only above API level 4.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
				overridePendingTransition(R.anim.in_from_right, 0);
			}

			isPush = true;
			isShowPkActivity = true;
		}else if("pushNewReplyMsg".equals(from)){
			Intent intent = new Intent(mContext,NearbyNewReplyActivity.class);
			startActivity(intent);
			isPush = true;
			isShowPkActivity = true;
		}else if("noticeOuyStart".equals(from)){
			// Asynchronous; the reply is handled in onSuccess under "/user/getOyuCountTime".
			RequestApiData.getInstance().getOyuCountTime(GetOyuCountTimeResponse.class,this);
			isPush = false;
		}
		return isPush;
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the current tab fragment's own; any failure
		// in the fragment call is only printed.
		super.onBackPressed();
		try {
			actionBarFragment.getCurrentFragment().onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动PK
	 */
	private void startPkActivity(){
		// Clears the pending flag, so one request opens PKActivity only once.
		if(isShowPkActivity){
			Intent intent = new Intent(mContext,PKActivity.class);
			startActivity(intent);
			isShowPkActivity = false;
		}
	}

	public void init() {
		// Sets up the layout, the tab bar and the popup views that the timer, badge and dialog
		// code later read.
		this.setContentView(R.layout.new_home_layout);

		actionBarFragment = (TabFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.tab_bar_fragment);
		// Starting tab code: 1 for yuanfen, 2 for dating, 3 for message, 4 for my space. The
		// "from" checks run after the gender check, so a gender-1 user opened from
		// "pushNewMessage" ends with code 3, not 2. "pushRecall" takes the intent's "code" extra,
		// default 1.
		int code = 1;
		if(myself != null && myself.getGender() == 1){
			code = 2; //女性默认约聊
		}
		if("pushNewMessage".equals(from)) {
			code = 3;
		} else if ("pushRecall".equals(from)) {
			code = this.getIntent().getIntExtra("code", 1);
		}
		// Tabs in display order; the last constructor argument marks the tab selected at start.
		// The publish tab, built without it, is a middle button with an empty fragment, and its
		// action runs in the focus listener.
		ArrayList<TabMode> listTabModes = new ArrayList<TabMode>();

		TabMode tabMode = new TabMode(HOME_TAB_YUANFEN,
				R.drawable.tab_1_selector, "同城", R.color.tab_text_color_selector,
				new YuanFenATabFragment(), code == 1);
		listTabModes.add(tabMode);

		tabMode = new TabMode(HOME_TAB_SEARCH,
				R.drawable.tab_2_selector, "约会", R.color.tab_text_color_selector,
				new DatingTabFragment(), code == 2);
		listTabModes.add(tabMode);
		/**增加VIP会员发布约会入口*/
		tabMode = new TabMode(HOME_TAB_RELEASE_DATING,
				R.drawable.tab_2_selector, "发布", R.color.tab_text_color_selector,
				new MyFragment() {
					@Override
					protected void onVisible(boolean isInit) {
					}
				});
		tabMode.setMidButton(true);
		listTabModes.add(tabMode);

		tabMode = new TabMode(HOME_TAB_MESSAGE,
				R.drawable.tab_3_selector, "消息",
				R.color.tab_text_color_selector,
				new PersonalLetterTabFragment(), code == 3);
		listTabModes.add(tabMode);

		tabMode = new TabMode(HOME_TAB_MY_SPACE,
				R.drawable.tab_4_selector, "我",
				R.color.tab_text_color_selector,
				new MySpaceYHBTabFragment(), code == 4);
		listTabModes.add(tabMode);

		// Called on every tab change with the new tab's id.
		actionBarFragment.createTab(this, listTabModes, new TabFragment.IFocusChangeListener() {

			@Override
			public void OnFocusChange(int currentTabId, int tabIndex) {
				// The message tab hides the head menu and the publish tab leaves it alone. Every
				// other tab refreshes it: my space places it at offset 0, the rest below the
				// action bar height.
				if(currentTabId == HOME_TAB_MESSAGE){
					closeHeadMenu();
				}else if(currentTabId == HOME_TAB_RELEASE_DATING){//发布约会

				}else{
					refreshHeadMenu();
					if(currentTabId == HOME_TAB_MY_SPACE){
						updateHeadMenuTop(0);
					}else{
						int height = (int) getResources().getDimension(R.dimen.action_bar_height);
						updateHeadMenuTop(height);
					}
				}

				final User user = YYApplication.getInstance().getCurrentUser();
				if (user != null) {
					// Global analytics pay flag: 1 when the user is monthly or has 20 or more bean
					// currency, else 0; recomputed on each tab switch.
					if(user.getIsMonthly()==1||user.getBeanCurrencyCount()>=20){
						UmsAgent.isPay = 1;
					}else{
						UmsAgent.isPay = 0;
					}

				}
				// Each switch clears the bitmap cache and refreshes the message polling alarm
				// before the per-tab analytics click.
				BitmapTool.recycleBitmapCache();
				AlarmReceiver.refreshLoopMsg();

				switch (currentTabId) {
					case HOME_TAB_YUANFEN:
						UmsAgent.onCBtn(mContext, "yuanFenTab");
						break;
					case HOME_TAB_SEARCH:
						UmsAgent.onCBtn(mContext, "searchTab");
						break;
					case HOME_TAB_MESSAGE:
						UmsAgent.onCBtn(mContext, "msgBoxTab");
						break;
					case HOME_TAB_MY_SPACE:
						UmsAgent.onCBtn(mContext, "mySpaceTab");
						break;
					case HOME_TAB_NEAR_BY:
						UmsAgent.onCBtn(mContext, "nearbyTab");
						break;
					// Same gate as publishDating(). A gender-0 user with no VIP, no monthly flag
					// and fewer than 20 bean currency who already has a dating gets the intercept
					// dialog, whose button opens the monthly purchase page when the config has
					// one. Everyone else goes through hasPortrait.
					case HOME_TAB_RELEASE_DATING: {
						final User user2 = YYApplication.getInstance().getCurrentUser();
						if (user2 != null) {
							if (user2.getGender() == 0 &&
									user2.getIsVipUser() == 0 &&
									user2.getIsMonthly() == 0 &&
									user2.getBeanCurrencyCount() < 20) {
								if (user2.getDating() != null) {
									PublishDatingInterceptDialog dialog = new PublishDatingInterceptDialog();
									dialog.setSelectBtnListener(new PublishDatingInterceptDialog.SelectBtnListener() {
										@Override
										public void selectBtn() {
											UmsAgent.onCBtn(mContext, "publishDatingWriteLettersRechangeClick");
											final YYApplication application = YYApplication.getInstance();
											GetConfigInfoResponse configInfo = application.getConfigInfo();
											if (configInfo != null) {
												PayUrlCfg payUrlCfg = configInfo.getPayUrlCfg();
												if (payUrlCfg != null) {
													showWebViewActivity(payUrlCfg.getBuyMonthlyUrl(), "购买VIP会员");
												}
											}
										}
									});
									dialog.show(getSupportFragmentManager(), "dialog");
								} else {
									hasPortrait(user2);
								}
							}  else {
								hasPortrait(user2);
							}
						}
					}
				}
			}
		});

		// The popups are looked up after setContentView; the guide popup's action opens fast
		// publish with from "1".
		mShowSayHelloView = (PopupSayHelloView) findViewById(R.id.popup_say_hello_view);
		mPopGuidePublishView = (PopupGuidePublishView) findViewById(R.id.popup_guide_publish);
		mPopGuidePublishView.setOnGuidePublishListener(new PopupGuidePublishView.IOnGuidePublishListener() {
			@Override
			public void onGuidePublish() {
				startActivity(new Intent(mContext, FastPublishDatingActivity.class).putExtra("from", "1"));
			}
		});
	}

	//判断是否有头像，有的话，跳过选择图片弹窗，直接选择go活着see
	private void hasPortrait(User user){
		// A thumbnail that Tools.hasPortrait accepts skips the dialog and opens the publish-type
		// screen. Otherwise the avatar dialog offers type 1 (publish without a photo) or picking a
		// photo to crop and upload.
		if(user != null ){
			Image image = user.getImage();
			if (image != null && Tools.hasPortrait(image.getThumbnailUrl())){
				startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class));
			}else{
				UserIconInterceptDialog dialog = new UserIconInterceptDialog();
				dialog.show(getSupportFragmentManager(), "dialog");
				dialog.setSelectBtnListener(new UserIconInterceptDialog.SelectBtnListener() {
					@Override
					public void selectBtn(int type) {
						if (type == 1) {
							// For type 1, a gender-0 user with no VIP, no monthly flag and fewer
							// than 20 bean currency, whose last guide check saw no message-box
							// change, goes to fast publish. Others go to the publish-type screen;
							// both open with from "1".
							if(haveNewMsgInGuideTime && user.getGender() == 0 &&
									user.getIsVipUser() == 0 &&
									user.getIsMonthly() == 0 &&
									user.getBeanCurrencyCount() < 20){
								startActivity(new Intent(mContext, FastPublishDatingActivity.class).putExtra("from", "1"));
							}else{
								startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", "1"));
							}
						} else {
							showInsertCropHeadImageDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {
								@Override
								public void onAddImageFinish(String imagePath, Bitmap bitmap) {
									try {
										// 上传选择的图片
										if (!StringUtils.isEmpty(imagePath)) {
											// The file name goes along as the upload's suffix
											// argument with the open stream. The reply comes back
											// to this activity, where the stream is closed.
											String imageSuffix = FileUtils.getFileName(imagePath);
											mFileInputStream = new FileInputStream(
													new File(imagePath));
											RequestApiData.getInstance()
													.uploadImg(new UploadImgRequest(
																1, mFileInputStream,
																imageSuffix),
															UploadImgResponse.class,
															HomeActivity.this);
										}
									} catch (Exception e) {
												e.printStackTrace();
									}
								}
							});
						}
					}
				});
			}

		}
	}
	
	/**
	 * True while the say-hello popup is visible.
	 */
	public boolean isShowSayHelloView() {
		return ViewUtils.isVisible(mShowSayHelloView);
	}
	
	public int getCurrentTabId() {
		// Returns -1 before init has set up the tab bar, otherwise the current tab's id.
		return actionBarFragment == null? -1 : actionBarFragment.getCurrentTabId();
	}
	
	@Override//碎片监听屏幕底部搜索页导航启动
	public void setConditionShowTag(SearchTabFragment tag) {
		searchTabFragment = tag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key precedence: search fragment, then yuanfen fragment, then the exit dialog; other
		// keys are ignored. The method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchTabFragment != null) { //如果绑定了导航，则执行这里监听
				searchTabFragment.onBackPressed();
			} else if (yuanFen != null) {
				yuanFen.onBackPressed();
			} else {
				exitAppDialog();
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Exit flag 1 leaves at once. A set crash flag is cleared and also leaves. Otherwise the
		// new intent's "from" is routed: push origins as in onCreate, then the tab switches or the
		// admin-message screen.
		int flag = intent.getIntExtra("exit_flag", 0);
		if(LogUtils.DEBUG){
			LogUtils.e("onNewIntent退出应用"+ flag);
		}
		if(flag == 1){
			setExit(true);
			exit();
		}
		else{
			final YYPreferences pref = YYPreferences.getInstance();
			if(pref.isAppCrash()){
				pref.setAppCrash(false);
				setExit(true);
				exit();
				return;
			}

			String from = intent.getStringExtra("from");
			if(LogUtils.DEBUG){
				LogUtils.e("onNewIntent from "+ from);
			}

			if(this.isPush(from, intent)){
				//取消通知
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			}else if("mySpace".equals(from)){
				
				//切换到我的空间
				if(actionBarFragment != null){
					actionBarFragment.setShowTab(HOME_TAB_MY_SPACE);
				}
			}else if("showMsgTab".equals(from)){
				//切换到消息Tab
				if(actionBarFragment != null){
					actionBarFragment.setShowTab(HOME_TAB_MESSAGE);
				}
				// Tells the message tab fragment to change its inner tab; the event's arguments
				// are passed as given.
				EventBusHelper.getDefault().post(new ChangePersanolLetterTabEvent(true,1));
			}else if("adminMessage".equals(from)){
				// Opens the admin message with the passed user, then selects the message tab
				// beneath it.
				Intent i = new Intent(mContext,MessageContentActivity.class);
				i.putExtra("userBase", intent.getSerializableExtra("userBase"));
				i.putExtra("from", "adminMessage");
				startActivity(i);
				if(actionBarFragment != null){
					actionBarFragment.setShowTab(HOME_TAB_MESSAGE);
				}
			}
		}
		// super.onNewIntent runs last and does not replace getIntent(), so later reads of the
		// launch intent still see the original one.
		super.onNewIntent(intent);
	}
	
	private void exit(){
		// Cancels pending requests and clears the member before finishing. The process is killed
		// only on API level 8 or lower; newer versions just finish.
		RequestApiData.getInstance().cancelAllTask();
		clearCurrentMember();
		if(mContext != null){
			MobclickAgent.onKillProcess(mContext);
		}
		this.finish();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(LogUtils.DEBUG){
			LogUtils.d("home onResume isInit "+isInit+", isShowPkActivity "+isShowPkActivity);
		}
		// The first resume only marks init done; later resumes open a pending PK and show update
		// info.
		if(isInit){
			if(isShowPkActivity){
				startPkActivity();
			}
		}

		if(isInit){
			showUpdateVersionInfo();
		}
		if(!isInit){
			isInit = true;
		}
		// Runs on every resume, but the dialog appears once per set flag because showOneYuanDialog
		// resets the flag to 0 after showing it.
		showOneYuanDialog();
	}

	private void showOneYuanDialog(){
		final YYApplication application = YYApplication.getInstance();
		// Shown only when the flag is 1, the config and pay config exist and the URL is non-empty;
		// OK opens the URL in a web view.
		if(application.getIsShowOneYuanDialog() == 1) {
			GetConfigInfoResponse response = application.getConfigInfo();
			if(response != null){
				PayUrlCfg payUrlCfg = response.getPayUrlCfg();
				if(payUrlCfg != null){
					final String oneYuanBuyUrl = payUrlCfg.getOneYuanBuyUrl();
					if(!StringUtils.isEmpty(oneYuanBuyUrl)){
						DialogFragment dialogFragment = CommonDiaLog.newOneYuanInstance(new CommonDiaLog.DialogListener() {
							@Override
							public void onClickOk() {
								showWebViewActivity(oneYuanBuyUrl,"活动详情");
							}

							@Override
							public void onClickCancel() {
							}
						});
						dialogFragment.show(getSupportFragmentManager(),"dialog");
						application.setIsShowOneYuanDialog(0);
					}
				}
			}

		}
	}

	@Override
	protected boolean canShowHeadMenu() {
		return true;
	}

	@Override
	protected boolean isTrace() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mAudioManager != null){
			// Music focus is requested on each start and given up only in onDestroy through
			// releaseAudio; losses are handled in onAudioFocusChange.
			mAudioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown order is event bus, audio, receiver, say-hello timer, preload handler, guide
		// timer, then all pending requests. Unregister errors are ignored and the field is nulled
		// so the receiver is not unregistered twice.
		super.onDestroy();
		EventBusHelper.getDefault().unregister(this);
		releaseAudio();
		if(mReceiver != null){
			try {
				unregisterReceiver(mReceiver);
			}catch(Exception e){

			}
			mReceiver = null;
		}
		if(showSayHelloWindowsTimer != null) {
			if (showSayHelloWindowsRun != null) {
				showSayHelloWindowsTimer.removeCallbacks(showSayHelloWindowsRun);
				showSayHelloWindowsRun = null;
			}
			showSayHelloWindowsTimer = null;
		}
		if(mHandler != null){
			if(mRunnable != null){
				mHandler.removeCallbacks(mRunnable);
				mRunnable = null;
			}
			mHandler = null;
		}
		stopAndDestroyGTFPTimer();
		RequestApiData.getInstance().cancelAllTask();
	}

	/**
	 * Abandons focus, then stops and releases the player.
	 */
	public void releaseAudio(){
		if(mAudioManager != null){
			mAudioManager.abandonAudioFocus(this);
		}
		stop();
		release();
	}

	/**
	 * Unlike stopGTFPTimer, this nulls both the handler and the runnable.
	 */
	private void stopAndDestroyGTFPTimer(){
		// With the handler nulled, later stopGTFPTimer calls do nothing and the next
		// startGTFPTimer creates a fresh handler.
		if(guideToFastPublishTimer != null) {
			if (showGTFPWindowsRun != null) {
				guideToFastPublishTimer.removeCallbacks(showGTFPWindowsRun);
				showGTFPWindowsRun = null;
			}
			guideToFastPublishTimer = null;
		}
	}

	/**
	 * Removes pending checks but keeps the handler and runnable, so the timer can be posted again.
	 */
	private void stopGTFPTimer(){
		if(guideToFastPublishTimer != null) {
			if (showGTFPWindowsRun != null) {
				guideToFastPublishTimer.removeCallbacks(showGTFPWindowsRun);
			}
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		// A loading dialog is shown only for the leave-message and batch-invite calls; onSuccess
		// and onFailure dismiss it.
		if("/nearby/sendLeaveMsg".equals(apiName)){
			showLoadingDialog("正在发送");
		}else if("/msg/batchInvite".equals(apiName)){
			showLoadingDialog("正在邀约");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// When popup user data arrives, the fetch flag clears so startShowSyDialogTimer can post
		// again. A non-empty list is stored in the application and the timer restarts; an empty
		// list leaves the timer unposted.
		if("/recommend/sayHiPopupData".equals(apiName)){
			isGetListMemberBase = false;
			if(object instanceof SayHiPopupDataResponse){
				SayHiPopupDataResponse recommendData = (SayHiPopupDataResponse)object;
				ArrayList<UserBase> listMemberBase = recommendData.getListUser();
				if (listMemberBase != null && listMemberBase.size() > 0) {
					YYApplication application = YYApplication.getInstance();
					application.setListMemberBase(listMemberBase);
					startShowSyDialogTimer();
				}
			}
		} else if (!"/msg/sayHello".equals(apiName)) {
			// The say-hello reply skips this block and only gets the shared cleanup at the end.
			if("/photo/uploadImg".equals(apiName)){
				if (object instanceof UploadImgResponse) {
					final UploadImgResponse uploadInfo = (UploadImgResponse)object;
					if(uploadInfo != null){
						Image image = uploadInfo.getImage();
						if (image != null) {
							final User user = YYApplication.getInstance().getCurrentUser();
							if(user != null){
								List<Image> listImage = user.getListImage();
								if(listImage != null){
									// The new photo goes to the front of the user's image list,
									// and the list is created when absent. Then a toast confirms
									// and the publish-type screen opens.
									listImage.add(0, image);
									user.setListImage(listImage);
								}else{
									ArrayList<Image> list = new ArrayList<>();
									list.add(0, image);
									user.setListImage(list);
								}
							}
							Tools.showToast( "上传图片成功!");
							startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class));
						}
					}
				}
				// The stream opened for the upload in hasPortrait is closed here, after the upload
				// reply (onFailure closes it when the upload fails).
				if(mFileInputStream != null){
					try {
						mFileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if("/msg/batchInvite".equals(apiName)){
				if (object instanceof BatchInviteResponse) {
					BatchInviteResponse batchResponse = (BatchInviteResponse)object;
					Tools.showToast(batchResponse.getMsg());
				}
			} else if (apiName.equals("/user/getOyuCountTime")) {
				if(object instanceof GetOyuCountTimeResponse){
					GetOyuCountTimeResponse response = (GetOyuCountTimeResponse)object;
					String fastDatingUrl = response.getUrl();
					// A non-empty URL opens the web page; otherwise the countdown response is
					// passed to OuYuMainActivity.
					if(!TextUtils.isEmpty(fastDatingUrl)){
						showWebViewActivity(fastDatingUrl, "fastDatingUrl","快速约会");
					}else{
						Intent intent = new Intent(mContext, OuYuMainActivity.class);
						intent.putExtra("ouy_count_time_response", response);
						startActivity(intent);
					}

				}
			}
		}

		// Only the finished request leaves the pending list; another one of this screen still under way goes on.
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// Dismisses the dialog, clears the popup fetch flag or closes the upload stream depending
		// on the API, then shows the server's message.
		dismissLoadingDialog();
		if("/recommend/sayHiPopupData".equals(apiName)){
			isGetListMemberBase = false;
		} else if ("/photo/uploadImg".equals(apiName) && mFileInputStream != null) {
			try {
				mFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Tools.showToast(strMsg);
	}

	private boolean showSayHelloDialog(){
		// Returns whether a popup is due; the runnable reposts the six-minute check only when this
		// is true.
		boolean isShow = isShowSayHelloDialog();
		if(LogUtils.DEBUG){
			// Debug only: logs the caller's file, method and line taken from the stack trace.
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			String flag = stackTrace[1].getFileName() + "->" + stackTrace[1].getMethodName() + "->" + stackTrace[1].getLineNumber()+":";
			String output = String.format("[%s] %s",flag,"isShowSayHelloDialog 是否显示打招呼弹窗 ："+isShow);
			LogUtils.v(PopupSayHelloView.TAG,output);
		}
		if(isShow){
			if (actionBarFragment != null) {
				// Places the popup 20 dp above the tab bar.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mShowSayHelloView.getLayoutParams();
				int marginBottom = Tools.dp2px(20f);
				params.bottomMargin = actionBarFragment.getTabLayoutHeight() + marginBottom;
				mShowSayHelloView.setLayoutParams(params);
			}
			if(LogUtils.DEBUG){
				LogUtils.v(PopupSayHelloView.TAG,"showSayHelloDialog 是否正在加载数据isLoadSyDialogData： "+isLoadSyDialogData);
			}
			// isLoadSyDialogData stays true from the moment a popup shows until the user answers
			// or the member list runs out. A due check during that time keeps the timer going
			// without starting a second popup.
			if(isLoadSyDialogData){
				isShow = true;
			}else {
				isLoadSyDialogData = true;
				mShowSayHelloView.showSayHelloDialog();
				mShowSayHelloView.setOnSayHelloListener(new PopupSayHelloView.IOnSayHelloListener() {

					// Sends the greeting to the shown user, with the reply handled in onSuccess,
					// and frees the popup for the next check.
					@Override
					public void onClickSayHello(String userId) {
						//发送打招呼给当前用户
						RequestApiData.getInstance().sayHello(new SayHelloRequest(userId, 6),
								SayHelloResponse.class, HomeActivity.this);
						isLoadSyDialogData = false;
					}

					@Override
					public void onClickNotSayHello(String userId) {
						// Declining cancels the pending check and posts a new one-minute wait.
						if(showSayHelloWindowsTimer != null && showSayHelloWindowsRun != null) {
							showSayHelloWindowsTimer.removeCallbacks(showSayHelloWindowsRun);
						}
						startShowSyDialogTimer();//不打招呼，重新启动定时器
						if (LogUtils.DEBUG) {
							LogUtils.v(PopupSayHelloView.TAG, "点击onClickNotSayHello了，5分钟后在显示打招呼弹窗");
						}
						isLoadSyDialogData = false;
					}

					@Override
					public void showAllMemberDataOk() {
						// When the popup has shown all members, the timer is removed and nulled on
						// the UI thread, so no further checks run.
						isLoadSyDialogData = false;
						//数据就显示完了关闭后台定时
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (showSayHelloWindowsTimer != null) {
									if (showSayHelloWindowsRun != null) {
										showSayHelloWindowsTimer.removeCallbacks(showSayHelloWindowsRun);
										showSayHelloWindowsRun = null;
									}
									showSayHelloWindowsTimer = null;
								}
							}
						});

					}
				});
			}
		}
		return isShow;
	}

	private void startShowSyDialogTimer(){
		// Posts the next check one minute later, only while config enables the popup and no
		// user-list fetch is running; the handler is created on first use.
		if(isShowSayHelloDialog){
			if(!isGetListMemberBase) {
				if (showSayHelloWindowsTimer == null) {
					showSayHelloWindowsTimer = new Handler();
				}
				showSayHelloWindowsTimer.postDelayed(showSayHelloWindowsRun, SHOW_SAY_HELLO_FIRST_DELAY_MILLIS);
			}
		}
	}


	/**
	 * One minute until a fresh check, and six minutes between checks once a popup has been shown.
	 */
	private final int SHOW_SAY_HELLO_FIRST_DELAY_MILLIS = 1 * 60 * 1000;//首次显示打招呼时间延迟毫秒
	private final int SHOW_SAY_HELLO_DEFAULT_DELAY_MILLIS = 6 * 60 * 1000;//默认显示牌招呼时间为6分钟

	/**
	 * Limits loaded by isShowSayHelloDialog; 0 means not loaded, so config is read again while
	 * either one is still 0.
	 */
	private int mMaxSayHelloCount = 0;
	private int mShowSyDialogTime = 0;
	/**
	 * Popup enabled flag from config; it is refreshed only while one of the limits above is still
	 * 0.
	 */
	private boolean isShowSayHelloDialog = false;

	/**
	 * True while the popup user list is being fetched; it blocks startShowSyDialogTimer until the
	 * reply or failure clears it.
	 */
	private boolean isGetListMemberBase = false;//是否正在获取SayHei的用户,默认FALSE
	private Handler showSayHelloWindowsTimer = null;
	/**
	 * Set when a visible popup is hidden because the message tab is current.
	 */
	private boolean isShowMessageTab = false;
	private boolean isLoadSyDialogData = false;
	/**
	 * Each run shows the popup through showSayHelloDialog and, when one was due, schedules the
	 * next check six minutes on.
	 */
	private Runnable showSayHelloWindowsRun = new Runnable() {

		@Override
		public void run() {
			if(LogUtils.DEBUG){
				LogUtils.e(PopupSayHelloView.TAG, "后台1分钟或5分钟检测是否打招呼");
			}
			if(showSayHelloDialog()){
				showSayHelloWindowsTimer.postDelayed(showSayHelloWindowsRun, SHOW_SAY_HELLO_DEFAULT_DELAY_MILLIS);//给第二个用户弹窗
			}
		}
	};

	/**
	 * Loads config if needed, then reads today's count and last greeting time from the stored
	 * task. It returns true only when the count is under the limit, the message tab is not
	 * current, the popup is hidden, users are available and the interval has passed. Example:
	 * limit 10, count 5, dating tab, hidden popup, users loaded. An elapsed interval gives true;
	 * otherwise a new one-minute check is posted and false is returned.
	 */
	private boolean isShowSayHelloDialog(){
		boolean result = false;
		YYApplication application = YYApplication.getInstance();
		if(mMaxSayHelloCount == 0 || mShowSyDialogTime == 0) {
			GetConfigInfoResponse configInfo = application.getConfigInfo();
			if (configInfo != null) {
				PopupCfg popupCfg = configInfo.getPopupCfg();
				if (popupCfg != null) {
					if(mMaxSayHelloCount == 0) {
						mMaxSayHelloCount = popupCfg.getMaxSayHelloCount();
					}
					if(mShowSyDialogTime == 0) {
						mShowSyDialogTime = popupCfg.getShowPopupInterval();
					}
					isShowSayHelloDialog = popupCfg.getIsShowSayHelloDialog() == 1;
				}
			}
		}
		if (isShowSayHelloDialog) {
			RenmeVoDb db = RenmeVoDb.getInstance(mContext);
			DBTask task = db.getTaskState();
			if (task != null) {
				int sayHelloCount = task.getShowSayHelloDialogCount();
				String lastSayHelloTime = task.getLastSayHelloTime();
				if(LogUtils.DEBUG){
					LogUtils.v(PopupSayHelloView.TAG,"每天最多打多少个招呼mMaxSayHelloCount "+mMaxSayHelloCount);
					LogUtils.v(PopupSayHelloView.TAG,"2次打招呼之间时间间隔mShowSyDialogTime "+mShowSyDialogTime);
					LogUtils.v(PopupSayHelloView.TAG,"今天打招呼数sayHelloCount "+sayHelloCount);
					LogUtils.v(PopupSayHelloView.TAG,"距离上一次打招呼时间lastSayHelloTime "+lastSayHelloTime);
					LogUtils.v(PopupSayHelloView.TAG,"距离上次打招呼是否小于3分钟 "+DateUtils.isTimeMatch(lastSayHelloTime, mShowSyDialogTime));
				}
				if (sayHelloCount < mMaxSayHelloCount) {
					PopupSayHelloView showSayHelloView = (PopupSayHelloView) findViewById(R.id.popup_say_hello_view);
					if(LogUtils.DEBUG){
						LogUtils.v(PopupSayHelloView.TAG,"当前tab " + getCurrentTabId() + ", showSayHelloView getVisibility " + showSayHelloView.getVisibility());
					}
					// When the message tab is current, a visible popup is hidden instead.
					if(getCurrentTabId() != HOME_TAB_MESSAGE){ //已经切换到消息Tab, 所有入口的弹出窗都不显示(提前隐藏)
						if(showSayHelloView.getVisibility() != View.VISIBLE){
							// May start a user fetch as a side effect; see isHasSayHiUsers.
							if(isHasSayHiUsers()) {
								//距离上次打招呼已超过配置的时间间隔
								if(!DateUtils.isTimeMatch(lastSayHelloTime , mShowSyDialogTime)) {
									result = true;
								}else{
									//未超过时间间隔，启动定时器
									startShowSyDialogTimer();
								}
							}
						}
					} else{
						if(showSayHelloView.getVisibility() == View.VISIBLE){
							isShowMessageTab = true;
							showSayHelloView.setVisibility(View.GONE);
						}
					}
				} else {
					if (LogUtils.DEBUG) {
						LogUtils.e(PopupSayHelloView.TAG,"打招呼够20个了");
					}
				}
			}
		}

		return result;
	}

	/**
	 * With no stored members it requests them (the reply arrives in onSuccess) and returns false.
	 * The fetch flag keeps the timer from posting until that reply or a failure.
	 */
	private boolean isHasSayHiUsers(){
		boolean result = false;
		final YYApplication application = YYApplication.getInstance();
		ArrayList<UserBase> listMemberBase = application.getListMemberBase();
		if(listMemberBase == null || listMemberBase.size() == 0) {
			RequestApiData.getInstance().sayHiPopupData(SayHiPopupDataResponse.class,this);
			isGetListMemberBase = true;
		} else {
			if (LogUtils.DEBUG) {
				LogUtils.v(PopupSayHelloView.TAG,"isShowSayHelloDialog listMemberBase "
						+  (listMemberBase!=null ? listMemberBase.size() : "null"));
			}
			if (listMemberBase != null && listMemberBase.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 更新附近消息数
	 * @param event
     */
	public void onEventMainThread(UpdateNewReplyCountEvent event){
		// Shows the count as the badge on the tab with the nearby id.
		if(event != null){
			int msgCount = event.getMsgCount();
			if (actionBarFragment != null) {
				actionBarFragment.showMessageNum(HOME_TAB_NEAR_BY, msgCount);
			}
		}
	}


	public void onEventMainThread(AppRunningStateEvent event){
		if(event != null){
			// Acts only while the screen is on. Coming to the foreground refreshes polling and
			// keeps a non-empty end time. Going to the background restarts the notification alarm,
			// saves the previous end time, stamps a new one and reports leaving to analytics.
			PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);  
			boolean isScreenOn = pm.isScreenOn();  
			if(isScreenOn){
				if(event.isRunningForeground()){
					AlarmReceiver.refreshLoopMsg();
					if(!StringUtils.isEmpty(UmsAgent.end_time)) {
						BasePreferences.getInstance().setUmsPreTime(UmsAgent.end_time);
					}
				}else{
					AlarmReceiver.stopNotificationAlarm();
					AlarmReceiver.startNotificationAlarm();
					BasePreferences.getInstance().setUmsPreTime(UmsAgent.end_time);
					UmsAgent.end_time = CommonUtil.getTime();
					UmsAgent.onLeave(mContext);
				}
			}
		}
	}


	public void onEventMainThread(UpdateMsgCountEvent event){
		if(event != null){
			int msgCount = event.getMsgCount();
			
			// The same count updates the launcher shortcut and the message tab badge.
			Tools.updateShortcut(msgCount);
			if (actionBarFragment != null) {
				actionBarFragment.showMessageNum(HOME_TAB_MESSAGE, msgCount);
			}
		}
	}
	
	public void onEventMainThread(AKeySendInvitationDialogEvent event){
		// Only invitations from the dating tab with at least one user and a label open the dialog;
		// onComplete then receives the chosen users.
		if(AKeySendInvitationDialog.FROM_DATING_TAB.equals(event.getFlag()) && event.getListUsers() != null
				&& event.getListUsers().size() > 0 && event.getLabel() != null){
			AKeySendInvitationDialog dialog = AKeySendInvitationDialog.newInstance(event.getFlag(), event.getListUsers(), event.getDatingId(), event.getLabel());
			dialog.setOnCompleteListener(this);
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}
	
	public void exitAppDialog(){
		String title = "";
		String message = "";
		String ok = "";
		String cancel = "";
		String sure="";
		
		// The text depends on the stored task. With count 9 and 0 exits the message praises
		// today's count, and under 8 it encourages. From 2 exits, with isSeeAgain 0, a
		// recommendation offer with a look button appears and isLookAgain is set. Otherwise, or
		// from 20 greetings on, a plain confirm appears.
		final RenmeVoDb db = RenmeVoDb.getInstance();
		DBTask task = db.getTaskState();
		if (task != null) {
			int sayHelloCount = task.getShowSayHelloDialogCount();
			int exitTimes = task.getExitTimes();
			int isSeeAgain = task.getIsSeeAgain();

			// The colour int is written in decimal into the font tag.
			int highlightColor = getResources().getColor(R.color.yhb_theme_color);
			if (sayHelloCount < 20) {

				if (exitTimes < 2) {
					title = "提示";
					if (sayHelloCount >= 8) {
						message = "您今天应约了<font color="
								+ highlightColor + ">"
								+ sayHelloCount + "个约会</font>，好样的，表现真棒！";
					} else {
						message = "您今天应约<font color="
								+ highlightColor + ">"
								+ sayHelloCount + "个约会</font>，继续努力哦~";
					}
					sure="确认退出应用吗？";
					isLookAgain = false;

				} else {
					if (isSeeAgain == 0) {
						if (YYPreferences.getInstance().getGender() == 0) {
							title = "一大波美女来袭！";
						} else {
							title = "一大波帅哥来袭！";
						}
						message = "新鲜出炉，还冒热气呢~";
						sure="您确定要退出应用么？";
						ok = "去看看";
						cancel = "确定退出";

						isLookAgain = true;
					} else {
						title = "提示";
						message = "确认退出应用吗？";
					}
				}

			} else {
				title = "提示";
				message = "确认退出应用吗？";
			}
		} else {
			title = "提示";
			message = "确认退出应用吗？";
		}


		// The strings are passed in order: title, message, confirm line, ok, cancel; the type
		// value 5 is passed as given.
		DialogFragment dialogFragment = CommonDiaLog.newInstance(5, new String[]{title, message,sure, ok, cancel},
				new CommonDiaLog.DialogListener() {
					@Override
					public void onClickOk() {
						// With the offer showing, OK opens the recommendation screen and records
						// isSeeAgain 1, so the offer does not return. Otherwise OK counts one more
						// exit and leaves through ExitUtils.
						RenmeVoDb db = RenmeVoDb.getInstance(mContext);
						DBTask task = db.getTaskState();
						if (task != null) {
							//第一次退出，弹出去看看
							if (isLookAgain) {
								Intent intent = new Intent(mContext,ExitRecommendActivity.class);
								startActivity(intent);
								isLookAgain = false;
								task.setIsSeeAgain(1);
								db.saveTaskState(task);

							} else {
								setExit(true);
								task.setExitTimes(task.getExitTimes()+1);
								db.saveTaskState(task);
								ExitUtils exitUtils = new ExitUtils(mContext);
								exitUtils.exit(getLocalClassName());
								YYApplication.getInstance().setChangeLocationCancel(false);
							}
						} else {
							setExit(true);
							ExitUtils exitUtils = new ExitUtils(mContext);
							exitUtils.exit(getLocalClassName());
						}
					}
					@Override
					public void onClickCancel() {
						//弹出去看看，再去选择退出
						if(isLookAgain) {
							// Reached only in the offer case: cancel counts this exit and leaves;
							// in the plain dialog cancel does nothing here.
							if (task != null) {
								task.setExitTimes(task.getExitTimes() + 1);//第一次退出记录的是去看看，第2次是真正退出
								db.saveTaskState(task);
							}
							setExit(true);
							ExitUtils exitUtils = new ExitUtils(mContext);
							exitUtils.exit(getLocalClassName());
						}
					}
				});
		dialogFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * True while the exit dialog shows the look-again offer; read by its button handlers.
	 */
	private boolean isLookAgain = false;
	/**
	 * Finishes this activity when the close action is broadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.renmevo.CLOSE_HOME_ACTIVITY".equals(action)) {
				HomeActivity.this.finish();
			}
		}
	};
	/**
	 * Posted by preLoadMsgBox one second after the store reports it is not initialised.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			preload();
		}
	};

	/**
	 * Called by the yuanfen fragment to register itself for back-key handling.
	 */
	@Override
	public void getFragment(YuanFenATabFragment yuanFenFragment) {
		if(LogUtils.DEBUG){
			LogUtils.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>yuanFengetFragment");
		}
		yuanFen = yuanFenFragment;
	}

	public boolean isYuanFenTab() {
		return getCurrentTabId() == HOME_TAB_YUANFEN;
		
	}


	/**
	 * Asks the local store whether the message box was initialised; if not, it posts the server
	 * preload one second later.
	 */
	private void preLoadMsgBox(){
		final RenmeVoDb db = RenmeVoDb.getInstance();
		db.isInitMsgBox(new RenmeVoDb.IGetDBCallBack<Boolean>() {
			@Override
			public void callBack(Boolean result) {
				if(!result){
					if(mHandler == null){
						mHandler = new Handler();
					}
					mHandler.postDelayed(mRunnable, 1000);
				}
				
			}
		});
	}
	
	private void preload(){
		// Fetches page 1 with 200 entries; the reply goes to MsgBoxResponses, not to this
		// activity's callbacks.
		RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(1, 200),
				GetMsgBoxListResponse.class, new MsgBoxResponses());
	}
	
	/**
	 * Handles only the preload reply; it shows no dialog and ignores failures.
	 */
	private class MsgBoxResponses implements NewHttpResponeCallBack{

		@Override
		public void onResponeStart(String apiName) {
			
		}

		@Override
		public void onLoading(String apiName, long count, long current) {
			
		}

		@Override
		public void onSuccess(final String apiName, final Object object) {
			final RenmeVoDb db = RenmeVoDb.getInstance();
			if("/msg/getMsgBoxList".equals(apiName)){
				if(object instanceof GetMsgBoxListResponse){
					GetMsgBoxListResponse response = (GetMsgBoxListResponse)object;
					YYPreferences pref = YYPreferences.getInstance();
					// Stores the last message time and box id; the guide timer compares this id to
					// detect new messages. A non-empty list is saved asynchronously, then the
					// unread count is recomputed and posted and the head menu refreshed.
					pref.setMessageTime(response.getLastTime());
					pref.setMessageBoxId(response.getLastMsgBoxId());
					ArrayList<MsgBox> listMsgBoxs = response.getListMsgBox();
					if (listMsgBoxs != null && listMsgBoxs.size() > 0) {
						db.saveMessageBoxAsync(listMsgBoxs, new RenmeVoDb.ISaveOkListener() {

							@Override
							public void onSaveOk() {
								db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
									@Override
									public void callBack(Integer count) {
										EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
									}
								});
								refreshHeadMenu();
							}
						});
					}
				}
			}
		}

		@Override
		public void onFailure(String apiName, Throwable t, int errorNo,
				String strMsg) {
		}
	}

	@Override
	public void onComplete(ArrayList<UserBase> arr, String datingId) {
		// Collects the chosen users' ids; a null or empty list still sends the invite, with no
		// ids.
		ArrayList<String> listId = new ArrayList<String>();
		if(arr != null && arr.size() > 0){
			for(UserBase user : arr){
				listId.add(user.getId());
			}
		}
		RequestApiData.getInstance().batchInvite(
				new BatchInviteRequest(listId, datingId),
				BatchInviteResponse.class,HomeActivity.this);
	}

	/**发布约会点击事件*/
	public void publishDating(){
		// Same gate as the publish tab in init's focus listener.
		final User user2 = YYApplication.getInstance().getCurrentUser();
		if (user2 != null) {
			if (user2.getGender() == 0 &&
					user2.getIsVipUser() == 0 &&
					user2.getIsMonthly() == 0 &&
					user2.getBeanCurrencyCount() < 20) {
				if (user2.getDating() != null) {
					PublishDatingInterceptDialog dialog = new PublishDatingInterceptDialog();
					dialog.setSelectBtnListener(new PublishDatingInterceptDialog.SelectBtnListener() {
						@Override
						public void selectBtn() {
							UmsAgent.onCBtn(mContext, "publishDatingWriteLettersRechangeClick");
							final YYApplication application = YYApplication.getInstance();
							GetConfigInfoResponse configInfo = application.getConfigInfo();
							if (configInfo != null) {
								PayUrlCfg payUrlCfg = configInfo.getPayUrlCfg();
								if (payUrlCfg != null) {
									showWebViewActivity(payUrlCfg.getBuyMonthlyUrl(), "购买VIP会员");
								}
							}
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
				} else {
					hasPortrait(user2);
				}
			} else {
				hasPortrait(user2);
			}
		}
	}

	//引导发布约会
	private Handler guideToFastPublishTimer = null;
	/**
	 * Two minutes between guide checks.
	 */
	private final int SHOW_GTFP_VIEW_DELAY_MILLIS = 2 * 60 * 1000;
	/**
	 * Message-box id seen at the last check; it starts as "0" and is reloaded from preferences on
	 * every start.
	 */
	private String preReceiveMsgBoxId = "0"; //前一个接受到的消息 默认为"0"
	//是否在引导发布约会时间里没有收到新消息，得到新消息时重置为false
	private boolean haveNewMsgInGuideTime = false;
	/**
	 * Records the current message-box id as the baseline and posts the first check two minutes
	 * later; the handler is created on first use.
	 */
	private void startGTFPTimer(){
		if(guideToFastPublishTimer == null){
			guideToFastPublishTimer = new Handler();
		}
		preReceiveMsgBoxId = YYPreferences.getInstance().getMessageBoxId();
		if(LogUtils.DEBUG){
			LogUtils.e("引导发布约会","引导轮询开启开启之前的消息id："+preReceiveMsgBoxId);
		}
		guideToFastPublishTimer.postDelayed(showGTFPWindowsRun,SHOW_GTFP_VIEW_DELAY_MILLIS);

	}
	/**
	 * Runs every two minutes and stops for good once the user has a dating, through the stop
	 * event. Otherwise an unchanged box id marks a quiet period and shows the guide popup for 5
	 * seconds, unless the say-hello popup is visible. A changed id becomes the new baseline;
	 * either way the next check is posted.
	 */
	private Runnable showGTFPWindowsRun = new Runnable() {
		@Override
		public void run() {
			if(LogUtils.DEBUG){
				LogUtils.e("引导发布约会","2分钟检测一次走轮询前"+preReceiveMsgBoxId);
				LogUtils.e("引导发布约会timer","time:"+System.currentTimeMillis()/1000);
			}
			//已发布约会后，不再引导
			if(currentUser != null && YYApplication.getInstance().getCurrentUser().getDating() != null) {
				EventBusHelper.getDefault().post(new StopGuidePublishTimerEvent());
			}else{
				YYPreferences pref = YYPreferences.getInstance();
				if(preReceiveMsgBoxId.equals(pref.getMessageBoxId())){
					haveNewMsgInGuideTime = true;
					// The guide popup is placed 20 dp above the tab bar at wrap-content size.
					if((mShowSayHelloView.getVisibility() != View.VISIBLE) && (actionBarFragment != null )){
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPopGuidePublishView.getLayoutParams();
						int marginBottom = Tools.dp2px(20f);
						params.bottomMargin = actionBarFragment.getTabLayoutHeight() + marginBottom;
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						mPopGuidePublishView.setLayoutParams(params);
						mPopGuidePublishView.setVisibility(View.VISIBLE);
						//5秒后消失
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(LogUtils.DEBUG){
									LogUtils.e("引导发布约会","10s无点击关闭");
								}
								mPopGuidePublishView.setVisibility(View.GONE);
							}
						},5000);
					}
					if(LogUtils.DEBUG){
						LogUtils.e("引导发布约会","没有新信");
					}
				}else{
					preReceiveMsgBoxId = pref.getMessageBoxId();
					haveNewMsgInGuideTime = false;
				}
				if(LogUtils.DEBUG) {
					LogUtils.e("引导发布约会","2分钟检测一次走轮询后"+preReceiveMsgBoxId);
				}
				guideToFastPublishTimer.postDelayed(showGTFPWindowsRun,SHOW_GTFP_VIEW_DELAY_MILLIS);
			}
		}
	};



	/**当需要开启定时，重置时间*/
	public void onEventMainThread(RefreshMsgBoxEvent event){
		if(LogUtils.DEBUG){
			LogUtils.e(" 重启引导发布约会timer","time："+System.currentTimeMillis()/1000);
		}
		// Only a value of 1 restarts the guide. stopGTFPTimer removes pending posts but keeps the
		// handler and runnable, so startGTFPTimer can post again.
		if(event.getRestartFastPublishRunable() == 1) {
			stopGTFPTimer();
			startGTFPTimer();
		}
	}
	/**停止引导发布约会*/
	public void onEventMainThread(StopGuidePublishTimerEvent event){
		// Removes and nulls the timer, so guiding resumes only if a later restart event calls
		// startGTFPTimer.
		if(event != null) {
			stopAndDestroyGTFPTimer();
		}
	}

    @Override
    public void onAudioFocusChange(int focusChange) {
		// Stops playback when focus is lost for good or for a while; a stopped player is left
		// alone, and ducking losses are not acted on.
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
			if(audioStatus != AUDIO_STOP){
				stop();
			}
		}
    }
    /**
	 * 播放声音，带进度监听
	 *

	 * @param path 播放地址
	 */
	public void play(String path) {
		// The status is set before the player call, even when no player exists.
		audioStatus = AUDIO_PLAY;
		if (playSound != null)
			playSound.start(path);
	}

    /**
	 * 重新播放音频
	 */
	public void reStart() {
		audioStatus = AUDIO_PLAY;
		if (playSound != null)
			playSound.reStart();
	}

	/** 暂停播放 */
	public void pause() {
		audioStatus = AUDIO_PAUSE;

		if (playSound != null)
			playSound.pause();
	}

	/** 声音播放停止 */
	public void stop() {
		// Errors from the player's stop are swallowed; the status becomes AUDIO_STOP only when a
		// player exists.
		if (playSound != null) {
			try {
				playSound.stop();
			} catch (Exception ex){
				if(LogUtils.DEBUG){
					ex.printStackTrace();
				}
			}

			audioStatus = AUDIO_STOP;
		}
	}

	/** 释放内存 */
	public void release() {
		if (playSound != null) {
			playSound.release();
		}
	}

	/** 取得音频控制的状态 */
	public int getAudioStatus() {
		return audioStatus;
	}

	/** 取得音频是否正在播放 */
	public boolean isPlaying() {
		// False when no player exists.
		return playSound != null ? playSound.isPlaying() : false;
	}

	public void setPlaySoundListener(PlayEventListener listener) {
		if (playSound != null) {
			playSound.setEventListener(listener);
		}
	}

	/**
	 * Starts as AUDIO_STOP and is set by play, reStart, pause and stop; onAudioFocusChange reads
	 * it to skip an already stopped player.
	 */
	private int audioStatus = AUDIO_STOP;
}
