/*
 * Lets a user pick a photo, either by launching the camera or by choosing an image through a
 * content picker. The camera writes to a timestamped file under DCIM/bizplus. The picked photo is
 * previewed and then posted with a typed title as a multipart request. Both paths end in
 * onActivityResult, which sets PicUrl to a local file path, and the upload button waits until a
 * session id exists and PicUrl is non-empty. UPAsynTask sends the session, entid and title fields
 * plus the file at PicUrl, and onPostExecute closes the progress dialog and finishes the screen on
 * state 0.
 */
package com.biz.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.biz.main.Gobal;
import com.biz.main.HttpMultipartRequest;
import com.biz.main.R;
import com.biz.main.Setting;
import com.biz.main.SrvConn;
import com.biz.member.MemberCenter;
import com.biz.member.MyFaver;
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

public class SubUploadImage extends Activity{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; doCropPhoto
	 * reuses PHOTO_PICKED_WITH_DATA, so a crop result goes through the gallery branch.
	 */
	private static final int CAMERA_WITH_DATA =0;
	private static final int PHOTO_PICKED_WITH_DATA=1;
	/**
	 * Resolved once when the class loads; camera captures and savePic copies both land here, and
	 * File.mkdir creates only the last directory level.
	 */
	private static final File PHOTO_DIR = new File( Environment.getExternalStorageDirectory() + "/DCIM/bizplus/");
	
