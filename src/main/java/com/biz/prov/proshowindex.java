/*
 * Shows a profile for Gobal.entid: name, position, company, summary, spec, an icon and a
 * row-wrapped set of colored tag chips. When online, SQLAsynTask requests the content with the
 * session id. Only on state 0 does it cache the response via Dao under "804" plus the id and call
 * LoadList; any other state shows a toast and closes the screen. When offline, cached JSON longer
 * than one character is rendered. but0 toggles following through FollowAsynTask or
 * UNFollowAsynTask, and opens Login when there is no session; the follow field and but0's image
 * change only when the server reports success.
 */
package com.biz.prov;

import android.app.Activity;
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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.AsyncImageLoader;
import com.biz.func.ButtonTouch;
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

public class proshowindex extends Activity {
	
	RelativeLayout loadlayout;
    
	RelativeLayout layout0;
	RelativeLayout mlayout1;
	RelativeLayout mlayout2;
	RelativeLayout mlayout3;
	RelativeLayout mlayout4;
	TextView text0;
	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	TextView text5;
	TextView text6;
	
	String getprotext;
	ImageButton but0;
	ImageButton but1;
	ImageView image;
	
	String ImageUrl;
	
	/**
	 * 1 when following, read from follow06, and 0 otherwise; it picks which task but0 starts and
	 * is flipped by those tasks only on state 0.
	 */
	int follow;
	/**
	 * Body of the latest follow or unfollow response, written on a background thread.
	 */
	String backString;
	private AsyncImageLoader asyncImageLoader;   
	
	/**
	 * org_id from the last LoadList; it stays empty until content loads, so tapping text4 earlier
	 * sends an empty id.
	 */
	String orgid="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // Both feature requests must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		//将布局文件显示到屏幕
		setContentView(R.layout.proshowindex);  
		
		
		loadlayout=(RelativeLayout)findViewById(R.id.loadlayout);
		loadlayout.setVisibility(View.GONE);
		
		layout0 = (RelativeLayout)findViewById(R.id.layout0);
		but0= (ImageButton)findViewById(R.id.but0);
	
