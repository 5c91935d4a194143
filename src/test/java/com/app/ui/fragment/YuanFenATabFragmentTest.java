/*
 * Robolectric tests of the home screen's member wall, each signed in as a fixture account from
 * AppTestCase and checked against the test server's data (server.data), toasts, dialogs and
 * started intents. The helpers build on each other: wall launches HomeActivity and waits for
 * member rows, rows counts only data rows, firstCell reaches views inside the first member row,
 * and shows finds a dialog fragment at any depth of nesting. Because replies arrive
 * asynchronously, each step that depends on one waits on a condition with waitFor instead of
 * asserting at once. movedUserIsAskedToChangeTheCity sets the JVM-wide "location" property that
 * the LocationClient stub reads, and clears it in finally so the other tests see the resource's
 * location again.
 */
package com.app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.model.UserBase;
import com.app.ui.activity.ChoosePublishDatingTypeActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MemberSpaceActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.widget.dialog.HaveHeadUserVoice;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.ManUploadPortrait;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.widget.TabFragment;
import com.yy.widget.pullrefresh.PullRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;

/** The 同城 wall: browsing and paging, greeting, the city, the location prompt, the advert, the prompts. */
public class YuanFenATabFragmentTest extends AppTestCase {

	/**
	 * Searches depth first: it returns true when a fragment of the type sits in this manager, or
	 * anywhere under the child manager of an added fragment, so a dialog hosted inside a tab
	 * fragment is still found.
	 */
	public static boolean shows(FragmentManager fm, Class<?> type) {
		// getFragments can give null when the manager has never held a fragment; the empty list
		// makes that case false. Entries can also be null, which isInstance rejects and the f !=
		// null check keeps out of the recursion.
		for (Fragment f : fm.getFragments() == null ? Collections.<Fragment>emptyList() : fm.getFragments())
			if (type.isInstance(f) || f != null && f.isAdded() && shows(f.getChildFragmentManager(), type))
				return true;
		return false;
	}

	/**
	 * Member rows only: a count of 5 with one pull header and one load-more footer gives 3.
	 */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The wheel stops on value, as after a user's swipe */
	static void swipe(NumberPicker picker, int value) throws Exception {
		// setValueInternal is private, and it is reached by reflection because passing true for
		// its second argument notifies the OnValueChangeListener, as a real swipe does; the public
		// setValue passes false, so the city wheel would not refill.
		Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(picker, value, true);
	}

	/**
	 * Reads the live server data, so a test can watch for the change that the app's own request
	 * makes; it gives null for an unknown id.
	 */
	JsonObject area(String id) {
		for (JsonElement u : server.data.getAsJsonArray("users"))
			if (u.getAsJsonObject().get("id").getAsString().equals(id))
				return u.getAsJsonObject().getAsJsonObject("area");
		return null;
	}

	/** A man's wall: the data file's women in whole rows of three (gender 1 counts them). */
	int wallRows() {
		int women = 0;
		for (JsonElement user : server.data.getAsJsonArray("users")) {
			women += user.getAsJsonObject().get("gender").getAsInt();
		}
		// Integer division drops a partial row: 7 women give 2 rows. This matches the server,
		// which cuts its list down to a multiple of three, and it assumes that every woman fits on
		// the first page.
		return women / 3;
	}

