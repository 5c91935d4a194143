package com.yy;

import static org.junit.Assert.assertEquals;

import com.yy.util.date.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BasePreferencesTest {
	@Test
	public void defaultsAndTheDailyDialogFlag() throws Exception {
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		BasePreferences pref = BasePreferences.getInstance();
		assertEquals("", pref.getSessionId());
		assertEquals(-1, pref.getGender());
		pref.setFDTTShowFlag("42");
		assertEquals("42" + DateUtils.getNowDateFormat("yyyy-MM-dd"), pref.getFDTTShowFlag());
	}
}
