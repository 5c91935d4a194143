/*
 * Tests the 偶遇 feature from its entrance to the chat it leads to. enter opens the whole day in the
 * server's oyuTime window, launches the home screen, taps the entrance for the account's gender,
 * and builds OuYuMainActivity from the intent that started pulls from Robolectric's record of
 * started activities. waitMatching restarts the two matching animations and advances the main
 * looper a second at a time until a condition holds, and chat uses it to catch the
 * MessageContentActivity intent. Other tests cover the paid queue, the countdowns to the start and
 * the end, and TonightChatterListActivity's rows, empty notice, skipped loads and failures. idle
 * moves the looper's clock; Thread.sleep is used where real time must pass.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.model.MsgBox;
import com.app.model.UserBase;
import com.app.model.response.GetOyuCountTimeResponse;
import com.app.ui.fragment.YuanFenATabFragmentTest;
import com.app.util.EventBusHelper;
import com.app.widget.dialog.TipsDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.BasePreferences;
import com.yy.widget.pullrefresh.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** 偶遇: the entrance, the countdowns, random matching, the queue and tonight's chatters. */
public class OuYuTest extends AppTestCase {

	/** waits for the app to start an activity of the class and returns its intent */
	static Intent started(Class<?> cls) throws Exception {
		// A one-element array lets the lambda hand its result out, because a lambda may only
		// capture effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// The loop drains the application's record of started activities. Intents for other
			// classes are consumed and dropped on the way, so an earlier unrelated start cannot
			// hide the one wanted, and later calls will not see it either.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (cls.getName().equals(i.getComponent().getClassName()))
					return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	static void idle(long seconds) {
		// idleFor advances the main looper's clock and runs every task that falls due in that
		// span, so countdowns lasting minutes run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Robolectric plays an endless view animation for one cycle only: here the matching motions keep turning. */
	static void waitMatching(OuYuMainActivity ouyu, Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// ivleft and rlright are the two views that animate while a match is being sought.
			for (int id : new int[]{R.id.ivleft, R.id.rlright}) {
				View v = ouyu.findViewById(id);
				// Only views that still carry an animation are restarted, so once matching stops
				// nothing is replayed.
				if (v.getAnimation() != null)
					v.startAnimation(v.getAnimation());
			}
			// Each poll advances one second of looper time before the condition is checked, which
			// lets delayed matching work run between checks.
			idle(1);
			return condition.call();
		});
	}

