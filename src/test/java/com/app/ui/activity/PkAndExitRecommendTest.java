/*
 * Tests PKActivity and ExitRecommendActivity after a real sign-in. Each test calls launch, then
 * builds a screen with Robolectric, either from the intent the app started (nextStarted) or from a
 * plain intent, and checks both what is shown and, through user, each member's say-hello state.
 * pkMembers fetches a fresh PK list through SignUpFollowUpTest.call; openExitList waits for
 * laid-out rows; dialog polls the fragment tagged "dialog" for a newly shown AlertDialog. PK tests
 * count rounds as pairs of members; exit-list tests work on the Search objects the list holds.
 */
package com.app.ui.activity;

import static com.app.ui.activity.SignUpFollowUpTest.call;
import static com.app.ui.activity.SignUpFollowUpTest.nextStarted;
import static com.app.ui.activity.SignUpFollowUpTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.SayHelloEvent;
import com.app.model.Label;
import com.app.model.Search;
import com.app.model.UserBase;
import com.app.model.response.GetPkDataResponse;
import com.app.util.EventBusHelper;
import com.app.util.cache.YYPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** PK and the exit recommendations, opened as HomeActivity opens them, against the backend stand-in. */
public class PkAndExitRecommendTest extends AppTestCase {

	@Test
	public void pkOpensAtStartGreetsThePickedMemberAndShowsPairsUntilTheRoundsRunOut() throws Exception {
		// Signing in as 10037 starts PKActivity, and nextStarted returns that intent for building
		// the screen.
		launch("10037"); // the sign-in hands on PK's members
		ArrayList<UserBase> members = YYApplication.getInstance().getListRecommendMember();
		PKActivity pk = Robolectric.buildActivity(PKActivity.class, nextStarted(PKActivity.class)).setup().get();
		UserBase first = members.get(0);
		assertEquals(first.getNickName(), text(pk, R.id.pk_user_name_1));
		assertEquals(members.get(1).getNickName(), text(pk, R.id.pk_user_name_2));
		// The info line is age + "岁 " + height + "cm " + province name.
		assertEquals(first.getAge() + "岁 " + first.getHeight() + "cm " + first.getArea().getProvinceName(), text(pk, R.id.pk_user_info_1));

		// Picking the left member greets her and moves to the next pair, so members 2 and 3 are
		// shown.
		pk.findViewById(R.id.pk_user_left_layout).performClick();
		assertEquals(members.get(2).getNickName(), text(pk, R.id.pk_user_name_1));
		waitFor(() -> user(first.getId()).isSayHello());
		// There are size / 2 pairs and the first has been used; with 10 members the loop taps four
		// more times, and the screen must stay open before each tap and be finishing after the
		// last.
		for (int round = 1; round < members.size() / 2; round++) {
			assertFalse(pk.isFinishing());
			pk.findViewById(R.id.pk_user_right_layout).performClick();
		}
		assertTrue(pk.isFinishing());
	}

	@Test
	public void pkRefreshShowsEachPairOfTheNewListOnceAndAnEmptyListEndsTheRounds() throws Exception {
		launch("10001");
		YYApplication app = YYApplication.getInstance();
		// A fresh PK list is set on the application before PKActivity is built from a plain
		// intent, so the screen starts from that list.
		ArrayList<UserBase> members = pkMembers();
		app.setListRecommendMember(members);
		PKActivity pk = Robolectric.buildActivity(PKActivity.class, new Intent(app, PKActivity.class)).setup().get();

		// greeted elsewhere in the app: the refresh brings fewer pairs than there are rounds left
		for (UserBase member : members.subList(0, members.size() - 2)) {
			// All members except the last two are greeted through the server, so the refreshed
			// list must leave some of them out.
			post(YYPreferences.getInstance().getSessionId(), "/msg/sayHello", "uid", member.getId(), "type", "1");
		}
		pk.findViewById(R.id.action_bar_right_btn).performClick();
		// The wait compares references because the refresh puts a new list object on the
		// application.
		waitFor(() -> app.getListRecommendMember() != members);
		ArrayList<UserBase> fresh = app.getListRecommendMember();
		assertTrue(fresh.size() < members.size() - 2);
		// Each pair of the new list must appear once and in order, for example (0,1) then (2,3)
		// for four members, and the screen finishes after the last pair.
		for (int pair = 0; pair < fresh.size() / 2; pair++) {
			assertEquals(fresh.get(pair * 2).getNickName(), text(pk, R.id.pk_user_name_1));
			assertEquals(fresh.get(pair * 2 + 1).getNickName(), text(pk, R.id.pk_user_name_2));
			pk.findViewById(R.id.pk_user_right_layout).performClick();
		}
		assertTrue(pk.isFinishing());

		// everyone greeted: a refresh brings no one, which ends the rounds at once
		for (ArrayList<UserBase> left; !(left = pkMembers()).isEmpty(); ) {
			for (UserBase member : left) {
				post(YYPreferences.getInstance().getSessionId(), "/msg/sayHello", "uid", member.getId(), "type", "1");
			}
		}
		PKActivity last = Robolectric.buildActivity(PKActivity.class, new Intent(app, PKActivity.class)).setup().get();
		last.findViewById(R.id.action_bar_right_btn).performClick();
		// A refresh that brings an empty list must finish the screen at once.
		waitFor(() -> app.getListRecommendMember().isEmpty());
		assertTrue(last.isFinishing());
	}

