/*
 * Hosts the app's main screens in a TabHost that a five-button radio group drives. onCreate
 * registers ten activity tabs by tag, then picks the starting tab from the PageNum extra, and
 * onActivityResult switches tabs by result code. When a tab is chosen through a button, SetRB
 * first restores every button's normal icon, and then the chosen button gets its highlighted picon
 * drawable. The options menu opens the member, login, activity, favourites and settings screens,
 * runs a version check on a worker thread, or finishes the activity.
 */
package com.biz.main;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.biz.ent.Enter;
import com.biz.ent.entshowTab;
import com.biz.func.FuncView;
import com.biz.func.MyFuncTab;
import com.biz.func.Policy;
import com.biz.func.ServerPM;
import com.biz.func.SubView;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.prov.ProTab;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab extends TabActivity {

	/**
	 * Tab tags, also used as indicator labels; setCurrentTabByTag below looks tabs up by these
	 * strings.
	 */
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_MORE = "tab_more";
	public static final String TAB_SER= "tab_server";
	public static final String TAB_PRO= "tab_prov";
	public static final String TAB_MO= "tab_mo";
	public static final String TAB_ENT= "tab_ent";
	public static final String TAB_REG= "tab_reg";
	private TabHost tabHost;
	private RadioGroup group;
	/**
	 * The five bottom radio buttons. Buttons 0 to 3 select tabs through the group listener, while
	 * rb4 is only marked selected for tabs opened by PageNum or a result code.
	 */
	public RadioButton rb0;
	public RadioButton rb1;
	public RadioButton rb2;
	public RadioButton rb3;
	public RadioButton rb4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
        setContentView(R.layout.maintabs);

   	 	Intent M_Int=getIntent();
		Bundle SrcM_Str=M_Int.getExtras();
		// getExtras must not return null here, so the starting intent needs extras; if PageNum is
		// absent, getInt gives 0 and the home tab opens.
		int PageNum = SrcM_Str.getInt("PageNum"); 
		Log.v("biz","PageNum="+String.valueOf(PageNum));
    	rb0 = (RadioButton) findViewById(R.id.radio_button0);
		rb1 = (RadioButton) findViewById(R.id.radio_button1);
        rb2 = (RadioButton) findViewById(R.id.radio_button2);
        rb3 = (RadioButton) findViewById(R.id.radio_button3);
        rb4 = (RadioButton) findViewById(R.id.radio_button4);
        // rb4 has no case in the group listener, so its click ends this activity instead of
        // switching tabs.
        rb4.setOnClickListener(
        		new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						finish();
					}
        			
        			
        		});

        //初始化RadioGroup 
    	group = (RadioGroup)findViewById(R.id.main_radio);
    	 
		// Every tag is added before any setCurrentTabByTag call below. TAB_MORE, TAB_SER, TAB_PRO,
		// TAB_REG and TAB_ENT are opened only through PageNum or onActivityResult.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME)
		                      .setIndicator(TAB_HOME)
		                      .setContent(new Intent(this,NewInfoView.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES)
			              		.setIndicator(TAB_MES)
			              		.setContent(new Intent(this,FuncView.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH)
				              .setIndicator(TAB_TOUCH)
				              .setContent(new Intent(this,SubView.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MYDIS)
		              		.setIndicator(TAB_MYDIS)
		              		.setContent(new Intent(this,Policy.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MORE)
							.setIndicator(TAB_MORE)
							.setContent(new Intent(this,ProTab.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SER)
									.setIndicator(TAB_SER)
									.setContent(new Intent(this,ServerPM.class)));	
		tabHost.addTab(tabHost.newTabSpec(TAB_PRO)
									.setIndicator(TAB_PRO)
									.setContent(new Intent(this,Enter.class)));	
		tabHost.addTab(tabHost.newTabSpec(TAB_REG)
									.setIndicator(TAB_PRO)
									.setContent(new Intent(this,Login.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ENT)
											.setIndicator(TAB_ENT)
											.setContent(new Intent(this,entshowTab.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MO)
													.setIndicator(TAB_MO)
													.setContent(new Intent(this,MoreView.class)));
        //设置单选按钮事件监听器 
        group.setOnCheckedChangeListener(
        		new OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each case first resets all buttons with SetRB and then highlights the
						// chosen one; button 2 opens TAB_MYDIS and button 3 opens TAB_TOUCH.
						switch(checkedId){
							case R.id.radio_button0:
								
								SetRB();
								rb0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon0, 0, 0);
								tabHost.setCurrentTabByTag(TAB_HOME);
								
								break;
							case R.id.radio_button1:
								SetRB();
								rb1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon1, 0, 0);
								tabHost.setCurrentTabByTag(TAB_MES);
								break;

							case R.id.radio_button2:
								SetRB();
								rb2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon2, 0, 0);
								tabHost.setCurrentTabByTag(TAB_MYDIS);
								break;
							case R.id.radio_button3:
								SetRB();
								rb3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon3, 0, 0);
								tabHost.setCurrentTabByTag(TAB_TOUCH);
								break;
								
							default:break;
						}
					}
        			
        		});

        // Checking a button fires the listener above when its state changes, and for buttons 0 to
        // 3 that listener sets the highlight and the tab. The rb4 cases set the icon and tab
        // themselves because the listener has no case for rb4. Example: PageNum 5 checks rb4,
        // gives it picon4 and opens TAB_SER. Unlisted values such as 7 leave the first added tab,
        // TAB_HOME, showing.
        switch (PageNum){
		case 0:
			tabHost.setCurrentTabByTag(TAB_HOME);
			RadioButton rb = (RadioButton) findViewById(R.id.radio_button0);
			rb.setChecked(true);
			
			break;
		case 1:
			tabHost.setCurrentTabByTag(TAB_MES);
			RadioButton r1 = (RadioButton) findViewById(R.id.radio_button1);
			r1.setChecked(true);
			break;

		case 2:
			RadioButton r3 = (RadioButton) findViewById(R.id.radio_button3);
			r3.setChecked(true);
			r3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon3, 0, 0);
			tabHost.setCurrentTabByTag(TAB_TOUCH);
			break;
		case 3:
			RadioButton r2 = (RadioButton) findViewById(R.id.radio_button2);
			r2.setChecked(true);
			r2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon2, 0, 0);
			tabHost.setCurrentTabByTag(TAB_MYDIS);
			break;
		case 4:
			rb4.setChecked(true);
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_MORE);
			break;
		case 5:
			rb4.setChecked(true);
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_SER);
			break;
		case 6:
			rb4.setChecked(true);
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_PRO);
			break;
		case 10:
			rb4.setChecked(true);
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_REG);
			break;
		case 12:
			rb4.setChecked(true);
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_ENT);
			break;
		default:break;
              }

    
    }

  /**
   * Shows Msg in an alert with a fixed title and one confirm button that only dismisses it.
   */
  public  void SetMsg(String Msg){

	     Builder builder = new AlertDialog.Builder(this); 
	     builder.setMessage(Msg);
	     builder.setTitle("提示"); 
	     builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
	         public void onClick(DialogInterface dialog, int which) { 
	             dialog.dismiss(); 
	         } 

	   });

	   builder.create().show();

    }

