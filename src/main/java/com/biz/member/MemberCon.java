/*
 * Shows the signed-in user's profile for a certification request and lets the user edit it or go
 * on to the upload step. onCreate reads the "uploadtype" and "title" extras, binds the views and
 * starts SQLAsynTask. Its background step fetches the user info JSON into the shared backString
 * field, and its UI step parses that text again to fill the text fields and avatar. The same task
 * runs again whenever a child screen returns without result code 11, so edits made there appear
 * here. Result code 11 is passed up by finishing with 11 as well.
 */
package com.biz.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.func.AsyncImageLoader;
import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

//个人信息
public class MemberCon extends Activity {
	ImageView img0;
	TextView text0;
	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	TextView text5;
	ImageButton back;
	ImageButton incon;
	TextView bannertitle;
	TextView modtext;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Raw JSON from the last info request. doInBackground writes it and onPostExecute reads it
	 * afterwards, so both see the same response.
	 */
	String backString;
	
	/**
	 * Upload type taken from the starting intent (MemberIn sends "-3" or "-2"); it is only
	 * forwarded to MemberUpload.
	 */
	String type;
	String title;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.membercon);
	    
	    // getExtras is used without a null check, so the caller must supply a bundle; a missing
	    // key leaves type or title null.
	    Bundle GetSend = this.getIntent().getExtras();	
		type=GetSend.getString("uploadtype");
		title=GetSend.getString("title");
		
		 incon = (ImageButton) this.findViewById(R.id.incon);
		 
         bannertitle = (TextView) this.findViewById(R.id.bannertitle);
         bannertitle.setText(title);
         modtext = (TextView) this.findViewById(R.id.modtext);
         modtext.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 				// Started with request code 1 so that onActivityResult runs on return and reloads
 				// the profile.
 				Intent NextInt = new Intent();
 				NextInt.setClass(MemberCon.this, NameCard.class);
		 	    startActivityForResult(NextInt,1);
 			}}
        );
         
         incon.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
         incon.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// The upload step requires the realname, mobile, sex and pos fields to be filled,
  				// which only happens after a successful info load; area and company are not
  				// checked.
  				if ( !text0.getText().equals("") && !text1.getText().equals("") && !text2.getText().equals("") && !text5.getText().equals("") && !text1.getText().equals("")){
  				Intent NextInt = new Intent();
 				Bundle SendStr = new Bundle();
 				SendStr.putString("uploadtype", type);
 				NextInt.putExtras(SendStr);
 				// The upload type is forwarded unchanged so MemberUpload receives the
 				// certification kind chosen in MemberIn.
 				NextInt.setClass(MemberCon.this, MemberUpload.class);
		 	    startActivityForResult(NextInt,1);
  				}else{Gobal.showDialog("请先完善个人信息!", "提示", MemberCon.this);}
  			}}
         );
         
       //返回按钮
         back = (ImageButton) this.findViewById(R.id.back);
         back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
         back.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();
 			}}
         );
         
	     //加载个人信息
	     img0 = (ImageView) this.findViewById(R.id.img0);
	     // The image view's id is replaced by 1 so the image loader's tag "1" finds it again
	     // through findViewById(Integer.parseInt(tag)).
	     img0.setId(1);
	     text0= (TextView) this.findViewById(R.id.text0);
	     text1= (TextView) this.findViewById(R.id.text1);
	     text2= (TextView) this.findViewById(R.id.text2);
	     text3= (TextView) this.findViewById(R.id.text3);
	     text4= (TextView) this.findViewById(R.id.text4);
	     text5= (TextView) this.findViewById(R.id.text5);
	     
	     // The first load runs off the UI thread; the fields stay empty until onPostExecute sees
	     // state 0.
	     AsyncTask<Integer, Integer, Integer> asyn = new SQLAsynTask(); 
	     asyn.execute();
	}
	
	 protected void onDestroy() {
		  
		    AsyncTask<Integer, Integer, Integer> asyn = new SQLAsynTask(); 
		    asyn.execute();
		   
		    super.onDestroy();
		   
		}
	 
	 protected void onActivityResult(int requestCode,int resultcode,Intent data){
			//返回值为11则一并关闭，否则重新加载个人信息
			if (resultcode==11 ){
				setResult(11);
				finish();}else{
					AsyncTask<Integer, Integer, Integer> asyn = new SQLAsynTask(); 
				    asyn.execute();
				}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected; the third argument only
		// sets display order.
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
					case 2:
						// A non-empty session id opens the member center; otherwise the login
						// screen opens.
						if (!Gobal.sessionid.equals("")){
				 			NextInt.setClass(this, MemberCenter.class);
				 			startActivity(NextInt);
				 		}else{
				 			NextInt.setClass(this, Login.class);
				 			startActivity(NextInt);
				 		}
						break;
					case 3:
						NextInt.setClass(this, MyFuncTab.class);
						startActivity(NextInt);
						break;
					case 4:
						NextInt.setClass(this, MyFaver.class);
			    		startActivity(NextInt);
						break;
					case 5:
						// The version check runs on its own thread because SrvConn.getJson does
						// network I/O; if GetNetState returns false, nothing is shown.
						new Thread() { public void run() {
						String versionName=Gobal.version;
					       try {
					         	//连接后台获取最新版本号
					         	if (Gobal.GetNetState(MemberCon.this)){
					         	    String JsonString="";
					         	    SrvConn conn=new SrvConn();
					 		    	JsonString=conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");		     
					 		    	JSONObject mainStr = new JSONObject(JsonString);    		    	
					 		        Log.v(mainStr.getString("ver"),versionName); 		        	
					 		        //如果服务器上有新版本
					 		        if(Gobal.isNewer(mainStr.getString("ver"), versionName)) {
					 		        	Gobal.to(MemberCon.this, "检测到有新版本,请转到设置界面更新软件!");  
					 		        } else {
					 		        	Gobal.to(MemberCon.this, "你的 商+ 是最新版本");  
					 		        }  		    
					         	}
					         	} catch (JSONException e) 
			     		    { e.printStackTrace(); }		
						} }.start();
						break;
					case 6:
						NextInt.setClass(this, Setting.class);
						startActivity(NextInt);
						break;
					case 7:
						finish();
						break;
			        }
		// Returns false after handling every item.
		return false;
	}
	
	/**
	 * Loads the current user's info by session id. Each load creates a new instance because an
	 * AsyncTask can execute only once.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		
		protected Integer doInBackground(Integer... args) {
			   // Stays -1 if the response is not valid JSON or lacks "state", and onPostExecute
			   // then leaves the views unchanged.
			   int state=-1;
			   String url=Gobal.ConnUrl+"data.php?type=user&op=info&session_id="+Gobal.sessionid; 
			   SrvConn sc = new SrvConn();
	 	       backString=sc.getJson(url);
	 	       try {
			    	JSONObject mainStr = new JSONObject(backString);
			    	state=mainStr.getInt("state");		       
				} catch (JSONException e) {e.printStackTrace();} 
			    return state;
		 } 
		 protected void onPostExecute(Integer result) {
			  // Only state 0 fills the views. backString is parsed a second time here because
			  // doInBackground returns just the state.
			  if (result==0){
			   try {
			     JSONObject mainStr = new JSONObject(backString);  
			     text0.setText(mainStr.getString("realname"));
			     text1.setText(mainStr.getString("mobile"));
			     text2.setText(mainStr.getString("sex"));
			     text3.setText(mainStr.getString("area"));
			     text4.setText(mainStr.getString("company"));
			     text5.setText(mainStr.getString("pos"));
			     
			     	 // An empty icon value, or the literal text "null", leaves the layout's
			     	 // default image in place.
			     	 if ((!mainStr.getString("icon").equals(""))&&(!mainStr.getString("icon").equals("null"))){
			    		 // The icon value is appended to Gobal.ConnUrl to form the full image URL.
			    		 String ImageUrl=Gobal.ConnUrl+mainStr.getString("icon");
				    	 asyncImageLoader = new AsyncImageLoader(MemberCon.this);
				         Drawable cachedImage = asyncImageLoader.loadDrawable(img0.getId()+"", ImageUrl, new AsyncImageLoader.ImageCallback() {
				          		public void imageLoaded(Drawable imageDrawable, String tag) {
				           		// Looks the view up again by the tag, which is img0's id as text
				           		// ("1"). It sets the drawable only when both the view and the
				           		// drawable are non-null.
				           		ImageView imageViewByTag = (ImageView) findViewById(Integer.parseInt(tag));
				           		if (imageViewByTag != null && imageDrawable!=null){
				           			imageViewByTag.setImageDrawable(imageDrawable);
				           		}
				          		}
				         });
				        // A non-null return from loadDrawable is shown at once; otherwise the
				        // image is left to the callback.
				        if (cachedImage != null) {
				           img0.setImageDrawable(cachedImage);
				 		}
			     	 }
			     
	     		} catch (JSONException e) 
	     		    { e.printStackTrace(); }
			  }
		 }
	}
}
