/*
 * Shows the signed-in user's name card and lets them edit and save it. On creation, SQLAsynTask
 * fetches the profile from the server and fills seven text views. It also sets canedit, which
 * controls whether the real name may be edited. Tapping a field opens ModiView, and
 * onActivityResult copies the edited value from Gobal.returnstring into the matching view. The
 * submit button posts the current field values with Gobal.sessionid on a worker thread. The
 * options menu moves to other screens or checks the server for a newer version.
 */
package com.biz.member;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.HttpMultipartRequest;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCard extends Activity{
	/**
	 * In order these hold real name, company, position, mobile, phone, QQ and email, matching the
	 * keys that onPostExecute reads.
	 */
	TextView text0,text1,text2,text3,text4,text5,text6;
	ImageButton used;
	ProgressDialog pd;
	/**
	 * Stays "0" until the load task copies can_edit_realname into it, so tapping the real name
	 * before loading finishes always shows the refusal dialog.
	 */
	String canedit="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.namecard);
		//提交
		used = (ImageButton)findViewById(R.id.used);
	    used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    used.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog has no cancel button here and is closed by pd.cancel() on both the
				// success and the exception path of the worker thread.
				pd = ProgressDialog.show(NameCard.this,"正在提交","根据不同的通信网络状况，提交可能花费一些时间，请耐心等待……",true);
			
				final HttpMultipartRequest multipart;
			    List<String[]> params = new ArrayList<String[]>();
			    // Field values are read when the button is clicked, so any edits already copied
			    // back by onActivityResult are included.
			    params.add(new String[]{"check","0"});
			    params.add(new String[]{"session_id",Gobal.sessionid});
			    params.add(new String[]{"realname",text0.getText().toString()});
			    params.add(new String[]{"company",text1.getText().toString()});
			    params.add(new String[]{"pos",text2.getText().toString()});
			    params.add(new String[]{"mobile",text3.getText().toString()});
			    params.add(new String[]{"qq",text5.getText().toString()});
			    params.add(new String[]{"email",text6.getText().toString()});
			    List<String[]> files = new ArrayList<String[]>();
			    String uploadfilename = "upload45354354.png";
			    String uploadtype = "image/png";
			    files.add(new String[]{"icon",uploadfilename,uploadtype,""});
			    multipart = new HttpMultipartRequest(
					    Gobal.ConnUrl+"data.php?type=user&op=edit", 
					    params,
					    null);
                // The POST runs on a plain thread because Android does not allow network calls on
                // the main thread.
                new Thread() { public void run() {
                try {
                    String response = multipart.sendPost();                         
                    Log.v("ic",response);
                    
                    JSONObject Getres = new JSONObject(response);
                    pd.cancel();
                    // Only a state of exactly "0" counts as saved; any other value shows the
                    // failure dialog, and a missing state key throws into the catch below.
                    final boolean saved = Getres.getString("state").equals("0");
                    // Dialogs must be shown on the UI thread, so the outcome is posted back with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() { public void run() {
     			    if(saved)
     			    	Gobal.showDialog("保存成功","提示",NameCard.this);
     			    else 
     			    	Gobal.showDialog("保存失败","提示",NameCard.this);
                    } });
                }catch (Exception e) {
                    // A network error, a non-JSON reply or a missing key only closes the progress
                    // dialog, with no message to the user.
                    e.printStackTrace();
                    pd.cancel();
               }
                } }.start();
			}
	    });
	    //返回按钮
	    ImageButton back = (ImageButton)findViewById(R.id.back);
	    back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Result code 1 is returned to whichever activity started this one.
				setResult(1);
				finish();
			}
	    });
	    
	    // The submit listener set above only reads these fields when clicked, so by then they are
	    // already assigned.
	    text0 = (TextView)findViewById(R.id.text0);
	    text1 = (TextView)findViewById(R.id.text1);
	    text2 = (TextView)findViewById(R.id.text2);
	    text3 = (TextView)findViewById(R.id.text3);
	    text4 = (TextView)findViewById(R.id.text4);
	    text5 = (TextView)findViewById(R.id.text5);
	    text6 = (TextView)findViewById(R.id.text6);

	    text0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Editing is allowed only when canedit is exactly "1"; any other value, including
				// the initial "0", shows the refusal.
				if(canedit.equals("1")){
					Intent NextInt = new Intent();
					Bundle SendStr = new Bundle();
					// The requestcode extra (1 to 7) tells ModiView which field it edits, while
					// the activity itself is always started with request code 1.
					SendStr.putInt("requestcode", 1);
					SendStr.putString("title", "真实姓名");
					SendStr.putString("text", text0.getText().toString());
					NextInt.putExtras(SendStr);
					NextInt.setClass(NameCard.this, ModiView.class);
					startActivityForResult(NextInt,1);
				}else{
					Gobal.showDialog("真实姓名不能修改","提示",NameCard.this);
				}
			}
	    });
	    text1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 2);
				SendStr.putString("title", "公司");
				SendStr.putString("text", text1.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    text2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 3);
				SendStr.putString("title", "职位");
				SendStr.putString("text", text2.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    text3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 4);
				SendStr.putString("title", "手机");
				SendStr.putString("text", text3.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    text4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 5);
				SendStr.putString("title", "电话");
				SendStr.putString("text", text4.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    text5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 6);
				SendStr.putString("title", "QQ");
				SendStr.putString("text", text5.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    text6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 7);
				SendStr.putString("title", "邮件");
				SendStr.putString("text", text6.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(NameCard.this, ModiView.class);
				startActivityForResult(NextInt,1);
			}
	    });
	    
	    //读取后台信息
	    new SQLAsynTask().execute();
	}
	//获取修改结果
	protected void onActivityResult(int requestCode, int resultcode, Intent data) { 
		// The switch uses the result code, not the request code, since every editor is launched
		// with request code 1. A result of 1 to 7 picks the field, and any other code, such as
		// RESULT_CANCELED (0) or RESULT_OK (-1), leaves all fields unchanged.
		switch (resultcode) { 
		case 1: 
			text0.setText(Gobal.returnstring);
			break; 
		case 2: 
			text1.setText(Gobal.returnstring);
			break;
		case 3: 
			text2.setText(Gobal.returnstring);
			break;
		case 4: 
			text3.setText(Gobal.returnstring);
			break;
		case 5: 
			text4.setText(Gobal.returnstring);
			break; 
		case 6: 
			text5.setText(Gobal.returnstring);
			break;
		case 7: 
			text6.setText(Gobal.returnstring);
			break;
		} 
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 are the values matched in onOptionsItemSelected, and the third argument
		// sets their display order.
		menu.add(0,2,1,"个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0,3,2,"我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(0,4,3,"我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0,5,4,"检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0,6,5,"设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0,7,6,"退出").setIcon(android.R.drawable.ic_lock_power_off);
	    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case 2:
			// An empty sessionid means no one is logged in, so the login screen opens instead of
			// the member center.
			if(!Gobal.sessionid.equals("")){
				NextInt.setClass(NameCard.this, MemberCenter.class);
				startActivity(NextInt);
			}else{
				NextInt.setClass(NameCard.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3:
			NextInt.setClass(NameCard.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(NameCard.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5:
			// The version lookup hits the server, so it runs off the main thread.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			//检查是否存在更新包
			try {
				// With no network nothing is fetched and no message is shown.
				if (Gobal.GetNetState(NameCard.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					// Logs the server version as the tag and the local version as the message.
					Log.v(mainStr.getString("ver"),versionName);
					// Versions compare part by part as numbers, so "1.10" is newer than "1.9".
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)){
						Gobal.to(NameCard.this,"检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(NameCard.this,"你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				// Only JSONException is caught here, for a reply that is not JSON or lacks "ver".
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6:
			NextInt.setClass(NameCard.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}
	//异步获取用户信息
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Keeps the raw reply so onPostExecute can parse it again on the UI thread.
		 */
		String backString = "";
		//doInBackground在后台线程中执行，无法更新UI
		@Override
		protected Integer doInBackground(Integer... arg0){
			String mUrl = Gobal.ConnUrl+"data.php?type=user&op=info&session_id="+Gobal.sessionid;
	        SrvConn sc = new SrvConn();
	        backString = sc.getJson(mUrl);
	        // Stays -1 when the reply cannot be parsed or has no integer state, so only a real
	        // state of 0 fills the fields.
	        int state=-1;
	        try{
					JSONObject mainStr = new JSONObject(backString);
					state =mainStr.getInt("state");
			}catch (JSONException e){	e.printStackTrace(); }
			return state;
		}
		//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(Integer result){
			// Runs on the UI thread, so views can be set directly. Keys are read in order, so a
			// reply missing "phone" throws after text0 to text3 are filled, and text4 to text6 and
			// canedit are left unchanged.
			if(result==0){
				try {
					JSONObject mainStr = new JSONObject(backString);
					text0.setText(mainStr.getString("realname"));
					text1.setText(mainStr.getString("company"));
					text2.setText(mainStr.getString("pos"));
					text3.setText(mainStr.getString("mobile"));
					text4.setText(mainStr.getString("phone"));
					text5.setText(mainStr.getString("qq"));
					text6.setText(mainStr.getString("email"));
					// Set last, so real-name editing is unlocked only when every field above was
					// present in the reply.
					canedit = mainStr.getString("can_edit_realname");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
