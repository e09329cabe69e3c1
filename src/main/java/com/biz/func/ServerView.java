/*
 * Shows one service-provider record, chosen by the "id" extra, as text fields and an icon, with a
 * back button, a call button and an options menu. With a network, SQLAsynTask fetches the record
 * as JSON in the background, caches it under a key built from the id, hides the loading layout and
 * hands it to LoadList; without one, the cached copy is read and shown if it is longer than one
 * character. The JSON text is shared through the getprotext field, which must be set before
 * LoadList runs. The menu opens other screens, checks the app version on a worker thread, or
 * finishes the activity.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerView extends Activity {
	private AsyncImageLoader asyncImageLoader;
	TextView bannertitle;
	ImageButton but0, but1;
	RelativeLayout loadlayout;
	TextView text0, text1, text2, text3, text4;
	/**
	 * getprotext holds the record JSON from either the fetch or the cache; ImageUrl is built from
	 * its icon field in LoadList and read by the image loaders.
	 */
	String getprotext, id, ImageUrl;
	ImageView image;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.serverview);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with an "id" string; it selects both the server
		// record and the cache key.
		id = bundle.getString("id");
		bannertitle = (TextView) findViewById(R.id.bannertitle);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		// The loading layout stays visible until a record is shown, so an offline launch with no
		// cached copy leaves it up.
		loadlayout.setVisibility(View.VISIBLE);

		but0 = (ImageButton) findViewById(R.id.but0);
		but0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("biz", "asd");
				// This action places the call directly rather than opening the dialer, which on
				// Android needs the call-phone permission.
				Intent in = new Intent("android.intent.action.CALL", Uri
						.parse("tel:555010"));
				startActivity(in);
			}
		});
		text0 = (TextView) findViewById(R.id.text0);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		image = (ImageView) findViewById(R.id.img0);
		if (CheckNet()) {
			new SQLAsynTask().execute();
		} else {
			Dao dao = new Dao(this);
			// The cache key is the fixed prefix "804" followed by the id, the same key SQLAsynTask
			// writes to.
			String getbooktext = dao.getProtext("804" + id);
			getprotext = getbooktext;
			// 判断是否存在本地记录
			if (getbooktext.length() > 1) {
				loadlayout.setVisibility(View.GONE);
				LoadList();
			}
		}
	}

	/**
	 * Returns true only when the active network reports connected; otherwise it shows a long toast
	 * and returns false. With no active network getActiveNetworkInfo gives null, so isConnected
	 * throws and the catch handles that case the same way.
	 */
	public boolean CheckNet() {
		boolean isopen = false;
		try {
			ConnectivityManager cwj = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwi = cwj.getActiveNetworkInfo();
			if (!nwi.isConnected()) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			} else {
				isopen = true;

			}
		} catch (Exception e) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			isopen = false;
		}
		return isopen;
	}

	private void LoadList() {
		try {
			// A JSONException from bad text or a missing key is caught below and stops the
			// remaining fills, so order matters: if "area" is missing, name and category are
			// already shown but service and about stay unset.
			JSONObject mainStr = new JSONObject(getprotext);
			text0.setText(mainStr.getString("name"));
			text1.setText("所属分类:" + mainStr.getString("cname"));
			text2.setText("所在地区:" + mainStr.getString("area"));
			text3.setText(mainStr.getString("service"));
			text4.setText(mainStr.getString("about"));
			if (!(mainStr.getString("icon") + "").equals(null)) {
				// The icon path from the record is appended to the server base URL.
				ImageUrl = Gobal.ConnUrl + mainStr.getString("icon");
			}
			asyncImageLoader = new AsyncImageLoader(this);
			// The callback sets the image whenever the loader calls it; a non-null return from
			// loadDrawable is also set on the image directly below.
			Drawable cachedImage = asyncImageLoader.loadDrawable(ImageUrl,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) findViewById(R.id.image);
							if (image != null) {
								image.setImageDrawable(imageDrawable);
							} else {
								image.setImageResource(R.drawable.sicon);
							}
						}
					});
			if (cachedImage != null)
				image.setImageDrawable(cachedImage);// 在UI上显示图片

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {
			SrvConn sc = new SrvConn();
			// Runs off the UI thread and writes the shared getprotext, which onPostExecute reads
			// on the UI thread after this returns.
			getprotext = sc.getJson(Gobal.ConnUrl + "data.php?op=org"
					+ "&type=05" + "&id=" + id);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Dao dao = new Dao(ServerView.this);
			// The cache is overwritten on every online load that brings the record, before LoadList
			// parses it, so the next offline launch shows the last fetched copy. A failed fetch or
			// an error reply keeps that copy.
			if (SrvConn.getMap(getprotext).containsKey("name")) dao.updataProtext(getprotext, "804" + id);
			dao.closeDb();
			// The loader is hidden whatever the reply was; LoadList then fills only what the JSON
			// allows.
			loadlayout.setVisibility(View.GONE);
			LoadList();
		}

	}

	/**
	 * Downloads and decodes an image; returns null when the URL is malformed, the connection
	 * fails, or the bytes do not decode to a bitmap.
	 */
	private Bitmap getBitmapFromUrl(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			// 获取连接
			URLConnection conn = url.openConnection();
			// 使用IO流获取数据
			InputStream is = conn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);
			// 讲获取到的数据转为bitmap 对象
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fetches ImageUrl off the UI thread and sets the bitmap only when decoding succeeded;
	 * ImageUrl must already have been set by LoadList.
	 */
	private class ImageAsynTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			// 在后台开启异步任务获取网络图片
			return getBitmapFromUrl(ImageUrl);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// 判断bitmap 对象是否为空
				image.setImageBitmap(result);
				// 将获取到的图片设置给 imageView
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 加载图片 **/
	public Drawable loadImages(String imgUrl) {
		URL url;
		Drawable drawable = null;
		try {
			url = new URL(imgUrl);
			// Reads the URL synchronously; MalformedURLException is a subclass of IOException, so
			// a bad URL also ends in the catch and returns null.
			drawable = Drawable.createFromStream(url.openStream(), "test");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * Adds six items with ids Menu.FIRST + 1 to Menu.FIRST + 6; onOptionsItemSelected switches on
	 * the same ids, so the two must change together.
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
			// An empty session id means no login, so the user goes to the login screen instead of
			// the member center.
			if (!(Gobal.sessionid.equals(""))) {
				NextInt.setClass(ServerView.this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(ServerView.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(ServerView.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(ServerView.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 4:
			// The version check does network I/O, so it runs on its own thread; a reply that is
			// not JSON or lacks "ver" ends in the JSONException catch with no message shown.
			new Thread() { public void run() {
			String Version = Gobal.version;
			try {
				if (Gobal.GetNetState(ServerView.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					String VerNo = mainStr.getString("ver");
					Log.v(mainStr.getString("ver"), Version);
					// Compared part by part as numbers. For example, "1.10" against "1.9" is
					// newer, so the update message is shown.
					if (Gobal.isNewer(VerNo, Version)) {
						Gobal.to(ServerView.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(ServerView.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			} }.start();

			break;
		case Menu.FIRST + 5:
			NextInt.setClass(ServerView.this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;

		}
		// Returning false lets normal menu processing continue after this handler.
		return false;
	}
}
