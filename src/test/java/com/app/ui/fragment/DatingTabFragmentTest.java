/*
 * Tests that drive the 约会 tab of HomeActivity against the datings the backend serves. openTab
 * launches an account, taps the second tab and waits for the first page. It also sets the shared
 * fields list and home, which every row helper reads, so it has to run first in each test that
 * uses them. rows, dating, row and button count data rows only and add the header count to reach
 * adapter positions. The tests rely on these values: type 1 is a published dating with 应约 and type
 * 2 is a wanted-type card with 约TA; isOver is 0 while open, 2 after a response and 3 after a
 * greeting.
 */
package com.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.DatingSendInviteButtonEvent;
import com.app.model.Dating;
import com.app.model.Label;
import com.app.model.UserBase;
import com.app.ui.activity.DatingDetailActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.PublishYuehuiThememDetailActivity;
import com.app.ui.activity.ScreenDatingActivity;
import com.app.ui.activity.TaDatingListActivity;
import com.app.util.EventBusHelper;
import com.app.widget.dialog.AKeySendInvitationDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The 约会 tab of the home screen against the stand-in's datings. */
public class DatingTabFragmentTest extends AppTestCase {
	/**
	 * The tab's dating list. openTab sets it, and later tests replace it.
	 */
	private ListView list;
	/**
	 * Controller of the launched home screen. Tests use it to pause and resume the screen.
	 */
	private ActivityController<HomeActivity> home;

