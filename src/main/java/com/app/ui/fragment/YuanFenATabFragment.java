/*
 * Runs the yuanfen tab of HomeActivity: a pull-to-refresh list of member cells, three per row,
 * with a rotating advert banner above it, a slide-in province/city picker and a separate entry
 * view (img_oyu) that animates after the list sits idle. Network pages go through RequestApiData
 * with this fragment as callback, are stored in YYApplication's yuanfen cache, and are read back
 * page by page through getYuanfen, whose results are routed into onSuccess under the name
 * "localYuanfen" to fill YFMemberAdapter. Location changes from the picker, a position check or a
 * ChangeInfoEvent all update the user's area and restart loading from page one. The flags isInit,
 * isRefresh and isCloseDialog, together with the counters loadPageNum and index, decide when the
 * loading dialog closes, when the adapter is cleared and which page is asked for next. EventBus
 * registration happens in onInitCreated and ends in onDestroy. The host activity must be a
 * HomeActivity that also implements GetYuanFenFragment.
 */
package com.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.business.YYDataPool;
import com.app.event.ChangeInfoEvent;
import com.app.event.ChangeMatcherEvent;
import com.app.event.EventRecommend;
import com.app.event.EventVoiceRecording;
import com.app.event.LocationChangeEvent;
import com.app.event.RefreshYuanFenAdvertEvent;
import com.app.event.SayHelloEvent;
import com.app.event.ShowOuyEnterEvent;
import com.app.event.UploadUserImageEvent;
import com.app.listener.IHeadMenuObserver;
import com.app.model.AdapterModeMember;
import com.app.model.Advert;
import com.app.model.Area;
import com.app.model.Dating;
import com.app.model.IdNamePair;
import com.app.model.Image;
import com.app.model.MatcherInfo;
import com.app.model.PayUrlCfg;
import com.app.model.ReplyCfg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.Yuanfen;
import com.app.model.request.GetYuanfenRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.request.UploadMyInfoRequest;
import com.app.model.response.CheckPositionResponse;
import com.app.model.response.GetAdvertResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetOyuCountTimeResponse;
import com.app.model.response.GetYuanfenResponse;
import com.app.model.response.InviteToTaResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.model.response.UploadMyInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.ChoosePublishDatingTypeActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.OuYuMainActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.FileCache;
import com.app.util.cache.YYPreferences;
import com.app.widget.OyuEntranceView;
import com.app.widget.PopupRecommendUser;
import com.app.widget.UploadUserImage;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.HaveHeadUserVoice;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.app.widget.dialog.ManUploadPortrait;
import com.app.widget.pickerView.PickerView;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.DialogTools;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.LoadingDialog;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance receives every HTTP result it requests (the apiName string picks the branch in
 * onSuccess and onFailure), the list's pull and load-more gestures, invite dialog dismissals,
 * message sends and head menu visibility changes.
 */
public class YuanFenATabFragment extends MyFragment implements InviteToTaDialog.DismissClickListener, NewHttpResponeCallBack ,PullRefreshListView.IXListViewListener,InviteToTaMessageDialog.SendMessageListener,IHeadMenuObserver{

	/**
	 * Page size sent with every GetYuanfenRequest this fragment makes, both on the first load and
	 * on refresh or load-more.
	 */
	public static final int initSize = 84;

	/**
	 * Set in onCreate by casting getActivity(), so the fragment works only inside a HomeActivity.
	 */
	private HomeActivity mContext;

	private PullRefreshListView mListView;
	private LinearLayout changeLocationLayout; 
	private View adDividView;
	private View space4HeadMenuView;
	private YFMemberAdapter adapter;

	/**
	 * Adverts from the last getAdvert response; mIndex is the one on show, mAdverInterval is the
	 * rotation delay in seconds, and mRunnable, posted on mHandler, advances the banner.
	 */
	private ArrayList<Advert> mListAdv;
	private int mIndex;
	private long mAdverInterval;
	private Handler mHandler;
	private Runnable mRunnable;
	private View mAdverTiseIv;
	/**
	 * Advert on the banner now; the banner click hands it to Advert.Tool.execAdvert.
	 */
	private Advert advert;
	/**
	 * One-based page number read from the YYApplication cache through getYuanfen; refresh puts it
	 * back to 1 and onLoadMore raises it before each read.
	 */
	private int index = 1;
	/**
	 * Area sent with each yuanfen request; it is taken from the user's own area, or from the
	 * picker or the location prompt once the user confirms.
	 */
	private Area mArea = null;
	/**
	 * Set by refreshYuanFenData; the next "localYuanfen" result clears the adapter first, scrolls
	 * to the top and then resets it.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a request was started with a loading dialog that the fragment must close itself;
	 * a getYuanfen success turns it into isCloseDialog, and a failure or a back-press cancel
	 * clears it.
	 */
	private boolean isInit = false;
	private boolean isCloseDialog = false;	
	/**
	 * Count of network pages requested since the last refresh. It is raised before each request
	 * and lowered again on failure, so a retry asks for the same page; a value of 1 on success
	 * means the cache is replaced instead of appended.
	 */
	private int loadPageNum = 0;
	private TextView net_error;
	/**
	 * False while a page load is running; onLoadMore starts nothing until a success or failure
	 * sets it back.
	 */
	private boolean isLoadNetDataCompleted = true;
	private int scrollPos = -1;
	private int scrollTop = -1;
	public UploadUserImage userImage;
	private PopupRecommendUser popupRecommendUser;
	private HaveHeadUserVoice newFragment;
	private UserBase mUserBase;
	/**
	 * Set by an UploadUserImageEvent; the next onVisible or onResume closes the upload image popup
	 * and clears it.
	 */
	private boolean isUploadEvent;



	private OyuEntranceView img_oyu;
	private Animation animationOut;
	private Animation animationEnter;

	private ActionBarFragment actionBarFragment;
	private GetYuanFenFragment fragmentHost;
	private PickerView pickerProvince;
	private PickerView pickerCity;
	private YYDataPool pool;
	private View view;
	private String[] arrProvinces;
	private String[] arrCity;
	private ArrayList<IdNamePair> cityList; 
	private ArrayList<IdNamePair> provinceList;
	private IdNamePair cityPair;
	private IdNamePair provincePair;
	private int indexCity;
	private int indexProvince;
	/**
	 * Last ChangeMatcherEvent from the bus, kept until onVisible; if it reports a change there,
	 * the list reloads and the field is cleared.
	 */
	private ChangeMatcherEvent matcherEvent;
	private int dist = 0;

	public ChangeMatcherEvent getMatcherEvent() {
		return matcherEvent;
	}

	/**
	 * A saved recommended user comes back from the key written in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (HomeActivity) getActivity();
		// The saved recommended user is shown once the view exists (onCreateView).
		if(savedInstanceState != null) {
			UserBase userBase = (UserBase) savedInstanceState.getSerializable("userbase_recommend");
			if(userBase != null) {
				mUserBase = userBase;
			}
		}

	}

	/**
	 * The view is inflated only once and reused on later calls; the AgePickerTheme wrapper styles
	 * the whole layout, picker included.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view == null) {
			Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),R.style.AgePickerTheme);
			LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
			view = localInflater.inflate(R.layout.yuanfen_layout, container,false);
			if (mUserBase != null) {
				showRecommendUser(mUserBase);
			}
		}
		// The reused view may still hang in the container of an earlier call; Android lets a view
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Read by initOyu: the entry view starts running only once a view has been created.
		isRunning = true;
		// Registers this fragment with the menu window so update() mirrors its visibility onto
		// space4HeadMenuView.
		if(((YYBaseActivity)getActivity()).getMenuWindow() != null){
			((YYBaseActivity)getActivity()).getMenuWindow().setObserver(YuanFenATabFragment.this);
		}
		adDividView = view.findViewById(R.id.divid);
		space4HeadMenuView = view.findViewById(R.id.dynamic_menu_view );
		return view;
	}

	/**
	 * Shows the HaveHeadUserVoice dialog at most once per fragment (newFragment guard), and only
	 * when the voice config flag is 1, the user has a real portrait, has gender 1 and the config's
	 * voice URL is empty.
	 */
	private void showHasHeadUserVoice(){
		ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
		if (mReplyCfg != null
				&& isHaveHead()
				&& mReplyCfg.getHasImgUploadVoice() == 1
				&& YYApplication.getInstance().getCurrentUser().getGender() == 1
				&& TextUtils.isEmpty(mReplyCfg.getVoiceUrl())){
			if(newFragment == null){
				newFragment = HaveHeadUserVoice.newInstance();
				newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
			}

		}
	}
	/**
	 * A portrait counts as real unless its URL ends with one of the default image names checked
	 * below or contains the no-head name.
	 */
	private boolean isHaveHead(){
		YYApplication application =  YYApplication.getInstance();
		if(application != null){
			User member = application.getCurrentUser();
			if(member != null && member.getImage() != null){
				String portraitUrl = member.getImage().getImageUrl();
				if (!portraitUrl.endsWith("girl122.png")
						&& !portraitUrl.endsWith("man122.png") && !portraitUrl.contains("nohead1.png"))
					return true;
			}
		}
		return false;

	}

	@Override
	public boolean isSaveState() {
		return false;
	}

