/*
 * Shows an organisation's name, description and icon. When a network is active, SQLAsynTask
 * fetches the JSON on a background thread and caches it through Dao under "706" plus Gobal.entid.
 * LoadList then fills the views and starts ImageAsynTask to download the icon. Offline, the cached
 * JSON for the same key is read instead. The request is keyed by Gobal.orgid while the cache is
 * keyed by Gobal.entid, so both globals must be set before this activity starts.
 */
package com.biz.ent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class entcompany extends Activity {
	TextView protop;
	TextView protext;
	ImageView proimg;
	ProgressBar loading;
	RelativeLayout loadlayout;
	/**
	 * Set by LoadList and read by ImageAsynTask on its worker thread, so LoadList must run before
	 * that task starts.
	 */
	String ImageUrl;
	/**
	 * Raw JSON shared between the fetch task, the cache and LoadList.
	 */
	String getprotext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entcompany);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		protext = (TextView) findViewById(R.id.protext);
		protop = (TextView) findViewById(R.id.protop);
		proimg = (ImageView) findViewById(R.id.proimg);
		if (CheckNet()) {
			new SQLAsynTask().execute();
		} else {
			// Offline path: reads the last cached response. A result of length one or less counts
			// as no data and leaves the loading layout visible.
			Dao dao = new Dao(this);
			getprotext = dao.getProtext("706" + Gobal.entid);
			if (getprotext.length() > 1) {
				loadlayout.setVisibility(View.GONE);
				LoadList();
			}
		}
	}
	
	/**
	 * Returns true only when an active connection reports connected. With no active network,
	 * getActiveNetworkInfo returns null; the exception is caught, the warning toast is shown and
	 * false is returned.
	 */
	public boolean CheckNet() {
		boolean NetState = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = connManager.getActiveNetworkInfo();
			if (!netinfo.isConnected())
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			else
				NetState = true;
		} catch (Exception ex) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
		}
		return NetState;
	}
	
	public void LoadList() {
		JSONObject mainStr;
		try {
			mainStr = new JSONObject(getprotext);
			// Views are filled only when the response's state is 0; any other state, a missing
			// field or malformed JSON leaves them blank.
			if (mainStr.getInt("state") == 0) {
				protop.setText("  " + mainStr.getString("name"));
				protext.setText(mainStr.getString("about"));
				ImageUrl = Gobal.ConnUrl
						+ mainStr.getString("icon");
				ImageAsynTask imtask = new ImageAsynTask();
				imtask.execute();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocking download that returns null if the URL is malformed or the read fails; it runs off
	 * the main thread via ImageAsynTask.
	 */
	private Bitmap getBitmapFromUrl(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			InputStream is = url.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public Drawable loadImages(String url) {
		URL aurl;
		try {
			aurl = new URL(url);
			InputStream content = aurl.openStream();
			Drawable d = Drawable.createFromStream(content,
					"test");
			return d;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... params) {
			SrvConn sc = new SrvConn();
			getprotext = sc.getJson(Gobal.ConnUrl
					+ "data.php?type=08&op=org&id=" + Gobal.orgid);
			Log.v("biz id=", getprotext);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			loadlayout.setVisibility(View.GONE);
			Dao dao = new Dao(entcompany.this);
			// The response is cached before parsing, so a later offline open shows the last
			// fetched text, whatever its state.
			dao.updataProtext(getprotext, "706" + Gobal.entid);
			dao.closeDb();
			LoadList();
			Log.v("IC", String.valueOf(result));
		}
	}
	
	private class ImageAsynTask extends AsyncTask<Void, Void, Bitmap> {
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = getBitmapFromUrl(ImageUrl);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			proimg.setImageBitmap(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
