package com.biz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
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
		Gobal.version = "1.0";
		Gobal.scwidth = 480;
		Gobal.scheight = 800;
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The stand-in's session for a seeded account (password 123456), as Login gets it. */
	protected static String session(String mobile) throws Exception {
		return new JSONObject(new SrvConn().getJson(Gobal.ConnUrl + "data.php?type=user&op=login&mobile=" + mobile + "&passwd=123456")).getString("session_id");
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

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The next activity the app started, or null. */
	protected static Intent next() {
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
