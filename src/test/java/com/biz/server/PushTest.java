/*
 * Checks the GoMain service and the PushWebView page. GoMain runs a background loop thread that
 * polls get_push and posts a notification, and tapping that notification opens PushWebView. Tests
 * shorten the static GoMain.timer so that polls come quickly. Because both the loop thread and
 * that static outlive a single test, the @After hook ends the loops and resets the timer.
 * Gobal.ConnUrl and Gobal.sessionid are statics the app reads, and the tests change them to steer
 * it.
 */
package com.biz.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.biz.ServerTest;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;
import com.biz.main.welcome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J37 push: GoMain polls the stand-in and raises a notification; its tap opens PushWebView. */
public class PushTest extends ServerTest {

	/** The poll loop ends when its sleep is interrupted; otherwise it would go on polling the next test's server. */
	@After
	public void stopPolling() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Loop threads are matched by the GoMain$ class-name prefix, which covers the
			// service's inner and anonymous classes.
			if (t.getClass().getName().startsWith(GoMain.class.getName() + "$")) {
				t.interrupt();
				// This waits up to 15 seconds; a loop that ignored the interrupt fails the test
				// here.
				t.join(15000);
				assertFalse(t.isAlive());
			}
		}
		// Puts the static back to 3000 so that a test's shortened interval does not carry over.
		GoMain.timer = 3000;
	}

	private static long polls() {
		// Counts completed polls by the noti ok messages logged under startBG, which ShadowLog
		// keeps for the whole test.
		return ShadowLog.getLogsForTag("startBG").stream().filter(l -> l.msg.equals("noti ok")).count();
	}

	private static long loops() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(GoMain.class.getName() + "$")).count();
	}

	/** Taps the notification on screen and returns the Intent it starts. */
	private static Intent tap(NotificationManager nm) throws Exception {
		// send() fires the content PendingIntent as a tap would, and next() then yields the Intent
		// it started.
		shadowOf(nm).getNotification(1).contentIntent.send();
		return next();
	}

	@Test
	public void newPushesRaiseANotificationEachThatOpensTheirItem() throws Exception {
		GoMain.timer = 50;
		Robolectric.buildService(GoMain.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
		assertEquals("新政策发布", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());
		Intent open = tap(nm);
		assertEquals(PushWebView.class.getName(), open.getComponent().getClassName());
		assertEquals("1401", open.getStringExtra("id"));
		assertEquals("1", open.getStringExtra("type"));

		// Nothing new: the following polls raise nothing.
		nm.cancelAll();
		// Three more logged polls that leave the manager empty show that a push already shown is
		// not raised again.
		long seen = polls();
		until(() -> polls() >= seen + 3);
		assertEquals(0, shadowOf(nm).size());

		// A time far ahead of the seed's pushes makes this the newest push, so the next poll
		// returns it.
		server.addPush("2099-01-01 08:00:00", "1001", "0", "第二条");
		until(() -> shadowOf(nm).size() == 1);
		assertEquals("第二条", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());
		open = tap(nm);
		assertEquals("1001", open.getStringExtra("id"));
		PushWebView page = start(PushWebView.class, open);
		// A type 0 push opens the page with the used button hidden; the last test shows that type
		// 1 keeps that button for favourites.
		assertEquals(View.GONE, page.findViewById(R.id.used).getVisibility());
	}

	@Test
	public void oneLoopPerServiceOutlivesABadReplyAndEndsWithTheService() throws Exception {
		GoMain.timer = 50;
		String url = Gobal.ConnUrl;
		// The trailing # turns whatever GoMain appends into a fragment, so every poll gets this
		// same page.
		Gobal.ConnUrl = url + "data.php?op=content&type=01&id=1401#"; // an HTML page, not JSON
		ServiceController<GoMain> c = Robolectric.buildService(GoMain.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, loops());
		// Three logged get_push requests, all answered with HTML, show that the loop survived the
		// failed parses.
		until(() -> ShadowLog.getLogsForTag("startBG").stream().filter(l -> l.msg.contains("get_push")).count() >= 3);
		Gobal.ConnUrl = url;
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Restoring the URL lets the same loop post the pending push.
		until(() -> shadowOf(nm).size() == 1);
		c.destroy();
		// Destroying the service ends the loop without needing the @After interrupt.
		until(() -> loops() == 0);
	}

	@Test
	public void pushPageShowsTheItemKeepsItAsFavouriteAndGoesBackToWelcome() throws Exception {
		PushWebView page = start(PushWebView.class, new Intent().putExtra("id", "1401").putExtra("type", "1"));
		// The type 1 from the Intent appears padded to 01 in the loaded content URL.
		assertEquals(server.url() + "data.php?op=content&type=01&id=1401", shadowOf((WebView) page.findViewById(R.id.webinfo)).getLastLoadedUrl());
		click(page, R.id.used);
		assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
		Gobal.sessionid = new JSONObject(new SrvConn().getJson(server.url() + "data.php?type=user&op=login&mobile=13800000001&passwd=123456")).getString("session_id");
		assertEquals("收藏成功", laterToast(() -> click(page, R.id.used)));
		JSONObject fav = new JSONObject(new SrvConn().getJson(server.url() + "data.php?type=user&op=get_fav&session_id=" + Gobal.sessionid)).getJSONArray("data").getJSONObject(0);
		assertEquals("1401", fav.getString("id"));
		assertEquals("01", fav.getString("fav_type"));
		click(page, R.id.back);
		assertEquals(welcome.class.getName(), next().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
