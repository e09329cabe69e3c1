/*
 * Shows the message list as a NaView screen. onCreate sets the inherited fields to the session's
 * recent-messages query, with search and spinner turned off, and then calls listinit(). Its
 * options menu works the same way as the contact picker's: six entries keyed by item ids 2 to 7,
 * handled in onOptionsItemSelected. They lead to member center or login, activities, favorites, a
 * background version check, settings, or closing the screen.
 */
package com.biz.msg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.biz.func.MyFuncTab;
import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 消息列表
 */
public class MsgShow extends NaView {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gobal.sessionid is concatenated directly, so an empty session produces an empty
		// session_id parameter.
		URL = Gobal.ConnUrl + "data.php?type=user&op=user_pm_soon2&session_id="
				+ Gobal.sessionid;
		SPURL = Gobal.ConnUrl + "data.php?op=cat&type=05";
		NextView = MsgIndex.class;
		type = "12";
		style = 13;
		sreach = false;
		spin = false;
		backback = false;
		bannertitle = "消息";
		layout = R.layout.msgshowlist;
		// This call comes after all field assignments so listinit() sees the final values.
		listinit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 to 7 added here are the values switched on below, and changing one needs the
		// matching case changed too.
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
			
			// The login check is only whether Gobal.sessionid is empty; an empty id goes to Login,
			// anything else goes to MemberCenter.
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(MsgShow.this, MemberCenter.class);
				startActivity(NextInt);
			} else {
				NextInt.setClass(MsgShow.this, Login.class);
				startActivity(NextInt);
			}
			break;
		case 3:
			NextInt.setClass(MsgShow.this, MyFuncTab.class);
			startActivity(NextInt);
			break;
		case 4:
			NextInt.setClass(MsgShow.this, MyFaver.class);
			startActivity(NextInt);
			break;
		case 5:
			// The network call is kept off the UI thread by this anonymous Thread, and the handler
			// does not wait for it.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				// If GetNetState reports no network, nothing is fetched and no message appears.
				if (Gobal.GetNetState(MsgShow.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl
							+ "data.php?type=syspar&op=ver");
					// Malformed JSON or a missing "ver" field raises JSONException, which is
					// caught and printed with no message to the user.
					JSONObject mainStr = new JSONObject(JsonString);
					String getver = mainStr.getString("ver");

					Log.v(mainStr.getString("ver"), versionName);
					// Versions are compared part by part as numbers. Only a server value after the
					// local one is reported as newer.
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {

						Gobal.to(MsgShow.this, "检测到有新版本,请转到设置界面更新软件!");

					} else {

						Gobal.to(MsgShow.this, "你的 商+ 是最新版本");

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			} }.start();
			break;
		case 6:
			NextInt.setClass(MsgShow.this, Setting.class);
			startActivity(NextInt);
			break;
		case 7:
			finish();
			break;
		default:
			break;
		}
		// false is returned for all ids, handled or not.
		return false;
	}
}
