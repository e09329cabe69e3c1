/*
 * Logs in through the Login screen and checks the greeting toast, the session and profile kept in
 * Gobal, and the saved UserInfo row. A wrong password instead shows the server's message in an
 * alert, leaves the screen open and keeps the session empty.
 */
package com.biz.reg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.biz.main.Gobal;
import com.biz.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J6 log in (J11, Setting's log-in and log-out rows, is in SettingsTest). */
public class LoginTest extends AccountSteps {

	@Test
	public void loginFetchesTheProfileAndKeepsTheUser() {
		login("13800000001", "123456");
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
		assertFalse(Gobal.sessionid.isEmpty());
		assertEquals("张三", Gobal.realname);
		assertEquals("13800000001", Gobal.mobi);
		// The pwd column holds a digest of the password, not the typed text.
		assertArrayEquals(new String[] { "13800000001", "小张", "8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92" }, userRow("mobi", "nickname", "pwd"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Login l = start(Login.class);
		type(l, R.id.phoneedit, "13800000001");
		type(l, R.id.password, "654321");
		assertEquals("手机号或密码错误", alert(() -> click(l, R.id.reglogin)));
		assertFalse(l.isFinishing());
		assertEquals("", Gobal.sessionid);
	}
}
