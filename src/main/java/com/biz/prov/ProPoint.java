/*
 * Sets up a NaView list whose query uses type 06 and t2=01, whose next screen is FuncWebView and
 * whose layout is funccatlist, then calls listinit() once all fields are set.
 */
package com.biz.prov;

import android.os.Bundle;

import com.biz.func.FuncWebView;
import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;

/**
 * 商介一点经
 */
public class ProPoint extends NaView{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		URL = Gobal.ConnUrl + "data.php?op=list&type=06&t2=01";
		NextView = FuncWebView.class;
		type = "6";
		style = 1;
		showrl = false;
		spin = false;
		layout = R.layout.funccatlist;
		listinit();
	}
}
