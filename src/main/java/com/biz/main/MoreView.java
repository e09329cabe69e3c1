/*
 * Shows the moreview layout without a title bar; MainTab hosts it as the content of its TAB_MO
 * tab.
 */
package com.biz.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class MoreView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.moreview);
		

	}
}
