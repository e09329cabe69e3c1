/*
 * Shows a web page whose address comes from the "Url" extra, in a WebView with a back button and
 * an options menu. Online, SQLAsynTask configures and loads the WebView on the UI thread, hides
 * the loading layout once progress passes 90, then fetches the page text again on a worker thread
 * to cache it under the URL. Offline, the cached HTML, if longer than one character, is rendered
 * with JavaScript enabled. The url field must be set before SQLAsynTask runs, since both the
 * WebView load and the caching read it.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.biz.main.CheckNet;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAll extends Activity {
	WebView webview;
	RelativeLayout loadlayout;
	String url;

	private String tag = getClass().getName();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.suball);
		Bundle bundle = this.getIntent().getExtras();
		// The "Url" extra is required; it is both the page address and the cache key.
		final String Url = bundle.getString("Url");

		// This fetch only logs the page text; the result is neither stored nor shown.
		new Thread() { public void run() {
		SrvConn sc = new SrvConn();
		String AllText = sc.getJson(Url);
		Log.v("biz", "alltext=" + AllText);
		} }.start();
		// Set before either branch below, since SQLAsynTask and the cache lookup both read it.
		url = Url;
		ImageButton back = (ImageButton) findViewById(R.id.back);
		webview = (WebView) findViewById(R.id.webinfo);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		loadlayout.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		CheckNet cnet = new CheckNet(this);
		if (cnet.GetNetState()) {
			new SQLAsynTask().execute();
		} else {
			Dao dao = new Dao(this);
			String WebString = dao.getProtext(url);

			// 判断是否存在本地记录
			if (WebString.length() > 1) {
				loadlayout.setVisibility(View.GONE);

				// The cached copy is raw HTML text, so it is rendered from the string rather than
				// loaded by URL.
				webview.getSettings().setDefaultTextEncodingName("utf-8");
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadDataWithBaseURL(null, WebString, "text/html",
						"utf-8", null);
			}
			// The database is closed in the offline branch whether or not a copy was found.
			dao.closeDb();
		}
	}

	/**
	 * Same six items and ids as the switch in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty session id sends the user to login instead of the member center.
			if (!(Gobal.sessionid.equals(""))) {
				NextInt.setClass(SubAll.this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(SubAll.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(SubAll.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(SubAll.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 4:
			// Network I/O for the version check runs on its own thread; a malformed reply ends in
			// the catch with no message.
			new Thread() { public void run() {
			String Version = Gobal.version;
			try {
				if (Gobal.GetNetState(SubAll.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					String VerNo = mainStr.getString("ver");
					Log.v(mainStr.getString("ver"), Version);
					if (Gobal.isNewer(VerNo, Version)) {
						Gobal.to(SubAll.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(SubAll.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			} }.start();

			break;
		case Menu.FIRST + 5:
			NextInt.setClass(SubAll.this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;

		}
		return false;
	}

	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// All of the setup is posted to the UI thread, so doInBackground returns 0 at once and
			// onPostExecute can run before the page has loaded.
			runOnUiThread(new Runnable() { public void run() {//WebView 只能在主线程里用
			SubAll.this.webview.getSettings().setJavaScriptEnabled(true);
			// 设置是否隐藏滚动条
			SubAll.this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			SubAll.this.webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {

					// Progress runs from 0 to 100; the loader hides at 91 or above, which can be
					// before the page has fully finished.
					if (newProgress > 90) {
						loadlayout.setVisibility(View.GONE);
					}
					Log.v("bizwebview", "" + newProgress);
				}
			});
			// 重写shouldOverrideUrlLoading连接
			SubAll.this.webview
					.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Clicked links load inside this WebView; returning true marks the
							// load as handled here, so no other app is opened.
							view.loadUrl(url);
							return true;
						}

					});
			SubAll.this.webview.loadUrl(url);
			} });
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The result is always 0, because doInBackground returns 0 after posting the setup.
			Log.v("IC", String.valueOf(result));
			new Thread() { public void run() {
			Dao dao = new Dao(SubAll.this);
			SrvConn sc = new SrvConn();
			// The page text is fetched again here, on its own thread, for the cache, separately
			// from the WebView load, and is stored even when the WebView is still loading. A
			// failed fetch ("") keeps the last cached copy.
			String WebString = sc.getJson(url);
			Log.v("biz web", WebString);
			if (WebString.length() > 1) dao.updataProtext(WebString, url);
			dao.closeDb();
			} }.start();
		}

	}
}