	@Test
	public void exitListShowsMembersAndMarksTheOneGreetedInHerSpace() throws Exception {
		launch("10001");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		assertEquals(exit.getString(R.string.str_male_exit_title), text(exit, R.id.action_bar_title));
		// Item 1 is compared with child 1, which holds while the list starts at its first row with
		// no header.
		Search second = (Search) list.getItemAtPosition(1);
		View row = list.getChildAt(1);
		assertEquals(second.getUserBase().getNickName(), ((TextView) row.findViewById(R.id.search_list_item_user_nickname)).getText());
		assertEquals(second.getUserBase().getAge() + "岁", ((TextView) row.findViewById(R.id.search_list_item_user_age)).getText());

		// The click must start MemberSpaceActivity with from set to exitRecommendContact and the
		// row's position 1.
		shadowOf(list).performItemClick(1);
		Intent intent = nextStarted(MemberSpaceActivity.class);
		assertEquals("exitRecommendContact", intent.getStringExtra("from"));
		assertEquals(1, intent.getIntExtra("position", -1));
		MemberSpaceActivity space = Robolectric.buildActivity(MemberSpaceActivity.class, intent).setup().get();
		waitFor(() -> second.getUserBase().getNickName().equals(text(space, R.id.nick_name)));
		space.findViewById(R.id.say_hello_view).performClick();
		// Greeting inside the member space must mark the same Search object that the exit list
		// holds, not only the server's copy.
		waitFor(() -> second.getIsSayHello() == 1);
		assertTrue(user(second.getUserBase().getId()).isSayHello());
	}

	@Test
	public void greetingPostedForAMemberMarksHerRowWhateverThePosition() throws Exception {
		launch("10001");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		Search third = (Search) list.getItemAtPosition(2);
		// the member space after "next member" posts position -1, or the position it was opened with
		EventBusHelper.getDefault().post(new SayHelloEvent(true, third.getUserBase().getId(), -1));
		EventBusHelper.getDefault().post(new SayHelloEvent(true, "10002", 0));
		assertEquals(1, third.getIsSayHello());
		assertEquals(0, ((Search) list.getItemAtPosition(0)).getIsSayHello());
	}

	@Test
	public void rowsRefreshedInPlaceShowOnlyTheirOwnLabelsAreaAndPhoto() throws Exception {
		launch("10001");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		// Three refreshes make the list rebind views it has already used, so a label or photo left
		// over from an earlier row would show up.
		for (int refresh = 0; refresh < 3; refresh++) {
			Object shown = list.getItemAtPosition(0);
			exit.findViewById(R.id.action_bar_right_btn).performClick();
			// The wait needs both a new first item and a finished layout before the rows are read.
			waitFor(() -> list.getItemAtPosition(0) != shown && !list.isLayoutRequested());
			for (int i = 0; i < list.getChildCount(); i++) {
				Search search = (Search) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				View row = list.getChildAt(i);
				View labels = row.findViewById(R.id.search_list_item_user_dating_label);
				// A hidden label container counts as no labels shown.
				int count = labels.getVisibility() == View.VISIBLE ? ((android.view.ViewGroup) labels).getChildCount() : 0;
				// At most four labels are shown; a member with six labels must show four, and one
				// with none must show none.
				assertEquals(Math.min(4, search.getListLabel().size()), count);
				String url = search.getUserBase().getImage().getThumbnailUrl();
				// The photo view's tag holds the thumbnail url, and is null when the url is empty.
				assertEquals(url.isEmpty() ? null : url, row.findViewById(R.id.search_list_item_user_headphoto).getTag());
			}
		}
	}

