/*
 * Search-results screen built on NaView. It reads type, titletext and url from the launching
 * intent's extras, and maps the numeric type to the activity opened from a result and to a style
 * number. It then sets the list options and banner title, and only after that calls listinit().
 */
package com.biz.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.biz.ent.entshowTab;
import com.biz.func.ButtonTouch;
import com.biz.func.FuncTab;
import com.biz.func.FuncWebView;
import com.biz.func.NaView;
import com.biz.func.ServerView;
import com.biz.func.SubWebView;
import com.biz.prov.ProShowTab;

public class SreachView extends  NaView {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must carry a numeric "type"; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		Bundle GetSend = this.getIntent().getExtras();
		String Stype = GetSend.getString("type");
		String titletext=GetSend.getString("titletext");
		String url=GetSend.getString("url");
		URL =url;
		sreachback.setVisibility(View.VISIBLE);
		sreachback.setOnTouchListener(ButtonTouch.buttonOnTouchListener);		
		sreachback.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		finish();
        	}
        });
		Log.v("biz",URL);
		// Types 1 and 4 map to the same target. A type outside 1 to 7 leaves NextView and style
		// with whatever values NaView already holds.
		switch (Integer.valueOf(Stype)){
		case 1:
			NextView=FuncWebView.class;
			style=8;
			break;
		case 2:
			Func=true;
			NextView=FuncTab.class;
			style=8;
			break;
		case 3:
			NextView=SubWebView.class;						
			style=8;
			break;
		case 4:
			NextView=FuncWebView.class;						
			style=8;
			break;
		case 5:
			NextView=ProShowTab.class;						
			style=10;
			break;
		case 6:
			NextView=ServerView.class;						
			style=10;
			break;
		case 7:
			NextView=entshowTab.class;						
			style=9;
			break;
		}
		type = Stype;
		spin=false;
		showrl=true;
		sreach=true;
		info=true;
		bannertitle=titletext+"搜索";
		layout = R.layout.sreachlist;

		// Called last, once every field above has been assigned.
		listinit();
	}
}
