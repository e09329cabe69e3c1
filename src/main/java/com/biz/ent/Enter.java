/*
 * Configures the inherited list screen by assigning its request URL, next activity, display flags,
 * title and layout, then calls listinit(), which must come after those assignments.
 */
package com.biz.ent;

import android.os.Bundle;

import com.biz.func.NaView;
import com.biz.main.Gobal;
import com.biz.main.R;

public class Enter extends NaView {
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
          super.onCreate(savedInstanceState);
          URL= Gobal.ConnUrl+"data.php?type=08&op=list";
          NextView= entshowTab.class;
          type="7";
          style=3;
          spin=false;
          showrl=true;  
          cansreach=true;//是否加放索框
          bannertitle="企业家";
    	  layout=R.layout.entlist;
          listinit();	
    }
}
