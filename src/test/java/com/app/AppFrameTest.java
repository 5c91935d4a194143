package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.db.RenmeVoDb;
import com.app.model.MsgBox;
import com.app.model.PushMsg;
import com.app.model.db.DBTask;
import com.app.ui.YYBaseActivity;
import com.app.util.cache.YYPreferences;
import com.google.gson.Gson;
import com.yy.util.date.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
	public static class Host extends YYBaseActivity {
		@Override
		protected boolean canShowHeadMenu() {
			return true;
		}
	}

	@Before
	public void setUp() {
		YYPreferences.getInstance().setUserId("10001");
		RenmeVoDb.clearDbInstance();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	@Test
	public void loginTimeAndTaskAreKeptForTheDay() throws Exception {
		final String[] loginTime = new String[1];
		RenmeVoDb.IGetDBCallBack<String> observer = new RenmeVoDb.IGetDBCallBack<String>() {
			@Override
			public void callBack(String result) {
				loginTime[0] = result;
			}
		};
		YYApplication.getInstance().initFirstLoginTime(observer);
		waitFor(() -> loginTime[0] != null && RenmeVoDb.getInstance().getTaskState() != null);
		assertTrue(loginTime[0].startsWith(DateUtils.getNowDateFormat("yyyy-MM-dd")));
		DBTask task = RenmeVoDb.getInstance().getTaskState();
		task.setExitTimes(1);
		RenmeVoDb.getInstance().saveTaskState(task);
		waitFor(() -> RenmeVoDb.getInstance().getTaskState().getExitTimes() == 1);

		// a later start the same day keeps the login time and its task
		String first = loginTime[0];
		loginTime[0] = null;
		YYApplication.getInstance().initFirstLoginTime(observer);
		waitFor(() -> loginTime[0] != null);
		assertEquals(first, loginTime[0]);
		assertEquals(1, RenmeVoDb.getInstance().getTaskState().getExitTimes());
	}

	@Test
	public void headMenuShowsStoredNoticeAndUnreadCount() throws Exception {
		MsgBox box = new Gson().fromJson("{\"ownedUid\":\"10001\",\"userBase\":{\"id\":\"20001\"},\"isRead\":0}", MsgBox.class);
		RenmeVoDb.getInstance().saveMessageBox(Collections.singletonList(box));
		PushMsg visitor = new PushMsg();
		visitor.setType(2);
		visitor.setText("小美看过你");
		RenmeVoDb.getInstance().saveHeadMenu(visitor);

		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		waitFor(() -> host.getmMenuWindow().getVisibility() == View.VISIBLE);
		LinearLayout items = (LinearLayout) host.getmMenuWindow().findViewById(R.id.mbx_contnet);
		assertEquals(2, items.getChildCount());
		assertEquals("小美看过你", ((TextView) items.getChildAt(0).findViewById(R.id.head_menu_text)).getText().toString());
		assertEquals("您有1条新私信", ((TextView) items.getChildAt(1).findViewById(R.id.head_menu_text)).getText().toString());
	}
}
