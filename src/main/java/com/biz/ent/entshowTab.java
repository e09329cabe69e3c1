/*
 * Hosts a three-tab screen whose bottom radio buttons switch between a home list, a placeholder
 * page and a message page, and builds a drop-down category picker above it. The category list
 * comes from the locally cached server reply when one exists. Otherwise an AsyncTask fetches it,
 * caches it through Dao and then builds the picker on the UI thread. Touching a category stores
 * its id in cid, hides the picker and shows its name in the banner. The options menu opens member,
 * activity, favourites and settings screens, checks for a newer version on a worker thread, or
 * closes the screen.
 */
package com.biz.ent;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.MyFuncTab;
import com.biz.func.NaView;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.Nothing;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.msg.MsgIndex;
import com.biz.reg.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class entshowTab extends TabActivity {
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_MORE = "tab_more";
	private TabHost tabHost;
	private RadioGroup group;
	/**
	 * Display names built by LoadSpin, with the "all" entry at index 0.
	 */
	String[] catNames;
	/**
	 * Category rows parsed from the server reply; LoadSpin inserts the "all" row at index 0, so it
	 * must run only once per load.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	public ScrollView spinscroll;
	private ArrayAdapter<String> spadapter;
	private ImageView spinsq;
	TextView banner;
	Handler mhandler;
	public ArrayList<HashMap<String, Object>> spData;
	RelativeLayout spinlayout;
	RelativeLayout.LayoutParams relativeLayoutParams;
	private String tag = this.getClass().getName();
	/**
	 * Id of the last touched category; empty for the "all" entry.
	 */
	String cid = "";
	/**
	 * Request URL, also used as the cache key for Dao.
	 */
	String SPURL = "";
	String localtext = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entshowtab);
		spinlayout = (RelativeLayout) findViewById(R.id.spinlayout);
		spinscroll = (ScrollView) findViewById(R.id.spinscroll);
		banner = (TextView) this.findViewById(R.id.bannertitle);
		spinsq = (ImageView)this.findViewById(R.id.headspiner);
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		tabHost = getTabHost();
		// 生成TAB
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, entindex.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES)
				.setContent(new Intent(this, Nothing.class)));

		Intent NextInt = new Intent();
		Bundle SendStr = new Bundle();
		// MsgIndex gets the current Gobal.entid as its "id" extra when the tab is created; a later
		// change of that value does not reach it.
		SendStr.putString("id", Gobal.entid);
		NextInt.putExtras(SendStr);
		NextInt.setClass(this, MsgIndex.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH).setIndicator(TAB_TOUCH)
				.setContent(NextInt));
		/**
		 * 事件绑定
		 */
		group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 根据ID设置点击底部TAB响应事件
						switch (checkedId) {
						case R.id.radio_button0:
							tabHost.setCurrentTabByTag(TAB_HOME);
							break;

						case R.id.radio_button1:
							tabHost.setCurrentTabByTag(TAB_MES);
							break;
						case R.id.radio_button2:
							// The flag is cleared before the message tab is shown, so that tab
							// sees it as false.
							Gobal.msgshowrl = false;
							tabHost.setCurrentTabByTag(TAB_TOUCH);
							break;
						}
					}
				});
		ImageButton back = (ImageButton) findViewById(R.id.back);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Dao dao = new Dao(this);
		SPURL = Gobal.ConnUrl + "data.php?op=cat&type=02";
		Log.v("biz db", dao.LoadLocalData(SPURL));
		// An empty cached value means nothing was stored for this URL yet, so the list must be
		// fetched.
		if (dao.LoadLocalData(SPURL).equals("")) {
			if (Gobal.GetNetState(this)) {
				new SQLAsynTask().execute();
			} else {
				// With no network and no cache the picker stays empty; only this notice is shown.
				Gobal.to(this, "无法连接网络，请检查重试!");
			}
		} else {
			String localtext = dao.LoadLocalData(SPURL);
			// With cached data, the picker is built at once on the UI thread and no request is
			// made.
			spData = SrvConn.getLocalData(localtext);
			LoadSpin();
		}

	}

	// 向列表页的Handler发送消息
	public void SendMsg(int what, String tabcid) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = tabcid;
		if (mhandler == null) {
			mhandler = NaView.getHandler();
		}
		if (mhandler != null) {
			mhandler.sendMessage(message);
		}

	}

	/**
	 * Builds one text row plus one divider image per category inside spinlayout. Text rows get odd
	 * ids (1, 3, 5, …) and dividers get even ids (2, 4, 6, …), so each row can be placed below the
	 * previous view.
	 */
	public void LoadSpin() {
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("name", "全部");
		all.put("cid", "");
		// The "all" entry has an empty cid, so choosing it clears the filter.
		spData.add(0, all);

		catNames = new String[spData.size() + 1];
		catNames[0] = "    全部";
		int chkid = 1;
		for (int i = 1; i < spData.size() + 1; i++) {
			catNames[i] = spData.get(i - 1).get("name").toString();
			TextView tx = new TextView(this);
			tx.setId(chkid);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The first row sits at the top; each later row is placed below the divider added just
			// before it (id chkid - 1).
			if (i == 1)
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else
				relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid - 1);
			chkid++;
			relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tx.setLayoutParams(relativeLayoutParams);

			tx.setTextColor(Color.parseColor("#FFFFFF"));
			tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tx.setSingleLine();
			tx.setText(spData.get(i - 1).get("name").toString());
			tx.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Row id / 2 maps back to the spData index: id 1 gives 0 ("all"), id 3 gives
					// 1, id 5 gives 2.
					Log.v("biz", spData.get(v.getId() / 2).get("cid")
							.toString());
					// cid is updated on every touch event, while the picker closes only when the
					// finger lifts.
					cid = spData.get(v.getId() / 2).get("cid").toString();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.v("biz cid=", cid);
						spinscroll.setVisibility(View.GONE);
						spinsq.setVisibility(View.GONE);
						banner.setText(spData.get(v.getId() / 2).get("name")
								.toString());
					}
					// Returning true consumes the touch, so this view also receives the later
					// ACTION_UP.
					return true;
				}
			});
			spinlayout.addView(tx);
			ImageView img = new ImageView(this);
			img.setId(chkid);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid - 1);
			chkid++;
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			img.setLayoutParams(relativeLayoutParams);
			img.setPadding(0, 5, 0, 5);
			img.setImageResource(R.drawable.headline);
			spinlayout.addView(img);
		}

		// 根据条目数调整下拉区高度
		int sheight = chkid / 2 * 46;
		// Only lists of up to 5 entries (5 × 46 = 230 dip) are shrunk to fit; 6 or more (276 dip)
		// keep the layout's own height and scroll.
		if (sheight < 245) {
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, Gobal
							.dip2px(this, sheight));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.rh);
			spinscroll.setLayoutParams(relativeLayoutParams);
		}
	}

	/**
	 * Runs on the AsyncTask's background thread. It returns 0 after caching the reply and parsing
	 * it into spData, or -1 when SrvConn reports a non-zero state; then spData is left unchanged.
	 */
	public int LoadJson() {
		SrvConn sc2 = new SrvConn();
		localtext = sc2.getJson(SPURL);
		if (SrvConn.GetJsonState(localtext) == 0) {
			Dao dao = new Dao(this);
			dao.SaveLocalData(SPURL, localtext);
			dao.closeDb();
			spData = SrvConn.getLocalData(localtext);
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST + 1 to + 6, and onOptionsItemSelected matches them; the
		// second argument sets the display order.
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.FIRST + 1, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.FIRST + 2, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST + 4, Menu.FIRST + 3, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST + 5, Menu.FIRST + 4, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 6, Menu.FIRST + 5, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}

	/**
	 * 创建菜单的响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty session id means the user is not logged in, so the login screen opens
			// instead of the member centre.
			if (!Gobal.sessionid.equals("")) {
				NextInt.setClass(this, MemberCenter.class);
				this.startActivity(NextInt);
			} else {
				NextInt.setClass(this, Login.class);
				this.startActivity(NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(this, MyFuncTab.class);
			this.startActivity(NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(this, MyFaver.class);
			this.startActivity(NextInt);
			break;
		case Menu.FIRST + 4:
			// The version request runs on its own thread so the network call stays off the UI
			// thread.
			new Thread() { public void run() {
			String versionName = Gobal.version;

			try {
				// Without a network connection the check ends silently with no message.
				if (Gobal.GetNetState(entshowTab.this)) {
					SrvConn conn = new SrvConn();
					String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"), versionName);
					// Gobal.isNewer compares the two versions part by part as numbers. Only a server
					// "ver" after the local one triggers the update notice.
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(entshowTab.this, "检测到有新版本,请转到设置界面更新软件!");
					} else {
						Gobal.to(entshowTab.this, "你的 商+ 是最新版本");
					}
				}

			} catch (JSONException e1) {
				// A malformed reply or a missing "ver" key ends the check with only a stack trace.
				e1.printStackTrace();
			}
			} }.start();
			break;

		case Menu.FIRST + 5:
			NextInt.setClass(this, Setting.class);
			this.startActivity(NextInt);
			break;
		case Menu.FIRST + 6:
			finish();
			break;
		}
		// Returns false for every item, even the ones handled above.
		return false;
	}

	/**
	 * 异步从服务器获取分类数据
	 */
	// doInBackground方法内部执行后台任务,不可在此方法内修改UI
	// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int state = LoadJson();
			return state;
		}

		// 后台任务执行完之后被调用,在ui线程执行
		@Override
		protected void onPostExecute(Integer result) {
			Log.v("IC", String.valueOf(result));
			// 0 is LoadJson's success code; only then is spData filled and safe for LoadSpin.
			if (result == 0) {
				LoadSpin();
			} else {
				Toast.makeText(entshowTab.this, "获取数据异常", Toast.LENGTH_LONG).show();
			}
		}
	}
}
