/*
 * Screen opened from a push notification, showing one piece of server content in a WebView.
 * onCreate reads the id and type extras, loads the content URL with JavaScript enabled, and hides
 * the loading layer once the page finishes. JavaScript confirm() calls are shown as native dialogs
 * through MyWebChromeClient. Back goes to the welcome screen, and the favourite button, hidden for
 * type "0", sends a favourite request when a session exists. Further helpers query home-screen
 * launchers and the top activity, and SQLAsynTask stores the page's JSON through Dao.
 */
package com.biz.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.biz.func.ButtonTouch;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;
import com.biz.main.welcome;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushWebView extends Activity {
	private String tag = this.getClass().getName();
	RelativeLayout loadlayout;
	final Context myApp = this; 
	ProgressBar loading;
	WebView webview;
	String url,InfoID,type;
	   
    @Override    
    public void onCreate(Bundle savedInstanceState) 
    {    
        super.onCreate(savedInstanceState); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funcview); 
        loadlayout = (RelativeLayout)findViewById(R.id.loadlayout);
        // The loading layer stays up until onPageFinished hides it.
        loadlayout.setVisibility(View.VISIBLE);
        TextView view1 = (TextView) findViewById(R.id.bannertitle);
        Bundle GetSend = this.getIntent().getExtras();
		// This requires the id and type extras that GoMain puts on the notification intent; InfoID
		// is URL-encoded into the content query.
		InfoID = GetSend.getString("id");
		type = GetSend.getString("type");
		url = Gobal.ConnUrl+"data.php?op=content&type=01&id="+URLEncoder.encode(InfoID);
		ImageButton back = (ImageButton)findViewById(R.id.back);
		webview = (WebView) findViewById(R.id.webinfo);
		//判断网络状态
		if (webview != null) {
			// Without a network the page is not loaded, and the loading layer set visible above
			// stays up.
			if(Gobal.GetNetState(PushWebView.this)){
				webview.setWebViewClient(new WebViewClient() {
					@Override
	                public void onPageFinished(WebView view, String url) {
						loadlayout.setVisibility(View.GONE);
					}
	            }); 
				webview.getSettings().setJavaScriptEnabled(true);
				//滚动条覆盖在内容之上
				webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// 设置WebView是否支持放大缩小
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setSupportZoom(true);
				// 设置是否支持JavaScript的windows.open方法
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// 设置是否支持多窗口
				webview.getSettings().setSupportMultipleWindows(true);
				// The chrome client routes page confirm() dialogs to the native AlertDialog in
				// MyWebChromeClient.
				webview.setWebChromeClient(new MyWebChromeClient());
				// WebView加载网页
				webview.loadUrl(url);
			}
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(PushWebView.this, welcome.class);
				startActivity(NextInt);
				finish();
			}
		});

		ImageButton fav = (ImageButton) findViewById(R.id.used);
		// Type "0" hides the favourite button; any other value keeps it visible.
		if(type.equals("0")){
			fav.setVisibility(View.GONE);
		}
		fav.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Gobal.sessionid.equals("")) {
					Gobal.to(PushWebView.this, "请先登陆!");
				} else {
					new Thread() { public void run() {
					String backString = "";
					// type is appended right after "fav_type=0", so a type of "1" gives
					// fav_type=01 in the query.
					String favUrl = Gobal.ConnUrl+ "data.php?type=user&op=fav&fav_type=0"+ URLEncoder.encode(type)+ "&id="+ URLEncoder.encode(InfoID)+ "&session_id="+ URLEncoder.encode(Gobal.sessionid);
					Log.v("biz",favUrl);
					SrvConn sc = new SrvConn();
					// The request runs on its own thread; Gobal.to shows the reply on the UI thread.
					backString = sc.getJson(favUrl);
					JSONObject mainStr;
					try {
						mainStr = new JSONObject(backString);
						if (mainStr.getInt("state") == 0) {
							Gobal.to(PushWebView.this, "收藏成功");
						} else {
							// For any non-zero state, the server's own "msg" text is shown to the
							// user.
							Gobal.to(PushWebView.this, mainStr.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					} }.start();
				}
			}
		});
    }
    


    /**
     * Collects the package name of every activity that answers a HOME intent; when none answers,
     * the method returns null rather than an empty list.
     */
    private List<String> getAllTheLauncher(){
        List<String> names = null;
        PackageManager pkgMgt = getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
        if (ra.size() != 0) {
            names = new ArrayList<String>();
        }
        for (int i = 0; i < ra.size(); i++) {
            String packageName = ra.get(i).activityInfo.packageName;
            names.add(packageName);
        }
        return names;
    }
    /**
     * This returns true when a running process at foreground importance has the same name as one
     * of the launcher packages. The break only leaves the inner loop, but result stays true once
     * it is set.
     */
    private boolean isLauncherRunnig(Context context) {
        boolean result = false;
        List<String> names = getAllTheLauncher();
        ActivityManager mActivityManager = (ActivityManager) context
            .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager
            .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : appList) {
            if (running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i).equals(running.processName)) {
                        result = true;
                        break;
                    }

                }
            }
        }
        return result;

    }

    /**
     * getRunningTasks(1) gives at most the most recent task. Its top activity's
     * ComponentName.toString(), in the form "ComponentInfo{package/class}", is compared with
     * cmdName, so the caller must pass a name in that form.
     */
    public boolean isTopActivy(String cmdName) {
        ActivityManager manager = (ActivityManager) getApplication()
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String cmpNameTemp = null;
        if (null != runningTaskInfos) {
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
            Log.e("cmpname", "cmpname:" + cmpNameTemp);
        }
        if (null == cmpNameTemp) {
            return false;
        }
        return cmpNameTemp.equals(cmdName);
    }
    
    /**
     * The method loads the given URL and then calls reload on the WebView; it does nothing when
     * the WebView was not found in the layout.
     */
    public void loadUrl(String url) { 
		if (webview != null) {
			webview.loadUrl(url);
			webview.reload();
		}
	}
    
	final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result)
		{
			// myApp is this activity, used as the dialog context. OK calls result.confirm() and
			// Cancel calls result.cancel(), which sends the user's choice back to the page's
			// script.
			new AlertDialog.Builder(myApp)  
			.setTitle("App Titler")  
			.setMessage(message)  
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()   
			{   
				public void onClick(DialogInterface dialog, int which)   
				{   
					result.confirm();   
				}   
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()  
			{  
				public void onClick(DialogInterface dialog, int which)   
				{  
					result.cancel();   
				}   
			})  
			.create()  
			.show();    
			// Returning true tells the WebView that this client handles the dialog and will
			// complete the JsResult itself.
			return true;
		}
	}
	
	/**
	 * doInBackground only returns 0. onPostExecute then fetches the JSON for url through SrvConn,
	 * saves it with Dao under the key "web" plus InfoID, and closes the database.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		String WebString;
		Dao dao;
		protected Integer doInBackground(Integer... params) {
			return 0;
		}
		protected void onPostExecute(Integer result) {
			Log.v("IC",String.valueOf(result));
			dao = new Dao(PushWebView.this);
			SrvConn sc = new SrvConn();
			WebString = sc.getJson(url);
			Log.v("biz web",WebString);
			dao.updataProtext(WebString, "web" + InfoID);
			dao.closeDb();
		}
	}
    
}
