/*
 * Helpers the account tests share on top of ServerTest: waiting for a started activity, capturing
 * the message of the next alert, logging in through the Login screen, asking the server for a
 * log-in state directly, and reading the local UserInfo table. All of them poll through until, so
 * each call returns only once the app's background work has produced the awaited result.
 */
package com.biz.reg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import com.biz.ServerTest;
import com.biz.main.R;
import com.biz.main.SqlCon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the account tests share: wait for the next screen or message, log in through Login. */
abstract class AccountSteps extends ServerTest {

	/** Waits for the next activity the app starts. */
	static Intent started() {
		// The one-element array carries next()'s result out of the lambda, which cannot assign a
		// local variable.
		Intent[] i = new Intent[1];
		until(() -> (i[0] = next()) != null);
		return i[0];
	}

	static String startedName() {
		return started().getComponent().getClassName();
	}

	/** Runs the action and returns the message of the alert it leads to (progress dialogs skipped). */
	static String alert(Runnable act) {
		// The earlier dialog is remembered so an alert already on screen is not taken as the
		// answer. Progress dialogs are AlertDialogs too and often appear first, so they are
		// skipped.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		act.run();
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && !(d instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Logs in on the Login screen and waits for it to close. */
	static void login(String mobile, String pw) {
		Login l = start(Login.class);
		type(l, R.id.phoneedit, mobile);
		type(l, R.id.password, pw);
		click(l, R.id.reglogin);
		// Login finishes itself only on success, so a refused log-in leaves until waiting.
		until(l::isFinishing);
	}

	/** The state the stand-in answers for a log-in with these values. */
	static int loginState(String mobile, String pw) throws Exception {
		// Asks the server directly, bypassing the app; the tests read state 0 as accepted and 1 as
		// refused.
		return get("data.php?type=user&op=login&mobile=" + mobile + "&passwd=" + pw).getInt("state");
	}

	/** The given columns of the local UserInfo row (null if there is none). */
	static String[] userRow(String... cols) {
		SqlCon s = new SqlCon(RuntimeEnvironment.getApplication());
		Cursor c = s.getReadableDatabase().query("UserInfo", cols, null, null, null, null, null);
		String[] r = null;
		// Only the first row is read, and an empty table gives null rather than an empty array.
		if (c.moveToFirst()) {
			r = new String[cols.length];
			for (int i = 0; i < cols.length; i++)
				r[i] = c.getString(i);
		}
		c.close();
		s.close();
		return r;
	}
}
