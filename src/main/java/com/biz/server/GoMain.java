/*
 * Background service that keeps polling the server for push messages and posts a notification for
 * each one it gets. The polling loop runs on the thread held in poll and keeps the last message
 * time in the default SharedPreferences under "time". Each round sends that time as last_time. A
 * state-0 reply stores the reply's time, so the next round asks only for newer messages, and then
 * posts a notification whose intent opens PushWebView with the message's node and type. Rounds are
 * spaced by timer milliseconds. Interrupting the thread ends the loop, because the
 * InterruptedException from a sleep reaches the outer catch.
 */
package com.biz.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.biz.main.Gobal;
import com.biz.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GoMain extends Service{ 
	 
	/**
	 * The pause between rounds in milliseconds; it is public and static and is read at each sleep,
	 * so a change takes effect from the next round.
	 */
	public static int timer = 3000;
	Thread poll; // the one polling loop, stopped at onDestroy
	  
	public void onCreate() { 
		super.onCreate();  
		Log.v("startBG","onCreate");
	}  
	
	public IBinder onBind(Intent intent) {  
		return null;  
	} 
	
	public void onStart(Intent intent, int startId){  
		super.onStart(intent, startId);  
		Log.v("startBG","onStart"); 	
		// The first onStart starts the polling loop on a new thread; later ones find it running.
		if (poll != null) return;
		(poll = new Thread(){
			public void run(){
				try{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  

					while (true) {
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
						formatter.format(curDate);    

						// The preferences are read again each round so the time saved in the
						// previous round is used; on the first run the default "" is sent as
						// last_time.
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						String time = sp.getString("time", "");

						String sCurrentLine = "";
						String sTotalString = "";

						try {

							URL l_url = new URL(Gobal.ConnUrl + "data.php?type=syspar&op=get_push&last_time="+ URLEncoder.encode(time));
							Log.v("startBG",Gobal.ConnUrl + "data.php?type=syspar&op=get_push&last_time="+ time);
							// Create Connection
							HttpURLConnection l_connection = (HttpURLConnection) l_url.openConnection();
							// Both timeouts are 10 seconds; a timeout raises an IOException, which
							// the inner catch handles like any other bad reply.
							l_connection.setConnectTimeout(10 * 1000);
							l_connection.setReadTimeout(10 * 1000);
							InputStream l_urlStream = l_connection.getInputStream();
							BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream));
							while ((sCurrentLine = l_reader.readLine()) != null) {
								sTotalString += sCurrentLine;
							}
							Log.v("startBG",sTotalString);	
							
							JSONObject mainStr;
							mainStr = new JSONObject(sTotalString);
							// Only state 0 produces a notification; any other state just waits one
							// interval and asks again.
							if(mainStr.getInt("state")==0){
								String gettime = mainStr.getString("time");
								String node = mainStr.getString("node");
								String type = mainStr.getString("type");
								String title = mainStr.getString("title");
						        
								SharedPreferences.Editor editor = sp.edit();
								// The server's time is saved before the notification is posted, so
								// the same message is not requested again next round.
								editor.putString("time", gettime);
								editor.commit();

								Intent NextInt = new Intent();  
								Bundle SendStr = new Bundle(); // 新建一个 Bundle 用来保存需要传输的数据
								SendStr.putString("id", node);
								SendStr.putString("type", type);
								NextInt.putExtras(SendStr); // 将数据加入到 Intent
								// The id and type extras are the ones PushWebView.onCreate reads
								// to build its page URL.
								NextInt.setClass(GoMain.this, PushWebView.class);  
								NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon)
										.setTicker("你有新的消息").setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText("")
										.setContentIntent(PendingIntent.getActivity(GoMain.this, 0,NextInt, PendingIntent.FLAG_UPDATE_CURRENT)).getNotification();
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								notification.defaults |= Notification.DEFAULT_SOUND;
								// The fixed id 1 makes each new message replace the previous
								// notification instead of adding another one.
								manager.notify(1, notification);
							}
							Log.v("startBG","noti ok");
							Thread.sleep(timer);
						
						}catch (IOException | JSONException e){ // a bad reply: ask again next round
							Log.v("startBG",e.getMessage());
							Thread.sleep(timer);
						}
					
					}
				}catch(Exception e){ 
					Log.v("startBG",String.valueOf(e)); // an interrupted sleep may carry no message
				}
            }
		}).start();

	}  
	
	public void onDestroy(){  
		super.onDestroy();  
		Log.v("startBG","onDestroy");  
		if (poll != null) poll.interrupt(); // ends the loop's sleep
	} 

}
