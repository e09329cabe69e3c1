/*
 * Drives the three registration screens under Robolectric against the test server, starting each
 * screen from the Intent the one before it produced, so the steps must run in this order. The
 * server's SMS outbox and the static Gobal fields are shared state that the checks read and
 * change. The cases cover the resend countdown, rejected input, a failed request and a number the
 * server already knows.
 */
package com.biz.reg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.biz.main.Gobal;
import com.biz.main.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 register: InputCode -> GetCode (code, resend after the countdown) -> RegIndex -> logged in. */
public class RegisterTest extends AccountSteps {

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		String mobile = "13711110001";
		InputCode in = start(InputCode.class);
		type(in, R.id.phoneedit, mobile);
		click(in, R.id.regnext);
		Intent toCode = started();
		assertEquals(GetCode.class.getName(), toCode.getComponent().getClassName());

		GetCode gc = start(GetCode.class, toCode);
		click(gc, R.id.setext); // still counting down: no new code
		// Advancing the main looper 31 seconds ends the countdown; an outbox that still holds one
		// message shows the earlier tap sent nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(1, server.outbox.size());
		assertEquals("重新发送验证码", text(gc, R.id.setext));
		click(gc, R.id.setext);
		// Waiting for the toast keeps the outbox from being counted before the resend has landed.
		until(() -> "验证码已经以短信方式重新发送至指定手机号码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.outbox.size());

		type(gc, R.id.phoneedit, "000000");
		assertEquals("验证码错误", alert(() -> click(gc, R.id.regnext)));
		type(gc, R.id.phoneedit, server.lastCode(mobile));
		click(gc, R.id.regnext);
		Intent toReg = started();
		// This matches the import 0 that the server returns at the code step for a number not on
		// its preknown list.
		assertEquals(0, toReg.getExtras().getInt("import"));

		RegIndex reg = start(RegIndex.class, toReg);
		type(reg, R.id.realnameedit, "李四");
		type(reg, R.id.comedit, "四海公司");
		// The &, space and # would break a query string if sent unescaped; the login below only
		// passes if they arrived intact.
		type(reg, R.id.passwordedit, "a&b c#1");
		type(reg, R.id.repasswordedit, "a&b c#1");
		click(reg, R.id.finreg);
		// The screen finishing marks the end of the request, so the toast and the server state are
		// read only after it.
		until(reg::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", get("data.php?type=user&op=info&session_id=" + Gobal.sessionid).getString("realname"));
		assertArrayEquals(new String[] { mobile, "李四", "7ebfad2876a71280e80bd49c23505cbcaf90bf8bd9adeb3bbaa404ae364770b7" }, userRow("mobi", "realname", "pwd"));
		login(mobile, "a&b c#1");
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerScreensRefuseHarmlessMistakes() throws Exception {
		InputCode in = start(InputCode.class);
		type(in, R.id.phoneedit, "13800000001");
		// This number already belongs to a user on the server, so the first step is refused and no
		// screen follows.
		assertEquals("该手机号码已注册", alert(() -> click(in, R.id.regnext)));
		assertNull(next());

		Bundle b = new Bundle();
		b.putInt("import", 0);
		// Started directly with import 0, the form checks its fields in order: name, then company,
		// then matching passwords.
		RegIndex reg = start(RegIndex.class, new Intent().putExtras(b));
		assertEquals("请输入真实姓名", alert(() -> click(reg, R.id.finreg)));
		type(reg, R.id.realnameedit, "王五");
		assertEquals("请输入公司名称", alert(() -> click(reg, R.id.finreg)));
		type(reg, R.id.comedit, "五金行");
		type(reg, R.id.passwordedit, "a");
		type(reg, R.id.repasswordedit, "b");
		assertEquals("两次密码输入不一致,请检查", alert(() -> click(reg, R.id.finreg)));
		type(reg, R.id.repasswordedit, "a");
		Gobal.ConnUrl = server.url() + "x"; // no such page: an empty reply
		assertEquals("注册失败，请检查网络!", alert(() -> click(reg, R.id.finreg)));
		// The failure path must also dismiss the progress dialog.
		assertFalse(reg.pd.isShowing());
	}

	@Test
	public void aPreknownNumberPrefillsNameAndCompany() throws Exception {
		String mobile = "13700000000";
		InputCode in = start(InputCode.class);
		type(in, R.id.phoneedit, mobile);
		click(in, R.id.regnext);
		GetCode gc = start(GetCode.class, started());
		type(gc, R.id.phoneedit, server.lastCode(mobile));
		click(gc, R.id.regnext);
		RegIndex reg = start(RegIndex.class, started());
		// 13700000000 is on the server's preknown list, so the reply at the code step fills the
		// name and company fields and leaves a temporary session.
		assertEquals("钱导入", text(reg, R.id.realnameedit));
		assertEquals("导入科技有限公司", text(reg, R.id.comedit));
		assertNotEquals("", Gobal.tempsessionid);
	}
}
