/*
 * Checks a logged-in user's favourites: an article favourited from its own screen appears, a
 * refresh picks up a second one, and a tapped row opens that article. Removing the favourite there
 * drops it from the stored list and, after a pull down, from the rows.
 */
package com.biz.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.biz.ServerTest;
import com.biz.func.FuncWebView;
import com.biz.func.Rows;
import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.Arrays;

import org.junit.Test;

/** J15 the favourites list: rows, refresh, a row opens the article, which removes it. */
public class FavouriteTest extends ServerTest {

	@Test
	public void favouritesListRefreshesAndARowRemovesIt() throws Exception {
		login("13800000002");
		Intent art = new Intent();
		art.putExtra("id", "1101");
		art.putExtra("type", "4");
		// The used button on the article screen favourites it; laterToast waits for the toast the
		// post ends with.
		laterToast(() -> click(start(FuncWebView.class, art), R.id.used));

		MyFaver f = start(MyFaver.class);
		assertEquals(Arrays.asList("小微企业税收优惠政策"), Rows.titles(f));
		assertEquals("检测到有新版本,请转到设置界面更新软件!", laterToast(() -> shadowOf(f).clickMenuItem(5)));
		art.putExtra("id", "1009");
		art.putExtra("type", "1");
		laterToast(() -> click(start(FuncWebView.class, art), R.id.used));
		click(f, R.id.upgrade);
		assertEquals(Arrays.asList("系统维护通知", "小微企业税收优惠政策"), Rows.titles(f));

		Intent open = Rows.tap(f, 1);
		// A row opens with type 0 and puts 04 in Gobal.entid; the stored type of the 1101 article,
		// type 4, becomes 04.
		assertEquals("0", open.getStringExtra("type"));
		assertEquals("04", Gobal.entid);
		FuncWebView w = start(FuncWebView.class, open);
		assertEquals("取消收藏成功", laterToast(() -> click(w, R.id.used)));
		// Rows.favs lists what is still stored as id:type; article 1009 with type 1 shows as
		// 1009:01.
		assertEquals(Arrays.asList("1009:01"), Rows.favs());
		// pulled down, the list reloads
		Rows.drag(Rows.list(f), 10, 310);
		assertEquals(Arrays.asList("系统维护通知"), Rows.titles(f));
	}
}
