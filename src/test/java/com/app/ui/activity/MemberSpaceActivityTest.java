/*
 * Drives the member profile screen as the app's starters open it: a sign-in through launch, then
 * MemberSpaceActivity started with a UserBase that carries only the member's id, and checks of
 * what the screen loads, shows, starts and posts. Each test registers on the event bus, so greeted
 * ids and invite-button events are collected in events. The static helpers at the end (open,
 * confirm, start, next, text, find) are shared with the photo viewer's test through static
 * imports. Most steps poll with waitFor because the screen's loads and server calls finish
 * asynchronously.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.event.DatingSendInviteButtonEvent;
import com.app.event.SayHelloEvent;
import com.app.model.UserBase;
import com.app.util.EventBusHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's profile as the app opens it, against the backend stand-in's data: 10001 is
 * an unpaid man without datings, 10002 a man with one dating, 20001 小雅 a woman with a portrait, an
 * album photo and a dating, 10005 and 20006 have no portrait.
 */
public class MemberSpaceActivityTest extends AppTestCase {
	/**
	 * Mixes greeted user ids (strings) with DatingSendInviteButtonEvent objects, so tests compare
	 * its text for ids and only its size for invites.
	 */
	final List<Object> events = new ArrayList<Object>();

	@Before
	public void listen() {
		EventBusHelper.getDefault().register(this);
	}

	public void onEvent(SayHelloEvent event) {
		events.add(event.getUserId());
	}

	public void onEvent(DatingSendInviteButtonEvent event) {
		events.add(event);
	}

	@Test
	public void wallCellOpensTheProfileWhichSurvivesRecreation() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("10001").get();
		View[] cell = new View[1];
		// The wall cell is found by the UserBase tagged under R.id.member_obj with id 20001, and
		// must be clickable.
		waitFor(() -> (cell[0] = find(home.getWindow().getDecorView(), v -> v.getTag(R.id.member_obj) instanceof UserBase
				&& "20001".equals(((UserBase) v.getTag(R.id.member_obj)).getId()) && v.hasOnClickListeners())) != null);
		cell[0].performClick();
		ActivityController<MemberSpaceActivity> space = Robolectric.buildActivity(MemberSpaceActivity.class, next()).setup();
		waitFor(() -> "小雅".equals(text(space.get(), R.id.nick_name)));
		assertEquals("广东省 , 24岁 , 白羊座", text(space.get(), R.id.age));
		assertEquals("1/2", text(space.get(), R.id.img_number_view));
		assertEquals("应约", text(space.get(), R.id.yingyue_btn));
		space.get().findViewById(R.id.more_view).performClick();
		assertEquals(TaDatingListActivity.class.getName(), next().getComponent().getClassName());

