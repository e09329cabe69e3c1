/*
 * Configures the shared NaView list for "top" entries (type 703, style 3, no spinner), opening
 * entshowTab on selection, then calls listinit.
 */
package com.biz.ent;

import android.os.Bundle;

import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;

public class hotent extends NaView {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		URL = Gobal.ConnUrl+ "data.php?type=08&op=list&s=top";
		NextView = entshowTab.class;
		type = "703";
		style = 3;
		spin = false;
		showrl = false;
		layout = R.layout.entlist;
		listinit();
	} 

}
