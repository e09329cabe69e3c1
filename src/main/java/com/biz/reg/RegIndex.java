/*
 * Collects the real name, company name and password for the final registration step, and can
 * prefill the first two from launch extras. The form is checked on the UI thread before any
 * network call. A valid form shows a blocking progress dialog and starts SQLAsynTask. That task
 * sends the fields, with the mobile number and temporary session id held in Gobal, to the server.
 * Its onPostExecute either shows the server message or promotes the temporary session, replaces
 * the local UserInfo row and closes the screen. The options menu and version check are shared
 * navigation over the global state in Gobal.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegIndex extends Activity{
	ImageButton back;
	
    RelativeLayout mid;
    
    EditText realnameedit;
    EditText comedit;
    EditText passwordedit;
    EditText repasswordedit;
    
    ProgressBar loading;
   
	
    
	ImageButton finreg;
	
	ProgressDialog pd;
	/**
	 * Raw server reply, written by doInBackground and parsed again in onPostExecute, so the
	 * background step must finish before it is read.
	 */
	String backString = "";
	/**
	 * Set by doInBackground to the server's msg when state is non-zero.
	 */
	String err = "";
	
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	  
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.regindex);
        
        loading = (ProgressBar)this.findViewById(R.id.infoloading);
        loading.setVisibility(View.GONE);
        
        back = (ImageButton)this.findViewById(R.id.back);
        finreg= (ImageButton)this.findViewById(R.id.finreg);
        
         
        comedit = (EditText)this.findViewById(R.id.comedit);
        realnameedit = (EditText)this.findViewById(R.id.realnameedit);
        passwordedit = (EditText)this.findViewById(R.id.passwordedit);
        repasswordedit = (EditText)this.findViewById(R.id.repasswordedit);
        
        
        // Extras must be present; import equal to 1 means prefilled values are supplied, and each
        // field is filled only when its extra is not the literal text null.
        Bundle GetSend = this.getIntent().getExtras();
		int importid = GetSend.getInt("import");
        
        if(importid==1){
        	if (!GetSend.getString("nickname").equals("null")) {
        		
        		comedit.setText(GetSend.getString("nickname"));
			};
			if (!GetSend.getString("realname").equals("null") ) {
			
				realnameedit.setText(GetSend.getString("realname"));
			};
        }
        
        
        
        
        // Checks run in the order real name, company, both passwords filled, then passwords equal;
        // the first failing check shows its message and stops, so only a fully valid form reaches
        // the network task.
        finreg.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        finreg.setOnClickListener(new View.OnClickListener(){ 
        	public void onClick(View v) {
        		// Real name is trimmed, so spaces alone count as empty; company and passwords are
        		// compared untrimmed.
        		if(realnameedit.getText().toString().trim().equals("")){
        			SetMsg("请输入真实姓名");
        		}
        		else{
					if (comedit.getText().toString().equals("")) {
						SetMsg("请输入公司名称");
					} else {
						if (!passwordedit.getText().toString().equals("")&&!repasswordedit.getText().toString().equals("")) {
							if (!passwordedit.getText().toString().equals(repasswordedit.getText().toString())){
								SetMsg("两次密码输入不一致,请检查");
							}
							else{
								// The dialog is indeterminate and stays up until onPostExecute
								// cancels it, so pd must be set before the task starts.
								pd = ProgressDialog.show(RegIndex.this, "正在验证", "根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);		
								new SQLAsynTask().execute();				
							}
						}
						else{
							SetMsg("请输入密码");
						}
					}
				}
        		 
        	}
        } );
        back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        
        // A view holds one touch listener, so this replaces the ButtonTouch listener set just
        // above; the screen closes on the first touch event, and returning false lets the event
        // continue to other handlers.
        back.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 Log.v("Biz","Back");
				 RegIndex.this.finish(); 
				return false;
			}
        	
        });
	}
	
	/**
	 * Shows a titled alert with one confirm button that only dismisses it; it must run on the UI
	 * thread, which is why the task calls it from onPostExecute.
	 */
	public void SetMsg(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegIndex.this);
		builder.setMessage(Msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * Item ids 2 to 7 are the keys onOptionsItemSelected switches on, and the third argument
	 * orders them 1 to 6 in the menu.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0, 2, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);

		return true;

	}
	
	
	
    /**
     * Each case except 5 and 7 starts another screen; the profile item goes to MemberCenter when a
     * session id exists and to Login when it is empty. Always returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		String versionName = Gobal.version;
		switch (item.getItemId()) {
		case 2:
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(RegIndex.this, MemberCenter.class);
				RegIndex.this.startActivity(NextInt);
			} else {
				NextInt.setClass(RegIndex.this, Login.class);
				RegIndex.this.startActivity(NextInt);
			}
		break;
		case 3:
		    NextInt.setClass(RegIndex.this, MyFuncTab.class);
			RegIndex.this.startActivity(NextInt);
		break;
		case 4:// 我的收藏
			NextInt.setClass(RegIndex.this, MyFaver.class);
			RegIndex.this.startActivity(NextInt);
		break;
		case 5:// 检查更新
			// The version request runs on its own thread to keep network work off the UI thread;
			// it only calls the server when Gobal.GetNetState reports a connection, and a reply
			// that fails to parse is only logged.
			new Thread() { public void run() {
			try {
					if (Gobal.GetNetState(RegIndex.this)) {
						SrvConn conn = new SrvConn();
						String JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
										
						JSONObject mainStr;
						mainStr = new JSONObject(JsonString);
										
						// Logs with the server version as the tag and the local version as the
						// message.
						Log.v(mainStr.getString("ver"), versionName);

						if( Gobal.isNewer(mainStr.getString("ver"), versionName) ){
							Gobal.to(RegIndex.this, "检测到有新版本,请转到设置界面更新软件!");
						}
						else{
							Gobal.to(RegIndex.this, "你的 商+ 是最新版本");
						}
											
					}
			} catch (JSONException e) {
                       
			   e.printStackTrace();
			}
			} }.start();

					
		break;
		case 6:
			NextInt.setClass(RegIndex.this, Setting.class);
			RegIndex.this.startActivity(NextInt);
		break;
		case 7:
			RegIndex.this.finish();
		break;

		}
		return false;
		
	}
    
    /**
     * Sends the registration in the background and returns the server's state, where 0 means
     * success; onPostExecute then acts on that result on the UI thread.
     */
    private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {		

		@Override
		protected Integer doInBackground(Integer... params) {
			String company = URLEncoder.encode(comedit.getText().toString());// 公司名称
			String realname = URLEncoder.encode(realnameedit.getText().toString());// 真实姓名
			// Company, real name and password are URL-encoded so characters such as & or spaces
			// cannot break the query; the mobile number and session id are read from Gobal.
			String url = Gobal.ConnUrl +  "data.php?type=user&op=reg&step=3&mobile="+Gobal.mobi + "&realname=" + realname + "&company=" + company + "&passwd="+ URLEncoder.encode(passwordedit.getText().toString()) +"&session_id=" + Gobal.tempsessionid;
			SrvConn sc = new SrvConn();
			backString = sc.getJson(url);
			// state starts at 1 so a reply that cannot be parsed counts as failure; for example,
			// an empty reply leaves state at 1.
			int state = 1;
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
				if (state != 0)
						err = mainStr.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}
				
		protected void onPostExecute(Integer result) { 
				try {
					// The reply is parsed again before the dialog is cancelled; if it is not JSON,
					// the catch below cancels the dialog and shows a network message instead.
					JSONObject mainStr = new JSONObject(backString);
					pd.cancel();
					if (result == 0) {
						// On success the temporary session becomes the active one, then UserInfo
						// is emptied so only this account's row remains, and one row is inserted
						// with the mobile number, names and hashed password.
						Gobal.sessionid = Gobal.tempsessionid;
						//把本地库里其它用户部份信息清空
						
						SqlCon sqlc = new SqlCon(RegIndex.this);
				 		SQLiteDatabase database = sqlc.getReadableDatabase(); 
				 		database.delete("UserInfo", null,null);
				 		
				 		Gobal.nickname = comedit.getText().toString();
				 		Gobal.realname = realnameedit.getText().toString();
				 		// Only the Login.sha256 hash of the password is kept, both in Gobal and in
				 		// the table.
				 		Gobal.pwd = Login.sha256(passwordedit.getText().toString());
				 		
				 		String sql = "insert into UserInfo(mobi,nickname,realname, pwd) values (?,?,?,?)";
				 		Object[] bindArgs = new Object[] { Gobal.mobi,Gobal.nickname,Gobal.realname,Gobal.pwd };
			 	 
				 		database.execSQL(sql, bindArgs);
				 		//关闭连接
				 		database.close();
				 		sqlc.close();
							
						// finish only marks the activity to close, so the toast that uses this
						// context still shows.
						RegIndex.this.finish();
						Toast.makeText(RegIndex.this, "注册成功!", Toast.LENGTH_LONG).show();
					} else {
							SetMsg(mainStr.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.cancel();
					SetMsg("注册失败，请检查网络!");
				}
		}

	}

	
	
	
	
}
