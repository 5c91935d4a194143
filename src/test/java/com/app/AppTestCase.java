package com.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.BasePreferences;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Backend;

/**
 * Runs the app in Robolectric against the backend stand-in, started fresh for each test.
 * Statics that outlive a test (preferences' Context, the database, the event bus, the double-click
 * guard) are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Backend server;

	@Before
	public void startServer() throws Exception {
		server = Backend.start(0, "stubs/server/data.json");
		System.setProperty("server_url", "http://127.0.0.1:" + server.port());
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		RenmeVoDb.clearDbInstance();
		Field lastClick = Tools.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.set(null, 0L);
		Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
		subscribers.setAccessible(true);
		for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(EventBusHelper.getDefault())).keySet())) {
			EventBusHelper.getDefault().unregister(subscriber);
		}
	}

	@After
	public void stopServer() {
		RequestApiData.getInstance().cancelAllTask();
		server.stop();
		System.clearProperty("account_id");
	}

	/** Calls the backend stand-in as another client would (session null: an open API; fields: name, value, ...). */
	public static JsonObject post(String session, String path, String... fields) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server_url") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("sessionId", session == null ? "" : session);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Signs uid in at the stand-in, as another device would, and returns the session. */
	public static String login(String uid) throws IOException {
		return post(null, "/user/login", "uid", uid).get("sessionId").getAsString();
	}

	/** The stand-in's test hook: a test's own purchase for uid (isVipUser, isMonthly or beanCurrencyCount). */
	public static void setPay(String uid, String field, String value) throws IOException {
		post(null, "/test/setPay", "uid", uid, field, value);
	}

	/** Lets the main looper run (and background requests finish) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the manifest's launcher as Android would and returns the activity it opens next. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> launch(String accountId) throws Exception {
		if (accountId != null) {
			System.setProperty("account_id", accountId);
		}
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Activity> launcher = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		ActivityController<T> opened = Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup();
		// the launcher has finished itself: it stops once the next screen shows, as on a device
		launcher.pause().stop().destroy();
		return opened;
	}
}