	/**
	 * The first visibility does the full setup. Later ones reload the list if a ChangeMatcherEvent
	 * is pending, otherwise they only reload the adverts, which also restarts a banner rotation
	 * stopped in setUserVisibleHint or onStop.
	 */
	@Override
	protected void onVisible(boolean isInit) {
		if (isInit) {
			onInitCreated();
			showHasHeadUserVoice();
			if(((YYBaseActivity)getActivity()).getMenuWindow() != null){
				((YYBaseActivity)getActivity()).getMenuWindow().setObserver(YuanFenATabFragment.this);
			}
		} else {

			if (img_oyu != null) {
				img_oyu.runOyu();
			}

			if (matcherEvent != null && matcherEvent.getIsChange()) {

				// The area is read again because the pending change may have moved the user's
				// area; isInit lets the getYuanfen success close the dialog opened here.
				mArea = getYFArea();

				mContext.showLoadingDialog("获取缘分信息中...");

				refreshYuanFenData();
				YYApplication.getInstance().setChangeLocationCancel(false);
				matcherEvent = null;
				this.isInit = true;
			}else {
				// 重新加载广告数据
				loadAdvertise();
			}
		}
		if(isUploadEvent){
			isUploadEvent = false;
			if(userImage != null){
				userImage.close();
			}
		}

		// The welcome dialog is shown once for gender 0 users; setting the flag to 0 keeps it from
		// showing again.
		if (YYApplication.getInstance().getIsShowWelcomeDialog() == 1
				&& YYApplication.getInstance().getCurrentUser().getGender() == 0) {
			CommonDiaLog.newInstance(17, "", null)
			.show(getActivity().getSupportFragmentManager());
			YYApplication.getInstance().setIsShowWelcomeDialog(0);
		}

		// Here isInit is the parameter, not the field: on every later visibility the location
		// panel is closed through onBackPressed.
		if (!isInit)
			onBackPressed();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When the tab is hidden, the banner rotation stops; the next loadAdvertise builds a new
		// runnable.
		if (!isVisibleToUser && mRunnable != null){
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
		// Keeps the spacer under the head menu in step with the menu window's current visibility.
		if(getActivity() != null && ((YYBaseActivity)getActivity()).getMenuWindow() != null){
			int visibility = ((YYBaseActivity)getActivity()).getMenuWindow().getVisibility();
			if(space4HeadMenuView != null && space4HeadMenuView.getVisibility() != visibility)
				space4HeadMenuView.setVisibility(visibility);
		}
	}

	/**
	 * mArea must be set before initPickerView, because the picker picks its starting province and
	 * city from it; init() must run first so the views used below exist.
	 */
	public void onInitCreated() {
		mArea = getYFArea();

		initAnimation();

		actionBarFragment = (ActionBarFragment) getChildFragmentManager()
				.findFragmentById(R.id.yf_action_bar_fragment);
		actionBarFragment.setTitleName(mContext.getResources().getString(R.string.str_yuan_fen));
		// The right button toggles the picker panel: it is shown with the enter animation, and
		// hidden through the out animation, whose end listener sets it GONE.
		actionBarFragment.setRightBtn(R.drawable.yf_location_icon, "选择城市",
				new ActionBarFragment.IActionBarRightBtnOnClickListener() {

			@Override
			public void onClick(View v) {
				if (changeLocationLayout.getVisibility() == View.GONE) {
					changeLocationLayout.setVisibility(View.VISIBLE);
					changeLocationLayout.startAnimation(animationEnter);
				} else {
					changeLocationLayout.startAnimation(animationOut);
				}
			}
		});

		YYApplication application =  YYApplication.getInstance();

		init();

		initPickerView(view);
		String provinceName = "";
		String  area = "";
		if (actionBarFragment != null) {
			if(cityList != null && cityList.size() > indexCity){
				IdNamePair areaP = cityList.get(indexCity);
				if(areaP != null){
					area  = areaP.getName();
				}
			}
			if(provinceList != null && provinceList.size() > indexProvince){
				IdNamePair provinceP = provinceList.get(indexProvince);
				if(provinceP != null){
					provinceName  = provinceP.getName();
				}
			}
			// The button label joins province and city with a tab, for example province "A" and
			// city "B" give "A\tB"; with no city name it is just "A".
			final String home = provinceName + (!StringUtils.isEmpty(area)?"\t" + area:"");
			actionBarFragment.setRightBtnName(R.drawable.yf_location_icon, home);
		}

		GetYuanfenResponse apiGetYuanfen = application.getApiGetYuanfen();
		if(LogUtils.DEBUG){
			LogUtils.e("onSuccess bind data apiGetYuanfen " +apiGetYuanfen);
		}
		// With no cached response, page one and the adverts come from the network; otherwise the
		// cached data is shown first.
		if(   apiGetYuanfen == null  ){
			loadYuanFenData(initSize);
			loadAdvertise();
			if(LogUtils.DEBUG)
				LogUtils.d("onActivityCreated callBack ==initSize===>"+initSize);
		}else{
			loadYuanfenCache();
		}

		EventBusHelper.getDefault().register(this);

		// The position check's result goes to the "/setting/checkPosition" branch of onSuccess,
		// which may open the location-changed prompt.
		RequestApiData.getInstance().checkPosition(CheckPositionResponse.class, this);
	}

	/**
	 * In debug builds the calling method is logged from the stack trace; the response is handled
	 * by the "/search/getAdvert" branch.
	 */
	private void loadAdvertise() {
		if(LogUtils.DEBUG) {
			StackTraceElement[] tmpStaTraEle = new Throwable().getStackTrace();
			String flag = tmpStaTraEle[1].getFileName() + "->" + tmpStaTraEle[1].getMethodName() + "->" + tmpStaTraEle[1].getLineNumber() + ":";
			String output = String.format("[%s] %s", flag, "getAdvert loadAdvertise");
			LogUtils.w(output);
		}
		RequestApiData.getInstance().getAdvert(GetAdvertResponse.class, this);
	}

	/**
	 * Shows cached data without waiting for the network: the cached groups are added again and
	 * page 1 is read back. If the cache holds local data, a pull refresh starts 1.5 s later,
	 * showing the saved refresh time, unless the fragment was destroyed meanwhile. An empty result
	 * falls back to a network load.
	 */
	private void loadYuanfenCache() {
		final YYApplication application =  YYApplication.getInstance();
		final GetYuanfenResponse apiGetYuanfen = application.getApiGetYuanfen();
		if(apiGetYuanfen != null){
			application.addApiGetYuanfen(apiGetYuanfen.getListGroup());
			index = 1;
			application.getYuanfen(index,new YYApplication.ILocalData<ArrayList<AdapterModeMember>>() {

				@Override
				public void onResult(ArrayList<AdapterModeMember> result) {
					if(result != null && result.size() >0){
						onSuccess("localYuanfen", result);
						if(apiGetYuanfen.isLocalData() &&  mListView != null){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!isOnDestroy){
										// Tells onResume to close the list header this auto
										// refresh opened.
										isStartAutoRefresh = true;
										mListView.startRefresh(FileCache.getYuanFenSaveTime(mContext));
									}
								}
							}, 1500);
						}else{
							loadAdvertise();
						}
					} else {
						loadYuanFenData(initSize);
						loadAdvertise();
					}
				}
			});
		}

	}

	/**
	 * loadPageNum goes up before the request, so after refreshYuanFenData sets it to 0 the first
	 * request asks for page 1, the next for page 2, and so on; the response arrives in onSuccess
	 * or onFailure under "/search/getYuanfen".
	 */
	private void loadYuanFenData(int size) {
		if(LogUtils.DEBUG)
		{
			StackTraceElement[] tmpStaTraEle = new Throwable().getStackTrace();
			String flag = tmpStaTraEle[1].getFileName() + "->" + tmpStaTraEle[1].getMethodName() + "->" + tmpStaTraEle[1].getLineNumber() + ":";
			String output = String.format("[%s] %s", flag, "loadYuanFenData:"+loadPageNum);
			LogUtils.v(output);
		}

		isLoadNetDataCompleted = false;
		loadPageNum++;
		RequestApiData.getInstance().getYuanfen(new GetYuanfenRequest(mArea, loadPageNum,size), 
				GetYuanfenResponse.class, false, YuanFenATabFragment.this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private boolean isStartAutoRefresh = false;

	@Override
	public void onResume() {
		super.onResume();

		// Closes the header left open by the automatic refresh from loadYuanfenCache and clears
		// the flag so this happens once.
		if(isStartAutoRefresh && mListView!=null){
			mListView.closeHeader();
			isStartAutoRefresh = false;
		}
		if(isUploadEvent){
			isUploadEvent = false;
			if(userImage != null)
				userImage.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops the banner rotation while the fragment is not visible on screen.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}

	private boolean isOnDestroy = false;
	@Override
	public void onDestroy() {
		super.onDestroy();

		// isOnDestroy is checked by runnables posted earlier, so a delayed refresh does nothing
		// after this point.
		isOnDestroy = true;
		closeCountDownTime();

		// Pending requests are cancelled so their callbacks don't touch views after destruction.
		RequestApiData.getInstance().cancelAllTask(this);

		EventBusHelper.getDefault().unregister(this);
	}

	/**
	 * Drops a pending countdown tick and the handler itself; the scroll listener creates a new
	 * handler when the list next goes idle.
	 */
	public void closeCountDownTime(){
		if(openAgainHandler != null && startTimeRunnable != null){
			openAgainHandler.removeCallbacks(startTimeRunnable);
			openAgainHandler = null;
		}
	}

	private void init() {
		changeLocationLayout = (LinearLayout) view
				.findViewById(R.id.yuanfen_change_location_layout);
		// Tapping the area around the picker closes it; the inner layout has an empty click
		// listener so that taps inside the picker are consumed there and don't close it.
		changeLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		LinearLayout change_location_main_layout  = (LinearLayout) view
				.findViewById(R.id.change_location_main_layout);
		change_location_main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		img_oyu = (OyuEntranceView) view.findViewById(R.id.img_ouyu);

		mHandler = new Handler();
		mListView = (PullRefreshListView) view.findViewById(R.id.yuanfen_list_view);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));

		// When scrolling stops, the entry view's countdown restarts from 5 (removing any tick
		// already queued), so it starts animating only after the list has stayed idle. Touching or
		// flinging while it already runs calls startValueAnimator(true).
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE ){
					scrollPos = mListView.getFirstVisiblePosition();
					if(adapter!=null &&adapter.getCount() > 0){
						View v = mListView.getChildAt(0);
						scrollTop = (v == null)?0:v.getTop();
					}

					if(img_oyu != null && !img_oyu.isStartNow()){
						if(openAgainHandler == null){
							openAgainHandler = new Handler();
						}else{
							openAgainHandler.removeCallbacks(startTimeRunnable);
						}

						countDownTime = 5;
						openAgainHandler.postDelayed(startTimeRunnable, 1000);
					}

				}else if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					if(img_oyu != null && img_oyu.isStartNow()){
						img_oyu.startValueAnimator(true);
					}

				}else if(scrollState == SCROLL_STATE_FLING){

					if(img_oyu != null && img_oyu.isStartNow()){
						img_oyu.startValueAnimator(true);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		if (adapter == null){
			adapter = new YFMemberAdapter();
		}

		final YYPreferences preferences = YYPreferences.getInstance();
		final float defaultItemWidth = mContext.getResources().getDimension(R.dimen.yf_item_width);
		final float defaultItemHeight = mContext.getResources().getDimension(R.dimen.yf_item_height);
		final float itemPadding = mContext.getResources().getDimension(R.dimen.yf_item_padding);

		final float listViewPadding = mContext.getResources().getDimension(R.dimen.yf_list_view_padding);
		// Three cells share a row: width = (screen width - 2 list paddings - 4 item paddings) / 3,
		// and height grows by the same offset from the default width. For example a 1080 px
		// screen, 10 px list padding, 5 px item padding, default 300x360: width (1080-20-20)/3 =
		// 346.67, offset 46.67, height 406.67, rounded to 347x407.
		float newItemWidth = (preferences.getScreenWidth() - 2*listViewPadding - 4*itemPadding)/3;

		float offset = newItemWidth - defaultItemWidth;
		float newItemHeight = defaultItemHeight + offset;

		adapter.setItemWidthHeight(Math.round(newItemWidth), Math.round(newItemHeight));

		mListView.setAdapter(adapter);
		mAdverTiseIv = view.findViewById(R.id.yuanfen_advertise_iv);
		mAdverTiseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(getActivity(), "advertisementIconClick");
				Advert.Tool.execAdvert(advert, v, (HomeActivity) getActivity());
			}
		});

		net_error = (TextView) view.findViewById(R.id.search_fragment_net_error_tv);
		// Retry after a failed first load: isCloseDialog is set so that the "localYuanfen" branch
		// dismisses the dialog opened here.
		net_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCloseDialog = true;
				mContext.showLoadingDialog("获取缘分信息中...");
				refreshYuanFenData();
			}
		});

		initOyu();
		showUpLoadUserImage();
	}

	/**
	 * The entry view is shown only when the application's firstOuyEnterFlag is set. A tap logs the
	 * click; when the view is already running it requests the count time, whose response opens a
	 * web page or OuYuMainActivity, otherwise it starts the view's animation.
	 */
	public void initOyu(){
		YYApplication.getInstance().getCurrentUser();
		if(YYApplication.getInstance().firstOuyEnterFlag){
			img_oyu.setVisibility(View.VISIBLE);
		}else{
			img_oyu.setVisibility(View.GONE);
		}
		if(isRunning){
			img_oyu.runOyu();
		}

		img_oyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(0, 1);
				RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
				final boolean isStart = img_oyu.isStartNow();
				if(isStart){
					RequestApiData.getInstance().getOyuCountTime(GetOyuCountTimeResponse.class, YuanFenATabFragment.this);
				}else{
					img_oyu.startValueAnimator(false);
				}
			}
		});
	}

	/**
	 * Builds a confirmation dialog naming the user's current province and the detected one. The
	 * current province name comes from the user's area, or, if it has no name but an id, from a
	 * lookup of that id in the province list. OK uploads the new area; Cancel sets a flag that
	 * stops later position checks from prompting again.
	 */
	public void locationChanged(final Area areaTemp) {

		final String diaLogTitle = mContext.getResources().getString(R.string.setting_userinfo_renmevo_hint);
		String messageUp = mContext.getResources().getString(R.string.str_location_changed_tips);
		String provinceName = "";
		int provinceId = 0;
		Area area = getMemberArea();
		if(area!=null){
			provinceName = area.getProvinceName();
			provinceId =  area.getProvinceId();
			LogUtils.d("getMathcerInfoArea() ======provinceName=== "+provinceName);
		}
		if(StringUtils.isEmpty(provinceName) && provinceId > 0){
			ArrayList<IdNamePair>  provinces = YYDataPool.getInstance(mContext).getProvinces();
			if(provinces != null && provinces.size() > 0){
				for(IdNamePair idNamePair: provinces){
					if(!StringUtils.isEmpty(idNamePair.getId()) && idNamePair.getId().equals(String.valueOf(provinceId))){
						provinceName = idNamePair.getName();
						LogUtils.d("for() ======provinceName=== "+provinceName);
						break;
					}
				}
			}

		}
		if(!StringUtils.isEmpty(provinceName))
			messageUp += ("\" "+provinceName + " \"");

		String messageDown = mContext.getResources().getString(R.string.str_location_changed_is_ok);

		provinceName = areaTemp.getProvinceName();

		messageDown += ("\" "+provinceName + " \"");

		CommonDiaLog  commonDiaLog = CommonDiaLog.newInstance(1, new String[]{diaLogTitle,messageUp,messageDown}, new CommonDiaLog.DialogListener(){
			@Override
			public void onClickOk() {
				// isInit makes the getYuanfen request started after the upload close this loading
				// dialog.
				mContext.showLoadingDialog("获取缘分信息中...");
				isInit = true;
				mArea = areaTemp;
				uploadMyInfo(areaTemp);
			}

			@Override
			public void onClickCancel() {
				YYApplication.getInstance().setChangeLocationCancel(true);
			}
		});
		// The prompt is shown only while the yuanfen tab is the current tab of a running activity.
		if ((null != mContext) && (!mContext.isFinishing())) {
			if( mContext.getCurrentTabId() >= 0
					&& mContext.getCurrentTabId() == HomeActivity.HOME_TAB_YUANFEN){
				commonDiaLog.show(mContext.getSupportFragmentManager(), "dialog");
			}
		} else {
			if (LogUtils.DEBUG)
				LogUtils.w("非缘分tab不显示位置更改提示框");
		}
	}

	/**
	 * 更新我的信息
	 */
	private void uploadMyInfo(final Area areaTemp) {
		// The current user's area is changed locally before the upload, so the success branch,
		// which reads getMemberArea, already sees the new area; the result arrives under
		// "/setting/uploadMyInfo".
		UploadMyInfoRequest request = new UploadMyInfoRequest();
		YYApplication application =  YYApplication.getInstance();
		if(application != null){
			User user =  application.getCurrentUser();
			if(user != null){
				user.setArea(areaTemp);
			}
		}

		request.setArea(areaTemp);
		RequestApiData.getInstance().uploadMyInfo(request, UploadMyInfoResponse.class, YuanFenATabFragment.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeConditionLayout();
	}

	/**
	 * Only getYuanfen and getOyuCountTime open a loading dialog here, and getYuanfen only when
	 * isInit is set; nothing happens once the fragment is detached.
	 */
	@Override
	public void onResponeStart(String apiName) {
		if(isAdded()){
			if("/search/getYuanfen".equals(apiName)){
				if(isInit){
					mContext.showLoadingDialog("获取缘分信息中...");
				}

				setOnBackCancelListener(apiName);

			}else if("/user/getOyuCountTime".equals(apiName)){
				mContext.showLoadingDialog("偶遇来袭...");
			}
		}
	}

	/**
	 * If the user cancels the loading dialog with back during getYuanfen, isInit is cleared, so
	 * the later success leaves isCloseDialog false and doesn't try to dismiss the dialog again.
	 */
	private void setOnBackCancelListener(final String apiName) {

		LoadingDialog loadingDialog = mContext.getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialog) {

					if ("/search/getYuanfen".equals(apiName)
							|| "/msg/sayHello".equals(apiName)) {

						if ("/search/getYuanfen".equals(apiName) && isInit) {
							isInit = false;
						}
					}
				}
			});
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	/**
	 * Countdown for the entry view: each run lowers countDownTime and posts itself 1 s later; at 0
	 * it starts the animation. From 5, ticks at 1 to 5 s count down to 0 and the run at 6 s starts
	 * the animation.
	 */
	private int countDownTime;
	private Handler openAgainHandler;
	private  Runnable startTimeRunnable = new Runnable() {
		public void run() {
			if(countDownTime > 0){
				countDownTime--;
				openAgainHandler.postDelayed(startTimeRunnable, 1000);
			}else if(img_oyu !=null){
				img_oyu.startValueAnimator();
			}
		};
	};


	private UserBase onClickUserBase;

	@Override
	public void onSuccess(String apiName, Object object) {
		if(LogUtils.DEBUG){
			LogUtils.e("onSuccess bind data apiName " + apiName+", object "+object);
			LogUtils.d("缘分页面加载 apiName ====  " + apiName);
		}
		// A null response hides the list behind the error view only when nothing is shown yet;
		// loadPageNum goes back down so the next attempt repeats the page.
		if ("/search/getYuanfen".equals(apiName)) {
			final YYApplication application =  YYApplication.getInstance();
			if (object == null) {
				if (isHaveData()) {
					Tools.showToast("获取缘分数据失败！");
				} else {
					mListView.setVisibility(View.GONE);
					net_error.setVisibility(View.VISIBLE);
				}
				loadPageNum--;
				isLoadNetDataCompleted = true;
			} else if (object instanceof GetYuanfenResponse) {

				mListView.setVisibility(View.VISIBLE);
				net_error.setVisibility(View.GONE);

				// A request started with isInit closes its dialog once the page is bound; any
				// other request leaves the dialog alone.
				if (isInit) {
					isCloseDialog = true;
					isInit = false;
				} else {
					isCloseDialog = false;
				}
				GetYuanfenResponse apiGetYuanfen = (GetYuanfenResponse) object;
				// Page one replaces the whole cache; later pages are appended. The adapter is then
				// fed from the cache at the current index, which refresh has set to 1 and
				// onLoadMore has already raised.
				if(loadPageNum == 1){
					application.clearApiGetYuanfenCache();
					application.setApiGetYuanfen(apiGetYuanfen);
				}else{
					application.addApiGetYuanfen(apiGetYuanfen.getListGroup());
				}
				application.getYuanfen(index,new YYApplication.ILocalData<ArrayList<AdapterModeMember>>() {
					@Override
					public void onResult(ArrayList<AdapterModeMember> result) {
						onSuccess("localYuanfen", result);
					}
				});

			}

		} else if ("localYuanfen".equals(apiName)) {

			// Pull-to-load is enabled only after the first data arrives. On refresh the portrait
			// dialog may show, old rows are cleared before the new ones are appended, and the list
			// jumps to the top. Rows from load-more are appended to the existing ones.
			if (object instanceof ArrayList<?>) {
				mListView.setPullLoadEnable(true);
				if (LogUtils.DEBUG) {
					LogUtils.e("onSuccess bind data adapter " + adapter);
				}
				if (isRefresh)
					showManUploadPortraitDialog();

				if (adapter != null) {
					if (isRefresh) {
						adapter.clearData();
					}
					ArrayList<AdapterModeMember> arrayList = (ArrayList<AdapterModeMember>) object;
					if (arrayList != null && arrayList.size() > 0){
						adapter.setData(arrayList);
						adapter.notifyDataSetChanged();
					}
					if (isRefresh) {

						isRefresh = false;
						isCloseDialog = true;
						mListView.setSelection(0);
					}
				}
			}
			// Whatever the branch above did, the header and footer stop, a pending dialog closes
			// and the next load-more is allowed.
			onLoad();

			if (isCloseDialog) {
				isCloseDialog = false;
				mContext.dismissLoadingDialog();
			}
			isLoadNetDataCompleted = true;

		} else if ("/search/getAdvert".equals(apiName)) {
			if(mAdverTiseIv!=null){
				if (object instanceof GetAdvertResponse) {
					GetAdvertResponse apiAdvs = (GetAdvertResponse) object;
					mListAdv = apiAdvs.getListAdv();
					mAdverInterval = apiAdvs.getInterval();

					// A new advert list replaces any running rotation before the new one is built.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mRunnable = null;
					}

					if(mListAdv != null){
						final int size = mListAdv.size();
						if (size > 0) {
							// Each run advances first and then shows the advert, cycling
							// 0..size-1; with mIndex 0 and three adverts the banner shows 1, 2, 0,
							// 1… mIndex survives reloads, and when it is not below the new size
							// minus one it wraps to 0. With one advert nothing is posted again, so
							// the banner stays still.
							mRunnable = new Runnable() {

								@Override
								public void run() {
									final int size = mListAdv.size();
									if (mIndex < (size - 1)) {
										mIndex++;
									} else {
										mIndex = 0;
									}
									if (mIndex < size ) {
										advert = mListAdv.get(mIndex);
										Advert.Tool.bindAdView(advert,mAdverTiseIv,
												(int)mContext.getResources().getDimension(R.dimen.yf_advertise_img_height));
										if (size > 1) {

											// mAdverInterval is in seconds, so an interval of 5
											// waits 5000 ms.
											mHandler.postDelayed(mRunnable,
													mAdverInterval * 1000);
										}
									}
								}
							};
							mHandler.post(mRunnable);
							adDividView.setVisibility(View.VISIBLE);
						} else {
							mAdverTiseIv.setVisibility(View.GONE);
							adDividView.setVisibility(View.GONE);
						}
					}else{
						mAdverTiseIv.setVisibility(View.GONE);
						adDividView.setVisibility(View.GONE);
					}
				} else{
					mAdverTiseIv.setVisibility(View.GONE);
					adDividView.setVisibility(View.GONE);
				}
			}

		}else if("/setting/uploadMyInfo".equals(apiName)){
			if(object instanceof UploadMyInfoResponse){
				LogUtils.d("上传资料成功");
				UploadMyInfoResponse response = (UploadMyInfoResponse)object;
				// A reply with isSucceed 0 only shows its message; the label, the
				// LocationChangeEvent and the refresh follow either way, using the area already
				// stored on the user.
				if(response.getIsSucceed() == 0){
					Tools.showToast(response.getMsg());
				}
				Area area = getMemberArea();
				String home = area.getProvinceName()+(!StringUtils.isEmpty(area.getCityName())?"\t"+area.getCityName():"");
				actionBarFragment.setRightBtnName(R.drawable.yf_location_icon, home);
				EventBusHelper.getDefault().post(new LocationChangeEvent(true));
				refreshYuanFenData();
			}
		}else if("/setting/checkPosition".equals(apiName)){
			if(object instanceof CheckPositionResponse){
				CheckPositionResponse response = (CheckPositionResponse)object;
				final Area areaTemp = response.getArea();
				if(areaTemp != null){
					YYApplication application = YYApplication.getInstance();
					// The prompt opens only when the user hasn't cancelled one before, has an
					// area, and the detected province id is positive and differs from it.
					if(!application.isChangeLocationCancel()){//非取消的情况下，与个人信息位置比较
						int id = areaTemp.getProvinceId();
						Area area = getMemberArea();
						if(area != null){
							//有地区信息才进行比较
							if(id != area.getProvinceId() && id > 0){
								//地区不一致弹出位置修改提示框
								locationChanged(areaTemp);
							}
						}
					}
				}
			}
		}else if("/msg/sendInvite".equals(apiName)){
			// member is the user last tapped in the adapter's say-hello handler; its greeted state
			// follows isSucceed, and the cells are redrawn.
			if(object instanceof SendInviteResponse){
				SendInviteResponse inviteResponse = (SendInviteResponse)object;
				if(inviteResponse.getIsSucceed() == 1){
					Tools.showToast(inviteResponse.getMsg());
					member.setSayHello(true);
				}else{
					Tools.showToast(inviteResponse.getMsg());
					member.setSayHello(false);
				}
				adapter.notifyDataSetChanged();
				DialogTools.getInstance().dismissLoadingDialog();
			}
		}else if(apiName.equals("/user/getOyuCountTime")){
			// A non-empty URL opens a web page; otherwise OuYuMainActivity gets the whole
			// response. The "偶遇来袭..." dialog from onResponeStart is dismissed either way.
			if(object instanceof GetOyuCountTimeResponse){
				GetOyuCountTimeResponse response = (GetOyuCountTimeResponse) object;
				final String fastDatingUrl = response.getUrl();
				if(!TextUtils.isEmpty(fastDatingUrl)){
					mContext.showWebViewActivity(fastDatingUrl, "fastDatingUrl", "快速约会");
				}else{
					Intent intent = new Intent(mContext, OuYuMainActivity.class);
					intent.putExtra("ouy_count_time_response", response);
					startActivity(intent);
				}
			}
			mContext.dismissLoadingDialog();
		}
	}


	/**
	 * 没有头像时弹出上传头像提示框
	 */
	private void showManUploadPortraitDialog() {
		// Shows ManUploadPortrait to a gender 0 user without a portrait, when the application
		// allows the prompt and the yuanfen tab is current; it is called on each refresh.
		YYApplication application =  YYApplication.getInstance();
		if(application != null){
			User user = application.getCurrentUser();
			if(user != null){
				final Image image = user.getImage();
				if ( (image == null
						|| !Tools.hasPortrait(image.getThumbnailUrl()) )
						&& user.getGender() == 0 
						&& application.getIsShowUploadImg()==1
						&& mContext.getCurrentTabId() == HomeActivity.HOME_TAB_YUANFEN )
					ManUploadPortrait.newInstance().show(getFragmentManager(),mContext);
			}
		}
	}

	 /**
	  * A failed first load just clears isInit, while a failed load-more shows the list's failure
	  * footer; on page 1 the refresh header stops. The error view appears only when the list is
	  * empty, otherwise a toast shows.
	  */
	 @Override
		public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
			if("/search/getYuanfen".equals(apiName)){
				if(isInit){
					isInit = false;
				}else{
					mListView.loadMoreFailed();
				}
				if(index == 1)
					mListView.stopRefresh();
		
				if (isHaveData()) {
					if (!StringUtils.isEmpty(strMsg)) {
						Tools.showToast(strMsg);
					} else {
						Tools.showToast( "获取缘分数据失败！"+(LogUtils.DEBUG?"："+strMsg:""));
					}
				} else {
					LogUtils.i("Test", "LOAD_ERROR");
		
					mListView.setVisibility(View.GONE);
					net_error.setVisibility(View.VISIBLE);
				}
		
				// Undoes the increment from loadYuanFenData so the same page is asked for again.
				loadPageNum--;
				isLoadNetDataCompleted = true;
			} else if( "/search/getAdvert".equals(apiName)){
				if (mAdverTiseIv != null)
					mAdverTiseIv.setVisibility(View.GONE);
			}else if("/setting/uploadMyInfo".equals(apiName)){
				LogUtils.d("上传资料失败");
				mContext.dismissLoadingDialog();
			}else if("/msg/sendInvite".equals(apiName)){
				// A failed invite leaves the member not greeted, so the user can try again.
				member.setSayHello(false);
				adapter.notifyDataSetChanged();
				mContext.dismissLoadingDialog();
				Tools.showToast(strMsg);
			}
			// Every failure except the advert one closes the loading dialog.
			if(!"/search/getAdvert".equals(apiName))
				mContext.dismissLoadingDialog();
	
		}

	/**
	 * 是否有数据,有数据为true，否则为false
	 */
	private boolean isHaveData(){
		return adapter != null && adapter.getCount() != 0;
	}

	public void startAdvertisePage(String url) {
		mContext.showWebViewActivity(url,getString(R.string.str_title_update_vip));
	}

	/**
	 * Stops both the refresh header and the load-more footer and stamps the header with the
	 * current time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
	}

	//延时1毫秒后刷新
	@Override
	public void onRefresh() {
		// Taps within 1000 ms of each other are ignored; the 1 ms delay puts the refresh after the
		// current message, and it is skipped once the fragment is destroyed.
		if(!Tools.isFastDoubleClick(1000L)){
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isOnDestroy == false){
						refreshYuanFenData();
					}
				}
			},1);
		}
	}

	public void onEventMainThread(EventVoiceRecording event){
		if(event instanceof EventVoiceRecording){
		}
	}

	/**
	 * Set when a member cell is tapped before MemberSpaceActivity opens; a SayHelloEvent carrying
	 * the same user id then marks that member as greeted.
	 */
	private UserBase onClickMember = null;

	@SuppressWarnings("unused")
	public void onEventMainThread(Object object) {
		if (object instanceof SayHelloEvent) {
			SayHelloEvent sayHelloEvent = (SayHelloEvent) object;
			if (onClickMember != null && onClickMember.getId().equals(sayHelloEvent.getUserId())) {
				onClickMember.setSayHello(true);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}else if(object instanceof ChangeMatcherEvent){
			// Only stored here; onVisible acts on it the next time the tab shows.
			matcherEvent  = (ChangeMatcherEvent) object;
		}else if( object instanceof RefreshYuanFenAdvertEvent){
			loadAdvertise();
		}else if( object instanceof UploadUserImageEvent){
			UploadUserImageEvent event = (UploadUserImageEvent) object;
			// Only a true upload value is stored; a false event leaves an earlier true in place.
			if(event.isUpload()){
				isUploadEvent = event.isUpload();
			} 
		}
	}

	/**
	 * A profile change reloads the area, updates the button label when an area exists, and
	 * refreshes through the debounced onRefresh.
	 */
	public void onEventMainThread(ChangeInfoEvent event) {
		if(event.getIsChange()){
			mArea = getYFArea();
			if(mArea != null){
				final String home = mArea.getProvinceName()+(!StringUtils.isEmpty(mArea.getCityName())?"\t"+mArea.getCityName():"");
				actionBarFragment.setRightBtnName(R.drawable.yf_location_icon, home);
			}
			onRefresh();
		}

	}

	public void onEventMainThread(ShowOuyEnterEvent event) {
		String ouyEnterFlag = event.getOuyEnterFlag();
		// The entry view is shown only for the flag "2"; any other value hides it.
		if("2".equals(ouyEnterFlag)){
			if(LogUtils.DEBUG){
				LogUtils.e("ouyEnterFlag缘分开启");
			}
			if(img_oyu != null && img_oyu.getVisibility() != View.VISIBLE){
				img_oyu.setVisibility(View.VISIBLE);
			}

		}else{
			if(img_oyu != null && img_oyu.getVisibility() != View.GONE){
				img_oyu.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets paging and marks the next bind as a refresh; with loadPageNum 0, loadYuanFenData asks
	 * for page 1. The adverts reload too.
	 */
	private void refreshYuanFenData(){
		index = 1;
		isRefresh = true;
		loadPageNum = 0;
		loadYuanFenData(initSize);
		loadAdvertise();
	}
	@Override
	public void onLoadMore() {
		// Runs only when no load is running and not within 500 ms of the previous one. The next
		// page is read from the cache first; an empty page falls back to the network, whose
		// success reads the same index from the cache again.
		LogUtils.e("isLoadNetDataCompleted ====onLoadMore()====== " +isLoadNetDataCompleted +" >>>>>>>>>> index ==== "+index);
		if(!Tools.isFastDoubleClick(500L) && isLoadNetDataCompleted){
			index++;
			isLoadNetDataCompleted = false;
			final YYApplication application =  YYApplication.getInstance();
			application.getYuanfen(index, new YYApplication.ILocalData<ArrayList<AdapterModeMember>>() {

				@Override
				public void onResult(ArrayList<AdapterModeMember> result) {
					if(result != null && result.size() >0){
						onSuccess("localYuanfen", result);
					}else{
						loadYuanFenData(initSize);
					}
				}
			});
		}

	}

	/**
	 * Returns the user's own area, which is what list requests and the picker start from.
	 */
	public static Area getYFArea() {
		return getMemberArea();
	}

	private static Area getMatcherInfoArea() {
		YYApplication application = YYApplication.getInstance();
		User currentMember = application.getCurrentUser();
		Area area = null;
		if(currentMember != null){
			MatcherInfo matcherInfo = currentMember.getMatcherInfo();
			if(matcherInfo != null){
				final Area matcherInfoArea = matcherInfo.getArea();
				if(matcherInfoArea != null){
					area = matcherInfoArea;
				}
			}
		}
		return area;
	}

	/**
	 * Null when there is no current user or the user has no area.
	 */
	private static Area getMemberArea() {
		YYApplication application = YYApplication.getInstance();
		User currentMember = application.getCurrentUser();
		Area area = null;
		if(currentMember != null){
			area = currentMember.getArea();
		}
		return area;
	}

	private boolean isRunning = false;

	/**
	 * Each list row is one AdapterModeMember whose map holds up to three Yuanfen under
	 * "memberMode1" to "memberMode3"; each is bound to a cell, and the adapter is also the click
	 * listener of every say-hello button.
	 */
	private class YFMemberAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Rows build up over load-more calls and are cleared only by clearData during a refresh.
		 */
		private ArrayList<AdapterModeMember> listMembers = new ArrayList<AdapterModeMember>();

		/** 视图个数 */
		private final int VIEW_TYPE = 3;

		/** 普通视图 */
		private final int TYPE_0 = 0;
		/** 视图1 */
		private final int TYPE_1 = 1;
		/** 视图2 */
		private final int TYPE_2 = 2;

		private LayoutInflater inflater;
		private int mItemWidth;
		private int mItemHeight;

		private Drawable vipSayHelloDefaultDrawable;
		private Drawable vipSayHelloFocusedDrawable;
		private Drawable sayHelloDefaultDrawable;
		private Drawable sayHelloFocusedDrawable;
		private Drawable itemDefaultDrawable;
		private Drawable vipItemDefaultDrawable;

		public YFMemberAdapter() {
			mItemWidth = 0;
			mItemHeight = 0;
			vipSayHelloDefaultDrawable = null;
			vipSayHelloFocusedDrawable = null;
			sayHelloDefaultDrawable = null;
			sayHelloFocusedDrawable = null;
			itemDefaultDrawable = null;
			vipItemDefaultDrawable = null;

			inflater = LayoutInflater.from(mContext);
			if(isAdded()){
				if (vipSayHelloDefaultDrawable == null)
					vipSayHelloDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_icon);
				if (vipSayHelloFocusedDrawable == null)
					vipSayHelloFocusedDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_focused_icon);
				if (sayHelloDefaultDrawable == null)
					sayHelloDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_icon);
				if (sayHelloFocusedDrawable == null)
					sayHelloFocusedDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_focused_icon);
				if (itemDefaultDrawable == null)
					itemDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yuanfen_a_default_item);
				if (vipItemDefaultDrawable == null)
					vipItemDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yuanfen_a_vip_default_item);
			}

		}

		/**
		 * Appends rows; the adapter is notified by the caller.
		 */
		private void setData(ArrayList<AdapterModeMember> list) {

			if(isAdded()){
				if (vipSayHelloDefaultDrawable == null)
					vipSayHelloDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yf_vip_say_hello_icon);
				if (vipSayHelloFocusedDrawable == null)
					vipSayHelloFocusedDrawable = mContext.getResources().getDrawable(R.drawable.yf_vip_say_hello_focused_icon);
				if (sayHelloDefaultDrawable == null)
					sayHelloDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_icon);
				if (sayHelloFocusedDrawable == null)
					sayHelloFocusedDrawable = mContext.getResources().getDrawable(R.drawable.yf_say_hello_focused_icon);
				if (itemDefaultDrawable == null)
					itemDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yuanfen_a_default_item);
				if (vipItemDefaultDrawable == null)
					vipItemDefaultDrawable = mContext.getResources().getDrawable(R.drawable.yuanfen_a_vip_default_item);
			}

			this.listMembers.addAll(list);
		}

		private void clearData() {
			listMembers.clear();
		}

		@Override
		public int getCount() {
			return listMembers != null ? listMembers.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listMembers != null && position < getCount() ? listMembers.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A convertView is created once with a ViewHolder1 in its tag and reused after that.
			// Its layout params are set again when their width differs from mItemWidth, which
			// happens when a view was sized before setItemWidthHeight ran.
			final AdapterModeMember adapterModeMember = (AdapterModeMember) getItem(position);

			if (adapterModeMember != null) {
				final int viewType = getItemViewType(position);
				if (viewType == TYPE_0) {
					ViewHolder1 holder1 = null;
					if (convertView == null) {
						holder1 = new ViewHolder1();
						convertView = inflater.inflate(R.layout.yuanfen_list_item_mode1, null);
						holder1.memberItemLayout1 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout);
						holder1.btnSayHello1 = (ImageView) convertView.findViewById(R.id.yf_say_hello);
						holder1.memberItemLayout2 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout2);
						holder1.btnSayHello2 = (ImageView) convertView.findViewById(R.id.yf_say_hello2);
						holder1.memberItemLayout3 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout3);
						holder1.btnSayHello3 = (ImageView) convertView.findViewById(R.id.yf_say_hello3);
						setLayoutParams(holder1.memberItemLayout1.getLayoutParams(), holder1.memberItemLayout2.getLayoutParams(), holder1.memberItemLayout3.getLayoutParams());
						convertView.setTag(holder1);
					} else {
						holder1 = (ViewHolder1) convertView.getTag();
					}
					if (holder1.memberItemLayout1.getLayoutParams().width != mItemWidth) {
						setLayoutParams(holder1.memberItemLayout1.getLayoutParams(), holder1.memberItemLayout2.getLayoutParams(), holder1.memberItemLayout3.getLayoutParams());
					}

					HashMap<String, Yuanfen> memberMap = adapterModeMember.getItemMap();
					if (memberMap != null) {
						final Yuanfen member1 = memberMap.get("memberMode1");
						final Yuanfen member2 = memberMap.get("memberMode2");
						final Yuanfen member3 = memberMap.get("memberMode3");

						// Each cell carries its row position and map key as tags, next to the
						// member object set by bindDefaultItem.
						holder1.memberItemLayout1.setTag(R.id.member_position, position);
						holder1.memberItemLayout1.setTag(R.id.member_map_key, "memberMode1");
						bindDefaultItem(holder1.memberItemLayout1, holder1.btnSayHello1, member1);

						holder1.memberItemLayout2.setTag(R.id.member_position, position);
						holder1.memberItemLayout2.setTag(R.id.member_map_key, "memberMode2");
						bindDefaultItem(holder1.memberItemLayout2, holder1.btnSayHello2, member2);

						holder1.memberItemLayout3.setTag(R.id.member_position, position);
						holder1.memberItemLayout3.setTag(R.id.member_map_key, "memberMode3");
						bindDefaultItem(holder1.memberItemLayout3, holder1.btnSayHello3, member3);
					}
				} else if (viewType == TYPE_1) {
					ViewHolder2 holder2 = null;
					if (convertView == null) {
						holder2 = new ViewHolder2();
						convertView = inflater.inflate(R.layout.yuanfen_list_item_mode2, null);
						holder2.memberItemLayout1 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout);
						holder2.btnSayHello1 = (ImageView) convertView.findViewById(R.id.yf_say_hello);
						holder2.memberItemLayout2 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout2);
						holder2.btnSayHello2 = (ImageView) convertView.findViewById(R.id.yf_say_hello2);

						holder2.vipMemberItemLayout = (RelativeLayout) convertView.findViewById(R.id.yf_item_layout3);

						setVipLayoutParams(holder2.vipMemberItemLayout.getLayoutParams());

						holder2.vipBtnSayHello = (ImageView) convertView.findViewById(R.id.vip_yf_say_hello3);

						holder2.vipUserName = (TextView) convertView.findViewById(R.id.yf_user_name);
						holder2.vipUserAge = (TextView) convertView.findViewById(R.id.yf_user_age);
						holder2.vipUserHeight = (TextView) convertView.findViewById(R.id.yf_user_height);
						holder2.vipUserDistance = (TextView) convertView.findViewById(R.id.yf_user_distance);
						holder2.vipIcon = (ImageView) convertView.findViewById(R.id.vip_img);
						setLayoutParams(null,holder2.memberItemLayout1.getLayoutParams(), holder2.memberItemLayout2.getLayoutParams());
						convertView.setTag(holder2);
					} else {
						holder2 = (ViewHolder2) convertView.getTag();
					}
					holder2.vipIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final YYApplication application = YYApplication.getInstance();
							if(application != null){
								GetConfigInfoResponse configInfo = application.getConfigInfo();
								if(configInfo != null){
									PayUrlCfg otherConfig = configInfo.getPayUrlCfg();
									if(otherConfig != null){
										mContext.showWebViewActivity(otherConfig.getUserStateUrl(), "购买会员");
									}
								}
							}
						}
					});

					final HashMap<String, Yuanfen> memberMap = adapterModeMember.getItemMap();
					if (memberMap != null) {
						final Yuanfen member1 = memberMap.get("memberMode1");
						final Yuanfen member2 = memberMap.get("memberMode2");
						final Yuanfen member3 = memberMap.get("memberMode3");

						if(member1.getIsRecUser() == 1){
							holder2.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder2.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode1");
							bindVipItem(holder2.vipMemberItemLayout, holder2.vipUserName, holder2.vipBtnSayHello, holder2.vipUserAge, holder2.vipUserHeight, holder2.vipUserDistance, member1);

							holder2.memberItemLayout1.setTag(R.id.member_position, position);
							holder2.memberItemLayout1.setTag(R.id.member_map_key, "memberMode2");
							bindDefaultItem(holder2.memberItemLayout1, holder2.btnSayHello1, member2);

							holder2.memberItemLayout2.setTag(R.id.member_position, position);
							holder2.memberItemLayout2.setTag(R.id.member_map_key, "memberMode3");
							bindDefaultItem(holder2.memberItemLayout2, holder2.btnSayHello2, member3);

						}else if(member1.getIsRecUser() == 1){
							holder2.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder2.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode2");
							bindVipItem(holder2.vipMemberItemLayout, holder2.vipUserName, holder2.vipBtnSayHello, holder2.vipUserAge, holder2.vipUserHeight, holder2.vipUserDistance, member2);

							holder2.memberItemLayout1.setTag(R.id.member_position, position);
							holder2.memberItemLayout1.setTag(R.id.member_map_key, "memberMode1");
							bindDefaultItem(holder2.memberItemLayout1, holder2.btnSayHello1, member1);

							holder2.memberItemLayout2.setTag(R.id.member_position, position);
							holder2.memberItemLayout2.setTag(R.id.member_map_key, "memberMode3");
							bindDefaultItem(holder2.memberItemLayout2, holder2.btnSayHello2, member3);

						}else if(member1.getIsRecUser() == 1){
							holder2.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder2.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode3");
							bindVipItem(holder2.vipMemberItemLayout, holder2.vipUserName, holder2.vipBtnSayHello, holder2.vipUserAge, holder2.vipUserHeight, holder2.vipUserDistance, member3);

							holder2.memberItemLayout1.setTag(R.id.member_position, position);
							holder2.memberItemLayout1.setTag(R.id.member_map_key, "memberMode1");
							bindDefaultItem(holder2.memberItemLayout1, holder2.btnSayHello1, member1);

							holder2.memberItemLayout2.setTag(R.id.member_position, position);
							holder2.memberItemLayout2.setTag(R.id.member_map_key, "memberMode2");
							bindDefaultItem(holder2.memberItemLayout2, holder2.btnSayHello2, member2);
						}
					}

				} else if (viewType == TYPE_2) {
					ViewHolder3 holder3 = null;
					if (convertView == null) {
						holder3 = new ViewHolder3();
						convertView = inflater.inflate(R.layout.yuanfen_list_item_mode3, null);
						holder3.memberItemLayout1 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout2);
						holder3.btnSayHello1 = (ImageView) convertView.findViewById(R.id.yf_say_hello2);
						holder3.memberItemLayout2 = (LinearLayout) convertView.findViewById(R.id.yf_item_layout3);
						holder3.btnSayHello2 = (ImageView) convertView.findViewById(R.id.yf_say_hello3);
						setLayoutParams(null,holder3.memberItemLayout1.getLayoutParams(), holder3.memberItemLayout2.getLayoutParams());
						holder3.vipBtnSayHello = (ImageView) convertView.findViewById(R.id.vip_yf_say_hello);
						holder3.vipMemberItemLayout = (RelativeLayout) convertView.findViewById(R.id.yf_item_layout);
						setVipLayoutParams(holder3.vipMemberItemLayout.getLayoutParams());
						holder3.vipUserName = (TextView) convertView.findViewById(R.id.yf_user_name);
						holder3.vipUserAge = (TextView) convertView.findViewById(R.id.yf_user_age);
						holder3.vipUserHeight = (TextView) convertView.findViewById(R.id.yf_user_height);
						holder3.vipUserDistance = (TextView) convertView.findViewById(R.id.yf_user_distance);
						holder3.vipIcon = (ImageView) convertView.findViewById(R.id.vip_img);
						convertView.setTag(holder3);
					} else {
						holder3 = (ViewHolder3) convertView.getTag();
					}
					holder3.vipIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UmsAgent.onCBtn(mContext, "vipRechargeClick"); //会员充值点击次数
							YYApplication application = YYApplication.getInstance();
							if(application != null){
								GetConfigInfoResponse configInfo = application.getConfigInfo();
								if(configInfo != null){
									PayUrlCfg otherConfig = configInfo.getPayUrlCfg();
									if(otherConfig != null){
										mContext.showWebViewActivity(otherConfig.getUserStateUrl(), "购买会员");
									}
								}
							}
						}
					});

					final HashMap<String, Yuanfen> memberMap = adapterModeMember.getItemMap();
					if (memberMap != null) {
						final Yuanfen member1 = memberMap.get("memberMode1");
						final Yuanfen member2 = memberMap.get("memberMode2");
						final Yuanfen member3 = memberMap.get("memberMode3");

						if(member1.getIsRecUser() == 1){
							holder3.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder3.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode1");
							bindVipItem(holder3.vipMemberItemLayout, holder3.vipUserName, holder3.vipBtnSayHello, holder3.vipUserAge, holder3.vipUserHeight, holder3.vipUserDistance, member1);

							holder3.memberItemLayout1.setTag(R.id.member_position, position);
							holder3.memberItemLayout1.setTag(R.id.member_map_key, "memberMode2");
							bindDefaultItem(holder3.memberItemLayout1, holder3.btnSayHello1, member2);

							holder3.memberItemLayout2.setTag(R.id.member_position, position);
							holder3.memberItemLayout2.setTag(R.id.member_map_key, "memberMode3");
							bindDefaultItem(holder3.memberItemLayout2, holder3.btnSayHello2, member3);

						}else if(member1.getIsRecUser() == 1){
							holder3.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder3.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode2");
							bindVipItem(holder3.vipMemberItemLayout, holder3.vipUserName, holder3.vipBtnSayHello, holder3.vipUserAge, holder3.vipUserHeight, holder3.vipUserDistance, member2);

							holder3.memberItemLayout1.setTag(R.id.member_position, position);
							holder3.memberItemLayout1.setTag(R.id.member_map_key, "memberMode1");
							bindDefaultItem(holder3.memberItemLayout1, holder3.btnSayHello1, member1);

							holder3.memberItemLayout2.setTag(R.id.member_position, position);
							holder3.memberItemLayout2.setTag(R.id.member_map_key, "memberMode3");
							bindDefaultItem(holder3.memberItemLayout2, holder3.btnSayHello2, member3);

						}else if(member1.getIsRecUser() == 1){
							holder3.vipMemberItemLayout.setTag(R.id.member_position, position);
							holder3.vipMemberItemLayout.setTag(R.id.member_map_key, "memberMode3");
							bindVipItem(holder3.vipMemberItemLayout, holder3.vipUserName, holder3.vipBtnSayHello, holder3.vipUserAge, holder3.vipUserHeight, holder3.vipUserDistance, member3);

							holder3.memberItemLayout1.setTag(R.id.member_position, position);
							holder3.memberItemLayout1.setTag(R.id.member_map_key, "memberMode1");
							bindDefaultItem(holder3.memberItemLayout1, holder3.btnSayHello1, member1);

							holder3.memberItemLayout2.setTag(R.id.member_position, position);
							holder3.memberItemLayout2.setTag(R.id.member_map_key, "memberMode2");
							bindDefaultItem(holder3.memberItemLayout2, holder3.btnSayHello2, member2);
						}
					}

				}
			}

			return convertView;
		}

		/**
		 * The cell background starts as the placeholder drawable; the thumbnail is loaded into the
		 * cell through VolleyUtil's listener, at the cell's layout size, falling back to dimension
		 * resources or fixed sizes when that size is 0. URLs of default portraits are skipped, so
		 * those cells keep the placeholder.
		 */
		private void bindDefaultItem(LinearLayout memberItem, ImageView sayHello, Yuanfen yuanfen) {
			memberItem.setBackgroundDrawable(itemDefaultDrawable);

			final UserBase member = yuanfen.getUserBase();

			if(member != null){
				final Image image = member.getImage();
				if(image != null){
					final String imageUrl =  image.getThumbnailUrl();
					memberItem.setTag(imageUrl);
					if (!StringUtils.isEmpty(imageUrl) && !imageUrl.endsWith("girl122.png") && !imageUrl.endsWith("man122.png") ){

						int maxW = 0;
						int maxH = 0;
						try {
							maxW = memberItem.getLayoutParams().width;
							maxH = memberItem.getLayoutParams().height;
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(maxH == 0 || maxW == 0){
							if(isAdded()){
								maxW = (int) mContext.getResources().getDimension(R.dimen.yf_item_width);
							}else{
								maxW = 147;
							}

							if(isAdded()){
								maxH = (int) mContext.getResources().getDimension(R.dimen.yf_item_height);
							}else{
								maxH = 183;
							}
						}

						if(LogUtils.DEBUG){
							LogUtils.d("bindDefaultItem imageLoader.get = maxW "+maxW+", maxH "+maxH);
						}
						YYApplication.getInstance().getImageLoader().get(imageUrl, VolleyUtil.getImageListener(memberItem,false),maxW, maxH);

					}
				}

				// The icon shows whether this member was already greeted; the button's tag holds
				// the member read by the adapter's onClick.
				if (member.isSayHello()) {
					sayHello.setImageDrawable(sayHelloFocusedDrawable);
				} else {
					sayHello.setImageDrawable(sayHelloDefaultDrawable);
				}

				sayHello.setTag(member);
				sayHello.setOnClickListener(this);
				memberItem.setTag(R.id.member_obj, member);
				// Opening a member's space records onClickMember, so a SayHelloEvent from that
				// screen can update this cell.
				memberItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final UserBase member = (UserBase) v.getTag(R.id.member_obj);
						Intent intent = new Intent(mContext, MemberSpaceActivity.class);
						onClickMember  = member;
						intent.putExtra("userBase", member);
						intent.putExtra("from", "fromYuanfenToSpace");
						startActivity(intent);
						UmsAgent.onCBtn(YYApplication.getInstance(), "yfToUserInfo"); //缘分tab→查看用户详情的次数
					}
				});
			}

		}

		/**
		 * Like bindDefaultItem, but uses the full image URL and the cell's measured size, with
		 * fixed sizes when it is not yet measured, and also fills name, age and height. A missing
		 * nickname shows a fixed placeholder name; age and height are written only when positive
		 * or not "0" and while the fragment is attached, so a recycled view can keep earlier text.
		 */
		private void bindVipItem(RelativeLayout memberItem, TextView userName, ImageView vipSayHello, TextView userAge, TextView userHeight, TextView userDistance, Yuanfen yuanfen) {

			memberItem.setBackgroundDrawable(vipItemDefaultDrawable);

			final UserBase member = yuanfen.getUserBase();
			if(member != null){
				final Image image = member.getImage();
				if(image != null){

					final String imageUrl = image.getImageUrl();
					memberItem.setTag(imageUrl);
					if (!StringUtils.isEmpty(imageUrl) ){

						int maxW = 0;
						int maxH = 0;

						try {
							maxW = memberItem.getWidth();
							maxH = memberItem.getHeight();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(maxH == 0 || maxW == 0){
							maxW = 451;
							maxH = 548;
						}
						if(LogUtils.DEBUG){
							LogUtils.d("bindVipItem imageLoader.get = maxW "+maxW+", maxH "+maxH);
						}
						YYApplication.getInstance().getImageLoader()
						.get(imageUrl, VolleyUtil.getImageListener(memberItem),
								maxW, maxH, true, 15.0F);
					}
				}

				if (member.isSayHello()) {// 是否已经打过招呼
					vipSayHello.setImageDrawable(vipSayHelloFocusedDrawable);
				} else {
					vipSayHello.setImageDrawable(vipSayHelloDefaultDrawable);
				}

				final String nickName = member.getNickName();
				if (!StringUtils.isEmpty(nickName)) {
					userName.setText(nickName);
				} else {
					userName.setText("有缘人");
				}

				vipSayHello.setTag(member);
				vipSayHello.setOnClickListener(this);

				final int age = member.getAge();
				if (age > 0 ) {
					if(isAdded()){
						final String ageFormat = getString(R.string.str_age_unit_format);
						userAge.setText(String.format(ageFormat, age));
					}
				}
				final String  height = member.getHeight();
				if (!StringUtils.isEmpty(height) && !("0".equals(height))) {
					if(isAdded()){
						final String heightFormat = getString(R.string.str_height_unit_format);
						userHeight.setText(String.format(heightFormat, height));
					}
				}

				memberItem.setTag(R.id.member_obj, member);
				memberItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final UserBase member = (UserBase) v.getTag(R.id.member_obj);
						Intent intent = new Intent(mContext, MemberSpaceActivity.class);
						onClickMember  = member;
						intent.putExtra("userBase", member);
						intent.putExtra("from", "fromYuanfenToSpace");
						startActivity(intent);
						UmsAgent.onCBtn(YYApplication.getInstance(), "yfToUserInfo"); //缘分tab→查看用户详情的次数
					}
				});
			}
		}

		/**
		 * Does nothing until setItemWidthHeight has given non-zero sizes; null params are skipped
		 * so callers can size only two cells.
		 */
		private void setLayoutParams(ViewGroup.LayoutParams params1, ViewGroup.LayoutParams params2, ViewGroup.LayoutParams params3) {
			if (mItemWidth != 0 && mItemHeight != 0) {
				if (params1 != null) {
					params1.width = mItemWidth;
					params1.height = mItemHeight;
					LogUtils.d("params1.width == " +params1.width );
				}
				if (params2 != null) {
					params2.width = mItemWidth;
					params2.height = mItemHeight;
					LogUtils.d("params2.width == " +params2.width );
				}
				if (params3 != null) {
					params3.width = mItemWidth;
					params3.height = mItemHeight;
					LogUtils.d("params3.width == " +params3.width );
				}
			}
		}

		/**
		 * 设置vip布局
		 * @param params 图片长宽参数
		 */
		private void setVipLayoutParams(ViewGroup.LayoutParams params) {

			// The large cell spans two normal cells plus four paddings and 6 dp, and is 3/11
			// taller than wide. For example item 347 px, padding 5 px, 6 dp = 18 px: width
			// 694+20+18 = 732, height 732 + 2196/11 = 732 + 199 = 931 (integer division).
			if (mItemWidth != 0 && mItemHeight != 0) {
				if (params != null) {
					params.width = (mItemWidth * 2 +
							(int) (4 * mContext.getResources().getDimension(R.dimen.yf_item_padding)) +
							dipToPixels(6) );
					params.height = params.width + (params.width*3/11);
					LogUtils.d("params.width == " +params.width + " ===setVipLayoutParams==>> params.height ==== " +params.height);
				}
			}
		}

		/**
		 * Converts with the current display density; the fraction is cut off, not rounded.
		 */
		private int dipToPixels(final int dip) {
			final Resources r = getResources();
			final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dip, r.getDisplayMetrics());
			return (int) px;
		}

		/**
		 * Called from init() before the adapter is set on the list; cells sized while these are 0
		 * keep their layout sizes until the getView width check sizes them again.
		 */
		public void setItemWidthHeight(int width, int height) {
			mItemWidth = width;
			mItemHeight = height;
		}

		public class ViewHolder1 {

			private LinearLayout memberItemLayout1;
			private ImageView btnSayHello1;

			private LinearLayout memberItemLayout2;
			private ImageView btnSayHello2;

			private LinearLayout memberItemLayout3;
			private ImageView btnSayHello3;
		}

		public class ViewHolder2 {

			private LinearLayout memberItemLayout1;
			private ImageView btnSayHello1;

			private LinearLayout memberItemLayout2;
			private ImageView btnSayHello2;

			private RelativeLayout vipMemberItemLayout;
			private ImageView vipBtnSayHello;

			private TextView vipUserName;
			private TextView vipUserAge;
			private TextView vipUserHeight;
			private TextView vipUserDistance;

			private ImageView vipIcon;
		}

		public class ViewHolder3 {


			private LinearLayout memberItemLayout1;
			private ImageView btnSayHello1;

			private LinearLayout memberItemLayout2;
			private ImageView btnSayHello2;

			private RelativeLayout vipMemberItemLayout;
			private ImageView vipBtnSayHello;

			private TextView vipUserName;
			private TextView vipUserAge;
			private TextView vipUserHeight;
			private TextView vipUserDistance;

			private ImageView vipIcon;
		}

		/**
		 * Say-hello flow: the tapped member is stored in the fragment's member field, which
		 * sendInvite, dismiss and sendMessage also read. A member already greeted only gets a
		 * toast; otherwise inviteToTa decides what comes next.
		 */
		@Override
		public void onClick(View v) {
			UmsAgent.onCBtn(mContext, "sayHello");  //缘分打招呼点击次数
			final Object tag = v.getTag();
			if (tag != null && tag instanceof UserBase) {
				member = (UserBase) tag;

				if (!member.isSayHello()) {
					//请求是否满足要求
					RequestApiData.getInstance().inviteToTa(
							new InviteToTaRequest(member.getId()), InviteToTaResponse.class,
							new NewHttpResponeCallBack() {
								@Override
								public void onResponeStart(String apiName) {
									if(isAdded()){
										if ("/dating/inviteToTa".equals(apiName)) {
											mContext.showLoadingDialog("打招呼中...");
										}
										setOnBackCancelListener(apiName);	
									}
								}

								@Override
								public void onLoading(String apiName, long count, long current) {

								}

								@Override
								public void onSuccess(String apiName, Object object) {

									if( object instanceof InviteToTaResponse){
										InviteToTaResponse response = (InviteToTaResponse) object;
										final Dating dating = response.getDating();
										final ArrayList<Dating> listDatings = response.getListDating();
										final int type = response.getType();

										// Gender 1 users, and non-VIP, non-monthly users with
										// fewer than 20 beans, skip the dialogs: types 1 and 2
										// with a dating send the invite at once, otherwise a
										// sayHello goes out with this same callback, so its reply
										// returns to the "/msg/sayHello" branch below.
										final User user = YYApplication.getInstance().getCurrentUser();
										if (user != null &&
												(user.getGender() == 1
												|| (user.getIsVipUser() == 0
												&& user.getIsMonthly() == 0
												&& user.getBeanCurrencyCount() < 20))) {
											switch (type) {
												case 1:
												case 2:
													// Without a dating (type 2 may carry only listDating) a greeting is sent.
													if (dating != null) {
														sendMessage("", dating, 4);
														break;
													}
												case 3:
													RequestApiData.getInstance().sayHello(new SayHelloRequest(member.getId(), 3), SayHelloResponse.class, this);
											}
											// Returning here skips the dismiss at the end, so the
											// loading dialog stays open until the follow-up
											// request finishes.
											return;
										} else {
											// Other users get an InviteToTaDialog for the type;
											// its dismissal comes back to this fragment's
											// dismiss(). Unknown types show nothing.
											InviteToTaDialog inviteDialog = null;
											switch (type) {
												case 1:
													inviteDialog = InviteToTaDialog.newInstance(type, dating, member);
													inviteDialog.setDismissClickListener(YuanFenATabFragment.this);
													inviteDialog.show(getFragmentManager());
													break;
												case 2:
													inviteDialog = InviteToTaDialog.newInstance(type, listDatings, member);
													inviteDialog.setDismissClickListener(YuanFenATabFragment.this);
													inviteDialog.show(getFragmentManager());
													break;
												case 3:
													inviteDialog = InviteToTaDialog.newInstance(type, null, member);
													inviteDialog.setDismissClickListener(YuanFenATabFragment.this);
													inviteDialog.show(getFragmentManager());
													break;
												default:
													break;
											}
										}
									}else if ("/msg/sayHello".equals(apiName) && object instanceof SayHelloResponse) {
										SayHelloResponse apiSayHello = (SayHelloResponse) object;

										if(LogUtils.DEBUG)
											LogUtils.e("打招呼是否成功："+apiSayHello.getIsSucceed());

										if (apiSayHello.getIsSucceed() == 1) {
											member.setSayHello(true);

											mContext.onCompleteLoadingDialog(getResources().getString(R.string.str_sayed_hello_message), mContext.getResources().getDrawable(R.drawable.say_hello_completed));
										} else {
											member.setSayHello(false);
											Tools.showToast(apiSayHello.getMsg());
										}
										notifyDataSetChanged();
									}
									DialogTools.getInstance().dismissLoadingDialog();
								}

								@Override
								public void onFailure(String apiName, Throwable t,int errorNo, String strMsg) {
									// Only a failed sayHello resets the member's state. Either
									// failure closes the loading dialog and shows the message.
									if ("/msg/sayHello".equals(apiName)) {
										member.setSayHello(false);
										notifyDataSetChanged();
									}
									mContext.dismissLoadingDialog();
									if (!StringUtils.isEmpty(strMsg)) {
										Tools.showToast(strMsg);
									}
								}
							});

				} else {
					Tools.showToast("亲，一个人同一天只能约一次");
				}


			}
		}

	}

	private UserBase member;

	/**
	 * Implemented by the host; it receives this fragment when the picker panel has slid in and
	 * null when it has slid out.
	 */
	public interface GetYuanFenFragment{
		public void getFragment(YuanFenATabFragment fragment);
	}

	@Override
	public void onAttach(Activity activity) {

		// The host activity must implement GetYuanFenFragment, or this cast throws on attach.
		fragmentHost = (GetYuanFenFragment) activity;

		super.onAttach(activity);
	}

	/**
	 * init PickerView
	 */
	private void initPickerView(View v) {
		// Runs at setup and again each time the panel finishes opening, so the pickers show mArea
		// at that moment. getProvinceArr sets indexProvince from the pair; a province id of "0" is
		// read as "1" for the city lookup. With no area, cities come from the province at
		// indexProvince.
		if (mArea != null) {
			provincePair = new IdNamePair();
			provincePair.setName(mArea.getProvinceName());
			provincePair.setId(String.valueOf(mArea.getProvinceId()));
			cityPair = new IdNamePair();
			cityPair.setName(mArea.getCityName());
			cityPair.setId(String.valueOf(mArea.getCityId()));
		}

		pool = YYDataPool.getInstance();
		provinceList = pool.getProvinces();

		arrProvinces = getProvinceArr(provincePair);
		if(provincePair != null){
			String provinceId = provincePair.getId();
			if(provinceId.equals("0")){
				provinceId = "1";
			}
			cityList = pool.getCitys(provinceId);
		}else if(provinceList.size() > indexProvince){
			cityList = pool.getCitys(provinceList.get(indexProvince).getId());
		}

		pickerProvince = (PickerView) v.findViewById(R.id.picker_province);
		pickerProvince.setMaxValue(arrProvinces.length - 1);
		pickerProvince.setMinValue(0);
		pickerProvince.setDisplayedValues(arrProvinces);
		pickerProvince.setFocusable(true);
		pickerProvince.setFocusableInTouchMode(true);
		pickerProvince.setEditTextInput(false);
		pickerProvince.setValue(indexProvince);

		// A new province loads its cities and sets the city picker back to the first entry
		// (getCityArr(null) sets indexCity to 0).
		pickerProvince
		.setOnValueChangedListener(new PickerView.OnValueChangeListener() {

			@Override
			public void onValueChange(PickerView picker, int oldVal,
					int newVal) {
				indexProvince = newVal;
				if (cityList != null) {
					IdNamePair province = provinceList.get(indexProvince);
					cityList = pool.getCitys(province.getId());
					arrCity = getCityArr(null);
					setCityPicker();
				}
			}
		});

		if (cityList != null) {
			arrCity = getCityArr(cityPair);
			pickerCity = (PickerView) v.findViewById(R.id.picker_city);

			setCityPicker();
			pickerCity .setOnValueChangedListener(new PickerView.OnValueChangeListener() {
				@Override
				public void onValueChange(PickerView picker, int oldVal,int newVal) {
					indexCity = newVal;
				}
			});
		}

		Button btnOk = (Button) v.findViewById(R.id.btn_ok);// 确定
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// OK builds an Area from the selected pairs, with an id of 0 when it is empty or
				// not a number, updates the label, closes the panel and uploads the area; the
				// success branch then refreshes the list.
				if(indexProvince < provinceList.size() && indexCity < cityList.size()){

					final IdNamePair provinceOldHomeIdPair = provinceList.get(indexProvince);
					final IdNamePair cityOldHomeIdPair = cityList.get(indexCity);
					if(provinceOldHomeIdPair != null && cityOldHomeIdPair != null){
						final String home = provinceOldHomeIdPair.getName()+"\t"+cityOldHomeIdPair.getName();
						if(actionBarFragment != null) {
							actionBarFragment.setRightBtnName(R.drawable.yf_location_icon, home);
						}
						final Area area = new Area();
						final String provinceOlderHomeId = provinceOldHomeIdPair.getId();
						final String cityOlderHomeId = cityOldHomeIdPair.getId();
						area.setProvinceName(provinceOldHomeIdPair.getName());
						if(provinceOlderHomeId != null && !"".equals(provinceOlderHomeId)) {
							try {
								area.setProvinceId(Integer.valueOf(provinceOlderHomeId));
							} catch (NumberFormatException e) {
								area.setProvinceId(0);
							}
						} else {
							area.setProvinceId(0);
						}

						if(cityOlderHomeId != null && !"".equals(cityOlderHomeId)) {
							try {
								area.setCityId(Integer.valueOf(cityOlderHomeId));
							} catch (NumberFormatException e) {
								area.setCityId(0);
							}
						} else {
							area.setCityId(0);
						}
						area.setCityName(cityOldHomeIdPair.getName());

						closeConditionLayout();
						mContext.showLoadingDialog("获取缘分信息中...");

						mArea = area;

						uploadMyInfo(area);
					}
				}else{
					Tools.showToast("请选择城市");
				}

			}
		});
	}

	/**
	 * Only the out animation is started; its end listener sets the panel GONE and tells the host.
	 */
	public void closeConditionLayout() {
		if (changeLocationLayout != null
				&& changeLocationLayout.getVisibility() == View.VISIBLE) {
			changeLocationLayout.startAnimation(animationOut);
		}
	}

	/**
	 * The enter animation's end rebuilds the pickers and passes this fragment to the host; the out
	 * animation's end hides the panel and passes null.
	 */
	private void initAnimation() {
		animationEnter = AnimationUtils.loadAnimation(getActivity(),
				R.anim.search_condition_layout_in);
		animationOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.search_condition_layout_out);

		animationEnter.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				initPickerView(view);
				fragmentHost.getFragment(YuanFenATabFragment.this);
			}
		});
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				if (changeLocationLayout != null) {
					changeLocationLayout.setVisibility(View.GONE);
				}
				fragmentHost.getFragment(null);
			}
		});
	}

	/**
	 * The city picker is set up only when indexCity is within the new city array; any exception
	 * during setup is caught and printed.
	 */
	private void setCityPicker(){
		try {
			if(arrCity.length >indexCity ){
				pickerCity.setMaxValue(arrCity.length - 1);
				pickerCity.setMinValue(0);
				pickerCity.setDisplayedValues(arrCity);

				pickerCity.setFocusable(true);
				pickerCity.setFocusableInTouchMode(true);
				pickerCity.setEditTextInput(false);
				pickerCity.setValue(indexCity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到省份数组
	 */
	private String[] getProvinceArr(IdNamePair provincePair) {
		String[] names = null;
		if (provinceList != null) {
			names = new String[provinceList.size()];
			if(provincePair != null){
				for (int i = 0; i < names.length; i++) {
					if(!StringUtils.isEmpty(provincePair.getName())){
						if (provinceList.get(i).getName().equals(provincePair.getName())) {
							indexProvince = i;
						}
					}else if(!StringUtils.isEmpty(provincePair.getId())){
						String provinceId = provincePair.getId();
						if(provinceId.equals("0")){
							provinceId = "1";
						}
						if(provinceList.get(i).getId().equals(provinceId)){
							indexProvince = i;
						}
					}

					names[i] = provinceList.get(i).getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					names[i] = provinceList.get(i).getName();
				}
				indexProvince = 0;
			}
		}
		return names;
	}

	/**
	 * 得到城市数组
	 */
	private String[] getCityArr(IdNamePair cityPair) {
		String[] names = null;
		if (cityList != null) {
			names = new String[cityList.size()];
			if (cityPair != null) {
				for (int i = 0; i < names.length; i++) {
					if(!StringUtils.isEmpty(cityPair.getName())){
						if (cityList.get(i).getName().equals(cityPair.getName())) {
							indexCity = i;
						}
					}else if(!StringUtils.isEmpty(cityPair.getId())){
						if(cityList.get(i).getId().equals(cityPair.getId())){
							indexCity = i;
						}

					}
					names[i] = cityList.get(i).getName();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					names[i] = cityList.get(i).getName();
				}
				indexCity = 0;
			}

		}
		return names;
	}

	/**
	 * Called when an InviteToTaDialog closes: types 1 and 2 open a message dialog (modes 4 and 5)
	 * whose send comes back to sendMessage, type 3 opens the dating type screen, and any other
	 * type reopens a type 3 dialog for the dating's user, or for the last tapped member when there
	 * is none.
	 */
	@Override
	public void dismiss(int type, Dating dating) {
		InviteToTaMessageDialog dialog = null;
		if (type == 1) {
			dialog = InviteToTaMessageDialog.newInstance(4, dating);
			dialog.show(getFragmentManager());
		} else if (type == 2) {
			dialog = InviteToTaMessageDialog.newInstance(5, dating);
			dialog.show(getFragmentManager());
		} else if (type == 3) {
			startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class));
		} else {
			if(dating!=null)
				onClickUserBase =  dating.getUserBase();

			if(onClickUserBase == null){
				onClickUserBase = member;
			}

			InviteToTaDialog inviteDialog = InviteToTaDialog.newInstance(3, null, onClickUserBase);
			inviteDialog.setDismissClickListener(this);
			inviteDialog.show(getFragmentManager());
		}
		if (dialog != null){
			dialog.setMessageListener(this);
		}
	}

	/**
	 * Sends the invite to the member last tapped in the adapter for the given Dating; the reply
	 * arrives in the "/msg/sendInvite" branch.
	 */
	@Override
	public void sendMessage(String text, Object object, int type) {
		final String uid = member.getId();
		RequestApiData.getInstance().sendInvite(
				new SendInviteRequest(uid, ((Dating)object).getId() + "", text), SendInviteResponse.class, YuanFenATabFragment.this);
	}

	/**
	 * Called by the menu window through IHeadMenuObserver so the spacer takes the same visibility
	 * as the head menu.
	 */
	@Override
	public void update(int visibility) {
		if(LogUtils.DEBUG){
			LogUtils.e("页眉测试","可见空间被设置成"+visibility);
		}
		space4HeadMenuView.setVisibility(visibility);
	}

	public UploadUserImage getUserImage(){
		return userImage;
	}

	/**
	 * The upload image popup appears only when no recommended user popup is showing and, for a
	 * gender 1 user without a portrait, the config flag is 1 and the voice URL is empty;
	 * startCloseTimer runs before it is made visible.
	 */
	private void showUpLoadUserImage(){
		userImage = (UploadUserImage) view.findViewById(R.id.popup_upload_image_view);
		userImage.setYybase(mContext);
		if(popupRecommendUser == null || (popupRecommendUser !=  null && popupRecommendUser.getVisibility() == View.GONE)){
			if(YYApplication.getInstance().getCurrentUser() != null){
				ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
				if (mReplyCfg != null
						&& !isHaveHead()
						&& mReplyCfg.getNoImgUploadVoice() == 1
						&& YYApplication.getInstance().getCurrentUser().getGender() == 1
						&& TextUtils.isEmpty(mReplyCfg.getVoiceUrl())) {
					userImage.startCloseTimer();
					userImage.setVisibility(View.VISIBLE);
				}else{
					userImage.setVisibility(View.GONE);
				}
			}else{
				userImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps the user for onSaveInstanceState and shows it at once.
	 */
	public void onEventMainThread(EventRecommend eventRecommend){
		mUserBase =  eventRecommend.getUserBase();
		if(mUserBase != null){
			showRecommendUser(mUserBase);
		}

	}

	/** 
	 * 推荐用户框显示
	 */
	private void showRecommendUser(UserBase userBase) {
		popupRecommendUser = (PopupRecommendUser) view.findViewById(R.id.id_popup_fragment_recommend_view);
		popupRecommendUser.setActivity(mContext);
		popupRecommendUser.setData(userBase);

		if(userImage != null && userImage.getVisibility() == View.VISIBLE){
			userImage.setVisibility(View.GONE);
		}
		if(popupRecommendUser.getVisibility() == View.GONE)
			popupRecommendUser.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The recommended user is saved so the popup shows again after the fragment is recreated.
		outState.putSerializable( "userbase_recommend" , mUserBase);
	}
}
