/*
 * Changes a logged-in account's phone number from Setting through modtelstep1 to modtelstep2,
 * reading the code from server.lastCode. Success means the account logs in with the new number and
 * the old number is refused. The failure test covers a number already in use, confirmation fields
 * that disagree, and a code sent to a different number than the one confirmed; none of these may
 * move the account.
 */
package com.biz.reg;

import static org.junit.Assert.assertEquals;

import com.biz.main.R;
import com.biz.main.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 change phone number: Setting -> modtelstep1 -> modtelstep2, logged in. */
public class PhoneTest extends AccountSteps {

	@Test
	public void settingRowMovesTheAccountToTheNewNumber() throws Exception {
		String to = "13722220002";
		login("13800000002", "123456");
		Setting s = start(Setting.class);
		click(s, R.id.lay12);
		modtelstep1 t1 = start(modtelstep1.class, started());
		type(t1, R.id.phoneedit, to);
		click(t1, R.id.regnext);
		modtelstep2 t2 = start(modtelstep2.class, started());
		assertEquals("电话号码：" + to, text(t2, R.id.msgtext));
		click(t2, R.id.setext);
		until(() -> "验证码已经以短信方式重新发送至指定手机号码".equals(ShadowToast.getTextOfLatestToast()));
		type(t2, R.id.phoneedit, server.lastCode(to));
		// Both confirmation fields take the new number itself, not a password.
		type(t2, R.id.text1, to);
		type(t2, R.id.text2, to);
		assertEquals("修改成功,请重新登陆", alert(() -> click(t2, R.id.regnext)));
		assertEquals(Login.class.getName(), startedName());
		// The same password now works only with the new number.
		assertEquals(0, loginState(to, "123456"));
		assertEquals(1, loginState("13800000002", "123456"));
	}

	@Test
	public void phoneScreensRefuseHarmlessMistakes() throws Exception {
		login("13800000001", "123456");
		modtelstep1 t1 = start(modtelstep1.class);
		type(t1, R.id.phoneedit, "13800000002"); // taken
		// A number that another account already uses is refused at the first step.
		assertEquals("获取验证码失败,请检查手机号码", alert(() -> click(t1, R.id.regnext)));
		type(t1, R.id.phoneedit, "13722220003");
		click(t1, R.id.regnext);
		modtelstep2 t2 = start(modtelstep2.class, started());
		type(t2, R.id.text1, "13722220003");
		type(t2, R.id.text2, "13722220004");
		assertEquals("两次手机号码输入不一致,请重新输入", alert(() -> click(t2, R.id.regnext)));
		// the code went to 13722220003, both fields hold another number
		type(t2, R.id.text1, "13722220004");
		type(t2, R.id.phoneedit, server.lastCode("13722220003"));
		// The code belongs to the number step one was given, while both fields name another
		// number, so the server refuses.
		assertEquals("验证错误，请重新输入", alert(() -> click(t2, R.id.regnext)));
		assertEquals(0, loginState("13800000001", "123456"));
		// The first account keeps its number, and the number typed in the fields has no account.
		assertEquals(1, loginState("13722220004", "123456"));
	}
}
