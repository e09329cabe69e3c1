/*
 * Hosts three tab activities (Enter, fament, hotent) beneath a bottom radio group and a back
 * button. onCreate registers each tab under a string tag, and the radio listener maps each button
 * id to one of those tags, so the two lists must stay in step. The back button closes the whole
 * tab host.
 */
package com.biz.ent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.biz.main.R;

public class entTab extends TabActivity {

	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_MORE = "tab_more";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_TOUCH = "tab_touch";

	// 底部RadioGroup
	private RadioGroup group;
	// 定义TabHost，布局管理器
	private TabHost tabHost;
	private String tag = getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Ttitle，一定按在setContentView前面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enttab);
		// 底部RadioGroup 初始化
		group = (RadioGroup) findViewById(R.id.main_radio);
		// TabHost布局管理器
		tabHost = getTabHost();
		// The tags passed to newTabSpec are the keys setCurrentTabByTag looks up below, and each
		// tab's indicator text is its tag.
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, Enter.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES)
				.setContent(new Intent(this, fament.class)));	
		tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH).setIndicator(TAB_TOUCH)
				.setContent(new Intent(this, hotent.class)));	

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the three buttons leaves the current tab unchanged.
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
				default:
					break;
				}
			}
		});
		
        ImageButton back=(ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		      // Finishing this activity closes the tab host together with the screen it is
		      // showing.
		      finish();
		}
		});
	}

}
