package com.biz;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.SrvConn;
import com.biz.stub.StubServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: a fresh stand-in server per test, the app pointed at it, logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Gobal.ConnUrl = server.url();
		Gobal.sessionid = "";
		Gobal.tempsessionid = "";
		Gobal.mobi = "";
		Gobal.entid = "";
		Gobal.tabcid = "";
		Gobal.version = "1.9"; // the stand-in offers 1.10, newer only when compared part by part
		Gobal.scwidth = 480;
		Gobal.scheight = 800;
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The stand-in's reply to a call made directly: Gobal.ConnUrl + "data.php?..." or "data_activity.php?...". */
	public static JSONObject get(String call) throws Exception {
		return new JSONObject(new SrvConn().getJson(Gobal.ConnUrl + call));
	}

	/** The stand-in's session for a seeded account (password 123456), as Login gets it. */
	protected static String session(String mobile) throws Exception {
		return get("data.php?type=user&op=login&mobile=" + mobile + "&passwd=123456").getString("session_id");
	}

	/** Logs a seeded account in as Login leaves it: the session and the mobile in Gobal. */
	protected static void login(String mobile) throws Exception {
		Gobal.sessionid = session(mobile);
		Gobal.mobi = mobile;
	}

	/** Runs the main looper until the condition holds (background tasks are real threads). */
	public static void until(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The device's media scanner, which the platform asks about a camera's file:// output; it answers with the file's Uri. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The toast that a tap's background work shows: none while the tap holds the main thread, then its text. */
	protected static String laterToast(Runnable tap) {
		ShadowToast.reset();
		tap.run();
		assertNull("shown before the main thread was free", ShadowToast.getTextOfLatestToast());
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the dialog on screen, "" if none. */
	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence m = d == null || !d.isShowing() ? null : shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}

	/** Taps a button of the dialog on screen; the dialog runs its listener from the main looper. */
	protected static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The resource the button shows. */
	protected static int shown(ImageView b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The next activity the app started, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The class of the next activity the app started, or null. */
	protected static String nextClass() {
		Intent i = next();
		return i == null ? null : i.getComponent().getClassName();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
