package com.biz.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.ServerTest;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.reg.Login;
import com.biz.stub.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J18-J23: the activities list, page, follow and join, my activities, album, photo upload and the screens an Intent reaches. */
public class ActivityJobsTest extends ServerTest {

	private static String str(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void loaded(NaView v) {
		until(() -> v.loadlayout.getVisibility() == View.GONE && v.list.getAdapter() != null);
	}

	private static void toast(String s) {
		until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps an entry of the open drop-down and waits for the list it loads. */
	private static void pick(FuncView fv, String name) {
		for (int i = 0; i < fv.spinlayout.getChildCount(); i++) {
			View c = fv.spinlayout.getChildAt(i);
			if (c instanceof TextView && ((TextView) c).getText().toString().equals(name))
				Rows.touch(c);
		}
		loaded(fv);
	}

	private static MotionEvent at(int action, float x) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
	}

	@Test
	public void activityListShowsStatesFiltersRefreshesAndOpensTheActivity() {
		FuncView fv = start(FuncView.class);
		loaded(fv);
		ListView list = fv.list;
		List<String> all = Rows.now(list);
		assertEquals(4, all.size());
		View r = Rows.row(list, all.indexOf("创业沙龙（进行中）"));
		assertEquals("正在进行", str(r, R.id.func));
		assertEquals("2024-03-01 09:00", str(r, R.id.used));
		assertEquals("创业园A座", str(r, R.id.type));
		assertEquals("即将进行", str(Rows.row(list, all.indexOf("融资对接会（即将开始）")), R.id.func));
		assertEquals("已结束", str(Rows.row(list, all.indexOf("电商培训（已结束）")), R.id.func));

		// the title opens the drop-down; 推荐活动 filters the list
		click(fv, R.id.title);
		assertEquals(View.VISIBLE, fv.spinscroll.getVisibility());
		pick(fv, "推荐活动");
		assertEquals("推荐活动", text(fv, R.id.title));
		assertEquals(View.GONE, fv.spinscroll.getVisibility());
		assertEquals(new HashSet<String>(Arrays.asList("创业沙龙（进行中）", "融资对接会（即将开始）")), new HashSet<String>(Rows.now(list)));

		// refresh keeps the filter
		click(fv, R.id.upgrade);
		assertEquals(View.VISIBLE, fv.loadlayout.getVisibility());
		loaded(fv);
		assertEquals(2, Rows.now(list).size());

		Intent page = Rows.tap(fv, Rows.now(list).indexOf("融资对接会（即将开始）"));
		assertEquals(FuncTab.class.getName(), page.getComponent().getClassName());
		assertEquals("2002", Gobal.entid);
	}

	@Test
	public void activityPageShowsDetailsAndFollowAndJoinChangeButtonsAndCounts() throws Exception {
		login("13800000001");
		Gobal.entid = "2001";
		FuncTab tab = start(FuncTab.class);
		assertEquals(FuncTab.TAB_HOME, tab.getTabHost().getCurrentTabTag());

		// the tab's activity, started as the tab starts it
		FuncPage p = start(FuncPage.class);
		until(() -> p.loadlayout.getVisibility() == View.GONE);
		assertEquals("创业沙龙（进行中）", text(p, R.id.titletext));
		assertEquals("市中小企业服务中心", text(p, R.id.text0));
		assertEquals("创业园A座三楼", text(p, R.id.text1));
		assertEquals("2024-03-01 09:00", text(p, R.id.text2));
		assertEquals("2030-12-31 18:00", text(p, R.id.text3));
		assertEquals("进行中", text(p, R.id.funcing));
		assertEquals("创业者面对面交流经验。", text(p, R.id.bannersum));
		assertTrue(text(p, R.id.functext0).contains("(0)人已关注"));
		assertTrue(text(p, R.id.functext1).contains("(0)人已报名"));
		assertEquals(2, p.showimg.getChildCount());
		assertEquals("共 2 张", text(p, R.id.imgtext));

		click(p, R.id.funcbtn0);
		toast("关注成功!");
		click(p, R.id.funcbtn1);
		toast("报名成功!");
		assertEquals(R.drawable.unfuncbutton0, shown(p.funcbtn0));
		assertEquals(R.drawable.unfuncbutton1, shown(p.funcbtn1));

		// opened again, the page shows the new counts and the user's state
		FuncPage again = start(FuncPage.class);
		until(() -> again.loadlayout.getVisibility() == View.GONE);
		assertTrue(text(again, R.id.functext0).contains("(1)人已关注"));
		assertTrue(text(again, R.id.functext1).contains("(1)人已报名"));
		assertEquals(1, again.follow);
		click(again, R.id.funcbtn1);
		toast("取消报名成功!");
		click(again, R.id.funcbtn0);
		toast("取消关注成功!");
		assertEquals(R.drawable.funcbutton1, shown(again.funcbtn1));
		JSONObject now = get("data_activity.php?op=003&id=2001&session_id=" + Gobal.sessionid);
		assertEquals(0, now.getInt("join_count"));
		assertEquals(0, now.getInt("follow"));
		// the menu's 我的活动 leads to J20
		shadowOf(again).clickMenuItem(3);
		assertEquals(MyFuncTab.class.getName(), next().getComponent().getClassName());
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(again).clickMenuItem(5)));
	}

	@Test
	public void myActivitiesListJoinedAndFollowedOfTheUser() throws Exception {
		login("13800000002");
		get("data_activity.php?op=004&id=2003&session_id=" + Gobal.sessionid);
		login("13800000001");
		get("data_activity.php?op=004&id=2001&session_id=" + Gobal.sessionid);
		get("data_activity.php?op=006&id=2002&session_id=" + Gobal.sessionid);
		MyFuncTab tab = start(MyFuncTab.class);
		assertEquals(MyFuncTab.TAB_MES, tab.getTabHost().getCurrentTabTag());
		assertEquals("已报名", text(tab, R.id.radio_button0));
		assertEquals("已关注", text(tab, R.id.radio_button1));
		click(tab, R.id.radio_button1);
		assertEquals(MyFuncTab.TAB_TOUCH, tab.getTabHost().getCurrentTabTag());

		IngFunc joined = start(IngFunc.class);
		loaded(joined);
		assertEquals(Arrays.asList("创业沙龙（进行中）"), Rows.now(joined.list));
		EndFunc followed = start(EndFunc.class);
		loaded(followed);
		assertEquals(Arrays.asList("融资对接会（即将开始）"), Rows.now(followed.list));
		assertEquals(FuncTab.class.getName(), Rows.tap(followed, 0).getComponent().getClassName());
		assertEquals("2002", Gobal.entid);
	}

	@Test
	public void albumGridOpensThePagerThatSwipesToTheNextPhoto() {
		Gobal.entid = "2001";
		SubImage album = start(SubImage.class);
		until(() -> album.imglayout.getChildCount() == 2);
		ViewGroup second = (ViewGroup) album.imglayout.getChildAt(1);
		assertEquals(" 合影", ((TextView) second.getChildAt(1)).getText().toString());
		second.getChildAt(0).performClick();
		Intent pager = next();
		assertEquals(SubImageView.class.getName(), pager.getComponent().getClassName());

		SubImageView v = start(SubImageView.class, pager);
		ViewFlipper f = (ViewFlipper) v.findViewById(R.id.details);
		until(() -> f.getChildCount() == 2);
		assertEquals(1, f.getDisplayedChild());
		assertEquals("合影", ((TextView) ((ViewGroup) f.getChildAt(1)).getChildAt(1)).getText().toString());
		v.onFling(at(MotionEvent.ACTION_DOWN, 400), at(MotionEvent.ACTION_UP, 200), -1000, 0);
		assertEquals(0, f.getDisplayedChild());
		assertEquals(0, v.nowIndex);
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(v).clickMenuItem(5)));
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(album).clickMenuItem(5)));

		// a photo whose saved copy was deleted from storage is fetched again
		String icon = server.url() + "img/b.png";
		until(() -> new File(new Dao(album).LoadLocalData(icon)).exists());
		new File(new Dao(album).LoadLocalData(icon)).delete();
		SubImage again = start(SubImage.class);
		until(() -> new File(new Dao(again).LoadLocalData(icon)).exists());
	}

	@Test
	public void photoFromTheCameraIsUploadedAndShowsInTheAlbum() throws Exception {
		login("13800000002");
		Gobal.entid = "2002";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		SubUploadImage up = start(SubUploadImage.class);
		click(up, R.id.uploadcam);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent cam = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// the device's part: the camera writes the photo where it was asked to
		File photo = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/img/a.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(up).receiveResult(cam, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, up.img.getVisibility());

		type(up, R.id.input, "会场一角");
		click(up, R.id.used);
		until(up::isFinishing);
		assertEquals("上传成功，需要审核后显示！ ", ShadowToast.getTextOfLatestToast());

		SubImage album = start(SubImage.class);
		until(() -> album.imglayout.getChildCount() == 1);
		assertEquals(" 会场一角", ((TextView) ((ViewGroup) album.imglayout.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void cameraPhotoIsKeptWhenTheScreenIsRecreatedMeanwhile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<SubUploadImage> c = Robolectric.buildActivity(SubUploadImage.class).setup();
		click(c.get(), R.id.uploadcam);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent cam = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		SubUploadImage up = c.recreate().get();
		up.onActivityResult(0, Activity.RESULT_OK, new Intent());
		assertEquals(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), up.PicUrl);
	}

	@Test
	public void photoFromADocumentsProviderWithoutAFilePathIsUploaded() throws Exception {
		login("13800000002");
		Gobal.entid = "2002";
		Uri doc = Uri.parse("content://docs.example/image/1");
		SubUploadImage up = start(SubUploadImage.class);
		shadowOf(up.getContentResolver()).registerInputStream(doc, new FileInputStream("stubs/server/img/a.png"));
		click(up, R.id.uploadcam);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
		type(up, R.id.input, "文档里的图");
		click(up, R.id.used);
		until(up::isFinishing);
		assertEquals("上传成功，需要审核后显示！ ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureListShownAtOnceLoadsItsSecondPage() throws Exception {
		// twelve activities: a first page of ten, then two
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
		for (int i = 0; i < 8; i++)
			seed.getJSONArray("activities").put(new JSONObject().put("id", "210" + i).put("title", "活动" + i));
		File f = new File("target/seed12.json");
		Files.write(f.toPath(), seed.toString().getBytes("UTF-8"));
		server.stop();
		System.setProperty("stub.seed", f.getPath());
		server = StubServer.start(0);
		System.clearProperty("stub.seed");
		Gobal.ConnUrl = server.url();
		ActivityController<AsyncListImage> c = Robolectric.buildActivity(AsyncListImage.class);
		synchronized (server) { // the stand-in answers only once the empty list is on screen
			c.setup();
		}
		ListView list = (ListView) c.get().findViewById(R.id.list);
		until(() -> Rows.now(list).size() == 10);
		list.setSelection(list.getCount() - 1);
		until(() -> Rows.now(list).size() == 12);
		// started by itself, Back still asks first
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", dialog());
	}

	@Test
	public void categoriesStayEmptyWhenTheServerCannotBeReached() {
		Gobal.ConnUrl = "http://127.0.0.1:1/";
		FuncCat cat = start(FuncCat.class);
		until(() -> cat.loading.getVisibility() == View.GONE);
		assertEquals(null, cat.list.getAdapter());
	}

	@Test
	public void loggedOutUserIsSentToLoginAndNothingChanges() throws Exception {
		FuncView fv = start(FuncView.class);
		loaded(fv);
		click(fv, R.id.title);
		pick(fv, "已报名");
		assertTrue(Rows.now(fv.list).isEmpty());

		Gobal.entid = "2001";
		FuncPage p = start(FuncPage.class);
		until(() -> p.loadlayout.getVisibility() == View.GONE);
		click(p, R.id.funcbtn0);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		click(p, R.id.funcbtn1);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		click(p, R.id.uploadbanner);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		JSONObject now = get("data_activity.php?op=003&id=2001&session_id=" + Gobal.sessionid);
		assertEquals(0, now.getInt("follow_count"));
		assertEquals(0, now.getInt("join_count"));

		SubUploadImage up = start(SubUploadImage.class);
		click(up, R.id.used);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void endedActivityRefusesJoinAndUploadNeedsAPicture() throws Exception {
		login("13800000001");
		Gobal.entid = "2003";
		FuncPage p = start(FuncPage.class);
		until(() -> p.loadlayout.getVisibility() == View.GONE);
		assertEquals("共 1 张", text(p, R.id.imgtext));
		click(p, R.id.funcbtn1);
		assertEquals("活动已结束!", ShadowToast.getTextOfLatestToast());
		click(p, R.id.imglayout);
		assertEquals(SubImage.class.getName(), next().getComponent().getClassName());
		assertEquals(0, get("data_activity.php?op=003&id=2003&session_id=" + Gobal.sessionid).getInt("join_count"));

		SubUploadImage up = start(SubUploadImage.class);
		type(up, R.id.input, "no picture");
		click(up, R.id.used);
		assertEquals("请先上传图片!", ShadowToast.getTextOfLatestToast());
		assertTrue(!up.isFinishing());
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(up).clickMenuItem(5)));
		assertEquals(1, get("data_activity.php?op=008&id=2003").getInt("count"));
	}

	@Test
	public void categoriesOrganisationPageAndPictureListReachedByAnIntent() throws Exception {
		FuncCat cat = start(FuncCat.class);
		until(() -> cat.list.getAdapter() != null);
		assertEquals("制造业", str(cat.list.getAdapter().getView(0, null, cat.list), R.id.name));
		assertEquals("服务业", str(cat.list.getAdapter().getView(1, null, cat.list), R.id.name));
		cat.list.performItemClick(cat.list.getAdapter().getView(1, null, cat.list), 1, 0);
		assertEquals(FuncView.class.getName(), next().getComponent().getClassName());

		Intent org = new Intent().putExtra("id", "3001").putExtra("title", "明理律师事务所");
		OrgWebView o = start(OrgWebView.class, org);
		until(() -> (server.url() + "data.php?op=org&type=05&id=3001").equals(shadowOf(o.webview).getLastLoadedUrl()));
		until(() -> new Dao(o).getProtext("web3001").contains("明理律师事务所"));

		// shown once its first page is in: the screen adds the rows from its background task
		ActivityController<AsyncListImage> c = Robolectric.buildActivity(AsyncListImage.class).create().start().resume();
		AsyncListImage pics = c.get();
		until(() -> pics.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		c.visible();
		ListView list = (ListView) pics.findViewById(R.id.list);
		assertEquals(4, Rows.now(list).size());
		// pulled down, it keeps its rows: it was given no URL to load from
		Rows.drag(list, 10, 310);
		CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		queued.await();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, Rows.now(list).size());
		Intent page = Rows.tap(pics, Rows.now(list).indexOf("创业沙龙（进行中）"));
		assertEquals(SubAll.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "img/a.png", page.getStringExtra("Url"));
		SubAll all = start(SubAll.class, page);
		until(() -> (server.url() + "img/a.png").equals(shadowOf(all.webview).getLastLoadedUrl()));
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(all).clickMenuItem(5)));

		// the intro slides: a swipe back is ignored, a swipe on shows the next slide
		FirstCome fc = start(FirstCome.class);
		ViewFlipper f = (ViewFlipper) fc.findViewById(R.id.details);
		fc.onFling(at(MotionEvent.ACTION_DOWN, 200), at(MotionEvent.ACTION_UP, 400), 1000, 0);
		assertEquals(0, f.getDisplayedChild());
		fc.onFling(at(MotionEvent.ACTION_DOWN, 400), at(MotionEvent.ACTION_UP, 200), -1000, 0);
		assertEquals(1, f.getDisplayedChild());
	}
}
