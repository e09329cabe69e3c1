/*
 * Drives the policy list and the article page against the running test server. A policy row's tap
 * carries the article id and type into FuncWebView, which turns them into a content URL. The
 * favourite button needs a session before the server keeps the entry. A page confirm dialog must
 * still answer its JsResult when it is dismissed with Back.
 */
package com.biz.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.biz.ServerTest;
import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 the policy tab and J14 the article page with its favourite button. */
public class ArticleTest extends ServerTest {

	@Test
	public void policyRowOpensItsArticlePage() {
		Policy p = start(Policy.class);
		assertEquals("政策信息", text(p, R.id.title));
		assertEquals(Arrays.asList("创业担保贷款办法", "小微企业税收优惠政策"), Rows.titles(p));
		// Index 1 is the second data row, because tap adds the header count; the returned Intent
		// is the screen the tap started.
		Intent art = Rows.tap(p, 1);
		assertEquals("1101", art.getStringExtra("id"));
		assertEquals("4", art.getStringExtra("type"));

		FuncWebView w = start(FuncWebView.class, art);
		// The intent carried type 4 but the page asks for type=01, so the URL's type is not the
		// intent's value passed through.
		assertEquals(Gobal.ConnUrl + "data.php?op=content&type=01&id=1101", shadowOf((WebView) w.findViewById(R.id.webinfo)).getLastLoadedUrl());
	}

	@Test
	public void favouriteNeedsALoginThenIsKeptWithItsType() throws Exception {
		Intent art = new Intent();
		art.putExtra("id", "1010");
		art.putExtra("type", "1");
		FuncWebView w = start(FuncWebView.class, art);
		click(w, R.id.used);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());

		login("13800000001");
		// A fresh page is started after login rather than reusing w; the toast comes only after
		// the server answers, hence laterToast.
		assertEquals("收藏成功", laterToast(() -> click(start(FuncWebView.class, art), R.id.used)));
		// The intent's type 1 is kept as fav_type 01, so the single favourite reads 1010:01.
		assertEquals(Arrays.asList("1010:01"), Rows.favs());
	}

	@Test
	public void confirmDismissedWithTheBackKeyAnswersThePage() {
		FuncWebView w = start(FuncWebView.class, new Intent().putExtra("id", "1101").putExtra("type", "4"));
		JsResult r = new JsResult(null);
		shadowOf((WebView) w.findViewById(R.id.webinfo)).getWebChromeClient().onJsConfirm(null, "", "删除?", r);
		// Back must cancel the result rather than leave the page waiting on it.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Idling runs the work the dismiss posted to the main looper, which the cancelled check
		// depends on.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(r).wasCancelled());
	}
}
