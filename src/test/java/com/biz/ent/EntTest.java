package com.biz.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.func.Rows;
import com.biz.func.ServerView;
import com.biz.main.Gobal;
import com.biz.main.MainTab;
import com.biz.main.R;
import com.biz.reg.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J26 entrepreneurs: the lists, the profile with follow, the messages tab, entmore and entcompany. */
public class EntTest extends ServerTest {

	@Test
	public void listsShowEntrepreneursAndOpenTheProfile() {
		MainTab main = start(MainTab.class, new Intent().putExtra("PageNum", 6));
		assertEquals(MainTab.TAB_PRO, main.getTabHost().getCurrentTabTag());
		entTab tabs = start(entTab.class);
		click(tabs, R.id.radio_button1);
		assertEquals(entTab.TAB_MES, tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.radio_button2);
		assertEquals(entTab.TAB_TOUCH, tabs.getTabHost().getCurrentTabTag());

		ListView all = Rows.rows(start(Enter.class), 3);
		assertEquals("Chen Ming", Rows.now(all).get(0));
		assertEquals("建国机械制造有限公司", ((TextView) Rows.row(all, 2).findViewById(R.id.used)).getText().toString());
		assertEquals("董事长", ((TextView) Rows.row(all, 2).findViewById(R.id.type)).getText().toString());
		assertEquals("赵丽", Rows.now(Rows.rows(start(fament.class), 2)).get(1));
		hotent top = start(hotent.class);
		assertEquals("王建国", Rows.now(Rows.rows(top, 2)).get(1));
		Intent i = Rows.tap(top, 1);
		assertEquals(entshowTab.class.getName(), i.getComponent().getClassName());
		assertEquals("201", Gobal.entid);
		// the profile's third tab is the messages with that person
		entshowTab show = start(entshowTab.class, i);
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(show).clickMenuItem(5)));
		click(show, R.id.radio_button2);
		assertEquals(entshowTab.TAB_TOUCH, show.getTabHost().getCurrentTabTag());
	}

	@Test
	public void profileShowsThePersonAndTheOrganisation() {
		Gobal.entid = "201";
		entindex p = start(entindex.class);
		until(() -> text(p, R.id.text0).length() > 0);
		assertEquals("王建国", text(p, R.id.text0));
		assertEquals("董事长", text(p, R.id.text1));
		assertEquals("建国机械制造有限公司", text(p, R.id.text2));
		assertEquals("从事机械制造二十年。", text(p, R.id.text5));
		RelativeLayout tags = (RelativeLayout) p.findViewById(R.id.layout0);
		assertEquals("出口", ((TextView) ((RelativeLayout) tags.findViewById(2)).getChildAt(0)).getText().toString());
		click(p, R.id.text4);
		Intent org = next();
		assertEquals(ServerView.class.getName(), org.getComponent().getClassName());
		assertEquals("3003", org.getStringExtra("id"));
	}

	@Test
	public void followAsksToLogInThenFollowsAndShowsItOnReturn() throws Exception {
		Gobal.entid = "202";
		entindex out = start(entindex.class);
		until(() -> text(out, R.id.text0).length() > 0);
		click(out, R.id.but0);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		login("13800000001");
		entindex p = start(entindex.class);
		until(() -> text(p, R.id.text0).length() > 0);
		click(p, R.id.but0);
		until(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(get("data.php?type=user&op=my_follow_list&session_id=" + Gobal.sessionid).toString().contains("\"id\":\"202\""));

		entindex again = start(entindex.class);
		until(() -> text(again, R.id.text0).length() > 0);
		assertEquals(R.drawable.unfollowher, shown((ImageButton) again.findViewById(R.id.but0)));
		click(again, R.id.but0);
		until(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.followher, shown((ImageButton) again.findViewById(R.id.but0)));
	}

	@Test
	public void moreAndCompanyShowTheProfileAndTheCompany() {
		Gobal.entid = "201";
		Gobal.orgid = "3003";
		entmore more = start(entmore.class);
		until(() -> text(more, R.id.protop).length() > 0);
		assertEquals("  王建国", text(more, R.id.protop));
		assertEquals("从事机械制造二十年。", text(more, R.id.protext));
		entcompany co = start(entcompany.class);
		until(() -> text(co, R.id.protop).length() > 0);
		assertEquals("  创新技术服务中心", text(co, R.id.protop));
		assertEquals("为企业提供技术服务。", text(co, R.id.protext));
	}
}
