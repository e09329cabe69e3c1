/*
 * Exercises the expert section against the test server: ProTab's category dropdown and tabs, the
 * ProList and ProPoint rows, the committee pages ProIndex, Proinv and ProinvView, and the
 * proshowindex profile with its follow and call buttons. Several screens take their selection from
 * the shared fields Gobal.tabcid and Gobal.entid rather than from extras, so tests set or check
 * those fields between starts. Navigation is checked through next(), which gives the intent a tap
 * started, and start can replay that intent as the following screen.
 */
package com.biz.prov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.func.FuncWebView;
import com.biz.func.Rows;
import com.biz.func.ServerView;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SreachView;
import com.biz.msg.MsgIndex;
import com.biz.reg.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J27 experts: ProTab with its categories and tabs, the profile with follow, the committee pages. */
public class ExpertTest extends ServerTest {

	@Test
	public void categoryPicksTheExpertsAndARowOpensTheProfile() {
		ProTab tab = start(ProTab.class);
		RelativeLayout spin = (RelativeLayout) tab.findViewById(R.id.spinlayout);
		// The dropdown fills in the background, so the test waits for its six children before
		// tapping one.
		until(() -> spin.getChildCount() == 6);
		click(tab, R.id.bannertitle);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.spinscroll).getVisibility());
		// Category views are looked up by numeric id; id 3 is the second of the three categories
		// the comment names.
		Rows.touch(spin.findViewById(3)); // 全部, 管理咨询, 技术创新
		assertEquals("管理咨询", text(tab, R.id.bannertitle));
		assertEquals(View.GONE, tab.findViewById(R.id.outspin).getVisibility());
		// Picking a category hides the dropdown, shows the category's name in the banner and
		// stores its id in Gobal.tabcid.
		assertEquals("1", Gobal.tabcid);
		assertEquals(ProTab.TAB_MES, tab.getTabHost().getCurrentTabTag());
		// The first radio button switches from the TAB_MES tab to TAB_TOUCH, which also shows the
		// second banner title.
		click(tab, R.id.radio_button1);
		assertEquals(ProTab.TAB_TOUCH, tab.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bannertitle2).getVisibility());
		click(tab, R.id.used);
		assertEquals(ProIndex.class.getName(), next().getComponent().getClassName());
		click(tab, R.id.back);
		assertEquals(SreachView.class.getName(), next().getComponent().getClassName());

		// the list tab, restarted by the category tap, as the tab starts it
		ProList pl = start(ProList.class);
		// Waits for two rows. Tapping the second row stores that expert's id in Gobal.entid
		// instead of an extra and opens ProShowTab.
		Rows.rows(pl, 2);
		Intent i = Rows.tap(pl, 1);
		assertEquals(ProShowTab.class.getName(), i.getComponent().getClassName());
		assertEquals("301", Gobal.entid);
	}

	@Test
	public void articlesOpenInTheArticlePage() {
		ProPoint pp = start(ProPoint.class);
		Rows.rows(pp, 2);
		Intent i = Rows.tap(pp, 0);
		// Article rows pass their own id and the type "6" to FuncWebView as string extras.
		assertEquals(FuncWebView.class.getName(), i.getComponent().getClassName());
		assertEquals("1202", i.getStringExtra("id"));
		assertEquals("6", i.getStringExtra("type"));
	}

	@Test
	public void committeePageShowsTheServerTextAndCalls() {
		ProIndex p = start(ProIndex.class);
		// The committee text arrives from the server, so the test waits for it; R.id.protel then
		// starts a call intent.
		until(() -> text(p, R.id.protext).length() > 0);
		assertTrue(text(p, R.id.protext).startsWith("专家委员会由来自管理咨询"));
		click(p, R.id.protel);
		assertEquals(Intent.ACTION_CALL, next().getAction());
	}

	@Test
	public void profileShowsTheExpertWithOrganisationCallAndMessages() {
		// The profile takes the expert to show from Gobal.entid, not from its intent.
		Gobal.entid = "302";
		proshowindex p = start(proshowindex.class);
		until(() -> text(p, R.id.text2).length() > 0);
		assertEquals("周敏", text(p, R.id.text0));
		assertEquals("研究员", text(p, R.id.text1));
		assertEquals("专利布局、技术转移", text(p, R.id.text2));
		assertEquals("创新研究院", text(p, R.id.text4));
		assertEquals("专注技术创新与知识产权。", text(p, R.id.text5));
		// Tapping the organisation name opens ServerView with the organisation's id.
		click(p, R.id.text4);
		Intent org = next();
		assertEquals(ServerView.class.getName(), org.getComponent().getClassName());
		assertEquals("3001", org.getStringExtra("id"));
		click(p, R.id.but1);
		assertEquals(Intent.ACTION_CALL, next().getAction());

		ProShowTab tab = start(ProShowTab.class);
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(tab).clickMenuItem(5)));
		click(tab, R.id.radio_button2);
		assertEquals(ProShowTab.TAB_TOUCH, tab.getTabHost().getCurrentTabTag());
		// The message tab starts MsgIndex with the expert as partner; R.id.rh is hidden on that
		// screen.
		MsgIndex m = start(MsgIndex.class, new Intent().putExtra("id", Gobal.entid));
		assertEquals(View.GONE, m.findViewById(R.id.rh).getVisibility());
	}

	@Test
	public void followAsksToLogInThenFollowsAndShowsItOnReturn() throws Exception {
		Gobal.entid = "301";
		proshowindex out = start(proshowindex.class);
		until(() -> text(out, R.id.text0).length() > 0);
		// While logged out, the follow button only starts Login.
		click(out, R.id.but0);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		login("13800000002");
		proshowindex p = start(proshowindex.class);
		until(() -> text(p, R.id.text0).length() > 0);
		click(p, R.id.but0);
		until(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		proshowindex again = start(proshowindex.class);
		until(() -> text(again, R.id.text0).length() > 0);
		// After following, a freshly opened profile shows the unfollow image. Tapping it again
		// unfollows, and the server's follow list for this session is empty afterwards.
		assertEquals(R.drawable.unfollowher, shown((ImageButton) again.findViewById(R.id.but0)));
		click(again, R.id.but0);
		until(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, get("data.php?type=user&op=my_follow_list&session_id=" + Gobal.sessionid).getInt("count"));
	}

	@Test
	public void committeeOfManyMembersIsListedOffline() throws Exception {
		// Writes 130 members into the local Dao cache under "502", then removes the active network
		// so that Proinv has to build its list from the cache.
		JSONArray members = new JSONArray();
		for (int i = 0; i < 130; i++)
			members.put(new JSONObject().put("id", "" + i).put("icon", "").put("realname", "E" + i).put("summary", ""));
		Context app = RuntimeEnvironment.getApplication();
		new Dao(app).updataProtext(new JSONArray().put(new JSONObject().put("name", "委员").put("data", members)).toString(), "502");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Proinv inv = start(Proinv.class);
		// The test taps the view with id 1 + 4 * 130 = 521, and it opens member id "129", the last
		// of the 130. This shows that view numbering carries on across a long list.
		inv.findViewById(1 + 4 * 130).performClick();
		assertEquals("129", next().getStringExtra("id"));
	}

	@Test
	public void committeeListOpensOneMember() {
		Proinv inv = start(Proinv.class);
		RelativeLayout add = (RelativeLayout) inv.findViewById(R.id.add);
		// Fourteen children once the server answers. Ids 6, 8 and 10 are the group heading, a
		// member's name line and the view that opens that member.
		until(() -> add.getChildCount() == 14);
		assertEquals(" 委员", ((TextView) add.findViewById(6)).getText().toString());
		assertEquals("专家名称:周敏", ((TextView) add.findViewById(8)).getText().toString());
		add.findViewById(10).performClick();
		Intent i = next();
		assertEquals(ProinvView.class.getName(), i.getComponent().getClassName());
		assertEquals("302", i.getStringExtra("id"));
		// ProinvView shows the member's group and name together in R.id.protop, and the summary
		// below.
		ProinvView v = start(ProinvView.class, i);
		until(() -> text(v, R.id.protop).length() > 0);
		assertEquals("【委员】  周敏", text(v, R.id.protop));
		assertEquals("专注技术创新与知识产权。", text(v, R.id.protext));
	}
}
