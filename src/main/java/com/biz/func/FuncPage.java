/*
 * Shows one activity record fetched from a server and lets the user follow it, unfollow it, sign
 * up for it or cancel a sign-up. onCreate wires the two action buttons and starts SQLAsynTask,
 * which fetches the record and an image list off the main thread. Its onPostExecute fills the text
 * views, stacks the record's pictures, sets both button states, then calls fillimg for the
 * thumbnail strip. Each button starts the task matching the current follow or join flag, and that
 * task's onPostExecute flips the flag and the button image when the server's state is 0. The tasks
 * pass their responses through the shared backString field.
 */
package com.biz.func;

import static com.biz.main.Gobal.ConnUrl;
import static com.biz.main.Gobal.dip2px;
import static com.biz.main.Gobal.entid;
import static com.biz.main.Gobal.sessionid;
import static com.biz.main.Gobal.to;
import static com.biz.main.Gobal.version;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncPage extends Activity {
	TextView titletext,text0,text1,text2,text3,noimgtext,imgtext,bannersum,funcing,functext0,functext1,banner0,uploadbanner;
	RelativeLayout loadlayout,showimg,imglayout;
	ImageView img,litimg0,litimg1,litimg2;
	ImageButton funcbtn0,funcbtn1;
	/**
	 * Flags of 0 or 1 that choose which task a button click starts; they are filled from the
	 * record response and flipped by the four toggle tasks.
	 */
	int follow=0;
	int join=0;
	
	/**
	 * Raw JSON from the most recent request, written in doInBackground and parsed again in
	 * SQLAsynTask.onPostExecute.
	 */
	String backString = "";
	String functype = "";
	String[] pic;
	int imgtotal;
	
	/**
	 * picData holds the record's "pics" entries, one map per picture; imgData holds up to 10
	 * gallery entries and is read by fillimg.
	 */
	private ArrayList<HashMap<String, Object>> picData;
	private ArrayList<HashMap<String, Object>> imgData;
	private AsyncImageLoader asyncImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling them
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.funcpage);
		titletext = (TextView) this.findViewById(R.id.titletext);
		text0 = (TextView) this.findViewById(R.id.text0);
		text1 = (TextView) this.findViewById(R.id.text1);
		text2 = (TextView) this.findViewById(R.id.text2);
		text3 = (TextView) this.findViewById(R.id.text3);
		imglayout = (RelativeLayout) this.findViewById(R.id.imglayout);
		showimg = (RelativeLayout) this.findViewById(R.id.showimg);
		
		bannersum = (TextView) this.findViewById(R.id.bannersum);
		funcing = (TextView) this.findViewById(R.id.funcing);
		functext0 = (TextView) this.findViewById(R.id.functext0);
		functext1 = (TextView) this.findViewById(R.id.functext1);
		
		funcbtn0 = (ImageButton) this.findViewById(R.id.funcbtn0);
		funcbtn0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		funcbtn0.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the record's type is "07", clicks only show a message and no request is
				// sent; functype stays empty until the record has loaded.
				if(functype.equals("07")){
					to(FuncPage.this,"\u6d3b\u52a8\u5df2\u7ed3\u675f!");
				} else if(sessionid.equals("")||sessionid.equals("null")){
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, Login.class);
					startActivity(NextInt);
				}else {
					// follow is 0 when not followed, so the click follows; otherwise it unfollows.
					// join below works the same way.
					if(follow==0){
						new FollowAsynTask().execute();
					} else {
						new UNFollowAsynTask().execute();
					}
				}
			}
		});
		funcbtn1 = (ImageButton) this.findViewById(R.id.funcbtn1);
		funcbtn1.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		funcbtn1.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(functype.equals("07")){
					to(FuncPage.this,"\u6d3b\u52a8\u5df2\u7ed3\u675f!");
				} else if(sessionid.equals("")||sessionid.equals("null")){
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, Login.class);
					startActivity(NextInt);
				}else {
					if(join==0){
						new JoinAsynTask().execute();
					} else {
						new UNJoinAsynTask().execute();
					}
				}
			}
		});
		

		loadlayout = (RelativeLayout) this.findViewById(R.id.loadlayout);
		// Loads the record and the gallery list; all other views are filled only in that task's
		// onPostExecute.
		new SQLAsynTask().execute();
	}
	
	/**
	 * Builds the thumbnail strip from imgData and imgtotal, so it must run after SQLAsynTask's
	 * doInBackground has set them. It is called only when the record request returned state 0.
	 */
	private void fillimg(){
		uploadbanner = (TextView) this.findViewById(R.id.uploadbanner);
		banner0 = (TextView) this.findViewById(R.id.banner0);
		noimgtext = (TextView) this.findViewById(R.id.noimgtext);
		imgtext = (TextView) this.findViewById(R.id.imgtext);

		litimg0 = (ImageView) this.findViewById(R.id.litimg0);
		litimg1 = (ImageView) this.findViewById(R.id.litimg1);
		litimg2 = (ImageView) this.findViewById(R.id.litimg2);
		
		uploadbanner.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty sessionid counts as logged out here, unlike the action buttons,
				// which also treat "null" that way.
				if(sessionid.equals("")){
					to(FuncPage.this,"\u8bf7\u5148\u767b\u9646\u540e\u518d\u4e0a\u4f20\u56fe\u7247");
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, Login.class);
					startActivity(NextInt);
				}else{
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, SubUploadImage.class);
					startActivity(NextInt);
				}
			}
		});
		noimgtext.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sessionid.equals("")){
					to(FuncPage.this,"\u8bf7\u5148\u767b\u9646\u540e\u518d\u4e0a\u4f20\u56fe\u7247");
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, Login.class);
					startActivity(NextInt);
				}else{
					Intent NextInt = new Intent();
					NextInt.setClass(FuncPage.this, SubUploadImage.class);
					startActivity(NextInt);
				}
			}
		});
		imglayout.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(FuncPage.this, SubImage.class);
				startActivity(NextInt);
			}
		});
		// Both labels show imgtotal, the count reported by the gallery request, which can be
		// larger than the number of entries in imgData because that request asks for at most 10.
		banner0.setText(Html.fromHtml("  \u7cbe\u5f69\u56fe\u96c6 (<font color='#FF0000'><b>"+String.valueOf(imgtotal)+"</b></font> )"));
		imgtext.setText(Html.fromHtml("\u5171 <font color='#FF0000'><b>"+String.valueOf(imgtotal)+"</b></font> \u5f20"));
		// A null list and an empty list both hide the strip and show the no-image text instead.
		if(imgData!=null){
			if (imgData.size() < 1) {
				imglayout.setVisibility(View.GONE);
				noimgtext.setVisibility(View.VISIBLE);
			} else {
				noimgtext.setVisibility(View.GONE);
					
					// The view id is passed as the loader tag so the callback can find its ImageView
					if(imgData.size()>0){
						if (!imgData.get(0).get("icon").toString().equals(null)) {
							String ImageUrl = ConnUrl+imgData.get(0)
									.get("icon").toString();
							asyncImageLoader = new AsyncImageLoader(this);
							// The loader may return a cached drawable at once; otherwise the
							// callback later resolves the tag back to the view id and sets the
							// image there.
							Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(R.id.litimg0),
									ImageUrl, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String tag) {
											ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
											if (imageViewByTag != null&& imageDrawable != null) {
												imageViewByTag.setImageDrawable(imageDrawable);
											}
										}
									});
							if (cachedImage != null) {
								litimg0.setImageDrawable(cachedImage);
							}
						}
					} else {
						litimg0.setVisibility(View.GONE);
					}
					
					if(imgData.size()>1){
						if (!imgData.get(1).get("icon").toString().equals(null)) {
							String ImageUrl = ConnUrl+imgData.get(1)
									.get("icon").toString();
							asyncImageLoader = new AsyncImageLoader(this);
							Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(R.id.litimg1),
									ImageUrl, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String tag) {
											ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
											if (imageViewByTag != null&& imageDrawable != null) {
												imageViewByTag.setImageDrawable(imageDrawable);
											}
										}
									});
							if (cachedImage != null) {
								litimg1.setImageDrawable(cachedImage);
							}
						}
					} else {
						litimg1.setVisibility(View.GONE);
					}
					
					if(imgData.size()>2){
						if (!imgData.get(2).get("icon").toString().equals(null)) {
							String ImageUrl = ConnUrl+imgData.get(2)
									.get("icon").toString();
							asyncImageLoader = new AsyncImageLoader(this);
							Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(R.id.litimg2),
									ImageUrl, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String tag) {
											ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
											if (imageViewByTag != null&& imageDrawable != null) {
												imageViewByTag.setImageDrawable(imageDrawable);
											}
										}
									});
							if (cachedImage != null) {
								litimg2.setImageDrawable(cachedImage);
							}
						}
					} else {
						litimg2.setVisibility(View.GONE);
					}
			}
		} else {
			imglayout.setVisibility(View.GONE);
			noimgtext.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Downloads and decodes one image; returns null if the URL is malformed, the read fails, or
	 * BitmapFactory cannot decode the data.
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
	 * Builds a drawable straight from the URL stream and returns null on any IOException.
	 */
	public Drawable loadImages(String url) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(url).openStream(),
					"test");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 2 to 7 given here are the values matched by the switch in
		// onOptionsItemSelected.
		menu.add(0, 2, 1, "\u4e2a\u4eba\u4e2d\u5fc3")
				.setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "\u6211\u7684\u6d3b\u52a8").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "\u6211\u7684\u6536\u85cf").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "\u68c0\u67e5\u66f4\u65b0").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "\u8bbe\u7f6e").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "\u9000\u51fa").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem Item) {
		// Handle item selection
		Intent NextInt = new Intent();
		switch (Item.getItemId()) {
		case 2:
			// The member centre opens only with a non-empty session; otherwise Login opens.
			if(!sessionid.equals("")){
				NextInt.setClass(FuncPage.this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(FuncPage.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3:
			NextInt.setClass(FuncPage.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(FuncPage.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5:
			// The version check does network I/O, which Android does not allow on the main thread,
			// so it runs on a plain thread. Nothing happens when GetNetState reports no network.
			new Thread() { public void run() {
			String versionName = version;
			try {
				if(Gobal.GetNetState(FuncPage.this)){
					SrvConn conn=new SrvConn();
					String JsonString = conn.getJson(ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), versionName);
					// Compared part by part as numbers: "1.10" against "1.9" is reported as newer.
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						to(FuncPage.this, "\u68c0\u6d4b\u5230\u6709\u65b0\u7248\u672c,\u8bf7\u8f6c\u5230\u8bbe\u7f6e\u754c\u9762\u66f4\u65b0\u8f6f\u4ef6!");
					} else {
						to(FuncPage.this, "\u4f60\u7684 \u5546+ \u662f\u6700\u65b0\u7248\u672c");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6:
			NextInt.setClass(FuncPage.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7:
			FuncPage.this.finish();
			break;
		}
		// Returning false here does not stop the selected action, which has already run.
		return false;
	}
	
	private class FollowAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * Sends the follow request for entid using the current session.
		 */
		@Override
		protected Integer doInBackground(Integer... parameter) {
			
			String url = ConnUrl+"data_activity.php?op=006&session_id="+sessionid+"&id="+entid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			// Starts at 1 so an unparsable body or a missing "state" key counts as failure; only 0
			// counts as success.
			int state=1;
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
			
			// On success the button switches to its alternate image and follow becomes 1, so the
			// next click unfollows.
			if (result == 0) {
				funcbtn0.setImageResource(R.drawable.unfuncbutton0);
				follow = 1;
				to(FuncPage.this,"\u5173\u6ce8\u6210\u529f!");
			} else {
				to(FuncPage.this,"\u5173\u6ce8\u5931\u8d25!");
			}

		}
	}
	
	private class JoinAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... parameter) {
			
			// Sends the sign-up request for entid; the result handling mirrors FollowAsynTask but
			// updates join and funcbtn1.
			String url = ConnUrl+"data_activity.php?op=004&session_id="+sessionid+"&id="+entid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			int state=1;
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
				funcbtn1.setImageResource(R.drawable.unfuncbutton1);
				join = 1;
				to(FuncPage.this,"\u62a5\u540d\u6210\u529f!");
			} else {
				to(FuncPage.this,"\u62a5\u540d\u5931\u8d25!");
			}

		}
	}
	
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... parameter) {
			
			// First request: the record itself, with its state code read here and the rest parsed
			// again in onPostExecute from backString.
			String url = ConnUrl+"data_activity.php?op=003&session_id="+sessionid+"&id="+entid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			int state=1;
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Second request, reusing the same connection object: the first 10 gallery entries and
			// the total count, consumed later by fillimg.
			url = ConnUrl+"data_activity.php?op=008&id="+entid+"&start="+0+"&limit=10";
			imgData=sc.getData(url);
			imgtotal=sc.getCount();
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// On any non-zero state the views stay unfilled, loadlayout stays visible and fillimg
			// is not called.
			if (result == 0) {
				try {
					JSONObject mainStr = new JSONObject(backString);
						titletext.setText(mainStr.getString("title"));
						text0.setText(mainStr.getString("sponsor"));
						text1.setText(mainStr.getString("pos"));
						text2.setText(mainStr.getString("date"));
						text3.setText(mainStr.getString("date_end"));
						
						
						JSONArray jsonArray = mainStr.getJSONArray("pics");
						
						picData = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							picData.add(SrvConn.getMap(jsonObject.toString()));
						}
						// Pictures get view ids 1, 2, 3 and so on, and each is placed below the
						// one before it; with three pictures, id 2 sits below id 1 and id 3 below
						// id 2.
						int chkid=0;
						for (int i = 0; i < picData.size(); i++) {
							chkid++;
							ImageView img = new ImageView(FuncPage.this);
							RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
									dip2px(FuncPage.this, 200), RelativeLayout.LayoutParams.WRAP_CONTENT);
							if(i!=0){
								Params.addRule(RelativeLayout.BELOW, chkid-1);
							}
							Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							Params.setMargins(0, 5, 0, 0);
							img.setId(chkid);
							img.setLayoutParams(Params);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							// A placeholder image is shown until the download finishes.
							img.setImageResource(R.drawable.sicon);
							showimg.addView(img);
							
							if (!picData.get(i).get("url").toString().equals(null)) {
								String ImageUrl = ConnUrl+picData.get(i)
										.get("url").toString();
								asyncImageLoader = new AsyncImageLoader(FuncPage.this);
								// The tag is the picture's view id, so the callback can find its
								// ImageView with findViewById.
								Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(chkid),
										ImageUrl, new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(
													Drawable imageDrawable,
													String tag) {
												ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));
												if (imageViewByTag != null&& imageDrawable != null) {
													imageViewByTag.setImageDrawable(imageDrawable);
													
													// Scale to 300 wide, keeping the aspect ratio
													int w,h;
													w=300;
													// Keeps the aspect ratio at a width of 300; a
													// 600x400 drawable gives h = 400 * (300 / 600) =
													// 200, and both values then go through dip2px.
													h = (int) (imageDrawable.getIntrinsicHeight() * (w / (float) imageDrawable.getIntrinsicWidth()));
													RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
															dip2px(FuncPage.this, 300), dip2px(FuncPage.this, h));
													// The new layout params replace the old ones, so the
													// BELOW rule must be set again; id 1 is the top
													// picture and has none.
													if(Integer.valueOf(tag)!=1){
														Params.addRule(RelativeLayout.BELOW, Integer.valueOf(tag)-1);
													}
													Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
													Params.setMargins(0, 5, 0, 0);
													imageViewByTag.setLayoutParams(Params);
												}
											}
										});
								if (cachedImage != null) {
									img.setImageDrawable(cachedImage);
								}
							}
						}
						// Join and follow states are read only when a session exists; otherwise
						// both stay at their current values.
						if(!sessionid.equals("")){
							join = mainStr.getInt("join");
							follow = mainStr.getInt("follow");
						}
						if(join==1){
							funcbtn1.setImageResource(R.drawable.unfuncbutton1);
						}
						if(follow==1){
							funcbtn0.setImageResource(R.drawable.unfuncbutton0);
						}
						
						// Stored for the button handlers, which compare it with "07".
						functype = mainStr.getString("type");
						
						bannersum.setText(mainStr.getString("about"));
						loadlayout.setVisibility(View.GONE);
						// Only types "05" and "06" change the status label; other values leave it
						// as laid out.
						if(mainStr.getString("type").equals("05")){
							funcing.setTextColor(Color.parseColor("#FF6600"));
							funcing.setText("\u8fdb\u884c\u4e2d");
						} else if(mainStr.getString("type").equals("06")){
							funcing.setTextColor(Color.parseColor("#99CC00"));
							funcing.setText("\u672a\u5f00\u59cb");
						}
						
						functext0.setText(Html.fromHtml("    (<font color='#1F94D3'><b>"+mainStr.getString("follow_count")+"</b></font>)\u4eba\u5df2\u5173\u6ce8"));
						functext1.setText(Html.fromHtml("    (<font color='#1F94D3'><b>"+mainStr.getString("join_count")+"</b></font>)\u4eba\u5df2\u62a5\u540d"));
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				fillimg();
			}

		}
	}
	
	private class UNFollowAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... parameter) {
			
			// Sends the unfollow request; on success follow returns to 0 and the button gets its
			// first image again.
			String url = ConnUrl+"data_activity.php?op=007&session_id="+sessionid+"&id="+entid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			int state=1;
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
				funcbtn0.setImageResource(R.drawable.funcbutton0);
				follow = 0;
				to(FuncPage.this,"\u53d6\u6d88\u5173\u6ce8\u6210\u529f!");
			} else {
				to(FuncPage.this,"\u53d6\u6d88\u5173\u6ce8\u5931\u8d25!");
			}

		}
	}
	
	private class UNJoinAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... parameter) {
			
			// Sends the cancel-sign-up request; on success join returns to 0 and funcbtn1 gets its
			// first image again.
			String url = ConnUrl+"data_activity.php?op=005&session_id="+sessionid+"&id="+entid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			int state=1;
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
				funcbtn1.setImageResource(R.drawable.funcbutton1);
				join = 0;
				to(FuncPage.this,"\u53d6\u6d88\u62a5\u540d\u6210\u529f!");
			} else {
				to(FuncPage.this,"\u53d6\u6d88\u62a5\u540d\u5931\u8d25!");
			}

		}
	}
}
