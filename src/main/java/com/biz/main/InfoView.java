/*
 * Shows one entry's content page in a WebView with JavaScript enabled. The id extra from the
 * starting intent is appended to the content URL, links open inside the same WebView, and the back
 * button finishes the activity.
 */
package com.biz.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoView extends Activity {

	WebView webview;
	private String tag = this.getClass().getName();
	private ArrayList<HashMap<String, Object>> mData;
	ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.infoview);
		Intent i = this.getIntent();
		Bundle bundle = i.getExtras();
		// The starting intent must carry extras; a missing id is appended to the URL as the text
		// null.
		final String InfoID = bundle.getString("id");
		//加载url  
	
		String url=Gobal.ConnUrl+"data.php?op=content&type=01&id="
				+InfoID;

		
		
		Log.v("biz", url);

		ImageButton back = (ImageButton) findViewById(R.id.back);

		webview = (WebView) findViewById(R.id.webinfo);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
		});

		// 加载需要显示的网页
		webview.loadUrl(url);
		// Finishing returns to whichever screen started this one.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});
		

	}

}
