/*
 * Configures the shared NaView list for "well" entries (type 702, style 3, no spinner), opening
 * entshowTab on selection, then calls listinit.
 */
package com.biz.ent;

import android.os.Bundle;

import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;

public class fament extends NaView {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		URL = Gobal.ConnUrl+ "data.php?type=08&op=list&s=well";
		NextView = entshowTab.class;
		type = "702";
		style = 3;
		spin = false;
		showrl = false;
		layout = R.layout.entlist;
		listinit();
	} 

}
