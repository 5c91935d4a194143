package com.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The other account of a chat, acting straight against the backend stand-in; and the views a user sees. */
final class Chats {
	/** Signs uid in and posts one API call as that account (fields: name, value, ...). */
	static JsonObject as(String uid, String api, String... fields) throws Exception {
		return AppTestCase.post(AppTestCase.login(uid), api, fields);
	}

	/** The conversation of uid with partner as the server holds it (JSON). */
	static String messages(String uid, String partner) throws Exception {
		return as(uid, "/msg/getMsgList", "uid", partner, "lastMsgId", "0").get("listMsg").toString();
	}

	/** The app's poll alarm goes off. */
	static void poll() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
	}

	/** Texts of the shown TextViews under view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		find(view, null, false, texts);
		return texts;
	}

	/** The shown TextView with this text (part: containing it), or null. */
	static TextView find(View root, String text, boolean part) {
		return find(root, text, part, new ArrayList<String>());
	}

	private static TextView find(View view, String text, boolean part, List<String> texts) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			texts.add(shown);
			return text != null && (part ? shown.contains(text) : shown.equals(text)) ? (TextView) view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text, part, texts);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown view with this id, or null. */
	static View shown(View view, int id) {
		if (!view.isShown() || view.getId() == id) {
			return view.isShown() ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing text, as a finger would: the clickable view around it, or its list row. */
	static void click(View root, String text) {
		View view = find(root, text, false);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
	}
}