	/** Launches as the account, opens the 约会 tab and waits for its first page. */
	private HomeActivity openTab(String account) throws Exception {
		home = AppTestCase.<HomeActivity>launch(account);
		View root = home.get().getWindow().getDecorView();
		((ViewGroup) root.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		// The list is looked up inside the wait because the tab's fragment may not have inflated
		// it yet. The wait also holds until at least one data row exists.
		waitFor(() -> (list = (ListView) root.findViewById(R.id.id_dating_list_lv)) != null && rows() > 0);
		return home.get();
	}

	private int rows() {
		// Adapter count minus header and footer views, meaning the data rows only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns the first data row whose dating belongs to the nickname, and fails with that name if
	 * there is none.
	 */
	private int rowOf(String nickName) {
		for (int i = 0; i < rows(); i++) {
			if (dating(i).getUserBase().getNickName().equals(nickName)) {
				return i;
			}
		}
		throw new AssertionError(nickName);
	}

	private Dating dating(int row) {
		return (Dating) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	/** The row as the list draws it now. */
	private View row(int row) {
		// A row built fresh by the adapter from the current data. It is not the view on screen, so
		// taps on it reach the adapter's listeners.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	private TextView button(int row) {
		View view = row(row);
		View mode1 = view.findViewById(R.id.id_dating_user_info_join_btn);
		// Mode 1 rows and mode 2 cards use different ids for their button. This returns whichever
		// one the row has.
		return (TextView) (mode1 != null ? mode1 : view.findViewById(R.id.id_register_dating_user_info_join_btn));
	}

	/** Published datings (mode 1, 应约) and wanted-type cards (mode 2, 约TA); the filter keeps only the chosen type. */
	@Test
	public void feedShowsBothRowTypesAndFollowsTheFilter() throws Exception {
		openTab("10001");
		int published = rowOf("思琪"), card = rowOf("雨桐");
		assertEquals(1, dating(published).getType());
		assertEquals("应约", button(published).getText().toString());
		assertEquals("想去唱K，谁来", ((TextView) row(published).findViewById(R.id.id_dating_type_desc)).getText().toString());
		assertEquals(2, dating(card).getType());
		assertEquals("约TA", button(card).getText().toString());
		assertEquals("吃饭", ((TextView) row(card).findViewById(R.id.id_dating_label_eat)).getText().toString());

		View bar = (View) list.getParent();
		// Climbs from the list toward the root until a parent holds the action bar's right button,
		// the filter entry.
		while (bar.findViewById(R.id.action_bar_right_btn) == null) {
			bar = (View) bar.getParent();
		}
		bar.findViewById(R.id.action_bar_right_btn).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ScreenDatingActivity screen = Robolectric.buildActivity(ScreenDatingActivity.class, intent).setup().get();
		ListView types = (ListView) screen.findViewById(R.id.list_view);
		// Waits until position 4 exists. That position is 吃饭 in the type list.
		waitFor(() -> types.getCount() > 4);
		types.setItemChecked(4, true); // 吃饭
		screen.findViewById(R.id.action_bar_right_btn).performClick();
		// After filtering, exactly two rows remain: 小雅's and 雨桐's.
		waitFor(() -> rows() == 2);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < rows(); i++) {
			names.add(dating(i).getUserBase().getNickName());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("小雅", "雨桐")), names);
	}

	/** A 应约 made where this tab did not start it changes no row, also after a row's avatar was tapped and the user came back. */
	@Test
	public void foreignInviteEventsLeaveTheRowsAlone() throws Exception {
		// Registering lets onEvent collect any exception a subscriber throws while the posts below
		// are delivered.
		EventBusHelper.getDefault().register(this);
		openTab("10001");
		// An event posted from outside the tab, before and after leaving and resuming, must not
		// turn 思琪's button into 已约.
		EventBusHelper.getDefault().post(new DatingSendInviteButtonEvent(true));
		int row = rowOf("思琪");
		row(row).findViewById(R.id.id_dating_user_info_img).performClick();
		home.pause().resume();
		EventBusHelper.getDefault().post(new DatingSendInviteButtonEvent(true));
		assertEquals("应约", button(row).getText().toString());
		// No subscriber threw while either event was delivered.
		assertTrue(errors.isEmpty());
	}

	private final java.util.List<Throwable> errors = new java.util.ArrayList<Throwable>();

	/**
	 * Adds the exception behind each SubscriberExceptionEvent, which only arrives while this test
	 * is registered.
	 */
	public void onEvent(de.greenrobot.event.SubscriberExceptionEvent event) {
		errors.add(event.throwable);
	}

	/** A dating's voice clip plays with the row's animation, which stops when the clip ends. */
	@Test
	public void voiceClipPlaysAndStops() throws Exception {
		openTab("10001");
		int row = rowOf("思琪");
		String url = dating(row).getVoiceUrl();
		// Gives the media player a 3000 ms clip for the dating's voice URL so it can prepare and
		// complete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View view = row(row);
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_play_voice).getVisibility());
		// The row shows the duration in seconds: 3000 ms reads as 3.
		assertEquals("3", ((TextView) view.findViewById(R.id.tv_voice_time)).getText().toString());
		view.findViewById(R.id.ll_play_voice).performClick();
		ImageView icon = (ImageView) view.findViewById(R.id.img_voice);
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		// When the clip ends, the icon's animation must stop or be replaced.
		waitFor(() -> !(icon.getDrawable() instanceof AnimationDrawable) || !((AnimationDrawable) icon.getDrawable()).isRunning());
	}

	/** From the video screen: the video plays, 应约 there (non-paying: no dialog) marks the feed row too. */
	@Test
	public void videoScreenPlaysAndRespondMarksTheRow() throws Exception {
		openTab("10001");
		int row = rowOf("小雅");
		row(row).findViewById(R.id.img_video).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DatingDetailActivity detail = Robolectric.buildActivity(DatingDetailActivity.class, intent).setup().get();
		VideoView video = (VideoView) detail.findViewById(R.id.video_view);
		// The detail screen plays the dating's video address, read through getVedioUrl.
		assertEquals(dating(row).getVedioUrl(), shadowOf(video).getVideoPath());
		TextView respond = (TextView) detail.findViewById(R.id.tv_yinyue);
		respond.performClick();
		waitFor(() -> "已约".equals(respond.getText().toString()));
		// A non-paying man's response goes out with no message dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("邀约已发送", ShadowToast.getTextOfLatestToast());
		// The feed row picks up the response made on the detail screen.
		assertEquals("已约", button(row).getText().toString());
	}

	/** On the feed: a non-paying man's 应约 goes out at once with no text; the row reads 已约. */
	@Test
	public void respondOnTheFeed() throws Exception {
		openTab("10001");
		int row = rowOf("思琪");
		button(row).performClick();
		// isOver 2 marks the dating as responded.
		waitFor(() -> dating(row).getIsOver() == 2);
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("已约", button(row).getText().toString());
		assertFalse(button(row).isClickable());
	}

	/** Pay gate: a paying man writes his 应约 in the message dialog before it goes out. */
	@Test
	public void payingManWritesHisResponse() throws Exception {
		// Giving 10001 100 beans makes him a paying user, which brings up the message dialog.
		setPay("10001", "beanCurrencyCount", "100");
		openTab("10001");
		int row = rowOf("思琪");
		button(row).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is sent before the dialog is confirmed.
		assertEquals(0, dating(row).getIsOver());
		((EditText) shadowOf(dialog).getView()).setText("周六有空");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dating(row).getIsOver() == 2);
	}

	/** 约TA on a wanted-type card by a man with no dating of his own greets her; the card greys out. */
	@Test
	public void inviteFromACardGreetsAndGreysIt() throws Exception {
		openTab("10001");
		int row = rowOf("雨桐");
		button(row).performClick();
		// isOver 3 marks the card as greeted.
		waitFor(() -> dating(row).getIsOver() == 3);
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		assertFalse(button(row).isClickable());
	}

	/** A paying man with no dating: 约TA → 去发布 with her wanted type → publish → the one-key invite to the users the server suggests. */
	@Test
	public void inviteLeadsToPublishAndTheOneKeyInvite() throws Exception {
		// A paying man with no dating of his own gets a dialog instead of a greeting. Its positive
		// button is 去发布.
		setPay("10001", "beanCurrencyCount", "100");
		HomeActivity activity = openTab("10001");
		button(rowOf("雨桐")).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The publish screen gets her wanted type 吃饭 and "from" "1".
		assertEquals("吃饭 1", ((Label) intent.getSerializableExtra("object")).getText() + " " + intent.getStringExtra("from"));
		PublishYuehuiThememDetailActivity publish = Robolectric.buildActivity(PublishYuehuiThememDetailActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.object_edit)).setText("烧烤");
		publish.findViewById(R.id.action_bar_right_btn).performClick();
		// Waits until the home screen shows the one-key invite dialog under tag "dialog" and its
		// view exists.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AKeySendInvitationDialog
				&& activity.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("机会来啦~Ta们也在寻找【吃饭】约会哟", ((TextView) dialog.getView().findViewById(R.id.tv_send_invitation_des)).getText().toString());
		int users = ((android.widget.GridView) dialog.getView().findViewById(R.id.gv_a_key_send_invitation)).getAdapter().getCount();
		assertTrue(users > 0);
		dialog.getView().findViewById(R.id.bt_send_invitation).performClick();
		// The toast counts every user the dialog offered. For example, 5 users gives 已邀约5人.
		waitFor(() -> ("已邀约" + users + "人").equals(ShadowToast.getTextOfLatestToast()));
	}

	/** TA's datings from the member space the feed's avatar opens; a pull refresh shows each once, 应约 there turns the row to 已约. */
	@Test
	public void herDatingsFromTheMemberSpace() throws Exception {
		// Signs in as 20001 to see 浩然's row and open his member space from the avatar.
		openTab("20001");
		row(rowOf("浩然")).findViewById(R.id.id_dating_user_info_img).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MemberSpaceActivity space = Robolectric.buildActivity(MemberSpaceActivity.class, intent).setup().get();
		waitFor(() -> "浩然".equals(((TextView) space.findViewById(R.id.nick_name)).getText().toString()));
		assertEquals(View.VISIBLE, space.findViewById(R.id.more_view).getVisibility());
		space.findViewById(R.id.more_view).performClick();
		intent = shadowOf(space).getNextStartedActivity();
		TaDatingListActivity ta = Robolectric.buildActivity(TaDatingListActivity.class, intent).setup().get();
		ListView datings = (ListView) ta.findViewById(R.id.list_view);
		// Waits for more than two items before using position 1.
		waitFor(() -> datings.getAdapter() != null && datings.getAdapter().getCount() > 2);
		int count = datings.getAdapter().getCount();
		// A refresh must not add duplicates. The count stays the same and item 1 is still open
		// (isOver 0).
		ta.onRefresh();
		waitFor(() -> ((Dating) datings.getAdapter().getItem(1)).getIsOver() == 0 && datings.getAdapter().getCount() == count);
		View row = datings.getAdapter().getView(1, null, datings);
		row.findViewById(R.id.dating_btn).performClick();
		waitFor(() -> "邀约已发送".equals(ShadowToast.getTextOfLatestToast()));
		// After responding, a refresh shows item 1 as responded, still with no extra items.
		ta.onRefresh();
		waitFor(() -> ((Dating) datings.getAdapter().getItem(1)).getIsOver() == 2);
		assertEquals(count, datings.getAdapter().getCount());
		assertEquals("已约", ((TextView) datings.getAdapter().getView(1, null, datings).findViewById(R.id.dating_btn)).getText().toString());
	}

	/** A one-key invite cell the grid reuses for a user without a photo no longer shows the last user's photo */
	@Test
	public void oneKeyInviteCellOfUserWithoutPhotoDropsTheLastPhoto() throws Exception {
		HomeActivity activity = openTab("10001");
		// A photo served by the test's own backend port.
		String url = "http://127.0.0.1:" + server.port() + "/files/f1.png";
		// Gson's fromJson on a string reads leniently, so the unquoted keys and single quotes
		// parse. The second user has no image.
		ArrayList<UserBase> users = new Gson().fromJson("[{id:'20001',image:{thumbnailUrl:'" + url + "'}},{id:'20002'}]",
				new TypeToken<ArrayList<UserBase>>() {
				}.getType());
		// Posting this event opens the one-key invite dialog on the home screen with these two
		// users.
		EventBusHelper.getDefault().post(new AKeySendInvitationDialogEvent(AKeySendInvitationDialog.FROM_DATING_TAB, users, "1",
				new Gson().fromJson("{id:'4',text:'吃饭'}", Label.class)));
		// Waits until the first user's photo is in the loader cache, so cell 0 can show it at
		// once.
		waitFor(() -> YYApplication.getInstance().getImageLoader().getBitmapFromCache(url, 0, 0) != null);
		GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.gv_a_key_send_invitation);
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView image = (ImageView) cell.findViewById(R.id.member_space_user_image);
		Bitmap photo = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertSame(YYApplication.getInstance().getImageLoader().getBitmapFromCache(url, 0, 0), photo);
		// Rebinding the same cell for the user without a photo must replace the bitmap.
		grid.getAdapter().getView(1, cell, grid);
		assertNotSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	/** The video screen's loading check ends with the screen: left while the video plays, no view of it changes any more. */
	@Test
	public void videoScreenLeftWhilePlayingIsLeftAlone() throws Exception {
		openTab("10001");
		row(rowOf("小雅")).findViewById(R.id.img_video).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<DatingDetailActivity> detail = Robolectric.buildActivity(DatingDetailActivity.class, intent).setup();
		// Firing onPrepared directly starts the loading check while the video counts as playing.
		shadowOf((VideoView) detail.get().findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
		detail.pause().stop().destroy();
		View message = detail.get().findViewById(R.id.videoMessage);
		// Hides the message by hand after destroy. Any loading check still pending would show it
		// again within the three idle seconds.
		message.setVisibility(View.GONE);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(View.GONE, message.getVisibility());
	}

	/** TA's datings offline: a pull refresh that fails closes its header again (a second pull can start). */
	@Test
	public void herDatingsFailedRefreshClosesTheHeader() throws Exception {
		AppTestCase.launch("10004");
		TaDatingListActivity ta = Robolectric.buildActivity(TaDatingListActivity.class,
				new Intent().putExtra("object", com.app.YYApplication.getInstance().getCurrentUser())).setup().get();
		com.yy.widget.pullrefresh.PullRefreshListView datings = ta.findViewById(R.id.list_view);
		waitFor(() -> datings.getAdapter() != null && datings.getAdapter().getCount() > 2);
		// Stopping the backend makes the next refresh fail.
		server.stop();
		datings.startRefresh("");
		TextView hint = (TextView) ta.findViewById(R.id.pull_refresh_header_hint);
		// The header hint returns to 下拉刷新, so the header has closed and a second pull can start.
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}
}
