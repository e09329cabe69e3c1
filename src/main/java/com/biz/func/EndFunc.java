package com.biz.func;

import android.os.Bundle;

import com.biz.main.Gobal;
import com.biz.main.R;

public class EndFunc extends  NaView {
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
		// Configures the NaView fields and calls listinit() last. The session id is read once, at
		// creation.
		URL=Gobal.ConnUrl+"data_activity.php?op=002&type=04&session_id="+Gobal.sessionid;
		NextView=FuncTab.class;//activity opened next
		type="602";//type of the url
        style=5;//type of the view
        spin=false;
        showrl=false;
        Func=true;
        bannertitle="\u4f01\u4e1a\u5bb6";//banner title
        layout=R.layout.funcsplist;//layout id
		listinit();

	}
}
