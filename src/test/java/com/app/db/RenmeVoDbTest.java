/*
 * Tests RenmeVoDb's message boxes, messages and task state under Robolectric, signed in as user
 * "me". Queries answer through IGetDBCallBack, and writes run on the database's own threads.
 * result therefore turns a query into a value by passing a collecting callback and waiting until
 * it fills. waitFor runs the main looper in 10 ms steps for about five seconds before asserting.
 * boxPage builds MsgBox lists from JSON shaped like the server's replies, each box timed today at
 * minute i, so a higher index is newer. tearDown calls clearDbInstance so the next test starts
 * from its own getInstance.
 */
package com.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.UserBase;
import com.app.model.db.DBTask;
import com.app.util.cache.YYPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.BasePreferences;
import com.yy.util.date.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RenmeVoDbTest {
	/**
	 * Today's date gives boxPage its times and so decides which box counts as newest.
	 */
	private static final String TODAY = DateUtils.getNowDateFormat("yyyy-MM-dd");
	private RenmeVoDb db;

	@Before
	public void setUp() throws Exception {
		// BasePreferences keeps the Context of an earlier test in a static field
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		YYPreferences.getInstance().setUserId("me");
		db = RenmeVoDb.getInstance();
	}

	@After
	public void tearDown() {
		RenmeVoDb.clearDbInstance();
	}

	/** A page of /msg/getMsgBoxList as the server sends it: box id = partner uid */
	private static ArrayList<MsgBox> boxPage(String owner, int... isRead) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < isRead.length; i++) {
			// Box i gets id and partner id u<i>, nickname n<i> and time 20:0<i>, e.g. index 2 is
			// u2 at 20:02; names are unquoted and strings single-quoted, which Gson's lenient
			// fromJson accepts.
			json.append(String.format("{id:'u%d',ownedUid:'%s',isRead:%d,time:'%s 20:0%d',userBase:{id:'u%d',nickName:'n%d'}},", i, owner, isRead[i], TODAY, i, i, i));
		}
		return new Gson().fromJson(json + "]", new TypeToken<ArrayList<MsgBox>>() {
		}.getType());
	}

	/** Runs the main looper until the callback has answered */
	private static <T> T result(Consumer<RenmeVoDb.IGetDBCallBack<T>> call) throws Exception {
		final List<T> results = new ArrayList<>();
		// results::add serves as the callback, and the first answer is returned.
		call.accept(results::add);
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/** Waits for the writes RenmeVoDb makes on threads of its own */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	private void saveBoxes(List<MsgBox> boxes) throws Exception {
		// The save's completion runnable answers the callback, so result returns only once the
		// save has finished.
		result(cb -> db.saveMessageBoxAsync(boxes, () -> cb.callBack("saved")));
	}

	@Test
	public void serverBoxPageGivesUnreadCountAndList() throws Exception {
		// Three boxes owned by me, with isRead 0, 1, 0, plus one owned by someoneElse that neither
		// the count nor the list includes.
		ArrayList<MsgBox> page = boxPage("me", 0, 1, 0);
		page.addAll(boxPage("someoneElse", 0));
		saveBoxes(page);

		// Of my boxes, u0 and u2 are unread, giving 2.
		assertEquals(2, (int) result(db::getAllUnreadMsgBoxCount));
		List<MsgBox> boxes = result(cb -> db.getAllMsgBoxList(1, 10, cb));
		assertEquals(3, boxes.size());
		// unread first, newest first
		assertEquals("u2", boxes.get(0).getId());
		assertEquals("n2", boxes.get(0).getUserBase().getNickName());
		// u1, the only read box, comes last.
		assertEquals(1, boxes.get(2).getIsRead());
	}

	@Test
	public void savingTheSameBoxesAgainKeepsLocalOuyFlag() throws Exception {
		saveBoxes(boxPage("me", 0, 0));
		// MessageContenFragment marks a tonight partner by saving the box with ouyFlag 1
		ArrayList<MsgBox> marked = boxPage("me", 0);
		marked.get(0).setOuyFlag(1);
		saveBoxes(marked);
		// The later page from the server does not carry the flag, yet u0 must stay marked.
		saveBoxes(boxPage("me", 0, 0));

		// Still two boxes, so saving the same ids again updated them rather than adding rows.
		assertEquals(2, (int) result(db::getMsgBoxTotalCount));
		assertEquals(1, (int) result(db::getTonightMsgBoxTotalCount));
		assertEquals("u0", result((RenmeVoDb.IGetDBCallBack<List<MsgBox>> cb) -> db.getTonightMsgBoxList(1, 10, cb)).get(0).getId());
	}

	@Test
	public void messagesOfOnePartnerArePagedOldestFirst() throws Exception {
		// a fresh database has no Message table yet: the count is 0, not an error
		assertEquals(0, (int) RenmeVoDbTest.<Integer>result(cb -> db.getAllMsgCount("u1", cb)));
		UserBase partner = new Gson().fromJson("{id:'u1'}", UserBase.class);
		// Three messages for u1 created a minute apart, m1 the oldest.
		ArrayList<Message> messages = new Gson().fromJson("[{id:'m1',content:'a',createDate:'2026-12-01 10:01'},{id:'m2',content:'b',createDate:'2026-12-01 10:02'},"
				+ "{id:'m3',content:'c',createDate:'2026-12-01 10:03'}]", new TypeToken<ArrayList<Message>>() {
				}.getType());
		// m3 is passed as the last message id, which getLastMsgId reports at the end.
		result(cb -> db.saveMsg(partner, "m3", messages, () -> cb.callBack("saved")));

		assertEquals(3, (int) RenmeVoDbTest.<Integer>result(cb -> db.getAllMsgCount("u1", cb)));
		// Page 1 of size 2 holds the two newest, b then c in ascending time; page 2 holds the one
		// left over, a.
		List<Message> page1 = result(cb -> db.getUserMsgList("u1", 1, 2, cb));
		assertEquals("b", page1.get(0).getContent());
		assertEquals("c", page1.get(1).getContent());
		List<Message> page2 = result(cb -> db.getUserMsgList("u1", 2, 2, cb));
		assertEquals(1, page2.size());
		assertEquals("a", page2.get(0).getContent());
		// Retried until getLastMsgId reports m3.
		waitFor(() -> "m3".equals(RenmeVoDbTest.<String>result(cb -> db.getLastMsgId("u1", cb))));
	}

	@Test
	public void taskStateIsKeptPerLoginTime() throws Exception {
		// setLoginTime writes asynchronously, hence the wait before reading it back.
		db.setLoginTime("2026-12-16 08:00");
		waitFor(() -> "2026-12-16 08:00".equals(result(db::getLoginTime)));
		DBTask task = new DBTask();
		task.setExitTimes(2);
		db.saveTaskState(task);
		// getTaskState answers directly, but the save lands later, so it is polled.
		waitFor(() -> db.getTaskState() != null && db.getTaskState().getExitTimes() == 2);

		// After a new login time the earlier task state is gone and getTaskState returns null.
		db.setLoginTime("2026-12-17 08:00");
		waitFor(() -> "2026-12-17 08:00".equals(result(db::getLoginTime)));
		assertNull(db.getTaskState());
	}
}