	@Test
	public void nonPayingManGreetsTheTappedRowAtOnceEvenAfterScrolling() throws Exception {
		launch("10001");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		Search first = (Search) list.getItemAtPosition(0);
		list.getChildAt(0).findViewById(R.id.search_list_item_user_hello).performClick();
		// Scrolling 2000 pixels right after the tap lets the tapped row's view be reused, yet the
		// greeting must still go to the first member and not to the last one.
		list.scrollListBy(2000);
		Search last = (Search) list.getItemAtPosition(list.getCount() - 1);

		waitFor(() -> first.getIsSayHello() == 1);
		// A man who does not pay greets directly, so no dialog fragment is shown.
		assertNull(exit.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertTrue(user(first.getUserBase().getId()).isSayHello());
		assertFalse(user(last.getUserBase().getId()).isSayHello());
	}

	@Test
	public void payingManInvitesTheTappedRowToHisDatingWithAMessage() throws Exception {
		// 10002 is made a VIP before signing in, so the row button opens the invite dialogs.
		setPay("10002", "isVipUser", "1");
		launch("10002");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		Search first = (Search) list.getItemAtPosition(0);
		list.getChildAt(0).findViewById(R.id.search_list_item_user_hello).performClick();

		AlertDialog invite = dialog(exit, null);
		assertEquals("邀请" + first.getUserBase().getNickName() + "参加约会", shadowOf(invite).getTitle());
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The message dialog must be a different, newly shown dialog from the invite one.
		AlertDialog message = dialog(exit, invite);
		((EditText) shadowOf(message).getView()).setText("周末一起吃饭吧");
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> first.getIsSayHello() == 1);
		assertTrue(user(first.getUserBase().getId()).isSayHello());
	}

	@Test
	public void payingManWithoutDatingPublishesOneForTheTappedMemberAndInvitesTheRecommended() throws Exception {
		// no say-hello popup: its candidates would move the exit list on past the member with one label
		server.cfg.getAsJsonObject("popupCfg").addProperty("isShowSayHelloDialog", 0);
		setPay("10001", "isVipUser", "1");
		launch("10001");
		ExitRecommendActivity exit = openExitList();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		int row = 0;
		List<Label> labels;
		// The search stops at the first member with exactly one label whose id is not "5".
		while ((labels = ((Search) list.getItemAtPosition(row)).getUserBase().getListLabel()).size() != 1 || "5".equals(labels.get(0).getId())) {
			row++;
		}
		int position = row;
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// setSelection scrolls the row into view, and its child index is the position minus the
		// first visible position.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.search_list_item_user_hello).performClick();
		dialog(exit, null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Without a dating of his own, confirming starts the publish screen with from set to "4"
		// and the member's one label.
		Intent intent = nextStarted(PublishYuehuiThememDetailActivity.class);
		assertEquals("4", intent.getStringExtra("from"));
		assertEquals(labels.get(0).getId(), ((Label) intent.getSerializableExtra("object")).getId());
		PublishYuehuiThememDetailActivity publish = Robolectric.buildActivity(PublishYuehuiThememDetailActivity.class, intent).setup().get();
		publish.findViewById(R.id.action_bar_right_btn).performClick();
		Fragment[] invite = new Fragment[1];
		// After publishing, the exit screen must show the aKeySendInvitation fragment, and the
		// wait also needs its view to exist before the button can be clicked.
		waitFor(() -> (invite[0] = exit.getSupportFragmentManager().findFragmentByTag("aKeySendInvitation")) != null && invite[0].getView() != null);
		invite[0].getView().findViewById(R.id.bt_send_invitation).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已邀约"));
		// The toast reports how many were invited; String.valueOf keeps startsWith from failing on
		// a null toast, and "已邀约0人" would mean nobody was invited.
		assertFalse("已邀约0人".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ArrayList<UserBase> pkMembers() throws Exception {
		// The explicit type argument lets call return a GetPkDataResponse whose list of users is
		// read.
		return SignUpFollowUpTest.<GetPkDataResponse>call(cb -> RequestApiData.getInstance().getPkData(GetPkDataResponse.class, cb)).getListUser();
	}

	private static ExitRecommendActivity openExitList() throws Exception {
		ExitRecommendActivity exit = Robolectric.buildActivity(ExitRecommendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExitRecommendActivity.class)).setup().get();
		ListView list = exit.findViewById(R.id.exit_recommend_listview);
		// More than two laid-out children means the first rows have loaded before a test reads
		// them.
		waitFor(() -> list.getChildCount() > 2);
		return exit;
	}

	/** The dialog the screen shows after the one before */
	private static AlertDialog dialog(ExitRecommendActivity exit, AlertDialog before) throws Exception {
		AlertDialog[] shown = new AlertDialog[1];
		waitFor(() -> {
			DialogFragment fragment = (DialogFragment) exit.getSupportFragmentManager().findFragmentByTag("dialog");
			shown[0] = fragment == null ? null : (AlertDialog) fragment.getDialog();
			// The wait insists on a dialog other than before, because the same "dialog" tag is
			// used for each dialog in turn and the earlier one can still be found.
			return shown[0] != null && shown[0] != before && shown[0].isShowing();
		});
		return shown[0];
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
