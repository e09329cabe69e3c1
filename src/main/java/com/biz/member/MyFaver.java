/*
 * Shows the user's favourites as a list by setting the inherited NaView fields and then building
 * the screen with listinit(). The list URL asks the server for favourites under the current
 * session id. NextView is set to FuncWebView, and the back button ends the activity. The options
 * menu has the same six items and version check as the profile editor.
 */
package com.biz.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.biz.func.ButtonTouch;
import com.biz.func.FuncWebView;
import com.biz.func.MyFuncTab;
import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFaver extends NaView {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gobal.sessionid is read once, here. An empty session id still builds the URL, which then
		// ends in session_id= with no value.
		URL = Gobal.ConnUrl + "data.php?type=user&op=get_fav&session_id="+Gobal.sessionid;
		NextView = FuncWebView.class;
		type = "0";
		style = 11;
		spin = false;
		showrl = true;
		fav = true;
		bannertitle = "我的收藏";
		// This button closes the screen.
		sreachback.setVisibility(View.VISIBLE);
		sreachback.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		sreachback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// listinit() is called last, after every inherited setting above has been assigned.
		layout = R.layout.myfaverlist;
		listinit();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		// Logged-in users go to the member center; users with an empty session id go to the login
		// screen.
		case Menu.FIRST + 1:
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
		// Starts another MyFaver on top of this one, even when this screen is already showing.
		case Menu.FIRST + 3:
			NextInt.setClass(this, MyFaver.class);
			startActivity(NextInt);
			break;
		case Menu.FIRST + 4:
			// Runs on a separate thread so the network request stays off the main thread; nothing
			// is shown when there is no network.
			new Thread() { public void run() {
			String JsonString;
			String version = Gobal.version;
			try {
				if (Gobal.GetNetState(MyFaver.this)) {
					SrvConn client = new SrvConn();
					JsonString = client.getJson(Gobal.ConnUrl+ "data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), version);
					// Versions are compared part by part as numbers, so a newer server "ver" is
					// reported as an update.
					if(Gobal.isNewer(mainStr.getString("ver"), version)){
						Gobal.to(MyFaver.this, "检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(MyFaver.this, "你的 商+ 是最新版本");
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
}
