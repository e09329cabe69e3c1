/*
 * Shows a private message conversation with one other user, whose id comes from the "id" extra, as
 * chat bubbles built in code inside a RelativeLayout. On start it draws any locally cached
 * conversation JSON, then SQLAsynTask fetches it from the server and, on state 0, redraws and
 * re-caches it. LoadMSG turns the shared backString into views, and SendAsynTask posts one message
 * and, on success, appends its bubble below the last one. Both depend on the chk_id counter,
 * because every new view id and every layout rule that points at an earlier view is derived from
 * it. An options menu opens other screens or checks for a newer version on a background thread.
 */
package com.biz.msg;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.func.AsyncImageLoader;
import com.biz.func.MyFuncTab;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.HttpMultipartRequest;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgIndex extends Activity {
	ImageButton send,back,used;
	TextView tx;
	ImageView img;
	EditText input,password;
	RelativeLayout rh,mid;
	String errormsg;
	/**
	 * id is the other user's id, used both as the cache key suffix and as to_userid in requests.
	 * backString holds the latest conversation JSON; the cache load and SQLAsynTask's background
	 * thread write it, and LoadMSG reads it. icon and myicon are paths appended to Gobal.ConnUrl.
	 */
	String id="",inputtext="",backString="",myicon="",icon="";
    ProgressDialog mpDialog;
    AsyncImageLoader asyncImageLoader;
    ScrollView  ScrollView;
    /**
     * Last view id handed out. It starts at 0 and is incremented before each use, so the first
     * view gets id 1. It is never reset, so ids keep growing across reloads and sends. Each
     * message takes three ids (timestamp, avatar, bubble); the small tail image gets none.
     */
    int chk_id=0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.msgindex);
		// The starting Intent must carry extras, or getString is called on null.
		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getString("id");//获取传过来的id
    	send=(ImageButton) findViewById(R.id.send);
    	back=(ImageButton) findViewById(R.id.back);
    	input=(EditText) findViewById(R.id.input);
    	rh=(RelativeLayout) findViewById(R.id.rh);
    	
    	// The first MsgIndex opened while the flag is false hides rh and sets the flag. Later
    	// screens in the same process then keep rh visible unless other code clears the flag.
    	if(!Gobal.msgshowrl){
    		rh.setVisibility(View.GONE);
    		Gobal.msgshowrl=true;
    	}
    	
    	ScrollView = (ScrollView) findViewById(R.id.ScrollView);
    	
    	back.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
 				 finish();
    		}
    	});
    	
    	send.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// An empty session id means not logged in, so Login is opened and the typed text
    			// stays in the box.
    			if(Gobal.sessionid.equals("")){
    				Gobal.to(MsgIndex.this, "请先登陆!");
    				Intent NextInt = new Intent();
    				NextInt.setClass(MsgIndex.this, Login.class); 
    				startActivity(NextInt);
    			}else{
    				inputtext=input.getText().toString();
    				// Empty input is ignored. The box is cleared before sending; each SendAsynTask
    				// keeps its own copy of inputtext and puts it back if the send fails.
    				if(inputtext.equals(""))	return;
    				input.setText("");
    				// Each press starts its own task, so several sends can be in flight at once.
    				new SendAsynTask().execute(); 
    			}
    		}
    	});
    	
      	//缓存信息加载
		Dao dao = new Dao(this);
		// Cached JSON is keyed by ConnUrl plus the partner id, so each conversation has its own
		// entry. It is drawn at once, before the network result arrives.
		backString = dao.LoadLocalData(Gobal.ConnUrl+id);
		dao.closeDb();
		if (!backString.equals("")) {
			LoadMSG();
		}
    	//从网络加载消息
    	new SQLAsynTask().execute(); 
    }
    
    /**
     * Must run on the UI thread because it builds views. It needs icon, my_icon, count and data in
     * backString. Bad JSON or a missing key throws JSONException, which is caught at the end.
     */
    void LoadMSG()	{
    	RelativeLayout aLayout = (RelativeLayout) this.findViewById(R.id.rl);
    	// Clearing first lets the redraw after the network load replace the cached rendering
    	// instead of adding a second copy below it.
    	aLayout.removeAllViewsInLayout();//清除布局中的所有组件
		try {
			JSONObject mainStr=new JSONObject(backString);
			icon=mainStr.getString("icon");
			myicon=mainStr.getString("my_icon");
	    	mainStr.getInt("count");
	    	JSONArray mainjsonArray = mainStr.getJSONArray("data");
			JSONObject jsonObject = null;  
			ArrayList<HashMap<String,Object>> listdata = new ArrayList<HashMap<String,Object>>(); 
			for (int i = 0; i < mainjsonArray.length(); i++) {   
				jsonObject = mainjsonArray.getJSONObject(i);  		
				Log.v("biz","json="+jsonObject.toString());
				// Each entry must give in_date, to_user_id and msg, which are read below.
				listdata.add(SrvConn.getMap(jsonObject.toString())); 
			}   
			for(int i=0;i< listdata.size();i++){
		    	tx = new TextView(MsgIndex.this);
		    	// Worked ids on a fresh screen: message 0 uses timestamp 1, avatar 2 and bubble 3;
		    	// message 1 uses timestamp 4, avatar 5 and bubble 6.
		    	tx.setId(++chk_id);
				RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	if(i==0){//第一个
		        	Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	Params.setMargins(0, 10, 0, 0);
		    	}
		    	else	{
		    	    // chk_id-1 is the previous message's bubble, since the tail image takes no id.
		    	    // Timestamp 4 therefore sits below bubble 3.
		    	    Params.addRule(RelativeLayout.BELOW, chk_id-1);
		    	    Params.setMargins(0, 5, 0, 0);
		    	}
		       Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		       tx.setTextColor(Color.parseColor("#666666"));
		       tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);  
		       tx.setSingleLine();
		       tx.setText("   "+listdata.get(i).get("in_date").toString()+" ");
			   tx.setLayoutParams(Params);
			   aLayout.addView(tx);
			   
				 // A message addressed to the partner was sent by the current user. It is drawn at
				 // the right with my_icon, a blue bubble and the mysay tail.
				 if(listdata.get(i).get("to_user_id").toString().equals(id)){//自己的说话
					 //显示头像
					 img = new ImageView(MsgIndex.this);
					 img.setId(++chk_id);
					 // Integer LayoutParams sizes are pixels, so the avatar is 32 by 32 px. It
					 // sits below the timestamp just created, chk_id-1.
					 RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(32,32);
					 iParams.addRule(RelativeLayout.BELOW, chk_id-1);
					 iParams.addRule(RelativeLayout.LEFT_OF, chk_id-1);
					 iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					 iParams.setMargins(5, 5, 5, 5);
					  img.setBackgroundResource(R.drawable.membershape);
					  img.setScaleType(ImageView.ScaleType.FIT_XY);
					  String ImageUrl =Gobal.ConnUrl+myicon;
					  asyncImageLoader = new AsyncImageLoader(this);
					  // The key passed is the avatar's view id as a string. The callback parses
					  // its tag argument back into a view id. The null check covers a view
					  // that a later LoadMSG has already removed.
					  asyncImageLoader.loadDrawable(String.valueOf(chk_id),ImageUrl, new AsyncImageLoader.ImageCallback(){
							 @Override
							 public void imageLoaded(Drawable imageDrawable,
									 String tag) { 
								 ImageView imageViewByTag = (ImageView)findViewById(Integer.valueOf(tag));
								 if (imageViewByTag != null&& imageDrawable!=null) {  
									 imageViewByTag.setImageDrawable(imageDrawable); 
								 }
							}
					  });
					  img.setLayoutParams(iParams);
					  aLayout.addView(img);
					  
					 tx = new TextView(MsgIndex.this);
					 tx.setId(++chk_id);
					 Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 // Here chk_id-2 is the timestamp and chk_id-1 the avatar. Bubble 3 goes below
					 // timestamp 1 and left of avatar 2.
					 Params.addRule(RelativeLayout.BELOW, chk_id-2);
					 Params.addRule(RelativeLayout.LEFT_OF, chk_id-1);
					 Params.setMargins(40, 5, 10, 0);
					 tx.setTextColor(Color.parseColor("#333333"));
					 tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);  
					 tx.setBackgroundResource(R.drawable.msgshapeblue);
					 tx.setText(listdata.get(i).get("msg").toString());
					 tx.setLayoutParams(Params);
					aLayout.addView(tx);
					
					 img = new ImageView(MsgIndex.this);
					 Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					 // The tail aligns its top with the bubble and sits to its right. The -11 left
					 // margin pulls it over the bubble's edge.
					 Params.addRule(RelativeLayout.ALIGN_TOP, chk_id);
					 Params.addRule(RelativeLayout.RIGHT_OF, chk_id);
					 Params.setMargins(-11, 6,0,5);
					 img.setImageResource(R.drawable.mysay);
					 img.setScaleType(ImageView.ScaleType.FIT_XY);
					 img.setLayoutParams(Params);
					 aLayout.addView(img); 
				 }else{//别人的说话
					 //显示头像
					 img = new ImageView(MsgIndex.this);
					 img.setId(++chk_id);
					 RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(32,32);
					 iParams.addRule(RelativeLayout.BELOW, chk_id-1);
					 iParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					 iParams.setMargins(5, 5, 0, 5);
					  img.setBackgroundResource(R.drawable.membershape);
					  img.setScaleType(ImageView.ScaleType.FIT_XY);
					  // Messages from the partner use the partner's icon and are laid out as a
					  // mirror image: avatar at the left, gray bubble, hesay tail.
					  String ImageUrl =Gobal.ConnUrl+icon;//对方头像
					  asyncImageLoader = new AsyncImageLoader(this);
					  asyncImageLoader.loadDrawable(String.valueOf(chk_id),ImageUrl, new AsyncImageLoader.ImageCallback(){
							 @Override
							 public void imageLoaded(Drawable imageDrawable,
									 String tag) { 
								 ImageView imageViewByTag = (ImageView)findViewById(Integer.valueOf(tag));
								 if (imageViewByTag != null&& imageDrawable!=null) {  
									 imageViewByTag.setImageDrawable(imageDrawable); 
								 }
							}
					  });
					  img.setLayoutParams(iParams);
					  aLayout.addView(img);
					Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 tx = new TextView(MsgIndex.this);
					 tx.setId(++chk_id);
					 // Same id arithmetic as the other branch. The bubble sits below the timestamp
					 // and right of the avatar.
					 Params.addRule(RelativeLayout.BELOW, chk_id-2);
					 Params.addRule(RelativeLayout.RIGHT_OF, chk_id-1);
					 Params.setMargins(10, 5, 40, 0);
					 tx.setTextColor(Color.parseColor("#333333"));
					 tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);  
					 tx.setBackgroundResource(R.drawable.msgshapegray);
					 tx.setText(listdata.get(i).get("msg").toString());
					 tx.setLayoutParams(Params);
					 aLayout.addView(tx);
					 
					 img = new ImageView(MsgIndex.this);
					 Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					 Params.addRule(RelativeLayout.ALIGN_TOP, chk_id);
					 Params.addRule(RelativeLayout.LEFT_OF, chk_id);
					 // The -11 right margin overlaps the tail onto the bubble's left edge.
					 Params.setMargins(0, 6,-11,5);
					 img.setImageResource(R.drawable.hesay);
					 img.setScaleType(ImageView.ScaleType.FIT_XY);
					 img.setLayoutParams(Params);
					 aLayout.addView(img); 
				 }
				 
				// Posting defers the scroll until after the views just added are laid out, so
				// fullScroll sees the new content height.
				ScrollView.post(new Runnable() {
				    @Override
				    public void run() {
				    	ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				    }
				});
			}  
		} catch (JSONException e) {
			// The layout was already cleared, so after a parse failure only the views added before
			// the failing step stay on screen.
			e.printStackTrace();
		}     
    }
    
    /**
     * The item ids 2 to 7 are the values the switch in onOptionsItemSelected matches. The third
     * argument sets display order.
     */
    @Override   
  public boolean onCreateOptionsMenu(Menu menu) {   
      /**  
       add()方法的四个参数，依次是：  
       1、组别，如果不分组的话就写Menu.NONE,  
       2、Id，这个很重要，Android根据这个Id来确定不同的菜单  
       3、顺序，那个菜单现在在前面由这个参数的大小决定  
       4、文本，菜单的显示文本  
       */   
      menu.add(Menu.NONE, 2, 1, "个人中心")   
        .setIcon(android.R.drawable.ic_menu_my_calendar);  
      menu.add(Menu.NONE, 3, 2, "我的活动")   
        .setIcon(android.R.drawable.ic_dialog_map);   
      menu.add(Menu.NONE, 4, 3, "我的收藏")   
        .setIcon(android.R.drawable.ic_dialog_info);       
      menu.add(Menu.NONE, 5, 4, "检查更新")   
        .setIcon(android.R.drawable.ic_menu_share);  
      menu.add(Menu.NONE, 6, 5, "设置")   
        .setIcon(android.R.drawable.ic_menu_manage);  
      menu.add(Menu.NONE, 7, 6, "退出")   
        .setIcon(android.R.drawable.ic_lock_power_off);  
      return true;   
  } 
  @Override   
  public boolean onOptionsItemSelected(MenuItem item) { 
	  Intent NextInt = new Intent();
      // Every item falls through to return false after it is handled.
      switch (item.getItemId()) {   
      case 2://个人中心
      {
    	  // The personal center needs a session. Without one the user is sent to Login.
    	  String session_id=Gobal.sessionid;
    	  if(session_id.equals(""))//没有登陆
    	  {  
    		  NextInt.setClass(this, Login.class);
    		  startActivity(NextInt);
    	  }
    	  else//登陆过了
    	  {   
	    	  NextInt.setClass(this, MemberCenter.class);
	    	  startActivity(NextInt);
    	  }
		  break;   
      } 
      case 3://我的活动
      {
    	  NextInt.setClass(this, MyFuncTab.class);
    	  startActivity(NextInt);
		  break;   
      }
      case 4://我的收藏
      {
    	  NextInt.setClass(this, MyFaver.class);
    	  startActivity(NextInt);
		  break;   
      }
      case 6://设置
      {
    	  NextInt.setClass(this, Setting.class);
    	  startActivity(NextInt);
		  break;   
      }
      case 5://检查更新
      {
		  // The version request and parsing run on a new thread, off the UI thread.
		  new Thread() { public void run() {
  		String version=Gobal.version;
  		String JsonString="";
  		String ver="";
  		//是否有网络
  		if(Gobal.GetNetState(MsgIndex.this)){
			SrvConn conn=new SrvConn();
			JsonString=conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
			JSONObject mainStr = null;
			try {
				mainStr = new JSONObject(JsonString);
				// A reply that is not JSON or lacks ver throws here and is caught, so no message
				// is shown.
				ver=mainStr.getString("ver");
				Log.v(mainStr.getString("ver"),version);
				// Both versions are compared part by part as numbers.
				if(Gobal.isNewer(mainStr.getString("ver"), version)){
				Gobal.to(MsgIndex.this, "检测到有新版本,请转到设置界面更新软件!");
				}else{
				Gobal.to(MsgIndex.this, "你的 商+ 是最新版本"); 
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		}				
		  } }.start();
		  break;   
      }
      case 7://退出
      {
    	  finish();		  
		  break;   
      }
      }   
      return false;
  }
  
  // 异步更新数据
  private class SQLAsynTask extends AsyncTask<Integer,Integer,Integer>{
    //后台处理部分   
    @Override
	protected Integer doInBackground(Integer... params) {
    	//更新数据
    	String url=Gobal.ConnUrl+"data.php?type=user&op=pm_content&session_id="+Gobal.sessionid+"&to_userid="+id;
    	// Requests the whole conversation with the partner, using the session id and to_userid in
    	// the query.
    	SrvConn sc=new SrvConn();
    	// backString is replaced even when the request fails. A non-zero state is not drawn, but
    	// it stays in backString until the next load.
    	backString=sc.getJson(url);
    	Log.v("biz backstate=",url);
    	// Defaults to 1, so a reply that is not JSON or lacks state counts as failure.
    	int state=1;
    	try {
			state=new JSONObject(backString).getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return state;
	}
    
    //这里的Integer参数对应AsyncTask中的第三个参数   
    @Override   
    protected void onPostExecute(Integer result) {   
              //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI线程，并且在界面上展示给用户.
        	  Log.v("IC",String.valueOf(result));
              // Only state 0 is handled. On any other state the cached rendering, if there was
              // one, stays on screen.
              switch(result.intValue()){
              case 0://成功了...显示出来
            	  LoadMSG();
           		//保存到本地
        		Dao dao = new Dao(MsgIndex.this);
        		// Saved after drawing, so the cache holds the last successful reply and the next
        		// opening shows it right away.
        		dao.SaveLocalData(Gobal.ConnUrl+id,backString);
        		dao.closeDb();
            	  break;
              }
    }       
  }
    /**
     * Sends one message. On success it appends timestamp, avatar, bubble and tail views below the
     * last message without redrawing the conversation.
     */
    private class SendAsynTask extends AsyncTask<Integer,Integer,Integer>{
    	/**
    	 * Field initializers run when the click handler constructs the task on the UI thread. The
    	 * text is captured then, and later presses cannot change it.
    	 */
    	String text=inputtext;//本次发送的文本
        //后台处理部分   
        @Override
    	protected Integer doInBackground(Integer... params) {
        	//提交数据
        	List<String[]> stringParams = new ArrayList<String[]>();
        	// The message is the only form field; the session and recipient go in the query
        	// string.
        	stringParams.add(  new String[] { "msg", text });//正常参数
        	List<String[]> fileParams = new ArrayList<String[]>();
        	  String uploadfilename = "upload45354354.png";
        	  String uploadtype = "image/png";
        	  fileParams.add(new String[] { "icon", uploadfilename,  uploadtype, ""});

        	 HttpMultipartRequest req =new HttpMultipartRequest(Gobal.ConnUrl+"data.php?type=user&op=send_pm&session_id="+Gobal.sessionid+"&to_userid="+id,stringParams, null);
        	 // Stays 1 if sending or parsing throws, which sends control to the failure branch.
        	 int state=1;
        	 try {
       			String sret=req.sendPost();
       			Log.v("ic",sret);
    			state=new JSONObject(sret).getInt("state");
     		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	return state;
    	}
        
        //这里的Integer参数对应AsyncTask中的第三个参数   
        @Override   
        protected void onPostExecute(Integer result) {   
                 //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI线程，并且在界面上展示给用户.
              Log.v("IC",String.valueOf(result));
              switch(result.intValue()){
              case 0://成功了...显示之
                	    // Views are appended to the same layout LoadMSG fills, continuing its id
                	    // sequence.
                	    RelativeLayout aLayout = (RelativeLayout) findViewById(R.id.rl);
                    	//先加入时间
                    	 tx = new TextView(MsgIndex.this);
                    	 tx.setId(++chk_id);
                 		 RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                 		 // chk_id is 1 only if no view existed before this one, e.g. when nothing
                 		 // has been drawn yet. Otherwise the timestamp goes below the last bubble,
                 		 // chk_id-1.
                 		 if(chk_id==1)	{
             				Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
             				Params.setMargins(0, 10, 5, 0);
                 		 }else	{
                 		    Params.addRule(RelativeLayout.BELOW, chk_id-1);
                 		    Params.setMargins(0, 5, 5, 0);
                 		 }
                 		  Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                 		  tx.setTextColor(Color.parseColor("#666666"));
                 		  tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);  
                 		  tx.setSingleLine();
                 		//获取当前时间
                 		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日   HH:mm:ss     "); 
                 		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
                 		String str = formatter.format(curDate); 
                 		 tx.setText("   "+str+" ");
     				     tx.setLayoutParams(Params);
     				     aLayout.addView(tx);
     				     //显示头像
    					 img = new ImageView(MsgIndex.this);
    					 img.setId(++chk_id);
    					 RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(32,32);
    					 // The avatar goes below the timestamp just created and against the right
    					 // edge.
    					 iParams.addRule(RelativeLayout.BELOW, chk_id-1);
    					 iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    					 iParams.setMargins(5, 5, 0, 5);
    					  img.setBackgroundResource(R.drawable.membershape);
    					  img.setScaleType(ImageView.ScaleType.FIT_XY);
    					  String ImageUrl =Gobal.ConnUrl+myicon;
    					  asyncImageLoader = new AsyncImageLoader(MsgIndex.this);
    					  asyncImageLoader.loadDrawable(String.valueOf(chk_id),ImageUrl, new AsyncImageLoader.ImageCallback(){
    							 @Override
    							 public void imageLoaded(Drawable imageDrawable,
    									 String tag) { 
    								 ImageView imageViewByTag = (ImageView)findViewById(Integer.valueOf(tag));
    								 if (imageViewByTag != null&& imageDrawable!=null) {  
    									 imageViewByTag.setImageDrawable(imageDrawable); 
    								 }
    							}
    					  });
    					  img.setLayoutParams(iParams);
    					  aLayout.addView(img);
				   	    //显示自己发的文本
						 tx = new TextView(MsgIndex.this);
						 tx.setId(++chk_id);
						 Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						 // chk_id-2 is the new timestamp and chk_id-1 the new avatar, as in
						 // LoadMSG.
						 Params.addRule(RelativeLayout.BELOW, chk_id-2);
						 Params.addRule(RelativeLayout.LEFT_OF, chk_id-1);
						 Params.setMargins(40, 5, 10, 0);
						 tx.setTextColor(Color.parseColor("#333333"));
						 tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);  
						 tx.setBackgroundResource(R.drawable.msgshapeblue);
						 // Shows the text as captured when Send was pressed. The message only
						 // appears after the server returns state 0.
						 tx.setText(text);
						 tx.setLayoutParams(Params);
						aLayout.addView(tx);
						
						 img = new ImageView(MsgIndex.this);
						 Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						 // The tail has no id, so a later message's BELOW rule still points at
						 // this bubble.
						 Params.addRule(RelativeLayout.ALIGN_TOP, chk_id);
						 Params.addRule(RelativeLayout.RIGHT_OF, chk_id);
						 Params.setMargins(-11, 6,0,5);
						 img.setImageResource(R.drawable.mysay);
						 img.setScaleType(ImageView.ScaleType.FIT_XY);
						 img.setLayoutParams(Params);
						 aLayout.addView(img); 
						 
	             		Log.v("biz", "发送成功");
	             		
		 				// Scroll after layout so the new bubble is visible.
		 				ScrollView.post(new Runnable() {
		 				    @Override
		 				    public void run() {
		 				    	ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		 				    }
		 				});
            	  break;

              default://失败了...放回输入框
            	  // The failed text goes back in front of anything typed since. For example, a
            	  // failed "hi" with "ok" now in the box gives "hiok".
            	  input.getText().insert(0, text);
            	  Gobal.to(MsgIndex.this, "发送失败");
            	  break;
              }//end switch
        
        }       
      }
 
  
}
