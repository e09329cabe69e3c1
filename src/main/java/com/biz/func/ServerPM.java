/*
 * Service organization list screen: configures NaView with the type 05 list and category URLs,
 * type "6", style 2, a category drop-down and ServerView as click target, then calls listinit.
 */
package com.biz.func;

import android.os.Bundle;

import com.biz.main.Gobal;
import com.biz.main.R;

public class ServerPM extends NaView {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		URL = Gobal.ConnUrl + "data.php?type=05&op=list&limit=10";
		SPURL=Gobal.ConnUrl+"data.php?op=cat&type=05";
		NextView = ServerView.class;
		type = "6";
		style = 2;
		cansreach = true;
		spin = true;
		bannertitle = "服务机构";
		layout =R.layout.serverlist;
		listinit();

	}
}
