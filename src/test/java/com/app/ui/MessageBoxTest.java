package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.ui.activity.CustomCallActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MessageContentActivity;
import com.app.widget.dialog.ReceiveLetterDialog;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The 消息 tab: the letter box of the signed-in account, fed by other accounts acting over HTTP. */
public class MessageBoxTest extends AppTestCase {
	private HomeActivity home;
	private View root;

	/** Signs in as uid and opens the 消息 tab. */
	private void letterBox(String uid) throws Exception {
		home = AppTestCase.<HomeActivity>launch(uid).get();
		root = home.getWindow().getDecorView();
		Chats.click(root, "消息");
	}

	/** Opens 10001's 消息 tab and taps the letter box advert, which offers the 收信宝. */
	private ReceiveLetterDialog letterHelperOffer() throws Exception {
		letterBox("10001");
		waitFor(() -> Chats.shown(root, R.id.ad_image_view) != null);
		Chats.shown(root, R.id.ad_image_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ReceiveLetterDialog dialog = (ReceiveLetterDialog) home.getSupportFragmentManager().findFragmentByTag("receiveLetter");
		return dialog;
	}

	/** The unread count on the 消息 tab ("" when hidden). */
	private String badge() {
		View num = Chats.shown(root, R.id.tab_msg_num);
		return num == null ? "" : ((TextView) num).getText().toString();
	}

	@Test
	public void letterBoxShowsItsPagesLettersAndRecommendations() throws Exception {
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		letterBox("10001");
		waitFor(() -> Chats.texts(root).containsAll(Arrays.asList("信箱", "通知", "私信", "最近联系", "小雅", "你好呀")));
		assertEquals("1", badge());
		waitFor(() -> Chats.shown(root, R.id.letter_recommend_layout) != null && Chats.shown(root, R.id.ad_image_view) != null);

		Chats.as("20002", "/msg/sendMsg", "uid", "10001", "content", "晚上好");
		Chats.shown(root, R.id.action_bar_right_btn).performClick();
		waitFor(() -> Chats.texts(root).contains("晚上好") && "2".equals(badge()));
	}

	/** Reading a letter clears its unread mark and count, here and on the server */
	@Test
	public void readingALetterClearsItsUnreadCount() throws Exception {
		letterBox("10001");
		// the home screen's first fetch of the boxes (1 s after the start) goes out before the letters come
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Chats.as("20001", "/msg/sendMsg", "uid", "10001", "content", "你好呀");
		Chats.as("20002", "/msg/sendMsg", "uid", "10001", "content", "晚上好");
		Chats.poll();
		waitFor(() -> Chats.find(root, "你好呀", false) != null && "2".equals(badge()));
		Chats.click(root, "你好呀");
		ActivityController<MessageContentActivity> chat = Robolectric.buildActivity(MessageContentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> Chats.find(chat.get().getWindow().getDecorView(), "你好呀", false) != null);
		chat.pause().stop().destroy();
		waitFor(() -> "1".equals(badge()));
		for (JsonElement box : Chats.as("10001", "/msg/getMsgBoxList", "pageNum", "1", "pageSize", "10").getAsJsonArray("listMsgBox")) {
			assertEquals(box.toString(), "20001".equals(box.getAsJsonObject().get("id").getAsString()) ? 1 : 0, box.getAsJsonObject().get("isRead").getAsInt());
		}
	}

	@Test
	public void womanIgnoresAllUnreadLetters() throws Exception {
		Chats.as("10001", "/msg/sendMsg", "uid", "20001", "content", "你好");
		Chats.as("10002", "/msg/sendMsg", "uid", "20001", "content", "在吗");
		letterBox("20001");
		waitFor(() -> Chats.find(root, "在吗", false) != null && "2".equals(badge()));
		Chats.click(root, "忽略未读");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已忽略全部未读".equals(ShadowToast.getTextOfLatestToast()) && badge().isEmpty());
		waitFor(() -> !Chats.as("20001", "/msg/getMsgBoxList", "pageNum", "1", "pageSize", "10").toString().contains("\"isRead\":0"));
	}

	/** The letter box advert offers the 收信宝 until it is claimed */
	@Test
	public void letterHelperIsClaimedFromTheAdvert() throws Exception {
		ReceiveLetterDialog dialog = letterHelperOffer();
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(CustomCallActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Chats.as("10001", "/setting/obtainMsgHelper").get("isSucceed").getAsInt());
		// the advert strip reloads without the offer: the advert now opens its page
		waitFor(() -> {
			Chats.shown(root, R.id.ad_image_view).performClick();
			Intent page = shadowOf(home).getNextStartedActivity();
			return page != null && page.getStringExtra("url").endsWith("/pay/buyMonthly");
		});
	}

	/** A claim that fails on the network closes the loading dialog with the 收信宝 dialog */
	@Test
	public void failedLetterHelperClaimClosesTheLoading() throws Exception {
		ReceiveLetterDialog dialog = letterHelperOffer();
		server.stop();
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(home.getLoadingDialog().isShowing());
	}
}
