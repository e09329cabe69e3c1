/*
 * Covers the member screens: the centre with its profile, tags and entries, the profile fields
 * edited through ModiView, a camera avatar upload, the name card, and certification ending in an
 * uploaded card. Each field edit goes through edit, which plays the ModiView screen and hands its
 * result back to the calling screen with receiveResult. info asks the server for the profile of
 * the session in Gobal.sessionid, so every saved change is read back from the server.
 */
package com.biz.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.biz.ServerTest;
import com.biz.func.MyFuncTab;
import com.biz.main.BackupCon;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.msg.MsgShow;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28-J30: member centre, profile details, name card and certification against the stand-in. */
public class MemberTest extends ServerTest {

	private static JSONObject info() throws Exception {
		// The profile belongs to whatever session Gobal.sessionid holds when this is called.
		return get("data.php?type=user&op=info&session_id=" + Gobal.sessionid);
	}

	/** The picture the camera/gallery hands back: a bitmap in the "data" extra. */
	private static Intent picture() {
		// The bitmap's content doesn't matter, only that the data extra holds one.
		return new Intent().putExtra("data", Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
	}

	/** The screen's picture folder is fixed when its class loads, so it may name an earlier test's storage. */
	private static File photoDir(Class<?> screen) throws Exception {
		// The field is private and static, so it is read by reflection; creating the folder lets
		// the picture be saved there.
		Field f = screen.getDeclaredField("PHOTO_DIR");
		f.setAccessible(true);
		((File) f.get(null)).mkdirs();
		return (File) f.get(null);
	}

	/** The update check of the screen's menu: off the main thread, 1.10 newer than 1.9. */
	private static void checksForUpdate(Activity a) {
		// Selects the menu item with id 5; its check runs off the main thread, hence laterToast.
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(a).clickMenuItem(5)));
	}

	/** Taps a field that opens ModiView, types (or toggles) the value, saves it and hands the result back. */
	private static void edit(Activity from, int field, String value) {
		click(from, field);
		// The field screen is opened for a result, so its intent comes from the for-result queue.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(ModiView.class.getName(), i.getComponent().getClassName());
		ModiView mv = start(ModiView.class, i);
		checksForUpdate(mv);
		// A null value means the field toggles: clicking its text flips it instead of typing.
		if (value == null) {
			click(mv, R.id.text);
		} else {
			type(mv, R.id.text, value);
		}
		click(mv, R.id.used);
		// With requestcode 1 the save shows a dialog, which must be accepted before the screen
		// finishes.
		if (i.getExtras().getInt("requestcode") == 1) {
			press(AlertDialog.BUTTON_POSITIVE);
		}
		until(mv::isFinishing);
		// Hands ModiView's result code back to the caller, with no data.
		shadowOf(from).receiveResult(i, shadowOf(mv).getResultCode(), null);
	}

	@Test
	public void memberCentreShowsTheProfileAndOpensItsEntries() throws Exception {
		login("13900000201");
		MemberCenter mc = start(MemberCenter.class);
		// The avatar is the view with id 1; its first drawable is kept to tell when the loaded
		// picture replaces it.
		ImageView avatar = (ImageView) mc.findViewById(1);
		Drawable placeholder = avatar.getDrawable();
		until(() -> text(mc, R.id.text0).equals("王建国"));
		assertEquals("认证企业家", text(mc, R.id.text5));
		// text3, the certification entry, is hidden for a member who is already certified.
		assertEquals(View.GONE, mc.findViewById(R.id.text3).getVisibility());
		RelativeLayout tags = (RelativeLayout) mc.findViewById(R.id.layout3);
		assertEquals(3, tags.getChildCount());
		until(() -> avatar.getDrawable() != placeholder);
		checksForUpdate(mc);
		edit(mc, R.id.layout3, "制造,出口,外贸");
		// The tag layout is rebuilt from the saved tags, and the server holds the same string.
		assertEquals(4, tags.getChildCount());
		assertEquals("制造,出口,外贸", info().getString("user_tags"));
		edit(mc, R.id.layout0, "诚信为本");
		assertEquals("诚信为本", text(mc, R.id.text2));

		// Paired by index with screens: each entry opens the screen at the same position.
		int[] entries = { R.id.layoutl3, R.id.layoutl5, R.id.layoutl2, R.id.layoutl4, R.id.titletext1, R.id.but0 };
		Class<?>[] screens = { MsgShow.class, MyFaver.class, BackupCon.class, MyFuncTab.class, NameCard.class, SimpleView.class };
		for (int i = 0; i < entries.length; i++) {
			click(mc, entries[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void simpleViewUploadsTheCameraPictureAsAvatar() throws Exception {
		login("13800000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media authority so the screen's media calls find a
		// provider.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		SimpleView sv = start(SimpleView.class);
		// Called after start, when the class and so PHOTO_DIR are already loaded.
		photoDir(SimpleView.class);
		until(() -> text(sv, R.id.text0).equals("张三"));
		click(sv, R.id.layout0);
		// Item 0 of the source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(sv).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(sv).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(sv).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(sv).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1"))); // no picture in it: ignored
		checksForUpdate(sv);
		// A crop result holding a bitmap starts the upload off the main thread.
		shadowOf(sv).receiveResult(crop, Activity.RESULT_OK, picture());
		until(() -> dialog().equals("上传头像成功"));
		// A non-empty icon field shows that the server stored the upload.
		assertTrue(info().getString("icon").length() > 0);
	}

	@Test
	public void simpleViewEditsRealNameOnceNicknameSexAndArea() throws Exception {
		login("13800000001");
		SimpleView sv = start(SimpleView.class);
		// Waiting for the sex field makes sure the profile has loaded before any edit.
		until(() -> text(sv, R.id.text2).equals("男"));
		edit(sv, R.id.text0, "张三丰");
		assertEquals("张三丰", text(sv, R.id.text0));
		edit(sv, R.id.text1, "阿张");
		// A null value toggles the sex, which the assertions below show moving to the other value.
		edit(sv, R.id.text2, null);
		edit(sv, R.id.text3, "东城区");
		assertEquals("阿张", text(sv, R.id.text1));
		assertEquals("女", text(sv, R.id.text2));
		assertEquals("东城区", text(sv, R.id.text3));
		JSONObject me = info();
		assertEquals("张三丰", me.getString("realname"));
		assertEquals("阿张", me.getString("nickname"));
		assertEquals("女", me.getString("sex"));
		assertEquals("东城区", me.getString("area"));

		// the real name may be changed only once
		SimpleView again = start(SimpleView.class);
		until(() -> text(again, R.id.text0).equals("张三丰"));
		click(again, R.id.text0);
		assertEquals("真实姓名不允许修改", dialog());
		// No screen was started for a result, so the name editor never opened.
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void areaSeleHandsTheTypedValueBack() {
		// The intent needs a context, and a bare Activity serves.
		Intent i = new Intent(Robolectric.setupActivity(Activity.class), AreaSele.class);
		// requestcode becomes the result code and text fills the field, as the assertions show.
		i.putExtra("requestcode", 10).putExtra("title", "地区").putExtra("text", "西城区");
		AreaSele as = start(AreaSele.class, i);
		assertEquals("西城区", text(as, R.id.text));
		type(as, R.id.text, "朝阳区");
		click(as, R.id.used);
		assertTrue(as.isFinishing());
		assertEquals(10, shadowOf(as).getResultCode());
		// The typed value goes back through the static Gobal.returnstring, not through result
		// data.
		assertEquals("朝阳区", Gobal.returnstring);
	}

	@Test
	public void nameCardEditsEachFieldAndSavesWithoutTouchingTheMobile() throws Exception {
		login("13800000002");
		NameCard nc = start(NameCard.class);
		// text3 shows the mobile, so waiting for it means the card has loaded.
		until(() -> text(nc, R.id.text3).equals("13800000002"));
		edit(nc, R.id.text4, "010-12345678");
		edit(nc, R.id.text5, "12345");
		assertEquals("010-12345678", text(nc, R.id.text4));
		assertEquals("12345", text(nc, R.id.text5));
		// Each field is saved to the server by its edit already, before the card's own save.
		assertEquals("010-12345678", info().getString("phone"));

		checksForUpdate(nc);
		click(nc, R.id.used);
		assertNotEquals("保存成功", dialog()); // the post runs off the main thread
		until(() -> dialog().equals("保存成功"));
		JSONObject me = info();
		assertEquals("13800000002", me.getString("mobile"));
		assertEquals("010-12345678", me.getString("phone"));
		assertEquals("12345", me.getString("qq"));
		// The card save leaves the real name as it was.
		assertEquals("李四", me.getString("realname"));
	}

	@Test
	public void certificationChecksTheCardThenUploadsAndShowsPending() throws Exception {
		// Registers a new member in three steps: ask for a code, confirm it with server.lastCode
		// to get a session, then set the name, company and password. The session and mobile then
		// go into Gobal as a login would put them.
		String m = "13611110001";
		get("data.php?type=user&op=reg&mobile=" + m);
		String sid = get("data.php?type=user&op=reg&step=2&mobile=" + m + "&code=" + server.lastCode(m)).getString("session_id");
		get("data.php?type=user&op=reg&step=3&mobile=" + m + "&realname=Wang&company=Acme&passwd=123456&session_id=" + sid);
		Gobal.sessionid = sid;
		Gobal.mobi = m;

		MemberCenter mc = start(MemberCenter.class);
		// A new, uncertified member is offered the certification entry.
		until(() -> mc.findViewById(R.id.text3).getVisibility() == View.VISIBLE);
		click(mc, R.id.text3);
		Intent toIn = shadowOf(mc).getNextStartedActivityForResult().intent;
		MemberIn in = start(MemberIn.class, toIn);
		checksForUpdate(in);
		click(in, R.id.but1);
		Intent toExpert = shadowOf(in).getNextStartedActivityForResult().intent;
		// The expert button passes uploadtype -2 to MemberCon.
		assertEquals("-2", toExpert.getStringExtra("uploadtype"));
		assertEquals("申请专家认证", text(start(MemberCon.class, toExpert), R.id.bannertitle));
		// but0 leads to the ordinary card certification.
		click(in, R.id.but0);
		Intent toCon = shadowOf(in).getNextStartedActivityForResult().intent;
		MemberCon con = start(MemberCon.class, toCon);
		until(() -> text(con, R.id.text1).equals(m));
		checksForUpdate(con);

		// no position yet: the card is incomplete
		click(con, R.id.incon);
		assertEquals("请先完善个人信息!", dialog());
		// No upload screen is started while the card lacks a position.
		assertNull(shadowOf(con).getNextStartedActivityForResult());
		click(con, R.id.modtext);
		Intent toCard = shadowOf(con).getNextStartedActivityForResult().intent;
		NameCard nc = start(NameCard.class, toCard);
		until(() -> text(nc, R.id.text3).equals(m));
		edit(nc, R.id.text2, "经理");
		click(nc, R.id.back);
		// The card's result reaches MemberCon by hand, and the screen then shows the new position.
		shadowOf(con).receiveResult(toCard, shadowOf(nc).getResultCode(), null);
		until(() -> text(con, R.id.text5).equals("经理"));

		click(con, R.id.incon);
		Intent toUp = shadowOf(con).getNextStartedActivityForResult().intent;
		MemberUpload up = start(MemberUpload.class, toUp);
		photoDir(MemberUpload.class);
		checksForUpdate(up);
		click(up, R.id.incon);
		// Submitting without a card picture is refused.
		assertEquals("请先上传名片", dialog());
		click(up, R.id.layout1);
		// Item 1 of the source dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, picture());
		// The chosen picture is shown in img0.
		assertEquals(View.VISIBLE, up.findViewById(R.id.img0).getVisibility());
		type(up, R.id.input, "Acme 董事长");
		click(up, R.id.incon);
		assertFalse(up.isFinishing()); // the post runs off the main thread
		until(up::isFinishing);
		assertEquals("提交申请成功", ShadowToast.getTextOfLatestToast());
		JSONObject me = info();
		// check -3 is the pending state shown below, and check_text holds the typed text.
		assertEquals(-3, me.getInt("check"));
		assertEquals("Acme 董事长", me.getString("check_text"));

		// the results travel back: MemberUpload 11 -> MemberCon 11 -> MemberIn 12 -> MemberCenter
		shadowOf(con).receiveResult(toUp, shadowOf(up).getResultCode(), null);
		shadowOf(in).receiveResult(toCon, shadowOf(con).getResultCode(), null);
		shadowOf(mc).receiveResult(toIn, shadowOf(in).getResultCode(), null);
		assertEquals("申请审核中", text(mc, R.id.text5));
		MemberCenter reopened = start(MemberCenter.class);
		until(() -> text(reopened, R.id.text5).equals("申请审核中"));
		// While the application is pending, the certification entry is no longer offered.
		assertNotEquals(View.VISIBLE, reopened.findViewById(R.id.text3).getVisibility());
	}

	@Test
	public void cardPickedWithoutAPictureOrNotSavedIsAskedForAgain() throws Exception {
		login("13800000001");
		// Started directly, with the uploadtype extra given by hand.
		MemberUpload up = start(MemberUpload.class, new Intent().putExtra("uploadtype", "-3"));
		File dir = photoDir(MemberUpload.class);
		// The folder is emptied and removed so a plain file can take its name.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		dir.createNewFile(); // a file where the folder goes: the picture can't be written
		click(up, R.id.layout1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(up).getNextStartedActivityForResult().intent;
		// A result with only a URI and no bitmap is ignored.
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// The bitmap can't be written because its folder's path is a file.
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, picture());
		// Removing the file lets a later test create the folder again.
		dir.delete();
		click(up, R.id.incon);
		// The picture was never saved, so submitting still asks for the card.
		assertEquals("请先上传名片", dialog());
	}
}
