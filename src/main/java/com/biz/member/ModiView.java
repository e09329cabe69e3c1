/*
 * Lets the user edit one profile field and saves it to the server. The caller passes a
 * requestcode, the current text and a title in the intent extras. From requestcode, onCreate sets
 * how the single input behaves (tap toggle, hint, three lines with a counter, or single line), and
 * UpAsynTask picks which form field to post when the save button is pressed. Code 1 goes through
 * the Ask() confirmation first. On a server state of 0, the text goes into Gobal.returnstring and
 * the activity ends with the requestcode as its result code.
 */
package com.biz.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class ModiView extends Activity {
	ImageButton back,used;
	TextView bannertitle,text0;
	ProgressDialog pd;
	EditText text;
	/**
	 * Chosen by the caller; it decides both the input setup in onCreate and the field name posted
	 * in UpAsynTask.
	 */
	int requestcode;
	/**
	 * Starting value of the field, shown in the input before any edit.
	 */
	String texttext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modiview);
		back = (ImageButton) findViewById(R.id.back);
		used = (ImageButton) findViewById(R.id.used);
		bannertitle = (TextView) findViewById(R.id.bannertitle);
		text = (EditText) findViewById(R.id.text);		
		text0 = (TextView) findViewById(R.id.text0);		
		// The starting intent must carry extras: getExtras() returns null when there are none, and
		// the next line would then throw.
		Bundle GetSend = this.getIntent().getExtras();
		requestcode = GetSend.getInt("requestcode");
		texttext = GetSend.getString("text");
		if(requestcode==18){
		// sex field: tapping toggles between the two values
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(text.getText().toString().equals("男")){
					text.setText("女");
				}else{
					text.setText("男");
				}
			}
		});	
		}
		// The text is set after the toggle listener is attached, so for code 18 the starting text
		// decides the first tap: any value other than 男, including an empty one, becomes 男.
		text.setText(texttext);
		// Code 1 is the real-name field, so it gets a warning in orange above the input.
		if(requestcode==1){
			text0.setVisibility(View.VISIBLE);
			text0.setTextColor(Color.parseColor("#FF6600"));
			text0.setText("真实姓名只能修改一次，请谨慎填写");
		}
		if(requestcode==21){
			text.setHint("多个标签以,隔开");
		}		
		// Code 8 gets a three-line input with a 30-character counter; every other code gets a
		// single-line input.
		if(requestcode==8){
			text.setLines(3);
			text.setMaxLines(3);
			text0.setVisibility(View.VISIBLE);
			text0.setText("限30字,还可以输入30字");
			text.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable editable) {
					// With 12 characters entered, num is 18 and the label shows 18 remaining. The
					// label changes only while num is above zero, so at 30 or more characters it
					// keeps its last text.
					int num = 30 - text.length();
					if(num>0){
						text0.setText("限30字,还可以输入"+String.valueOf(num)+"字");
					}
				}
			});			
		}else{
		    text.setSingleLine();
		}
		// The title comes from the caller's extras and is shown in the banner.
		String title = GetSend.getString("title");
		bannertitle.setText(title);
		List<String[]> pass = new ArrayList<String[]>();
		// Code 1 waits for the confirmation dialog. Every other code shows the progress dialog and
		// starts the upload at once. pd must be shown before execute(), because onPostExecute
		// cancels it.
		used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(requestcode ==1){
					Ask();
				}else{
					pd = ProgressDialog.show(ModiView.this,"正在提交","根据不同的通信网络状况，提交可能花费一些时间，请耐心等待……", true);
					new UpAsynTask().execute();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Confirm shows the same progress dialog and starts the same upload as the direct path. Cancel
	 * only closes the dialog, and nothing is sent.
	 */
	public void Ask(){
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setMessage("真实姓名只允许修改一次,是否确认保存？");
		localBuilder.setTitle("提示");
		localBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pd = ProgressDialog.show(ModiView.this,"正在提交","根据不同的通信网络状况，提交可能花费一些时间，请耐心等待……", true);
						new UpAsynTask().execute();
					}
				});
		localBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		localBuilder.create().show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are Menu.FIRST plus 1 to 6, and onOptionsItemSelected matches on these ids.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty session id means nobody is logged in, so the login screen opens instead of
			// the member center.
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
		case Menu.FIRST + 4:
			// The version check runs on its own thread so the network call stays off the main
			// thread. When there is no network nothing is reported, and only JSON errors are
			// caught.
			new Thread() { public void run() {
			String JsonString;
			String version = Gobal.version;
			try {
				if (Gobal.GetNetState(ModiView.this)) {
					SrvConn client = new SrvConn();
					JsonString = client.getJson(Gobal.ConnUrl+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), version);
					// Versions are compared part by part as numbers. A server "ver" after the local
					// one, e.g. "1.10" against "1.9", counts as newer.
					if(Gobal.isNewer(mainStr.getString("ver"), version)){
						Gobal.to(ModiView.this, "检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(ModiView.this, "你的 商+ 是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case Menu.FIRST + 5:
			NextInt.setClass(this, Setting.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			this.finish();
			break;
		}
		// false is returned for every item, after it has been handled.
		return false;
	}	
	
	/**
	 * Builds the form from requestcode, posts it, and hands the server's state value to
	 * onPostExecute on the main thread.
	 */
	private class UpAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// state starts at 1, so a failed request or an unparsable reply counts as a failure;
			// only a reply with state 0 is treated as success.
			int state = 1;
			List<String[]> stringParams = new ArrayList<String[]>();
			// Each known code adds check=0, the session id and one field holding the input text;
			// for example, code 4 posts it as mobile. A code not listed leaves the list empty, and
			// the request is still sent.
			if(requestcode==1){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "realname", text.getText().toString() });
			}
			if(requestcode==2){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "company", text.getText().toString() });
			}
			if(requestcode==3){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "pos", text.getText().toString() });
			}
			if(requestcode==4){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "mobile", text.getText().toString() });
			}
			if(requestcode==5){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "phone", text.getText().toString() });
			}
			if(requestcode==6){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "qq", text.getText().toString() });
			}
			if(requestcode==7){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "email", text.getText().toString() });
			}
			if(requestcode==18){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "sex", text.getText().toString() });
			}
			if(requestcode==19){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "nickname", text.getText().toString() });
			}
			if(requestcode==10){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "area", text.getText().toString() });
			}
			if(requestcode==9){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "summary", text.getText().toString() });
			}
			if(requestcode==8){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "person_sign", text.getText().toString() });
			}
			if(requestcode==21){
				stringParams.add(new String[] { "check", "0" });
				stringParams.add(new String[] { "session_id", Gobal.sessionid });
				stringParams.add(new String[] { "user_tags", text.getText().toString() });
			}

			List<String[]> fileParams = new ArrayList<String[]>();
			String uploadfilename="upload45354354.png";
			String uploadtype="image/png";
			fileParams.add(new String[] { "icon", uploadfilename, uploadtype, "" });
			// The file argument is null, so only the string fields go into the multipart post.
			HttpMultipartRequest req = new HttpMultipartRequest(
					Gobal.ConnUrl + "data.php?type=user&op=edit", stringParams,
					null);
			try {
				String res = req.sendPost();
				Log.v("ic", res);
				JSONObject mainStr = new JSONObject(res);
				state = mainStr.getInt("state");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return state;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the dialog that was shown before execute(); each path that starts this
			// task sets pd first.
			pd.cancel();
			if (result == 0) {
				Gobal.to(ModiView.this, "保存成功");
				// returnstring carries the saved text back to the caller, and the result code
				// equals the request code. For example, a nickname edit (19) finishes with result
				// code 19.
				Gobal.returnstring=text.getText().toString();
				setResult(requestcode);
				finish();
			} else {
				Gobal.to(ModiView.this, "保存失败");
			}
		}
	}		
}
