/*
 * Hosts a menu screen of image buttons that open other screens. Member screens are chosen by
 * whether Gobal.sessionid is empty, and most large buttons open MainTab with a PageNum extra; the
 * rest lead to about, settings, cache clearing and an exit prompt. Each time the screen resumes,
 * MsgAsynTask asks the server how many messages arrived since the time stored under "lasttime" in
 * the default shared preferences; if there are any, it shows MsgAsk and stores the server's new
 * time. Cache clearing runs SQLAsynTask behind the progress dialog held in pd, and the task
 * cancels that dialog when done. The options menu repeats several of these actions and adds a
 * check of the server version.
 */
package com.biz.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
import com.biz.msg.MsgShow;
import com.biz.reg.Login;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreWin8 extends Activity {

	/**
	 * Eight large buttons; every one except morebutton0 opens MainTab with its own PageNum.
	 */
	ImageButton morebutton0;
	ImageButton morebutton1;
	ImageButton morebutton2;
	ImageButton morebutton3;
	ImageButton morebutton4;
	ImageButton morebutton5;
	ImageButton morebutton6;
	ImageButton morebutton7;
	
	/**
	 * Five small buttons for about, messages, settings, cache clearing and exit, in that order.
	 */
	ImageButton morelit0;
	ImageButton morelit1;
	ImageButton morelit2;
	ImageButton morelit3;
	ImageButton morelit4;
	
	/**
	 * Raw JSON reply of the latest message-count request, written in MsgAsynTask.doInBackground.
	 */
	String backString = "";
	/**
	 * Server-supplied time from the "data" field, persisted as "lasttime" only when the count is
	 * positive, so the next query counts from that point.
	 */
	String savelasttime = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.morewin8);
        
        // Every lookup and listener sits in one try, so any exception during setup ends the
        // process through System.exit(0). One example is a null from findViewById when the layout
        // lacks an id.
        try{
        	morebutton0 = (ImageButton) findViewById(R.id.morebutton0);
        	morebutton1 = (ImageButton) findViewById(R.id.morebutton1);
        	morebutton2 = (ImageButton) findViewById(R.id.morebutton2);
        	morebutton3 = (ImageButton) findViewById(R.id.morebutton3);
        	morebutton4 = (ImageButton) findViewById(R.id.morebutton4);
        	morebutton5 = (ImageButton) findViewById(R.id.morebutton5);
        	morebutton6 = (ImageButton) findViewById(R.id.morebutton6);
        	morebutton7 = (ImageButton) findViewById(R.id.morebutton7);
        	morelit0 = (ImageButton) findViewById(R.id.morelit0);
        	morelit1 = (ImageButton) findViewById(R.id.morelit1);
        	morelit2 = (ImageButton) findViewById(R.id.morelit2);
        	morelit3 = (ImageButton) findViewById(R.id.morelit3);
        	morelit4 = (ImageButton) findViewById(R.id.morelit4);
    		
        	// All thirteen buttons share the single touch listener from ButtonTouch.
        	morebutton0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton1.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton2.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton3.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton4.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton5.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton6.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morebutton7.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	
        	morelit0.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morelit1.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morelit2.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morelit3.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        	morelit4.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
  		
        	morebutton0.setOnClickListener(new Button.OnClickListener(){

            	public void onClick(View arg0) {
            		// An empty session id routes to Login; any other value opens MemberCenter
            		// directly.
            		if(Gobal.sessionid.equals("")){
            		Intent NextInt = new Intent();
            		NextInt.setClass(MoreWin8.this,Login.class);
            		MoreWin8.this.startActivity(NextInt);
            		}else{
            			Intent NextInt = new Intent();
                		NextInt.setClass(MoreWin8.this,MemberCenter.class);
                		MoreWin8.this.startActivity(NextInt);
            		}

          		}
        	});
        	
        	morebutton1.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		// MainTab receives its tab through the PageNum extra; morebutton1 to
             		// morebutton7 pass 4, 5, 6, 1, 0, 3 and 2 respectively, all with request code
             		// 1.
             		SendStr.putInt("PageNum",4);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morebutton2.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		SendStr.putInt("PageNum",5);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morebutton3.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		SendStr.putInt("PageNum",6);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});

        	morebutton4.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		SendStr.putInt("PageNum",1);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morebutton5.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		
             		SendStr.putInt("PageNum",0);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morebutton6.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		
             		SendStr.putInt("PageNum",3);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morebutton7.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		Bundle SendStr = new Bundle();
             		
             		SendStr.putInt("PageNum",2);
             		NextInt.putExtras(SendStr);
             		NextInt.setClass(MoreWin8.this,MainTab.class);
             		startActivityForResult(NextInt,1);
        		}
        	});
        	
        	morelit0.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		NextInt.setClass(MoreWin8.this,About.class);
             		startActivity(NextInt);
        		}
        	});
        	
        	morelit1.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
            		// Without a session id, a login prompt is passed to Gobal.to and the user is
            		// sent to Login instead of MsgShow.
            		if(Gobal.sessionid.equals("")){
            			Gobal.to(MoreWin8.this, "请先登陆!");
            			Intent NextInt = new Intent();
             			NextInt.setClass(MoreWin8.this,Login.class);
             			startActivity(NextInt);
            		}else{
            			Intent NextInt = new Intent();
             			NextInt.setClass(MoreWin8.this,MsgShow.class);
             			startActivity(NextInt);
            		}
        		}
        	});
        	
        	morelit2.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			Intent NextInt = new Intent();
             		NextInt.setClass(MoreWin8.this,Setting.class);
             		startActivity(NextInt);
        		}
        	});

        	morelit3.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			// pd must be assigned before the task starts, because
        			// SQLAsynTask.onPostExecute cancels it; the dialog is indeterminate and stays
        			// up until then.
        			pd=ProgressDialog.show(MoreWin8.this, "提示", "正在清空缓存，请稍候", true);
        			new SQLAsynTask().execute();
        		}
        	});
        	
        	morelit4.setOnClickListener(new Button.OnClickListener(){

        		public void onClick(View arg0) {
        			// Exit asks for confirmation first. Confirming kills the app's own process by
        			// pid rather than finishing this activity, so every activity in that process
        			// goes with it.
        			AlertDialog.Builder builder = new AlertDialog.Builder(MoreWin8.this);
               	 	builder.setMessage("确定要退出吗?");
               	 	builder.setTitle("提示");
               	 	builder.setPositiveButton("确认", 
               			 new android.content.DialogInterface.OnClickListener() 
               	 		{    public void onClick(DialogInterface dialog, int which)
               	 			{ 
               	    		dialog.dismiss(); 
               	    		int pid=android.os.Process.myPid();
               	    		android.os.Process.killProcess(pid);
               	    		} 	   
               	 		});
               	 	builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() 
                            {
                                public void onClick(DialogInterface dialog, int which) 
                                { 
                                    dialog.dismiss(); 
                                } 
                                      
                    });
               	 	builder.create().show();
        		}
        	});
        }catch(Exception e){
        	System.exit(0); 
        }
         
    }
    /**
     * Progress dialog created by the cache-clear button and cancelled by SQLAsynTask; it stays
     * null until that button is first pressed.
     */
    ProgressDialog pd;
    /**
     * Fetches the new-message count on a worker thread, then prompts the user and advances the
     * stored last time on the UI thread.
     */
    private class MsgAsynTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Empty on first run, before any time has been stored; the value is URL-encoded before
            // it is appended to the query.
            String lasttime = sp.getString("lasttime", "");//得到存储的最后时间
        	String url = Gobal.ConnUrl + "data.php?type=user&op=user_pm_new_count&session_id=" + Gobal.sessionid + "&last_time=" + URLEncoder.encode(lasttime);
        	SrvConn sc = new SrvConn();
    		// The raw reply goes into the field backString rather than a local.
    		backString = sc.getJson(url);
    		Log.v("biz backstate=", url);
    	    // Stays -1 if the reply is not valid JSON or has no integer "count". If only "data" is
    	    // missing, the count is still kept but savelasttime keeps its previous value.
    	    int state = -1;
    	   
	        try {
				JSONObject mainStr=new JSONObject(backString);
				state = mainStr.getInt("count")  ;
				savelasttime = mainStr.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

        	return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	// Only a positive count acts. For example, a count of 3 shows MsgAsk and saves
        	// savelasttime under "lasttime", while 0 or -1 leaves the stored time unchanged, so
        	// the next resume asks from the same point again.
        	if(result > 0){
        		MsgAsk();
        		//把时间都存储在内部
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");     
        		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
        		formatter.format(curDate); 
        		SharedPreferences.Editor editor = sp.edit();
        		// The stored value is the server's "data" string, and commit writes it
        		// synchronously.
        		editor.putString("lasttime", savelasttime);   
        		editor.commit();
        		
        	}
        	
        }
    }
    
    /**
     * Removes the local database file and the image folder's entries off the UI thread, then
     * dismisses pd.
     */
    private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
        	// getDatabasePath only resolves the path; delete removes Biz.db if it is present, and
        	// its boolean result is ignored.
        	File file = MoreWin8.this.getDatabasePath("Biz.db");  
    		file.delete();
    		File f = new File(Environment.getExternalStorageDirectory()+ "/DCIM/bizplus/"); 
    		
    		// the image cache directory may not exist
    		if(f.list() != null){
    			Log.v("ic", String.valueOf(f.list().length));
    			// count is fixed from the first listing. Each pass lists the folder again and
    			// deletes the entry that is now first; for example, with three files, three passes
    			// each remove the head of a shrinking listing.
    			int count = f.list().length;
    			for(int i = 0; i < count; i++){
        			File delfile=new File(Environment.getExternalStorageDirectory()+ "/DCIM/bizplus/" + f.list()[0]); 
        			delfile.delete();
        		}
    		}
    		
        	// Always 0, so onPostExecute takes its first branch and cancels the dialog.
        	return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	if(result == 0){
        		pd.cancel();
        	}else{
        		pd.cancel();
        	}
        }
    }
     
    /**
     * Shows a two-button dialog in which confirming opens MsgShow and cancelling only closes it;
     * it is called from MsgAsynTask.onPostExecute on the UI thread.
     */
    public void MsgAsk(){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(MoreWin8.this);
    	 builder.setMessage("你的新的消息,请点击确认查看!");
    	 builder.setTitle("提示");
    	 builder.setPositiveButton("确认", 
    			 new android.content.DialogInterface.OnClickListener() 
    	 		{    public void onClick(DialogInterface dialog, int which)
    	 			{ 
    	    		dialog.dismiss(); 
    	    		Intent NextInt = new Intent();
					NextInt.setClass(MoreWin8.this,MsgShow.class);
            		startActivity(NextInt);
    	    		} 	   
    	 		});
    	 builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    { 
                        dialog.dismiss(); 
                    } 
                          
        });
    	 builder.create().show();
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check keeps a held back key from stacking several exit dialogs;
        // confirming kills the process just as the exit button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
              AlertDialog.Builder builder = new AlertDialog.Builder(MoreWin8.this);
              builder.setMessage("确定要退出吗?");
              builder.setTitle("提示");
              builder.setPositiveButton("确认", 
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss(); 
                    int pid=android.os.Process.myPid();
                	android.os.Process.killProcess(pid);
                    }
                }); 
              builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() 
                  {
                      public void onClick(DialogInterface dialog, int which) 
                      { 
                          dialog.dismiss(); 
                      } 
                            
          });
           builder.create().show();
       }
	// false is returned for every key, including back after its dialog is shown.
	return false;
  }

	/**
	 * Item ids 2 to 7 added here are the cases handled in onOptionsItemSelected; the third
	 * argument sets their display order from 1 to 6.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
        
	menu.add(0,2,1,"个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
	menu.add(0,3,2,"我的活动").setIcon(android.R.drawable.ic_dialog_map);
    menu.add(0,4,3,"我的收藏").setIcon(android.R.drawable.ic_dialog_info);
    menu.add(0,5,4,"检查更新").setIcon(android.R.drawable.ic_menu_share);
    menu.add(0,6,5,"设置").setIcon(android.R.drawable.ic_menu_manage);
    menu.add(0,7,6,"退出").setIcon(android.R.drawable.ic_lock_power_off);
      return true;
      
    }
    public boolean onOptionsItemSelected(MenuItem item){
	// One Intent is shared by all cases, and only the branch taken sets its class.
	Intent NextInt = new Intent();
        switch(item.getItemId()){
            case 3:

            	NextInt.setClass(MoreWin8.this,MyFuncTab.class);
        		startActivity(NextInt);
                break;
            case 4:
            	
            	NextInt.setClass(MoreWin8.this,MyFaver.class);
        		startActivity(NextInt);
                break;
            case 5:

            	// The version request runs on a new plain Thread, keeping the network call off the
            	// UI thread.
            	new Thread() { public void run() {
            	String versionName = Gobal.version;
        		
        		try {
        			// When Gobal.GetNetState returns false, nothing is fetched and no message is
        			// given.
        			if(Gobal.GetNetState(MoreWin8.this)){
        				//获得云端版本号:start
            			String JsonString = "";
            			SrvConn conn = new SrvConn();
						JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
				        JSONObject mainStr=new JSONObject(JsonString);
						// Gobal.isNewer receives the server's "ver" first and the local
						// Gobal.version second, and its result picks which message goes to
						// Gobal.to.
						Log.v(mainStr.getString("ver"), versionName);
						//获得云端版本号:end
						
						//与云端版本号比较
						if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
							Gobal.to(MoreWin8.this, "检测到有新版本,请转到设置界面更新软件!");
						}else{
							Gobal.to(MoreWin8.this, "你的 商+ 是最新版本");
						}
        			}

				} catch (JSONException e) {
					// Only JSONException is caught; an unparsable reply just prints the trace and
					// no message is given.
					e.printStackTrace();
				}
            	} }.start();
                break;
            case 6:
            	
                NextInt.setClass(MoreWin8.this,Setting.class);
        		startActivity(NextInt);
                break;
            case 7:
            	
            	// Same confirm-then-kill exit as the exit button and the back key.
            	AlertDialog.Builder builder = new AlertDialog.Builder(MoreWin8.this);
           	 	builder.setMessage("确定要退出吗?");
           	 	builder.setTitle("提示");
           	 	builder.setPositiveButton("确认", 
           			 new android.content.DialogInterface.OnClickListener() 
           	 		{    public void onClick(DialogInterface dialog, int which)
           	 			{ 
           	    		dialog.dismiss(); 
           	    		int pid=android.os.Process.myPid();
           	    		android.os.Process.killProcess(pid);
           	    		} 	   
           	 		});
           	 	builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            { 
                                dialog.dismiss(); 
                            } 
                                  
                });
           	 	builder.create().show();
                 break;
            case 2:
            	// Mirrors morebutton0: a non-empty session id opens MemberCenter, and otherwise
            	// Login opens.
            	if(!Gobal.sessionid.equals("")){
            		NextInt.setClass(MoreWin8.this,MemberCenter.class);
                	startActivity(NextInt);
            	}else{
	        		NextInt.setClass(MoreWin8.this,Login.class);
	        		startActivity(NextInt);
            	}
                break;
        }
        return false;
    }
	
    /**
     * Pairs with onResume to report the pause to MobclickAgent.
     */
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    protected void onResume() {
		super.onResume();
		// A fresh task is created here because an AsyncTask instance can run only once, so the
		// message check repeats on every return to this screen.
		new MsgAsynTask().execute();
		MobclickAgent.onResume(this);
	}
}
