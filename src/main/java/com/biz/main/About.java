/*
 * Shows the app version on an about screen and, when the panel is tapped, asks the server for the
 * latest version on a background thread and reports whether an update exists. The back button only
 * closes the screen.
 */
package com.biz.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.ButtonTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends Activity {

    ImageButton back;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        

        setContentView(R.layout.about);

        TextView text1 = (TextView)findViewById(R.id.vertext1);
        text1.setText(Gobal.version);

        back = (ImageButton)findViewById(R.id.back);
        back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                About.this.finish();
            }
            });
        RelativeLayout mlay2 = (RelativeLayout)findViewById(R.id.mlay2);
        mlay2.setOnTouchListener(ButtonTouch.backOnTouchListener);
		mlay2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The HTTP request runs on a new thread so the UI thread is not blocked while
				// waiting for the server; each tap starts another thread.
				new Thread() { public void run() {
				String versionName= Gobal.version;
				try{
                    // When there is no network nothing is requested and no message is shown.
                    if(Gobal.GetNetState(About.this)){
					SrvConn conn = new SrvConn();
					String JsonString =  conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr = new JSONObject(JsonString);
					Log.v(mainStr.getString("ver"),versionName);
					// Compared part by part as numbers, so "1.10" is newer than "1.9".
					if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
						Gobal.to(About.this,"检测到有新版本,请转到设置界面更新软件!");
					}else{
						Gobal.to(About.this,"你的 商+ 是最新版本");
					}
					
                    }
				}catch ( JSONException e) {
					// A reply without a readable ver field is only logged, so the user sees no
					// message in that case.
					e.printStackTrace();
				}
				} }.start();
			}
			});
    }
}
