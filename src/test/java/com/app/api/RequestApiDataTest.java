/*
 * Exercises RequestApiData against a local Backend that is started on a free port for each test,
 * with BaseApplication as the application. Cb logs a start entry followed by an ok or fail entry
 * for each request. await runs the main looper until two entries are logged, and call requires the
 * second entry to be the matching success before it returns the parsed response. failures checks
 * the error reports for a request without a session and for a stopped server.
 * removedTasksGetNoCallback checks that requests which are removed or cancelled never answer.
 */
package com.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.model.request.*;
import com.app.model.response.*;
import com.yy.BaseApplication;
import com.yy.BasePreferences;
import com.yy.util.net.NewHttpResponeCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestApiDataTest {
	private final RequestApiData api = RequestApiData.getInstance();
	private Backend server;

	/** Records the callbacks in order. */
	static class Cb implements NewHttpResponeCallBack {
		final List<String> log = new ArrayList<String>();
		/**
		 * Outcome fields that onSuccess or onFailure overwrite; they hold the last result for the
		 * test to inspect.
		 */
		Object object;
		Throwable t;
		int errorNo;
		String strMsg;

		public void onResponeStart(String apiName) {
			log.add("start " + apiName);
		}

		public void onLoading(String apiName, long count, long current) {
		}

		public void onSuccess(String apiName, Object object) {
			log.add("ok " + apiName);
			this.object = object;
		}

		public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
			log.add("fail " + apiName);
			this.t = t;
			this.errorNo = errorNo;
			this.strMsg = strMsg;
		}
	}

	interface Call {
		void run(Cb cb);
	}

	/** Runs the main looper until cb has its result. */
	private static Cb await(Cb cb) throws InterruptedException {
		// Stops after 1000 rounds of 10 ms even if no result arrives, leaving the caller's
		// assertions to fail on the short log.
		for (int i = 0; i < 1000 && cb.log.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return cb;
	}

	@SuppressWarnings("unchecked")
	private <T> T call(Call call) throws InterruptedException {
		Cb cb = new Cb();
		call.run(cb);
		// Turns the start entry into the expected second entry, e.g. start /user/login must be
		// followed by ok /user/login; a failure fails the test here.
		assertEquals(cb.log.get(0).replace("start", "ok"), await(cb).log.get(1));
		return (T) cb.object;
	}

	private void login(final String uid) throws InterruptedException {
		LoginResponse r = call(cb -> api.login(uid, cb));
		assertEquals(1, r.getIsSucceed());
	}

	@Before
	public void setUp() throws Exception {
		// Resets the Context that BasePreferences holds in a static field from an earlier test.
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		server = Backend.start(0, "stubs/server/data.json");
		// Port 0 lets the server pick a free port, which is then published through the server_url
		// property.
		System.setProperty("server_url", "http://127.0.0.1:" + server.port());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void failures() throws Exception {
		// No login has happened in this test, so the request goes without a session and fails with
		// errorNo -99 and a message.
		Cb noSession = await(callSayHello());
		assertEquals(Arrays.asList("start /msg/sayHello", "fail /msg/sayHello"), noSession.log);
		assertEquals(-99, noSession.errorNo);
		assertFalse(noSession.strMsg.isEmpty());

		// With the server stopped, the request fails with a Throwable, errorNo -1 and a non-empty
		// message.
		server.stop();
		Cb down = await(callSayHello());
		assertEquals("fail /msg/sayHello", down.log.get(1));
		assertNotNull(down.t);
		assertEquals(-1, down.errorNo);
		assertFalse(down.strMsg.isEmpty());
	}

	private Cb callSayHello() {
		Cb cb = new Cb();
		api.sayHello(new SayHelloRequest("20001", 3), SayHelloResponse.class, cb);
		return cb;
	}

	@Test
	public void removedTasksGetNoCallback() throws Exception {
		login("10001");
		// The first success cancels every remaining task registered for this callback.
		Cb cb = new Cb() {
			@Override
			public void onSuccess(String apiName, Object object) {
				super.onSuccess(apiName, object);
				api.cancelAllTask(this);
			}
		};
		api.sayHello(new SayHelloRequest("20001", 3), SayHelloResponse.class, cb);
		// Removed right after it starts, so sayHello logs only its start.
		api.removeAsyncTask(cb, "/msg/sayHello");
		api.follow(new FollowRequest("20001"), FollowResponse.class, cb);
		api.getAdvert(GetAdvertResponse.class, cb);
		// A separate request on its own callback, run to completion, gives the others time to
		// answer if they were going to.
		call(c -> api.getPkData(GetPkDataResponse.class, c));
		// Only follow answers; getAdvert started but was cancelled when follow succeeded.
		assertEquals(Arrays.asList("start /msg/sayHello", "start /space/follow", "start /search/getAdvert", "ok /space/follow"), cb.log);
	}
}
