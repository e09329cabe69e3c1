/*
 * Shows one item's detail screen for the id passed in the launching intent's "id" extra: a
 * bracketed cname label with a realname, a summary text and an icon. When a network is connected,
 * SQLAsynTask fetches the JSON on a background thread and caches it through Dao under "503" plus
 * the id. LoadList then fills the views on the UI thread. When offline, the cached JSON is read
 * instead. LoadList starts ImageAsynTask, which downloads the icon and puts it into proimg.
 */
package com.biz.prov;

import android.app.Activity;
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
import android.widget.ImageButton;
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

public class ProinvView extends Activity {
	
	ProgressBar loading;
	RelativeLayout loadlayout;
	
	TextView protext,protop;
	ImageView proimg;
	
	/**
	 * Used both in the request URL and in the Dao cache key.
	 */
	String InfoID;
	String ImageUrl;
	/**
	 * Raw JSON text, written by SQLAsynTask's background thread or by the offline Dao read, and
	 * parsed by LoadList.
	 */
	String getprotext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Must run before setContentView; requesting a window feature after content is set throws
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		setContentView(R.layout.proinvview);
		
		loadlayout=(RelativeLayout)findViewById(R.id.loadlayout);
		
		protext=(TextView)findViewById(R.id.protext);
		protop=(TextView)findViewById(R.id.protop);
		
		ImageButton back=(ImageButton)findViewById(R.id.back);
		proimg=(ImageView)findViewById(R.id.proimg);
		
		// getExtras returns null when the intent has no extras, so this screen only works when
		// launched with an "id" extra.
		Bundle GetSend=this.getIntent().getExtras();
    	InfoID=GetSend.getString("id");
    	
    	//返回
    	back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	if(CheckNet()){
    		new SQLAsynTask().execute();
    	}else{
    		 Dao dao = new Dao(ProinvView.this);
    		// An empty cached string means nothing is stored, so the views stay blank; the loading
    		// overlay is hidden either way.
    		getprotext = dao.getProtext("503"+InfoID);
    		
    		Log.v("jsonString", getprotext);
    		loadlayout.setVisibility(View.GONE);
    		if(!getprotext.equals("")){
    			LoadList();
    		}
    	}

    	
	}
	/**
	 * Returns true only when the active network reports connected; otherwise it shows a long
	 * toast. With no active network, getActiveNetworkInfo gives null, and the resulting exception
	 * is turned into false with the same toast.
	 */
	public boolean CheckNet() {
		try {
			ConnectivityManager nw = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
			boolean isconnet = false;
			// 检测网络是否可用

			NetworkInfo netinfo = nw.getActiveNetworkInfo();
			if (netinfo.isConnected() == false) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			} else {
				isconnet = true;
			}
			return isconnet;

		} catch (Exception ex) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			return false;

		}
	}
	public void LoadList() {
		
		try {
			// Malformed JSON or a missing key throws JSONException, which is printed and ignored,
			// leaving the views as they were.
			JSONObject mainStr = new JSONObject(getprotext);
			int state=mainStr.getInt("state");
			// Only a state of 0 fills the views; any other state leaves them untouched.
			if(state==0){
				protop.setText("【"+mainStr.getString("cname")+"】  "+mainStr.getString("realname"));
				protext.setText(mainStr.getString("summary"));
				// The icon value is a path appended to Gobal.ConnUrl.
				ImageUrl=Gobal.ConnUrl+mainStr.getString("icon");
				
				ImageAsynTask imtask=new ImageAsynTask();
				imtask.execute(new Void[] {});	
				
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns null when the URL is malformed, the read fails, or BitmapFactory cannot decode the
	 * stream.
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

	/**
	 * Same download, but as a Drawable; returns null on an IO failure.
	 */
	public Drawable loadImages(String url) {
		Drawable drawable = null;
		try {
			drawable = Drawable
					.createFromStream(
							new URL(url).openStream(),
							"test");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	private class ImageAsynTask extends AsyncTask<Void,Void,Bitmap>{
		protected Bitmap doInBackground(Void... args) {	
			return getBitmapFromUrl(ImageUrl);
		}
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result clears the image.
			proimg.setImageBitmap(result);
		}
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
	}
		
		private class SQLAsynTask extends AsyncTask<Integer,Integer,Integer>{
			protected Integer doInBackground(Integer... arg0) {
				SrvConn sc = new SrvConn();
				// Runs off the UI thread. The response is cached whatever its state, so it
				// overwrites earlier cached content.
				getprotext = sc.getJson(Gobal.ConnUrl+"data.php?op=content&type=06&t2=02&id="+InfoID);
				Dao dao = new Dao(ProinvView.this);
				dao.updataProtext(getprotext, "503"+InfoID);
				dao.closeDb();
				Log.v("biz id=", getprotext);
				return 0;
				}
			protected void onPostExecute(Integer result) {
				// Runs on the UI thread after the fetch, so view updates and LoadList are allowed
				// here.
				loadlayout.setVisibility(View.GONE);
				LoadList();
				Log.v("IC", String.valueOf(result));
			}
		}
		

}
