/*
 * Sets the inherited NaView fields for the type 03 list, with SubWebView as the next screen, and
 * calls listinit only after every field is assigned.
 */
package com.biz.func;

import android.os.Bundle;

import com.biz.main.Gobal;
import com.biz.main.R;

public class SubView extends NaView
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        URL = Gobal.ConnUrl + "data.php?op=list&type=03";
        NextView = SubWebView.class;
        type = "3";
        Sub=true;
        cansreach = true;
        style=6;
        spin=false;
        bannertitle = "专题";
        layout=R.layout.funccatlist;
        listinit();
    }
}
