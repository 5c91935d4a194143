/*
 * Drives the my-space tab from sign-in to the screens it opens. mySpace signs an account in
 * through AppTestCase.launch, taps the tab labelled 我 and waits until the datings entry is on
 * screen. Each test then clicks an entry and uses MemberSpaceActivityTest.start to build the
 * activity from the intent that next hands back. The tests check the my-services balance and the
 * pay-page intents it starts, and the datings list's rows, refresh, empty view and recovery from a
 * failed pull. Row counts subtract header and footer views because the list's adapter includes
 * them.
 */
package com.app.ui.activity;

import static com.app.ui.activity.MemberSpaceActivityTest.find;
import static com.app.ui.activity.MemberSpaceActivityTest.next;
import static com.app.ui.activity.MemberSpaceActivityTest.start;
import static com.app.ui.activity.MemberSpaceActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The my-space tab (4000) and the screens it starts: my services and my datings. */
public class MySpaceTabTest extends AppTestCase {

	@Test
	public void myServicesShowTheBeansAndOpenThePayPagesOnly() throws Exception {
		// The 10001 account is expected to show a zero balance, and the final check expects it
		// still not to be a VIP after both pay pages were opened.
		mySpace("10001").get().findViewById(R.id.my_space_service).performClick();
		MyServiceActivity service = start(MyServiceActivity.class, next());
		assertEquals("约会币余额：0", text(service, R.id.doubi_title));
		service.findViewById(R.id.user_diploma_layout).performClick();
		// Each click should start exactly one intent, and next returns started intents in order,
		// so reading it right after a click ties that title and url to the button just pressed.
		Intent web = next();
		assertEquals("购买约会币", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/pay/buyBean"));
		service.findViewById(R.id.member_space_user_write_letters).performClick();
		web = next();
		assertEquals("VIP会员", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/pay/buyMonthly"));
		assertEquals(0, YYApplication.getInstance().getCurrentUser().getIsVipUser());
	}

	@Test
	public void myDatingsListTheServersDatingsAndRefreshReplacesThem() throws Exception {
		mySpace("10004").get().findViewById(R.id.my_space_dating).performClick();
		MyDatingListActivity mine = start(MyDatingListActivity.class, next());
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// The adapter count includes the list's header and footer views, so both are subtracted to
		// count data rows; the 10004 account is expected to have two datings.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// onRefresh is called directly rather than through a pull gesture, and the wait on the
		// loading dialog lets the reload finish first. A count still at 2, not 4, shows the reload
		// replaced the rows instead of appending them.
		mine.onRefresh();
		waitFor(() -> mine.getLoadingDialog() == null || !mine.getLoadingDialog().isShowing());
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void noDatingsShowTheEmptyView() throws Exception {
		mySpace("10001").get().findViewById(R.id.my_space_dating).performClick();
		MyDatingListActivity mine = start(MyDatingListActivity.class, next());
		// The 10001 account has no datings, so once the load ends the empty text view is visible
		// and the list itself is GONE, not merely empty.
		waitFor(() -> mine.findViewById(R.id.text_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.list_view).getVisibility());
	}

	/** Signs in through the launcher and picks the tab 我. */
	static ActivityController<HomeActivity> mySpace(String account) throws Exception {
		// The controller is returned so callers can drive the lifecycle; find walks the decor view
		// looking for the tab to tap.
		ActivityController<HomeActivity> opened = AppTestCase.launch(account);
		HomeActivity home = opened.get();
		// hasOnClickListeners is checked first so the clickable tab container is tapped, not its
		// inner label; the cast expects tab_text to be a TextView.
		find(home.getWindow().getDecorView(), v -> v.hasOnClickListeners() && v.findViewById(R.id.tab_text) != null
				&& "我".equals(((TextView) v.findViewById(R.id.tab_text)).getText().toString())).performClick();
		// isShown also requires every ancestor to be visible, so an entry that is inflated but
		// sits in a hidden tab does not end the wait.
		waitFor(() -> home.findViewById(R.id.my_space_dating) != null && home.findViewById(R.id.my_space_dating).isShown());
		return opened;
	}

	/** My datings offline: a pull refresh that fails closes its header again (a second pull can start). */
	@Test
	public void myDatingsFailedRefreshClosesTheHeader() throws Exception {
		mySpace("10004").get().findViewById(R.id.my_space_dating).performClick();
		MyDatingListActivity mine = start(MyDatingListActivity.class, next());
		com.yy.widget.pullrefresh.PullRefreshListView list = mine.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// The server is stopped only after both rows have loaded, so the first load succeeds and
		// only the refresh fails.
		server.stop();
		// The hint returning to 下拉刷新 is the sign the header closed after the failed request.
		list.startRefresh("");
		TextView hint = (TextView) mine.findViewById(R.id.pull_refresh_header_hint);
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}
}
