/*
 * Shows one topic fetched as JSON: a header with title, summary and cover icon, then a list of
 * sections built view by view, then a grid of images. onCreate picks the source. With a network it
 * starts SQLAsynTask, which runs LoadJson off the UI thread to fill jsonString, then LoadList on
 * the UI thread to rebuild the views and cache the text under "sub" plus the topic id. Without a
 * network it reads that cached text and calls LoadList directly. LoadList fills ClickUrl so each
 * tappable view's id indexes its link, and the tap handlers open FuncWebView with that link;
 * CacheAdapter feeds the image grid and downloads each picture in the background.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.main.CheckNet;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubWebView extends Activity {
	WebView webview;
	/**
	 * Raw topic JSON shared between steps: written by LoadJson on a worker thread or read from the
	 * cache in onCreate, then parsed by LoadList and saved by SQLAsynTask.onPostExecute.
	 */
	String jsonString=null;
	TextView maintitle,mainsum,mainall,imagetitle;
	ImageView mainimage;
	GridView gridview;
	ProgressBar loading;
	RelativeLayout loadlayout;// 加载进度层
	/**
	 * Maps a view id to the link opened when that view is tapped. Ids start at 1; LoadList sizes
	 * it to hold every id of the topic.
	 */
	String ClickUrl[];
	String mainUrl;
	private String tag = getClass().getName();
	ListView list;		
	String InfoID;//記錄ID
	String title;// 接受传过来的标题
	ImageButton refresh;
	private ArrayList<HashMap<String, Object>> mData;//列表

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subwebview);
		// Gives ClickUrl an array before LoadList runs; LoadList replaces it with one sized
		// exactly to the topic's view count.
		ClickUrl=new String[128];
		// 初始化
		maintitle = (TextView) findViewById(R.id.maintitle);
		mainimage = (ImageView) findViewById(R.id.mainimage);
		mainsum = (TextView) findViewById(R.id.mainsum);
		mainall = (TextView) findViewById(R.id.mainall);
		imagetitle =(TextView) findViewById(R.id.imagetitle);
		refresh = (ImageButton) findViewById(R.id.upgrade); 
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new fetch; LoadList clears the list layout first, so a reload
				// replaces the views instead of adding a second copy.
				new SQLAsynTask().execute();
			}
			});
		//列表数据
		gridview = (GridView) findViewById(R.id.imagegrid);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		// The loading layer stays up until SQLAsynTask.onPostExecute hides it; the offline branch
		// below hides it at once.
		loadlayout.setVisibility(View.VISIBLE);
				
		// 获取打开该Activity时上一个Activity传过来的数据
		Bundle GetSend = this.getIntent().getExtras();
		// The caller must pass an "id" extra: the topic id used both in the request URL and in the
		// cache key "sub" plus id.
		InfoID = GetSend.getString("id");
		title = GetSend.getString("title");
		
		final ImageButton back = (ImageButton) this.findViewById(R.id.back);
		TextView titleTv = (TextView) this.findViewById(R.id.title);
		titleTv.setText("专题内容");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化
		CheckNet checknet= new CheckNet(this);
		// Gobal.NetOn is set here before any load; LoadList reads it to decide whether to download
		// the cover icon.
		if(checknet.GetNetState()){//检查网络环境
			Gobal.NetOn = true;
			new SQLAsynTask().execute();
		}else{
			Gobal.NetOn = false;
			loadlayout.setVisibility(View.GONE);
			Dao dao = new Dao(this);
			// The offline path renders the last copy that SQLAsynTask cached under this same key;
			// a copy of at most one character counts as nothing cached and leaves the list empty
			// with the loading layer hidden.
			jsonString = dao.getProtext("sub"+InfoID);
			if(jsonString.length()>1){
				loadlayout.setVisibility(View.GONE);
				sc = new SrvConn();
				LoadList();
			}
			
		}
		
		
	}
	SrvConn sc;
	public void LoadJson(){
		// Runs on SQLAsynTask's worker thread, so it only stores the reply in jsonString; the
		// views are touched later, in LoadList on the UI thread.
		String suburl =Gobal.ConnUrl+"data.php?type=03&op=topic&id="+InfoID;
		sc = new SrvConn();
		Log.v("biz suburl=", suburl);
		jsonString = sc.getJson(suburl);
		
		
	}
	/**
	 * Rebuilds the whole topic from jsonString: header fields, the section list laid out inside
	 * listrl, and the image grid. A JSONException stops the build where it happens and keeps the
	 * views added up to that point.
	 */
	public void LoadList(){
		Log.v("biz", "全文click");
		RelativeLayout aLayout=(RelativeLayout)findViewById(R.id.listrl);
		aLayout.removeAllViews();
		try{
			// chk_id is the id of the last view added; each new view takes ++chk_id, so ids run 1,
			// 2, 3 and so on in layout order and double as ClickUrl indexes.
			int chk_id=0;
			int i,j;
			JSONObject mainStr = new JSONObject(jsonString);
			maintitle.setText(mainStr.getString("title"));
			mainsum.setText(mainStr.getString("summary"));
			//从网络获得封面图片
			mainUrl = mainStr.getString("url");
			// The icon path is relative to Gobal.ConnUrl. It is fetched on its own thread, and a
			// failed fetch leaves the list below to be built all the same.
			if(Gobal.NetOn){
				final URL imgurl = new URL(Gobal.ConnUrl + mainStr.getString("icon"));
				// The download runs on a plain thread because Android does not allow network
				// access on the UI thread; the drawable is then applied through runOnUiThread.
				new Thread() { public void run() { try {
				BufferedInputStream bis = new BufferedInputStream(imgurl.openStream());
				final Drawable temp = Drawable.createFromStream(bis, "image.png");
				runOnUiThread(new Runnable() { public void run() {
				mainimage.setScaleType(ScaleType.FIT_XY);
				mainimage.setImageDrawable(temp);
				} });
				} catch (IOException e) { e.printStackTrace(); } } }.start();
			}
			// Its only effect is to require a numeric "sub_count": a missing or non-integer value
			// throws JSONException and ends the build before any section is drawn.
			mainStr.getInt("sub_count");
			//主文标题
			ArrayList<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
			//获得二层标题
			JSONArray mainjsonArray = mainStr.getJSONArray("sub");
			int ids=1;//每节标题一个 id, 每个条目三个, 从 1 起
			for (i = 0; i < mainjsonArray.length(); i++) {
	           	 JSONObject jsonObject = mainjsonArray.getJSONObject(i);
			 	Log.v("biz", "json="+jsonObject.toString());
	           	 listdata.add(SrvConn.getMap(jsonObject.toString()));
	           	 // Counts the ids before any view exists so ClickUrl can be sized exactly.
	           	 // Example: sections with 2 and 1 entries give ids = 1 + (1 + 6) + (1 + 3) = 12,
	           	 // which covers view ids 1 to 11 plus slot 0, which no view takes.
	           	 ids+=1+3*jsonObject.getJSONArray("data").length();
	           	}
			ClickUrl=new String[ids];
			
			for(i=0;i<listdata.size();i++){
				
				TextView tx = new TextView(this);  
				tx.setId(++chk_id); 
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
			            LayoutParams.FILL_PARENT,
			            LayoutParams.WRAP_CONTENT);
				// Only the first heading is pinned to the parent's top. Each later heading sits
				// below view chk_id-1, which is the last divider of the previous section, or the
				// previous heading if that section had no entries.
				if(i==0){
	            	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
		            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
		            relativeLayoutParams.setMargins(0, 5, 0, 0); 
				}else{
	            	relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,  chk_id-1);  
		            relativeLayoutParams.addRule(RelativeLayout.BELOW,  chk_id-1); 
		            relativeLayoutParams.setMargins(0, 5, 0, 0); 
				
				}
				tx.setBackgroundColor(Color.parseColor("#666666"));
				tx.setLineSpacing(1.1f, 1.2f);
				tx.setTextColor(Color.WHITE);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
				tx.setSingleLine();
	    		tx.setText("   "+listdata.get(i).get("title").toString()+" ");
	    		ClickUrl[chk_id]=listdata.get(i).get("url").toString();
	    		tx.setLayoutParams(relativeLayoutParams);
	            aLayout.addView(tx);
	            
           	 	// Requires "count" to be an integer in text form; a NumberFormatException is not
           	 	// among the exceptions caught below, so it leaves LoadList.
           	 	Integer.valueOf(listdata.get(i).get("count").toString()).intValue();	
           	 	// The section's "data" value is turned back into text and parsed again, so it must
           	 	// print as a JSON array of entries.
           	 	JSONArray secjsonArray = new JSONArray(listdata.get(i).get("data").toString());
           	 	ArrayList<HashMap<String, Object>> secdata = new ArrayList<HashMap<String, Object>>();
           	 	for (j = 0; j < secjsonArray.length(); j++) {
           	 		JSONObject jsonObject = secjsonArray.getJSONObject(j);
               	 	Log.v("biz", "secjson="+jsonObject.toString());
               	 	secdata.add(SrvConn.getMap(jsonObject.toString()));
               }
           	 	// Each entry adds three views in this order: title, date, divider. Each is placed
           	 	// below the one before, so reordering these blocks changes both the stacking and
           	 	// the id count that sizes ClickUrl.
           	 	for(j=0;j<secdata.size();j++){
           	 		TextView tx1 = new TextView(this);  
    				tx1.setId(++chk_id); 
    				LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
    				        LayoutParams.FILL_PARENT,
    				        LayoutParams.WRAP_CONTENT);
           	 		relativeLayoutParams1.addRule(RelativeLayout.ALIGN_LEFT,  chk_id-1);  
    	            relativeLayoutParams1.addRule(RelativeLayout.BELOW,  chk_id-1);
    	            relativeLayoutParams1.setMargins(0, 5, 5, 0); 
    	            
    	            tx1.setOnClickListener(new android.view.View.OnClickListener() {    
              		    public void onClick(View v) {    
              		    	// The handler looks up the link through the view's own id at tap time,
              		    	// so one handler shape serves every entry; by then the loop has filled
              		    	// ClickUrl.
              		    	TextView t = (TextView)v;  
                            Log.v("biz", "click="+ClickUrl[t.getId()]);    
                            String url = ClickUrl[t.getId()];  
                            Intent NextInt = new Intent();  
              		
              		    	Bundle SendStr = new Bundle();
              		    	SendStr.putString("id", url);
              		    	SendStr.putString("type", "3");
              		    	NextInt.putExtras(SendStr);
              		    	NextInt.setClass(SubWebView.this, FuncWebView.class);
              		    	startActivity(NextInt);
              		    	
              		    }});
           	 		// An entry's title opens FuncWebView with the entry's "id" field, while its
           	 		// date and divider pass the entry's "url" field; each is sent in the extra
           	 		// named "id" with type "3".
           	 		ClickUrl[chk_id]=secdata.get(j).get("id").toString();
    				tx1.setTextColor(Color.parseColor("#333333"));
    				tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
    				tx1.setSingleLine();
            		tx1.setText("  "+secdata.get(j).get("title").toString());
            		tx1.setLayoutParams(relativeLayoutParams1);
    	            aLayout.addView(tx1);
    	            
    	            
    	            
    	            TextView tx2 = new TextView(this);  
            		tx2.setId(++chk_id); 
        			LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
        			        LayoutParams.FILL_PARENT,
        				    LayoutParams.WRAP_CONTENT);
        			// The date is right-aligned under the full-width title.
        			relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
        			relativeLayoutParams2.addRule(RelativeLayout.BELOW,  chk_id-1); 
        			relativeLayoutParams2.setMargins(0, 5, 5, 0); 
        			
        			tx2.setOnClickListener(new android.view.View.OnClickListener() {    
              		    public void onClick(View v) {    
              		    	TextView t = (TextView)v;  
                            Log.v("biz", "click="+ClickUrl[t.getId()]);    
                            String url = ClickUrl[t.getId()];  
                            Intent NextInt = new Intent();  
              		
              		    	Bundle SendStr = new Bundle();
              		    	SendStr.putString("id", url);
              		    	SendStr.putString("type", "3");
              		    	NextInt.putExtras(SendStr);
              		    	NextInt.setClass(SubWebView.this, FuncWebView.class);
              		    	startActivity(NextInt);
              		    	
              		    }});
        			ClickUrl[chk_id]=secdata.get(j).get("url").toString();
        			tx2.setTextColor(Color.parseColor("#999999"));
        			tx2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
        			tx2.setSingleLine();
        			tx2.setGravity(Gravity.RIGHT);
            		tx2.setText("  "+secdata.get(j).get("in_date").toString()+"  ");
            		tx2.setLayoutParams(relativeLayoutParams2);
    	            aLayout.addView(tx2);
    	            
    	            ImageView img = new ImageView(this); 
    	            img.setId(++chk_id); 
	    			LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(
	    			        LayoutParams.FILL_PARENT,
	    				    LayoutParams.WRAP_CONTENT);
	    			// The divider sits below the date and becomes the anchor for the next entry or
	    			// the next section heading.
	    			relativeLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
	    			relativeLayoutParams3.addRule(RelativeLayout.BELOW,  chk_id-1); 
	    			relativeLayoutParams3.setMargins(0, 5, 0, 0); 
	    			
	    			img.setOnClickListener(new android.view.View.OnClickListener() {    
              		    public void onClick(View v) {    
                            Log.v("biz", "click="+ClickUrl[v.getId()]);    
                            String url = ClickUrl[v.getId()];  
                            Intent NextInt = new Intent();  
              		
              		    	Bundle SendStr = new Bundle();
              		    	SendStr.putString("id", url);
              		    	SendStr.putString("type", "3");
              		    	NextInt.putExtras(SendStr);
              		    	NextInt.setClass(SubWebView.this, FuncWebView.class);
              		    	startActivity(NextInt);
              		    	
              		    }});
	    			ClickUrl[chk_id]=secdata.get(j).get("url").toString();
	    			img.setImageResource(R.drawable.line);
    	            img.setLayoutParams(relativeLayoutParams3);
    	            aLayout.addView(img);
           	 		
           	 	}
           	 	

					
			}
			
			//图片
			ArrayList<HashMap<String, Object>> imagedata = new ArrayList<HashMap<String, Object>>();//图片列表
			// Like "count", "image_count" must parse as an integer, or NumberFormatException
			// leaves LoadList.
			Integer.valueOf(mainStr.getString("image_count")).intValue();	
		
			JSONArray ImageArray = mainStr.getJSONArray("image");
			// With no images the grid caption is hidden; the grid still gets an adapter, which has
			// nothing to show.
			if(ImageArray.length()< 1){
				imagetitle.setVisibility(View.GONE);
			}
		   	 for (i = 0; i < ImageArray.length(); i++) {
		    	 JSONObject jsonObject = ImageArray.getJSONObject(i);
		    	 HashMap<String, Object> map = SrvConn.getMap(jsonObject.toString());
		 		
		    	 imagedata.add(map);
		     }
		   	//加载图片
	    	gridview.setAdapter(new CacheAdapter(this,imagedata));
	    	ScrollView sview = (ScrollView)findViewById(R.id.sView);
	    	// Returns the scroll view to the top once the list and grid have been rebuilt.
	    	sview.smoothScrollTo(0,0);
			
		}catch(JSONException e){
            e.printStackTrace();
		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 2 to 7 here are the cases handled in onOptionsItemSelected; changing one side
		// needs the same change on the other.
		menu.add(0, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}
	//菜单項目
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent(); 
		switch (item.getItemId()) {
		case 2:
			// An empty Gobal.sessionid counts as logged out and sends the user to Login instead of
			// the member center.
			if(!Gobal.sessionid.equals("")){
				NextInt.setClass(SubWebView.this, MemberCenter.class);
				startActivity(NextInt);
			}else{
				NextInt.setClass(SubWebView.this, Login.class);
				startActivity(NextInt);
				
			}
			break;
		case 3:
			NextInt.setClass(SubWebView.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(SubWebView.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5://检查更新
			// The version request runs on its own thread; only JSONException is caught, so a reply
			// that is not valid JSON ends the check without a message.
			new Thread() { public void run() {
			String currentVersion = Gobal.version;
			try {
				if(Gobal.GetNetState(SubWebView.this)){
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"),currentVersion);
					// Versions compare part by part as numbers: only a server version newer than
					// Gobal.version is reported as newer. Nothing is shown when there is no
					// network.
					if(Gobal.isNewer(mainStr.getString("ver"), currentVersion)){
						Gobal.to(SubWebView.this, "检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(SubWebView.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6:
			NextInt.setClass(SubWebView.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7:
			finish();
			break;
		}
		// Returns false for every item, after the chosen action has already run.
		return false;
	}
	/**
	 * Serves the image grid from maps with "title" and "url", keeping its own cache of built views
	 * by position instead of reusing convertView. A view is built once per position, and its
	 * picture is downloaded when that view is built.
	 */
	public class CacheAdapter extends BaseAdapter {
		LayoutInflater inflater;
	    public class Item {
	      public String itemImageURL;
	      public String itemTitle;

	      public Item(String itemImage, String tempItemTitle) {
	        itemImageURL = itemImage;
	        itemTitle = tempItemTitle;
	      }
	    }

		ArrayList<HashMap<String, Object>> imgdata;
		
	    private Context mContext;
	    private ArrayList<Item> mItems = new ArrayList<Item>();
	    public Map<Integer,Boolean> isSelected;
	    
	    List<Integer> lstPosition = new ArrayList<Integer>();
	    List<View> lstView = new ArrayList<View>();
	    
	    List<Integer> lstTimes = new ArrayList<Integer>();
	    long startTime=0;

		@Override
		public Object getItem(int position) {
			return null;
		}

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }
	    public CacheAdapter(Context c,ArrayList<HashMap<String, Object>> imagedata) {
	        mContext = c;
	        imgdata = imagedata;
	        inflater = (LayoutInflater) mContext.getSystemService(
		            Context.LAYOUT_INFLATER_SERVICE);
  
	      }

			@Override
			public int getCount() {
				return imgdata.size();
			}

		      @Override
		      public View getView(int position, View convertView, ViewGroup parent) {
		    	  View view;
		    	  startTime = System.nanoTime(); 
		    	  // lstPosition and lstView are parallel lists, so a position's view sits at the
		    	  // same index. When more than 75 pairs are held, the oldest pair is dropped
		    	  // first, so at most 76 stay. Example: with positions 0 to 75 held, showing 76
		    	  // removes position 0 and adds 76. A dropped position shown again is inflated and
		    	  // downloaded anew.
		    	  if(!lstPosition.contains(position)){
		    		  if(lstPosition.size()>75){
		    			  lstPosition.remove(0);
		    			  lstView.remove(0);
		    		  }
		    		  view = inflater.inflate(R.layout.night_item, null);
		    		  TextView text = (TextView) view.findViewById(R.id.ItemText);
		    		  text.setTextColor(Color.BLACK);
		    		  ImageView icon = (ImageView) view.findViewById(R.id.ItemImage);
		    		  text.setText(imgdata.get(position).get("title").toString());
		    		  // The image path is relative to Gobal.ConnUrl; the icon stays empty until
		    		  // AsyncLoadImage finishes.
		    		  new AsyncLoadImage().execute(icon, Gobal.ConnUrl+imgdata.get(position).get("url").toString());
		    		  lstPosition.add(position);
		    		  lstView.add(view);
		    	  }else{
		    		  view = lstView.get(lstPosition.indexOf(position));
		    	  }
		    	  
		    	  // Each call's time is recorded in nanoseconds; after ten calls the sum is logged
		    	  // in microseconds along with the runtime's total memory in KB, and the record
		    	  // starts over.
		    	  int endTime = (int) (System.nanoTime() - startTime); 
		    	  lstTimes.add(endTime);
		    	  if(lstTimes.size()==10){
		    		  int total=0;
		    		  for(int i=0;i<lstTimes.size();i++){
		    			  total+=lstTimes.get(i);
		    		  }
		    		  Log.e("10个所花的时间：" + total/1000 + " μs", "所用内存：" + Runtime.getRuntime().totalMemory()/1024 + " KB");
		    		  lstTimes.clear();
		    	  }
		        
		        return view;
		      }

		      //1.调用这个函数将传入的URL转换为Bitmap对象
		      public Bitmap getBitmapByUrl(String urlString) throws MalformedURLException, IOException{
		          URL url = new URL(urlString);
		          URLConnection connection = url.openConnection();
		          // Connecting may take up to 25 s and each read up to 90 s before an exception
		          // reaches AsyncLoadImage, which logs it and leaves the icon as it was.
		          connection.setConnectTimeout(25000);
		          connection.setReadTimeout(90000);
		          // BitmapFactory.decodeStream returns null for data it cannot decode, and that
		          // null is passed on to the ImageView.
		          Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
		          return bitmap;
		      }

		      //2.这个类继承自异步任务，可以从网络上抓取一张图片，显示到传入的参数里
		    	class AsyncLoadImage extends AsyncTask<Object, Object, Void> {

		    		@Override
		    		protected Void doInBackground(Object... params) {
		    			try {
		    				// params must hold the ImageView and then the full URL string, in the
		    				// order getView passes them.
		    				ImageView imageView = (ImageView) params[0];
		    				String url = (String) params[1];
		    				Bitmap bitmap = getBitmapByUrl(url);
		    				// publishProgress hands the pair to onProgressUpdate, which AsyncTask
		    				// runs on the UI thread, where the ImageView may be changed.
		    				publishProgress(imageView, bitmap);
		    			} catch (MalformedURLException e) {
		    				Log.e("error", e.getMessage());
		    				e.printStackTrace();
		    			} catch (IOException e) {
		    				Log.e("error", e.getMessage());
		    				e.printStackTrace();
		    			}
		    			return null;
		    		}

		    		@Override
		    		protected void onProgressUpdate(Object... progress) {
		    			ImageView imageView = (ImageView) progress[0];
		    			imageView.setImageBitmap((Bitmap) progress[1]);
		    		}
		    	 }

		    }
	
	/**
	 * Fetches on a worker thread and then rebuilds on the UI thread; the result is always 0 and is
	 * only logged.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... arg0) {
			LoadJson();
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result){
			Log.v("IC",String.valueOf(result) );
			// The views are rebuilt from the new reply before it is cached, and the loading layer
			// is hidden last, after both.
			LoadList();
			Dao dao = new Dao(SubWebView.this);
			// Only a topic is cached; a failed fetch or an error reply keeps the last copy.
			if(SrvConn.getMap(jsonString).containsKey("sub")) dao.updataProtext(jsonString, "sub"+InfoID);
			dao.closeDb();
			loadlayout.setVisibility(View.GONE);
		}
	}

}
