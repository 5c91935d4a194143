/*
 * Hosts one of two fragments, chosen by a countdown response passed in through the intent. Status
 * 1 shows the live page; any other status shows a countdown to the start. A single Handler drives
 * two one-second runnables that count down startTime or lastTime and push text into the fragment
 * created last. When the start countdown runs out with status 0, it requests a fresh response, and
 * onSuccess feeds that back through showRelatedFragment to switch pages. When the end countdown
 * passes zero, the activity finishes.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.response.GetOyuCountTimeResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.OYuCountDownTimeFragment;
import com.app.ui.fragment.OuYuFragment;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.util.net.NewHttpResponeCallBack;

public class OuYuMainActivity extends YYBaseActivity implements
		NewHttpResponeCallBack {
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * 贴士闪烁页面
	 */
	private OuYuFragment mOuYuFragment;
	/**
	 * 欧遇倒计时页面
	 */
	private OYuCountDownTimeFragment mOYuCountDownTimeFragment;
	private final String FLAG_OUYU_FRAGMENT = "OuYuFragment";
	private final String FLAG_COUNTDOWN_FRAGMENT = "OuYuCutDownFragment";

	private GetOyuCountTimeResponse countTimeResponse;
	/**
	 * Public field holding the response's oyuTime string, set on each showRelatedFragment call.
	 */
	public String oyuTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ou_yu_main);
		EventBusHelper.getDefault().register(OuYuMainActivity.this);
		initView();
	}

	private void initView() {
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// The caller is expected to put this in the intent. When it is absent, showRelatedFragment
		// does nothing and the container stays empty.
		countTimeResponse = (GetOyuCountTimeResponse) getIntent().getSerializableExtra(
				"ouy_count_time_response");
		showRelatedFragment(countTimeResponse);
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("/user/getOyuCountTime".equals(apiName)) {
			showLoadingDialog("正在加载");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// The loading dialog is dismissed for every API name, not only for the countdown request.
		if (apiName.equals("/user/getOyuCountTime")) {
			if (object instanceof GetOyuCountTimeResponse) {
				showRelatedFragment((GetOyuCountTimeResponse) object);
			}
		}
		dismissLoadingDialog();
	}

	/**
	 * 当status==1时，显示贴士闪烁页面；否则显示欧遇倒计时页面。
	 * 
	 * @param countTimeResponse
	 */
	private void showRelatedFragment(GetOyuCountTimeResponse countTimeResponse) {
		if (countTimeResponse != null) {
			status = countTimeResponse.getStatus();
			oyuTime = countTimeResponse.getOyuTime();
			// Both values arrive as strings of seconds, and a null or empty string falls back to
			// 86400, one day. Integer.valueOf throws NumberFormatException on any other
			// non-numeric text.
			startTime = countTimeResponse.getStartTime() != null
					&& !countTimeResponse.getStartTime().equals("") ? Integer
					.valueOf(countTimeResponse.getStartTime()) : 24 * 60 * 60;
			lastTime = countTimeResponse.getLastTime() != null
					&& !countTimeResponse.getLastTime().equals("") ? Integer
					.valueOf(countTimeResponse.getLastTime()) : 24 * 60 * 60;
			// lastTime becomes the seconds until the end, counted from now, and uses the raw
			// startTime before clamping. For example, start "-300" and last "3600" give lastTime
			// 3300 and startTime 0.
			lastTime = startTime + lastTime;
			startTime = startTime < 0 ? 0 : startTime;
			// Cancels a pending end tick so a second response does not leave two end loops
			// running. A pending start tick is not removed here.
			countDownTimeHandler.removeCallbacks(lastTimeRunnable);
			if (status == 1) {
				addFragment(FLAG_OUYU_FRAGMENT, R.id.fragment_container);
				countDownTimeHandler.postDelayed(lastTimeRunnable, 1000);
			} else {
				addFragment(FLAG_COUNTDOWN_FRAGMENT, R.id.fragment_container);
				countDownTimeHandler.postDelayed(startTimeRunnable, 1000);
			}
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

	private Fragment getFragmentByTag(String tag) {
		Fragment fragment = null;
		if (FLAG_OUYU_FRAGMENT.equals(tag)) {
			// A fresh instance is created on each call and kept in the field, which the runnables
			// use to update its text. An unknown tag yields null.
			fragment = mOuYuFragment = new OuYuFragment();
		} else if (FLAG_COUNTDOWN_FRAGMENT.equals(tag)) {
			fragment = mOYuCountDownTimeFragment = new OYuCountDownTimeFragment();
		}
		return fragment;
	}

	/**
	 * 用tag对应的Fragment替换指定容器中的内容
	 * 
	 * @param tag
	 * @param replacedId
	 */
	private void addFragment(String tag, int replacedId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(replacedId, getFragmentByTag(tag), tag);
		try {
			// commitAllowingStateLoss lets the replace go through even when a response arrives
			// after the activity state has been saved.
			trans.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 倒计时全用Handler
	 */
	private Handler countDownTimeHandler = new Handler();
	/**
	 * 距欧遇开始、结束的剩余秒数及欧遇状态
	 */
	private int startTime;
	private int lastTime;
	/**
	 * Status from the last response. 1 selects the live page, and 0 lets the start countdown
	 * request a new response when it reaches zero.
	 */
	private int status;
	/**
	 * 结束欧遇时间提前提醒
	 */
	private int sendCount = 10;

	/**
	 * 欧遇正常倒计时
	 */
	private Runnable lastTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// The check comes before the decrement, so ticks continue until lastTime reaches -1,
			// and the following tick finishes the activity.
			if (lastTime >= 0) {
				lastTime--;
				// Within the last ten minutes, frontTime is the whole minutes left, and sendCount
				// limits the warning to one update per minute. For example, lastTime 599 gives
				// frontTime 9, shows "10" minutes and sets sendCount to 9; the next warning comes
				// at lastTime 539.
				if (lastTime <= 10 * 60) {
					int frontTime = lastTime / 60;
					if (frontTime < sendCount) {
						if (mOuYuFragment != null) {
							mOuYuFragment.setWarningText("距离散场还有"
									+ (frontTime + 1) + "分钟，把握好机会哦~");
						}
						sendCount = frontTime;
					}
				}
				countDownTimeHandler.postDelayed(lastTimeRunnable, 1000);
			} else {
				Tools.showToast("时间到了，明天你还会来这等我吗？", Toast.LENGTH_LONG);
				finish();
			}
		}
	};

	/**
	 * 欧遇开始前的倒计时（当欧遇还未开始的时候执行这里）
	 */
	private Runnable startTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (startTime > 0) {
				startTime--;
				// For example, startTime 3725 becomes 3724 and splits into 1 hour, 2 minutes and 4
				// seconds, shown as "01 : 02 : 04".
				int hour = startTime / 3600;
				int min = (startTime - hour * 60 * 60) / 60;
				int second = startTime - hour * 60 * 60 - min * 60;
				StringBuffer sb = new StringBuffer();
				sb.append(hour < 10 ? "0" + hour + " : " : hour + " : ");
				sb.append(min < 10 ? "0" + min + " : " : min + " : ");
				sb.append(second < 10 ? "0" + second : second);
				if (mOYuCountDownTimeFragment != null) {
					mOYuCountDownTimeFragment.setTimeText(sb.toString());
				}
				countDownTimeHandler.postDelayed(startTimeRunnable, 1000);
			} else {
				// 联网请求一次
				if (status == 0) {
					countDownTimeHandler.postDelayed(lastTimeRunnable, 1000);
					RequestApiData.getInstance().getOyuCountTime(
							GetOyuCountTimeResponse.class,
							OuYuMainActivity.this);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		countDownTimeHandler.removeCallbacks(startTimeRunnable);
		countDownTimeHandler.removeCallbacks(lastTimeRunnable);
		// The runnables are nulled after their callbacks are removed, and the EventBus
		// registration from onCreate is released here.
		startTimeRunnable = null;
		lastTimeRunnable = null;
		EventBusHelper.getDefault().unregister(OuYuMainActivity.this);
	}

}
