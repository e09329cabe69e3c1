/*
 * Shows and edits the signed-in member's profile: real name, nickname, sex, area and avatar. On
 * creation it fetches the profile as JSON in the background and fills the text views, and tapping
 * a field opens ModiView, whose result codes bring the new text back through Gobal.returnstring.
 * Tapping the avatar area offers camera or gallery. Both paths end in a 320x320 cropped bitmap
 * that is saved as a PNG under PHOTO_DIR and uploaded as a multipart form. The fields backString,
 * PicUrl and pd carry state between the UI thread and the two AsyncTask subclasses, and the
 * options menu opens other screens or checks the server version.
 */
package com.biz.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.AsyncImageLoader;
import com.biz.func.ButtonTouch;
import com.biz.func.MyFuncTab;
import com.biz.main.Gobal;
import com.biz.main.HttpMultipartRequest;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.reg.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleView extends Activity {
	AsyncImageLoader asyncImageLoader = null; //异步加载图片
	/**
	 * Raw JSON of the last profile response, written by SQLAsynTask.doInBackground and parsed
	 * again in its onPostExecute on the UI thread.
	 */
	String backString = "";
	TextView text0=null;
	TextView text1=null;
	TextView text2=null;
	TextView text3=null;
	/**
	 * The value "1", taken from the server's can_edit_realname, lets text0 open the editor; any
	 * other value shows a refusal. Starting at "0" keeps the real name locked until the profile
	 * has loaded.
	 */
	String canedit = "0";
	ImageButton used=null;
	ImageView img0 = null;
	RelativeLayout layout0 = null;
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	
	
	/**
	 * Shown before UpAsynTask starts and cancelled in its onPostExecute, so it must be assigned
	 * before the task is executed.
	 */
	ProgressDialog pd = null; //进度条
	/**
	 * Set when the camera is launched and read again in onActivityResult to start cropping, so it
	 * must hold between those two calls.
	 */
	File mCurrentPhotoFile;
	
	private static final File PHOTO_DIR =
			new File(Environment.getExternalStorageDirectory() + "/DCIM/bizplus/");
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simpleview);
		//初始化控件和函数及显示信息
		img0 = (ImageView)findViewById(R.id.img0);
		// Id 1 matches the tag String.valueOf(1) passed to the image loader, whose callback finds
		// this view again with findViewById(Integer.valueOf(tag)).
		img0.setId(1);
		//return按钮
		ImageButton back = (ImageButton)findViewById(R.id.back);
		
		//use按钮
		used = (ImageButton)findViewById(R.id.used);
		used.setOnTouchListener(ButtonTouch.buttonOnTouchListener); 
		used.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			}
		});
		
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener); 
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		layout0 = (RelativeLayout)findViewById(R.id.layout0);
		layout0.setOnTouchListener(ButtonTouch.backOnTouchListener); 
		layout0.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(SimpleView.this)
                .setTitle("选择相片")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(new String[]{"从摄像头获取", "从相册获取"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	// Item index 0 is the camera entry and 1 is the gallery entry, in the
                    	// order of the items array.
                    	switch(which)
		    			{
		    			case 0:
		    				getPicFromCapture();
		    				break;
	    				case 1:
	    					getPicFromContent();
	    					break;
	    				default:
	    					break;
		    			}
                    }
                })
                .setNegativeButton("取消", null)
                .show();
			}
		});
		
		//textview
		text0 = (TextView) findViewById(R.id.text0);
		text0.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				if(canedit.equals("1"))
				{
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				// The "requestcode" extra differs per field (1, 19, 18, 10), but the activity
				// request code is always 1, so onActivityResult tells the fields apart by result
				// code instead.
				SendStr.putInt("requestcode", 1);
				SendStr.putString("title", "真实姓名");
				SendStr.putString("text", text0.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(SimpleView.this,ModiView.class); 
				startActivityForResult(NextInt, 1);
				}
				else
				{
					Gobal.showDialog("真实姓名不允许修改", "提示",SimpleView.this);
				}
			}
		});
		
		text1 = (TextView) findViewById(R.id.text1);
		text1.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 19);
				SendStr.putString("title", "昵称");
				SendStr.putString("text", text1.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(SimpleView.this,ModiView.class); 
				startActivityForResult(NextInt, 1);
			}
		});
		
		text2 = (TextView) findViewById(R.id.text2);
		text2.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 18);
				SendStr.putString("title", "性别");
				SendStr.putString("text", text2.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(SimpleView.this,ModiView.class); 
				startActivityForResult(NextInt, 1);
			}
		});
		
		text3 = (TextView) findViewById(R.id.text3);
		text3.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("requestcode", 10);
				SendStr.putString("title", "地区");
				SendStr.putString("text", text3.getText().toString());
				NextInt.putExtras(SendStr);
				NextInt.setClass(SimpleView.this,ModiView.class); 
				startActivityForResult(NextInt, 1);
			}
		});
		
		//初始化数据
		new SQLAsynTask().execute();
		
	}
	
	
	
	

	
	/**
	 * Starts the camera only when external storage is mounted; otherwise it shows a toast and
	 * nothing else happens.
	 */
	private void getPicFromCapture() {
    	// use intent to call system Camera able
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
    		//create the photo directory
    		PHOTO_DIR.mkdir();
    		
    		// The name has no extension. Because of EXTRA_OUTPUT the camera writes the full photo
    		// to this file, so the result carries no bitmap and the file is cropped next.
    		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
    		
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		
    		Uri uri = Uri.fromFile(mCurrentPhotoFile);
    		   String uripath = uri.toString();
    		   
    		   Log.i("gp", uripath);
    		   
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
    		
    		startActivityForResult(intent, CAMERA_WITH_DATA);
    	}
    	else
    	{
    		Log.i("Incall", "NO SDCARD");
    		Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
    	}
    }
    /**
     * create photo file name by date
     * 把用户选择的图片名字设成当前日期+时间
     */
    private String getPhotoFileName() 
    {
    	// The pattern gives IMG_, eight date digits, an underscore and six time digits, so two
    	// calls within the same second return the same name.
    	Date date = new Date(System.currentTimeMillis());
    	SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    	return dateFormat.format(date);
    }
    
    /**
	 * select a image from content
	 * 跳转到所有应用选择图片的界面
	 */
    private void getPicFromContent()
    {
    	try {  
            Intent intent = getPhotoPickIntent();  
            
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA); 
        } catch (Exception e) {  
        	Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
        }  
    	
	}
    /**
     * Asks a gallery or file picker for any image, with crop extras requesting a 1:1 crop at
     * 320x320 and the bitmap returned in the "data" extra.
     */
    public static Intent getPhotoPickIntent() {  
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
        intent.setType("image/*");  
        
        
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 320);  
        intent.putExtra("outputY", 320);  
        intent.putExtra("return-data", true);  
        
        return intent;  
    }  

    
    
    /**
     * The crop result returns under PHOTO_PICKED_WITH_DATA. Any exception while starting it, such
     * as no app handling the action, becomes a toast instead of a crash.
     */
    protected void doCropPhoto(File f) {  
        try {  
            Intent intent = getCropImageIntent(Uri.fromFile(f));  
            
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  
        }catch(Exception e) {  
        	Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
        }  
    }  
    
    // 裁剪图片方法实现  
    public static Intent getCropImageIntent(Uri photoUri)  
    {    
    	// Uses the same 1:1, 320x320 and return-data extras as the gallery pick, so both results
    	// can be read the same way.
    	Intent intent = new Intent("com.android.camera.action.CROP");  
    	intent.setDataAndType(photoUri, "image/*");  
    	intent.putExtra("crop", "true");  
    	intent.putExtra("aspectX", 1);  
    	intent.putExtra("aspectY", 1);  
    	intent.putExtra("outputX", 320);  
    	intent.putExtra("outputY", 320);  
    	intent.putExtra("return-data", true);  
    	return intent;  
    	}  
    
    
    private void showDialog(String mess)
    {
        new AlertDialog.Builder(SimpleView.this).setTitle("Message")
        						 .setMessage(mess)
        						 .setNegativeButton("确定",new DialogInterface.OnClickListener() 
        						 {
        						     public void onClick(DialogInterface dialog, int which) 
        						     {
        						     }
        						 }).show();
    }
    
    /**
     * Local path of the last saved avatar PNG; empty until a photo is saved, and null if saving
     * failed.
     */
    private String PicUrl = "";
    /** 保存方法 */
	public String savePic(Bitmap bm)
    {
		try{
			if (!PHOTO_DIR.exists()){
				PHOTO_DIR.mkdir();
			}
			int bmheight = bm.getHeight();
			int bmwidth = bm.getWidth();
			// Scales to height by height, so a 320x240 bitmap becomes 240x240; a 320x320 crop
			// result keeps its size.
			bm = Bitmap.createScaledBitmap(bm, bmheight, bmheight, true);
			File previewTempFile = new File(PHOTO_DIR, getPhotoFileName()+".png");
			// If a file with this name already exists, createNewFile returns false and the stream
			// below overwrites it.
			previewTempFile.createNewFile();
		    FileOutputStream fOut = new FileOutputStream(previewTempFile);
		    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    fOut.flush();
	        fOut.close();
		    Log.v("INCALL","Savepiced: " + previewTempFile.getAbsolutePath());
		    // This absolute path is decoded for the preview and later read by UpAsynTask as the
		    // upload file.
		    return previewTempFile.getAbsolutePath();
		}catch(IOException e){
			e.printStackTrace();
			// A null return makes the caller skip the upload.
			return null;
		}
    }
    /** 返回结果处理 **/
    @Override  
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {  
    	
	
    	// Result codes from ModiView each refresh one text view from Gobal.returnstring. Codes 9
    	// and 19 both set the nickname, and code 1 also reloads the whole profile.
    	switch(resultcode)
		{
			
	    	case 1://refush view
	    	{
	    		text0.setText(Gobal.returnstring);
	    		new SQLAsynTask().execute();
	    		
	    		break;
	    	}
	    	case 9:
	    	{
	    		text1.setText(Gobal.returnstring);
	    		break;
	    	}
	    	case 10:
	    	{
	    		text3.setText(Gobal.returnstring);
	    		break;
	    	}
	    	case 18:
	    	{
	    		text2.setText(Gobal.returnstring);
	    		break;
	    	}
	    	case 19:
	    	{
	    		text1.setText(Gobal.returnstring);
	    		break;
	    	}
		}
    	
    	// ModiView is launched with request code 1, the same value as PHOTO_PICKED_WITH_DATA.
    	// RESULT_OK is -1, unlike any custom code above, so this return keeps an edit result out
    	// of the photo branch.
    	if (resultcode != RESULT_OK)
    	{
    		
    		return;
    	}
    	
    	switch(requestCode)
		{
    		// After the camera has written mCurrentPhotoFile, cropping is started with request
    		// code PHOTO_PICKED_WITH_DATA. Both paths therefore finish in that case with a bitmap in
    		// the "data" extra.
    		case CAMERA_WITH_DATA:
    		{	//拍照后回处理doCropPhoto
    			Log.i("gp", "照相机回来了吗");
    			doCropPhoto(mCurrentPhotoFile);
    			break;
    		}
		
	    	case PHOTO_PICKED_WITH_DATA:
	    	{
	    		Log.i("gp", "相机回来了吗");
	    		// The bitmap comes from the "return-data" extra that the pick and crop intents ask
	    		// for; a result without it (only a content address) is ignored.
	    		Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
	    		if (bitmap == null) break;
    			// The preview is decoded from the saved PNG rather than taken from the returned
    			// bitmap, and the upload starts only when a path came back.
    			PicUrl = savePic(bitmap);
    			Bitmap bit = BitmapFactory.decodeFile(PicUrl);
	    		img0.setImageBitmap(bit);
	    		if(PicUrl != null && !PicUrl.equals(""))
	    		{
	    			// The dialog is shown before the task starts because UpAsynTask.onPostExecute
	    			// cancels it.
	    			pd = ProgressDialog.show(this,"正在提交","根据不同的通信网络状况，提交可能花费一些时间，请耐心等待……",true);
	    			new UpAsynTask().execute();
	    		}
	    	}
		   
	    	
		}
    }
	
	
    
    
    
    /** Option菜单 */
    //菜单响应
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids Menu.FIRST + 1 to + 6 are the values matched in onOptionsItemSelected.
		menu.add(0, Menu.FIRST + 1, 1, "个人中心").setIcon(
				android.R.drawable.ic_menu_my_calendar);
		menu.add(0, Menu.FIRST + 2, 2, "我的活动").setIcon(
				android.R.drawable.ic_dialog_map);
		menu.add(0, Menu.FIRST + 3, 3, "我的收藏").setIcon(
				android.R.drawable.ic_dialog_info);
		menu.add(0, Menu.FIRST + 4, 4, "检查更新").setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(0, Menu.FIRST + 5, 5, "设置").setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(0, Menu.FIRST + 6, 6, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}
	//菜单选择事件响应
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent NextInt = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// An empty session id means no login, so the Login screen opens in place of
			// MemberCenter.
			if (Gobal.sessionid.equals(""))
			{
				NextInt.setClass(this,Login.class);
				startActivity (NextInt);
			}
			else
			{
				NextInt.setClass(this,MemberCenter.class);
				startActivity (NextInt);
			}
			break;
		case Menu.FIRST + 2:
			NextInt.setClass(this,MyFuncTab.class);
			startActivity (NextInt);
			break;
		case Menu.FIRST + 3:
			NextInt.setClass(this,MyFaver.class);
			startActivity (NextInt);
			break;
		case Menu.FIRST + 4:
			// The version request runs on its own thread because it blocks. Without network
			// nothing is shown, and a JSON error is only logged.
			new Thread() { public void run() {
			String versionName = Gobal.version;
			try {
				if(Gobal.GetNetState(SimpleView.this))
		    	{
					SrvConn sc=new SrvConn();
					String jsonString = sc.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					
						JSONObject mainStr = new JSONObject(jsonString);
						
						Log.v(mainStr.getString("ver"), versionName);
						
						// Versions are compared part by part as numbers. Any server value newer
						// than the local one triggers the update message.
						if(Gobal.isNewer(mainStr.getString("ver"), versionName))
						{
							Gobal.to(SimpleView.this,"检测到有新版本,请转到设置界面更新软件!");
						}
						else
						{
							Gobal.to(SimpleView.this,"你的 商+ 是最新版本");
						}
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			
			} }.start();
			break;
		case Menu.FIRST + 5:
			NextInt.setClass(this,Setting.class);
			startActivity (NextInt);
			break;
		case Menu.FIRST + 6://关闭
			finish();
			break;
		}
		
		// Returns false even for handled items; the actions above have already run.
		return false;
	}
	
	
	/**
	 * Loads the profile for the current session. The background half stores the response and
	 * returns its "state"; the UI half fills the views only when state is 0.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			String jsonString="";
			int state=-1;
			StringBuilder url = new StringBuilder(Gobal.ConnUrl);
			url.append("data.php?");
			url.append("type=user");
			url.append("&op=info");
			// The session id is appended as is, with no URL encoding.
			url.append("&session_id=" + Gobal.sessionid);
			SrvConn sc=new SrvConn();
			jsonString = sc.getJson(url.toString());
			backString = jsonString;
			try {
				JSONObject mainStr = new JSONObject(jsonString);
				// If the response is not JSON or lacks "state", state stays -1 and onPostExecute
				// leaves every view unchanged.
				state = mainStr.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			return state;
		}

		protected void onPostExecute(Integer result) {
			if (result == 0) 
			{
				try {
					JSONObject mainStr = new JSONObject(backString);
					text0.setText(mainStr.getString("realname"));
					text1.setText(mainStr.getString("nickname"));
					text2.setText(mainStr.getString("sex"));
					text3.setText(mainStr.getString("area"));
					// Read after the text fields; any JSON error above stops before this line and
					// leaves the previous edit permission in place.
					canedit = mainStr.getString("can_edit_realname");
					// Both an empty value and the literal string "null" mean no avatar; otherwise
					// the value is a path relative to Gobal.ConnUrl.
					if(!mainStr.getString("icon").equals("")&&!mainStr.getString("icon").equals("null"))
		    		{
						//异步加载图片
			    		String ImageUrl = Gobal.ConnUrl+mainStr.getString("icon");
			    		asyncImageLoader = new AsyncImageLoader(SimpleView.this);
			    		Drawable cachedImage = asyncImageLoader.loadDrawable(String.valueOf(1), ImageUrl,new AsyncImageLoader.ImageCallback() {
				    		public void imageLoaded(Drawable imageDrawable,String tag) {
				    			ImageView imageViewByTag = (ImageView) SimpleView.this.findViewById(Integer.valueOf(tag));
				    			if (imageViewByTag != null && imageDrawable != null) {
				    				imageViewByTag.setImageDrawable(imageDrawable);
				    			}
				    		}
					    });
			    		// A drawable that is already cached is set at once; otherwise the callback
			    		// above sets it when loading finishes.
			    		if (cachedImage != null)
			    		{
			    			img0.setImageDrawable(cachedImage);
			    		}
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			} 
		}
	}
	
	
	/** 上传头像文件 **/
	private class UpAsynTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Posts the session id and the saved avatar as a multipart form to the user edit endpoint,
		 * then reports success or failure from the response's "state".
		 */
		@Override
		
		protected Integer doInBackground(Integer... params) {
			// Starting at 1 means any exception while sending or parsing is reported as a failed
			// upload.
			int state = 1;
			HttpMultipartRequest req;
			List<String[]> stringParams = new ArrayList<String[]>();
			stringParams.add(new String[] { "check", "0" });
			stringParams.add(new String[] { "session_id", Gobal.sessionid });
			
			
			List<String[]> fileParams = new ArrayList<String[]>();
			// The form always uses this fixed file name and PNG type; the bytes come from the
			// local file at PicUrl.
			String uploadfilename = "upload45354354.png";
			String uploadtype = "image/png";
			fileParams.add(new String[] { "icon", uploadfilename,uploadtype,PicUrl});
			
			// With an empty PicUrl only the text fields are sent, without a file part.
			if(PicUrl.equals(""))
			{
				
				req = new HttpMultipartRequest(Gobal.ConnUrl
						+ "data.php?type=user&op=edit", stringParams, null);
			}
			else
			{
				
				req = new HttpMultipartRequest(Gobal.ConnUrl
						+ "data.php?type=user&op=edit", stringParams, fileParams);
			}
			
			
			try {
				String response = req.sendPost();
				Log.v("ic",response);
				JSONObject mainStr = new JSONObject(response);
				state = mainStr.getInt("state");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return state;
		}

		protected void onPostExecute(Integer result) {
			// Assumes pd was shown before execute; the dialog closes before either message is
			// shown.
			pd.cancel();
			
			if (result == 0) {
				Gobal.showDialog("上传头像成功", "提示", SimpleView.this);
			}
			else
			{
				Gobal.showDialog("上传失败", "提示", SimpleView.this);
			}
		}
	}
	
}
