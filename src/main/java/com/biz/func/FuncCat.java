/*
 * Shows a category list. onCreate shows a spinner, and if CheckNet finds a connection, SQLAsynTask
 * fetches the type-02 category rows through SrvConn in the background. Back on the main thread it
 * hides the spinner and binds the rows to the list. Tapping any row opens FuncView with an empty
 * extras bundle.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.util.ArrayList;
import java.util.HashMap;

public class FuncCat extends Activity {
	ImageButton back;
	ListView list;
	ProgressBar loading;
	private ArrayList<HashMap<String, Object>> mData;
	private String tag = getClass().getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.funccat);

		list = (ListView) findViewById(R.id.list);
		loading = (ProgressBar) findViewById(R.id.infoloading);
		loading.setVisibility(View.VISIBLE);

		back = (ImageButton) findViewById(R.id.back);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				NextInt.putExtras(SendStr);
				NextInt.setClass(FuncCat.this, FuncView.class);
				FuncCat.this.startActivity(NextInt);
			}

		});

		// Finishes on the first touch event of any kind, ACTION_DOWN included, without waiting for
		// a click.
		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.v("Biz", "Back");
				finish();
				return false;
			}
		});

		// With no connection no task starts, so the spinner made visible above stays shown.
		if (CheckNet()) {
			new SQLAsynTask().execute();
		}
	}

	/**
	 * Same check as in FirstCome: true only for an active, connected network, with a toast in
	 * every other case.
	 */
	public boolean CheckNet() {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = conManager.getActiveNetworkInfo().isConnected();
			}
			if (bisConnFlag == false) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
		}

		return bisConnFlag;
	}

	/**
	 * doInBackground always returns 0, so result carries no status; a failed fetch shows up only
	 * as a null mData.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			SrvConn sc = new SrvConn();
			mData = sc.getData(Gobal.ConnUrl + "data.php?op=cat&type=02");
			return 0;
		}

		protected void onPostExecute(Integer result) {
			// The spinner is hidden before the null check, so it disappears whether or not rows
			// came back.
			loading.setVisibility(View.GONE);
			Log.v("IC", String.valueOf(result));
			// 取不到分类(连不上或出错)时 mData 为 null, 不建列表
			if (mData == null)
				return;
			// Maps each row's name, in_date and cid values to the name, used and listrowid views.
			SimpleAdapter mSchedule = new SimpleAdapter(FuncCat.this, mData,
					R.layout.funccatlist, new String[] { "name", "in_date",
							"cid" }, new int[] { R.id.name, R.id.used,
							R.id.listrowid }

			);
			list.setAdapter(mSchedule);
		}
	}
}
