/*
 * Launches the app with no account through AppTestCase.launch and waits until some visible list
 * shows rows other than its headers and footers. It then checks the visible texts for the five tab
 * labels and checks that the selected tab matches the signed-in user's gender. The test prints the
 * texts it collected and draws the decor view into target/home.png, using native graphics mode so
 * the drawing has real pixels. A server_url given on the command line is read once when the class
 * loads. It is written back before each test, after the superclass setup has pointed the property
 * at the local Backend.
 */
package com.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a user starts the app: the launcher signs in and opens the home screen, whose first
 * tab loads the wall from the backend stand-in. Also the README's start command: it prints the
 * screen's visible texts and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {
	/** -Dserver_url=... on the command line points the start at another backend */
	private static final String GIVEN_SERVER = System.getProperty("server_url");

	@Before
	public void givenServer() {
		// Without a command-line URL, the local Backend's address set by the superclass stays in
		// place.
		if (GIVEN_SERVER != null) {
			System.setProperty("server_url", GIVEN_SERVER);
		}
	}

	@Test
	public void launcherOpensHomeWithFiveTabsAndTheWall() throws Exception {
		HomeActivity home = AppTestCase.<HomeActivity>launch(null).get();
		View root = home.getWindow().getDecorView();
		waitFor(() -> listRows(root) > 0);
		// After the rows appear, the test waits a fixed two seconds more, with the looper running,
		// before collecting texts and drawing.
		long imagesDue = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > imagesDue);

		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		for (String tab : new String[]{"同城", "约会", "发布", "消息", "我"}) {
			assertEquals(tab, true, texts.contains(tab));
		}
		// A user with gender 1 starts on the search tab; any other value starts on
		// HOME_TAB_YUANFEN.
		assertEquals(YYApplication.getInstance().getCurrentUser().getGender() == 1 ? HomeActivity.HOME_TAB_SEARCH
				: HomeActivity.HOME_TAB_YUANFEN, home.getCurrentTabId());
		System.out.println("Visible texts: " + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static int listRows(View view) {
		// Hidden lists count as zero. Header and footer rows, such as those PullRefreshListView
		// adds, are subtracted, and the largest count from any list in the tree is returned.
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		}
		int rows = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows = Math.max(rows, listRows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rows;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Keeps TextViews, including subclasses, whose text is not empty and which have some part
		// on screen; other groups are searched in child order.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
