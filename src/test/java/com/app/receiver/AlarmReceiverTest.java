/*
 * Drives message polling for a signed-in app against the local Backend through Robolectric's
 * alarm, notification and activity shadows. Another user's actions are posted straight to the
 * server with login and post. A poll is then triggered, either by firing a scheduled alarm or by a
 * tab, lifecycle or broadcast change, and the tests look for the notification it posts. A tap is
 * simulated by delivering the notification's saved intent to HomeActivity with newIntent and
 * reading the next started activity. The last test builds WXPayEntryActivity with a pay result and
 * reads the server's private request log by reflection.
 */
package com.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.app.AppTestCase;
import com.app.R;
import com.app.model.PushMsg;
import com.app.model.UserBase;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.cache.YYPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renmevo.zj.tx.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.Backend;

/** Polling for new messages and its notices, and the WeChat pay result. */
public class AlarmReceiverTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Shadow of the system AlarmManager, used to inspect and fire the alarms the app scheduled.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * All notifications currently posted.
	 */
	private List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Lets the loop alarm go off and waits for a notice with the title. */
	private Notification pollUntil(String title) throws Exception {
		// Fires the next scheduled alarm by hand, so the poll runs without waiting for its trigger
		// time.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		final Notification[] found = new Notification[1];
		waitFor(() -> {
			for (Notification n : notices()) {
				// Keeps the last notification with the title, so notices with other titles never
				// match.
				found[0] = title.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	private Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// Each call consumes one started intent, so repeated calls walk the started activities in
		// order.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The loop alarm fetches a new greeting as a notice; its tap opens the 消息 tab */
	@Test
	public void pollNoticesNewMessageAndTapOpensMessageTab() throws Exception {
		// Account 10001 runs the app, and user 20001 greets it from a session of her own.
		ActivityController<HomeActivity> home = launch("10001");
		post(login("20001"), "/msg/sayHello", "uid", "10001", "type", "1");
		Notification notice = pollUntil("新消息");
		assertEquals("小雅：你好，很高兴认识你！", notice.extras.getString(Notification.EXTRA_TEXT));
		// The loop schedules its next alarm after the poll.
		assertTrue(alarms().peekNextScheduledAlarm() != null);

		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		// Delivering the tap clears every notification; home then starts another intent, fed back
		// below, that selects the 消息 tab.
		home.newIntent(tap);
		assertTrue(notices().isEmpty());
		home.newIntent(nextStarted());
		assertEquals(HomeActivity.HOME_TAB_MESSAGE, home.get().getCurrentTabId());
	}

	/** The cursor moves to the newest box only; a visit comes as a 看过我 notice that opens the visitor's space */
	@Test
	public void pollCursorAndVisitorNotice() throws Exception {
		ActivityController<HomeActivity> home = launch("10001");
		String her = login("20001");
		post(her, "/msg/sayHello", "uid", "10001", "type", "1");
		pollUntil("新消息");
		// The message box cursor the poll saved in preferences.
		String cursor = YYPreferences.getInstance().getMessageBoxId();
		// Reads the box list with the app's own session to compare its lastMsgBoxId with the saved
		// cursor.
		JsonObject boxes = post(YYPreferences.getInstance().getSessionId(), "/msg/getMsgBoxList", "pageNum", "1", "pageSize", "9");
		assertEquals(boxes.get("lastMsgBoxId").getAsString(), cursor);

		// Fetching 10001's profile as 20001 counts as a visit.
		post(her, "/space/userInfo", "uid", "10001");
		Notification visit = pollUntil("谁看过我");
		// The visit adds a second notice and leaves the cursor where the greeting left it.
		assertEquals(2, notices().size());
		assertEquals(cursor, YYPreferences.getInstance().getMessageBoxId());
		home.newIntent(shadowOf(visit.contentIntent).getSavedIntent());
		Intent space = nextStarted();
		assertEquals(MemberSpaceActivity.class.getName(), space.getComponent().getClassName());
		// The visitor's UserBase travels in the intent under userBase.
		assertEquals("20001", ((UserBase) space.getSerializableExtra("userBase")).getId());
	}

	/** Notice types: a web notice opens its page; a plain notice opens the sender's messages on the 消息 tab */
	@Test
	public void noticesOpenPageOrSendersMessages() throws Exception {
		ActivityController<HomeActivity> home = launch("10001");
		// Type 7 with a URL: tapping the notice opens WebViewActivity with that URL.
		PushMsg web = new PushMsg();
		web.setType(7);
		web.setTitle("活动");
		web.setUrl("http://127.0.0.1:" + server.port() + "/page/recommend");
		ShowNotification.bindPushInfo(web, 0);
		home.newIntent(shadowOf(notices().get(0).contentIntent).getSavedIntent());
		Intent page = nextStarted();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(web.getUrl(), page.getStringExtra("url"));

		// Type 7 without a URL but with a sender: tapping the notice leads to the sender's chat.
		PushMsg notice = new PushMsg();
		notice.setType(7);
		notice.setUserBase(new Gson().fromJson("{\"id\":\"20002\"}", UserBase.class));
		ShowNotification.bindPushInfo(notice, 1);
		home.newIntent(shadowOf(notices().get(0).contentIntent).getSavedIntent());
		Intent again = nextStarted();
		// a push entry also opens PK on the next resume
		while (!HomeActivity.class.getName().equals(again.getComponent().getClassName())) {
			again = nextStarted();
		}
		// The HomeActivity intent, fed back, opens the sender's chat marked adminMessage and
		// selects the 消息 tab.
		home.newIntent(again);
		Intent chat = nextStarted();
		assertEquals(MessageContentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("adminMessage", chat.getStringExtra("from"));
		assertEquals("20002", ((UserBase) chat.getSerializableExtra("userBase")).getId());
		assertEquals(HomeActivity.HOME_TAB_MESSAGE, home.get().getCurrentTabId());
	}

	/** Changing tab fetches new messages at once, without waiting for the alarm */
	@Test
	public void tabChangePollsAtOnce() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		post(login("20001"), "/msg/sayHello", "uid", "10001", "type", "1");
		// Waits a little over two seconds, then clicks the second tab; with no alarm fired, the
		// click alone must bring the notice.
		Thread.sleep(2100);
		((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		waitFor(() -> notices().size() == 1);
	}

	/** Boot starts the loop alarm; a lost network pauses polling and its return restarts it */
	@Test
	public void bootAndNetworkRestartPolling() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> alarms().peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm boot = alarms().getNextScheduledAlarm();
		// The alarm set at boot lies more than 100 seconds ahead.
		assertTrue(boot.triggerAtTime - System.currentTimeMillis() > 100 * 1000);

		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity broadcast turns loop polling off and leaves no
		// alarm scheduled.
		shadowOf(net).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !YYPreferences.getInstance().isOpenLoopPush());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// A connected Wi-Fi network turns polling back on and schedules the alarm again.
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> YYPreferences.getInstance().isOpenLoopPush() && alarms().peekNextScheduledAlarm() != null);
	}

	/** Going to the background polls at the slow interval, coming back polls at once; the close broadcast ends home */
	@Test
	public void backgroundAndForegroundSwitchPolling() throws Exception {
		ActivityController<HomeActivity> home = launch("10001");
		home.pause().stop();
		// In the background the next alarm is more than 100 seconds away.
		long slow = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(slow > 100 * 1000);
		post(login("20001"), "/msg/sayHello", "uid", "10001", "type", "1");
		Thread.sleep(2100);
		// Coming back to the foreground polls at once, which posts the greeting, and brings the
		// next alarm under 40 seconds.
		home.start();
		waitFor(() -> notices().size() == 1);
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() < 40 * 1000);

		// This broadcast makes HomeActivity finish.
		app.sendBroadcast(new Intent("com.renmevo.CLOSE_HOME_ACTIVITY"));
		waitFor(() -> home.get().isFinishing());
	}

	/** WeChat's pay result is shown and reported, and grants nothing by itself */
	@Test
	@SuppressWarnings("unchecked")
	public void payResultIsShownAndReported() throws Exception {
		launch("10001");
		// With errCode -1 and extData order-7, the activity shows the 支付失败 toast and finishes.
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra("errCode", -1).putExtra("extData", "order-7")).setup().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// The Backend's private list of received requests shows what the app reported.
		Field logs = Backend.class.getDeclaredField("logs");
		logs.setAccessible(true);
		List<JsonObject> log = (List<JsonObject>) logs.get(server);
		waitFor(() -> !log.isEmpty());
		// The first logged request is /pay/payAnalisis, carrying the order's extData.
		assertEquals("/pay/payAnalisis", log.get(0).get("api").getAsString());
		assertEquals("order-7", log.get(0).getAsJsonObject("fields").get("extData").getAsString());
		// The reported failure leaves the user without a monthly membership.
		assertFalse(post(YYPreferences.getInstance().getSessionId(), "/space/userInfo", "uid", "10001")
				.getAsJsonObject("user").get("isMonthly").getAsInt() == 1);
	}
}
