/*
 * Runs the second registration step: a 30-second countdown on a resend label, a resend of the SMS
 * code to the number held in Gobal.mobi, and submission of the entered code to the server.
 * onCreate starts the countdown at once. The label starts a resend only after the countdown has
 * reached zero, and each resend restarts it. Submitting runs SQLAsynTask, whose background half
 * stores the reply and error text in fields that its onPostExecute then reads. On success it saves
 * a temporary session id, passes the import data to RegIndex and closes. The shared ProgressDialog
 * pd is shown before each task and cancelled in that task's onPostExecute.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class GetCode extends Activity {
	RelativeLayout mid;
	EditText phoneedit,codeedit;
	ImageButton regnext,used,back,getcode,regskip;
	TextView setext;
	/**
	 * Counts the seconds left and also gates resending, which the label allows only when this is
	 * 0.
	 */
	int WaitTime=30;
	ProgressDialog pd;
	String url;
	private Handler handler = new Handler();
    /**
     * Each tick shows the current value and then decrements it, so from 30 the label reads 30, 29
     * … 1. On the tick that shows 1, WaitTime becomes 0, the label switches to the plain resend
     * text in blue, and no further tick is posted.
     */
    private Runnable runnable = new Runnable(){
		@Override
	    public void run() {
	        setext.setText("重新发送验证码("+String.valueOf(WaitTime--)+")");
	        if(WaitTime==0)
	        {
	        	 setext.setText("重新发送验证码");
	             setext.setTextColor(Color.parseColor("#0033CC"));
	        }
	        else
	        	handler.postDelayed(this, 1000);
	    }
    };
    /**
     * Written by SQLAsynTask in the background and read in its onPostExecute; stays empty until a
     * failed reply supplies a msg.
     */
    String err="";
	String backString="";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getcode);
		regnext=(ImageButton)findViewById(R.id.regnext);	
		phoneedit=(EditText)findViewById(R.id.phoneedit);
		back=(ImageButton)findViewById(R.id.back);
		setext=(TextView)findViewById(R.id.setext);
		setext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clicks during the countdown do nothing.
				if(WaitTime==0)
				{
					pd = ProgressDialog.show(GetCode.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
		            setext.setTextColor(Color.parseColor("#CCCCCC"));
		            // Must be reset before reposting; left at 0, the next tick would take it to
		            // -1, skip the stop check and keep posting with negative numbers.
		            WaitTime=30;
		            handler.postDelayed(runnable, 1000);
		            new CodeAsynTask().execute();					
				}
			}
		});
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		used=(ImageButton)findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		used.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(GetCode.this,Login.class);
				startActivity(NextInt);
			}
		});
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		regnext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pd = ProgressDialog.show(GetCode.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				new SQLAsynTask().execute();
			}
		});	
	
		// Starts the countdown as soon as the screen opens, since the previous step has just sent
		// a code.
		timer();
	}	
	public void timer()
	{
		handler.postDelayed(runnable, 1000);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected.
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
		   			NextInt.setClass(GetCode.this, MemberCenter.class);
					startActivity(NextInt);
				}
				else
				{
					NextInt.setClass(GetCode.this, Login.class);
					startActivity(NextInt);
				}   			
	   			break;
	   		case 3:
	   			NextInt.setClass(GetCode.this, MyFuncTab.class);
				startActivity(NextInt);
	   			break;
	   		case 4:
	   			NextInt.setClass(GetCode.this, MyFaver.class);
				startActivity(NextInt);
	   			break;
	   		case 5:
	   			// The version request runs on a new thread so the network call stays off the UI
	   			// thread.
	   			new Thread() { public void run() {
	   			String versionName=Gobal.version;
	   			try
				{
	   				// With no network, no message is shown.
	   				if(Gobal.GetNetState(GetCode.this))
					{
				 		SrvConn conn = new SrvConn();
		    	        String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
		    	        JSONObject mainStr = new JSONObject(JsonString);
		    	        
		    	        Log.v(mainStr.getString("ver"), versionName);
		    	        // Versions compare part by part as numbers, so "1.10" is newer than "1.9".
		    	        if(Gobal.isNewer(mainStr.getString("ver"), versionName))
		    	        {
		    	        	Gobal.to(GetCode.this,"检测到有新版本,请转到设置界面更新软件!");
		    	        }
		    	        else
		    	        	Gobal.to(GetCode.this,"你的 商+ 是最新版本");
					}
				}
	   			catch(JSONException jsone)
				{
	   				jsone.printStackTrace();
				}
	   			} }.start();
	   			break;
	   		case 6:
	   			NextInt.setClass(GetCode.this, Setting.class);
				startActivity(NextInt);  		
	   			break;
	   		case 7:
	   			finish();
	   			break;
		}
		// Returns false whichever item was chosen.
		return false;
	}
	private class CodeAsynTask extends AsyncTask<Integer, Integer, Integer>{
		/*
		state=0 短信发送成功
		state=1 短信发送失败
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays 1, which means failure, if the reply cannot be parsed or has no state.
			int state=1;
			// Same request as the first registration step, but the number comes from Gobal.mobi
			// rather than a text field.
			String url=Gobal.ConnUrl+"data.php?type=user&op=reg&mobile="+Gobal.mobi;
			SrvConn sc=new SrvConn();
			String backString=sc.getJson(url);				
			try
			{
				JSONObject mainStr = new JSONObject(backString);
				state=mainStr.getInt("state");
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
			// Any nonzero state gives the failure dialog.
			if(result==0)
			{				
				Gobal.to(GetCode.this,"验证码已经以短信方式重新发送至指定手机号码");
			}
			else
			{
				Gobal.showDialog("获取验证码失败,请检查手机号码", "错误", GetCode.this);
			}
		}
	}
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer>{
		/*
		state=0 验证成功
		其他值 验证失败
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// A reply without a usable state leaves -1, so onPostExecute shows err, which may
			// still be empty.
			int state=-1;
			// The code is read from the phoneedit view.
			String url=Gobal.ConnUrl+"data.php?type=user&op=reg&step=2&mobile="+Gobal.mobi+"&code="+phoneedit.getText().toString();
			SrvConn sc=new SrvConn();
			backString=sc.getJson(url);
			try
			{
				JSONObject mainStr=new JSONObject(backString);
				state=mainStr.getInt("state");
				if(state!=0)
					err=mainStr.getString("msg");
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
				//进行下一步注册验证
				try
				{
					// Parses the stored reply again. A missing session_id, import or name field
					// throws here; the exception is caught and the user stays on this screen with
					// no message.
					JSONObject mainStr=new JSONObject(backString);
					Gobal.tempsessionid=mainStr.getString("session_id");

					Intent NextInt=new Intent();
					Bundle SendStr=new Bundle();
					// Only import equal to 1 forwards nickname and realname; any other value sends
					// import 0 alone.
					if(mainStr.getInt("import")==1)
					{
						SendStr.putInt("import",1);
						SendStr.putString("nickname",mainStr.getString("nickname"));
						SendStr.putString("realname",mainStr.getString("realname"));
					}
					else
					{
						SendStr.putInt("import",0);
					}
					NextInt.putExtras(SendStr);
		    		NextInt.setClass(GetCode.this, RegIndex.class);
		    		startActivity(NextInt);
		    		// Closing this screen means going back from RegIndex skips the code step.
		    		GetCode.this.finish();
				}
				catch(JSONException jsone)
				{
					jsone.printStackTrace();
				}
			}
			else
			{
				Gobal.showDialog(err, "错误", GetCode.this);
			}
		}
	}
}
