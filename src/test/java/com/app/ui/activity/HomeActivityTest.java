package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.db.RenmeVoDb;
import com.app.model.PushMsg;
import com.app.model.UserBase;
import com.app.model.db.DBTask;
import com.app.receiver.ShowNotification;
import com.app.util.cache.YYPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The home screen's jobs as a user meets them after the launcher signed in. */
public class HomeActivityTest extends AppTestCase {

	static View tab(HomeActivity home, int index) {
		return ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(index);
	}

	static AlertDialog dialogShown() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static DBTask task() throws Exception {
		waitFor(() -> RenmeVoDb.getInstance().getTaskState() != null);
		return RenmeVoDb.getInstance().getTaskState();
	}

	static void idleMinutes(int minutes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	/** Lets the minutes pass until the say-hello popup shows a recommended user. */
	static View sayHelloPopup(HomeActivity home) throws Exception {
		View popup = home.findViewById(R.id.popup_say_hello_view);
		for (int i = 0; i < 5 && popup.getVisibility() != View.VISIBLE; i++) {
			idleMinutes(1);
			waitFor(() -> YYApplication.getInstance().getListMemberBase() != null);
		}
		assertEquals(View.VISIBLE, popup.getVisibility());
		return popup;
	}

	/** An unread greeting loads into the 消息 badge and the head menu; 消息 closes the menu, 我 shows it at the top */
	@Test
	public void unreadGreetingShowsAsBadgeAndHeadMenuAcrossTabs() throws Exception {
		post(login("20001"), "/msg/sayHello", "uid", "10001", "type", "1");
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		TextView badge = (TextView) tab(home, 3).findViewById(R.id.tab_msg_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		ViewGroup items = (ViewGroup) home.getMenuWindow().findViewById(R.id.mbx_contnet);
		waitFor(() -> items.getChildCount() > 0 && "您有1条新私信".equals(((TextView) items.getChildAt(items.getChildCount() - 1)
				.findViewById(R.id.head_menu_text)).getText().toString()));
		assertEquals(View.VISIBLE, home.getMenuWindow().getVisibility());

		tab(home, 3).performClick();
		waitFor(() -> home.getCurrentTabId() == HomeActivity.HOME_TAB_MESSAGE);
		assertEquals(View.GONE, home.getMenuWindow().getVisibility());
		tab(home, 4).performClick();
		waitFor(() -> home.getMenuWindow().getVisibility() == View.VISIBLE);
		assertEquals(HomeActivity.HOME_TAB_MY_SPACE, home.getCurrentTabId());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) home.getMenuWindow().getLayoutParams()).topMargin);
	}

	/** A woman without a real photo is sent to complete her info first; the sign-in's service flag opens the service screen, for a woman again when she leaves PK */
	@Test
	public void womanRoutingAtLaunch() throws Exception {
		launch("20006");
		assertEquals(InterceptWomanInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		launch("20031");
		assertEquals(RedNServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
		Robolectric.buildActivity(PKActivity.class).setup().destroy();
		assertEquals(RedNServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** An account the sign-in marks as just registered goes to its next step, by gender and the sign-in's flags, and not to PK */
	@Test
	public void routingAfterSignUp() throws Exception {
		YYApplication.getInstance().setListRecommendMember(new ArrayList<UserBase>(java.util.Collections.singletonList(new UserBase())));
		String[][] steps = {{"20032", FemaleRegisterChooseDatingActivity.class.getName()}, {"10034", FinishQaUploadImageActivity.class.getName()},
				{"10035", RecommendExplainActivity.class.getName()}, {"10036", MaleRegisterUploadImageActivity.class.getName()}};
		for (String[] step : steps) {
			launch(step[0]);
			assertEquals(step[0], step[1], nextStarted().getComponent().getClassName());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		assertTrue(YYPreferences.getInstance().isShowAsk4Info());
	}

	/** A man: recommended members open PK, none opens nothing, a crash mark exits; pushRecall picks the tab */
	@Test
	public void manRoutingByCase() throws Exception {
		launch("10001");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		YYApplication.getInstance().setListRecommendMember(new ArrayList<UserBase>(java.util.Collections.singletonList(new UserBase())));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from", "pushRecall").putExtra("code", 4)).setup().get();
		assertEquals(PKActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(HomeActivity.HOME_TAB_MY_SPACE, home.getCurrentTabId());

		YYPreferences.getInstance().setAppCrash(true);
		assertTrue(Robolectric.buildActivity(HomeActivity.class).setup().get().isFinishing());
		assertFalse(YYPreferences.getInstance().isAppCrash());
	}

	/** The first location fix is uploaded as the user's area */
	@Test
	public void locationIsUploaded() throws Exception {
		System.setProperty("location", "北京市|北京市|131|朝阳区|建国路|1号|39.9|116.4");
		try {
			launch("10001");
			String session = YYPreferences.getInstance().getSessionId();
			waitFor(() -> "北京市".equals(post(session, "/setting/checkPosition").getAsJsonObject("area").get("cityName").getAsString()));
		} finally {
			System.clearProperty("location");
		}
	}

	/** The pay gate: an unpaid man who has published since the last start gets the VIP dialog, whose button opens the VIP page and grants nothing */
	@Test
	public void publishTabStopsUnpaidManWithDating() throws Exception {
		org.robolectric.android.controller.ActivityController<HomeActivity> first = launch("10001");
		waitFor(() -> YYApplication.getInstance().getConfigInfo() != null); // the app's state outlives this "restart"
		first.pause().stop().destroy();
		post(YYPreferences.getInstance().getSessionId(), "/dating/sendDating", "labelId", "4");
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		tab(home, 2).performClick();
		AlertDialog dialog = dialogShown();
		assertEquals("你已经发布过约会了，开通VIP会员即可继续发布", message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/pay/buyMonthly"));
		assertEquals(0, YYApplication.getInstance().getCurrentUser().getIsMonthly());
		assertEquals(0, post(YYPreferences.getInstance().getSessionId(), "/space/userInfo", "uid", "10001")
				.getAsJsonObject("user").get("isMonthly").getAsInt());
	}

	/** The pay gate after a cold start from a 新消息 notice: home opens with the stored user, which keeps the dating published before the app went to the background */
	@Test
	public void publishTabStopsUnpaidManWhoPublishedBeforeTheProcessDied() throws Exception {
		org.robolectric.android.controller.ActivityController<HomeActivity> first = launch("10001");
		org.robolectric.android.controller.ActivityController<PublishYuehuiThememDetailActivity> publish = Robolectric.buildActivity(
				PublishYuehuiThememDetailActivity.class, new Intent().putExtra("object", PublishDatingTest.label("7"))).setup();
		publish.get().findViewById(R.id.action_bar_right_btn).performClick();
		waitFor(() -> publish.get().isFinishing());
		publish.pause().stop().destroy();
		first.pause().stop().destroy();
		java.lang.reflect.Field user = YYApplication.class.getDeclaredField("currentUser"); // the process dies
		user.setAccessible(true);
		user.set(YYApplication.getInstance(), null);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from", "pushNewMessage")).setup().get();
		tab(home, 2).performClick();
		assertEquals("你已经发布过约会了，开通VIP会员即可继续发布", message(dialogShown()));
	}

	/** A paying man passes the gate; with a real photo he goes on to choose the dating type */
	@Test
	public void publishTabLetsPayingManChooseType() throws Exception {
		setPay("10002", "isMonthly", "1");
		HomeActivity home = AppTestCase.<HomeActivity>launch("10002").get();
		tab(home, 2).performClick();
		assertEquals(ChoosePublishDatingTypeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(HomeActivity.HOME_TAB_YUANFEN, home.getCurrentTabId());
	}

	/** Without a real photo the user may skip to the types, or take one, which is uploaded first */
	@Test
	public void publishTabWithoutPhotoSkipsOrUploadsOne() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10005").get();
		tab(home, 2).performClick();
		dialogShown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent skip = nextStarted();
		assertEquals(ChoosePublishDatingTypeActivity.class.getName(), skip.getComponent().getClassName());
		assertEquals("1", skip.getStringExtra("from"));

		tab(home, 2).performClick();
		AlertDialog ask = dialogShown();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(home).receiveResult(camera, android.app.Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(ChoosePublishDatingTypeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("上传图片成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(YYApplication.getInstance().getCurrentUser().getListImage().get(0).getThumbnailUrl().endsWith(".jpg"));
	}

	/** The sign-in's one-yuan flag offers the one-yuan deal when home first shows; 去看看 opens its page */
	@Test
	public void oneYuanOfferOpensItsPage() throws Exception {
		launch("10031");
		AlertDialog dialog = dialogShown();
		assertEquals("一元特惠", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(nextStarted().getStringExtra("url").endsWith("/pay/oneYuanBuy"));
		assertEquals(0, YYApplication.getInstance().getIsShowOneYuanDialog());
	}

	/** No new message for a while shows the quick-publish banner; a tap opens the quick publish */
	@Test
	public void quietManIsGuidedToQuickPublish() throws Exception {
		server.cfg.getAsJsonObject("popupCfg").addProperty("isShowSayHelloDialog", 0);
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		View banner = home.findViewById(R.id.popup_guide_publish);
		for (int i = 0; i < 3 && banner.getVisibility() != View.VISIBLE; i++) {
			idleMinutes(2);
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
		((ViewGroup) banner).getChildAt(0).performClick();
		Intent next = nextStarted();
		assertEquals(FastPublishDatingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("from"));
	}

	/** Recommended users pop up one at a time; 打招呼 greets the shown user and counts the showing */
	@Test
	public void sayHelloPopupGreetsRecommendedUser() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		View popup = sayHelloPopup(home);
		String shown = ((TextView) popup.findViewById(R.id.say_hello_text)).getText().toString();
		assertEquals(1, task().getShowSayHelloDialogCount());
		popup.findViewById(R.id.say_hello_yes).performClick();
		String session = YYPreferences.getInstance().getSessionId();
		waitFor(() -> post(session, "/msg/getMsgBoxList", "pageNum", "1", "pageSize", "20").getAsJsonArray("listMsgBox").size() == 1);
		JsonObject box = post(session, "/msg/getMsgBoxList", "pageNum", "1", "pageSize", "20").getAsJsonArray("listMsgBox").get(0).getAsJsonObject();
		assertTrue(shown.startsWith(box.getAsJsonObject("userBase").get("nickName").getAsString()));
	}

	/** A dating published from home's guide brings the one-key invite dialog; sending it invites the users */
	@Test
	public void publishedDatingOffersBatchInvite() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		FastPublishDatingActivity publish = Robolectric.buildActivity(FastPublishDatingActivity.class,
				new Intent(home, FastPublishDatingActivity.class).putExtra("from", "1")).setup().get();
		waitFor(() -> ((TextView) publish.findViewById(R.id.id_dating_type_title)).length() > 0);
		publish.findViewById(R.id.bt_now_send).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& home.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		home.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.bt_send_invitation).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("已邀约"));
	}

	/** BACK asks before exiting with the day's count; an exit is counted */
	@Test
	public void backKeyAsksAndCountsTheExit() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		task();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = dialogShown();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("您今天应约0个约会，继续努力哦~\n确认退出应用吗？", message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing() && RenmeVoDb.getInstance().getTaskState().getExitTimes() == 1);
	}

	/** The exit question's forms by the day's counts: after two exits the recommendation (once), then the plain question */
	@Test
	public void exitDialogFormsByTheDaysCounts() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		DBTask task = task();
		task.setExitTimes(2);
		RenmeVoDb.getInstance().saveTaskState(task);
		waitFor(() -> RenmeVoDb.getInstance().getTaskState().getExitTimes() == 2);
		home.exitAppDialog();
		AlertDialog dialog = dialogShown();
		assertEquals("一大波美女来袭！", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ExitRecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> RenmeVoDb.getInstance().getTaskState().getIsSeeAgain() == 1);
		assertFalse(home.isFinishing());

		home.exitAppDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("确认退出应用吗？", message(dialogShown()));
	}

	/** A tab's voice plays through home and stops when another app takes the audio focus */
	@Test
	public void voicePlaysAndStopsOnFocusLoss() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		String url = "http://127.0.0.1:" + server.port() + "/files/v.amr";
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
		home.play(url);
		waitFor(home::isPlaying);
		assertEquals(HomeActivity.AUDIO_PLAY, home.getAudioStatus());
		AudioManager audio = (AudioManager) home.getSystemService(android.content.Context.AUDIO_SERVICE);
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(home.isPlaying());
		assertEquals(HomeActivity.AUDIO_STOP, home.getAudioStatus());
	}

	/** True once the head menu shows an item with the text. */
	private static boolean menuShows(ViewGroup items, String text) {
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text.equals(((TextView) items.getChildAt(i).findViewById(R.id.head_menu_text)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Puts a notice beside the greeting in the head menu and waits for the menu to show both. */
	private static void noticeInHeadMenu(HomeActivity home, ViewGroup items) throws Exception {
		PushMsg notice = new PushMsg();
		notice.setType(7);
		notice.setText("新活动开始了");
		ShowNotification.bindPushInfo(notice, 0);
		home.refreshHeadMenu();
		waitFor(() -> menuShows(items, "新活动开始了") && home.getMenuWindow().getVisibility() == View.VISIBLE);
	}

	/** The head menu's scroll offset stays put for 12 seconds. */
	private static void scrollingStopped(HomeActivity home) {
		View scroll = home.getMenuWindow().findViewById(R.id.scroll_view);
		Set<Integer> offsets = new HashSet<Integer>();
		for (int i = 0; i < 24; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			offsets.add(scroll.getScrollY());
		}
		assertEquals(1, offsets.size());
	}

	/** The head menu stops scrolling through its items when it is closed, and when its screen is destroyed */
	@Test
	public void headMenuStopsScrollingWhenClosedOrDestroyed() throws Exception {
		post(login("20001"), "/msg/sayHello", "uid", "10001", "type", "1");
		ActivityController<HomeActivity> controller = launch("10001");
		HomeActivity home = controller.get();
		ViewGroup items = (ViewGroup) home.getMenuWindow().findViewById(R.id.mbx_contnet);
		waitFor(() -> menuShows(items, "您有1条新私信"));
		noticeInHeadMenu(home, items);
		home.getMenuWindow().findViewById(R.id.msg_close).performClick();
		assertEquals(View.GONE, home.getMenuWindow().getVisibility());
		scrollingStopped(home);

		noticeInHeadMenu(home, items);
		controller.pause().stop().destroy();
		scrollingStopped(home);
	}
}
