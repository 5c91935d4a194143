/*
 * Holds app-wide state in memory. The current user is mirrored as Gson JSON in the default
 * SharedPreferences, and the server config is fetched once, with callers queued while the request
 * is in flight. Member lists and the wall pages are cached, and the first wall page is also
 * written to a file in the cache dir. The class also handles a once-a-day login-time check, fans
 * location updates out to listeners, and keeps one image loader. onCreate records the screen size
 * and registers the instance for activity lifecycle callbacks. The started-activity count then
 * drives the foreground and background events, and entering background writes the user back to
 * preferences.
 */
package com.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.app.api.RequestApiData;
import com.app.constants.KeyConstants;
import com.app.db.RenmeVoDb;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.AdapterModeMember;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.Yuanfen;
import com.app.model.db.DBTask;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetRegisterQAResponse;
import com.app.model.response.GetYuanfenResponse;
import com.app.util.EventBusHelper;
import com.app.util.cache.FileCache;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.BaseApplication;
import com.yy.BasePreferences;
import com.yy.listener.AppRunningStateEvent;
import com.yy.listener.LocationUpdate;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.image.YYImageLoader;
import com.yy.util.net.NewHttpResponeCallBack;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用: 当前用户(本地缓存)、配置、缓存的列表和标记、缘分墙缓存、登录时间、定位、图片加载、前后台切换
 */
