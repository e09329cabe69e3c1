/*
 * Shows one content item from the server in a WebView and lets the user add or remove it as a
 * favourite. onCreate reads the "id" and "type" extras, builds the content URL and loads it. It
 * then wires the back and favourite buttons and starts SQLAsynTask. The favourite request runs on
 * its own thread and reports the server's answer through Gobal.to. SQLAsynTask fills backstring in
 * the background and parses it again on the UI thread to set favtype.
 */
package com.biz.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncWebView extends Activity {
	private String tag = this.getClass().getName();
	WebView webview;
	ProgressBar loading;
	String url, InfoID, type,
	favtype = "", backstring = "";

	RelativeLayout loadlayout;
	/**
	 * The activity itself, kept for the confirm dialog built inside MyWebChromeClient.
	 */
	final Context myApp = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.funcview);
		loadlayout = (RelativeLayout) this.findViewById(R.id.loadlayout);
		// The loading overlay starts visible and is hidden only in onPageFinished, so it stays up
		// when nothing is loaded.
		loadlayout.setVisibility(View.VISIBLE);

		TextView banner = (TextView) this.findViewById(R.id.bannertitle);

		// 取得扩展集
		Bundle GetSend = this.getIntent().getExtras();
		// The launching intent must carry extras with "type" set, since type.equals is called
		// below without a null check.
		InfoID = GetSend.getString("id");
		type = GetSend.getString("type");

		// For id "12" this gives Gobal.ConnUrl + "data.php?op=content&type=01&id=12".
		url = Gobal.ConnUrl + "data.php?op=content&type=01&id=" + InfoID;

		ImageButton back = (ImageButton) this.findViewById(R.id.back);

		webview = (WebView) findViewById(R.id.webinfo);
		// The page is set up and loaded only when the view exists and Gobal.GetNetState reports
		// true; otherwise the view stays empty.
		if (webview != null && Gobal.GetNetState(this)) {
			// 禁用页面内的跳转,保持WEBView访问的链接还在当前WEBview内
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					loadlayout.setVisibility(View.GONE);
				}

			});

			webview.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
			// 滚动条覆盖在内容之上
			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// 设置可以支持缩放
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setSupportZoom(true);
			// 设置是否WEB页面是否自动打开窗口
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webview.getSettings().setSupportMultipleWindows(true);

			webview.setWebChromeClient(new MyWebChromeClient());

			webview.loadUrl(url);
		}

		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton fav = (ImageButton) this.findViewById(R.id.used);

		// A type of "0" marks the item as already a favourite; the same test picks the unfav
		// request in the click handler.
		if (type.equals("0"))
			fav.setImageResource(R.drawable.unfav);

		fav.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty session id stops here with a prompt, so no request goes out without
				// one.
				if (Gobal.sessionid.equals(""))
					Gobal.to(FuncWebView.this, "请先登陆!");
				else {
					// The network call runs on a new thread so the click handler returns at once.
					new Thread() { public void run() {
					if (type.equals("0")) {
						// Removal sends Gobal.entid as fav_type, while adding sends "0" + type.
						String favUrl = Gobal.ConnUrl
								+ "data.php?type=user&op=unfav&fav_type="
								+ Gobal.entid + "&id=" + InfoID
								+ "&session_id=" + Gobal.sessionid;
						// The session id is replaced with "***" before logging so it never reaches
						// the log.
						Log.v("biz", favUrl.replace(Gobal.sessionid, "***"));
						SrvConn sc = new SrvConn();
						String backString = sc.getJson(favUrl);
						try { // 解析返回的json
							JSONObject mainStr = new JSONObject(backString);
							// A state of 0 is success; any other state shows the server's "msg". A
							// reply that is not valid JSON only prints a stack trace and shows
							// nothing.
							if (mainStr.getInt("state") == 0) {
								Gobal.to(FuncWebView.this, "取消收藏成功");
							} else
								Gobal.to(FuncWebView.this, mainStr.getString(
										"msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// For type "3" the fav_type parameter becomes "03".
						String favUrl = Gobal.ConnUrl
								+ "data.php?type=user&op=fav&fav_type=0"
								+ type + "&id=" + InfoID + "&session_id="
								+ Gobal.sessionid;
						Log.v("biz", favUrl.replace(Gobal.sessionid, "***"));
						SrvConn sc = new SrvConn();
						String backString = sc.getJson(favUrl);
						try { // 解析返回的json
							JSONObject mainStr = new JSONObject(backString);
							if (mainStr.getInt("state") == 0) {
								Gobal.to(FuncWebView.this, "收藏成功");
							} else
								Gobal.to(FuncWebView.this, mainStr.getString(
										"msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					} }.start();
				}
			}
		});

		new SQLAsynTask().execute();
	}

	/**
	 * Loads the given URL and then reloads; does nothing when the layout had no WebView.
	 */
	public void loadUrl(String url) {
		if (webview != null) {
			webview.loadUrl(url);
			webview.reload();
		}
	}

	/**
	 * Supplies a native dialog for the page's confirm() calls; other chrome callbacks keep the
	 * WebChromeClient defaults.
	 */
	final class MyWebChromeClient extends WebChromeClient {

		/**
		 * Returning true means this dialog handles the page's confirm(). Each button settles the
		 * JsResult with either confirm or cancel, and so does the back key, as cancel.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			new AlertDialog.Builder(myApp)
					.setTitle("App Titler")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					}).create().show();

			return true;
		}
	}

	/**
	 * Fetches the user's favourites for the current session off the UI thread and keeps the raw
	 * reply in backstring for onPostExecute.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			SrvConn sc = new SrvConn();
			String favUrl = Gobal.ConnUrl + "data.php?type=user&op=get_fav"
					+ "&session_id=" + Gobal.sessionid;
			// Stored in the field rather than returned, because onPostExecute parses the same text
			// again to read fav_type.
			backstring = sc.getJson(favUrl);
			// Defaults to 1, so a reply that fails to parse counts as a failure.
			Integer state = 1;

			// 解析json
			try {
				JSONObject mainStr = new JSONObject(backstring);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)// 返回 0 表示获取成功
			{

				try {
					JSONObject mainStr = new JSONObject(backstring);
					// Set only on success; on any other state favtype keeps its previous value.
					favtype = mainStr.getString("fav_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
