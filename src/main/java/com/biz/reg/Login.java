/*
 * Logs a user in by phone number and password against the server, then loads their profile and
 * caches it locally. A login button click shows a spinner and starts SQLAsynTask, whose background
 * step LoadJson makes two HTTP calls: login to obtain a session id, then user info with that id.
 * On success, the session id, profile fields, mobile and a SHA-256 hash of the password go into
 * static Gobal fields, and the UI step rewrites the single UserInfo row from them. Failure text
 * passes from the background step to the UI step through the shared msg field. Other buttons open
 * the code-entry screens or close the activity, and the options menu routes to other screens or
 * runs a version check.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SqlCon;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	EditText phoneedit;
	EditText password;
	ImageButton reglogin;
	ImageButton regreg;
	ImageButton back;
	ImageButton used;
	
	RelativeLayout mid;
	
	/**
	 * Written by LoadJson on the worker thread and read by onPostExecute after it; a later success
	 * does not clear it.
	 */
	String msg="";
	ProgressDialog mpDialog;
	String errormsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);		
	    setContentView(R.layout.login);

	    reglogin=(ImageButton) findViewById(R.id.reglogin);
	    regreg=(ImageButton) findViewById(R.id.regreg);
	    back=(ImageButton) findViewById(R.id.back);
	    
	    phoneedit=(EditText) findViewById(R.id.phoneedit);
	    password=(EditText) findViewById(R.id.password);
	    
	    mid=(RelativeLayout)findViewById(R.id.mid);
	    
	    used=(ImageButton)findViewById(R.id.used);
	    // The centre panel is 85% of the screen width recorded in Gobal, e.g. 480 px gives
	    // (int)408.0 = 408 px, centred with a 15 px top margin.
	    RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams((int)(Gobal.scwidth*0.85),RelativeLayout.LayoutParams.WRAP_CONTENT);  
	    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    rl.setMargins(0, 15, 0, 0);
	    mid.setLayoutParams(rl);
	    
	    back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	    // Both this button and regreg finish this screen after starting the next one, so going
	    // back from there does not return to the login form.
	    used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(Login.this, FP_InputCode.class);
				startActivity(NextInt);
				finish();
			}
	    	
	    });
	    
	    
	    reglogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A new spinner is built on every click; LoadJson cancels it on login success and
				// onPostExecute cancels it on every outcome.
				mpDialog = new ProgressDialog(Login.this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				mpDialog.setTitle("提示");
				mpDialog.setIcon(R.drawable.icon);
				
				 mpDialog.setMessage("正在验证登陆信息");
				 mpDialog.show();

				// The task starts only when Gobal.NetOn is set.
				if (Gobal.NetOn) {

					
					new SQLAsynTask().execute();
				}

			}
	    });
	    
	    regreg.setOnTouchListener(ButtonTouch.buttonOnTouchListener);

	    back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);

	    used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);

	    reglogin.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    
	    regreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(Login.this, InputCode.class);
				startActivity(NextInt);
				finish();
			}
	    });
	}
	
	/**
	 * Returns 0 only if both the login call and the follow-up info call report state 0; every
	 * other path leaves -1 and puts the reason in msg.
	 */
	int LoadJson(){
		String url="";
		int state=-1;
		
		// Both user inputs are URL-encoded so characters such as & or + in the password cannot
		// split or alter the query.
		url=Gobal.ConnUrl+"data.php?type=user&op=login&mobile="+URLEncoder.encode(phoneedit.getText().toString())+"&passwd="+URLEncoder.encode(password.getText().toString());
		SrvConn sc=new SrvConn();
		String backString=sc.getJson(url);
		
		Log.v("biz backstate=", backString);	
		try {	
			JSONObject mainStr=new JSONObject(backString);
			// The session id must be stored before the info request, because that request is keyed
			// by Gobal.sessionid.
			if(mainStr.getInt("state")==0){
				mpDialog.cancel();	
				Gobal.sessionid=mainStr.getString("session_id");
				
				url=Gobal.ConnUrl+"data.php?type=user&op=info&session_id="+Gobal.sessionid;
				sc=new SrvConn();
				backString=sc.getJson(url);
				
				Log.v("biz backstate=", url);
				Log.v("biz backstate=", backString);
				
				mainStr = new JSONObject(backString);
				if (mainStr.getInt("state") == 0) {
					Gobal.nickname = mainStr.getString("nickname");
					Gobal.realname = mainStr.getString("realname");
					// Only the hex digest of the typed password is kept, and it is what
					// onPostExecute writes into UserInfo.pwd.
					Gobal.pwd=sha256(password.getText().toString());
					Gobal.mobi=mainStr.getString("mobile");
					state=0;
				} else {
					msg = mainStr.getString("msg");
				}
					
				
			} else {
				msg=mainStr.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not valid JSON, or that lacks an expected key, ends here with a
			// network-failure message.
			msg="登陆失败，请检查网络!";
		}				
		return state;
		
	}

	//本地只存密码的 SHA-256 摘要(十六进制), 不存明文
	static String sha256(String s) {
		try {
			// BigInteger with signum 1 treats the 32 digest bytes as a positive number, and %064x
			// pads to 64 hex digits, so a digest whose first byte is 0x0a still begins with "0a"
			// instead of losing the leading zero.
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Runs LoadJson off the UI thread and applies its result on the UI thread.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return LoadJson();
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			Log.v("IC", String.valueOf(result));
			if (result == 0) {
				SqlCon sqlc = new SqlCon(Login.this);
				SQLiteDatabase database = sqlc.getReadableDatabase();
		
				// Clearing the table first keeps UserInfo at one row, so a previous user's cached
				// row is replaced rather than added to.
				database.delete("UserInfo", null, null);
				String sql="insert into UserInfo(mobi,nickname,realname, pwd) values (?,?,?,?)";
				Object ubind[] = { Gobal.mobi,Gobal.nickname,Gobal.realname, Gobal.pwd};

				database.execSQL(sql, ubind);
				
				database.close();
				sqlc.close();
				
				finish();
				Toast.makeText(Login.this, "欢迎回来", Toast.LENGTH_LONG)
						.show();
			} else {

				SetMsg(msg);
			}
			mpDialog.cancel();
		}

	}
	
	public void SetMsg(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Msg);
		builder.setTitle("登陆失败");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Any exception in the lookup, including a missing active network info object, is treated as
	 * offline and shows the same toast.
	 */
	public boolean CheckNet() {
		boolean neton = false;
		try {
			ConnectivityManager nw;
			nw = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo;
			netinfo = nw.getActiveNetworkInfo();
			if (!netinfo.isConnected()) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
				neton = false;
			} else {
				neton = true;
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			neton = false;
		}
		return neton;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST + 1 to + 6 and must match the cases in
		// onOptionsItemSelected.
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

			// An empty session id means no login has succeeded yet, so the member centre item
			// opens a fresh Login screen instead.
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(this, MemberCenter.class);
				startActivity(NextInt);

			} else {
				NextInt.setClass(this, Login.class);
				startActivity(NextInt);
			}

			break;
		case Menu.FIRST + 2:
			NextInt.setClass(this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 3:	
			NextInt.setClass(this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 4: {
			// The version request runs on its own thread, and the result message is shown only
			// when Gobal.GetNetState reports a connection.
			new Thread() { public void run() {
			String versionName = Gobal.version;

			try {
				if (Gobal.GetNetState(Login.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);

					Log.v(mainStr.getString("ver"), versionName);
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(Login.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(Login.this, "你的 商+ 是最新版本");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();

		}
			break;
		case Menu.FIRST + 5:
			NextInt.setClass(this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;
		}
		// Returns false for every item, including those it handled.
		return false;
	}

}
