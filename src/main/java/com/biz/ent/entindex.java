/*
 * Shows a profile with text fields, tag chips, an icon and a follow button, and opens a server
 * view for its organisation. When online, SQLAsynTask fetches the profile JSON with the session id
 * and caches it through Dao under "704" plus Gobal.entid. LoadList then fills the text views, lays
 * out the tags, stores org_id in both Gobal.orgid and orgid, and starts ImageAsynTask. Offline,
 * the cached JSON is used instead. The follow flag loaded from the response decides whether but0
 * sends a follow or an unfollow request, and the matching task flips the flag on success.
 */
package com.biz.ent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.ServerView;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class entindex extends Activity {
	TextView text0;
	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	TextView text5;
	ImageButton but0;
	String ImageUrl;
	String getprotext;
	ImageView image;
	RelativeLayout loadlayout;
	RelativeLayout layout0;
	/**
	 * 1 when the current session follows this profile, 0 otherwise. It is loaded from "follow08"
	 * and changed afterwards only by a successful follow or unfollow task.
	 */
	int follow = 0;
	/**
	 * org_id from the last parsed response; it stays empty until LoadList succeeds, so an earlier
	 * tap on text4 sends an empty id.
	 */
	String orgid = "";
	/**
	 * Last raw reply from a follow or unfollow request; written on worker threads.
	 */
	String backString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.entindex);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		loadlayout.setVisibility(View.GONE);
		layout0 = (RelativeLayout) findViewById(R.id.layout0);
		text0 = (TextView) findViewById(R.id.text0);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				// Opens ServerView with the organisation id under the key "id".
				SendStr.putString("id", orgid);
				NextInt.putExtras(SendStr);
				NextInt.setClass(entindex.this, ServerView.class);
				startActivity(NextInt);
			}
		});
		text5 = (TextView) findViewById(R.id.text5);
		image = (ImageView) findViewById(R.id.img0);
		but0 = (ImageButton) findViewById(R.id.but0);
		but0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A session id that is empty or the text "null" counts as logged out, and the tap
				// sends the user to Login instead.
				if (!Gobal.sessionid.equals("")
						&& !Gobal.sessionid.equals("null")) {
					if (follow == 0) {
						new FollowAsynTask().execute();
					} else {
						new UNFollowAsynTask().execute();
					}
				} else {
					Intent NextInt = new Intent();
					NextInt.setClass(entindex.this, Login.class);
					startActivity(NextInt);
				}
			}
		});
		
		if (CheckNet()) {
			new SQLAsynTask().execute();
		} else {
			Dao dao = new Dao(this);
			getprotext = dao.getProtext("704" + Gobal.entid);
			if (getprotext.length() > 1) {
				loadlayout.setVisibility(View.GONE);
				LoadList();
			}
		}
	}
	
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
	
	private void LoadList() {
		JSONObject mainStr;
		try {
			mainStr = new JSONObject(getprotext);
			// Published globally so other screens, such as entcompany's fetch, use this
			// organisation id.
			Gobal.orgid = mainStr.getString("org_id");
			text0.setText(mainStr.getString("realname"));
			text1.setText(mainStr.getString("pos"));
			text2.setText(mainStr.getString("company"));
			text3.setText(mainStr.getString("pos"));
			text4.setText(mainStr.getString("company"));
			text5.setText(mainStr.getString("summary"));
			follow = mainStr.getInt("follow08");
			orgid = mainStr.getString("org_id");
			// Only the followed case changes the button image; otherwise the layout's default
			// image stays.
			if (follow == 1) {
				but0.setImageResource(R.drawable.unfollowher);
			}
			// The tags value is flattened: brackets and double quotes are removed, and the rest is
			// split on ASCII or full-width commas, so ["a","b"] yields a and b. An empty list
			// yields one empty string, so no chips are added.
			String strlist = mainStr.getString("tags")
					.replace("[", "").replace("]", "").replace("\"", "");
			String[] strs = strlist.split(",|，");
			// chkid is the view id of the next chip, starting at 1, so chkid - 1 refers to the
			// previous chip. chk is the character count of the current row, with the first row
			// charged 7 extra.
			int chkid = 1;
			int chk = 0;
			// tags are laid out in rows; stop at the first empty tag
			for (int i = 0; i < strs.length && !strs[i].equals(""); i++) {
				Log.v("biz", strs[i]);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0) {
					chk = strs[i].length() + 7;
					params.addRule(RelativeLayout.RIGHT_OF, R.id.tagtext);
					params.setMargins(3, 2, 3, 5);
				} else {
					// A chip wraps to a new row when it would push the row past 15 characters. For
					// tags abc, defgh, ij: abc sets chk to 3+7=10. defgh gives 15, which is not
					// over the limit, so it sits right of chip 1 and chk becomes 15. ij gives 17,
					// so it goes below chip 2 and chk restarts at 2.
					if (strs[i].length() + chk > 15) {
						params.addRule(RelativeLayout.BELOW, chkid - 1);
						chk = strs[i].length();
						params.setMargins(3, 2, 3, 5);
					} else {
						params.addRule(RelativeLayout.RIGHT_OF, chkid - 1);
						params.addRule(RelativeLayout.ALIGN_TOP, chkid - 1);
						chk = chk + strs[i].length();
						params.setMargins(3, 0, 3, 5);
					}
				}
				RelativeLayout taglayout = new RelativeLayout(this);
				taglayout.setId(chkid);
				chkid++;
				taglayout.setLayoutParams(params);
				// Chip backgrounds cycle through three drawables by position.
				if (i % 3 == 0)
					taglayout.setBackgroundResource(R.drawable.tagsshape0);
				if (i % 3 == 1)
					taglayout.setBackgroundResource(R.drawable.tagshape1);
				if (i % 3 == 2)
					taglayout.setBackgroundResource(R.drawable.tagsshape2);
				TextView tx = new TextView(this);
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tx.setLayoutParams(params);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tx.setTextColor(0xFFFFFFFF);
				tx.setText(strs[i]);
				taglayout.addView(tx);
				layout0.addView(taglayout);
			}
			if (mainStr.getString("icon").equals(null) != true)
				ImageUrl = Gobal.ConnUrl
						+ mainStr.getString("icon");
			// The icon download starts only after all tags are laid out. If any earlier getString
			// fails, the JSONException skips it entirely.
			ImageAsynTask imtask = new ImageAsynTask();
			imtask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocking download that returns null when the URL is malformed or the read fails;
	 * ImageAsynTask calls it off the main thread.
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
	
	private class FollowAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// The request carries the session id and targets Gobal.entid with follow type 08.
			String url = Gobal.ConnUrl
					+ "data.php?type=user&op=follow&session_id="
					+ Gobal.sessionid + "&follow_type=08&follow_id="
					+ Gobal.entid;
			SrvConn sc = new SrvConn();
			// Defaults to 1 so an unparsable reply counts as failure; a server state of 0 means
			// success.
			int state = 1;
			backString = sc.getJson(url);
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Success switches the button to its unfollow image and sets follow to 1, so the next
			// tap unfollows.
			if (result == 0) {
				but0.setImageResource(R.drawable.unfollowher);
				follow = 1;
				Gobal.to(entindex.this, "关注成功!");
			} else {
				Gobal.to(entindex.this, "关注失败!");
			}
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
			// A failed download leaves the existing image in place.
			if (result != null) {
				image.setImageBitmap(result);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... params) {
			SrvConn sc = new SrvConn();
			getprotext = sc.getJson(Gobal.ConnUrl
					+ "data.php?type=08&op=content&id=" + Gobal.entid + "&session_id=" + Gobal.sessionid);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Dao dao = new Dao(entindex.this);
			// Caching comes before parsing so the offline path in onCreate can replay this
			// response.
			dao.updataProtext(getprotext, "704" + Gobal.entid);
			dao.closeDb();
			loadlayout.setVisibility(View.GONE);
			LoadList();
		}
	}
	
	private class UNFollowAsynTask extends
			AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... params) {
			String url = Gobal.ConnUrl
					+ "data.php?type=user&op=unfollow&session_id="
					+ Gobal.sessionid + "&follow_type=08&follow_id="
					+ Gobal.entid;
			SrvConn sc = new SrvConn();
			int state = 1;
			backString = sc.getJson(url);
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Mirrors the follow task: state 0 restores the follow image and resets follow to 0.
			if (result == 0) {
				but0.setImageResource(R.drawable.followher);
				follow = 0;
				Gobal.to(entindex.this, "取消关注成功!");
			} else {
				Gobal.to(entindex.this, "取消关注失败!");
			}
		}
	}

}
