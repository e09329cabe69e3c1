/*
 * Shows the server's images for Gobal.entid as a two-column grid of tiles and opens the
 * full-screen viewer or the upload screen from it. onCreate wires the buttons and starts
 * SQLAsynTask. Its background step LoadJson fills imgData, and its UI-thread step calls fillimg
 * only when that load succeeded. fillimg gives every view a sequential id through layid, so later
 * tiles can be placed relative to earlier ones and async image callbacks can find their view
 * again.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubImage extends Activity{
	ImageView img;
	TextView tx;
	RelativeLayout imglayout,lay;
	ImageButton upload,back;
	/**
	 * Id counter shared by all tiles and never reset. The first container gets id 1, so every id
	 * follows from the tile index.
	 */
	int layid=0;
	int j=0;
	private AsyncImageLoader asyncImageLoader;
	private ArrayList<HashMap<String, Object>> imgData;
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.subimage);
    	upload=(ImageButton)findViewById(R.id.used);
    	back=(ImageButton)findViewById(R.id.back);
    	imglayout=(RelativeLayout)findViewById(R.id.rl);
    	back.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
    	upload.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// An empty session id counts as not logged in, so a prompt is shown and Login
    			// opens instead of the upload screen.
    			if(Gobal.sessionid.equals("")){
    				Gobal.to(SubImage.this, "请先登陆后再上传图片");
    				Intent NextInt = new Intent();
    				NextInt.setClass(SubImage.this, Login.class);
    				startActivity(NextInt); 
    			}else{
    				Intent NextInt = new Intent();
    				NextInt.setClass(SubImage.this, SubUploadImage.class);
    				startActivity(NextInt);
    			}
    		}
    	});
    	// The network request runs in the task's background step, and the views are built
    	// afterwards in onPostExecute on the UI thread.
    	new SQLAsynTask().execute();
	}
	
	/**
	 * Requests the first ten rows (start=0, limit=10). Returns 0 when SrvConn yields a list and -1
	 * when it yields null. An empty list still returns 0, and fillimg then builds nothing.
	 */
	int LoadJson() {
		String listUrl=Gobal.ConnUrl+"data_activity.php?op=008&id="+ Gobal.entid+"&start=0&limit=10";
		SrvConn sc=new SrvConn();
		imgData=sc.getData(listUrl);
		if (imgData==null)
		{
			return -1;
		}else{
			return 0 ;
		}
	}
	private void fillimg(){
		if(imgData!=null&&imgData.size()>=1){
			for (int i=0;i<imgData.size();i++){
				j=i;
				// each tile takes three consecutive ids: container, image, caption
				layid++;
				img = new ImageView(this);
				RelativeLayout.LayoutParams laypar=new RelativeLayout.LayoutParams(Gobal.dip2px(this, 150f), Gobal.dip2px(this, 150f));
				// The first two tiles form the top row. Every later tile goes below tile i-2, the
				// tile directly above it in the same column.
				if(i<2){
					laypar.addRule(RelativeLayout.ALIGN_PARENT_TOP);					
				}else{
					// Here layid is tile i's container id, 3i+1, so layid-6 is 3(i-2)+1. For i=3,
					// layid is 10 and the tile goes below id 4, the container of tile 1.
					laypar.addRule(RelativeLayout.BELOW,layid-6);
				}
				if(i%2==0){
					laypar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}else{
					// Odd tiles sit right of tile i-1's container at layid-3. For i=3 that is id
					// 7, the container of tile 2.
					laypar.addRule(RelativeLayout.RIGHT_OF,layid-3);
				}
				laypar.setMargins(5, 5, 5, 5);
				lay=new RelativeLayout(this);
				lay.setId(layid);
				lay.setLayoutParams(laypar);
				lay.setBackgroundResource(R.drawable.infoshape);
				
				RelativeLayout.LayoutParams laypar1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				laypar1.addRule(RelativeLayout.CENTER_IN_PARENT);
				layid++;
				// The image id is the container id plus one, 3i+2. The same value is stored as the
				// tag, so the load callback can look the view up with findViewById.
				img.setId(layid);
				img.setBackgroundColor(Color.parseColor("#00000000"));
				img.setImageResource(R.drawable.sicon);
				img.setLayoutParams(laypar1);
				img.setOnClickListener(new ImageButtonListener(i));
				
				img.setTag(String.valueOf(layid));
				if(!imgData.get(i).get("icon").toString().equals(null)){
					String ImageUrl=Gobal.ConnUrl+imgData.get(i).get("icon").toString();
					// A cached drawable is applied at once below. Otherwise the callback sets it
					// later on the view found by the tag id, and skips if the view or the drawable
					// is null.
					asyncImageLoader = new AsyncImageLoader(this);
					Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(layid),ImageUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String tag) {
							ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
							if (imageViewByTag != null&&imageDrawable!=null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
					if (cachedImage != null) {
						img.setImageDrawable(cachedImage);
					}
				}
				lay.addView(img);
				// This increment reserves the caption's slot so that each tile uses exactly three
				// ids, which keeps the layid-6 and layid-3 offsets on the right containers. The
				// caption itself gets no id.
				layid++;
				tx=new TextView(this);
				laypar=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				laypar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tx.setLayoutParams(laypar);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				tx.setTextColor(Color.WHITE);
				tx.setText(" "+imgData.get(i).get("title").toString());
				tx.setSingleLine();
				tx.setBackgroundColor(Color.argb(110, 0, 0, 0));
				lay.addView(tx);
				imglayout.addView(lay);
			}
			
		}
	}
	
	/**
	 * Opens SubImageView with the tile index as the "id" extra. SubImageView reloads the same ten
	 * rows and flips forward that many pages.
	 */
	class ImageButtonListener implements View.OnClickListener{
		private int id;
		ImageButtonListener(int id){
			this.id=id;
		}
		public void onClick(View v) {
			Intent NextInt = new Intent();
			Bundle SendStr=new Bundle();
			SendStr.putInt("id", id);
			NextInt.putExtras(SendStr);
			NextInt.setClass(SubImage.this, SubImageView.class);
			startActivity(NextInt);
		}
	}
	
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			return LoadJson();
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) fillimg();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}
	/**
	 * Each case starts an activity or runs a task, and the method returns false for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
			case 2:{
				if(!Gobal.sessionid.equals("")){
					NextInt.setClass(this, MemberCenter.class);
					startActivity(NextInt); 
				}else{
					NextInt.setClass(this, Login.class);
					startActivity(NextInt);
				}
				break;
			}
			case 3:{
				NextInt.setClass(this, MyFuncTab.class);
				startActivity(NextInt);
				break;
			}
			case 4:{
				NextInt.setClass(this, MyFaver.class);
				startActivity(NextInt);
				break;
			}
			case 5:{
				// The version check makes a network request, so it runs on a new thread. A
				// JSONException is only printed, so nothing is reported through Gobal.to in that
				// case.
				new Thread() { public void run() {
				String versionName = Gobal.version;
				String JsonString;
				try {
					if (Gobal.GetNetState(SubImage.this)) {
						SrvConn conn = new SrvConn();
						JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
						JSONObject mainStr = new JSONObject(JsonString);
						Log.v(mainStr.getString("ver"), versionName);
						if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
							Gobal.to(SubImage.this, "检测到有新版本,请转到设置界面更新软件!");
						}else{
							Gobal.to(SubImage.this, "你的 商+ 是最新版本");
						}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}        					
				} }.start();
					break;
			}
			case 6:{
				NextInt.setClass(this, Setting.class);
				startActivity(NextInt);
				break;
			} 
			case 7:{
				finish();
				break;
			} 
		}
		return false;
	}
}