		but0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		but0.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// A session id of "" or the literal text "null" counts as logged out.
				if(Gobal.sessionid.equals("")||Gobal.sessionid.equals("null")){
	            	
	            	Intent NextInt = new Intent();
	      		  	NextInt.setClass(proshowindex.this, Login.class);
	      		  	startActivity(NextInt);
	            	
	            }else{
	            	if(follow==0){
	    				new FollowAsynTask().execute();
	    			}else{
	    				new UNFollowAsynTask().execute();
	    			}
	            }
				
			}
		});
		but1= (ImageButton)findViewById(R.id.but1);
		but1.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		but1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				 
			      // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
			      // permission; without it, startActivity throws SecurityException.
			      Intent intent = new Intent(    
			      Intent.ACTION_CALL, Uri.parse("tel:" + "5550100"));  
			        
			      startActivity(intent);  
			}
		});
		
		text0= (TextView)findViewById(R.id.text0);
		text1= (TextView)findViewById(R.id.text1);
		text2= (TextView)findViewById(R.id.text2);
		text3= (TextView)findViewById(R.id.text3);
		
		text4= (TextView)findViewById(R.id.text4);
		// Opens ServerView with the loaded org_id as its "id" extra.
		text4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent NextInt = new Intent();
    			Bundle SendStr = new Bundle();
    			SendStr.putString("id", orgid);
    			NextInt.putExtras(SendStr);
    			NextInt.setClass(proshowindex.this, ServerView.class);	
    			startActivity(NextInt);
			}
		});
		
		text5= (TextView)findViewById(R.id.text5);

		text6= (TextView)findViewById(R.id.text6);
		
		image=(ImageView)findViewById(R.id.img0);
		
		if(CheckNet()){
    		new SQLAsynTask().execute();
    	}else{
    		 Dao dao = new Dao(this);
    		 getprotext= dao.getProtext("804"+Gobal.entid);
    		 // Requires more than one character, not merely a non-empty string.
    		 if(getprotext.length()>1){
    			 loadlayout.setVisibility(View.GONE);
    			 LoadList();
    		 }
    	}
		
		
	}
  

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
	private void LoadList() { 
		try {
			//构造json对象
			JSONObject mainStr = new JSONObject(getprotext);
			// Keys are read in order, so a missing key throws JSONException and every view after
			// it stays unset, including the tags, icon and spec.
			Gobal.orgid=mainStr.getString("org_id");

			text0.setText(mainStr.getString("realname"));
			text1.setText(mainStr.getString("pos"));
			// text1 and text3 both show pos.
			text3.setText(mainStr.getString("pos"));
			text4.setText(mainStr.getString("company"));
			text5.setText(mainStr.getString("summary"));
			orgid=mainStr.getString("org_id");
			
			follow=mainStr.getInt("follow06");
			if(follow==1){
				but0.setImageResource(R.drawable.unfollowher);
			}
			// tags_arr is read as plain text, then its brackets and quotes are stripped and it is
			// split on an ASCII or full-width comma; for example, ["ab","cd"] becomes ab,cd and
			// then {"ab","cd"}.
			String tagstr=mainStr.getString("tags_arr");
			tagstr=tagstr.replace("[", "");
			tagstr=tagstr.replace("]", "");
			tagstr=tagstr.replace("\"", "");
			String[] tags=tagstr.split(",|，");
			
			int chkid=1;
			int strcount=0;
			
			// Tags flow left to right and wrap to a new row once about 15 characters are used
			for(int i=0;i<tags.length;i++){
				// An empty array leaves a single "" element, so no chips are added; any empty tag
				// stops the tags after it.
				if(tags[i].equals("")){
					break;
				}
				Log.v("biz", tags[i]);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// Worked example with tags ab, cdefgh and ijklmnop. For ab, the count is 7+2=9 and
				// the chip sits right of tagtext. For cdefgh, 9+6=15 is not over 15, so it sits
				// right of chip 1 and the count becomes 15. For ijklmnop, 15+8=23 is over 15, so
				// it goes below chip 2 and the count resets to 8.
				if(i==0){
					strcount=7+tags[i].length();
					params.addRule(RelativeLayout.RIGHT_OF, R.id.tagtext);
					params.setMargins(3, 2, 3, 5);
				}else{
					if(strcount+tags[i].length()>15){
						// A new row sits below the previous chip with no RIGHT_OF rule, so it
						// starts at layout0's left edge.
						params.addRule(RelativeLayout.BELOW, chkid-1);
						strcount=tags[i].length();
						params.setMargins(3, 2, 3, 5);
					}else{
						params.addRule(RelativeLayout.RIGHT_OF, chkid-1);
						params.addRule(RelativeLayout.ALIGN_TOP, chkid-1);
						strcount=strcount+tags[i].length();
						params.setMargins(3, 0, 3, 5);
					}
				}
				RelativeLayout taglayout = new RelativeLayout(this);
				// Ids start at 1 and increase by one per chip, so chkid-1 is always the id of the
				// previous chip.
				taglayout.setId(chkid);
				chkid++;
				taglayout.setLayoutParams(params);
				// Backgrounds cycle through three shapes by position.
				if(i%3==0){
					taglayout.setBackgroundResource(R.drawable.tagsshape0);
				}
				if(i%3==1){
					taglayout.setBackgroundResource(R.drawable.tagshape1);
				}
				if(i%3==2){
					taglayout.setBackgroundResource(R.drawable.tagsshape2);
				}
				
				TextView tx=new TextView(this);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				tx.setLayoutParams(params);
				// 16dp text in opaque white.
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				tx.setTextColor(0xFFFFFFFF);
				tx.setText(tags[i]);
				taglayout.addView(tx);
				
				
				layout0.addView(taglayout);
			}
			if(!mainStr.getString("icon").equals(null)){
				ImageUrl=Gobal.ConnUrl+mainStr.getString("icon");
			}
			// A drawable returned at once is shown below; otherwise the callback sets it when the
			// image arrives.
			asyncImageLoader = new AsyncImageLoader(this);
			Drawable cachedImage = asyncImageLoader.loadDrawable(ImageUrl,  
	                new AsyncImageLoader.ImageCallback() {  
	                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
	                        if (image != null&&image!=null) { 
	                        	image.setImageDrawable(imageDrawable); 
	                        } 
	                    }  
	                });
	        if(cachedImage!=null){  
	        	image.setImageDrawable(cachedImage);  
	        }  
			text2.setText(mainStr.getString("spec"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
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
			// A null bitmap is ignored, so the current image is kept.
			if(result!=null){
				image.setImageBitmap(result);
			}
		}
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
	}
	private class SQLAsynTask extends AsyncTask<Integer,Integer,Integer>{
		protected Integer doInBackground(Integer... arg0) {
			SrvConn sc = new SrvConn();
			getprotext = sc.getJson(Gobal.ConnUrl+"data.php?type=06&op=content&t2=03&id="+Gobal.entid+"&session_id="+Gobal.sessionid);
			// Defaults to 1, so an unparseable response counts as not found.
			int state=1;
			try {
				JSONObject mainStr = new JSONObject(getprotext);
				state=mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return state;
			}
		protected void onPostExecute(Integer result) {
			// Only successful responses are cached, so a failed fetch keeps the older cached copy
			// for offline use.
			if(result==0){
				Dao dao = new Dao(proshowindex.this);
				dao.updataProtext(getprotext, "804"+Gobal.entid);
				dao.closeDb();
				
				loadlayout.setVisibility(View.GONE);
				LoadList();
			}else{
				Gobal.to(proshowindex.this, "没有找到此专家");
				finish();
			}
		}
	}
	

	
// 关注	
	private class FollowAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts at 1, so a response without a parseable state is reported as a failure.
			int state = 1;
			// Follows Gobal.entid, the same id used to load this profile.
			String url=Gobal.ConnUrl + "data.php?type=user&op=follow&session_id="+Gobal.sessionid+"&follow_type=06&follow_id="+Gobal.entid;	
			SrvConn sc = new SrvConn();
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
			// The icon and follow flag change only on state 0; otherwise only the failure toast
			// appears.
			if (result == 0) {
				but0.setImageResource(R.drawable.unfollowher);
				follow=1;
				Gobal.to(proshowindex.this, "关注成功!");
			} else {
				Gobal.to(proshowindex.this, "关注失败!");
			}
		}
	}    
	
	// 取消 关注
	private class UNFollowAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int state = 1;
			String url=Gobal.ConnUrl + "data.php?type=user&op=unfollow&session_id="+Gobal.sessionid+"&follow_type=06&follow_id="+Gobal.entid;	
			SrvConn sc = new SrvConn();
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
			if (result == 0) {
				// Restores the follow icon and flag so the next tap follows again.
				but0.setImageResource(R.drawable.followher);
				follow=0;
				Gobal.to(proshowindex.this, "取消关注成功!");
			} else {
				Gobal.to(proshowindex.this, "取消关注失败!");
			}
		}
	}        
  
}
