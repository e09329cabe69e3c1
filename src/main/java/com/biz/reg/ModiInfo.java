/*
 * Shows and edits the logged-in user's profile. On creation, a worker thread fetches the profile
 * for Gobal.sessionid and fills the fields on the UI thread, and only then enables the save
 * button. Saving sends every field in one edit request; on success it updates the cached UserInfo
 * row whose mobi matches Gobal.mobi and closes the screen, and otherwise it shows the server's
 * message. The birthday field is set through a date picker backed by the shared Calendar cal, and
 * the sex value is tracked in sextext by the radio group listener. The options menu matches the
 * one on the login screen.
 */
package com.biz.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ModiInfo extends Activity {

	EditText nicknameedit;
	EditText realnameedit;
	EditText birthdayedit;
	RadioGroup sexedit;
	EditText emailedit;
	EditText areaedit;
	EditText weiboedit;
	EditText qqedit;
	EditText summaryedit;
	ImageButton back;
	ImageButton finreg;
	RelativeLayout mid;
	/**
	 * Filled from the info reply and written into UserInfo.user_id on save; it stays null if the
	 * load did not succeed.
	 */
	String userid;
	ProgressBar loading;
	
	/**
	 * Sent as the sex value unless the radio group changes it; a female reply from the server
	 * checks that button, which fires the listener and updates this.
	 */
	String sextext="男";
	/**
	 * Starts at the current date, so the picker opens on today, not on a birthday loaded from the
	 * server, until a date has been chosen.
	 */
	Calendar cal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modiinfo);
		cal = Calendar.getInstance();
		loading=(ProgressBar)findViewById(R.id.infoloading);
		loading.setVisibility(View.GONE);
		back=(ImageButton)findViewById(R.id.back);
		finreg=(ImageButton)findViewById(R.id.finreg);
		nicknameedit=(EditText)findViewById(R.id.nicknameedit);
		realnameedit=(EditText)findViewById(R.id.realnameedit);
		birthdayedit=(EditText)findViewById(R.id.dateedit);
	    sexedit=(RadioGroup)findViewById(R.id.sexedit);
		emailedit=(EditText)findViewById(R.id.emailedit);
		areaedit=(EditText)findViewById(R.id.areaedit);
		weiboedit=(EditText)findViewById(R.id.weiboedit);
		qqedit=(EditText)findViewById(R.id.qqedit);
		summaryedit=(EditText)findViewById(R.id.sumedit);
		mid=(RelativeLayout)findViewById(R.id.mid);
		RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams((int)(Gobal.scwidth*0.85),RelativeLayout.LayoutParams.WRAP_CONTENT);  
	    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    rl.setMargins(0, 15, 0, 0);
	    mid.setLayoutParams(rl);
	    
	   
	    
	    // The picker opens on gaining focus only, so tapping the field again while it already has
	    // focus does not reopen it.
	    birthdayedit.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					new DatePickerDialog(ModiInfo.this, birthdayListener, cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	    
	    sexedit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The text of the checked button becomes the value sent to the server, so the
				// button labels define the stored sex values.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				sextext=rb.getText().toString();
		
			}
		});
	    
	    finreg.setEnabled(false);//资料读回之前不能保存
	    new Thread() { public void run() {
	    String url="";
		
		url=Gobal.ConnUrl+"data.php?type=user&op=info&session_id="+Gobal.sessionid;
		SrvConn sc=new SrvConn();
		String backString=sc.getJson(url);
		
		Log.v("biz backstate=", url);
		Log.v("biz backstate=", backString);	
		// Parsing and field updates are posted back to the UI thread because views may only be
		// touched there.
		runOnUiThread(new Runnable() { public void run() {
		try {	
			JSONObject mainStr=new JSONObject(backString);
			if(mainStr.getInt("state")==0){				
				
				
				// org.json returns a JSON null as the string "null", so this check leaves such
				// fields blank instead of showing that word.
				if(!mainStr.getString("nickname").equals("null"))
					nicknameedit.setText(mainStr.getString("nickname"));
				if(!mainStr.getString("realname").equals("null"))
					realnameedit.setText(mainStr.getString("realname"));
				if(!mainStr.getString("birthday").equals("null"))
					birthdayedit.setText(mainStr.getString("birthday"));
				// Only the female case is set in code; any other value leaves the radio group as
				// the layout defines it.
				if(mainStr.getString("sex").equals("女")){
					RadioButton rb = (RadioButton) findViewById(R.id.radioFemale);
		        	rb.setChecked(true);			
		        }
				if(!mainStr.getString("email").equals("null"))
					emailedit.setText(mainStr.getString("email"));
				if(!mainStr.getString("area").equals("null"))
					areaedit.setText(mainStr.getString("area"));
				if(!mainStr.getString("weibo").equals("null"))
					weiboedit.setText(mainStr.getString("weibo"));
				if(!mainStr.getString("qq").equals("null"))
					qqedit.setText(mainStr.getString("qq"));
				if(!mainStr.getString("summary").equals("null"))
					summaryedit.setText(mainStr.getString("summary"));
				
				userid=mainStr.getString("user_id");	
				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// The save button is enabled even when the load failed or the reply did not parse, so a
		// save can send the blank or partly filled form.
		finreg.setEnabled(true);
		} }); } }.start();
	    
	    
	    finreg.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    finreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				
				
				// Each field is URL-encoded so user text cannot split or alter the query string;
				// the session id identifies whose profile is changed.
				String url=Gobal.ConnUrl+"data.php?type=user&op=edit&session_id="+Gobal.sessionid+"&nickname="+URLEncoder.encode(nicknameedit.getText().toString())+
						"&realname="+URLEncoder.encode(realnameedit.getText().toString())+"&birthday="+URLEncoder.encode(birthdayedit.getText().toString())+"&sex="+URLEncoder.encode(sextext)+
						"&email="+URLEncoder.encode(emailedit.getText().toString())+"&area="+URLEncoder.encode(areaedit.getText().toString())+
						"&weibo="+URLEncoder.encode(weiboedit.getText().toString())+"&qq="+URLEncoder.encode(qqedit.getText().toString())+
						"&summary="+URLEncoder.encode(summaryedit.getText().toString());
				new Thread() { public void run() {
				SrvConn sc=new SrvConn();
				String backString=sc.getJson(url);
				
				Log.v("biz backstate=", url);
				Log.v("biz backstate=", backString);	
				runOnUiThread(new Runnable() { public void run() {
				try {	
					JSONObject mainStr=new JSONObject(backString);
					// The local row is updated only after the server accepts the edit, so the
					// cache follows the server copy.
					if(mainStr.getInt("state")==0){					
						
						

						SqlCon sqlc = new SqlCon(ModiInfo.this);
						SQLiteDatabase database = sqlc.getReadableDatabase();
						Gobal.nickname=nicknameedit.getText().toString();
						Gobal.realname=realnameedit.getText().toString();
						String birthday=birthdayedit.getText().toString();
						String sex=sextext;
						String email=emailedit.getText().toString();
						String area=areaedit.getText().toString();
						String weibo=weiboedit.getText().toString();
						String qq=qqedit.getText().toString();
						String summary=summaryedit.getText().toString();
						
						// Relies on Login having left one UserInfo row keyed by Gobal.mobi; if no
						// row matches, the update changes nothing.
						String sql="update UserInfo set user_id=?, nickname=?,realname=?,birthday=?,sex=?,email=?,area=?,weibo=?,qq=?,summary=? where mobi=?";
						Object ubind[]={userid,Gobal.nickname,Gobal.realname,birthday,sex,email,area,weibo,qq,summary,Gobal.mobi};
						database.execSQL(sql, ubind);
						database.close();
						sqlc.close();
						
						finish();
						Toast.makeText(ModiInfo.this, "资料修改成功!", Toast.LENGTH_LONG).show();
					} else {
						// A reply that does not parse is only logged, so the screen stays open
						// with no message.
						SetMsg(mainStr.getString("msg"));
					}					
					
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				} }); } }.start();
			
			}
	    	
	    });	
	    back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	    
	    // A view keeps a single touch listener, so this replaces the ButtonTouch listener set just
	    // above, and the screen closes on the first touch event of any kind rather than on a
	    // click.
	    back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Log.v("Biz", "Back");
				finish();
				return false;
			}
	    });
	}
	
	public void SetMsg(String Msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(Msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
	 /**
	  * DatePicker months are zero-based, as is Calendar.MONTH, so the month is stored unchanged;
	  * choosing 15 March 1990 arrives as month 2.
	  */
	 private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				cal.set(Calendar.YEAR, year); 
		        cal.set(Calendar.MONTH, month);
		        cal.set(Calendar.DAY_OF_MONTH, day);
				updateBirthday();
			}		
		};	
		
		/**
		 * Formats cal as yyyy-MM-dd, e.g. the date above becomes "1990-03-15", which is the text
		 * sent as the birthday.
		 */
		void updateBirthday() {
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        birthdayedit.setText(df.format(cal.getTime()));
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

			// An empty session id sends the user to Login instead of the member centre.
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
		// The version request runs on a separate thread so the network call does not block the
		// menu.
		case Menu.FIRST + 4: {
			new Thread() { public void run() {
			String versionName = Gobal.version;

			try {
				if (Gobal.GetNetState(ModiInfo.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);

					Log.v(mainStr.getString("ver"), versionName);
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(ModiInfo.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(ModiInfo.this, "你的 商+ 是最新版本");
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
