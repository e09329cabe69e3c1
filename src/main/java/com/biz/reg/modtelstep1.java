/*
 * Sends the number typed in phoneedit, together with Gobal.sessionid, to the server's edit_mobile
 * request through SQLAsynTask. The regnext click handler shows the pd progress dialog, and the
 * task cancels it when it finishes. Only a JSON state of 0 counts as success. Success stores the
 * number in Gobal.mobi, opens modtelstep2 and finishes this screen; any other state shows an error
 * dialog. The options menu and update check work as in modpassstep2.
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

public class modtelstep1 extends Activity {
	ImageButton regnext, back, used;
	EditText phoneedit, codeedit;
	ImageButton regskip, getcode;
	String url;
	ProgressDialog pd;
	RelativeLayout mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modtelstep1);
		regnext = (ImageButton) findViewById(R.id.regnext);
		phoneedit = (EditText) findViewById(R.id.phoneedit);
		back = (ImageButton) findViewById(R.id.back);
		used = (ImageButton) findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		used.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent NextInt = new Intent();
				NextInt.setClass(modtelstep1.this, Login.class);
				startActivity(NextInt);
			}
		});
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mid = (RelativeLayout) findViewById(R.id.mid);
		// The width is 85% of Gobal.scwidth, and the cast truncates: a width of 720 gives 612, and
		// 725 gives 616 because 616.25 is cut to 616.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int) (Gobal.scwidth * 0.85), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// setMargins takes pixels, so the top gap is 15 px on every screen density.
		rl.setMargins(0, 15, 0, 0);
		mid.setLayoutParams(rl);
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pd = ProgressDialog.show(modtelstep1.this, "正在验证",
						"根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				new SQLAsynTask().execute();
			}
		});

	}

	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			String url1 = Gobal.ConnUrl + "data.php?type=user&op=edit_mobile&mobile="
					+ encodeParam(phoneedit.getText().toString()) + "&session_id=" + Gobal.sessionid;
			SrvConn sc = new SrvConn();
			// Any reply without an integer state, including one that is not JSON, leaves 1 and is
			// reported as failure.
			int state = 1;
			String backString = sc.getJson(url1);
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
				// Gobal.mobi is written before modtelstep2 starts, so the new number is already in
				// place when that screen opens.
				Gobal.mobi = phoneedit.getText().toString();
				Intent NextInt = new Intent();
				NextInt.setClass(modtelstep1.this, modtelstep2.class);
				startActivity(NextInt);
				finish();
			} else {
				Gobal.showDialog("获取验证码失败,请检查手机号码", "错误", modtelstep1.this);
			}

		}

	}

	/**
	 * Only the phone number goes through this. For example, "+86 123" becomes "%2B86+123": the
	 * plus sign is escaped and the space turns into '+'.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ids Menu.FIRST + 1 to + 6 here must match the cases in onOptionsItemSelected.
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
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty sessionid opens Login instead of MemberCenter.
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
			// The version check runs on its own thread because it does network I/O, and it is
			// skipped when Gobal.GetNetState returns false.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				// 从服务器获取最新版本号
				if (Gobal.GetNetState(modtelstep1.this)) {
					SrvConn conn = new SrvConn();
					String url = Gobal.ConnUrl + "data.php?type=syspar&op=ver";
					String JsonString = conn.getJson(url);
					JSONObject mainStr = new JSONObject(JsonString);

					Log.v(mainStr.getString("ver"), versionName);
					// Versions compare part by part as numbers, so "1.10" is newer than "1.9".
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(modtelstep1.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(modtelstep1.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		}
		// Returning false still lets the framework continue its normal processing of the item.
		return false;
	}

}
