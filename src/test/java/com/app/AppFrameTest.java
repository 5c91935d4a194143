/*
 * Checks under Robolectric that initFirstLoginTime reports a login time dated today and creates a
 * task state. It also checks that a second call on the same day returns the same time and keeps
 * the saved task. setUp fixes the user id and drops the cached database instance. waitFor lets the
 * main looper run between checks, because the database answers from work done off the test thread.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.db.RenmeVoDb;
import com.app.model.db.DBTask;
import com.app.util.cache.YYPreferences;
import com.yy.util.date.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
	@Before
	public void setUp() {
		YYPreferences.getInstance().setUserId("10001");
		RenmeVoDb.clearDbInstance();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds; after that the final assert fails the
		// test if the condition still does not hold.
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
		// The save is asynchronous, so the test waits until a read shows exitTimes 1 before the
		// second start.
		waitFor(() -> RenmeVoDb.getInstance().getTaskState().getExitTimes() == 1);

		// a later start the same day keeps the login time and its task
		String first = loginTime[0];
		// Cleared so that the wait below passes only on the second call's answer.
		loginTime[0] = null;
		YYApplication.getInstance().initFirstLoginTime(observer);
		waitFor(() -> loginTime[0] != null);
		// Same login time, so the day's task state must still show the exit recorded above.
		assertEquals(first, loginTime[0]);
		assertEquals(1, RenmeVoDb.getInstance().getTaskState().getExitTimes());
	}
}
