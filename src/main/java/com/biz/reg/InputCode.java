/*
 * Runs the first registration step: the user types a mobile number, and a background task sends it
 * to the server's reg operation to request a verification code. If the reply's state is 0, the
 * number is stored in Gobal.mobi, where GetCode reads it for resending and verifying, and GetCode
 * replaces this screen. Otherwise a dialog shows the server's msg, or a default text when there is
 * none. The middle layout is sized to 85% of Gobal.scwidth, and the options menu matches
 * GetCode's.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCode extends Activity {
	RelativeLayout mid;
	EditText phoneedit,codeedit;
	ImageButton regnext,used,back,getcode,regskip;
	ProgressDialog pd;
	String url;
	/**
	 * Keeps this default when the reply cannot be parsed or a failure reply has no msg, because
	 * the assignment then never runs.
	 */
	String msg="获取验证码失败,请检查手机号码";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputcode);
		regnext=(ImageButton)findViewById(R.id.regnext);	
		phoneedit=(EditText)findViewById(R.id.phoneedit);
		back=(ImageButton)findViewById(R.id.back);
		used=(ImageButton)findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		used.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(InputCode.this,Login.class);
				startActivity(NextInt);
				// Finishing here means going back from the login screen does not return to this
				// step.
				InputCode.this.finish();
			}
		});
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});		
		mid=(RelativeLayout)findViewById(R.id.mid);
		// The width is truncated to an int; for example, a scwidth of 480 gives 408.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int)(Gobal.scwidth*0.85),RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	rl.setMargins(0, 15, 0, 0);
		mid.setLayoutParams(rl);
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		regnext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pd = ProgressDialog.show(InputCode.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				// The task's onPostExecute cancels pd whatever the result.
				new SQLAsynTask().execute();
			}
		});	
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
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent NextInt=new Intent();
		switch (item.getItemId()) {
	   		case 2:
	   			// An empty session id is treated as not logged in, so the login screen opens
	   			// instead.
	   			if(!Gobal.sessionid.equals(""))
				{
					NextInt.setClass(InputCode.this, MemberCenter.class);
					startActivity(NextInt);
				}
				else
				{
					NextInt.setClass(InputCode.this, Login.class);
					startActivity(NextInt);
				}   			
	   			break;
	   		case 3:
				NextInt.setClass(InputCode.this, MyFuncTab.class);
				startActivity(NextInt);
	   			break;
	   		case 4:
	   			NextInt.setClass(InputCode.this, MyFaver.class);
				startActivity(NextInt);
	   			break;
	   		case 5:
	   			// The version check runs on its own thread so the network call stays off the UI
	   			// thread; with no network, nothing is shown.
	   			new Thread() { public void run() {
	   			String versionName=Gobal.version;
	   			try
				{
	   				if(Gobal.GetNetState(InputCode.this))
					{
		    	        SrvConn conn = new SrvConn();
		    	        String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
		    	        JSONObject mainStr = new JSONObject(JsonString);
		    	        
		    	        Log.v(mainStr.getString("ver"), versionName);
		    	        // Versions compare part by part as numbers, so "1.10" is newer than "1.9".
		    	        if(Gobal.isNewer(mainStr.getString("ver"), versionName))
		    	        {
		    	        		Gobal.to(InputCode.this,"检测到有新版本,请转到设置界面更新软件!");
		    	        }
		    	        else
		    	        	Gobal.to(InputCode.this,"你的 商+ 是最新版本");
					}
				}
	   			catch(JSONException jsone)
				{
	   				jsone.printStackTrace();
				}
	   			} }.start();
	   			break;
	   		case 6:
	   			NextInt.setClass(InputCode.this, Setting.class);
				startActivity(NextInt);  		
	   			break;
	   		case 7:
	   			finish();
	   			break;
		}
		// Returns false whichever item was chosen.
		return false;
	}
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer>{
		/*
		state=0 验证码发送成功
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// Defaults to 1, a failure, so an unparseable reply leads to the error dialog.
			int state=1;
			// The number is read from the text field at the moment the task runs, not when the
			// button was pressed.
			String url=Gobal.ConnUrl+"data.php?type=user&op=reg&mobile="+phoneedit.getText().toString();
			SrvConn sc=new SrvConn();
			String backString=sc.getJson(url);
			try
			{
				JSONObject mainStr = new JSONObject(backString);
				state=mainStr.getInt("state");
				if(state!=0)
					msg=mainStr.getString("msg");
			}
			catch(JSONException jsone)
			{
				jsone.printStackTrace();
			}
			return state;
		}
		@Override
		protected void onPostExecute(Integer result){
			pd.cancel();
			if(result==0)
			{
				// Read again on the UI thread from the same field; GetCode relies on this value
				// for both its resend and its verify requests.
				Gobal.mobi=phoneedit.getText().toString();
				Intent NextInt=new Intent();
	    		NextInt.setClass(InputCode.this,GetCode.class);
	    		startActivity(NextInt);
	    		// Finishing here means going back from GetCode skips this number entry step.
	    		InputCode.this.finish();  			
			}
			else
			{
				Gobal.showDialog(msg, "错误", InputCode.this);
			}
		}
	}
}
