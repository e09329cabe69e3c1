/*
 * Tests the topic list and topic page, then the organisation list and page, against the test
 * server and the copies the pages save. The topic page builds its sections as numbered child views
 * of R.id.listrl, which the tests count and click by id. Fetches run on AsyncTask's serial
 * executor; one test blocks it so the server can fail after the topic is in. offline() clears the
 * active network, so a later launch shows only what an earlier fetch saved, and a topic or
 * organisation never fetched shows nothing.
 */
package com.biz.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24 topics (SubView, SubWebView) and J25 service organisations (ServerPM, ServerView). */
public class TopicOrgTest extends ServerTest {

	/** The view shows a picture from the stand-in, not its layout placeholder. */
	static boolean fetched(View v) {
		// True once the image no longer shows the sicon layout picture, meaning a fetched picture
		// replaced it.
		return shown((ImageView) v) != R.drawable.sicon;
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, later launches in the test take their offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void topicListShowsBannerRowAndOpensTopicPage() {
		SubView sv = start(SubView.class);
		// Waits for two data rows: the first shows its image as a banner row, the second hides it.
		ListView list = Rows.rows(sv, 2);
		assertEquals(View.VISIBLE, Rows.row(list, 0).findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, Rows.row(list, 1).findViewById(R.id.image).getVisibility());
		// Index 1 taps the second row, whose intent carries the topic id and title.
		Intent i = Rows.tap(sv, 1);
		assertEquals(SubWebView.class.getName(), i.getComponent().getClassName());
		assertEquals("1501", i.getStringExtra("id"));
		assertEquals("中小企业博览会专题", i.getStringExtra("title"));
	}

	@Test
	public void topicPageShowsSectionsOpensEntriesAndRefreshesInPlace() {
		SubWebView p = start(SubWebView.class, new Intent().putExtra("id", "1501").putExtra("title", "t"));
		until(() -> p.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		assertEquals("中小企业博览会专题", text(p, R.id.maintitle));
		assertEquals("博览会全程报道", text(p, R.id.mainsum));
		until(() -> fetched(p.findViewById(R.id.mainimage)));
		RelativeLayout sections = (RelativeLayout) p.findViewById(R.id.listrl);
		// two section titles, four entries of title, date and divider
		assertEquals(14, sections.getChildCount());
		assertEquals(2, ((GridView) p.findViewById(R.id.imagegrid)).getAdapter().getCount());
		// Ids 2, 3 and 4 all open article 1301 with type 3, so every view of that entry carries
		// the same click.
		for (int v = 2; v <= 4; v++) {
			sections.findViewById(v).performClick();
			Intent i = next();
			assertEquals(FuncWebView.class.getName(), i.getComponent().getClassName());
			assertEquals("1301", i.getStringExtra("id"));
			assertEquals("3", i.getStringExtra("type"));
		}
		// mainsum is emptied so that its refill below can only come from the refetch that upgrade
		// starts.
		type(p, R.id.mainsum, "");
		click(p, R.id.upgrade);
		until(() -> text(p, R.id.mainsum).length() > 0);
		// Still 14 children after the refresh: the sections are rebuilt in place, not added again.
		assertEquals(14, sections.getChildCount());
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(p).clickMenuItem(5)));
	}

