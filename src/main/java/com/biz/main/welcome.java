package com.biz.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.biz.func.FirstCome;
import com.biz.server.GoMain;

//启动页 记录屏幕大小与版本号 启动推送服务 进入引导页
public class welcome extends Activity {
	private static boolean started = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Gobal.scwidth = dm.widthPixels;
		Gobal.scheight = dm.heightPixels;
		try {
			Gobal.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		if (!started) {
			started = true;
			startService(new Intent(this, GoMain.class));
		}
		startActivity(new Intent(this, FirstCome.class));
		finish();
	}
}
