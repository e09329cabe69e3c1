/*
 * Configures an inherited NaView list for the "企业家" page: it sets the list query, the next screen
 * ProShowTab and the display options, then calls listinit() after every field is assigned.
 */
package com.biz.prov;

import android.os.Bundle;

import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;

public class ProList extends NaView{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		URL = Gobal.ConnUrl+"data.php?type=06&op=list&t2=03";
		NextView = ProShowTab.class;
		type = "602";
		style = 7;
		spin = false;
		showrl = false;
		pro = true;
		bannertitle = "企业家";
		layout = R.layout.prolist;
		listinit();
	}
}
