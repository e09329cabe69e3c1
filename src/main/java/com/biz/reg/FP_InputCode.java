/*
 * First step of password recovery: takes a mobile number, asks the server to send a verification
 * code to it, and on success hands over to FP_GetCode. Clicking regnext shows the pd progress
 * dialog and runs SQLAsynTask, whose onPostExecute cancels pd, so the dialog is assigned before
 * the task starts. Only a JSON state of 0 moves on, after storing the number in Gobal.mobi, which
 * FP_GetCode reads both for display and for its own requests. Any other state shows the server's
 * msg instead. The options menu offers navigation and a background version check.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * FP_InputCode
 * 忘记密码，填写电话号码
 */
public class FP_InputCode extends Activity {
	ImageButton back;
	ImageButton regnext;
	ImageButton regskip;
	EditText phoneedit;
	EditText codeedit;
	String url;
	ImageButton getcode;
	RelativeLayout mid;
	ImageButton used;
	ProgressDialog pd;
	/**
	 * Server msg from the last failed request; it is set on the background thread and shown by
	 * onPostExecute.
	 */
	String err="";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fpinputcode);
		regnext=(ImageButton) findViewById(R.id.regnext);
		phoneedit=(EditText) findViewById(R.id.phoneedit);
		back=(ImageButton) findViewById(R.id.back);
		used=(ImageButton) findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		used.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(FP_InputCode.this,Login.class);
				startActivity(NextInt);
				
			}
			
		});
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				FP_InputCode.this.finish();
				
			}
			
		});
		mid=(RelativeLayout)findViewById(R.id.mid);
		// The mid panel is sized to 85% of Gobal.scwidth and centred horizontally; with scwidth
		// 720, the width is (int)(720*0.85) = 612.
		RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams((int)(Gobal.scwidth*0.85),RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// setMargins takes raw pixels, so the 15 on top is not scaled for screen density.
		rl.setMargins(0, 15, 0, 0);
		mid.setLayoutParams(rl);
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regnext.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// The indeterminate dialog stays up until SQLAsynTask.onPostExecute cancels it.
				pd=ProgressDialog.show(FP_InputCode.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				new SQLAsynTask().execute();
				
				
			}
			
		});

	}
	public boolean onCreateOptionsMenu(Menu menu) {

		// Ids 2 to 7 are matched in onOptionsItemSelected; the third argument only orders the
		// items.
		menu.add(0, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem mi) {
		Intent NextInt = new Intent();
		switch(mi.getItemId()){
		case 2: //个人中心
			// An empty session id means not logged in, so the request goes to Login instead of the
			// member center.
			if(!Gobal.sessionid.equals("")){
				NextInt.setClass(FP_InputCode.this, MemberCenter.class);
				startActivity(NextInt);
			}else{
				NextInt.setClass(FP_InputCode.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3://我的活动
			NextInt.setClass(FP_InputCode.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4://我的收藏
			NextInt.setClass(FP_InputCode.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5://检查更新
			// The version request blocks on the network, so it runs on a separate thread and
			// reports its result through Gobal.to.
			new Thread() { public void run() {
			//当前版本进行判断
			String versionName = Gobal.version;
			JSONObject mainStr;
			//判断网络状态
			try {
				if(Gobal.GetNetState(FP_InputCode.this)){  //联网获取最新版本号
					SrvConn conn = new SrvConn();
					String JsonString =	conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), versionName);
					if(Gobal.isNewer(mainStr.getString("ver"), versionName)){//判断是否有更新
						Gobal.to(FP_InputCode.this,"检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(FP_InputCode.this,"你的 商+ 是最新版本");
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6://设置
			NextInt.setClass(FP_InputCode.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7://退出
			this.finish();
			break;
		default:
			break;
		}
		// Returning false lets normal menu processing continue.
		return false;
	}
	
	private class SQLAsynTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// user input is encoded so that characters like '&' cannot alter the query
			String url=Gobal.ConnUrl+"data.php?type=user&op=forget&mobile="+Uri.encode(phoneedit.getText().toString());
			SrvConn sc=new SrvConn();
			String backString=sc.getJson(url);
			// Defaults to 1, so a reply without a parsable state counts as failure.
			int state=1;
			
			try {
				JSONObject jo=new JSONObject(backString);
				state=jo.getInt("state");
				// msg is fetched only on failure; if it is absent, err keeps its earlier value.
				if(state!=0){
					err=jo.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return state;
		}
		
		protected void onPostExecute(Integer result){
			pd.cancel();
			if (0==result){
				// Gobal.mobi must be set before FP_GetCode starts, because its onCreate displays
				// the number and its tasks send it.
				Gobal.mobi=phoneedit.getText().toString();
				Intent NextInt = new Intent();
				NextInt.setClass(FP_InputCode.this,FP_GetCode.class);
				startActivity(NextInt);
				// Finishing means that pressing back on FP_GetCode skips this screen.
				FP_InputCode.this.finish();
			}else{
				Gobal.showDialog(err,"错误",FP_InputCode.this);
			}
		}
	}
}
