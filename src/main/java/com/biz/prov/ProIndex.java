/*
 * Shows a text page with a call button and a back button. onCreate shows the loading layout. If
 * CheckNet reports a connected network, an AsyncTask downloads the text; when it completes, the
 * task hides the loader, shows the text and stores it through Dao under key "5". Without a
 * network, the text stored earlier under that key is read from Dao and shown at once. getprotext
 * is the field the background step writes and the UI step reads.
 */
package com.biz.prov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.ButtonTouch;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

public class ProIndex extends Activity {
	ImageButton protel, back;
	TextView protext, protop;
	String getprotext;
	ProgressBar loading;
	RelativeLayout loadlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature calls before setContentView, so this order must be
		// kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.proindex);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		// The loading layout stays visible until one of the two branches below hides it.
		loadlayout.setVisibility(View.VISIBLE);
		protext = (TextView) findViewById(R.id.protext);
		protop = (TextView) findViewById(R.id.protop);
		protel = (ImageButton) findViewById(R.id.protel);
		protel.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		protel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:5550100"));
				startActivity(intent);

			}
		});

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
// The online branch refreshes the stored text from the server, while the offline branch shows the
// last copy that the online branch saved.
if (CheckNet()) {

			SQLAsynTask sqltask = new SQLAsynTask();
			sqltask.execute();
			
		} else {
			Dao dao = new Dao(ProIndex.this);
			getprotext = dao.getProtext("5");
			loadlayout.setVisibility(View.GONE);
			protext.setText(getprotext);
			protop.setText("专家委员会");

}
	}

	/**
	 * Returns true only when the active network reports connected, and shows a long toast
	 * otherwise. With no active network, getActiveNetworkInfo returns null, the call on it throws,
	 * and the catch shows the same toast and returns false.
	 */
	public boolean CheckNet() {
		boolean isconnect = false;// 网络是否连接
		try {
			ConnectivityManager nw = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = nw.getActiveNetworkInfo();
			if (!netinfo.isConnected()) {
				Toast.makeText(ProIndex.this, "网络状态不正常，请检查", Toast.LENGTH_LONG)
						.show();
			} else
				isconnect = true;
		} catch (Exception e) {
			Toast.makeText(ProIndex.this, "网络状态不正常，请检查", Toast.LENGTH_LONG)
					.show();
		}
		return isconnect;
	}

	/**
	 * execute() is called with no arguments. doInBackground stores the server reply in the
	 * activity's getprotext field and returns 0, which onPostExecute only logs.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			SrvConn sc = new SrvConn();
			getprotext = sc.getJson(Gobal.ConnUrl
					+ "data.php?op=summary&type=06");
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, so views are changed here rather than in
			// doInBackground.
			loadlayout.setVisibility(View.GONE);
			protext.setText(getprotext);
			protop.setText("专家委员会");
			Dao dao = new Dao(ProIndex.this);
			// Saving under key "5" overwrites the copy that the offline branch of onCreate reads.
			dao.updataProtext(getprotext,"5");
			dao.closeDb();
			Log.v("IC", String.valueOf(result));
		}

	}
}
