/*
 * Checks the options menu on every account screen: items 2 to 7 open Login (or MemberCenter once
 * logged in), MyFuncTab and MyFaver, show the update toast, open Setting, and finish the screen.
 * Each screen is started in turn and every item is checked. The whole list is then checked again
 * after log-in to see item 2 switch targets.
 */
package com.biz.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.biz.func.MyFuncTab;
import com.biz.main.Setting;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;

import org.junit.Test;

/** The options menu of every account screen: member centre or Login, my activities, favourites, update check, settings, exit. */
public class MenuTest extends AccountSteps {
	static final Class<?>[] SCREENS = { InputCode.class, GetCode.class, RegIndex.class, Login.class, FP_InputCode.class, FP_GetCode.class,
			modpassstep1.class, modpassstep2.class, modtelstep1.class, modtelstep2.class, ModiInfo.class };

	@SuppressWarnings("unchecked")
	static Activity open(Class<?> c) {
		// Every screen gets the same "import" extra, so screens that read it at start have a
		// value.
		return start((Class<Activity>) c, new Intent().putExtra("import", 0));
	}

	/** Taps the item and returns the screen it opened. */
	static String menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		Intent i = next();
		// Returns null when the item started nothing.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void everyAccountScreensMenuWorks() {
		for (Class<?> c : SCREENS) {
			Activity a = open(c);
			assertEquals(c.getName(), Login.class.getName(), menu(a, 2));
			assertEquals(c.getName(), MyFuncTab.class.getName(), menu(a, 3));
			assertEquals(c.getName(), MyFaver.class.getName(), menu(a, 4));
			assertEquals(c.getName(), "检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(a).clickMenuItem(5)));
			assertEquals(c.getName(), Setting.class.getName(), menu(a, 6));
			// Item 7 starts nothing; the screen must finish instead, so this check comes last for
			// each screen.
			menu(a, 7);
			assertTrue(c.getName(), a.isFinishing());
		}
		login("13800000001", "123456");
		for (Class<?> c : SCREENS)
			assertEquals(c.getName(), MemberCenter.class.getName(), menu(open(c), 2));
	}
}
