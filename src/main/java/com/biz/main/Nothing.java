/*
 * Shows the nothing layout with no title bar and the indeterminate-progress window feature.
 */
package com.biz.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Nothing extends Activity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.nothing);
    }

}
