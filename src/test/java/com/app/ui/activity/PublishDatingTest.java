/*
 * Tests that drive dating publishing end to end under Robolectric: picking a type, filling the
 * publish screen, publishing, and checking both the current user's stored dating and the one-key
 * invite events. Before each test, signIn signs in as 10001 and registers the test on the event
 * bus, so onEvent adds every AKeySendInvitationDialogEvent to published. The helpers wrap single
 * screen steps, and most of them need an earlier step to have run. timeDialog only finds a dialog
 * after chooseTime(…, 2) has opened it. publish clicks the action bar's right button, waits for
 * the screen to finish, and then reads the dating back from the current user.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.model.Dating;
import com.app.model.Label;
import com.app.model.Movie;
import com.app.model.User;
import com.app.util.EventBusHelper;
import com.app.widget.dialog.YuehuiTimeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Choosing, publishing and quick-publishing a dating, the event the one-key invite rests on, TA's and my datings. */
public class PublishDatingTest extends AppTestCase {
	/**
	 * Events collected during one test. JUnit builds a new instance for each test method, so the
	 * list starts empty every time, and an assertion that the size is 1 counts only this test's
	 * publishes.
	 */
	private final List<AKeySendInvitationDialogEvent> published = new ArrayList<AKeySendInvitationDialogEvent>();

	/**
	 * Called for each posted AKeySendInvitationDialogEvent once signIn has registered this object,
	 * and also for any posted while a publish screen finishes.
	 */
	public void onEvent(AKeySendInvitationDialogEvent event) {
		published.add(event);
	}

	/**
	 * Runs before every test in this class, so each test starts signed in as 10001 and already
	 * listening for invite events.
	 */
	@Before
	public void signIn() throws Exception {
		launch("10001");
		EventBusHelper.getDefault().register(this);
	}

	/** The next screen the app started, which must be of the given class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Pops started intents until one names the wanted class. Intents for other screens are
		// consumed and lost. Unlike nextStarted in SignUpFollowUpTest, this does not wait, so the
		// matching intent must already be queued.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		// setup() drives the screen through create, start and resume, so its views can be clicked
		// at once.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Looks the label up by id in the dating config the app loaded at launch, so tests get the
	 * same Label object the app itself offers. An unknown id fails the test with that id as the
	 * message.
	 */
	static Label label(String id) {
		for (Label label : YYApplication.getInstance().getConfigInfo().getDatingCfg().getListLabel()) {
			if (label.getId().equals(id)) {
				return label;
			}
		}
		throw new AssertionError(id);
	}

