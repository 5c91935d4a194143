package com.app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.model.Dating;
import com.app.model.MsgBox;
import com.app.model.User;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
		assertEquals(cb.log.get(0).replace("start", "ok"), await(cb).log.get(1));
		return (T) cb.object;
	}

	private void login(final String uid) throws InterruptedException {
		LoginResponse r = call(cb -> api.login(uid, cb));
		assertEquals(1, r.getIsSucceed());
	}

	@Before
	public void setUp() throws Exception {
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		server = Backend.start(0, "stubs/server/data.json");
		System.setProperty("server_url", "http://127.0.0.1:" + server.port());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void messages() throws Exception {
		login("10001");
		Cb cb = new Cb();
		api.sayHello(new SayHelloRequest("20001", 3), SayHelloResponse.class, cb);
		assertEquals(Arrays.asList("start /msg/sayHello"), cb.log);
		assertEquals(Arrays.asList("start /msg/sayHello", "ok /msg/sayHello"), await(cb).log);
		assertEquals(1, ((SayHelloResponse) cb.object).getIsSucceed());

		login("20001");
		GetMsgBoxListResponse boxes = call(c -> api.getMsgBoxList(new GetMsgBoxListRequest(1, 20), GetMsgBoxListResponse.class, c));
		MsgBox box = boxes.getListMsgBox().get(0);
		assertEquals("10001", box.getUserBase().getId());
		GetMsgListResponse msgs = call(c -> api.getMsgList(new GetMsgListRequest("10001", "0"), GetMsgListResponse.class, c));
		assertEquals(1, msgs.getListMsg().size());
		assertEquals(1, msgs.getListMsg().get(0).getMsgType());
		assertFalse(msgs.getLastMsgId().isEmpty());
	}

	@Test
	public void datings() throws Exception {
		login("20001");
		SendDatingResponse sent = call(c -> api.sendDating(new SendDatingRequest("4", "", "", "不限时间", "0", "一起吃饭",
				"天河", "", "", ""), SendDatingResponse.class, c));
		assertEquals(1, sent.getIsSucceed());

		login("10001");
		GetDatingResponse list = call(c -> api.getDating(new GetDatingRequest(Collections.singletonList("4"), 1, 10),
				GetDatingResponse.class, c));
		Dating dating = list.getListDating().get(0);
		assertEquals(sent.getDatingId(), dating.getId());
		assertEquals(0, dating.getIsOver());
		SendInviteResponse invite = call(c -> api.sendInvite(new SendInviteRequest("20001", dating.getId(), ""),
				SendInviteResponse.class, c));
		assertEquals(1, invite.getIsSucceed());
		list = call(c -> api.getDating(new GetDatingRequest(Collections.singletonList("4"), 1, 10), GetDatingResponse.class, c));
		assertEquals(2, list.getListDating().get(0).getIsOver());
	}

	@Test
	public void space() throws Exception {
		login("10001");
		assertEquals(1, ((FollowResponse) call(c -> api.follow(new FollowRequest("20002"), FollowResponse.class, c))).getIsSucceed());
		call(c -> api.dragBlackList(new DragBlackListRequest("20002"), DragBlackListResponse.class, c));
		assertTrue(call(c -> api.report(new ReportRequest("20002", 1, "广告"), ReportResponse.class, c)) instanceof ReportResponse);
		UserInfoResponse info = call(c -> api.userInfo(new UserInfoRequest("20002", 0, 0), UserInfoResponse.class, c));
		User user = info.getUser();
		assertEquals("20002", user.getId());
		assertEquals(1, user.getIsFollow());
		assertEquals(1, user.getIsBlackList());
	}

	@Test
	public void photos() throws Exception {
		login("10001");
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};
		final boolean[] closed = {false};
		InputStream in = new ByteArrayInputStream(png) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		UploadImgResponse up = call(c -> api.uploadImg(new UploadImgRequest(1, in, "IMG_1.png"), UploadImgResponse.class, c));
		assertTrue(closed[0]);
		String url = up.getImage().getThumbnailUrl();
		assertTrue(url, url.endsWith(".png"));
		UserInfoResponse me = call(c -> api.userInfo(new UserInfoRequest("10001", 0, 0), UserInfoResponse.class, c));
		assertEquals(url, me.getUser().getImage().getThumbnailUrl());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		InputStream body = new URL(url).openStream();
		for (int b; (b = body.read()) >= 0;) {
			served.write(b);
		}
		assertArrayEquals(png, served.toByteArray());
	}

	@Test
	public void ouyuCountTimeThenMatch() throws Exception {
		server.data.addProperty("oyuTime", "0~24");
		login("20003");
		GetOyuCountTimeResponse time = call(c -> api.getOyuCountTime(GetOyuCountTimeResponse.class, c));
		assertEquals(1, time.getStatus());
		assertTrue(Integer.parseInt(time.getStartTime()) <= 0);
		RandomMatchingResponse match = call(c -> api.randomMatching(new RandomMatchingRequest(0, 0), RandomMatchingResponse.class, c));
		assertEquals(1, match.getIsSucceed());
		assertEquals(1, match.getMsgBox().getOuyFlag());
		assertEquals(0, match.getMsgBox().getUserBase().getGender());
	}

	@Test
	public void failures() throws Exception {
		Cb noSession = await(callSayHello());
		assertEquals(Arrays.asList("start /msg/sayHello", "fail /msg/sayHello"), noSession.log);
		assertEquals(-99, noSession.errorNo);
		assertFalse(noSession.strMsg.isEmpty());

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
		Cb cb = new Cb() {
			@Override
			public void onSuccess(String apiName, Object object) {
				super.onSuccess(apiName, object);
				api.cancelAllTask(this);
			}
		};
		api.sayHello(new SayHelloRequest("20001", 3), SayHelloResponse.class, cb);
		api.removeAsyncTask(cb, "/msg/sayHello");
		api.follow(new FollowRequest("20001"), FollowResponse.class, cb);
		api.getAdvert(GetAdvertResponse.class, cb);
		call(c -> api.getPkData(GetPkDataResponse.class, c));
		assertEquals(Arrays.asList("start /msg/sayHello", "start /space/follow", "start /search/getAdvert", "ok /space/follow"), cb.log);
	}
}
