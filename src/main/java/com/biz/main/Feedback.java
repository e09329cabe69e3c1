/*
 * Screen that sends user feedback to the server. Submitting with empty feedback text shows a
 * dialog. Otherwise SQLAsynTask runs LoadJson off the main thread: it sends the text as query
 * parameters of a GET URL and reduces the JSON reply to a state code. onPostExecute then shows a
 * toast and closes the screen on state 0, or shows a failure dialog. Shared login values in Gobal
 * decide whether the name and mobile fields are shown and sent.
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
import android.widget.RelativeLayout;

import com.biz.func.ButtonTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity {
	ImageButton back,sub;
	EditText edit0,edit1,edit2,edit3;
	RelativeLayout mid,mid2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sub = (ImageButton) findViewById(R.id.sub);
		
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		sub.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		
		mid = (RelativeLayout) findViewById(R.id.mid);
		mid2 = (RelativeLayout) findViewById(R.id.mid2);
		
		edit0 = (EditText)findViewById(R.id.edit0);
		edit1 = (EditText)findViewById(R.id.edit1);
		edit2 = (EditText)findViewById(R.id.edit2);
		edit3 = (EditText)findViewById(R.id.edit3);
		// With a session in place, the name and mobile rows are hidden, because LoadJson sends
		// Gobal.sessionid and Gobal.mobi instead.
		if (!Gobal.sessionid.equals("")){
			mid.setVisibility(View.GONE);
			mid2.setVisibility(View.GONE);
		}
		
		sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edit3.getText().toString().equals("")&&edit3.getText().toString().equals("")){
					Gobal.showDialog("请先输入你的意见", "提示", Feedback.this);
				}else{
				SQLAsynTask sqlTask = new SQLAsynTask();
				sqlTask.execute();	
				}
			}
		});
	}

	/**
	 * Every value is URL-encoded, so spaces or '&' in the text can't break the query string.
	 * Returns 0 only when the reply parses and its state is 0; a missing key, another value or
	 * unparseable text leaves 1. This method does network I/O, so it runs inside doInBackground.
	 */
	public int LoadJson() {
		String ConnUrl = Gobal.ConnUrl;
		// Without a session, edit0 is sent as the name and edit2 as the mobile number.
		if(Gobal.sessionid.equals("")){
		ConnUrl += "data.php?type=user&op=feedback&name="+HttpFormUtil.encode(edit0.getText().toString())+

		"&mobile="+HttpFormUtil.encode(edit2.getText().toString())+
		

		"&msg="+HttpFormUtil.encode(edit3.getText().toString());
		}else{
			ConnUrl += "data.php?type=user&op=feedback&name="+HttpFormUtil.encode(Gobal.sessionid)+
			"&mobile="+HttpFormUtil.encode(Gobal.mobi)+
			"&msg="+HttpFormUtil.encode(edit3.getText().toString());
		}
		SrvConn sc = new SrvConn();
		String jsonString = sc.getJson(ConnUrl);
		JSONObject jsonObj;
		int state = 1;
		try {
			jsonObj = new JSONObject(jsonString);
			if (jsonObj.getInt("state") == 0) {
				state = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return state ;
	}

	/**
	 * doInBackground runs on a worker thread. onPostExecute runs on the main thread, which is why
	 * the toast, finish and dialog calls are made there.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... integers) {
			return LoadJson();
		}

		// 任务完成，更新UI
		protected void onPostExecute(Integer result) {
			Log.v("IC", result.toString());
			if (result==0){
				Gobal.to(Feedback.this, "谢谢你的宝贵意见");
				finish();
			}else
				Gobal.showDialog("提交失败", "提示", Feedback.this);
		}
	}
}
