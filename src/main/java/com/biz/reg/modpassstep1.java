/*
 * First step of password recovery: takes a phone number and calls the server's forget operation.
 * On success it stores the number in Gobal.mobi and replaces itself with modpassstep2. The next
 * button shows a blocking progress dialog and starts SQLAsynTask, whose onPostExecute closes the
 * dialog and then either moves on or shows an error. A second button opens Login, and the options
 * menu gives the same navigation and version check as the registration screen.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class modpassstep1 extends Activity {
	ImageButton back;
	ImageButton regnext;

	RelativeLayout mid;

	EditText phoneedit;
	EditText codeedit;

	ImageButton used, getcode, regskip;

	String url;

	ProgressDialog pd;


	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modpassstep1);

		
		regnext = (ImageButton) this.findViewById(R.id.regnext);
		phoneedit = (EditText) this.findViewById(R.id.phoneedit);

		back = (ImageButton) this.findViewById(R.id.back);

		used = (ImageButton) this.findViewById(R.id.used);

		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);

		used.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(modpassstep1.this, Login.class);
				modpassstep1.this.startActivity(NextInt);
			}
		});

		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				modpassstep1.this.finish();
			}
		});

		// The central panel is 85 percent of Gobal.scwidth wide, centred, with a 15 pixel top
		// margin; on a 720 pixel wide screen the width is (int)(720*0.85)=612.
		mid = (RelativeLayout) this.findViewById(R.id.mid);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int) (Gobal.scwidth * 0.85), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.setMargins(0, 15, 0, 0);
		mid.setLayoutParams(rl);
		regnext.setOnTouchListener(ButtonTouch.buttonOnTouchListener);		
		regnext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No input check runs first, so an empty number is sent and left to the server to
				// reject.
				pd = ProgressDialog.show(modpassstep1.this, "正在验证",	"根据不同的通信网络状况，验证可能花费一些时间，请耐心等待……", true);
				new SQLAsynTask().execute();
			}
		});
	}
	
    /**
     * Menu ids 2 to 7 match the cases in onOptionsItemSelected.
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
     * Every case returns false; the profile item opens MemberCenter only when Gobal.sessionid is
     * non-empty, and Login otherwise.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		String versionName = Gobal.version;
		switch (item.getItemId()) {
		case 2:
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(modpassstep1.this, MemberCenter.class);
				modpassstep1.this.startActivity(NextInt);
			} else {
				NextInt.setClass(modpassstep1.this, Login.class);
				modpassstep1.this.startActivity(NextInt);
			}
		break;
		case 3:
		    NextInt.setClass(modpassstep1.this, MyFuncTab.class);
			modpassstep1.this.startActivity(NextInt);
		break;
		case 4:// 我的收藏
			NextInt.setClass(modpassstep1.this, MyFaver.class);
			modpassstep1.this.startActivity(NextInt);
		break;
		case 5:// 检查更新
			// The version check runs off the UI thread and only when GetNetState reports a
			// connection; a reply that is not JSON is only logged.
			new Thread() { public void run() {
			try {
					if (Gobal.GetNetState(modpassstep1.this)) {
						SrvConn conn = new SrvConn();
						String JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
										
						JSONObject mainStr;
						mainStr = new JSONObject(JsonString);
										
						Log.v(mainStr.getString("ver"), versionName);

						if( Gobal.isNewer(mainStr.getString("ver"), versionName) ){
							Gobal.to(modpassstep1.this, "检测到有新版本,请转到设置界面更新软件!");
						}
						else{
							Gobal.to(modpassstep1.this, "你的 商+ 是最新版本");
						}
											
					}
			} catch (JSONException e) {
                       
			   e.printStackTrace();
			}
			} }.start();

					
		break;
		case 6:
			NextInt.setClass(modpassstep1.this, Setting.class);
			modpassstep1.this.startActivity(NextInt);
		break;
		case 7:
			modpassstep1.this.finish();
		break;

		}
		return false;
		
	}

	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		protected Integer doInBackground(Integer... params) {
			// The phone number is URL-encoded before it is appended, so the query stays intact
			// whatever is typed.
			String url = Gobal.ConnUrl + "data.php?type=user&op=forget&mobile=" + URLEncoder.encode(phoneedit.getText().toString());
			SrvConn sc = new SrvConn();
			String backString = sc.getJson(url);
			// Defaults to 1 so a reply that cannot be parsed is treated as failure.
			int state = 1;
			try {
				JSONObject mainStr = new JSONObject(backString);
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}

		protected void onPostExecute(Integer result) {
			// Cancelled first so the dialog closes on both outcomes.
			pd.cancel();

			if (result == 0) {
				// The number is read again from the field and stored globally for the next step;
				// finishing after modpassstep2 starts keeps this screen out of the back stack.
				Gobal.mobi = phoneedit.getText().toString();

				Intent NextInt = new Intent();
				NextInt.setClass(modpassstep1.this, modpassstep2.class);				
				modpassstep1.this.startActivity(NextInt);
				modpassstep1.this.finish();
			} else {
				// Any non-zero state, including the parse-failure default, gives the same message.
				Gobal.showDialog("获取验证码失败,请检查手机号码", "错误", modpassstep1.this);
			}

		}

	}
	
}
