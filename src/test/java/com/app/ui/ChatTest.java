package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.model.User;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LaunchActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.PerfectInformationToLetter;
import com.app.ui.activity.TonightChatterListActivity;
import com.app.ui.activity.TrialRecordingMakeFriendView;
import com.app.widget.RecordVoiceDialog;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.Backend;

/** Chats between two accounts: the app signs in as one, the test acts for the other over HTTP. */
public class ChatTest extends AppTestCase {
	private View root;

	/** Signs in as uid and taps the row of the 消息 tab showing rowText: the intent of the chat it opens. */
	private static Intent tapLetter(String uid, String rowText) throws Exception {
		return tapLetter(letterBox(uid), rowText);
	}

	/** Signs in as uid and opens the 消息 tab. */
	private static HomeActivity letterBox(String uid) throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch(uid).get();
		Chats.click(home.getWindow().getDecorView(), "消息");
		return home;
	}

	/** Scrolls the 私信 list to the row showing rowText and taps it. */
	private static Intent tapLetter(HomeActivity home, String rowText) throws Exception {
		View homeRoot = home.getWindow().getDecorView();
		waitFor(() -> {
			ListView rows = (ListView) home.findViewById(R.id.letter_list_view);
			for (int i = 0; rows != null && i < rows.getCount() && Chats.find(homeRoot, rowText, false) == null; i++) {
				rows.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return Chats.find(homeRoot, rowText, false) != null;
		});
		Chats.click(homeRoot, rowText);
		return shadowOf(home).getNextStartedActivity();
	}

	private MessageContentActivity openChat(String uid, String rowText) throws Exception {
		return chat(tapLetter(uid, rowText), rowText);
	}

	/** Opens the chat the intent starts and waits for rowText in it. */
	private MessageContentActivity chat(Intent intent, String text) throws Exception {
		MessageContentActivity chat = Robolectric.buildActivity(MessageContentActivity.class, intent).setup().get();
		root = chat.getWindow().getDecorView();
		waitFor(() -> Chats.find(root, text, false) != null);
		return chat;
	}

	private static void send(MessageContentActivity chat, String text) {
		((EditText) chat.findViewById(R.id.edit_text)).setText(text);
		chat.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void letterFromTheListOpensTheChat() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		assertTrue(Chats.texts(root).contains("小雅"));
		assertTrue(chat.findViewById(R.id.edit_layout).isShown());
	}

	/** When the session is lost (the stand-in restarted): back to the sign-in */
	@Test
	public void lostSessionSendsTheUserBackToSignIn() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		Intent intent = tapLetter("10001", "你好呀");
		int port = server.port();
		server.stop();
		server = Backend.start(port, "stubs/server/data.json");
		MessageContentActivity chat = Robolectric.buildActivity(MessageContentActivity.class, intent).setup().get();
		waitFor(() -> YYApplication.getInstance().getCurrentUser() == null);
		assertEquals(LaunchActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/** The write card and its pay gate: the write-card countdown ends in the pay button */
	@Test
	public void manSendsHisFreeLettersThenGetsThePayButton() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		send(chat, "在吗");
		waitFor(() -> Chats.messages("20001", "10001").contains("在吗") && Chats.texts(root).contains("在吗"));
		send(chat, "周末有空吗");
		waitFor(() -> Chats.messages("20001", "10001").contains("周末有空吗"));
		waitFor(() -> chat.findViewById(R.id.reply_ask_contact_tv).isShown());
		assertFalse(chat.findViewById(R.id.edit_layout).isShown());
		chat.findViewById(R.id.reply_ask_contact_tv).performClick();
		Intent pay = shadowOf(chat).getNextStartedActivity();
		assertEquals("购买服务", pay.getStringExtra("title"));
		assertEquals(YYApplication.getInstance().getConfigInfo().getPayUrlCfg().getSimpleInfoUrl(), pay.getStringExtra("url"));
	}

	/** A man who reopens the chat with one free letter left sends it, and it is not shown as held */
	@Test
	public void lastFreeLetterAfterReopeningIsNotShownAsHeld() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		HomeActivity home = letterBox("10001");
		send(send(home, "小雅", null), "在吗");
		waitFor(() -> Chats.texts(root).contains("在吗"));
		send(home, "小雅", "周末有空吗");
		waitFor(() -> Chats.texts(root).contains("周末有空吗"));
		assertTrue(Chats.messages("20001", "10001").contains("周末有空吗"));
		assertFalse(Chats.texts(root).contains("您的信件未送达"));
	}

	/** The poll brings the partner's new letter into the open chat */
	@Test
	public void partnersReplyReachesTheOpenChat() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		openChat("10001", "你好呀");
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "在干嘛");
		Chats.poll();
		waitFor(() -> Chats.texts(root).contains("在干嘛"));
	}

	@Test
	public void voiceMessageIsRecordedAndSent() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		chat.findViewById(R.id.voice_img).performClick();
		View hold = chat.findViewById(R.id.voice_hint_btn);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the microphone fills the recording
		Field path = RecordVoiceDialog.class.getDeclaredField("mFilePath");
		path.setAccessible(true);
		Files.write(Paths.get((String) path.get(ShadowDialog.getLatestDialog())), "#!AMR\n".getBytes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> Chats.messages("20001", "10001").contains("\"audioTime\":3"));
		waitFor(() -> Chats.texts(root).contains("[语音] 点击播放"));
	}

	@Test
	public void womanRepliesWithHerSelfIntroduction() throws Exception {
		Chats.as("10001", "/msg/sendMsg", "uid", "20001", "content", "你好");
		MessageContentActivity chat = openChat("20001", "你好");
		TextView reply = (TextView) chat.findViewById(R.id.reply_ask_contact_tv);
		waitFor(() -> reply.isShown());
		assertEquals(chat.getString(R.string.str_reply_introduce_self), reply.getText().toString());
		reply.performClick();
		waitFor(() -> Chats.texts(root).contains("你好，很高兴认识你！"));
		assertTrue(Chats.messages("10001", "20001").contains("你好，很高兴认识你！"));
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(TrialRecordingMakeFriendView.class.getName(), next.getComponent().getClassName());
		assertEquals("replyAndIntroduce", next.getStringExtra("from"));
	}

	/** After the 偶遇 match of 10001 with 20001 (her greeting to him), signs in as uid and opens their chat from the tonight list. */
	private MessageContentActivity openTonightChat(String uid) throws Exception {
		server.data.addProperty("oyuTime", "0~24");
		Chats.as("10001", "/msg/randomMatching", "type", "0", "afterQueue", "1");
		AppTestCase.<HomeActivity>launch(uid);
		TonightChatterListActivity list = Robolectric.setupActivity(TonightChatterListActivity.class);
		View listRoot = list.getWindow().getDecorView();
		waitFor(() -> Chats.find(listRoot, "你好，很高兴认识你！", false) != null);
		Chats.click(listRoot, "你好，很高兴认识你！");
		return chat(shadowOf(list).getNextStartedActivity(), "你好，很高兴认识你！");
	}

	@Test
	public void womanGivesATonightChatterAChance() throws Exception {
		openTonightChat("20001");
		waitFor(() -> Chats.texts(root).contains("赏他个机会"));
		Chats.click(root, "赏他个机会");
		waitFor(() -> Chats.texts(root).contains("请耐心等待他的回复"));
		assertEquals(2, JsonParser.parseString(Chats.messages("10001", "20001")).getAsJsonArray().size());
	}

	/** The pay gate: a refused letter opens the upgrade page and stays unsent */
	@Test
	public void tonightLetterPastTheFreeOnesOpensTheUpgradePage() throws Exception {
		MessageContentActivity chat = openTonightChat("10001");
		for (String text : new String[] { "一", "二" }) {
			send(chat, text);
			waitFor(() -> Chats.messages("20001", "10001").contains(text));
		}
		send(chat, "三");
		waitFor(() -> Chats.texts(root).contains("三\n(发送失败)"));
		Intent pay = shadowOf(chat).getNextStartedActivity();
		assertEquals("升级会员", pay.getStringExtra("title"));
		assertEquals(YYApplication.getInstance().getConfigInfo().getPayUrlCfg().getSimpleInfoUrl(), pay.getStringExtra("url"));
		assertFalse(Chats.messages("20001", "10001").contains("三"));
	}

	/** The pay gate in 偶遇: an unpaid man's letter to a partner who chats with paying men only opens the upgrade page, as 消息 does */
	@Test
	public void tonightLetterToAPartnerForPayingMenOnlyOpensTheUpgradePage() throws Exception {
		server.data.addProperty("oyuTime", "0~24");
		for (String woman : new String[] { "20001", "20002", "20003" }) {
			Chats.as("10001", "/space/dragBlackList", "uid", woman);
		}
		Chats.as("20022", "/msg/randomMatching", "type", "0"); // 婉清 is in 偶遇, the one woman left for him
		MessageContentActivity chat = openTonightChat("10001");
		send(chat, "在吗");
		waitFor(() -> Chats.texts(root).contains("在吗\n(发送失败)"));
		assertEquals("升级会员", shadowOf(chat).getNextStartedActivity().getStringExtra("title"));
		assertFalse(Chats.messages("20022", "10001").contains("在吗"));
	}

	/** The chat as the partner's settings and our past make it: Q&A, none, held letter, pay page, invitation, the 偶遇 guide */
	@Test
	public void chatOpensAsThePartnerAndOurPastAllow() throws Exception {
		// 10001 (unpaid) meets 小雅 in 偶遇; 安琪 has a Q&A set; 晓燕 blacklisted him; 静怡 holds unpaid men's
		// letters; 婉清 chats with paying men only; 思琪 invites him to her dating
		server.data.addProperty("oyuTime", "0~24");
		Chats.as("10001", "/msg/randomMatching", "type", "0", "afterQueue", "1");
		Chats.as("20021", "/msg/sendMsg", "uid", "10001", "content", "你好");
		Chats.as("20003", "/msg/sendMsg", "uid", "10001", "content", "你好");
		Chats.as("20003", "/space/dragBlackList", "uid", "10001");
		Chats.as("10001", "/msg/sayHello", "uid", "20023");
		Chats.as("20022", "/msg/sendMsg", "uid", "10001", "content", "你好");
		String dating = Chats.as("20002", "/dating/getEffectualDating", "uid", "20002").getAsJsonArray("listDating").get(0).getAsJsonObject().get("id").getAsString();
		Chats.as("20002", "/msg/sendInvite", "uid", "10001", "datingId", dating, "content", "");
		HomeActivity home = letterBox("10001");
		MessageContentActivity chat = chat(tapLetter(home, "安琪"), "安琪 设置了问答，先去TA的空间看看吧");
		assertFalse(chat.getLoadingDialog().isShowing());
		chat = chat(tapLetter(home, "晓燕"), "晓燕");
		assertFalse(chat.findViewById(R.id.edit_layout).isShown() || chat.findViewById(R.id.reply_ask_contact_tv).isShown());
		chat(tapLetter(home, "静怡"), "您的信件未送达");
		chat = chat(tapLetter(home, "婉清"), "购买服务");
		android.webkit.WebView page = (android.webkit.WebView) chat.getSupportFragmentManager().findFragmentByTag("WebViewFragment").getView();
		assertTrue(chat.getLoadingDialog().isShowing());
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl()); // the host's page has loaded
		assertFalse(chat.getLoadingDialog().isShowing());
		chat = chat(tapLetter(home, "思琪"), "同意并进入聊天");
		Chats.click(root, "同意并进入聊天");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.findViewById(R.id.edit_layout).isShown());
		chat(tapLetter(home, "小雅"), "打个招呼，开始你们的聊天吧");
	}

	/** What each refusal shows to 10021 (no area) writing from the chat, and the no-fee reply push */
	@Test
	public void refusedLettersShowTheirDialogsPagesAndToasts() throws Exception {
		for (String woman : new String[] { "20023", "20024", "20001", "20002" }) {
			Chats.as(woman, "/msg/sendMsg", "uid", "10021", "content", "你好");
		}
		HomeActivity home = letterBox("10021");
		// 静怡 takes letters from phone-verified senders only, 思雨 from ID-verified ones
		String[] names = { "静怡", "思雨" }, toasts = { "请先验证手机号", "请先完成身份证实名认证" };
		int[] hints = { R.string.real_name_identification_hint_2, R.string.real_name_identification_hint_1 };
		for (int i = 0; i < 2; i++) {
			String hint = send(home, names[i], "在吗").getString(hints[i]), toast = toasts[i];
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& hint.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		MessageContentActivity chat = send(home, "小雅", null);
		Chats.as("20001", "/space/dragBlackList", "uid", "10021");
		send(chat, "在吗");
		waitFor(() -> "对方已将你拉黑".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Chats.messages("20001", "10021").contains("在吗"));
		MessageContentActivity noArea = send(home, "思琪", "在吗");
		Intent[] perfect = new Intent[1];
		waitFor(() -> (perfect[0] = shadowOf(noArea).getNextStartedActivity()) != null);
		assertEquals(PerfectInformationToLetter.class.getName(), perfect[0].getComponent().getClassName());
		assertEquals("10021", ((User) perfect[0].getSerializableExtra("userBase")).getId());

		// a pushed letter the user may read only after paying
		noArea.sendBroadcast(new Intent("com.yy.RECEIVER_GET_MSG_LIST").setPackage(noArea.getPackageName()));
		waitFor(() -> Chats.texts(root).contains("回复并解锁聊天功能"));
		assertFalse(noArea.findViewById(R.id.edit_layout).isShown());
		Chats.click(root, "回复并解锁聊天功能");
		assertEquals("/pay/getNofeeMessage.gy", shadowOf(noArea).getNextStartedActivity().getStringExtra("url"));
	}

	/** Opens the chat with name from the 消息 tab and sends a letter from it once it may (text null: none). */
	private MessageContentActivity send(HomeActivity home, String name, String text) throws Exception {
		MessageContentActivity chat = chat(tapLetter(home, name), name);
		waitFor(() -> chat.findViewById(R.id.edit_layout).isShown());
		if (text != null) {
			send(chat, text);
		}
		return chat;
	}

	/** Pulling down shows the older stored letters, also after a new letter reloaded the newest page */
	@Test
	public void olderLettersArePagedAfterReloads() throws Exception {
		for (int i = 1; i <= 35; i++) {
			Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "第" + i + "封");
		}
		MessageContentActivity chat = openChat("10001", "第35封");
		ListView list = (ListView) chat.findViewById(R.id.list_view);
		Callable<Integer> rows = () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		send(chat, "收到");
		// the letter is sent and the newest page of the 36 stored letters reloaded
		waitFor(() -> Chats.messages("20001", "10001").contains("收到") && rows.call() == 30);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// a finger pulls the list down
		for (int y = 0; y <= 600; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		waitFor(() -> rows.call() == 36);
	}

	/** A voice letter that cannot go out (the network is down) shows as failed, and the chat goes on polling */
	@Test
	public void offlineVoiceLetterFailsAndPollingGoesOn() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		System.setProperty("server_url", "http://127.0.0.1:1");
		chat.findViewById(R.id.voice_img).performClick();
		View hold = chat.findViewById(R.id.voice_hint_btn);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field path = RecordVoiceDialog.class.getDeclaredField("mFilePath");
		path.setAccessible(true);
		Files.write(Paths.get((String) path.get(ShadowDialog.getLatestDialog())), "#!AMR\n".getBytes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> Chats.texts(root).contains("[语音] 点击播放\n(发送失败)"));
		System.setProperty("server_url", "http://127.0.0.1:" + server.port());
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "在干嘛");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> Chats.texts(root).contains("在干嘛"));
	}

	/** After her self-introduction reply (shown, not sent by the chat) the partner's next letter still arrives */
	@Test
	public void partnersLetterArrivesAfterTheSelfIntroductionReply() throws Exception {
		Chats.as("10001", "/msg/sendMsg", "uid", "20001", "content", "你好");
		MessageContentActivity chat = openChat("20001", "你好");
		TextView reply = (TextView) chat.findViewById(R.id.reply_ask_contact_tv);
		waitFor(() -> reply.isShown());
		reply.performClick();
		waitFor(() -> Chats.texts(root).contains("你好，很高兴认识你！"));
		Chats.as("10001", "/msg/sendMsg", "uid", "20001", "content", "在干嘛");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> Chats.texts(root).contains("在干嘛"));
	}

	/** A letter sent while a poll is under way: the chat keeps one poll every 30 seconds */
	@Test
	public void letterSentDuringAPollKeepsOnePollGoing() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the poll goes out
		send(chat, "在吗");
		waitFor(() -> Chats.texts(root).contains("在吗"));
		int polls = server.calls.get("/msg/getMsgList");
		for (int second = 0; second < 80; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(30);
		}
		int more = server.calls.get("/msg/getMsgList") - polls;
		assertTrue(more + " polls in 80 s", more <= 3);
	}
}
