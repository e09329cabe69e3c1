/*
 * Hosts two tabs, IngFunc and EndFunc, under a custom title bar with a back button. A radio group
 * replaces the tab strip: each checked button switches the TabHost to its tab by tag. Back
 * finishes the activity.
 */
package com.biz.func;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.biz.main.R;

public class MyFuncTab extends TabActivity {
	public static Handler mHandler;
	private String tag = this.getClass().getName();
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MORE = "tab_more";

	private TabHost tabHost;

	TextView banner;
	ImageButton back;
	public ScrollView spinscroll;
	RelativeLayout spinlayout;

	String cid = "";

	private RadioGroup group;
	RadioButton r0;

	private ImageView spinsq;

	String SPURL = "";

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.myfunctab);

		banner = (TextView) this.findViewById(R.id.bannertitle);
		back = (ImageButton) this.findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		r0 = (RadioButton) this.findViewById(R.id.radio_button0);

		// Checked before the listener is attached, so no change event fires. The first added tab,
		// TAB_MES, is shown by default, which matches this button.
		r0.setChecked(true);

		this.tabHost = getTabHost();

		// The indicator text is just the tag, since switching is done through the radio group.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MES)
				.setIndicator(TAB_MES)
				.setContent(
						new Intent(this, IngFunc.class))

		);

		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH)
				.setIndicator(TAB_TOUCH)
				.setContent(new Intent(this, EndFunc.class)));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons are ignored and leave the current tab as it is.
				switch (checkedId) {
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag(TAB_MES);
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag(TAB_TOUCH);
					break;
				}
			}
		});
	}
}
