/*
 * Settings screen. onCreate wires each row to a click handler that opens another screen, clears or
 * checks the login held in Gobal.sessionid, flips one of two stored boolean preferences, or starts
 * an update. For an update, check() runs on a worker thread and asks the server for the latest
 * version and its download URL. If the server's version is newer, DownloadFileAsync writes
 * bizplus.apk to the external storage root behind a progress dialog. installAPK then opens the
 * file in the system installer, but only after matchesInstalledPackage confirms that it has this
 * app's package name and signatures.
 */
package com.biz.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.ButtonTouch;
import com.biz.reg.Login;
import com.biz.reg.modpassstep1;
import com.biz.reg.modtelstep1;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class Setting extends Activity {
	RelativeLayout layout0;
	RelativeLayout layout1;
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout layout4;
	RelativeLayout layout5;
	RelativeLayout layout6;
	RelativeLayout layout11;
	RelativeLayout layout12;
	RelativeLayout layout13;
	
	TextView open0;
	TextView open1;
	ImageButton back;
	
	/**
	 * Download address of the newer package. check() writes it on the update worker thread, and
	 * that same thread reads it right afterwards, so it holds the URL from the most recent server
	 * reply.
	 */
	String DownLoadURL= "";
	private ProgressDialog mProgressDialog;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds a dialog for this id only.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		open0 = (TextView) findViewById(R.id.open0);
		open1 = (TextView) findViewById(R.id.open1);
		
		// Both preferences default to true when never saved, so a fresh install shows 开 on both
		// labels. The labels must mirror the stored values, because the row handlers flip whatever
		// is stored, not what the label shows.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);  		
		Boolean hidenamecard=sp.getBoolean("hidenamecard", true);
		if(!hidenamecard){
			open0.setText("关");
		}else{
			open0.setText("开");
		}
		Boolean hidepic=sp.getBoolean("hidepic", true);
		if(!hidepic){
			open1.setText("关");
		}else{
			open1.setText("开");
		}
		
		
		
		back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);             
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout0 = (RelativeLayout) findViewById(R.id.lay0);
		layout1 = (RelativeLayout) findViewById(R.id.lay1);
		layout2 = (RelativeLayout) findViewById(R.id.lay2);
		layout3 = (RelativeLayout) findViewById(R.id.lay3);
		layout4 = (RelativeLayout) findViewById(R.id.lay4);
		layout5 = (RelativeLayout) findViewById(R.id.lay5);
		layout6 = (RelativeLayout) findViewById(R.id.lay6);

		layout11 = (RelativeLayout) findViewById(R.id.lay11);
		layout12 = (RelativeLayout) findViewById(R.id.lay12);
		layout13 = (RelativeLayout) findViewById(R.id.lay13);

		
		layout0.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout1.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout2.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout3.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout4.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout5.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout6.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout11.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout12.setOnTouchListener(ButtonTouch.backOnTouchListener);
		layout13.setOnTouchListener(ButtonTouch.backOnTouchListener);
		
		
		
		
		layout11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(Setting.this, modpassstep1.class);
				startActivity(NextInt);
			}
		});
		layout13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(Setting.this, BackupCon.class);
				startActivity(NextInt);
			}
		});
		
		layout12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty sessionid counts as logged out, so the user is sent to Login instead of
				// the phone-number change screen.
				if (Gobal.sessionid.equals("")) {
					Gobal.to(Setting.this,"请先登陆后再修改");
					Intent NextInt = new Intent();
					NextInt.setClass(Setting.this, Login.class);
					startActivity(NextInt);
				}else{
					Intent NextInt = new Intent();
					NextInt.setClass(Setting.this, modtelstep1.class);
					startActivity(NextInt);
				}
			}
		});
		
		layout0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logging out only clears the in-memory sessionid; this handler writes no
				// preference.
				Gobal.sessionid = "";
				Gobal.to(Setting.this,"帐号已注销");
			}
		});
		layout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Gobal.sessionid.equals("")) {
					Intent NextInt = new Intent();
					NextInt.setClass(Setting.this, Login.class);
					startActivity(NextInt);
				}else{
					Gobal.to(Setting.this,"帐号已登陆");
				}
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the stored value fresh on each tap and writes its inverse, so label and
				// preference stay paired. For example, stored true (shown 开) becomes false and 关.
				// commit() writes synchronously before the handler returns.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Setting.this);  
				Boolean hidenamecard=sp.getBoolean("hidenamecard", true);  
				if(!hidenamecard){
					open0.setText("开");
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hidenamecard", true);
					editor.commit();
				}else{
					open0.setText("关");
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hidenamecard", false);
					editor.commit();
				}
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Setting.this);  
				// Same toggle as the row above, for the hidepic key and the open1 label.
				Boolean hidepic=sp.getBoolean("hidepic", true);  
				if(!hidepic){
					open1.setText("开");
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hidepic", true);
					editor.commit();
				}else{
					open1.setText("关");
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hidepic", false);
					editor.commit();
				}
			}
		});
		layout4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check() fills DownLoadURL as a side effect, so it must run before the URL is
				// read. It asks the server, so it runs off the main thread; the download starts back on it.
				new Thread() { public void run() {
				if(check()==0){
					// Copied into a final local so the Runnable posted to the UI thread captures
					// the URL from this check, even if a later check rewrites the field.
					final String url=DownLoadURL;
					runOnUiThread(new Runnable() { public void run() {
					// AsyncTask.execute has to be called from the main thread, hence the
					// runOnUiThread hop.
					new DownloadFileAsync().execute(url);
					} });
				}else{
					Gobal.to(Setting.this, "已经是最新版本");
				}
				} }.start();
			}
		});
		layout5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(Setting.this, Feedback.class);
				startActivity(NextInt);
				
			}
		});
		layout6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(Setting.this, SoftShare.class);
				startActivity(NextInt);
			}
		});
		
	
	}
	/**
	 * Returns 0 only when the server's "ver" is newer than the installed versionName. It returns -1
	 * when they are equal or older, when there is no network, and on any exception.
	 */
	public int check(){
		int value=0;
		String versionName = null;
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			// Only versionName feeds the comparison below; versionCode is just logged.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String packageName = info.packageName;
			int versionCode = info.versionCode;
			versionName = info.versionName;
			Log.v(String.valueOf(versionCode),versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		try {
		CheckNet checknet=new CheckNet(this);
		// Without a network the server is not contacted, and DownLoadURL keeps its previous value.
		if(checknet.GetNetState()){
			SrvConn conn=new SrvConn();
			String JsonString = conn.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
			JSONObject mainStr = new JSONObject(JsonString);
			// The URL is stored before the versions are compared, so it is updated even when the
			// reply turns out not to be newer. A reply missing "url" or "ver" throws
			// JSONException, which yields -1.
			DownLoadURL=mainStr.getString("url");
			Log.v(mainStr.getString("ver"),versionName);
			// Compared part by part as numbers: "1.10" is newer than "1.9". A null versionName
			// makes isNewer throw, which gives -1.
			if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
				value=0;
			}else{
				value=-1;
			}
		}else{
			value=-1;
		}
		}catch(Exception e){
			value=-1;
		}
		
		
		return value;
			
	}
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:// 进度条的样式
			// Built when showDialog asks for this id. It cannot be cancelled with Back, so it
			// stays up until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("下载中...请稍候...");
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}

	}

	/**
	 * Downloads the URL passed to execute() into bizplus.apk at the external storage root, reports
	 * whole-number percentages to mProgressDialog, and hands the file to installAPK when done.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;

			try {

			URL url = new URL(aurl[0]);
			
			// This first connection is used only to read the Content-Length; the bytes themselves
			// come from the separate stream that url.openStream() opens below.
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// getting file length
			int lenghtOfFile = conexion.getContentLength();
			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(url.openStream());
				
			// Output stream to write file
			OutputStream output = new FileOutputStream(getSDPath() + "/"
					+ "bizplus.apk");

			byte data[] = new byte[1024];

			// A long, so total * 100 cannot overflow on files larger than about 21 MB, as an int
			// product would.
			long total = 0;

			while ((count = input.read(data)) != -1) {
				// Example: after 51,200 of 204,800 bytes the percentage is 51200 * 100 / 204800 =
				// 25. Progress is published before each chunk is written.
				total += count;
				// publishing the progress....
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

			} catch (Exception e) {
			Log.e("error", e.getMessage().toString());
			System.out.println(e.getMessage().toString());
			}
			// The result is null on success and on a caught failure alike, so onPostExecute cannot
			// tell them apart. It relies on the package check in installAPK to reject a missing or
			// incomplete file.
			return null;
			}
			protected void onProgressUpdate(String... progress) {
				Log.d("ANDRO_ASYNC", progress[0]);
				// The percentage arrives as the string built in doInBackground and is parsed back
				// to an int for the bar, whose default maximum is 100.
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}

			@Override
			protected void onPostExecute(String unused) {
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				installAPK();
			}

		}

		// 获取SD卡根目录路径
		private String getSDPath() {

			File sdDir = null;

			boolean sdCardExist = Environment.getExternalStorageState().equals(

			Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

			if (sdCardExist) {

			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

			}
			// sdDir stays null when external storage is not mounted: the path "null/bizplus.apk"
			// then fails to open, the download stops and the package check fails.
			return String.valueOf(sdDir);

		}
		// 安装APK
		private void installAPK() {

			String fileName = getSDPath() + "/" + "bizplus.apk";

			Log.i("url", fileName);

			// Without a match the installer is never launched; the user only sees the failure
			// message.
			if (!matchesInstalledPackage(fileName)) {
				Gobal.to(Setting.this, "安装包校验失败");
				return;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(new File(fileName)),

			"application/vnd.android.package-archive");

			startActivity(intent);

		}

		// 校验安装包的包名与签名和当前应用一致
		private boolean matchesInstalledPackage(String fileName) {
			try {
				PackageManager manager = getPackageManager();
				PackageInfo archive = manager.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
				// Rejects an archive that cannot be parsed (null) or whose package name differs
				// from this app's.
				if (archive == null || !getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				// A null or empty signature list is refused first. Arrays.equals then compares the
				// arrays element by element and in order, so a package with the same name but
				// signed with a different key returns false.
				return archive.signatures != null && archive.signatures.length > 0
						&& Arrays.equals(archive.signatures, installed.signatures);
			} catch (Exception e) {
				// Any lookup failure, such as NameNotFoundException, counts as a mismatch.
				return false;
			}
		}

}
