/*
 * Activity that shows one organization's detail page in a WebView, using the id and title passed
 * as intent extras. Online, SQLAsynTask posts the WebView setup and page load to the UI thread,
 * then a plain thread fetches the same URL as text and stores it through Dao under "web" plus the
 * id. Offline, onCreate reads that stored HTML instead and renders it directly.
 */
package com.biz.func;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.main.CheckNet;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgWebView extends Activity{
	private ArrayList<HashMap<String, Object>> mData;
	ListView list;
	String url;
	String InfoID;
	WebView webview;
	ProgressBar loading;
	RelativeLayout loadlayout;
	private String tag = getClass().getName();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.funcview);
        loadlayout=(RelativeLayout) findViewById(R.id.loadlayout);
        TextView bannertitle=(TextView) findViewById(R.id.title);
		// The intent must carry "id" and "title" extras; title is used without a null check.
		Bundle GetSend = this.getIntent().getExtras(); 
		InfoID=GetSend.getString("id");
		String title=GetSend.getString("title");
        Log.v("biz id=", InfoID);
		// Titles longer than 15 characters are cut to their first 15, so a 20-character name shows
		// as 15.
		if (title.length()>15) {
			title=title.substring(0, 15);
		}
		bannertitle.setText(title);
		url=Gobal.ConnUrl+"data.php?op=org&type=05&id="+InfoID;
		
		Log.v("biz title=", title);
		ImageButton back=(ImageButton)findViewById(R.id.back);
		webview=(WebView)findViewById(R.id.webinfo);
        back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        // Network state picks the path: when connected the page loads live, otherwise the copy
        // saved by an earlier online visit is shown.
        CheckNet checkNet = new CheckNet(this);
		if (checkNet.GetNetState()) {
        new SQLAsynTask().execute();
		}else {
			Dao dao=new Dao(this);
			String WebString=dao.getProtext("web"+InfoID);
			// Cached HTML is rendered only when longer than one character; otherwise the loading
			// overlay stays up.
			if(WebString.length()>1)
			{
				loadlayout.setVisibility(View.GONE);
				webview.getSettings().setDefaultTextEncodingName("utf-8"); 
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadDataWithBaseURL(null, WebString, "text/html", "utf-8",null);
			}
			dao.closeDb();
		}
      
    }
    
    private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
				runOnUiThread(new Runnable() { public void run() {//WebView 只能在主线程里用
				OrgWebView.this.webview.getSettings().setJavaScriptEnabled(true); 
				OrgWebView.this.webview.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// The overlay is hidden once progress passes 90, not at 100.
						if(progress>90)
						{
							loadlayout.setVisibility(View.GONE);
						}
						Log.v("bizwebview",String.valueOf(progress) );
					}
					});
				
				OrgWebView.this.webview.setWebViewClient(new WebViewClient(){
					
					//覆盖shouldOverrideUrlLoading 方法
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//使用WebView加载显示url
					view.loadUrl(url);
					//返回true
					return true;
					}
					});
				
				OrgWebView.this.webview.loadUrl(url);	
				} });
            // doInBackground does no loading itself; it only queues the UI work and returns 0, and
            // onPostExecute then starts the cache refresh without checking that result.
            return 0;

        }

        @Override
        protected void onPostExecute(Integer result) {
        	
            Log.v("IC", String.valueOf(result));
				new Thread() { public void run() {//取网页在后台线程
				Dao dao=new Dao(OrgWebView.this);
				SrvConn sc = new SrvConn();
				String WebString=sc.getJson(url);
				Log.v("biz web", WebString);
				// The key "web"+InfoID must match the one read in onCreate's offline branch. A
				// failed fetch ("") keeps the last cached copy.
				if(WebString.length()>1) dao.updataProtext(WebString, "web"+InfoID);
				dao.closeDb();
				} }.start();
           
        }
    }
}
