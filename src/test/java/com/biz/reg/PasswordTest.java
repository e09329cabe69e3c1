/*
 * Walks the forgotten-password flow from Login through FP_InputCode to FP_GetCode, and the
 * change-password flow from Setting through modpassstep1 to modpassstep2. The code is read back
 * from the test server with server.lastCode, and the outcome is confirmed by loginState.
 * Loginstate must accept the new password and refuse the old one. The failure cases check that
 * each wrong input yields its alert and leaves the original password working.
 */
package com.biz.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.biz.main.R;
import com.biz.main.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7 forgotten password (Login -> FP_InputCode -> FP_GetCode), J8 change password (Setting -> modpassstep1/2). */
public class PasswordTest extends AccountSteps {

	@Test
	public void forgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		String mobile = "13800000002";
		Login l = start(Login.class);
		// R.id.used on Login opens the forgotten-password screen.
		click(l, R.id.used);
		FP_InputCode in = start(FP_InputCode.class, started());
		type(in, R.id.phoneedit, mobile);
		click(in, R.id.regnext);
		FP_GetCode gc = start(FP_GetCode.class, started());
		assertEquals("电话号码：" + mobile, text(gc, R.id.msgtext));
		// R.id.setext asks for the code again; the server then holds a code for this number that
		// lastCode can read.
		click(gc, R.id.setext);
		until(() -> "验证码已经以短信方式重新发送至指定手机号码".equals(ShadowToast.getTextOfLatestToast()));
		type(gc, R.id.phoneedit, server.lastCode(mobile));
		type(gc, R.id.text1, "newpw");
		type(gc, R.id.text2, "newpw");
		assertEquals("修改成功,请重新登陆", alert(() -> click(gc, R.id.regnext)));
		assertEquals(Login.class.getName(), startedName());
		// The new password logs in and the old one is refused.
		assertEquals(0, loginState(mobile, "newpw"));
		assertEquals(1, loginState(mobile, "123456"));
	}

	@Test
	public void forgottenPasswordScreensRefuseHarmlessMistakes() throws Exception {
		FP_InputCode in = start(FP_InputCode.class);
		type(in, R.id.phoneedit, "13755550000");
		// An unregistered number gets an alert and no next screen.
		assertEquals("该手机号码尚未注册", alert(() -> click(in, R.id.regnext)));
		assertNull(next());

		type(in, R.id.phoneedit, "13800000002");
		click(in, R.id.regnext);
		FP_GetCode gc = start(FP_GetCode.class, started());
		type(gc, R.id.text1, "a");
		type(gc, R.id.text2, "b");
		// The two password fields are compared before the code is checked.
		assertEquals("两次密码输入不一致,请重新输入", alert(() -> click(gc, R.id.regnext)));
		type(gc, R.id.text2, "a");
		type(gc, R.id.phoneedit, "000000");
		assertEquals("验证码错误", alert(() -> click(gc, R.id.regnext)));
		// After both refusals the original password still logs in.
		assertEquals(0, loginState("13800000002", "123456"));
	}

	@Test
	public void settingRowChangesThePassword() throws Exception {
		String mobile = "13800000001";
		Setting s = start(Setting.class);
		click(s, R.id.lay11);
		modpassstep1 p1 = start(modpassstep1.class, started());
		type(p1, R.id.phoneedit, mobile);
		click(p1, R.id.regnext);
		modpassstep2 p2 = start(modpassstep2.class, started());
		assertEquals("电话号码：" + mobile, text(p2, R.id.msgtext));
		type(p2, R.id.phoneedit, "000000");
		type(p2, R.id.text1, "pw2");
		type(p2, R.id.text2, "pw2");
		// A wrong code is refused; the same screen then accepts the right code without being
		// reopened.
		assertEquals("验证错误，请重新输入", alert(() -> click(p2, R.id.regnext)));
		type(p2, R.id.phoneedit, server.lastCode(mobile));
		assertEquals("修改成功,请重新登陆", alert(() -> click(p2, R.id.regnext)));
		assertEquals(Login.class.getName(), startedName());
		assertEquals(0, loginState(mobile, "pw2"));
		assertEquals(1, loginState(mobile, "123456"));
	}
}