/**
 * Resets all five buttons to their normal icons and white text, so callers must apply the
 * highlighted icon after calling it.
 */
public  void SetRB(){
rb0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon0, 0, 0);
rb0.setTextColor(Color.parseColor("#FFFFFF"));
rb1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon1, 0, 0);
rb1.setTextColor(Color.parseColor("#FFFFFF"));
rb2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon2, 0, 0);
rb2.setTextColor(Color.parseColor("#FFFFFF"));
rb3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon3, 0, 0);
rb3.setTextColor(Color.parseColor("#FFFFFF"));
rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon4, 0, 0);
rb4.setTextColor(Color.parseColor("#FFFFFF"));
}

  	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

  /**
   * Only resultcode selects the tab; requestCode and data are not read. Example: resultcode 5
   * resets the buttons, highlights and checks rb1, and opens TAB_MES. Codes outside 1 to 8 change
   * nothing.
   */
  @Override
	protected void onActivityResult(int requestCode, int resultcode,
			Intent data) {
	  Log.v("biz", String.valueOf(resultcode));
		switch (resultcode) {
		case 1:
			SetRB();
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			tabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case 2:
			SetRB();
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			rb4.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_MORE);
			break;
		case 3:
			SetRB();
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			rb4.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_SER);
			break;
		case 4:
			SetRB();
			rb4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon4, 0, 0);
			rb4.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_PRO);
			break;
		case 5:
			SetRB();
			rb1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon1, 0, 0);
			rb1.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_MES);
			break;
		case 6:
			SetRB();
			rb0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon0, 0, 0);
			rb0.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case 7:
			SetRB();
			rb2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon2, 0, 0);
			rb2.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_MYDIS);
			break;
		case 8:
			SetRB();
			rb3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picon3, 0, 0);
			rb3.setChecked(true);
			tabHost.setCurrentTabByTag(TAB_TOUCH);
		default:
			break;
		}
		
		}
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected, and the third argument
		// sets their display order.
		menu.add(0, 2, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(0, 3, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(0, 4, 3, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(0, 5, 4, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(0, 6, 5, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(0, 7, 6, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent NextInt=new Intent();
		switch (item.getItemId()) {
		case 2:
			// An empty session id means no one is logged in, so the login screen opens instead;
			// Gobal.sessionid must not be null.
			if(!Gobal.sessionid.equals("")){
				NextInt.setClass(MainTab.this, MemberCenter.class);
				startActivity(NextInt);		
			}
			else
			{
				NextInt.setClass(MainTab.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3:
			NextInt.setClass(MainTab.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(MainTab.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5:
			
			// The version request runs on a new thread because Android does not allow network I/O
			// on the UI thread. With no network it returns silently, and a reply that is not valid
			// JSON or has no ver field is only printed as a stack trace.
			new Thread() { public void run() {
		    String versionName = Gobal.version;
		 
			try {
				if (!Gobal.GetNetState(MainTab.this)) return;
				SrvConn conn= new SrvConn();
				String JsonString;
				JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
				JSONObject mainjsonObject= new JSONObject(JsonString);
				Log.v(mainjsonObject.getString("ver"),versionName);
				// Versions compare part by part as numbers: "1.10" is newer than "1.9".
				if(Gobal.isNewer(mainjsonObject.getString("ver"), versionName))
				{
					
					Gobal.to(MainTab.this,"检测到有新版本,请转到设置界面更新软件!"); 
				}
				else
				{
					Gobal.to(MainTab.this,"你的 商+ 是最新版本");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;

		
		case 6:
			NextInt.setClass(MainTab.this, Setting.class);
			startActivity(NextInt);
			break;
			
		case 7:
			finish();
			break;
		default:
			break;
		}
		// Returns false even after an item was handled.
		return false;
		
	}

}
