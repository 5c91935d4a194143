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
import com.app.model.response.SendMsgResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LaunchActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.PerfectInformationToLetter;
import com.app.ui.activity.TonightChatterListActivity;
import com.app.ui.activity.TrialRecordingMakeFriendView;
import com.app.ui.fragment.MessageContenFragment;
import com.app.widget.RecordVoiceDialog;
import com.google.gson.Gson;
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
		HomeActivity home = AppTestCase.<HomeActivity>launch(uid).get();
		View homeRoot = home.getWindow().getDecorView();
		Chats.click(homeRoot, "消息");
		waitFor(() -> Chats.find(homeRoot, rowText, false) != null);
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

	/** J32 */
	@Test
	public void letterFromTheListOpensTheChat() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		assertTrue(Chats.texts(root).contains("小雅"));
		assertTrue(chat.findViewById(R.id.edit_layout).isShown());
	}

	/** J32 when the session is lost (the stand-in restarted): back to the sign-in */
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

	/** J34 and its pay gate: the write-card countdown ends in the pay button */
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

	/** J33: the poll brings the partner's new letter into the open chat */
	@Test
	public void partnersReplyReachesTheOpenChat() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		openChat("10001", "你好呀");
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "在干嘛");
		Chats.poll();
		waitFor(() -> Chats.texts(root).contains("在干嘛"));
	}

	/** J35 */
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

	/** J36 */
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

	/** J37 */
	@Test
	public void womanGivesATonightChatterAChance() throws Exception {
		openTonightChat("20001");
		waitFor(() -> Chats.texts(root).contains("赏他个机会"));
		Chats.click(root, "赏他个机会");
		waitFor(() -> Chats.texts(root).contains("请耐心等待他的回复"));
		assertEquals(2, JsonParser.parseString(Chats.messages("10001", "20001")).getAsJsonArray().size());
	}

	/** J34 pay gate: a refused letter opens the upgrade page and stays unsent */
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

	/** What each refusal of a letter shows (error types the stand-in never sends), and the no-fee reply push */
	@Test
	public void refusedLettersShowTheirDialogsPagesAndToasts() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		MessageContentActivity chat = openChat("10001", "你好呀");
		MessageContenFragment chatList = (MessageContenFragment) chat.getSupportFragmentManager().findFragmentByTag("MessageContenFragment");
		for (int errType : new int[] { 9, 50 }) {
			chatList.onSuccess("/msg/sendMsg", refusal(errType, "请先实名认证" + errType, ""));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(chat.getString(R.string.real_name_identification_title_2), shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ("请先实名认证" + errType).equals(ShadowToast.getTextOfLatestToast()));
		}
		chatList.onSuccess("/msg/sendMsg", refusal(15, "对方设置了拒收", ""));
		waitFor(() -> "对方设置了拒收".equals(ShadowToast.getTextOfLatestToast()));
		chatList.onSuccess("/msg/sendMsg", refusal(11, "请先完善资料", ""));
		Intent perfect = shadowOf(chat).getNextStartedActivity();
		assertEquals(PerfectInformationToLetter.class.getName(), perfect.getComponent().getClassName());
		assertEquals("10001", ((User) perfect.getSerializableExtra("userBase")).getId());
		chatList.onSuccess("/msg/sendMsg", refusal(0, "发送失败", "http://pay/upgrade"));
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("http://pay/upgrade", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

		// a pushed letter the user may read only after paying
		chat.sendBroadcast(new Intent("com.yy.RECEIVER_GET_MSG_LIST").setPackage(chat.getPackageName()));
		waitFor(() -> Chats.texts(root).contains("回复并解锁聊天功能"));
		assertFalse(chat.findViewById(R.id.edit_layout).isShown());
		Chats.click(root, "回复并解锁聊天功能");
		assertEquals("/pay/getNofeeMessage.gy", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
	}

	private static SendMsgResponse refusal(int errType, String msg, String url) {
		return new Gson().fromJson(String.format("{isSucceed:0,errType:%d,msg:'%s',url:'%s'}", errType, msg, url), SendMsgResponse.class);
	}

	/** A29: pulling down shows the older stored letters, also after a new letter reloaded the newest page */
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
}
