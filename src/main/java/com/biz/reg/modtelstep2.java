/*
 * Second step of changing the account's phone number: the screen shows the current number from
 * Gobal.mobi, can resend a verification SMS, and submits the SMS code together with the new number
 * typed twice. Each action first shows a ProgressDialog stored in pd and then starts an AsyncTask.
 * That task builds a query URL on Gobal.ConnUrl, fetches JSON through SrvConn off the UI thread
 * and reads its integer "state". onPostExecute then cancels pd and treats state 0 as success. The
 * options menu opens other screens or runs an update check on a plain thread.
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
import android.widget.TextView;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class modtelstep2 extends Activity {
	ProgressDialog pd;
	String url;
	ImageButton regnext,getcode,back,used;
	RelativeLayout mid;
	EditText codeedit,phoneedit,text1,text2;
	TextView setext,msgtext;
	String backString = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modtelstep2);
		regnext = (ImageButton)findViewById(R.id.regnext);
		phoneedit = (EditText)findViewById(R.id.phoneedit);
		text1 = (EditText)findViewById(R.id.text1);
		text2 = (EditText)findViewById(R.id.text2);
		msgtext = (TextView) findViewById(R.id.msgtext);
		// The current number comes from the shared Gobal.mobi, so it has to be filled in before
		// this screen opens; the resend request also uses it.
		msgtext.setText("电话号码："+Gobal.mobi);
		back = (ImageButton)findViewById(R.id.back);
		setext = (TextView)findViewById(R.id.setext);
		setext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pd is assigned here and cancelled in CodeAsynTask.onPostExecute, so the dialog
				// stays up for the whole request.
				pd = ProgressDialog.show(modtelstep2.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				new CodeAsynTask().execute();
			}
		});
		
		//返回键
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//已有账号，请登录 回登录页面
		used = (ImageButton)findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);	
		used.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(modtelstep2.this, Login.class);
				startActivity(NextInt);
			}		
		});
		
		//提交验证码修改手机号
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regnext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The two entries are compared exactly as typed, so "123" and "123 " count as
				// different and no request is sent; two empty fields are equal and pass.
				if(!text1.getText().toString().equals(text2.getText().toString())){
					Gobal.showDialog("两次手机号码输入不一致,请重新输入", "错误", modtelstep2.this);
				}else {
					pd = ProgressDialog.show(modtelstep2.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
					new SQLAsynTask().execute();
				}
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty session id counts as not logged in, so the personal-centre item opens Login
			// instead of MemberCenter.
			if (Gobal.sessionid.equals("")){
				NextInt.setClass(modtelstep2.this, Login.class);
				startActivity(NextInt);	
			} else {	
				NextInt.setClass(modtelstep2.this, MemberCenter.class);
				startActivity(NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(modtelstep2.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(modtelstep2.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 4:
			// The version request does network I/O, so it runs on its own thread; when GetNetState
			// reports no network, nothing is shown at all.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				if (Gobal.GetNetState(modtelstep2.this)) {
					boolean updata = false;
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr =new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), versionName);
					// Versions compare part by part as numbers, so "1.10" is newer than "1.9".
					if (Gobal.isNewer(mainStr.getString("ver"), versionName))
						updata = true;
					if (updata == true) {
						Gobal.to(modtelstep2.this,"检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(modtelstep2.this,"你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case Menu.FIRST + 5:
			NextInt.setClass(modtelstep2.this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;
		}
		// Returning false lets the system go on with its normal handling of the selected item.
		return false;
	}
	
	private class CodeAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			String url = "";
			// The state starts at 1, so a reply that cannot be parsed or has no "state" falls into
			// the failure dialog.
			Integer state = 1;
			// op=forget sent with the current number asks the server to send the code again to
			// that number.
			url = Gobal.ConnUrl + "data.php?type=user&op=forget&mobile="+ URLEncoder.encode(Gobal.mobi);
			SrvConn sc = new SrvConn();
			String backString = sc.getJson(url);
			try {
				state = new JSONObject(backString).getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return state;
		}
		protected void onPostExecute(Integer result) {
			pd.cancel();
			if(result==0){
				Gobal.to(modtelstep2.this, "验证码已经以短信方式重新发送至指定手机号码");
			}else {
				Gobal.showDialog("获取验证码失败,请检查手机号码", "错误", modtelstep2.this);
			}		
		}
	}
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			String url = "";
			// The state starts at -1, so an unreadable reply ends in the "verification error"
			// dialog.
			Integer state=-1;
			// phoneedit supplies the SMS code and text1 the new number; text2 is only used for the
			// match check before this task starts.
			url = Gobal.ConnUrl + "data.php?type=user&op=edit_mobile&step=2&mobile="+URLEncoder.encode(Gobal.mobi)+"&code=" + URLEncoder.encode(phoneedit.getText().toString())+ "&mobile=" + URLEncoder.encode(text1.getText().toString())+"&session_id="+ URLEncoder.encode(Gobal.sessionid);
			SrvConn sc = new SrvConn();
			// The reply is kept in the activity field backString, unlike CodeAsynTask, which holds
			// it in a local variable.
			backString = sc.getJson(url);
			try {
				state = new JSONObject(backString).getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return state;
		}
		protected void onPostExecute(Integer result) {
			pd.cancel();
			// On state 0 the user is sent to Login and this screen is finished, so Back does not
			// return to it.
			if(result==0){
				Gobal.showDialog("修改成功,请重新登陆", "提示", modtelstep2.this);
				Intent NextInt = new Intent();
				NextInt.setClass(modtelstep2.this, Login.class);
				startActivity(NextInt);
				finish();
			}else {
				Gobal.showDialog("验证错误，请重新输入", "错误", modtelstep2.this);
			}		
		}
	}
}
