/*
 * Shows the app's home screen: a grid of twelve icon-and-label cells, a login status area, a
 * profile button, an exit button and an options menu whose items only show Toasts. onCreate builds
 * the grid from numbered drawable and string resources, wires every click handler, and then passes
 * the "result" extra to setlogin to set up the login area. Login state is shared through
 * Gobal.sessionid and Gobal.nickname, which the head button, grid cell 9 and onResume read.
 * onResume fills in the nickname whenever the session id is non-empty, so a login finished in
 * another screen shows up on return.
 */
package com.biz.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.reg.Login;
import com.biz.reg.ModiInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class bizGrid extends Activity {
	TextView name ;
	TextView set ;
	TextView clicklogin;
	ImageButton exit;
	ImageButton headbutton;
	/**
	 * Declared but not assigned or used in this class.
	 */
	ProgressDialog mpDialog;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.main);
        
        // The zoom animation runs on the whole decor view, so the entire window animates in, not
        // just the grid.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);		
		this.getWindow().getDecorView().startAnimation(anim);
       
        GridView gridview = (GridView) findViewById(R.id.gridview);        
        
        Intent NextIntent = this.getIntent();
	    // The starting Intent must carry extras with an int "result", since getExtras() is
	    // dereferenced directly; an absent key reads as 0, which setlogin treats as logged in.
	    int result = NextIntent.getExtras().getInt("result");
	     
	    //载入GRID数据
	    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	    int i = 1;
	    // Runs for i = 1 to 12, so the adapter holds exactly twelve cells and grid position p uses
	    // drawable gridicon(p+1) and string page(p+1); for example, position 9 shows gridicon10
	    // and page10.
	    for(; i < 13; i++)
	    {
	    	HashMap<String, Object> map = new HashMap<String, Object>();
		    // getIdentifier looks the resource up by name at run time, so each numbered drawable
		    // and string must exist; a missing string gives id 0 and getString then throws.
		    map.put("ItemImage", getResources().getIdentifier("gridicon"+i, "drawable", getPackageName()) );
		    
		    map.put("ItemText", getString(getResources().getIdentifier("page"+i, "string", getPackageName())));		    
		    lstImageItem.add(map);
	    }
	 
	    // Each map key is bound to the view id at the same index, so "ItemImage" fills
	    // R.id.ItemImage and "ItemText" fills R.id.ItemText in every night_item cell.
	    SimpleAdapter saImageItems = new SimpleAdapter(this,
	    													lstImageItem,
	    													R.layout.night_item,
	    													new String[] {"ItemImage","ItemText"},
	    													new int[] {R.id.ItemImage,R.id.ItemText});
	     
	    //添加并且显示
	    gridview.setAdapter(saImageItems);
	    // 添加消息处理
        gridview.setOnItemClickListener(new ItemClickListener());
        name = (TextView) findViewById(R.id.name);
        set = (TextView) findViewById(R.id.set);
        clicklogin = (TextView) findViewById(R.id.clicklogin);        
        exit = (ImageButton)findViewById(R.id.botbutton);
        headbutton = (ImageButton)findViewById(R.id.headbutton);
        headbutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The profile screen opens only when Gobal.sessionid is non-empty; otherwise the
				// tap does nothing.
				if(!Gobal.sessionid.equals("")){
					Intent NextInt = new Intent();
		        	NextInt.setClass(bizGrid.this, ModiInfo.class);
		        	startActivity(NextInt);
				}
			}        	
        });
        exit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(bizGrid.this);
				builder.setMessage("确定要退出吗?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming exit kills the app's own process instead of finishing the
						// Activity, so no further lifecycle callbacks run.
						int myPid = android.os.Process.myPid();
						android.os.Process.killProcess(myPid);
					}
				});
				// 否决按钮
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {		
						dialog.dismiss();			
					}
				});
				// 创建一个对话框
				AlertDialog alert = builder.create();
				// 显示对话框
				alert.show();
			}
        	
        });
        clicklogin.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent NextInt = new Intent();
	        	NextInt.setClass(bizGrid.this, Login.class);
	        	startActivity(NextInt);
				
			}
        	
        });
        setlogin(result);
    }
    /**
     * result 0 shows the nickname and hides the login link; any other value clears the name, shows
     * the link and shows the failure Toast.
     */
    public void setlogin(int result){
    	// -1 also opens the Login screen straight away, on top of the common handling below.
    	if(result == -1){
    		name.setText("");
    		clicklogin.setVisibility(View.VISIBLE);
    		// 弹出登陆界面
    		Intent NextInt = new Intent();
        	NextInt.setClass(bizGrid.this, Login.class);
        	startActivity(NextInt);
    	}
	    if(result == 0){
	    	name.setText(" "+Gobal.nickname);
	    	clicklogin.setVisibility(View.GONE);
	    }
	    else{
	    	name.setText("");
	    	clicklogin.setVisibility(View.VISIBLE);
	    	Toast.makeText(bizGrid.this, "登陆失败", Toast.LENGTH_LONG).show();
	    }   	
    }
    public boolean onCreateOptionsMenu(Menu menu) {
    	        // The third argument is the display order, not the id, so the menu lists 添加(5),
    	        // 保存(3), 发送(7), 详细(6), 删除(2), 帮助(4) with the item ids shown in brackets.
    	        menu.add(0, 2, 5, "删除").setIcon(android.R.drawable.ic_menu_delete);
    	        menu.add(0, 3, 2, "保存").setIcon(android.R.drawable.ic_menu_edit);
    	        menu.add(0, 4, 6, "帮助").setIcon(android.R.drawable.ic_menu_help);
    	        menu.add(0, 5, 1, "添加").setIcon(android.R.drawable.ic_menu_add);
    	        menu.add(0, 6, 4, "详细").setIcon(android.R.drawable.ic_menu_info_details);
    	        menu.add(0, 7, 3, "发送").setIcon(android.R.drawable.ic_menu_send);
    	  return true;
    } 
    public boolean onOptionsItemSelected(MenuItem item) {
 	   // Dispatches on the ids given in onCreateOptionsMenu; each id only shows a matching Toast.
 	   switch (item.getItemId()) {

 	        // 在这里，我们为每个菜单项都添加了显示一个Toast内容
 	        case 2:
 	        	Toast.makeText(this, "删除菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	        case 3:
 	            Toast.makeText(this, "保存菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	        case 4:
 	            Toast.makeText(this, "帮助菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	        case 5:
 	            Toast.makeText(this, "添加菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	        case 6:
 	            Toast.makeText(this, "详细菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	        case 7:
 	            Toast.makeText(this, "发送菜单被点击了", Toast.LENGTH_LONG).show();
 	            break;
 	       }
 	   return false;
    }
    @Override
    protected void onPause() {   
        super.onPause();   
    }   
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
        // Only the first down event of the back key opens the exit dialog; held-key repeats are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
        	//提示：记住返回键需要捕捉DOWN事件
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					int myPid = android.os.Process.myPid();
					android.os.Process.killProcess(myPid);
				}
			});
			// 否决按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {		
					dialog.dismiss();			
				}
			});
			// 创建一个对话框
			AlertDialog alert = builder.create();
			// 显示对话框
			alert.show();
       }       
        // false is returned on every path, including after the dialog has been shown.
        return false;

    }
   
   /**
    * Shows Msg in a single-button dialog titled "提示" that just closes when confirmed.
    */
   public void SetMsg(String Msg)
   {	
	    // 创建一个AlertDialog的对象
	    AlertDialog.Builder builder = new AlertDialog.Builder(bizGrid.this);
	 
	    // 设置对话框的内容文本
	    builder.setMessage(Msg);
	 
	    // 设置对话框的标题文本
	    builder.setTitle("提示");
	 
	    // 设置肯定按钮，也就是确定按钮，并注册监听
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	            dialog.dismiss();

	        }
	    });
	    // 创建一个对话框
	    AlertDialog alert = builder.create();
	    // 显示对话框
	    alert.show();
   }
   /**
    * Maps a grid position (0 to 11) to a screen: 0 to 6 open MainTab, 9 opens ModiInfo when a
    * session exists, and 7, 8, 10 and 11 show a placeholder message.
    */
   class ItemClickListener implements OnItemClickListener {
       public void onItemClick(AdapterView<?> parent,
                       View view, int position, long id) {
           @SuppressWarnings("unchecked")
		   HashMap<Object,Object> item=(HashMap<Object,Object>) parent.getItemAtPosition(position);
           //建立intent绑定到tabpage函数调用界面切换
           Intent NextInt = new Intent();
           //存入值
           Bundle SendStr = new Bundle();
           // MainTab receives the tapped position under "PageNum"; for example, tapping the third
           // cell sends PageNum 2.
           SendStr.putInt("PageNum", position);
           //绑定值
           NextInt.putExtras(SendStr);
	           // Every MainTab case starts the same Intent, so the page shown there is decided
	           // only by PageNum.
	           switch(position) {
	                  case 0:	                	 
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
	             		  startActivity(NextInt);	             		  
	             		  int sdk = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();	             		  
	                      break;
	                  case 1:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	
	             	 
	                      break;
	                  case 2:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	
	                	
	                      break;
	                  case 3:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	 
	                      break;
	                  case 4:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	 
	                	  
	                	 break;
	                  case 5:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	 
	             		 break;
	                  case 6:
	                	  NextInt.setClass(bizGrid.this, MainTab.class);              		  
		             	  startActivity(NextInt);		             	 
	                	 break;
	                  case 7:
	                	  SetMsg("秘密开发中...");
	                	 break;
	                  case 8:
	                	  SetMsg("秘密开发中...");
	                	 break;
	                  case 9:
	                	  // The same session check as the head button; without a session a prompt
	                	  // to log in is shown instead.
	                	  if(!Gobal.sessionid.equals("")){
		                	  NextInt.setClass(bizGrid.this, ModiInfo.class);
		                	  startActivity(NextInt);
	                	  }
	                	  else{
	                		  SetMsg("请先登陆!");
	                	  }
	                	  break;
	                  case 10:
	                	  SetMsg("秘密开发中...");
	                	 break;
	                  case 11:
	                	  SetMsg("秘密开发中...");
	                	 break;
	           }
       }
       
	} 
    @Override
    protected void onResume() {   
        super.onResume();   
        Log.v("biz",Gobal.mobi);
        // Only sets the logged-in view; with an empty session id the name text and link are left
        // as setlogin or an earlier resume set them.
        if(!Gobal.sessionid.equals("")){
       	 name.setText(Gobal.nickname);
	         clicklogin.setVisibility(View.GONE);
      }
    }
    
    /**
     * Returns true only when an active network reports connected, and shows a Toast on every false
     * result.
     */
    public boolean CheckNet(){
 	   boolean neterror = false;
 	   try{
 		   ConnectivityManager nw = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
 		   NetworkInfo netinfo = null;
 		   netinfo = nw.getActiveNetworkInfo();
 		   // If there is no active network, getActiveNetworkInfo gives null, this call throws, and
 		   // the catch below shows the Toast and returns false.
 		   if(!netinfo.isConnected()){
 			   neterror = false;
 			   Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
 		   }else{
 			   neterror = true;
 		   }
 	   }catch(Exception e){ 		   
 		   Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show(); 		   
 	   }
 	   
 	   return neterror;
    }   
}
