/*
 * Collects a verification code and a new password, typed twice, for the phone number held in
 * Gobal.mobi, then sends them to the server's forget-password step 2 request. Tapping setext asks
 * the server to resend the code through CodeAsynTask, and tapping regnext runs SQLAsynTask once
 * both password fields match. Both tasks share the pd progress dialog: the click handler opens it
 * just before execute and the task's onPostExecute cancels it. Both tasks treat only a JSON state
 * of 0 as success. A successful password change opens Login and finishes this screen.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class modpassstep2 extends Activity {
	ImageButton regnext, back, used;
	EditText phoneedit, codeedit, text1, text2;
	ImageButton regskip, getcode;
	String url;
	/**
	 * Set by each click handler just before a task starts, and cancelled in that task's
	 * onPostExecute.
	 */
	ProgressDialog pd;
	TextView setext, msgtext;
	RelativeLayout mid;
	/**
	 * Holds the raw reply of the last password submission; CodeAsynTask keeps its reply in a local
	 * variable of the same name instead.
	 */
	String backString = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modpassstep2);
		regnext = (ImageButton) findViewById(R.id.regnext);
		phoneedit = (EditText) findViewById(R.id.phoneedit);
		text1 = (EditText) findViewById(R.id.text1);
		text2 = (EditText) findViewById(R.id.text2);
		msgtext = (TextView) findViewById(R.id.msgtext);
		// The number shown here is the same Gobal.mobi value that both tasks send, so it must be
		// set before this screen opens.
		msgtext.setText("电话号码：" + Gobal.mobi);
		back = (ImageButton) findViewById(R.id.back);
		setext = ((TextView) findViewById(R.id.setext));
		setext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog
						.show(modpassstep2.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……",
								true);
				new CodeAsynTask().execute();
			}
		});
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		used = (ImageButton) findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		used.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent NextInt = new Intent();
				NextInt.setClass(modpassstep2.this, Login.class);
				startActivity(NextInt);
			}
		});

		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The check is exact string equality, so two empty fields count as matching and
				// are submitted.
				if (!text1.getText().toString().equals(text2.getText().toString())) {
					Gobal.showDialog("两次密码输入不一致,请重新输入", "错误", modpassstep2.this);
				} else {
					pd = ProgressDialog.show(modpassstep2.this, "正在验证",
							"根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
					new SQLAsynTask().execute();
				}
			}
		});

	}

	/**
	 * The code is read from phoneedit and the new password from text1, each URL-encoded before it
	 * goes into the query string.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			String url1 = Gobal.ConnUrl + "data.php?type=user&op=forget&step=2&mobile="
					+ encodeParam(Gobal.mobi) + "&code=" + encodeParam(phoneedit.getText().toString())+"&passwd="+encodeParam(text1.getText().toString());
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url1);
			// Starts at -1, so a reply that is not JSON or has no integer state field stays at -1
			// and falls into the error branch.
			int state = -1;
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}

		/**
		 * Runs on the UI thread once the request returns; calling finish after startActivity
		 * removes this screen, so Back from Login does not return here.
		 */
		protected void onPostExecute(Integer state) {
			pd.cancel();
			if (state == 0) {
				Gobal.showDialog("修改成功,请重新登陆", "提示", modpassstep2.this);
				Intent NextInt = new Intent();
				NextInt.setClass(modpassstep2.this, Login.class);
				startActivity(NextInt);
				finish();
			} else {
				Gobal.showDialog("验证错误，请重新输入", "错误", modpassstep2.this);
			}

		}

	}

	private class CodeAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			String url1 = Gobal.ConnUrl + "data.php?type=user&op=forget&mobile="
					+ encodeParam(Gobal.mobi);
			SrvConn sc = new SrvConn();
			String backString = sc.getJson(url1);
			// Defaults to 1 rather than -1, but any value other than 0 is reported as failure
			// either way.
			int state = 1;
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}

		protected void onPostExecute(Integer state) {
			pd.cancel();
			if (state == 0) {
				Gobal.to(modpassstep2.this, "验证码已经以短信方式重新发送至指定手机号码");
			} else {
				Gobal.showDialog("获取验证码失败,请检查手机号码", "错误", modpassstep2.this);
			}

		}

	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch is not expected to run;
	 * rethrowing unchecked spares callers a try block. For example, "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Item ids run from Menu.FIRST + 1 to Menu.FIRST + 6 and must match the cases in
	 * onOptionsItemSelected; the fourth argument sets display order.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "我的收藏")
				.setIcon(android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false after an item is handled still lets the framework continue its normal
		// processing of that item.
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty sessionid sends the user to Login instead of MemberCenter.
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(this, Login.class);
				startActivity(NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 5:
			NextInt.setClass(this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;
		case Menu.FIRST + 4:
			// The version check does network I/O, so it runs on its own thread. It does nothing
			// when Gobal.GetNetState returns false, and a reply without a string ver field ends in
			// the JSONException catch.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				// 从服务器获取最新版本号
				if (Gobal.GetNetState(modpassstep2.this)) {
					SrvConn conn = new SrvConn();
					String url = Gobal.ConnUrl + "data.php?type=syspar&op=ver";
					String JsonString = conn.getJson(url);
					JSONObject mainStr = new JSONObject(JsonString);

					Log.v(mainStr.getString("ver"), versionName);
					// Versions compare part by part as numbers, so "1.10" is newer than "1.9".
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(modpassstep2.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(modpassstep2.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		}
		return false;
	}

}
