/*
 * Exercises the settings area: two on/off toggles that persist, rows that open screens or log in
 * and out, the update check and download, feedback and SMS sharing, the about screen, a multipart
 * post, and backing up and restoring contacts. Results are read from toasts, dialogs, the next
 * started intent, and the server, through get and its recorded lists. Login state lives in static
 * Gobal fields, so a step that needs a session calls login or sets sessionid first.
 */
package com.biz.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;

import com.biz.reg.Login;
import com.biz.reg.modpassstep1;
import com.biz.reg.modtelstep1;
import com.biz.stub.ContactsStore;
import com.biz.ServerTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J11 and J32 Setting, J33 Feedback, J34 SoftShare, J35 About, J36 contacts backup BackupCon / BackupConWeb. */
public class SettingsTest extends ServerTest {

	@Test
	public void togglesAreKeptAndShownOnReopening() {
		// Each start builds a new screen, so the labels it shows prove the values were stored and
		// not only held by the old instance.
		Setting s = start(Setting.class);
		assertEquals("开", text(s, R.id.open0));
		assertEquals("开", text(s, R.id.open1));
		// lay3 flips the second toggle, shown in open1.
		click(s, R.id.lay3);
		assertEquals("关", text(s, R.id.open1));
		Setting again = start(Setting.class);
		assertEquals("开", text(again, R.id.open0));
		assertEquals("关", text(again, R.id.open1));
		// Flipping both turns open0 from on to off and open1 from off back to on.
		click(again, R.id.lay2);
		click(again, R.id.lay3);
		again = start(Setting.class);
		assertEquals("关", text(again, R.id.open0));
		assertEquals("开", text(again, R.id.open1));
	}

