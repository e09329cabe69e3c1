/*
 * Hosts a tabbed screen driven by a RadioGroup. onCreate registers three tabs by tag:
 * proshowindex, Nothing, and MsgIndex, the last given Gobal.entid as the extra "id". The group's
 * listener switches tabs by those same tags. The options menu and its handler offer the same six
 * entries as the message screens: member center or login, activities, favorites, a background
 * version check, settings and exit.
 */
package com.biz.prov;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.Nothing;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.msg.MsgIndex;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class ProShowTab extends TabActivity {
	private RadioGroup group;
	private TabHost tabHost;

	private String tag;
	// 定义TabSpec的Tag常量
	public static final String TAB_HOME = "tabHome";
	/**
	 * Each tag constant both names a TabSpec and is looked up by setCurrentTabByTag; TAB_MYDIS and
	 * TAB_MORE get no tab in onCreate.
	 */
	public static final String TAB_MES = "tabMes";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MORE = "tab_more";
	
	/**
	 * getClass() returns the runtime class, so a subclass instance would store the subclass name
	 * in tag.
	 */
	public ProShowTab() {
		tag = this.getClass().getName();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.proshowtab);
		group = (RadioGroup) findViewById(R.id.main_radio);
		tabHost = getTabHost();
	
		// The first tab added becomes the current tab, so the proshowindex content shows on open.
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, proshowindex.class)));
	
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES)
				.setContent(new Intent(this, Nothing.class)));
		// Gobal.entid is read once here at creation, so a later change to it does not reach this
		// tab's intent.
		Intent NextInt = new Intent();
		Bundle SendStr = new Bundle();
		SendStr.putString("id", Gobal.entid);
		NextInt.putExtras(SendStr);
		NextInt.setClass(this, MsgIndex.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH).setIndicator(TAB_TOUCH)
				.setContent(NextInt));

		// Each radio id maps to one tag; any other checked id leaves the current tab unchanged.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.radio_button1:
					
					tabHost.setCurrentTabByTag(TAB_MES);
					break;
				case R.id.radio_button2:
					// Gobal.msgshowrl is set to false just before the MsgIndex tab is shown.
					Gobal.msgshowrl = false;
					tabHost.setCurrentTabByTag(TAB_TOUCH);
					break;
				}
			}
		});

	
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 must stay in step with the case labels in onOptionsItemSelected.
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
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case 2:
			
			// An empty Gobal.sessionid sends the user to Login; otherwise MemberCenter opens.
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(ProShowTab.this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(ProShowTab.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3:
			NextInt.setClass(ProShowTab.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(ProShowTab.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5:
			// The version request runs on a separate thread, and without a network, or on a
			// JSONException, no message is shown.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				if (Gobal.GetNetState(ProShowTab.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					String getver = mainStr.getString("ver");

					Log.v(mainStr.getString("ver"), versionName);
					// Versions are compared part by part as numbers. The server's version counts as
					// newer only if it is after the local one.
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {

						Gobal.to(ProShowTab.this, "检测到有新版本,请转到设置界面更新软件!");

					} else {

						Gobal.to(ProShowTab.this, "你的 商+ 是最新版本");

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6:
			NextInt.setClass(ProShowTab.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7:
			finish();
			break;
		default:
			break;
		}
		// The handler returns false for every item.
		return false;
	}
	
}
