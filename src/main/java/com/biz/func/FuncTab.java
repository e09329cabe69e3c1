/*
 * Hosts three tabs, FuncPage under TAB_HOME and Nothing under TAB_MES and TAB_TOUCH, and switches
 * among them from a radio group rather than the tab indicators. Each radio button id maps to one
 * tab tag, and the back button finishes the activity.
 */
package com.biz.func;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.biz.main.Nothing;
import com.biz.main.R;

@SuppressWarnings("deprecation")
public class FuncTab extends TabActivity {

	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MORE = "tab_more";
	public static final String TAB_MYDIS = "tab_mydis";

	private RadioGroup group;
	private TabHost tabHost;
	private String tag = getClass().getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.functab);
		group = (RadioGroup) this.findViewById(R.id.main_radio);

		tabHost = getTabHost();

		// Each tag is also used as its indicator label, and the radio listener below selects tabs
		// by these same tags.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_HOME)
				.setIndicator(TAB_HOME)
				.setContent(new Intent(this, FuncPage.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES)
				.setContent(new Intent(this, Nothing.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH).setIndicator(TAB_TOUCH)
				.setContent(new Intent(this, Nothing.class)));

		// Ids not listed are ignored and leave the current tab unchanged. Until a radio button is
		// checked, TAB_HOME, the first tab added, is the one shown.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag(TAB_MES);
					break;
				case R.id.radio_button2:
					tabHost.setCurrentTabByTag(TAB_TOUCH);
					break;
				}
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