	@Test
	public void rowsOpenTheirScreensAndLogInOrOut() throws Exception {
		Setting s = start(Setting.class);
		// Paired by index with opened: while logged out, each row starts the class at the same
		// position.
		int[] rows = { R.id.lay1, R.id.lay11, R.id.lay13, R.id.lay5, R.id.lay6 };
		Class<?>[] opened = { Login.class, modpassstep1.class, BackupCon.class, Feedback.class, SoftShare.class };
		for (int i = 0; i < rows.length; i++) {
			click(s, rows[i]);
			assertEquals(opened[i].getName(), nextClass());
		}
		// Logged out, this row refuses with a toast and sends the user to Login instead.
		click(s, R.id.lay12);
		assertEquals("请先登陆后再修改", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), nextClass());
		login("13800000001");
		click(s, R.id.lay1);
		assertEquals("帐号已登陆", ShadowToast.getTextOfLatestToast());
		// Logged in, the login row only shows a toast and starts nothing, so next() is null.
		assertNull(next());
		click(s, R.id.lay12);
		assertEquals(modtelstep1.class.getName(), nextClass());
		click(s, R.id.lay0);
		assertEquals("帐号已注销", ShadowToast.getTextOfLatestToast());
		// Logging out empties the shared sessionid.
		assertEquals("", Gobal.sessionid);
		click(s, R.id.back);
		assertTrue(s.isFinishing());
	}

	@Test
	public void updateCheckDownloadsTheNewerVersionAndKeepsThePackageCheck() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting s = start(Setting.class);
		// 1.10 is newer than 1.9 only when compared part by part
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionName = "1.9";
		// The click downloads off the main thread; laterToast waits for the toast that ends the
		// run, here the failed package check.
		assertEquals("安装包校验失败", laterToast(() -> click(s, R.id.lay4)));
		// Reads the download address the server gives for its version, so the served bytes can be
		// compared with what was saved.
		String url = get("data.php?type=syspar&op=ver").getString("url");
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		// The saved file must match the served bytes, even though the package check afterwards
		// fails.
		assertArrayEquals(served, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "bizplus.apk").toPath()));
		// Not this app's package: the installer is not started.
		assertNull(next());
		// No external storage: the download and the check fail, nothing crashes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("安装包校验失败", laterToast(() -> click(s, R.id.lay4)));

		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionName = "1.10";
		// At 1.10 the served version is not newer, so the check stops with the already-latest
		// toast.
		assertEquals("已经是最新版本", laterToast(() -> click(s, R.id.lay4)));
	}

	@Test
	public void feedbackIsSentLoggedOutAndLoggedIn() throws Exception {
		Feedback f = start(Feedback.class);
		click(f, R.id.sub);
		assertEquals("请先输入你的意见", dialog());
		// The ampersand and the space check that the fields reach the server unchanged through
		// encoding.
		type(f, R.id.edit0, "Li & Wang");
		type(f, R.id.edit2, "13911112222");
		type(f, R.id.edit3, "很好 用");
		click(f, R.id.sub);
		// The post runs off the main thread, and the screen finishes after the reply.
		until(f::isFinishing);
		assertEquals("谢谢你的宝贵意见", ShadowToast.getTextOfLatestToast());
		// server.feedbacks keeps each submission as name, phone and text, in arrival order.
		assertArrayEquals(new String[] { "Li & Wang", "13911112222", "很好 用" }, server.feedbacks.get(0));

		login("13800000001");
		Feedback in = start(Feedback.class);
		// Logged in, the name and phone part is hidden, and the values sent come from the profile.
		assertEquals(View.GONE, in.findViewById(R.id.mid).getVisibility());
		type(in, R.id.edit3, "再加油");
		click(in, R.id.sub);
		until(in::isFinishing);
		// Index 1 is the second submission of this test.
		assertArrayEquals(new String[] { "张三", "13800000001", "再加油" }, server.feedbacks.get(1));
	}

	@Test
	public void shareSendsTheSmsToTheNumberGiven() {
		SoftShare s = start(SoftShare.class);
		click(s, R.id.sub);
		// The receiver's number is checked before the sender's name, so an empty form reports the
		// number first.
		assertEquals("请输入接收方号码", dialog());
		type(s, R.id.edit0, "13912345678");
		click(s, R.id.sub);
		assertEquals("请输入发送人名字", dialog());
		type(s, R.id.edit1, "Li & Wang");
		type(s, R.id.edit2, "13911112222");
		click(s, R.id.sub);
		until(s::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String[] sms = server.outbox.get(0);
		assertEquals("13912345678", sms[0]);
		// The message begins with the sender's name and phone in brackets; the rest is not
		// checked.
		assertTrue(sms[1], sms[1].startsWith("Li & Wang(13911112222)"));
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdate() {
		About a = start(About.class);
		assertEquals("1.9", text(a, R.id.vertext1));
		// The check runs off the main thread; with 1.9 the server's version counts as newer.
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> click(a, R.id.mlay2)));
		// Changing Gobal.version changes the answer, so the check compares against that field.
		Gobal.version = "1.10";
		assertEquals("你的 商+ 是最新版本", laterToast(() -> click(a, R.id.mlay2)));
	}

	@Test
	public void multipartPostSendsItsFields() throws Exception {
		// post takes each field as a two-element name and value array and returns the reply body;
		// the last argument is null here.
		String reply = HttpFormUtil.post(Gobal.ConnUrl + "data.php", Arrays.asList(new String[] { "type", "user" }, new String[] { "op", "login" },
				new String[] { "mobile", "13800000001" }, new String[] { "passwd", "123456" }), null);
		// State 0 is the server's answer to this login, so the fields arrived as sent.
		assertEquals(0, new JSONObject(reply).getInt("state"));
	}

	@Test
	public void contactsAreBackedUpAndTheMissingOnesRestored() throws Exception {
		// Registers ContactsStore under the contacts authority so the screen's ContentResolver
		// calls reach it.
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		String sid = session("13800000001");
		Gobal.sessionid = sid;
		BackupCon b = start(BackupCon.class);
		// contactInsert takes the number, the phone type and the display name, in that order.
		b.contactInsert(new String[] { "138-1111-2222", "2", "Ann" });
		b.contactInsert(new String[] { "13933334444", "1", "Bob" });
		click(b, R.id.lay3);
		assertEquals("是否备份通讯录?", dialog());
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> dialog().equals("备份成功"));
		// The backup drops the dashes from numbers and joins contacts as number,type,name
		// separated by bars.
		assertEquals("13811112222,2,Ann|13933334444,1,Bob", get("data.php?type=user&op=get_mobile_book&session_id=" + sid).getString("mobile_book"));

		ContentResolver cr = b.getContentResolver();
		// Deletes every data row of the second contact, found by the name in data1, so only the
		// first contact is left.
		cr.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id = (SELECT raw_contact_id FROM data WHERE data1 = ?)", new String[] { "Bob" });
		click(b, R.id.lay4);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> dialog().equals("恢复成功"));
		ProgressDialog shown = null;
		// Walks all dialogs shown; the last progress dialog found is the one checked.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				shown = (ProgressDialog) d;
		assertEquals("正在恢复通信录,请稍候", shadowOf(shown).getMessage().toString());
		StringBuilder now = new StringBuilder();
		try (Cursor c = cr.query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME)) {
			while (c.moveToNext()) {
				now.append(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME))).append(' ').append(c.getString(c.getColumnIndex(Phone.NUMBER)))
						.append(' ').append(c.getInt(c.getColumnIndex(Phone.TYPE))).append(';');
			}
		}
		// Only the missing contact comes back; the first keeps its dashed number, so it was
		// neither duplicated nor rewritten.
		assertEquals("Ann 138-1111-2222 2;Bob 13933334444 1;", now.toString());
		// A reply that can't be read restores nothing and says so.
		Gobal.ConnUrl = "http://127.0.0.1:1/";
		click(b, R.id.lay4);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> dialog().equals("恢复失败"));

		String[] titles = { "使用说明", "了解隐私安全" };
		int[] links = { R.id.text3, R.id.text4 };
		for (int i = 0; i < 2; i++) {
			click(b, links[i]);
			Activity help = start(BackupConWeb.class, next());
			assertEquals(titles[i], text(help, R.id.bannertitle));
			// BackupConWeb loads inline HTML rather than an address; each page must contain its
			// own heading text.
			assertTrue(shadowOf((WebView) help.findViewById(R.id.webinfo)).getLastLoadData().data.contains(i == 0 ? "通讯录安全备份有什么用" : "隐私说明"));
			assertEquals("text/html; charset=utf-8", shadowOf((WebView) help.findViewById(R.id.webinfo)).getLastLoadData().mimeType);
		}
	}
}
