/*
 * Drives the news screens against the server and checks what they show. It covers the news tab
 * with its banner, paging, category drop-down and article intent, then the search screen opened
 * from seven different lists, then the older Info and InfoList screens with their pull gestures,
 * summary toggles and offline cache. Each test starts screens with start and acts through click,
 * type and the Rows helpers. It then reads the next started intent with next, or waits with until
 * because loading happens off the main thread. The tests share the static Gobal fields, so the
 * After method puts the network flag and the spinner property back.
 */
package com.biz.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.ent.Enter;
import com.biz.ent.entshowTab;
import com.biz.func.FuncTab;
import com.biz.func.FuncView;
import com.biz.func.FuncWebView;
import com.biz.func.Policy;
import com.biz.func.PullToRefreshListView;
import com.biz.func.Rows;
import com.biz.func.ServerPM;
import com.biz.func.ServerView;
import com.biz.func.SubView;
import com.biz.func.SubWebView;
import com.biz.func.TopicOrgTest;
import com.biz.prov.ProShowTab;
import com.biz.prov.ProTab;
import com.biz.reg.InputCode;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J12 the news tab, J16 search from each list, J17 the older news screens Info, InfoList, InfoView. */
public class NewsTest extends ServerTest {

	@After
	public void online() {
		// Gobal is static and outlives a single test, so the network flag goes back to on whatever
		// the last test left it as; otherwise a later test could start in offline mode.
		Gobal.NetOn = true;
		// The property is set only for the spinner step of the Info test; clearing it keeps it
		// from reaching the tests that follow.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void newsTabListsFiltersPagesAndOpensTheArticle() throws Exception {
		// setup runs create, start and resume, so the first page has been asked for before any
		// assertion; the controller is kept so a later step can pause and resume a screen.
		ActivityController<NewInfoView> c = Robolectric.buildActivity(NewInfoView.class).setup();
		NewInfoView news = c.get();
		// logged out: the register banner; 注册 leads to InputCode, the close button hides it
		View banner = news.findViewById(R.id.regmsg);
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(news, R.id.regnow);
		assertEquals(InputCode.class.getName(), next().getComponent().getClassName());
		click(news, R.id.regclose);
		assertEquals(View.GONE, banner.getVisibility());

		List<String> rows = Rows.titles(news);
		// The first page holds ten rows; the second page brings the total to twelve, which the
		// wait below depends on.
		assertEquals(10, rows.size());
		assertEquals("企业服务热线升级", rows.get(0));
		// the footer comes into view: the next page follows
		final PullToRefreshListView list = Rows.list(news);
		// Selecting the second-to-last adapter position brings the footer into view, and reaching
		// the footer is what requests the next page.
		list.setSelection(list.getAdapter().getCount() - 2);
		// The page arrives off the main thread, so the test polls for twelve rows instead of
		// asserting at once.
		until(() -> Rows.now(list).size() == 12);
		// After the short second page the footer switches to its no-more-data text, so no third
		// page is requested.
		assertEquals("没有更多数据了", Rows.foot(list));

		// the title opens the drop-down: 全部 and the stand-in's categories
		click(news, R.id.title);
		assertEquals(View.VISIBLE, news.findViewById(R.id.spinscroll).getVisibility());
		// The drop-down's entries are looked up by numeric id; the entry with id 3 is the category
		// whose five rows are checked next.
		TextView cat = (TextView) news.findViewById(R.id.spinlayout).findViewById(3);
		assertEquals("国内新闻", cat.getText().toString());
		Rows.touch(cat);
		// Five of the twelve loaded rows belong to this category, and they keep the list's order.
		List<String> one = Arrays.asList("企业服务热线升级", "科技成果转化签约", "Export fair opens", "创业园区新增孵化器", "中小企业发展大会召开");
		assertEquals(one, Rows.titles(news));
		assertEquals("国内新闻", text(news, R.id.title));
		// refresh keeps the category
		click(news, R.id.upgrade);
		assertEquals(one, Rows.titles(news));

		// Tapping the row at index 1 yields the article intent; its id and type extras and
		// Gobal.entid all come from that row.
		Intent art = Rows.tap(news, 1);
		assertEquals(FuncWebView.class.getName(), art.getComponent().getClassName());
		assertEquals("1010", art.getStringExtra("id"));
		assertEquals("1", art.getStringExtra("type"));
		assertEquals("1010", Gobal.entid);
		// a login made on another screen hides the banner when the tab comes back
		c = Robolectric.buildActivity(NewInfoView.class).setup();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.regmsg).getVisibility());
		login("13800000001");
		// Pausing then resuming re-runs the resume step, which has to look at the session again
		// for the banner to go.
		c.pause().resume();
		assertEquals(View.GONE, c.get().findViewById(R.id.regmsg).getVisibility());
	}

	@Test
	public void searchFromEachListFindsTheRowAndOpensItsScreen() {
		// Each case holds the list screen, the search word, the only title expected back, the
		// screen a tap on it opens, and the id that must reach both Gobal.entid and the intent.
		Object[][] cases = {
				{ NewInfoView.class, "维护", "系统维护通知", FuncWebView.class, "1009" },
				{ Policy.class, "贷款", "创业担保贷款办法", FuncWebView.class, "1102" },
				{ SubView.class, "博览会", "中小企业博览会专题", SubWebView.class, "1501" },
				{ FuncView.class, "沙龙", "创业沙龙（进行中）", FuncTab.class, "2001" },
				{ ProTab.class, "周敏", "周敏", ProShowTab.class, "302" },
				{ ServerPM.class, "律师", "明理律师事务所", ServerView.class, "3001" },
				{ Enter.class, "赵丽", "赵丽", entshowTab.class, "202" } };
		for (Object[] c : cases) {
			// The cast is unchecked because the table holds Object; every first column is an
			// Activity class.
			Activity list = start((Class<? extends Activity>) c[0]);
			// On these lists the back view opens the search screen, as the next assertion shows.
			click(list, R.id.back);
			Intent go = next();
			assertEquals(SreachView.class.getName(), go.getComponent().getClassName());
			// The search screen is started with the intent the list sent, so it gets whatever
			// extras that list put in it.
			SreachView s = start(SreachView.class, go);
			type(s, R.id.sreachtext, (String) c[1]);
			click(s, R.id.sreachbutton);
			// Exactly one row must match each word; Arrays.asList on one element gives a
			// one-element list to compare with.
			assertEquals(Arrays.asList(c[2]), Rows.titles(s));
			Intent d = Rows.tap(s, 0);
			assertEquals(((Class<?>) c[3]).getName(), d.getComponent().getClassName());
			assertEquals(c[4], Gobal.entid);
			assertEquals(c[4], d.getStringExtra("id"));
		}
	}

	@Test
	public void searchWithNoMatchShowsNothing() {
		NewInfoView news = start(NewInfoView.class);
		click(news, R.id.back);
		// Started from the news list's intent, the search screen takes the news title checked
		// next.
		final SreachView s = start(SreachView.class, next());
		assertEquals("资讯搜索", text(s, R.id.title));
		type(s, R.id.sreachtext, "没有这条");
		click(s, R.id.sreachbutton);
		// With no match, the list's footer switches to its no-data text; waiting on the footer
		// covers the reply arriving off the main thread.
		until(() -> Rows.foot(Rows.list(s)).equals("暂无数据"));
		assertEquals(0, Rows.now(Rows.list(s)).size());

		// the older Info screen: its search bar, no match, then a pull up at the end
		final Info info = start(Info.class);
		final RelativeLayout add = (RelativeLayout) info.findViewById(R.id.add);
		// Forty-one children is one spacer plus four views for each of ten rows; waiting for the
		// whole first page keeps it from overwriting the searches below.
		until(() -> add.getChildCount() == 41);
		// a match: the rebuilt list numbers its rows from the first again
		search(info, "维护");
		// One match gives the spacer plus four views, 1 + 4 = 5 children.
		until(() -> add.getChildCount() == 5);
		// The title keeps the leading space the screen writes in front of each row title.
		assertEquals(" 系统维护通知", ((TextView) add.findViewById(1)).getText().toString());
		search(info, "没有这条");
		// No match leaves a single child, the no-data text view.
		until(() -> add.getChildCount() == 1);
		assertEquals("没有数据", ((TextView) add.getChildAt(0)).getText().toString());
		// A pull up with only the no-data view present loads nothing, so the count stays at 1.
		Rows.drag(info.findViewById(R.id.ScrollView), 400, 100);
		assertEquals(1, add.getChildCount());

		// the first fetch fails, so no category is chosen; searching still works
		String url = Gobal.ConnUrl;
		// Pointing the client at a loopback port where the connection fails makes the first fetch
		// fail.
		Gobal.ConnUrl = "http://127.0.0.1:1/";
		final Info failed = start(Info.class);
		until(() -> "获取数据异常".equals(ShadowToast.getTextOfLatestToast()));
		// Put back before searching, so the searches reach the server even though this screen
		// never loaded a category.
		Gobal.ConnUrl = url;
		final RelativeLayout none = (RelativeLayout) failed.findViewById(R.id.add);
		search(failed, "没有这条");
		until(() -> none.getChildCount() == 1);
		search(failed, "维护");
		until(() -> none.getChildCount() == 5);
	}

	/**
	 * Clicks upgrade, types the word and submits; callers wait with until because the result
	 * arrives off the main thread.
	 */
	private static void search(Info info, String word) {
		click(info, R.id.upgrade);
		type(info, R.id.sreachtext, word);
		click(info, R.id.sreachbutton);
	}

	@Test
	public void infoFiltersPullsTogglesAndReadsTheCacheOffline() {
		final Info info = start(Info.class);
		final RelativeLayout add = (RelativeLayout) info.findViewById(R.id.add);
		// 4 views a row (title, toggle, summary, divider) after a spacer
		until(() -> add.getChildCount() == 41);
		// Within a row, id 1 is the title, 2 its toggle and 3 its summary, so a row n counted from
		// 0 has its title at 4n + 1.
		assertEquals(" 企业服务热线升级", ((TextView) add.findViewById(1)).getText().toString());
		// the summary toggle hides and shows the row's summary
		add.findViewById(2).performClick();
		assertEquals(View.GONE, add.findViewById(3).getVisibility());
		add.findViewById(2).performClick();
		assertEquals(View.VISIBLE, add.findViewById(3).getVisibility());

		// pull up at the bottom: the next rows after the last one
		MyScrollView sc = (MyScrollView) info.findViewById(R.id.ScrollView);
		// A large offset puts the scroll view at its bottom, so the following upward drag counts
		// as a pull up at the end.
		sc.scrollTo(0, 100000);
		// A drag from y 400 up to y 100 is the pull-up gesture.
		Rows.drag(sc, 400, 100);
		// Two more rows are added: 41 + 2 × 4 = 49.
		until(() -> add.getChildCount() == 49);
		// Id 45 is the twelfth row's title: 4 × 11 + 1 = 45.
		assertEquals(" 中小企业发展大会召开", ((TextView) add.findViewById(45)).getText().toString());
		sc.scrollTo(0, 100000);
		Rows.drag(sc, 400, 100);
		// A further pull finds no new rows, which sets isEnd.
		until(() -> info.isEnd);
		// pull down at the top: the first page again, whose pull up loads the next rows again
		sc.scrollTo(0, 0);
		// A drag from y 100 down to y 400 at the top is the pull-down gesture, which replaces the
		// list with the first page.
		Rows.drag(sc, 100, 400);
		until(() -> add.getChildCount() == 41);
		sc.scrollTo(0, 100000);
		Rows.drag(sc, 400, 100);
		// Reaching 49 again shows that pulling up still loads more after the end had been reached.
		until(() -> add.getChildCount() == 49);

		// a category from the spinner (as the platform selects it)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Spinner sp = (Spinner) info.findViewById(R.id.Spinner01);
		assertEquals("行业动态", sp.getItemAtPosition(2));
		sp.setSelection(2);
		// This category has four rows: 1 + 4 × 4 = 17 children.
		until(() -> add.getChildCount() == 17);
		((TextView) add.findViewById(5)).performClick();
		// Clicking the title with id 5, the second row's, started the article; its id extra is
		// read from that intent.
		Intent art = next();
		assertEquals("1008", art.getStringExtra("id"));
		// Starting the article screen with that intent checks that it opens.
		start(FuncWebView.class, art);

		// offline: the categories and rows cached above
		TopicOrgTest.offline();
		// A new Info screen opened offline has to fill itself from what the online runs above
		// stored.
		Info off = start(Info.class);
		assertEquals("网络不通,转到离线模式!", ShadowToast.getTextOfLatestToast());
		final RelativeLayout add2 = (RelativeLayout) off.findViewById(R.id.add);
		// Forty-nine children is twelve cached rows: 1 + 12 × 4.
		until(() -> add2.getChildCount() == 49);
		// The spinner's four entries come from the cache as well.
		assertEquals(4, ((Spinner) off.findViewById(R.id.Spinner01)).getCount());
	}

	@Test
	public void infoListPagesAndOpensTheItem() {
		InfoList il = start(InfoList.class);
		final ListView list = (ListView) il.findViewById(R.id.list);
		// The first page holds ten items.
		until(() -> list.getAdapter().getCount() == 10);
		// Selecting the last of the ten requests the next page.
		list.setSelection(9);
		until(() -> list.getAdapter().getCount() == 12);
		// Position 11 is the twelfth item; getView with no view to reuse builds it fresh so its
		// name can be read.
		assertEquals("中小企业发展大会召开", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.name)).getText());
		// performItemClick passes position and id 11 to the list's item listener, as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		Intent art = next();
		assertEquals("1001", art.getStringExtra("id"));
		start(FuncWebView.class, art);

		Intent i = new Intent();
		i.putExtra("id", "1001");
		// InfoView takes the id from its intent and loads a content address built from
		// Gobal.ConnUrl, type 01 and that id.
		InfoView v = start(InfoView.class, i);
		assertEquals(Gobal.ConnUrl + "data.php?op=content&type=01&id=1001",
				shadowOf((android.webkit.WebView) v.findViewById(R.id.webinfo)).getLastLoadedUrl());
	}
}