	ProgressDialog pd;
	ImageButton upload,back,cam,cap;
	ImageView img;
	EditText input;
	/**
	 * Target file handed to the camera; onSaveInstanceState stores it under "photo" so the path
	 * survives if the activity is recreated while the camera is open.
	 */
	File mCurrentPhotoFile;
	/**
	 * Absolute path of the image to upload; null or empty means nothing is ready, and the upload
	 * button then refuses to send.
	 */
	String PicUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subuploadimage);
		// 拍照时本页若被重建, 找回相机要写的文件
		if (savedInstanceState != null)
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo");
		
		upload = (ImageButton)findViewById(R.id.used);
		back = (ImageButton)findViewById(R.id.back);
		img = (ImageView)findViewById(R.id.img);
		cam = (ImageButton)findViewById(R.id.uploadcam);
		input = (EditText)findViewById(R.id.input);
		// The cam and cap buttons open the same chooser, where index 0 launches the camera and
		// index 1 the content picker; after a pick cam is hidden and cap shown, so cap handles any
		// replacement.
		cam.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(SubUploadImage.this)  

				  .setTitle("选择相片")  

				  .setIcon(android.R.drawable.ic_dialog_info)  

				  .setItems(new String[]{"从摄像头获取","从相册获取"}, new DialogInterface.OnClickListener() { 

				   public void onClick(DialogInterface dialog, int which) {
					   switch (which){
				    	case 0:
				    		getPicFromCapture();
				    		break;
				    	case 1:
				    		getPicFromContent();
				    		break;
				    	}
				   } 

				  })  

				  .setNegativeButton("取消", null)  

				  .show();  
				
			}
		});
		cap = (ImageButton)findViewById(R.id.uploadcap);
		cap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(SubUploadImage.this)  

				  .setTitle("选择相片")  

				  .setIcon(android.R.drawable.ic_dialog_info)  

				  .setItems(new String[]{"从摄像头获取","从相册获取"}, new DialogInterface.OnClickListener() { 

				   public void onClick(DialogInterface dialog, int which) {
					   switch (which){
				    	case 0:
				    		getPicFromCapture();
				    		break;
				    	case 1:
				    		getPicFromContent();
				    		break;
				    	}
				   } 

				  })  

				  .setNegativeButton("取消", null)  

				  .show();  
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		upload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// An empty session id means no login, so the login screen starts instead, and the
				// user must press upload again afterwards.
				if (Gobal.sessionid.equals("")) {
					Gobal.to(SubUploadImage.this,"请先登陆!");
					Intent NextInt=new Intent();
					
					NextInt.setClass(SubUploadImage.this, Login.class);
					startActivity(NextInt);
				}
				else{
					if (PicUrl == null || PicUrl.equals("")) {
						Gobal.to(SubUploadImage.this,"请先上传图片!");
					}
					else{
						// The dialog is kept in pd so onPostExecute can cancel it once the request
						// returns.
						pd = ProgressDialog.show(SubUploadImage.this, "正在上传", "根据不同的通信网络状况，上传可能花费一些时间，请耐心等待……", true);
						new UPAsynTask().execute();
					}
										
				}
			}
		});
	}
	private void getPicFromCapture()
	{
		// The camera path needs mounted external storage because the photo is written to PHOTO_DIR
		// rather than returned in the intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {     
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile =new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.i("gp",Uri.fromFile(mCurrentPhotoFile).toString());
			// EXTRA_OUTPUT makes the camera write to mCurrentPhotoFile, so onActivityResult reads
			// that file instead of the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));  
			startActivityForResult(intent, CAMERA_WITH_DATA);			
		}
		else{
			Log.i("Incall", "NO SDCARD");
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}
	 /**
	  * The name is the literal IMG, an underscore, the eight date digits, another underscore and
	  * six time digits, such as 140509 for 14:05:09; two saves within the same second get the same
	  * name.
	  */
	 private String getPhotoFileName() {  
		  Date date = new Date(System.currentTimeMillis());  
		  SimpleDateFormat dateFormat = new SimpleDateFormat(  
		    "'IMG'_yyyyMMdd_HHmmss");  
		  return dateFormat.format(date);  
		 }
	private void getPicFromContent()
	{
		try{			
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
			
		}
		catch(Exception e){
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}
	
	 public static Intent getPhotoPickIntent() {  
		  Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
		  intent.setType("image/*"); 
		  intent.putExtra("return-data", true);	  
		  return intent;  
		 }
	 @Override  
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	  super.onActivityResult(requestCode, resultCode, data);  
	  // A cancelled or failed picker leaves PicUrl and the preview as they were.
	  if (resultCode != RESULT_OK) {  
	   return;  
	  }
	 
	  switch (requestCode) {  

	  	case CAMERA_WITH_DATA:
	  	{
			Log.i("gp", "照相机回来了吗");
	  		// The path comes from the file this activity chose before launching the camera, not
	  		// from the result intent.
	  		PicUrl = mCurrentPhotoFile.getAbsolutePath();
	  		Bitmap bit = BitmapFactory.decodeFile(PicUrl);
	  		img.setImageBitmap(bit);
	  		img.setVisibility(View.VISIBLE);
			cam.setVisibility(View.GONE);
			cap.setVisibility(View.VISIBLE);
	  	}
	  	break;
	  
	  	case PHOTO_PICKED_WITH_DATA://选完图像
	  	{
	  		Log.i("gp", "相机回来了吗");
	  		
	  		Bitmap bm=null;  
	  		// Cleared first so a failed path lookup below is detectable and an earlier pick is not
	  		// uploaded by mistake.
	  		PicUrl=null;
	  		ContentResolver resolver = getContentResolver();
	  		try {  
		        Uri originalUri = data.getData();        //获得图片的uri 

		        bm = MediaStore.Images.Media.getBitmap(resolver, originalUri); //得到bitmap图片 
		        String[] proj = {MediaStore.Images.Media.DATA};
		        // Looks up the DATA column to get a file-system path; any exception here is logged
		        // and leaves PicUrl null, while bm may already hold the decoded image.
		        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		        
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		        cursor.moveToFirst();
		        PicUrl=cursor.getString(column_index);
		    } catch (Exception e) {  
		        Log.e("biz",e.toString());  
		    } 
	  		// 云端或文档提供者给不出游标或本地路径时, 把取到的图片另存一份再上传
	  		if (PicUrl == null && bm != null) {
	  			PHOTO_DIR.mkdir();
	  			PicUrl = savePic(bm);
	  		}
	  		// bm is null when decoding failed; PicUrl then stays null too, and the upload button
	  		// will refuse to send.
	  		img.setImageBitmap(bm);
	  		img.setVisibility(View.VISIBLE);
			cam.setVisibility(View.GONE);
			cap.setVisibility(View.VISIBLE);
	  	}
	  	break;
	  } 
	 }	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 // Read back in onCreate so a recreated activity can still resolve the CAMERA_WITH_DATA
		 // result.
		 outState.putSerializable("photo", mCurrentPhotoFile);
	 }
	 /**
	  * Sizes the bitmap from the drawable's intrinsic width and height and picks ARGB_8888 unless
	  * the drawable reports OPAQUE, when RGB_565 uses two bytes per pixel instead of four.
	  */
	 public static Bitmap drawableToBitmap(Drawable drawable)
	 {
	  Bitmap bitmap = Bitmap
	      .createBitmap(
	          drawable.getIntrinsicWidth(),
	          drawable.getIntrinsicHeight(),
	          drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	              : Bitmap.Config.RGB_565);
	  return bitmap;
	 }
	 /**
	  * The crop result arrives under PHOTO_PICKED_WITH_DATA and is handled like a gallery pick;
	  * failing to start the crop activity shows a toast.
	  */
	 protected void doCropPhoto(File f){
		 try {
			 Intent intent = getCropImageIntent(Uri.fromFile(f));  
			 startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		 }catch (Exception e) {
			 Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		 }
	 }
	 public static Intent getCropImageIntent(Uri photoUri) {  
		  Intent intent = new Intent("com.android.camera.action.CROP");  
		  intent.setDataAndType(photoUri, "image/*");  
		  intent.putExtra("return-data", true);  
		  return intent;  
	 }
	 /**
	  * Writes bm as a PNG into PHOTO_DIR under a timestamped name ending in .png and returns its
	  * absolute path, or null on IOException; the caller creates PHOTO_DIR first.
	  */
	 public String savePic(Bitmap bm) {
			File previewTempFile;
			try {
				
				int bmheight = bm.getHeight();
				int bmwidth = bm.getWidth();
				Bitmap bitmap = Bitmap.createScaledBitmap(bm, bmwidth, bmheight, true);  
				
				Log.v("biz",String.valueOf(bmwidth)+","+String.valueOf(bmheight));
				previewTempFile = new File(PHOTO_DIR,getPhotoFileName()+".png");
				/* 创建文件，并填充数据 */
				previewTempFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(previewTempFile);
				// PNG is lossless, so the quality value 80 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
				/* 刷新文件 */
				fOut.flush();
				/* 关闭文件 */
				fOut.close();
				Log.v("INCALL", "Savepiced: " + previewTempFile.getAbsolutePath());

				return previewTempFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Item ids 2 to 7 are matched in onOptionsItemSelected, and the fourth argument sets
			// the display order.
			menu.add(0, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);
			menu.add(0, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map);
			menu.add(0, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info);
	        menu.add(0, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share);
	        menu.add(0, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage);
	        menu.add(0, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off);
			return true;
		}
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        Intent NextInt=new Intent();
	        
	        // Id 2 opens the member center only with a session and the login screen otherwise; id
	        // 1 is never added, so its case does nothing.
	        switch (item.getItemId()) 
	        {
	        case 2:
	        	if (!Gobal.sessionid.equals("")) {
					NextInt.setClass(SubUploadImage.this, MemberCenter.class);
					startActivity(NextInt);
				}
				else{
					NextInt.setClass(SubUploadImage.this, Login.class);
					startActivity(NextInt);
				}	        	
	        	break;
	        case 3:
	        	NextInt.setClass(SubUploadImage.this, MyFuncTab.class);
				startActivity(NextInt);
	        	break;
	        case 4:
	        	NextInt.setClass(SubUploadImage.this, MyFaver.class);
				startActivity(NextInt);
	        	break;
	        case 5:
	        	// The version check does network I/O on a separate thread; it compares the
	        	// server's "ver" with Gobal.version and reports nothing when Gobal.GetNetState
	        	// returns false.
	        	new Thread() { public void run() {
	        	
	        	String versionName=Gobal.version;
				try {
					if (Gobal.GetNetState(SubUploadImage.this)) {
						SrvConn conn = new SrvConn();
						String JsonString = conn.getJson(Gobal.ConnUrl + "data.php?type=syspar&op=ver");
						JSONObject mainStr = new JSONObject(JsonString);
						Log.v(mainStr.getString("ver"), versionName);
				        if(Gobal.isNewer(mainStr.getString("ver"), versionName)){
				        	Gobal.to(SubUploadImage.this, "检测到有新版本,请转到设置界面更新软件!");	        	
				        }
				        else{
				        	Gobal.to(SubUploadImage.this, "你的 商+ 是最新版本");
				        }
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	        	} }.start();
	        	break;
	        case 6:
	        	NextInt.setClass(SubUploadImage.this, Setting.class);
				startActivity(NextInt);
	        	break;
	        case 7:
	        	finish();
	        	break;
	        case 1:
	        	break;
	        }
	        return false;
	    }
		private class UPAsynTask extends AsyncTask<Integer, Integer, Integer> {

			protected Integer doInBackground(Integer... params)
			{
				// Stays -1 if sending or JSON parsing throws, so any exception reaches
				// onPostExecute as a failure.
				int resultCode = -1;
				List<String[]> stringParams = new ArrayList<String[]>();
				stringParams.add(new String[]{"session_id",Gobal.sessionid});
				stringParams.add(new String[]{"activity_id",Gobal.entid});
				stringParams.add(new String[]{"title",input.getText().toString()});
				Log.v("biz", Gobal.entid+","+PicUrl);
		    	List<String[]> fileParams = new ArrayList<String[]>();
		    	
		    	String uploadfilename="upload45354354.png";
		    	String uploadtype="image/png";
		    	// Holds the form field icon, a fixed upload name, the PNG type and the local path
		    	// from PicUrl, all passed to HttpMultipartRequest.
		    	fileParams.add(new String[]{"icon",uploadfilename,uploadtype,PicUrl});
		    	
		    	HttpMultipartRequest req = new HttpMultipartRequest(Gobal.ConnUrl + "data_activity.php?op=009", stringParams, fileParams);
		    	try {
		    		String response = req.sendPost();
					Log.v("ic", response);
					JSONObject mainStr = new JSONObject(response);
					// The server's "state" field decides the outcome, and onPostExecute treats
					// only 0 as success.
					resultCode = mainStr.getInt("state");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultCode;
			}
	    	@Override
			protected void onPostExecute(Integer result) {
				// Runs on the UI thread; state 0 closes the screen, while any other value,
				// including -1, shows a failure dialog and keeps the picked image so the user can
				// retry.
				pd.cancel();
				if(result==0){
					Gobal.to(SubUploadImage.this, "上传成功，需要审核后显示！ ");
					finish();
				}
				else{
					Gobal.showDialog("上传失败","提示", SubUploadImage.this);
				}
	    	}			
	    	
		}
}