	/** Picks 不限时间 / 任意周末 / 指定日期 (0-2) in the time dialog of the publish screen. */
	private static void chooseTime(Activity publish, int item) {
		// Tapping the time row opens a list dialog. Idling the main looper makes it show before
		// getLatestDialog is read.
		publish.findViewById(R.id.yuehui_time_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// The second idle lets the choice take effect. For item 2 this also adds the
		// YuehuiTimeDialog fragment that timeDialog then looks for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The open month/day/hour dialog, with the hour wheel turned to the given hour as a finger would. */
	private static YuehuiTimeDialog timeDialog(PublishYuehuiThememDetailActivity publish, int hour) throws Exception {
		// Takes the first added YuehuiTimeDialog among the screen's fragments, which skips a
		// removed dialog left over from an earlier pick.
		for (Fragment f : publish.getSupportFragmentManager().getFragments()) {
			if (f instanceof YuehuiTimeDialog && f.isAdded()) {
				NumberPicker wheel = (NumberPicker) f.getView().findViewById(R.id.number_picker_hour);
				// NumberPicker.setValue does not notify its value-change listener, so the private
				// setValueInternal is called with notify true. The dialog then reacts as it would
				// to a real scroll.
				Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
				turn.setAccessible(true);
				turn.invoke(wheel, hour, true);
				return (YuehuiTimeDialog) f;
			}
		}
		throw new AssertionError("no time dialog");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns whatever dating the app stored on the current user once the screen has finished, so
	 * a publish that never finishes fails in waitFor.
	 */
	private Dating publish(Activity publish) throws Exception {
		publish.findViewById(R.id.action_bar_right_btn).performClick();
		waitFor(() -> publish.isFinishing());
		return YYApplication.getInstance().getCurrentUser().getDating();
	}

	/** Choose 吃饭, pick a chip, describe, set a date and who pays, publish; the one-key invite event carries where it started (here the photo viewer's "3"). */
	@Test
	public void chooseTypeAndPublishWithDetails() throws Exception {
		// The "from" extra "3" has to reach the invite event unchanged through the type screen and
		// the publish screen, as the assertion on getFlag shows.
		ChoosePublishDatingTypeActivity choose = Robolectric.buildActivity(ChoosePublishDatingTypeActivity.class,
				new Intent().putExtra("from", "3")).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.id_choose_dating_type_gridView);
		waitFor(() -> grid.getAdapter() != null);
		// Grid position 4 is 吃饭: the published dating's label id is 4 and the event's label text
		// is 吃饭.
		grid.performItemClick(null, 4, 4);
		// The type screen finishes as soon as a type is picked and hands over to the publish
		// screen.
		assertTrue(choose.isFinishing());
		PublishYuehuiThememDetailActivity publish = next(PublishYuehuiThememDetailActivity.class).get();
		View root = publish.getWindow().getDecorView();
		// The chip is found by its text anywhere in the window. Tapping it copies 火锅 into
		// object_edit, which becomes the child label.
		MemberSpaceActivityTest.find(root, v -> v instanceof TextView && "火锅".equals(((TextView) v).getText().toString())).performClick();
		assertEquals("火锅", text(publish, R.id.object_edit));
		((EditText) publish.findViewById(R.id.yuehui_edit)).setText("下班一起吃火锅");
		((EditText) publish.findViewById(R.id.place_edit)).setText("天河城");
		// Item 2 (指定日期) opens the month/day/hour dialog, and the hour is turned to 19 before OK.
		chooseTime(publish, 2);
		timeDialog(publish, 19).getView().findViewById(R.id.ok).performClick();
		// entertain_view_1 is sent as spending id 0, as the expected string below shows.
		publish.findViewById(R.id.entertain_view_1).performClick();

		Dating dating = publish(publish);
		// The picked date is today. For example, on 3 May the date reads "05月03日19:00", built from
		// MM月dd日 plus the 19:00 hour.
		String date = new SimpleDateFormat("MM月dd日").format(new Date()) + "19:00";
		assertEquals("4 火锅 " + date + " 0 下班一起吃火锅 天河城", dating.getLabel().getId() + " " + dating.getChildLabel() + " "
				+ dating.getDate() + " " + dating.getSpending().getId() + " " + dating.getDesc() + " " + dating.getPlace());
		// Exactly one invite event follows the publish. Its datingId is the new dating's numeric
		// id as a string, and it carries a non-empty list of suggested users.
		assertEquals(1, published.size());
		AKeySendInvitationDialogEvent event = published.get(0);
		assertEquals("3", event.getFlag());
		assertEquals(dating.getId() + "", event.getDatingId());
		assertEquals("吃饭", event.getLabel().getText());
		assertFalse(event.getListUsers().isEmpty());

		// it heads my published datings
		MyDatingListActivity mine = Robolectric.buildActivity(MyDatingListActivity.class).setup().get();
		ListView rows = (ListView) mine.findViewById(R.id.list_view);
		// Waits until the list has at least one data row beyond its header and footer views, which
		// shows the list has loaded.
		waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// The first data row sits right after the headers. Its text is "【label】 child date place
		// desc", in that order.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("【吃饭】 火锅 " + date + " 天河城 下班一起吃火锅", ((TextView) row.findViewById(R.id.dating_text)).getText().toString());
	}

	/** The time row's text for each choice: a cancelled date pick keeps the earlier choice, hours below 10 read 0H. */
	@Test
	public void timeRowTextForEachChoice() throws Exception {
		// Label 6 gives a publish screen that still has the time row.
		PublishYuehuiThememDetailActivity publish = Robolectric.buildActivity(PublishYuehuiThememDetailActivity.class,
				new Intent().putExtra("object", label("6"))).setup().get();
		// A fresh screen shows 不限时间 before any choice is made.
		assertEquals("不限时间", text(publish, R.id.time_view));
		chooseTime(publish, 1);
		assertEquals("任意周末", text(publish, R.id.time_view));
		chooseTime(publish, 2);
		// Pressing back on the date dialog cancels it, and the earlier 任意周末 choice stays.
		timeDialog(publish, 9).getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("任意周末", text(publish, R.id.time_view));
		chooseTime(publish, 2);
		timeDialog(publish, 9).getView().findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hour 9 is written zero-padded, so the row reads today's MM月dd日 followed by 09:00.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()) + "09:00", text(publish, R.id.time_view));
		chooseTime(publish, 0);
		assertEquals("不限时间", text(publish, R.id.time_view));
	}

	/** A movie dating: picking another film keeps the date, who pays and where the publish started. */
	@Test
	public void anotherMovieKeepsTheChoices() throws Exception {
		// The app's own film list is used, so films[1] is the title the movie list shows at row 1.
		String[] films = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.yuehui_movie_list);
		ActivityController<PublishYuehuiThememDetailActivity> controller = Robolectric.buildActivity(
				PublishYuehuiThememDetailActivity.class, new Intent().putExtra("object", label("5"))
						.putExtra("content", new Movie(films[0], "")).putExtra("from", "1")).setup();
		PublishYuehuiThememDetailActivity publish = controller.get();
		// Item 1 sets 任意周末, and entertain_view_3 is sent as spending id 2.
		chooseTime(publish, 1);
		publish.findViewById(R.id.entertain_view_3).performClick();
		publish.findViewById(R.id.movie_name_view).performClick();
		ActivityController<YuehuiMovieListActivity> movies = next(YuehuiMovieListActivity.class);
		ListView list = (ListView) movies.get().findViewById(R.id.list_view);
		// Picking row 1 makes the movie list start the publish screen again with the chosen film.
		list.performItemClick(null, 1, 1);
		// newIntent delivers that intent to the existing publish screen instead of building a new
		// one. The time and spending chosen before must survive this.
		controller.newIntent(shadowOf(movies.get()).getNextStartedActivity());
		assertEquals("任意周末", text(publish, R.id.time_view));

		Dating dating = publish(publish);
		// Example: with films[1] the expected string is that title followed by " 任意周末 2".
		assertEquals(films[1] + " 任意周末 2", dating.getChildLabel() + " " + dating.getDate() + " " + dating.getSpending().getId());
		assertEquals("1", published.get(0).getFlag());
	}

	/** A 相亲 dating: only height, income and the wanted partner are asked; height and income go out with the dating as shown. */
	@Test
	public void blindDateAsksOnlyWhatItPublishes() throws Exception {
		// Label 7 (相亲) gives a layout without the description and place fields.
		PublishYuehuiThememDetailActivity publish = Robolectric.buildActivity(PublishYuehuiThememDetailActivity.class,
				new Intent().putExtra("object", label("7"))).setup().get();
		assertEquals(null, publish.findViewById(R.id.yuehui_edit));
		assertEquals(null, publish.findViewById(R.id.place_edit));
		((EditText) publish.findViewById(R.id.object_edit)).setText("踏实顾家");
		// Defaults shown before any change: 160cm height and income 5000-8000.
		assertEquals("160cm 5000-8000", text(publish, R.id.height_view) + " " + text(publish, R.id.income_view));
		Dating dating = publish(publish);
		// The shown 160cm goes out as height 160, and 5000-8000 goes out as income id 4.
		assertEquals("7 160 4", dating.getLabel().getId() + " " + dating.getHeight() + " " + dating.getIncome());
	}

	/** The suggested dating goes out as shown, with its spending id; the invite event follows. Or the user picks a type himself. */
	@Test
	public void quickPublishSendsTheSuggestion() throws Exception {
		// "from" "1" must come back as the invite event's flag.
		FastPublishDatingActivity fast = Robolectric.buildActivity(FastPublishDatingActivity.class,
				new Intent().putExtra("from", "1")).setup().get();
		// The suggestion loads asynchronously, so the test waits until its description text is
		// filled in.
		waitFor(() -> text(fast, R.id.id_dating_type_desc).length() > 0);
		assertEquals(View.GONE, fast.findViewById(R.id.tv_guide_publish_desc).getVisibility());
		// Captures the title and description as shown, which the published dating's label text and
		// description must equal.
		String shown = text(fast, R.id.id_dating_type_title) + " " + text(fast, R.id.id_dating_type_desc);
		fast.findViewById(R.id.bt_now_send).performClick();
		waitFor(() -> fast.isFinishing());
		Dating dating = YYApplication.getInstance().getCurrentUser().getDating();
		assertEquals(shown, dating.getLabel().getText() + " " + dating.getDesc());
		// The suggestion's description is 认真找个人, and it is published with spending id 0.
		assertEquals("认真找个人 0", dating.getDesc() + " " + dating.getSpending().getId());
		assertEquals("1", published.get(0).getFlag());
		assertEquals(dating.getLabel().getText(), published.get(0).getLabel().getText());

		FastPublishDatingActivity other = Robolectric.buildActivity(FastPublishDatingActivity.class,
				new Intent().putExtra("from", "1")).setup().get();
		// Choosing a type instead closes the quick screen at once and opens the type chooser with
		// the same "from" value.
		other.findViewById(R.id.btn_default_publish).performClick();
		assertTrue(other.isFinishing());
		assertEquals("1", next(ChoosePublishDatingTypeActivity.class).getIntent().getStringExtra("from"));
	}
}
