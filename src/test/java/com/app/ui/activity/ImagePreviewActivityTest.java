/*
 * Drives the full-screen photo viewer through the screens that open it: a member's profile,
 * reached with MemberSpaceActivityTest.open and a tap on its first photo, or the album entry of
 * the home screen's my-space tab. Each test registers itself on the app's event bus before it
 * runs, so greetings and profile changes posted by the viewer are collected in events and compared
 * as text. The profile test's static helpers (find, next, start, text, confirm) search views, take
 * the next started intent, build screens and confirm dialogs.
 */
package com.app.ui.activity;

import static com.app.ui.activity.MemberSpaceActivityTest.confirm;
import static com.app.ui.activity.MemberSpaceActivityTest.find;
import static com.app.ui.activity.MemberSpaceActivityTest.next;
import static com.app.ui.activity.MemberSpaceActivityTest.start;
import static com.app.ui.activity.MemberSpaceActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.event.ChangeInfoEvent;
import com.app.event.SayHelloEvent;
import com.app.util.EventBusHelper;
import com.app.widget.dialog.VoiceRecordingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The full-screen photo viewer, opened from a profile or from my space as the app does. */
public class ImagePreviewActivityTest extends AppTestCase {
	/**
	 * Holds the greeted user's id for each SayHelloEvent and "changed" for each ChangeInfoEvent,
	 * in arrival order, so one greeting to 20001 reads "[20001]".
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void listen() {
		// Registering before each test lets the onEvent methods below receive what the screens
		// post during the test.
		EventBusHelper.getDefault().register(this);
	}

	public void onEvent(SayHelloEvent event) {
		events.add(event.getUserId());
	}

	public void onEvent(ChangeInfoEvent event) {
		events.add("changed");
	}

	@Test
	public void profilePhotoOpensTheViewerOfAnotherMemberWhichATapCloses() throws Exception {
		// Member 20001 views 10002's photos; the title counts the pager position from one, so two
		// photos start at "1/2".
		ImagePreviewActivity viewer = viewPhotos("20001", "10002", new Intent());
		assertEquals("1/2", text(viewer, R.id.title_name));
		// a woman without a voice greeting is asked to record one
		waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("dialog") instanceof VoiceRecordingDialog);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.say_hello_anim_view).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.my_imge_manage_layout).getVisibility());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.title_name));
		// find only returns shown views, so null here means no progress view is shown on the pager
		// any more, and the image can take the tap.
		waitFor(() -> find(pager, v -> v.getId() == R.id.image_progress) == null);
		// A down and an up only 5 pixels apart make a tap rather than a swipe, and the tap closes
		// the viewer.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 105, 100, 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void ownPhotosFromMySpaceSetTheHeadAndDeleteAndTheTabShowsWhatIsLeft() throws Exception {
		ActivityController<HomeActivity> home = MySpaceTabTest.mySpace("20001");
		home.get().findViewById(R.id.my_space_photos).performClick();
		// Home is paused and stopped as it would be beneath the viewer, so that it can later be
		// restarted and refresh the album count.
		home.pause().stop();
		ActivityController<ImagePreviewActivity> shown = Robolectric.buildActivity(ImagePreviewActivity.class, next()).setup();
		ImagePreviewActivity viewer = shown.get();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.my_imge_manage_layout).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.say_hello_anim_view).getVisibility());
		// The button is disabled on the first page and is used only after moving to the second
		// page.
		assertFalse(viewer.findViewById(R.id.btn_set_user_image).isEnabled());
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		viewer.findViewById(R.id.btn_set_user_image).performClick();
		waitFor(() -> "设置头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// Setting the second photo as head makes image "9" the current user's portrait and posts
		// exactly one ChangeInfoEvent.
		assertEquals("9", YYApplication.getInstance().getCurrentUser().getImage().getId());
		assertEquals("[changed]", events.toString());

		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
		viewer.findViewById(R.id.btn_delete_image).performClick();
		waitFor(() -> "1/1".equals(text(viewer, R.id.title_name)));
		// the last one is the new portrait: with it gone the viewer closes
		viewer.findViewById(R.id.btn_delete_image).performClick();
		waitFor(viewer::isFinishing);
		// The order pause viewer, resume home, then stop and destroy viewer follows the lifecycle
		// of a finishing screen returning to the one below, and home's resume is what reloads the
		// album count to zero.
		shown.pause();
		home.restart().start().resume();
		shown.stop().destroy();
		waitFor(() -> "我的相册(0)".equals(text(home.get(), R.id.my_space_photos)));
	}

	@Test
	public void unpaidViewerGreetsAtOnceAlsoForAReplyWithoutDating() throws Exception {
		// Entering from "exitRecommendContact" at position 2: the unpaid man's tap greets at once,
		// with no dialog.
		ImagePreviewActivity viewer = viewPhotos("10001", "20001", new Intent().putExtra("from", "exitRecommendContact").putExtra("position", 2));
		viewer.findViewById(R.id.say_hello_anim_view).performClick();
		waitFor(() -> events.size() == 1);
		assertEquals("[20001]", events.toString());
		// what the message dialog hands on for a reply without a dating: a greeting, refused the second time a day
		viewer.sendMessage("", null, 4);
		waitFor(() -> "今天已经和TA打过招呼了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void payingViewerPublishesAndInvitesTheCandidatesFromTheViewer() throws Exception {
		// As a VIP the greeting tap asks to publish a dating first; the publish screen is told "3"
		// as its origin.
		setPay("10001", "isVipUser", "1");
		ImagePreviewActivity viewer = viewPhotos("10001", "20001", new Intent());
		viewer.findViewById(R.id.say_hello_anim_view).performClick();
		confirm(viewer);
		Intent publish = next();
		assertEquals("3", publish.getStringExtra("from"));
		PublishYuehuiThememDetailActivity publishing = start(PublishYuehuiThememDetailActivity.class, publish);
		find(publishing.getWindow().getDecorView(), v -> v instanceof TextView && "发布".equals(((TextView) v).getText().toString())
				&& v.hasOnClickListeners()).performClick();
		// A one-slot array lets the polling lambda store the dialog's view, since the lambda may
		// only capture effectively final locals.
		View[] send = new View[1];
		waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& (send[0] = viewer.getSupportFragmentManager().findFragmentByTag("dialog").getView()) != null);
		send[0].findViewById(R.id.bt_send_invitation).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已邀约"));
	}

	/** Opens the member's profile and taps the first photo. */
	private static ImagePreviewActivity viewPhotos(String viewer, String member, Intent intent) throws Exception {
		// The profile loads its photos asynchronously, so the test polls until a shown image view
		// exists in the view pager before tapping it.
		MemberSpaceActivity space = MemberSpaceActivityTest.open(viewer, member, intent);
		View[] photo = new View[1];
		waitFor(() -> (photo[0] = find(space.findViewById(R.id.view_page), v -> v.getId() == R.id.image_view)) != null);
		photo[0].performClick();
		return start(ImagePreviewActivity.class, next());
	}
}
