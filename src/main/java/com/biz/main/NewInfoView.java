/*
 * Configures the NaView list screen for the feed of type 01 by setting its list and category URLs,
 * detail screen class, style, flags and layout, then calls listinit. It also overlays a
 * registration panel that is revealed only while Gobal.sessionid is empty, and that panel can be
 * closed or used to open InputCode.
 */
package com.biz.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.biz.func.ButtonTouch;
import com.biz.func.FuncWebView;
import com.biz.func.NaView;
import com.biz.reg.InputCode;

public class NewInfoView extends NaView {

	/**
	 * Most recently created instance, assigned in onCreate.
	 */
	public static NewInfoView self;
	RelativeLayout regmsg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		URL = Gobal.ConnUrl + "data.php?op=list&type=01";
		SPURL = Gobal.ConnUrl + "data.php?op=cat&type=01";
		NextView = FuncWebView.class;
		type = "01";
		style = 4;

		spin = true;
		info = true;
		bannertitle = "资讯";
		cansreach = true;
		layout = R.layout.newinfoview;
		regmsg = (RelativeLayout)this.findViewById(R.id.regmsg);
		// swallow clicks so they don't reach the views underneath
		regmsg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		
		// The panel is made visible only when the session id is empty.
		if(Gobal.sessionid.equals("")){
			regmsg.setVisibility(View.VISIBLE);
			 
		}
		
		ImageButton regclose = (ImageButton)this.findViewById(R.id.regclose);
		regclose.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regclose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				regmsg.setVisibility(View.GONE);
			}
		});
		ImageButton regnow = (ImageButton)this.findViewById(R.id.regnow);
		regnow.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		regnow.setOnClickListener(new View.OnClickListener(){//验证注册
			@Override
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(NewInfoView.this, InputCode.class); 
				startActivity(NextInt); 
			}
		});

		// Runs only after all of the configuration fields above have been assigned.
		listinit();
	}

	public void Hidetitle(){
		// Hides the three spinner views only when spin is set and none of them is null, so an
		// early call does nothing.
		if(spin == true){
			if(spinscroll != null && spinsq != null && outspin != null){
				spinscroll.setVisibility(View.GONE);
				spinsq.setVisibility(View.GONE);
				outspin.setVisibility(View.GONE);
			}

		}
	}
	
	protected void onResume(){
		super.onResume();
		Log.v("biz", Gobal.mobi);
		// Checked on every resume, so the panel goes away once a session id has been set
		// elsewhere.
		if(!Gobal.sessionid.equals("")){
			regmsg.setVisibility(View.GONE);
		}
	}
}
