/*
 * Configures the list fields inherited from NaView: a session-bound activity URL, FuncTab as next
 * screen, flags, title and layout. It then calls listinit to build the list.
 */
package com.biz.func;

import android.os.Bundle;

import com.biz.main.Gobal;
import com.biz.main.R;

public class IngFunc extends NaView {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		URL = Gobal.ConnUrl + "data_activity.php?op=002&type=03&session_id="
				+ Gobal.sessionid;
		NextView = FuncTab.class;
		type = "602";
		style = 5;
		spin = false;
		showrl = false;
		Func = true;
		bannertitle = "企业家";

		layout = R.layout.funcsplist;
		listinit();
	}

}
