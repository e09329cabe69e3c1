/*
 * Tests the home screens: the MoreWin8 tiles, the MainTab tab host and the older bizGrid grid.
 * Screens start with a result extra, 0 for a normal launch and -1 for a failed login. Tiles and
 * grid items open MainTab with a PageNum extra, and MainTab maps each PageNum to a tab tag. Logged
 * out, member features show a toast or dialog and open Login; after login() the same taps open the
 * member screens. Exit asks first and kills the process only on the positive button.
 */
package com.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.biz.ServerTest;
import com.biz.func.MyFuncTab;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.msg.MsgShow;
import com.biz.reg.Login;
import com.biz.reg.ModiInfo;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** J2 home tiles MoreWin8, J3 MainTab, J4 the old home grid bizGrid. */
public class HomeTest extends ServerTest {

	private static Intent home() {
		// Result 0 is the normal home launch, against the -1 that oldGrid uses for a failed login.
		return new Intent().putExtra("result", 0);
	}

	@Test
	public void tilesOpenTheirSectionsAndScreens() throws Exception {
		MoreWin8 w = start(MoreWin8.class, home());
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(w).clickMenuItem(5)));
		int[] tiles = { R.id.morebutton1, R.id.morebutton2, R.id.morebutton3, R.id.morebutton4, R.id.morebutton5, R.id.morebutton6, R.id.morebutton7 };
		// The tiles do not follow page order: the first tile opens page 4 and the fifth opens page
		// 0.
		int[] pages = { 4, 5, 6, 1, 0, 3, 2 };
		for (int i = 0; i < tiles.length; i++) {
			click(w, tiles[i]);
			Intent tab = next();
			assertEquals(MainTab.class.getName(), tab.getComponent().getClassName());
			assertEquals(pages[i], tab.getExtras().getInt("PageNum"));
		}
		click(w, R.id.morebutton0);
		assertEquals(Login.class.getName(), nextClass());
		// Logged out, the messages link both shows a toast and opens Login.
		click(w, R.id.morelit1);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), nextClass());
		click(w, R.id.morelit0);
		assertEquals(About.class.getName(), nextClass());
		click(w, R.id.morelit2);
		assertEquals(Setting.class.getName(), nextClass());
		login("13800000001");
		click(w, R.id.morebutton0);
		assertEquals(MemberCenter.class.getName(), nextClass());
		click(w, R.id.morelit1);
		assertEquals(MsgShow.class.getName(), nextClass());

		click(w, R.id.morelit4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
		// The negative button closes the dialog without killing the process.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		click(w, R.id.morelit4);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void clearCacheEmptiesDatabaseAndPictures() throws Exception {
		MoreWin8 w = start(MoreWin8.class, home());
		Dao dao = new Dao(w);
		// Saving a row makes sure Biz.db exists on disk before the clear.
		dao.SaveLocalData("data.php?op=list", "{}");
		dao.closeDb();
		File db = w.getDatabasePath("Biz.db");
		File pics = new File(Environment.getExternalStorageDirectory(), "DCIM/bizplus");
		pics.mkdirs();
		new File(pics, "1.png").createNewFile();
		new File(pics, "2.png").createNewFile();
		assertTrue(db.exists());
		click(w, R.id.morelit3);
		// The clear is over once its progress dialog pd has closed.
		until(() -> !w.pd.isShowing());
		assertFalse(db.exists());
		assertEquals(0, pics.list().length);
	}

	@Test
	public void resumeOffersNewMessagesOnce() throws Exception {
		login("13800000001");
		get("data.php?type=user&op=send_pm&session_id=" + session("13800000002") + "&to_userid=101&msg=hello");
		ActivityController<MoreWin8> c = Robolectric.buildActivity(MoreWin8.class, home()).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的新的消息,请点击确认查看!", shadowOf(ask).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MsgShow.class.getName(), nextClass());
		// Back from the messages: nothing new since, so no second offer.
		MoreWin8 w = c.get();
		// backString is emptied so the wait below sees only the reply to the second resume's
		// check.
		w.backString = "";
		c.pause().resume();
		until(() -> !w.backString.equals(""));
		assertEquals(0, new JSONObject(w.backString).getInt("count"));
		// The same dialog object means no second offer was shown.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mainTabBarSwitchesSectionsAndMarksTheChosenIcon() {
		MainTab m = start(MainTab.class, new Intent().putExtra("PageNum", 0));
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button0 };
		String[] tags = { MainTab.TAB_MES, MainTab.TAB_MYDIS, MainTab.TAB_TOUCH, MainTab.TAB_HOME };
		int[] lit = { R.drawable.picon1, R.drawable.picon2, R.drawable.picon3, R.drawable.picon0 };
		for (int i = 0; i < buttons.length; i++) {
			click(m, buttons[i]);
			assertEquals(tags[i], m.getTabHost().getCurrentTabTag());
			assertEquals(lit[i], icon(m, buttons[i]));
			// radio_button1 shows picon1 only while it is chosen; any other choice resets it to
			// icon1.
			assertEquals(i == 0 ? R.drawable.picon1 : R.drawable.icon1, icon(m, R.id.radio_button1));
		}
		// PageNum does not map to tabs in order: 2 opens the touch tab and 3 the mydis tab, while
		// 10 and 12 reach the register and enterprise tags.
		int[] pages = { 1, 2, 3, 4, 5, 6, 10, 12 };
		String[] pageTags = { MainTab.TAB_MES, MainTab.TAB_TOUCH, MainTab.TAB_MYDIS, MainTab.TAB_MORE, MainTab.TAB_SER, MainTab.TAB_PRO, MainTab.TAB_REG, MainTab.TAB_ENT };
		for (int i = 0; i < pages.length; i++) {
			MainTab p = start(MainTab.class, new Intent().putExtra("PageNum", pages[i]));
			assertEquals(pageTags[i], p.getTabHost().getCurrentTabTag());
		}
		// radio_button4 finishes MainTab instead of switching tabs.
		click(m, R.id.radio_button4);
		assertTrue(m.isFinishing());
	}

	private static int icon(MainTab m, int id) {
		// Index 1 of the compound drawables is the top one; its creating resource id tells which
		// icon is lit.
		return ((ShadowDrawable) shadowOf(((RadioButton) m.findViewById(id)).getCompoundDrawables()[1])).getCreatedFromResId();
	}

	@Test
	public void mainTabMenuOpensScreensAndChecksForUpdate() {
		MainTab m = start(MainTab.class, new Intent().putExtra("PageNum", 0));
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(m).clickMenuItem(5)));
		// Setting Gobal.version to 1.10 turns the same menu item's answer into the up-to-date
		// message.
		Gobal.version = "1.10";
		assertEquals("你的 商+ 是最新版本", laterToast(() -> shadowOf(m).clickMenuItem(5)));
		int[] items = { 2, 3, 4, 6 };
		Class<?>[] opened = { Login.class, MyFuncTab.class, MyFaver.class, Setting.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(m).clickMenuItem(items[i]);
			assertEquals(opened[i].getName(), nextClass());
		}
		// Menu item 7 finishes MainTab.
		shadowOf(m).clickMenuItem(7);
		assertTrue(m.isFinishing());
	}

	@Test
	public void oldGridOpensSectionsProfileAndLogin() throws Exception {
		// result -1 (login failed) shows the login link and opens Login.
		// bizGrid zooms its window in; Robolectric's stand-in animation can't run on a window's root view.
		ShadowView.setUseRealViewAnimations(true);
		try {
			// The finally block restores the default so other tests keep Robolectric's usual view
			// animations.
			oldGrid();
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	private void oldGrid() throws Exception {
		// Result -1 shows the failure toast, opens Login and leaves the login link visible.
		bizGrid failed = start(bizGrid.class, new Intent().putExtra("result", -1));
		assertEquals(Login.class.getName(), nextClass());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.clicklogin).getVisibility());
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());

		bizGrid g = start(bizGrid.class, home());
		GridView grid = (GridView) g.findViewById(R.id.gridview);
		assertEquals(View.GONE, g.findViewById(R.id.clicklogin).getVisibility());
		for (int pos = 0; pos < 7; pos++) {
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
			Intent tab = next();
			assertEquals(MainTab.class.getName(), tab.getComponent().getClassName());
			assertEquals(pos, tab.getExtras().getInt("PageNum"));
		}
		// Position 9 needs no view; logged out, it shows a dialog and starts nothing.
		grid.performItemClick(null, 9, 9);
		assertEquals("请先登陆!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(next());
		click(g, R.id.clicklogin);
		assertEquals(Login.class.getName(), nextClass());
		login("13800000001");
		// After login the same position opens ModiInfo.
		grid.performItemClick(null, 9, 9);
		assertEquals(ModiInfo.class.getName(), nextClass());
	}
}
