/*
 * Form screen that sends a share request for the app. The submit button checks the three text
 * fields in order and shows a prompt for the first empty one. Otherwise SQLAsynTask runs LoadJson
 * off the main thread, which builds a query URL from the fields and reads the integer state from
 * the server's JSON reply. A result of 0 shows a short message and closes the screen; any other
 * result shows a failure dialog and keeps the entered text.
 */
package com.biz.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.biz.func.ButtonTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftShare extends Activity {
	EditText edit0;
	EditText edit1;
	EditText edit2;
	ImageButton back;
	ImageButton sub;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.softshare);
		
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		sub = (ImageButton) findViewById(R.id.sub);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		sub.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		
		
		edit0 = (EditText) findViewById(R.id.edit0);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);

		
		sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(edit0.getText().toString().equals("")){
					Gobal.showDialog("请输入接收方号码", "提示", SoftShare.this);
				}else if(edit1.getText().toString().equals("")){
					Gobal.showDialog("请输入发送人名字", "提示", SoftShare.this);
				}else if(edit2.getText().toString().equals("")){
					Gobal.showDialog("请输入发送人号码", "提示", SoftShare.this);
				}else{
					// Reached only when all three fields are non-empty; whitespace-only input
					// counts as filled.
					SQLAsynTask sqlAsy = new SQLAsynTask();
					sqlAsy.execute();
				}
			}
		});
		}
	/**
	 * Returns 0 only when the reply's state is 0. It returns 1 on any other state or on
	 * unparseable JSON. The three field values go into the query string URL-encoded.
	 */
	public int LoadJson(){
		int returnvalue = 1;
		String url = Gobal.ConnUrl + "data.php?type=user&op=shareapp&to_mobile="+HttpFormUtil.encode(edit0.getText().toString())+"&from_name="+HttpFormUtil.encode(edit1.getText().toString())+"&from_mobile="+HttpFormUtil.encode(edit2.getText().toString());
		SrvConn sc = new SrvConn();
		String jsonString = sc.getJson(url);
		try {
			JSONObject mainStr = new JSONObject(jsonString);
			// A reply without an integer "state" also lands in the catch, so it too yields 1.
			if (mainStr.getInt("state") == 0) {
				returnvalue = 0;
			}else{
				returnvalue = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnvalue;

	}
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			return LoadJson();
		}
		protected void onPostExecute(Integer result) {
			Log.v("IC", String.valueOf(result));
			// On failure the activity stays open with its fields intact, so the user can resubmit.
			if(result==0){
				Gobal.to(SoftShare.this, "发送成功");
				finish();
			}else{
				Gobal.showDialog("发送失败", "提示", SoftShare.this);
			}
		}
	}
}