public class YYApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
	public static Object processGuarder;
	public long startTime;
	public boolean isTanchu;
	public boolean firstOuyEnterFlag;
	public int afterQueue;

	/**
	 * Keys for the three slots of one adapter row in getYuanfen; member i goes into slot i % 3.
	 */
	private static final String[] MEMBER_MODES = {KeyConstants.KEY_MEMBER_MODE_1, KeyConstants.KEY_MEMBER_MODE_2,
			KeyConstants.KEY_MEMBER_MODE_3};
	/**
	 * One Gson instance, shared by the user preference JSON and the wall cache file.
	 */
	private final Gson gson = new Gson();
	/**
	 * Null until set, or until getCurrentUser loads it from preferences.
	 */
	private User currentUser;
	private GetConfigInfoResponse configInfo;
	/**
	 * True while a config request is in flight, so concurrent callers join the queue instead of
	 * sending a second request.
	 */
	private boolean isLoadingConfig;
	/**
	 * Callbacks waiting for the pending config request; the list is emptied after each success or
	 * failure.
	 */
	private final List<IGetConfigToDoCallBack> configCallBacks = new ArrayList<IGetConfigToDoCallBack>();
	private ArrayList<UserBase> listRecommendMember;
	private ArrayList<UserBase> listMemberBase;
	private final ArrayList<String> chooseDatingTypeList = new ArrayList<String>();
	/** 缘分墙: 第一页的响应，每页的会员 */
	private GetYuanfenResponse apiGetYuanfen;
	/**
	 * Page n is stored at index n - 1. After setYuanfenPage, index 0 holds the first page's list.
	 */
	private final List<ArrayList<Yuanfen>> yuanfenPages = new ArrayList<ArrayList<Yuanfen>>();
	/**
	 * Observers stay registered after they are called, so each later initFirstLoginTime completion
	 * calls them again until removeLoginTimeObserver drops them.
	 */
	private final List<RenmeVoDb.IGetDBCallBack<String>> loginTimeObservers = new ArrayList<RenmeVoDb.IGetDBCallBack<String>>();
	private LocationClient locationClient;
	private final List<LocationUpdate> locationUpdates = new ArrayList<LocationUpdate>();
	private YYImageLoader imageLoader;
	/**
	 * Number of activities started and not yet stopped; zero means the app is in background.
	 */
	private int startedActivities;

	private int isShowInterceptImg;
	private int isShowRecommendDialog;
	private GetRegisterQAResponse registerQA;
	private int isShowService;
	private int isShowOneYuanDialog;
	private int isShowWelcomeDialog;
	private int isShowUploadImg;
	private boolean changeLocationCancel;
	private long lastRefreshMsgTime;

	public interface ILocalData<T> {
		void onResult(T result);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The screen size is stored before any activity exists, so screens can read it from
		// BasePreferences right away.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BasePreferences.getInstance().setScreenWidth(dm.widthPixels);
		BasePreferences.getInstance().setScreenHeight(dm.heightPixels);
		registerActivityLifecycleCallbacks(this);
	}

	/** 启动前(或别的 Application 下)为 null */
	public static YYApplication getInstance() {
		BaseApplication application = BaseApplication.getInstance();
		return application instanceof YYApplication ? (YYApplication) application : null;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** 内存里没有时读本地缓存 */
	public User getCurrentUser() {
		// Preferences are read only while the field is null; after the first load, every call
		// returns the in-memory object.
		if (currentUser == null) {
			String json = getPreferences().getString(KeyConstants.KEY_CURRENTMEMBER, null);
			if (json != null) {
				currentUser = gson.fromJson(json, User.class);
			}
		}
		return currentUser;
	}

	/** null 清除本地缓存 */
	public void setCurrentUser(User user) {
		currentUser = user;
		// commit() writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		getPreferences().edit().putString(KeyConstants.KEY_CURRENTMEMBER, user != null ? gson.toJson(user) : null).commit();
	}

	/** 男性，非VIP、非包月且约会币不足20 */
	public boolean isNoPayMan() {
		User user = getCurrentUser();
		// Example: a male user with neither flag and 19 coins gives true; the same user with 20
		// coins gives false.
		return user != null && user.getGender() == 0 && user.getIsVipUser() == 0 && user.getIsMonthly() == 0
				&& user.getBeanCurrencyCount() < 20;
	}

	/** 没有配置时向服务器取 */
	public GetConfigInfoResponse getConfigInfo() {
		if (configInfo == null) {
			// The request is asynchronous, so the first call returns null; only calls made after
			// onSuccess see the config.
			loadConfigInfo(null);
		}
		return configInfo;
	}

	/** 有配置马上回调，否则取到后回调 */
	public GetConfigInfoResponse getConfigInfo(Context context, IGetConfigToDoCallBack callBack) {
		if (configInfo != null) {
			// With a cached config the callback runs synchronously before this returns. Otherwise
			// the return value is null and the callback runs later.
			callBack.getConfigToDo(configInfo);
		} else {
			loadConfigInfo(callBack);
		}
		return configInfo;
	}

	private void loadConfigInfo(IGetConfigToDoCallBack callBack) {
		// The callback is queued before the in-flight check, so callers that arrive during loading
		// are also answered by the one request.
		if (callBack != null) {
			configCallBacks.add(callBack);
		}
		if (isLoadingConfig) {
			return;
		}
		isLoadingConfig = true;
		RequestApiData.getInstance().getConfigInfo(GetConfigInfoResponse.class, new NewHttpResponeCallBack() {
			@Override
			public void onResponeStart(String apiName) {
			}

			@Override
			public void onLoading(String apiName, long count, long current) {
			}

			@Override
			public void onSuccess(String apiName, Object object) {
				// The flag is reset before the callbacks run, so a callback may start a fresh
				// load.
				isLoadingConfig = false;
				// A response of any other type leaves configInfo unchanged, and the queued
				// callbacks are dropped without being called.
				if (object instanceof GetConfigInfoResponse) {
					configInfo = (GetConfigInfoResponse) object;
					for (IGetConfigToDoCallBack callBack : configCallBacks) {
						callBack.getConfigToDo(configInfo);
					}
				}
				configCallBacks.clear();
			}

			@Override
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
				// On failure the queued callbacks are never called. configInfo stays null, so the
				// next getConfigInfo sends a new request.
				isLoadingConfig = false;
				configCallBacks.clear();
			}
		});
	}

	public ArrayList<UserBase> getListRecommendMember() {
		return listRecommendMember;
	}

	public void setListRecommendMember(ArrayList<UserBase> listRecommendMember) {
		this.listRecommendMember = listRecommendMember;
	}

	public ArrayList<UserBase> getListMemberBase() {
		return listMemberBase;
	}

	public void setListMemberBase(ArrayList<UserBase> listMemberBase) {
		this.listMemberBase = listMemberBase;
	}

	/** 约会筛选选中的类型id */
	public ArrayList<String> getChooseDatingTypeList() {
		return chooseDatingTypeList;
	}

	/** 内存里没有时读上次存下的第一页，标为本地数据 */
	public GetYuanfenResponse getApiGetYuanfen() {
		File file = new File(getCacheDir(), FileCache.YUANFEN_FILE);
		// The file is read only when nothing is in memory. Any read or parse error is logged, and
		// null is returned.
		if (apiGetYuanfen == null && file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				reader.close();
				// The localData=true property is added to the JSON before Gson maps it, so the
				// response built from the file is marked as local.
				json.addProperty("localData", true);
				// Goes through setYuanfenPage, so the cached response becomes page 1 and every
				// other page is cleared.
				setYuanfenPage(gson.fromJson(json, GetYuanfenResponse.class));
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		return apiGetYuanfen;
	}

	/** 第一页: 换掉缓存并存到文件 */
	public void setApiGetYuanfen(GetYuanfenResponse response) {
		// Memory is replaced before the file write, so a write failure loses only the file copy.
		setYuanfenPage(response);
		try {
			FileWriter writer = new FileWriter(new File(getCacheDir(), FileCache.YUANFEN_FILE));
			gson.toJson(response, writer);
			writer.close();
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private void setYuanfenPage(GetYuanfenResponse response) {
		// Clearing first drops every page added before; the new response's list becomes page 1.
		clearApiGetYuanfenCache();
		apiGetYuanfen = response;
		addApiGetYuanfen(response.getListGroup());
	}

	/** 加一页；已缓存的页不再加 */
	public void addApiGetYuanfen(ArrayList<Yuanfen> listGroup) {
		// contains() compares lists element by element. A new list whose members equal those of a
		// stored page is therefore skipped.
		if (listGroup != null && !yuanfenPages.contains(listGroup)) {
			yuanfenPages.add(listGroup);
		}
	}

	public void clearApiGetYuanfenCache() {
		apiGetYuanfen = null;
		yuanfenPages.clear();
	}

	/** 第 index 页(从1起)，每行三个会员；没有时为空 */
	public void getYuanfen(int index, ILocalData<ArrayList<AdapterModeMember>> localData) {
		// An index below 1 or above the page count yields an empty list, and the callback is still
		// invoked synchronously.
		ArrayList<AdapterModeMember> rows = new ArrayList<AdapterModeMember>();
		if (index > 0 && index <= yuanfenPages.size()) {
			ArrayList<Yuanfen> page = yuanfenPages.get(index - 1);
			for (int i = 0; i < page.size(); i++) {
				// Every third member starts a new row. Example: a page of 7 members gives rows
				// [0,1,2], [3,4,5] and [6], and the last row fills only the MEMBER_MODES[0] slot.
				if (i % 3 == 0) {
					rows.add(new AdapterModeMember());
				}
				rows.get(rows.size() - 1).getItemMap().put(MEMBER_MODES[i % 3], page.get(i));
			}
		}
		localData.onResult(rows);
	}

	/** 当天第一次登录记下登录时间和当天的新任务，再通知观察者 */
	public void initFirstLoginTime(RenmeVoDb.IGetDBCallBack<String> observer) {
		// The observer is added before the DB lookup. When the lookup completes, every registered
		// observer is called, including ones from earlier calls.
		loginTimeObservers.add(observer);
		final RenmeVoDb db = RenmeVoDb.getInstance();
		db.getLoginTime(new RenmeVoDb.IGetDBCallBack<String>() {
			@Override
			public void callBack(String loginTime) {
				// Only the date prefix is compared. A stored time from an earlier day, or none at
				// all, is replaced by the current timestamp, and a new DBTask is saved under that
				// timestamp.
				if (loginTime == null || !loginTime.startsWith(DateUtils.getNowDateFormat("yyyy-MM-dd"))) {
					loginTime = DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm:ss");
					db.setLoginTime(loginTime);
					db.saveTaskState(new DBTask(), loginTime);
				}
				// The loop iterates over a copy, so an observer may remove itself during its
				// callback.
				for (RenmeVoDb.IGetDBCallBack<String> observer : new ArrayList<RenmeVoDb.IGetDBCallBack<String>>(loginTimeObservers)) {
					observer.callBack(loginTime);
				}
			}
		});
	}

	public void removeLoginTimeObserver(RenmeVoDb.IGetDBCallBack<String> observer) {
		loginTimeObservers.remove(observer);
	}

	public LocationClient getLocationClient() {
		if (locationClient == null) {
			// The client is created once with a single listener that forwards each fix to every
			// attached LocationUpdate; start() is not called here.
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// The loop iterates over a copy, so a listener may detach during update().
					for (LocationUpdate update : new ArrayList<LocationUpdate>(locationUpdates)) {
						update.update(location);
					}
				}
			});
		}
		return locationClient;
	}

	public void attachLocationUpdate(LocationUpdate update) {
		if (!locationUpdates.contains(update)) {
			locationUpdates.add(update);
		}
	}

	public void detachLocationUpdate(LocationUpdate update) {
		locationUpdates.remove(update);
	}

	public YYImageLoader getImageLoader() {
		// Created on first use. The UGC and album loaders below return this same instance.
		if (imageLoader == null) {
			imageLoader = YYImageLoader.create(this);
		}
		return imageLoader;
	}

	public YYImageLoader getUGCImageLoader() {
		return getImageLoader();
	}

	public YYImageLoader getPhotoAlbumImgLoader() {
		return getImageLoader();
	}

	/** 前后台切换: 记下状态(Tools.isRunningForeground)并通知; 进后台时存下运行中改过的当前用户 */
	private void setRunningForeground(boolean isForeground) {
		if (!isForeground && currentUser != null) {
			// setCurrentUser commits synchronously, on the thread that delivers the lifecycle
			// callbacks.
			setCurrentUser(currentUser);
		}
		BasePreferences.getInstance().setRunningForeground(isForeground);
		EventBusHelper.getDefault().post(new AppRunningStateEvent(isForeground));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The post-increment fires only on the 0 to 1 change. When activity A opens B, B starts
		// (count 2) before A stops (count 1), so no background event is sent.
		if (startedActivities++ == 0) {
			setRunningForeground(true);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The pre-decrement fires only when the last started activity stops.
		if (--startedActivities == 0) {
			setRunningForeground(false);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * This flag and the ones below live only in memory; they are zero, null or false after a
	 * process restart until set again.
	 */
	public int getIsShowInterceptImg() {
		return isShowInterceptImg;
	}

	public void setIsShowInterceptImg(int isShowInterceptImg) {
		this.isShowInterceptImg = isShowInterceptImg;
	}

	public int getIsShowRecommendDialog() {
		return isShowRecommendDialog;
	}

	public void setIsShowRecommendDialog(int isShowRecommendDialog) {
		this.isShowRecommendDialog = isShowRecommendDialog;
	}

	public GetRegisterQAResponse getRegisterQA() {
		return registerQA;
	}

	public void setRegisterQA(GetRegisterQAResponse registerQA) {
		this.registerQA = registerQA;
	}

	public int getIsShowService() {
		return isShowService;
	}

	public void setIsShowService(int isShowService) {
		this.isShowService = isShowService;
	}

	public int getIsShowOneYuanDialog() {
		return isShowOneYuanDialog;
	}

	public void setIsShowOneYuanDialog(int isShowOneYuanDialog) {
		this.isShowOneYuanDialog = isShowOneYuanDialog;
	}

	public int getIsShowWelcomeDialog() {
		return isShowWelcomeDialog;
	}

	public void setIsShowWelcomeDialog(int isShowWelcomeDialog) {
		this.isShowWelcomeDialog = isShowWelcomeDialog;
	}

	public int getIsShowUploadImg() {
		return isShowUploadImg;
	}

	public void setIsShowUploadImg(int isShowUploadImg) {
		this.isShowUploadImg = isShowUploadImg;
	}

	public boolean isChangeLocationCancel() {
		return changeLocationCancel;
	}

	public void setChangeLocationCancel(boolean changeLocationCancel) {
		this.changeLocationCancel = changeLocationCancel;
	}

	public long getLastRefreshMsgTime() {
		return lastRefreshMsgTime;
	}

	public void setLastRefreshMsgTime(long lastRefreshMsgTime) {
		this.lastRefreshMsgTime = lastRefreshMsgTime;
	}
}
