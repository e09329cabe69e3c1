/*
 * Offers two certification requests, entrepreneur and expert, each described by a styled line of
 * text. Both buttons open MemberCon for a result and differ only in the "uploadtype" ("-3" or
 * "-2") and "title" extras. When MemberCon finishes with 11, this screen finishes with 12 for its
 * own caller. The options menu offers member center or login, activities, favourites, an update
 * check on a background thread, settings and exit.
 */
package com.biz.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberIn extends Activity {
	ImageButton but0,but1;
	ImageButton back;
	TextView text1,text2;
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.memberin);
	    
	    but0 = (ImageButton) this.findViewById(R.id.but0);
	    but1 = (ImageButton) this.findViewById(R.id.but1);
	    but0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    but1.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    
	    text1 = (TextView) this.findViewById(R.id.text1);
	    // Html.fromHtml turns the font and bold tags into spans, so the certification name appears
	    // bold in orange ahead of the plain explanation.
	    text1.setText(Html.fromHtml("<font color='#FF8A3D'><b>企业家认证</b></font>,说明商+已核实该企业家的真实身份"));
	    text2 = (TextView) this.findViewById(R.id.text2);
	    // TextUtils.concat keeps the spans from fromHtml while adding a trailing newline; joining
	    // with a plain String would drop the styling.
	    text2.setText(TextUtils.concat(Html.fromHtml("<font color='#FF8A3D'><b>专家认证</b></font>,说明商+已核实该用户在某领域内有较高的公众知名度，并且已加入了专家委员会"),"\n"));
	    
	 	but0.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				//进入企业家认证
 				Intent NextInt = new Intent();
 				Bundle SendStr = new Bundle();
 				// MemberCon only passes this value on to MemberUpload; the title is shown in its
 				// banner.
 				SendStr.putString("uploadtype", "-3");
 				SendStr.putString("title", "申请企业家认证");
 				NextInt.putExtras(SendStr);
 				NextInt.setClass(MemberIn.this, MemberCon.class);
		 	    // Request code 1 is not checked on return; only the result code matters.
		 	    startActivityForResult(NextInt,1);
 			
 			}}
        );
	 	
	 	but1.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Intent NextInt = new Intent();
 				Bundle SendStr = new Bundle();
 				// Same flow as the entrepreneur button, with "-2" as the upload type.
 				SendStr.putString("uploadtype", "-2");
 				SendStr.putString("title", "申请专家认证");
 				NextInt.putExtras(SendStr);
 				NextInt.setClass(MemberIn.this, MemberCon.class);
		 	    startActivityForResult(NextInt,1);
 			}}
        );
	 	
	    //返回按钮
        back = (ImageButton) this.findViewById(R.id.back);
        // Unlike the two certification buttons, back gets no touch listener.
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			finish();
			}
		});
		
	}
	protected void onActivityResult(int requestCode,int resultcode,Intent data){
		//返回值为11则以12关闭，否则不处理
		if (resultcode==11 ){
			setResult(12);
			finish();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 to 7 match the switch cases below; the order argument sets display position.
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
						// Chooses the member center when a session id is set; otherwise the login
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
						// Network I/O runs on a new thread. Nothing is shown when GetNetState
						// reports no connection, and a JSONException is only printed.
						new Thread() { public void run() {
						String versionName=Gobal.version;
					       try {
					         	//连接后台获取最新版本号
					         	if (Gobal.GetNetState(MemberIn.this)){
					         	    String JsonString="";
					         	    SrvConn conn=new SrvConn();
					 		    	JsonString=conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");		     
					 		    	JSONObject mainStr = new JSONObject(JsonString);    		    	
					 		        Log.v(mainStr.getString("ver"),versionName); 		        	
					 		        //如果服务器上有新版本
					 		        if(Gobal.isNewer(mainStr.getString("ver"), versionName)) {
					 		        	Gobal.to(MemberIn.this, "检测到有新版本,请转到设置界面更新软件!");  
					 		        } else {
					 		        	Gobal.to(MemberIn.this, "你的 商+ 是最新版本");  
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
		// False is returned for all items, handled or not.
		return false;
	}

}
