/*
 * Member profile screen that loads the signed-in user's profile from the server in the background.
 * It then fills in the name, area, signature, introduction, verification status, avatar and tag
 * chips. The signature, tag and introduction rows launch an editor for result, passing codes 8, 21
 * and 9. onActivityResult expects those codes back as result codes and reads the new text from
 * Gobal.returnstring. Tag chips are built at runtime by Loadtags into layout3 and chained by
 * generated view ids. The options menu opens other screens, checks for a newer version on a worker
 * thread, or closes this screen.
 */
package com.biz.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.AsyncImageLoader;
import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.BackupCon;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.msg.MsgShow;
import com.biz.reg.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenter extends Activity {
	TextView titletext1;
	ImageButton used,but0;
	RelativeLayout layout0,layout3,layoutl1,layoutl2,layoutl3,layoutl4,layoutl5,layoutl6,layoutl7;
	TextView text0,text1,text2,text3,text4,text5,text6;
	ImageView img;
	ProgressDialog pd;
	TextView tx;
	/**
	 * Copy of the server's "can_edit_realname" flag, set in onPostExecute.
	 */
	String canedit="0";
	/**
	 * Raw reply of the profile request. doInBackground writes it, and onPostExecute parses it
	 * again; AsyncTask runs onPostExecute afterwards on the UI thread.
	 */
	String backString="";
	/**
	 * Next view id to give a generated tag chip. Loadtags resets it to 1, and each chip is
	 * anchored to the id one below it, which is the previous chip.
	 */
	int chkid=0;
	/**
	 * Last tag string as received, before brackets and quotes are stripped; it is sent to the
	 * editor as the starting text for the tag row.
	 */
	String tags="";	
	private AsyncImageLoader asyncImageLoader;
	
	
	//菜单选项部分
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids run from Menu.FIRST+1 to Menu.FIRST+6 and must match the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST+1, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);	
		menu.add(Menu.NONE, Menu.FIRST+2, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
		menu.add(Menu.NONE, Menu.FIRST+3, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
		menu.add(Menu.NONE, Menu.FIRST+4, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
		menu.add(Menu.NONE, Menu.FIRST+5, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);		
		menu.add(Menu.NONE, Menu.FIRST+6, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);		
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent NextInt=new Intent();
		switch(item.getItemId()){
			case Menu.FIRST + 1:
				// An empty session id means no user is signed in, so this item opens Login instead
				// of a new copy of this screen.
				if (Gobal.sessionid.equals("")){//判断登录状态
					NextInt.setClass(MemberCenter.this,Login.class);
					MemberCenter.this.startActivity(NextInt);					
				}else{
					NextInt.setClass(MemberCenter.this,MemberCenter.class);
					MemberCenter.this.startActivity(NextInt);				
				}	
				break;
	        case Menu.FIRST + 2:
	        	NextInt.setClass(MemberCenter.this,MyFuncTab.class);
				MemberCenter.this.startActivity(NextInt);
	            break;
	        case Menu.FIRST + 3:
	        	NextInt.setClass(MemberCenter.this,MyFaver.class);
				MemberCenter.this.startActivity(NextInt);
				break;
	        case Menu.FIRST + 4:
	        	// The network request and JSON parsing run on a plain thread so the UI thread is
	        	// not blocked. A failed parse is only logged, and no message is shown when
	        	// Gobal.GetNetState reports no network.
	        	new Thread() { public void run() {
	        	String versionName = Gobal.version;
	        	try{
		        	if(Gobal.GetNetState(MemberCenter.this))
		    		{
		    			JSONObject mainStr=null;
		    			SrvConn conn = new SrvConn();
		    			String JsonString=conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
		    			mainStr = new JSONObject(JsonString);
		    			String ver=mainStr.getString("ver");
		    			Log.v(mainStr.getString("ver"),versionName);
		    			// Versions are compared part by part as numbers, so a server value newer
		    			// than Gobal.version brings up the update prompt.
		    			if (Gobal.isNewer(ver, versionName)) Gobal.to(MemberCenter.this,"检测到有新版本,请转到设置界面更新软件!");
						else Gobal.to(MemberCenter.this,"你的 商+ 是最新版本");
		    		}
	        	} catch (JSONException e) {
					e.printStackTrace();
				}	       	
	        	} }.start();
	            break;
	        case Menu.FIRST + 5:
	        	NextInt.setClass(MemberCenter.this,Setting.class);
				MemberCenter.this.startActivity(NextInt);
	        	break;
	        case Menu.FIRST + 6:
	        	finish();
	        	break;
		}
		return false;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState){
						
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.membercenter);
		
		img=(ImageView)findViewById(R.id.img0);
		// Id 1 lets the avatar loader's callback find this view from the tag string "1" passed to
		// loadDrawable.
		img.setId(1);
		used=(ImageButton)findViewById(R.id.used);
		used.setVisibility(View.GONE);//设置不可视，即隐藏功能		
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener);


		layout0=(RelativeLayout)findViewById(R.id.layout0);
		layout3=(RelativeLayout)findViewById(R.id.layout3);
		layoutl1=(RelativeLayout)findViewById(R.id.layoutl1);		
		layoutl2=(RelativeLayout)findViewById(R.id.layoutl2);
		layoutl3=(RelativeLayout)findViewById(R.id.layoutl3);
		layoutl4=(RelativeLayout)findViewById(R.id.layoutl4);
		layoutl5=(RelativeLayout)findViewById(R.id.layoutl5);
		layoutl6=(RelativeLayout)findViewById(R.id.layoutl6);
		layoutl7=(RelativeLayout)findViewById(R.id.layoutl7);
		
		layoutl1.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout3.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl2.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl3.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl4.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl5.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl6.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layoutl7.setOnTouchListener(ButtonTouch.backOnTouchListener);
		
		layoutl3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,MsgShow.class);
				MemberCenter.this.startActivity(NextInt);
			}
			//我的信息
			
		});	
		layoutl4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,MyFuncTab.class);
				MemberCenter.this.startActivity(NextInt);
			}
			//我发表的功能
			
		});	
		layoutl5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,MyFaver.class);
				MemberCenter.this.startActivity(NextInt);
			}
			//我收藏的功能
			
		});		
		layoutl2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,BackupCon.class);
				MemberCenter.this.startActivity(NextInt);
			}
			//我的通讯录-备份通讯录
			
		});				
		ImageButton back=(ImageButton)findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MemberCenter.this.finish();
			}
			
		});
		
		//查看或上传头像功能
		but0=(ImageButton)findViewById(R.id.but0);
		but0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		but0.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,SimpleView.class);
				MemberCenter.this.startActivity(NextInt);
			}
			
		});				
		// Opens the editor with the current signature; code 8 comes back as the result code and
		// onActivityResult copies Gobal.returnstring into text2. text2 is assigned further down,
		// but the listener reads it only at click time, after onCreate has finished.
		layout0.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
	    		Bundle SendStr =new Bundle();
	    		SendStr.putInt("requestcode",8);
	    		SendStr.putString("title","个性签名");
	    		SendStr.putString("text",text2.getText().toString());
	    		NextInt.putExtras(SendStr);    		
				NextInt.setClass(MemberCenter.this,ModiView.class);
				MemberCenter.this.startActivityForResult(NextInt,1);
			}
			
		});
		// Sends the raw tag string kept in the tags field; result code 21 makes onActivityResult
		// rebuild every chip.
		layout3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
	    		Bundle SendStr =new Bundle();
	    		SendStr.putInt("requestcode",21);
	    		SendStr.putString("title","个人标签");
	    		SendStr.putString("text",tags);
	    		NextInt.putExtras(SendStr);    		
				NextInt.setClass(MemberCenter.this,ModiView.class);
				MemberCenter.this.startActivityForResult(NextInt,1);
			}
			
		});
		// Code 9 routes the edited introduction back into text4.
		layoutl7.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
	    		Bundle SendStr =new Bundle();
	    		SendStr.putInt("requestcode",9);
	    		SendStr.putString("title","介绍");
	    		SendStr.putString("text",text4.getText().toString());
	    		NextInt.putExtras(SendStr);    		
				NextInt.setClass(MemberCenter.this,ModiView.class);
				MemberCenter.this.startActivityForResult(NextInt,1);
			}
			
		});		
		
		layout0.setOnTouchListener(ButtonTouch.backOnTouchListener);	
		text2=(TextView)findViewById(R.id.text2);
		
		text3=(TextView)findViewById(R.id.text3);
		// onActivityResult treats result code 12 as a submitted verification request and switches
		// this link off.
		text3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,MemberIn.class);
				MemberCenter.this.startActivityForResult(NextInt,1);
			}
			
		});
		text4=(TextView)findViewById(R.id.text4);
		text5=(TextView)findViewById(R.id.text5);
		text6=(TextView)findViewById(R.id.text6);
		text1=(TextView)findViewById(R.id.text1);
		text0=(TextView)findViewById(R.id.text0);
		
		titletext1=(TextView)findViewById(R.id.titletext1);
		titletext1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent NextInt=new Intent();
				NextInt.setClass(MemberCenter.this,NameCard.class);
				MemberCenter.this.startActivity(NextInt);
				//名片
			}
			
		});			
		// The loading indicator raised here is dismissed by Gobal.pdcancel at the start of
		// onPostExecute, whatever the request's outcome.
		Gobal.pd(this,"加载");			
		new SQLAsynTask().execute();
	}
	
	
	
	
	/**
	 * Fetches the profile for the current session id in doInBackground and applies it to the views
	 * in onPostExecute; the two share the reply through backString.
	 */
	private class SQLAsynTask extends AsyncTask<Integer,Integer,Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			String url=Gobal.ConnUrl+"data.php?type=user&op=info&session_id="+Gobal.sessionid;
			SrvConn sc=new SrvConn();		
			backString=sc.getJson(url);
			JSONObject mainStr = null;
			// Stays -1 when the reply is not valid JSON or has no integer "state", and
			// onPostExecute then leaves the views unchanged.
			int state=-1;
			
			try {				
				mainStr = new JSONObject(backString);
				//返回0表示正常结果
				state=mainStr.getInt("state");				
			
			} catch (JSONException e) {
				e.printStackTrace();
			}				
			return state;
		}
		@Override
		protected void onPostExecute(Integer result) {
			Gobal.pdcancel();
			try {				
				// Only state 0 fills the screen. The reply is parsed again because doInBackground
				// returns just the state. A missing field throws JSONException, which stops
				// filling at that point and keeps the fields already set.
				if (result==0){//返回值为0表示成功
					JSONObject mainStr = new JSONObject(backString);
					text0.setText(mainStr.getString("realname"));
					text1.setText(mainStr.getString("area"));
					text2.setText(mainStr.getString("person_sign"));
					text4.setText(mainStr.getString("summary"));
					
					//标签写下去
					Loadtags(mainStr.getString("user_tags"));
					
					canedit=mainStr.getString("can_edit_realname");
					
					// When check is 0, no verification has been requested: the apply link text3
					// shows and text5 is hidden. A positive value shows the server's check_text,
					// and a negative one shows the under-review text.
					if (mainStr.getInt("check")==0){//还没申请实名验证
						text3.setVisibility(View.VISIBLE);
						text5.setVisibility(View.GONE);
					}else{//申请实名验证了
						if (mainStr.getInt("check")>0){
							text5.setText(mainStr.getString("check_text"));
						}else{
							text5.setText("申请审核中");
						}
					}					
			         
			        // getString returns a JSON null as the text "null", so both an empty and a
			        // null icon skip the image load.
			        if (!mainStr.getString("icon").equals("")&&	!mainStr.getString("icon").equals("null")){
				        String ImageUrl=Gobal.ConnUrl+mainStr.getString("icon");		        
				        
						asyncImageLoader  = new AsyncImageLoader(MemberCenter.this);					
				    	// Returns a cached drawable at once when one exists. Otherwise the
				    	// callback later looks up the view whose id matches the tag "1", which is
				    	// img.
				    	Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(1),ImageUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,String tag) {
								ImageView imageViewByTag = (ImageView) findViewById(Integer.valueOf(tag));//使用.id
								if (imageViewByTag!=null&imageDrawable!=null) {//不等空或为图片格式
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
						if (cachedImage != null){
							img.setImageDrawable(cachedImage);
						}			    
			        }
			        //end of get imgs
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
	}
	/**
	 * Turns a tag string such as ["a","b"] into coloured chips in layout3. It strips brackets and
	 * double quotes, splits on ASCII or full-width commas, and stops at the first empty piece, so
	 * an empty string adds nothing. Chips are placed in rows by a rough budget of 15 characters
	 * per row.
	 */
	void Loadtags(String stags){
		
		tags=stags;
		//设置标签功能
		
		int strcount =0;
		
		String string=stags.replace("[","").replace("]","").replace("\"","");
		// This local array hides the field of the same name, and the field keeps the unsplit
		// input.
		String[] tags = string.split(",|，");
		chkid=1;
		// 遇到第一个空标签即停止
		for(int i=0;i<tags.length && !tags[i].equals("");i++){
				
				Log.v("biz",tags[i]);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				if (i==0){
					
					// The first chip sits to the right of the title view titletext8, and 7 stands
					// in for the title's width in characters. For tags "ab", "cdefgh", "ijklmn",
					// the first gives 7+2=9. The second gives 9+6=15, which is not over 15, so it
					// stays on the row. The third gives 15+6=21, so it wraps below chip 2 and the
					// count restarts at 6.
					strcount=7+tags[i].length();
					params.addRule(RelativeLayout.RIGHT_OF, R.id.titletext8);
					params.setMargins(3,2,3,5);
				}else{					
					
					if ( (strcount+tags[i].length())>15){//下一行
						// BELOW without RIGHT_OF puts the wrapped chip at the left edge under the
						// previous chip; that chip's id is chkid-1 because chkid is raised after
						// each setId.
						params.addRule(RelativeLayout.BELOW, chkid-1);
						strcount=tags[i].length();
						params.setMargins(3,2,3,5);
					}else{
						params.addRule(RelativeLayout.RIGHT_OF, chkid-1);
						params.addRule(RelativeLayout.ALIGN_TOP, chkid-1);
						strcount=strcount+tags[i].length();
						params.setMargins(3,0,3,5);
					}
				}
				RelativeLayout taglayout = new RelativeLayout(this);
				taglayout.setId(chkid);
				chkid++;
				taglayout.setLayoutParams(params);
				// Backgrounds cycle through three shapes by position: chips 0, 3, 6… share the
				// first, 1, 4… the second, and 2, 5… the third.
				if ((i%3)==0){
					taglayout.setBackgroundResource(R.drawable.tagsshape0);
				}
				if ((i%3)==1){
					taglayout.setBackgroundResource(R.drawable.tagshape1);
				}
				if ((i%3)==2){
					taglayout.setBackgroundResource(R.drawable.tagsshape2);
				}				
				tx =new TextView(this);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				tx.setLayoutParams(params);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tx.setTextColor(Color.WHITE);
				tx.setText(tags[i]);
				taglayout.addView(tx);
				layout3.addView(taglayout);
				
				
		}	
		
	}
	protected void onActivityResult(int requestCode,int resultcode, Intent data){
		
		// Branches on the result code, not the request code, so each editor must finish with its
		// code as the result. A cancelled editor returns 0, which matches no case and changes
		// nothing.
		switch(resultcode){	
			case(8):
				text2.setText(Gobal.returnstring);
				break;
			case(9):
				text4.setText(Gobal.returnstring);
				break;	
			case(21):
				//标签
				layout3.removeAllViewsInLayout();
				
				//还得加个标题栏
				
				TextView tt=new TextView(this);
				tt.setId(R.id.titletext8);
				tt.setText("个人标签:");
				tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tt.setPadding(5, 5, 5, 5);
				tt.setTextColor(Color.parseColor("#0066CC"));
				layout3.addView(tt);
				Loadtags(Gobal.returnstring);		
				break;	
			case(11):
				Gobal.showDialog("上传成功", "提示", this);
				break;
			case(12):
				//申请实名认证功能，返回值成功则显示申请成功了
				
				text3.setVisibility(View.GONE);
				text5.setVisibility(View.VISIBLE);
				text5.setText("申请审核中");
										
				
				break;		
		}		
	}	
}