		// recreate rebuilds the screen through a state save and restore; the rebuilt screen must
		// show the same member and photo count again.
		space.recreate();
		waitFor(() -> "小雅".equals(text(space.get(), R.id.nick_name)));
		assertEquals("1/2", text(space.get(), R.id.img_number_view));
		space.get().onBackPressed();
		// On back the screen returns the shown member in its result under "userBase".
		assertEquals("20001", ((UserBase) shadowOf(space.get()).getResultIntent().getSerializableExtra("userBase")).getId());
	}

	@Test
	public void nextShowsTheServersMembersInTurnAcrossPages() throws Exception {
		MemberSpaceActivity space = open("10001", "20003", new Intent());
		// Each next tap is awaited before the next one, so six taps must show these six nicknames
		// in turn, the list running on across the server's pages.
		for (String nick : new String[]{"小雅", "思琪", "晓燕", "梦瑶", "雨桐", "佳怡"}) {
			space.findViewById(R.id.next_view).performClick();
			waitFor(() -> nick.equals(text(space, R.id.nick_name)));
		}
	}

	@Test
	public void unpaidManGreetsWithoutDialogAndMovesOn() throws Exception {
		// From "exitRecommendContact" an unpaid man's greeting goes out without a dialog and the
		// profile moves to the next member, so two taps greet 20003 and then 20001.
		MemberSpaceActivity space = open("10001", "20003", new Intent().putExtra("from", "exitRecommendContact").putExtra("position", 3));
		space.findViewById(R.id.say_hello_view).performClick();
		waitFor(() -> "小雅".equals(text(space, R.id.nick_name)));
		space.findViewById(R.id.say_hello_view).performClick();
		waitFor(() -> events.size() == 2);
		assertEquals("[20003, 20001]", events.toString());
		assertEquals(null, space.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void inviteToOwnDatingLeavesTheMembersDatingAloneButRespondingMarksIt() throws Exception {
		// 10002 has his own dating, so the tap sends an invite to it and posts no SayHelloEvent.
		MemberSpaceActivity space = open("10002", "20001", new Intent());
		space.findViewById(R.id.say_hello_view).performClick();
		waitFor(() -> "邀约已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", events.toString());

		space.finish();
		MemberSpaceActivity again = start(MemberSpaceActivity.class, space.getIntent());
		waitFor(() -> "小雅".equals(text(again, R.id.nick_name)));
		again.findViewById(R.id.yingyue_btn).performClick();
		waitFor(() -> events.size() == 1);
		// A third screen with the same intent reloads from the server, where the response now
		// reads "已约".
		MemberSpaceActivity third = start(MemberSpaceActivity.class, space.getIntent());
		waitFor(() -> "已约".equals(text(third, R.id.yingyue_btn)));
	}

	@Test
	public void payingManPublishesFromTheProfileAndInvitesTheCandidates() throws Exception {
		// As a VIP the greeting tap asks to publish first; the confirmed publish screen gets "2"
		// as its origin, and publishing brings back the invite dialog on the profile.
		setPay("10001", "isVipUser", "1");
		MemberSpaceActivity space = open("10001", "20001", new Intent());
		space.findViewById(R.id.say_hello_view).performClick();
		confirm(space);
		Intent publish = next();
		assertEquals("2", publish.getStringExtra("from"));
		Activity publishing = start(PublishYuehuiThememDetailActivity.class, publish);
		find(publishing.getWindow().getDecorView(), v -> v instanceof TextView && "发布".equals(((TextView) v).getText().toString())
				&& v.hasOnClickListeners()).performClick();
		View[] send = new View[1];
		// The fragment may not exist yet, so its view is read only when it does; until then the
		// lambda yields null and polling goes on.
		waitFor(() -> (send[0] = space.getSupportFragmentManager().findFragmentByTag("dialog") == null ? null
				: space.getSupportFragmentManager().findFragmentByTag("dialog").getView()) != null);
		send[0].findViewById(R.id.bt_send_invitation).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已邀约"));
	}

	@Test
	public void askForPhotosNeedsOwnPortraitThenUploadsIt() throws Exception {
		// 20006 has no portrait, so asking 10005 for photos first asks for one: item 0 of the
		// chooser starts the camera, and the 40×30 bitmap fed back as its result is uploaded as
		// the portrait before the second tap sends the request.
		MemberSpaceActivity space = open("20006", "10005", new Intent());
		assertEquals(View.VISIBLE, space.findViewById(R.id.btn_view).getVisibility());
		space.findViewById(R.id.btn_view).performClick();
		confirm(space);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(space).getNextStartedActivityForResult().intent;
		shadowOf(space).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(YYApplication.getInstance().getCurrentUser().getImage().getThumbnailUrl().endsWith(".jpg"));
		space.findViewById(R.id.btn_view).performClick();
		waitFor(() -> "索要请求已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void questionAnswerEntryHidesTheBarAndOffersTheServicePage() throws Exception {
		// userInfoBtnType 2 hides the bottom bar; the reply link opens the paid service page and
		// grants the viewer nothing.
		MemberSpaceActivity space = open("10001", "20001", new Intent().putExtra("userInfoBtnType", 2));
		assertEquals(View.INVISIBLE, space.findViewById(R.id.bottom_bar).getVisibility());
		space.findViewById(R.id.reply_ask_contact_tv).performClick();
		Intent web = next();
		assertEquals("购买服务", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/pay/simpleInfo"));
		assertEquals(0, YYApplication.getInstance().getCurrentUser().getIsVipUser());
	}

	@Test
	public void menuFollowsBlacklistsAndReportsWithStateFromTheServer() throws Exception {
		MemberSpaceActivity space = open("10001", "20001", new Intent());
		menu(space, "关注");
		waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		menu(space, "拉黑");
		confirm(space);
		waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));

		// The reopened profile's menu offers the undo items because follow and blacklist state is
		// loaded from the server.
		MemberSpaceActivity again = start(MemberSpaceActivity.class, space.getIntent());
		waitFor(() -> "小雅".equals(text(again, R.id.nick_name)));
		menu(again, "取消关注");
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		menu(again, "取消拉黑");
		confirm(again);
		waitFor(() -> "取消拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
		menu(again, "关注");
		// Both items must be offered again after the undos, since menu clicks whatever find
		// returns and would fail on null.
		menu(again, "拉黑");
		menu(again, "举报");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("dialog") != null);
	}

	/** Opens the menu of the profile's action bar and picks the item (it must be offered). */
	private static void menu(MemberSpaceActivity space, String item) {
		space.findViewById(R.id.btn_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(popup.getContentView(), v -> v instanceof TextView && item.equals(((TextView) v).getText().toString())).performClick();
		// Idling the main looper runs work the click posted before the caller checks its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the launcher as viewer, then opens member's profile as its starters do. */
	static MemberSpaceActivity open(String viewer, String member, Intent intent) throws Exception {
		launch(viewer);
		// Gson builds a UserBase with only its id set, the form in which the profile's starters
		// pass the member.
		intent.setClass(RuntimeEnvironment.getApplication(), MemberSpaceActivity.class)
				.putExtra("userBase", new Gson().fromJson("{id:" + member + "}", UserBase.class));
		MemberSpaceActivity space = start(MemberSpaceActivity.class, intent);
		// An empty nickname means the profile has not loaded yet.
		waitFor(() -> text(space, R.id.nick_name).length() > 0);
		return space;
	}

	/** Presses the positive button of the dialog that the screen shows last (its dialogs share the tag "dialog"). */
	static void confirm(FragmentActivity activity) throws Exception {
		DialogFragment[] shown = new DialogFragment[1];
		// Waits until the fragment exists and has created its dialog, since the button is only
		// there then.
		waitFor(() -> (shown[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null
				&& shown[0].getDialog() != null);
		((AlertDialog) shown[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Takes the next started intent off the application's queue, or null when none was started, so
	 * each call sees a later start.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The view tests in find are written as lambdas against this interface.
	 */
	interface Match {
		boolean test(View view);
	}

	/**
	 * Searches depth first, checking a view before its children, and returns the first shown
	 * match; views inside a hidden parent are not shown, so they are never returned.
	 */
	static View find(View view, Match match) {
		if (view.isShown() && match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
