/*
 * Policy information list screen: configures NaView with the type 04 list URL, type "4", style 4,
 * no category drop-down and FuncWebView as click target, then calls listinit.
 */
package com.biz.func;

import android.os.Bundle;

import com.biz.main.Gobal;
import com.biz.main.R;

public class Policy extends NaView{
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL = Gobal.ConnUrl + "data.php?op=list&type=04";
        NextView = FuncWebView.class;
        type = "4";
        style = 4;
        spin = false;
        cansreach=true;
		bannertitle="政策信息";
		layout=R.layout.newinfonopic;
		listinit();

    }
}
