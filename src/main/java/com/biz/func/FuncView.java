/*
 * Configures the inherited NaView screen for the activity list. It sets the list and category
 * URLs, FuncTab as the next screen, the title, type 2, style 5, the layout and its flags, and
 * fills spData, all before calling listinit. self keeps the latest instance reachable statically.
 */
package com.biz.func;

import android.os.Bundle;
import android.view.View;

import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FuncView extends NaView {
	public static FuncView self;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		URL = Gobal.ConnUrl + "data_activity.php?op=002&type=";
		SPURL = Gobal.ConnUrl + "data.php?op=cat&type=";

		NextView = FuncTab.class;
		bannertitle = "活动";
		type = "2";
		style = 5;
		spin = true;
		layout = R.layout.funcsplist;
		Func = true;
		cansreach = true;
		// spData starts with four fixed entries with cids 01 to 04, inserted in that order at
		// indices 0 to 3.
		spData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("name", "所有活动");
		all.put("cid", "01");
		spData.add(0, all);
		HashMap<String, Object> all1 = new HashMap<String, Object>();
		all1.put("name", "推荐活动");
		all1.put("cid", "02");
		spData.add(1, all1);

		HashMap<String, Object> all2 = new HashMap<String, Object>();
		all2.put("name", "已报名");
		all2.put("cid", "03");
		spData.add(2, all2);

		HashMap<String, Object> all3 = new HashMap<String, Object>();
		all3.put("name", "已关注");
		all3.put("cid", "04");
		spData.add(3, all3);
		listinit();
	}

	/**
	 * Hides the three spinner views only when spin is set and all three exist; if any is still
	 * null it returns without changing anything.
	 */
	public void Hidetitle() {
		if (!spin) {
			return;
		}
		if (spinscroll == null || spinsq == null || outspin == null) {
			return;
		}
		spinscroll.setVisibility(View.GONE);
		spinsq.setVisibility(View.GONE);
		outspin.setVisibility(View.GONE);
	}
}