	static Intent chat(OuYuMainActivity ouyu) throws Exception {
		Intent[] chat = new Intent[1];
		// shadowOf(ouyu) reports only activities started by this activity, and reading an intent
		// consumes it, so each call waits for a new start.
		waitMatching(ouyu, () -> (chat[0] = shadowOf(ouyu).getNextStartedActivity()) != null);
		assertEquals(MessageContentActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals("tonightChatterList", chat[0].getStringExtra("from"));
		return chat[0];
	}

	static boolean loading(TonightChatterListActivity list) {
		return list.getLoadingDialog() != null && list.getLoadingDialog().isShowing();
	}

	/** the 偶遇 entrance of the first tab (a man's wall, a woman's datings), tapped while 偶遇 is on */
	ActivityController<OuYuMainActivity> enter(String account) throws Exception {
		server.data.addProperty("oyuTime", "0~24");
		HomeActivity home = AppTestCase.<HomeActivity>launch(account).get();
		// The account's first digit picks the entrance: accounts beginning with 2 tap
		// img_oyu_dating, and all others tap img_ouyu.
		int entrance = account.startsWith("2") ? R.id.img_oyu_dating : R.id.img_ouyu;
		waitFor(() -> home.findViewById(entrance) != null && home.findViewById(entrance).isShown());
		home.findViewById(entrance).performClick();
		Intent intent = started(OuYuMainActivity.class);
		// Here the count-time response must have status 1, while the countdown test, whose window
		// starts later, expects 0.
		assertEquals(1, ((GetOyuCountTimeResponse) intent.getSerializableExtra("ouy_count_time_response")).getStatus());
		// A click only records the start, so the activity is built and set up by Robolectric from
		// the recorded intent.
		return Robolectric.buildActivity(OuYuMainActivity.class, intent).setup();
	}

	@Test
	public void womanIsMatchedAndChatsThenSeesTonightsStrip() throws Exception {
		OuYuMainActivity ouyu = enter("20001").get();
		assertTrue(YuanFenATabFragmentTest.shows(ouyu.getSupportFragmentManager(), TipsDialog.class));
		ouyu.findViewById(R.id.btstart).performClick();
		Intent chat = chat(ouyu);
		MsgBox box = (MsgBox) chat.getSerializableExtra("ouyu_messagebox");
		// The woman's match is expected to be a user of gender 0.
		assertEquals(0, box.getUserBase().getGender());
		assertTrue(chat.getSerializableExtra("ouyu_message") != null);
		// tonight's strip reloads when a box changes
		EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
		GridView strip = (GridView) ouyu.findViewById(R.id.gvChatList);
		waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 1);
		// The row is built straight from the adapter with getView instead of reading a laid-out
		// child, and tapping its icon must open a chat with the same user.
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.ivComeCrossIcon).performClick();
		assertEquals(box.getUserBase().getId(), ((UserBase) started(MessageContentActivity.class).getSerializableExtra("userBase")).getId());
		// the strip reloading while the next match is on its way does not drop that match
		synchronized (server) {
			ouyu.findViewById(R.id.btstart).performClick();
			EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
			long t = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > t);
		}
		chat(ouyu);
	}

	@Test
	public void matchingGivesUpWhenNobodyIsLeftAndStopsOnNetworkFailure() throws Exception {
		OuYuMainActivity ouyu = enter("20001").get();
		// The signed-in woman blacklists 10002 to 10005 so no candidate is left for matching.
		for (String man : new String[]{"10002", "10003", "10004", "10005"})
			post(BasePreferences.getInstance().getSessionId(), "/space/dragBlackList", "uid", man);
		View start = ouyu.findViewById(R.id.btstart);
		start.performClick();
		// The start button is hidden while matching runs and becomes visible again when matching
		// gives up; no chat may have started by then.
		assertEquals(View.INVISIBLE, start.getVisibility());
		waitMatching(ouyu, () -> start.getVisibility() == View.VISIBLE);
		assertEquals(null, shadowOf(ouyu).getNextStartedActivity());
		server.stop();
		start.performClick();
		// With the server stopped, the next attempt must end in the network failure toast and
		// leave the start button visible.
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, start.getVisibility());
	}

	@Test
	public void unpaidManQueuesThenIsMatched() throws Exception {
		ActivityController<OuYuMainActivity> ouyu = enter("10001");
		ouyu.get().findViewById(R.id.btstart).performClick();
		ActivityController<OuyQueueActivity> queue = Robolectric.buildActivity(OuyQueueActivity.class, started(OuyQueueActivity.class)).setup();
		TextView count = (TextView) queue.get().findViewById(R.id.tv_countdown);
		// The countdown text is a plain integer, and one idled second must lower it.
		int before = Integer.parseInt(count.getText().toString());
		idle(1);
		assertTrue(Integer.parseInt(count.getText().toString()) < before);
		idle(30);
		assertTrue(queue.get().isFinishing());
		// The finished queue is destroyed and the main screen is paused and resumed, as on
		// returning to it; afterQueue must be back at 0 and a chat must then follow.
		queue.pause().stop().destroy();
		ouyu.pause().resume();
		assertEquals(0, YYApplication.getInstance().afterQueue);
		chat(ouyu.get());
	}

	@Test
	public void queueSkipIsOnlySoldOnAWebPage() throws Exception {
		ActivityController<OuYuMainActivity> ouyu = enter("10001");
		ouyu.get().findViewById(R.id.btstart).performClick();
		OuyQueueActivity queue = Robolectric.buildActivity(OuyQueueActivity.class, started(OuyQueueActivity.class)).setup().get();
		queue.findViewById(R.id.btn_insert_queue).performClick();
		Intent page = started(WebViewActivity.class);
		// The skip button leads only to a web page ending in /pay/ouyQueue, and it closes the
		// queue and resets afterQueue to 0.
		assertTrue(page.getStringExtra("url").endsWith("/pay/ouyQueue"));
		assertEquals("购买服务", page.getStringExtra("title"));
		assertTrue(queue.isFinishing());
		assertEquals(0, YYApplication.getInstance().afterQueue);
	}

	@Test
	public void countsDownToTheStartThenToTheEnd() throws Exception {
		// The window is set to open an hour after the current hour; at 14:xx it becomes "15~16",
		// so entry shows the countdown to the start, with status 0.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		server.data.addProperty("oyuTime", (hour + 1) + "~" + (hour + 2));
		ActivityController<HomeActivity> home = AppTestCase.launch("10001");
		// the notice is tapped while the reply to a greeting from the say-hello popup is on its way to the home screen
		View popup = HomeActivityTest.sayHelloPopup(home.get());
		popup.findViewById(R.id.say_hello_yes).performClick();
		Thread.sleep(1000);
		// newIntent delivers the intent to the running HomeActivity, as tapping the start notice
		// does, and HomeActivity must then start OuYuMainActivity.
		home.newIntent(new Intent(home.get(), HomeActivity.class).putExtra("from", "noticeOuyStart"));
		Intent intent = started(OuYuMainActivity.class);
		GetOyuCountTimeResponse before = (GetOyuCountTimeResponse) intent.getSerializableExtra("ouy_count_time_response");
		assertEquals(0, before.getStatus());
		OuYuMainActivity ouyu = Robolectric.buildActivity(OuYuMainActivity.class, intent).setup().get();
		idle(1);
		// The start is less than an hour away (before hour + 1), so the hours field of the
		// countdown reads 00.
		assertTrue(((TextView) ouyu.findViewById(R.id.tv_countdown)).getText().toString().matches("00 : \\d\\d : \\d\\d"));
		assertTrue(YuanFenATabFragmentTest.shows(ouyu.getSupportFragmentManager(), TipsDialog.class));
		// 偶遇 opens: it runs from now on for over an hour
		server.data.addProperty("oyuTime", "0~" + (hour + 2));
		// getStartTime holds the seconds left until the start, so idling that long ends the
		// countdown.
		idle(Integer.parseInt(before.getStartTime()));
		waitFor(() -> ouyu.findViewById(R.id.tvWaring) != null);
		Calendar now = Calendar.getInstance();
		// left is the number of seconds from now until hour + 2 o'clock; at 14:30:00 with hour 14
		// it is 16*3600 - 14*3600 - 30*60 = 5400.
		int left = (hour + 2) * 3600 - now.get(Calendar.HOUR_OF_DAY) * 3600 - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND);
		TextView warning = (TextView) ouyu.findViewById(R.id.tvWaring);
		// Halfway through plus a minute, for example 2760 seconds when left is 5400, the screen
		// must still be open with no warning.
		idle(left / 2 + 60);
		assertFalse(ouyu.isFinishing());
		assertEquals(View.GONE, warning.getVisibility());
		// This leaves 590 seconds to the end, inside the last ten minutes, so the warning text is
		// shown; with left 5400 it idles 2050 more.
		idle(left - left / 2 - 60 - 590);
		assertEquals("距离散场还有10分钟，把握好机会哦~", warning.getText().toString());
		// 600 more seconds runs 10 seconds past the end, so the screen finishes and shows the
		// closing toast.
		idle(600);
		assertTrue(ouyu.isFinishing());
		assertEquals("时间到了，明天你还会来这等我吗？", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tonightsChattersAreListedAndOpenAChat() throws Exception {
		OuYuMainActivity ouyu = enter("20001").get();
		ouyu.findViewById(R.id.btstart).performClick();
		UserBase man = ((MsgBox) chat(ouyu).getSerializableExtra("ouyu_messagebox")).getUserBase();
		TonightChatterListActivity list = Robolectric.buildActivity(TonightChatterListActivity.class,
				new Intent().putExtra("currentMember", YYApplication.getInstance().getCurrentUser())).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		assertFalse(loading(list));
		// The position is offset by the header count so the first data row is the one clicked.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		assertEquals(man.getId(), ((UserBase) started(MessageContentActivity.class).getSerializableExtra("userBase")).getId());
	}

	@Test
	public void manWithoutTonightsChattersSeesTheNotice() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		ListView wall = (ListView) home.findViewById(R.id.yuanfen_list_view);
		// More than two rows guarantees a laid-out data row right after the headers, which
		// getChildAt reads.
		waitFor(() -> wall.getCount() > 2);
		View hello = wall.getChildAt(wall.getHeaderViewsCount()).findViewById(R.id.yf_say_hello);
		hello.performClick();
		// The row's tag holds its UserBase; once it is marked as greeted, the greeting has
		// completed before tonight's list is opened.
		waitFor(() -> ((UserBase) hello.getTag()).isSayHello());
		TonightChatterListActivity list = Robolectric.buildActivity(TonightChatterListActivity.class).setup().get();
		TextView notice = (TextView) list.findViewById(R.id.list_view).findViewById(R.id.msg_empty);
		waitFor(() -> notice.isShown() && !loading(list));
		// A man's greeting from the wall is expected to add nobody to tonight's list, so the list
		// shows the str_no_personal notice.
		assertEquals(list.getString(R.string.str_no_personal), notice.getText().toString());
	}

	@Test
	public void tonightListClosesItsIndicatorsWhenALoadIsSkippedOrFailsAndLeavesTheBusWhenClosed() throws Exception {
		AppTestCase.<HomeActivity>launch("10001").get();
		StringBuilder boxes = new StringBuilder("[");
		// 41 message boxes owned by 10001, with ids 90 to 940, are written straight to the local
		// database, so the list pages through them: 20 rows, then 40, with one left over.
		for (int i = 0; i < 41; i++)
			boxes.append(String.format("{ouyFlag:1,ownedUid:'10001',userBase:{id:'9%d',nickName:'n%d'}},", i, i));
		RenmeVoDb.getInstance().saveMessageBox(new Gson().fromJson(boxes + "]", new TypeToken<ArrayList<MsgBox>>() {}.getType()));
		ActivityController<TonightChatterListActivity> controller = Robolectric.buildActivity(TonightChatterListActivity.class).setup();
		TonightChatterListActivity list = controller.get();
		PullRefreshListView rows = (PullRefreshListView) list.findViewById(R.id.list_view);
		TextView header = (TextView) rows.findViewById(R.id.pull_refresh_header_hint);
		TextView footer = (TextView) rows.findViewById(R.id.pull_refresh_footer_hint);
		Callable<Integer> shown = () -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
		// The count must reach 20 and the loading dialog must be gone before the paging checks
		// start.
		waitFor(() -> shown.call() == 20 && !loading(list));
		// the second of two loads within 1.5 s is skipped, and the footer offers more again
		rows.findViewById(R.id.pull_refresh_footer_content).performClick();
		waitFor(() -> shown.call() == 40);
		rows.findViewById(R.id.pull_refresh_footer_content).performClick();
		// The second footer click falls within 1.5 s of the first and is skipped, so the footer
		// goes straight back to its 查看更多 label.
		assertEquals("查看更多", footer.getText().toString());
		// so is the second of two pulls within a second, and the header closes
		Thread.sleep(1500);
		rows.startRefresh("");
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));
		rows.startRefresh("");
		// The immediate second pull is skipped, so the header stays on its closed 下拉刷新 text.
		assertEquals("下拉刷新", header.getText().toString());
		// a pull that cannot reach the server closes the header and says why
		server.stop();
		// Another real second passes so this offline pull is not skipped as well.
		Thread.sleep(1000);
		rows.startRefresh("");
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		controller.destroy();
		// Destroying the controller must unregister the screen from the event bus.
		assertFalse(EventBusHelper.getDefault().isRegistered(list));
	}
}
