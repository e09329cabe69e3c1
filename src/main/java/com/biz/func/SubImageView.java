/*
 * Shows one server image per page in a ViewFlipper and moves between pages with horizontal flings,
 * starting at the page index passed in the "id" extra. onCreate reads that index and starts
 * SQLAsynTask. Its background step LoadJson fetches the same ten rows that SubImage shows into
 * imgData. Its UI-thread step calls fillimg, which builds one page per row with a placeholder
 * image and caption, and then flips forward to the requested page. Flipper touches go through a
 * GestureDetector to onFling, which moves the flipper and nowIndex together and loads the new
 * page's image on demand.
 */
package com.biz.func;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubImageView extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Thresholds for onFling: more than 100 px of horizontal travel and more than 200 px per
	 * second of horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;
	private ViewFlipper mFlipper;
	private int mCurrentLayoutState;
	ImageView cur;
	GestureDetector mGestureDetector;
	/**
	 * One image view per page, indexed like imgData. Each view's id equals its index.
	 */
	ImageView[] iv;
	int iv_count = 0;
	int imageUrlIndex = 0;
	/**
	 * Index of the page the flipper shows. It changes in step with showNext and showPrevious and
	 * wraps within 0 to count-1.
	 */
	int nowIndex = 0;
	int count = 0;
	
	private ProgressDialog progressDialog = null;
	
	int screenWidth;
	int screenHeight;
	
	String[] imageUrl;
	
	String url = "http://www.cms.example/cms/index.php?m=dbsource&c=call&a=get&id=8";
	int id=0;
	
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Shows the Bitmap carried in msg.obj on iv[msg.what % 2], so this handler only
			// reaches iv[0] and iv[1].
			iv[msg.what % 2].setImageBitmap((Bitmap) msg.obj);
			iv[msg.what % 2].invalidate();
		}
	};
	
	private Handler handler_re = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			iv[(nowIndex + 1) % 2].setImageResource(R.drawable.loading);
		}
	};

	private AsyncImageLoader asyncImageLoader;
	private ArrayList<HashMap<String, Object>> imgData;
		
	/**
	 * Returns true only when the active network reports connected. With no active network,
	 * getActiveNetworkInfo returns null and the resulting exception is caught. Both failure paths
	 * show the same toast and return false.
	 */
	public boolean CheckNet() {
		try {
			ConnectivityManager nw = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = nw.getActiveNetworkInfo();
			if (!netinfo.isConnected()) {
				Toast.makeText(SubImageView.this, "网络状态不正常，请检查",
						Toast.LENGTH_LONG).show();
				return false;
			} else
				return true;
		} catch (Exception e) {
			Toast.makeText(SubImageView.this, "网络状态不正常，请检查",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.subimageview);
	    // Index of the tapped tile from SubImage. getExtras() is read directly, so the starting
	    // intent must carry extras.
	    id=this.getIntent().getExtras().getInt("id");
	    mFlipper = (ViewFlipper) findViewById(R.id.details);
		
		ImageButton btnback = (ImageButton)findViewById(R.id.back);
		btnback.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
		btnback.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		new SQLAsynTask().execute();
	}
	/**
	 * Same request as in SubImage, ten rows from start 0, so page indexes match tile indexes while
	 * the server returns the same rows. Returns 0 for a list and -1 for null.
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
		count = imgData.size();		
		imageUrl = new String[imgData.size()];	
		iv = new ImageView[imgData.size()];
		// All URLs are built first, so loadImage can reach any page's address by index when that
		// page is flung to.
		for (int m=0;m<imgData.size();m++){						
			imageUrl[m]=Gobal.ConnUrl+imgData.get(m).get("icon").toString();			
		}
		
		for (int i = 0; i < imgData.size(); i++)
		{
			RelativeLayout ll = new RelativeLayout(this);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Pages are added in row order, so the flipper's child order matches imageUrl and iv.
			mFlipper.addView(ll, lParams);
			
			iv[i] = new ImageView(this);
			iv[i].setImageResource(R.drawable.sicon);
			// The id equals the page index, which is also the tag loadImage sets. The async
			// callback's findViewById(Integer.valueOf(tag)) therefore resolves to this view.
			iv[i].setId(i);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ll.addView(iv[i],ivParams);
			
			RelativeLayout.LayoutParams txParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			txParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView tx=new TextView(this);
			tx.setText(imgData.get(i).get("title").toString());
			tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			tx.setPadding(5, 5, 5, 5);
			tx.setTextColor(Color.WHITE);
			tx.setSingleLine(false);
			// Multi-line caption over a darker strip (alpha 180 of 255) at the bottom of the page.
			tx.setBackgroundColor(Color.argb(180, 0, 0, 0));
			ll.addView(tx,txParams);
	
			iv_count++;
		}
		
		// This activity is the gesture listener, so flings the detector recognises arrive in
		// onFling.
		mGestureDetector  = new GestureDetector(this); 
        mFlipper.setOnTouchListener(this);
        mCurrentLayoutState = 0;   
        // onDown returns false, so the detector does not consume the down event. Being
        // long-clickable lets the flipper's own touch handling consume it, which keeps the later
        // move and up events coming to onTouch and so to fling detection.
        mFlipper.setLongClickable(true);
        
        // Only the first page's image is requested here. The other pages keep the placeholder
        // until they are shown.
        loadImage(imageUrl[nowIndex], nowIndex);
	}
	
	/**
	 * Tags iv[index] with its index and starts an async load with a fresh AsyncImageLoader. A
	 * cached drawable is applied at once. Otherwise the callback later applies it to the view
	 * whose id is the tag, skipping a null view or drawable.
	 */
	private void loadImage(final String imgUrl, final int index)
	{
		Log.v("biz", String.valueOf(index));
		iv[index].setTag(String.valueOf(index));
		if(!imgUrl.equals(null)){
			asyncImageLoader = new AsyncImageLoader(this);
			Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(index),imgUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String tag) {
					ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
					if (imageViewByTag != null&&imageDrawable!=null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage != null) {
				iv[index].setImageDrawable(cachedImage);
			}
		}
	}
	
	/**
	 * Reads the response body as text with 10-second connect and read timeouts and joins lines
	 * with no separator. Reading stops at end of stream or as soon as the reader reports no data
	 * ready. On IOException it returns an empty string.
	 */
	String getHtml(String url)
	{
        String sTotalString;
		try
		{
			sTotalString = "";
			URL l_url = new URL(url);
			HttpURLConnection l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setConnectTimeout(10000);
			l_connection.setReadTimeout(10000);
			InputStream l_urlStream = l_connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream));
			String sCurrentLine;
			do
			{
				sCurrentLine = l_reader.readLine();
				if (sCurrentLine == null)
					break;
				sTotalString += sCurrentLine;
			}
			while (l_reader.ready());
			l_reader.close();
			Log.v("TAG",sTotalString);
			return sTotalString;
		}
		catch (IOException e)
		{
			Log.v("TAG",e.getMessage());
			sTotalString = "";
		}
		return sTotalString;
	}
	
	/**
	 * Slides the incoming view from one parent width to the right (x +1.0) into place over 500 ms,
	 * speeding up as it moves. A forward fling pairs it with outToLeftAnimation.
	 */
	protected Animation inFromRightAnimation() 
	{    
		Animation inFromRight = new TranslateAnimation(    
		 Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,    
		 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f    
		 );    
		inFromRight.setDuration(500);    
		inFromRight.setInterpolator(new AccelerateInterpolator());    
		return inFromRight;    
	} 
	
	protected Animation outToLeftAnimation() 
	{    
		Animation outtoLeft = new TranslateAnimation(    
				 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,    
				 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f    
				 );    
				outtoLeft.setDuration(500);    
				outtoLeft.setInterpolator(new AccelerateInterpolator());
				return outtoLeft;    
	}
	
	protected Animation inFromLeftAnimation() 
	{    
		Animation inFromLeft = new TranslateAnimation(    
				 Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,    
				 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f    
				 );    
		inFromLeft.setDuration(500);    
		inFromLeft.setInterpolator(new AccelerateInterpolator());    
		return inFromLeft;    
	} 
	    
	/**
	 * Slides the current view from its place to one parent width to the right. A backward fling
	 * pairs it with inFromLeftAnimation.
	 */
	protected Animation outToRightAnimation() 
    {    
    	Animation outtoRight = new TranslateAnimation(    
    			 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,    
    			 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f    
    			 );    
    			outtoRight.setDuration(500);    
    			outtoRight.setInterpolator(new AccelerateInterpolator());    
    			return outtoRight;    
    }  
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override 
    public boolean onTouch(View v, MotionEvent event) 
    { 
        // Every flipper touch goes to the detector. Its return value decides whether the flipper's
        // own touch handling also runs.
        return mGestureDetector.onTouchEvent(event); 
    }

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) 
	{
		// Leftward fling: the finger ends more than 100 px left of its start and moves faster than
		// 200 px/s. Example: x from 400 to 250 at velocity -800 gives 150 > 100 and 800 > 200, so
		// the next page shows.
		if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) 
		{
			//向左滑动
			
			mFlipper.setInAnimation(inFromRightAnimation());
	        mFlipper.setOutAnimation(outToLeftAnimation());
	        mFlipper.showNext();
	        
	        // Wraps past the last page to the first, as showNext does. With count 4, index 3
	        // becomes 0.
	        nowIndex += 1;
	        if (nowIndex >= count)
	        	nowIndex = 0;
	        Log.v("TAG", "nowIndex = " + String.valueOf(nowIndex));
	        loadImage(imageUrl[nowIndex], nowIndex);
		}
		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) 
		{   
			//向右滑动
			
			mFlipper.setInAnimation(inFromLeftAnimation());
	        mFlipper.setOutAnimation(outToRightAnimation());
	        mFlipper.showPrevious();
	        
	        
	        // Wraps before the first page to the last, as showPrevious does. With count 4, index 0
	        // becomes 3.
	        nowIndex -= 1;
	        if (nowIndex < 0)
	        	nowIndex = count - 1;
	        Log.v("TAG", "nowIndex = " + String.valueOf(nowIndex));
	        loadImage(imageUrl[nowIndex], nowIndex);
		}
		// Returns false for both directions and for flings below the thresholds.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 are the keys matched in onOptionsItemSelected, and the third argument
		// sets the display order.
		menu.add(0, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}
	
	@Override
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
				// JSONException is only printed, and nothing is reported through Gobal.to.
				new Thread() { public void run() {
				String versionName = Gobal.version;
				String JsonString;
				try {
					if (Gobal.GetNetState(SubImageView.this)) {
						SrvConn conn = new SrvConn();
						JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
						JSONObject mainStr = new JSONObject(JsonString);
						Log.v(mainStr.getString("ver"), versionName);
						if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
							Gobal.to(SubImageView.this, "检测到有新版本,请转到设置界面更新软件!");
						}else{
							Gobal.to(SubImageView.this, "你的 商+ 是最新版本");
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
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			return LoadJson();
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				fillimg();
				// advance the flipper to the image that was tapped
				for (int i=0;i<id;i++){
					mFlipper.showNext();
			        
			        // Each step loads the image of the page it passes. For id 2, nowIndex goes 0,
			        // 1, 2 and images 1 and 2 are requested. For id 0 the loop does nothing and
			        // page 0 stays.
			        nowIndex += 1;
			        if (nowIndex >= count)
			        	nowIndex = 0;
			        Log.v("TAG", "nowIndex = " + String.valueOf(nowIndex));
			        loadImage(imageUrl[nowIndex], nowIndex);
				}
				Log.v("biz", String.valueOf(id));	
			}
		}
	}
}