	/**
	 * Blocks until at least one member row is present, so callers always start from a loaded first
	 * page.
	 */
	static HomeActivity wall(String account) throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch(account).get();
		ListView list = (ListView) home.findViewById(R.id.yuanfen_list_view);
		waitFor(() -> rows(list) > 0);
		return home;
	}

	static View wallView(HomeActivity home) {
		// Lookups through this view stay inside the fragment that the tab bar currently shows,
		// which holds the wall's action bar and its province and city pickers.
		return ((TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.tab_bar_fragment)).getCurrentFragment().getView();
	}

	static View firstCell(HomeActivity home, int id) {
		ListView list = (ListView) home.findViewById(R.id.yuanfen_list_view);
		// getChildAt indexes only the children that are on screen, so skipping the header count
		// reaches the first member row only while the list is scrolled to the top.
		return list.getChildAt(list.getHeaderViewsCount()).findViewById(id);
	}

	@Test
	public void wallShowsWomenInRowsOfThreePagesAndOpensAMemberSpace() throws Exception {
		HomeActivity home = wall("10001");
		PullRefreshListView list = (PullRefreshListView) home.findViewById(R.id.yuanfen_list_view);
		assertEquals(wallRows(), rows(list));
		TextView more = (TextView) home.findViewById(R.id.pull_refresh_footer_hint);
		// Tapping the footer asks for the next page. The hint returns to "查看更多" when the load
		// ends, and the unchanged count shows that the next page added no rows.
		home.findViewById(R.id.pull_refresh_footer_content).performClick();
		waitFor(() -> "查看更多".equals(more.getText().toString()));
		assertEquals(wallRows(), rows(list));
		long later = System.currentTimeMillis() + 1100; // a pull right after the last one is ignored
		waitFor(() -> System.currentTimeMillis() > later);
		// A pull from the top. When the header no longer reads "正在刷新", the row count shows that
		// the refresh replaced the rows rather than appending to them.
		list.startRefresh("");
		waitFor(() -> !((TextView) home.findViewById(R.id.pull_refresh_header_hint)).getText().toString().contains("正在刷新"));
		assertEquals(wallRows(), rows(list));
		firstCell(home, R.id.yf_item_layout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MemberSpaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("fromYuanfenToSpace", next.getStringExtra("from"));
		// Gender 1 is a woman, as in wallRows, so a man's wall opens a woman's space.
		assertEquals(1, ((UserBase) next.getSerializableExtra("userBase")).getGender());
	}

	@Test
	public void lastWallShowsOfflineAndIsRefreshed() throws Exception {
		wall("10001").finish();
		// The server is stopped after the first launch, so the second launch's wall request fails;
		// the wall must still show the earlier rows alongside the failure toast.
		YYApplication.getInstance().clearApiGetYuanfenCache();
		server.stop();
		// offline the launcher cannot sign in: home opens again as it does in the running app
		ListView list = (ListView) org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.yuanfen_list_view);
		waitFor(() -> rows(list) == wallRows() && "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unpaidManGreetsAtOnceAndOncePerDay() throws Exception {
		HomeActivity home = wall("10001");
		View hello = firstCell(home, R.id.yf_say_hello);
		hello.performClick();
		// Each hello button carries its member's UserBase as its tag, and that flag flips once the
		// greeting's reply arrives.
		waitFor(() -> ((UserBase) hello.getTag()).isSayHello());
		hello.performClick();
		// Asserted with no wait, so the second tap on the same member the same day is refused
		// before any reply could arrive.
		assertEquals("亲，一个人同一天只能约一次", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidManWithDatingsInvitesAtOnce() throws Exception {
		View hello = firstCell(wall("10004"), R.id.yf_say_hello);
		hello.performClick();
		waitFor(() -> ((UserBase) hello.getTag()).isSayHello());
		assertEquals("邀约已发送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payingManIsOfferedToPublishFirst() throws Exception {
		// Set before launching, so the sign-in already sees the paying flag.
		setPay("10001", "isVipUser", "1");
		HomeActivity home = wall("10001");
		firstCell(home, R.id.yf_say_hello).performClick();
		waitFor(() -> shows(home.getSupportFragmentManager(), InviteToTaDialog.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it found, since a captured local
		// must be effectively final.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(ChoosePublishDatingTypeActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void cityIsChosenOnTheProvinceAndCityWheels() throws Exception {
		HomeActivity home = wall("10001");
		View view = wallView(home);
		TextView city = (TextView) view.findViewById(R.id.action_bar_right_btn);
		// Province and city are joined by a tab.
		assertEquals("广东省\t广州市", city.getText().toString());
		city.performClick();
		NumberPicker provinces = (NumberPicker) view.findViewById(R.id.picker_province);
		NumberPicker cities = (NumberPicker) view.findViewById(R.id.picker_city);
		waitFor(() -> view.findViewById(R.id.yuanfen_change_location_layout).isShown());
		assertArrayEquals(new String[]{"广州市", "深圳市"}, cities.getDisplayedValues());
		swipe(provinces, provinces.getValue() + 1);
		// Moving the province wheel refills the city wheel through the listener that swipe
		// triggers.
		assertArrayEquals(new String[]{"海口市", "三亚市"}, cities.getDisplayedValues());
		// The last entry of the refilled wheel, here 三亚市.
		swipe(cities, cities.getMaxValue());
		view.findViewById(R.id.btn_ok).performClick();
		assertEquals("海南省\t三亚市", city.getText().toString());
		// The choice reaches the server asynchronously, so the test polls the user's area.
		waitFor(() -> "三亚市".equals(area("10001").get("cityName").getAsString()));
	}

	@Test
	public void movedUserIsAskedToChangeTheCity() throws Exception {
		// The LocationClient stub reads this property ahead of the app's string resource; its
		// fields are province|city|cityCode|district|street|streetNumber|latitude|longitude.
		System.setProperty("location", "北京市|北京市|131|东城区|长安街|1号|39.9|116.4");
		try {
			wall("10001").finish();
			HomeActivity again = wall(null);
			// The prompt about the changed city is the AlertDialog that appears after the
			// relaunch; its positive button accepts the reported city.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> "北京市".equals(area("10001").get("provinceName").getAsString()));
			TextView city = (TextView) wallView(again).findViewById(R.id.action_bar_right_btn);
			// The wall's city label follows the accepted city.
			waitFor(() -> city.getText().toString().startsWith("北京市"));
		} finally {
			// Cleared in finally because a system property outlives the test and would otherwise
			// move every later test to 北京市.
			System.clearProperty("location");
		}
	}

	@Test
	public void advertBannerOpensItsPage() throws Exception {
		HomeActivity home = wall("10001");
		View ad = home.findViewById(R.id.yuanfen_advertise_iv);
		// The banner stays hidden until its advert has loaded.
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/page/recommend"));
	}

	/** The sign-in's flags bring a man the welcome dialog, or, without a portrait, the upload prompt when the wall is refreshed */
	@Test
	public void menAreWelcomedOrAskedForAPortrait() throws Exception {
		// The welcome dialog is a DialogFragment added under the tag "dialog".
		android.support.v4.app.DialogFragment welcome = (android.support.v4.app.DialogFragment) wall("10032").getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("欢迎", shadowOf((AlertDialog) welcome.getDialog()).getTitle().toString());
		HomeActivity home = wall("10033");
		((PullRefreshListView) home.findViewById(R.id.yuanfen_list_view)).startRefresh("");
		waitFor(() -> shows(home.getSupportFragmentManager(), ManUploadPortrait.class));
	}

	@Test
	public void womenAreAskedForTheirVoiceOrPortrait() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("20001").get();
		// Waits for the config info before switching to the wall tab.
		waitFor(() -> YYApplication.getInstance().getConfigInfo() != null);
		((TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.tab_bar_fragment)).setShowTab(HomeActivity.HOME_TAB_YUANFEN);
		waitFor(() -> shows(home.getSupportFragmentManager(), HaveHeadUserVoice.class));
		// The voice prompt and the upload panel are not shown together.
		assertEquals(View.GONE, home.findViewById(R.id.popup_upload_image_view).getVisibility());
	}

	@Test
	public void womanWithoutPortraitSeesTheUploadPanel() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch("20006").get();
		waitFor(() -> YYApplication.getInstance().getConfigInfo() != null);
		((TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.tab_bar_fragment)).setShowTab(HomeActivity.HOME_TAB_YUANFEN);
		// The panel can be absent until it is inflated, hence the null check before isShown.
		waitFor(() -> home.findViewById(R.id.popup_upload_image_view) != null && home.findViewById(R.id.popup_upload_image_view).isShown());
		assertTrue(!shows(home.getSupportFragmentManager(), HaveHeadUserVoice.class));
	}

	/** A greeting tapped while the network is down: its loading dialog closes and the failure is shown */
	@Test
	public void greetingOfflineClosesItsLoadingDialog() throws Exception {
		HomeActivity home = wall("10001");
		server.stop();
		firstCell(home, R.id.yf_say_hello).performClick();
		// The loading dialog opens on the tap itself, before any reply.
		assertTrue(home.getLoadingDialog().isShowing());
		// the reply is let in while the clock stands, so no later request of the screen closes the dialog
		for (int i = 0; i < 100 && home.getLoadingDialog().isShowing(); i++) {
			// At most 100 rounds of 50 ms, about 5 s of real time. Each idle runs only the tasks
			// already due on the main looper, so the failed reply is handled without the clock
			// moving forward.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(home.getLoadingDialog().isShowing());
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
