/*
 * Process-wide static state plus small UI helpers. It holds the server base URL, login and session
 * fields read by Feedback, screen size and flags. The helpers cover dp conversion, connectivity
 * checks, toasts from any thread, version comparison, one-button alert dialogs and one shared
 * progress dialog. All values live only as long as the process.
 */
package com.biz.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Gobal {
	public static String ConnUrl = "http://www.appserver.example/";//域名
	public static boolean NetOn = true;
	public static String mobi = "";
	public static String pwd = "";
	public static String nickname = "";
	public static String realname = "";
	public static String sessionid ="";
	public static String tempsessionid ="";
	public static String  returnstring = "";
	public static int  scwidth =0;
	public static int  scheight= 0;
	public static String  orgid ="";
	public static String  entid= "";
	public static String  tabcid ="";
	public static String  version = "";
	public static boolean msgshowrl= true;
	public static String[] funclist;
	public static boolean hidepic;
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 7dp at density 1.5
	 * gives 10.5 + 0.5 = 11.0, so 11.
	 */
	public static int dip2px(Context context, float dipValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dipValue * scale + 0.5f);  
	} 
	
	 /**
	  * Returns true only when an active network reports it is connected. With no active network,
	  * getActiveNetworkInfo returns null; the resulting exception is caught and false is returned.
	  */
	 public static boolean GetNetState(Context context){
			boolean netOn=false;  
			try{ 
		          ConnectivityManager nw = (ConnectivityManager) context
		                        .getSystemService(Context.CONNECTIVITY_SERVICE);  
                  NetworkInfo netinfo = nw.getActiveNetworkInfo();  
                  if (netinfo.isConnected()) {  
                  netOn=true;  
                  }  
	         }catch(Exception e) {  
			}  
			return netOn;
	 }
	 /**
	  * The posted runnable calls this method again on the main thread, where the looper check
	  * passes and the long toast is shown.
	  */
	 public static void to(final Context context, final String s) {
			if (Looper.myLooper() != Looper.getMainLooper()) {  //后台线程里交给主线程显示
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						to(context, s);
					}
				});
				return;
			}
			Toast.makeText(context, s,Toast.LENGTH_LONG).show();
	 }

	 //版本号逐段按数字比较, ver 比 local 新时为 true ("1.10" 比 "1.9" 新)
	 public static boolean isNewer(String ver, String local) {
			// A missing segment counts as "0", so "1.0" against "1" compares equal and returns
			// false. Segments of 1 to 18 digits fit in a long and compare numerically; any other
			// segment, such as "2a", falls back to string order.
			String[] a = ver.split("\\."), b = local.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
				int c = x.matches("\\d{1,18}") && y.matches("\\d{1,18}") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
				if (c != 0) {
					return c > 0;
				}
			}
			return false;
	 }
	 
	 public static void showDialog(String mess,String title,Context context){
			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(mess)
			.setNegativeButton("确定", new  android.content.DialogInterface.OnClickListener() {
		            public void  onClick(DialogInterface   dialog, int  which) {
		 
		            }
		        })
		        .show();
		}
	 
	 /**
	  * type is parsed as an int and used as an index: "1" gives the second entry and "0" gives "".
	  * Non-numeric text throws NumberFormatException, and a value outside 0 to 6 throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 public static String  GetFuncType(String type){
		String[] typelist = {"","所有活动","推荐活动","已报名活动","已关注活动","正在进行","即将进行",};
		return typelist[Integer.valueOf(type)];
	 }
	 
	 /**
	  * Only one progress dialog is tracked. A second pd call replaces the reference, so pdcancel
	  * dismisses only the latest one. Calling pdcancel before any pd call throws
	  * NullPointerException.
	  */
	 static ProgressDialog pd;
	 public static void pd(Context context,String msg){
		 pd = ProgressDialog.show(context, "正在"+msg,
				 "根据不同的通信网络状况，"+msg+"可能花费一些时间，请耐心等待……", true);
	 }
	public static void pdcancel(){
		pd.dismiss();
	}
}
