/*
 * Wraps a Context to report whether the device currently has a connected active network.
 */
package com.biz.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNet {
 private Context context;
 public CheckNet(Context context){
     this.context = context; 
 }
  /**
   * 检测网络是否可用
   */
  public boolean GetNetState() {
      // Any exception during the lookup, such as when no active network info is returned, is
      // swallowed and the result stays false.
      boolean netState = false;
      try {
          ConnectivityManager nw = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          final NetworkInfo netinfo = nw.getActiveNetworkInfo();
          if (netinfo.isConnected()) {
          	netState = true; 
          }
      } catch (Exception ex) {
      }
      return netState;
  }
}