	@Test
	public void topicPageIsBuiltWhenItsCoverCannotBeFetched() throws Exception {
		CountDownLatch hold = new CountDownLatch(1), fetched = new CountDownLatch(1);
		// This task holds the serial executor, so the page's fetches queue behind it until hold is
		// released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		SubWebView p = start(SubWebView.class, new Intent().putExtra("id", "1501"));
		hold.countDown();
		// Queued after the page's tasks, this countdown lets the test wait until the topic fetch
		// has run before the server address is broken.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await();
		Gobal.ConnUrl = "http://127.0.0.1:1/"; // the topic is in, then the server is gone: no cover
		until(() -> p.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		// Still 14 children: a failed cover fetch does not stop the sections being built.
		assertEquals(14, ((RelativeLayout) p.findViewById(R.id.listrl)).getChildCount());
	}

	@Test
	public void topicWithManyEntriesOpensEachOne() throws Exception {
		JSONObject t = get("data.php?type=03&op=topic&id=1501");
		JSONArray data = t.getJSONArray("sub").getJSONObject(0).getJSONArray("data");
		// Appends 40 copies of the first entry to the first section; each entry adds three views,
		// hence 14 + 120 below.
		for (int i = 0; i < 40; i++)
			data.put(data.get(0));
		// Saves the enlarged topic under the key sub1501 and then goes offline, so the page is
		// built from this copy alone.
		new Dao(RuntimeEnvironment.getApplication()).updataProtext(t.toString(), "sub1501");
		offline();
		SubWebView p = start(SubWebView.class, new Intent().putExtra("id", "1501"));
		RelativeLayout sections = (RelativeLayout) p.findViewById(R.id.listrl);
		assertEquals(14 + 120, sections.getChildCount());
		sections.findViewById(132).performClick(); // the last entry, in the second section
		assertEquals("1304", next().getStringExtra("id"));
	}

	@Test
	public void topicPageOfflineShowsTheCachedCopy() {
		SubWebView on = start(SubWebView.class, new Intent().putExtra("id", "1501"));
		until(() -> on.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		String url = Gobal.ConnUrl;
		// The second launch's fetch fails, and the copy saved by the first launch must survive it.
		Gobal.ConnUrl = "http://127.0.0.1:1/"; // the server can't be reached: the copy stays
		SubWebView failed = start(SubWebView.class, new Intent().putExtra("id", "1501"));
		until(() -> failed.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		// The working address is put back before going offline, so the offline launches see the
		// normal server setting.
		Gobal.ConnUrl = url;
		offline();
		SubWebView off = start(SubWebView.class, new Intent().putExtra("id", "1501"));
		assertEquals("中小企业博览会专题", text(off, R.id.maintitle));
		RelativeLayout sections = (RelativeLayout) off.findViewById(R.id.listrl);
		assertEquals(14, sections.getChildCount());
		sections.findViewById(2).performClick();
		assertEquals("1301", next().getStringExtra("id"));
		// a topic never opened has no copy: the page stays empty
		SubWebView none = start(SubWebView.class, new Intent().putExtra("id", "1502"));
		assertEquals("", text(none, R.id.maintitle));
		assertEquals(0, ((RelativeLayout) none.findViewById(R.id.listrl)).getChildCount());
	}

	@Test
	public void orgListFiltersByCategoryAndOpensTheOrg() {
		ServerPM pm = start(ServerPM.class);
		// The unfiltered list first shows four organisations.
		ListView list = Rows.rows(pm, 4);
		RelativeLayout spin = (RelativeLayout) pm.findViewById(R.id.spinlayout);
		// Eight child views mean the category menu has been filled from the server.
		until(() -> spin.getChildCount() == 8);
		click(pm, R.id.title);
		assertEquals(View.VISIBLE, pm.findViewById(R.id.spinscroll).getVisibility());
		Rows.touch(spin.findViewById(5)); // 全部, 法律服务, 财务服务 ...
		assertEquals("财务服务", text(pm, R.id.title));
		assertEquals(View.GONE, pm.findViewById(R.id.spinscroll).getVisibility());
		assertEquals(View.GONE, pm.findViewById(R.id.outspin).getVisibility());
		// Picking a category reloads the list, which now holds two rows.
		Rows.rows(pm, 2);
		View r = Rows.row(list, 0);
		assertEquals("Bright Accounting", ((TextView) r.findViewById(R.id.name)).getText().toString());
		assertEquals("财务服务", ((TextView) r.findViewById(R.id.type)).getText().toString());
		Intent i = Rows.tap(pm, 1);
		assertEquals(ServerView.class.getName(), i.getComponent().getClassName());
		assertEquals("3002", i.getStringExtra("id"));
		// Tapping a row also stores the chosen id in Gobal.entid.
		assertEquals("3002", Gobal.entid);
		// The back button opens the search screen with type 6 and this list's URL instead of
		// closing.
		click(pm, R.id.back);
		Intent s = next();
		assertEquals(com.biz.main.SreachView.class.getName(), s.getComponent().getClassName());
		assertEquals("6", s.getStringExtra("type"));
		assertEquals(pm.URL, s.getStringExtra("url"));
	}

	@Test
	public void orgPageShowsTheOrgAndDials() {
		ServerView v = start(ServerView.class, new Intent().putExtra("id", "3001"));
		// Waits until text0 is filled, meaning the organisation's data has arrived.
		until(() -> text(v, R.id.text0).length() > 0);
		assertEquals("明理律师事务所", text(v, R.id.text0));
		assertEquals("所属分类:法律服务", text(v, R.id.text1));
		assertEquals("所在地区:市中心区", text(v, R.id.text2));
		assertEquals("合同审查、劳动纠纷、知识产权", text(v, R.id.text3));
		assertEquals("明理律师事务所成立于2005年。", text(v, R.id.text4));
		until(() -> fetched(v.findViewById(R.id.img0)));
		click(v, R.id.but0);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial button starts ACTION_CALL with a tel: URI.
		assertTrue(call.getData().toString().startsWith("tel:"));
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(v).clickMenuItem(5)));
		// a failed fetch keeps the copy that the next offline launch shows
		Gobal.ConnUrl = "http://127.0.0.1:1/";
		ServerView failed = start(ServerView.class, new Intent().putExtra("id", "3001"));
		until(() -> failed.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		offline();
		// The offline launch shows the name from the copy the first fetch saved.
		assertEquals("明理律师事务所", text(start(ServerView.class, new Intent().putExtra("id", "3001")), R.id.text0));
	}

	@Test
	public void orgPageOfflineWithoutCopyWarnsAndShowsNothing() {
		offline();
		ServerView v = start(ServerView.class, new Intent().putExtra("id", "3002"));
		// With no copy and no network, the page warns and keeps its loading overlay up.
		assertEquals("网络状态不正常，请检查", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, v.findViewById(R.id.loadlayout).getVisibility());
		assertTrue(!fetched(v.findViewById(R.id.img0)));
		// Nothing is started, and the image keeps its placeholder.
		assertNull(next());
	}
}
