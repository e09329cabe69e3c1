/*
 * An Android screen lets the user take or pick a card photo and submit it, with typed text and an
 * upload type, to the server's user-edit endpoint. Tapping the layout opens a camera-or-gallery
 * chooser. A camera shot is saved to a file and then sent to a crop activity, while a gallery pick
 * is cropped in place, and both results end in onActivityResult under one request code. That
 * handler saves the bitmap as a PNG, keeps its path in PicUrl and shows a preview. The submit
 * button reads PicUrl and posts a multipart request on a worker thread, and the options menu opens
 * other screens or checks for a newer version.
 */
package com.biz.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class MemberUpload extends Activity {
	ImageButton back;
	ImageButton incon;
	String check;
	ProgressDialog pd;
	EditText input;
	/**
	 * Empty until a picture has been saved; afterwards it holds the saved PNG's absolute path,
	 * which the submit handler both checks and uploads.
	 */
	String PicUrl="";
	/**
	 * Set just before the camera is launched and read again when the camera result arrives, so the
	 * photo can be cropped.
	 */
	File mCurrentPhotoFile;
	ImageView img0;
	RelativeLayout layout1;
	/**
	 * The crop result reuses PHOTO_PICKED_WITH_DATA, so gallery picks and crops of camera shots go
	 * through the same result branch.
	 */
	private final static int CAMERA_WITH_DATA = 0;
    private final static int PHOTO_PICKED_WITH_DATA = 1;
    private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/bizplus/");
	@Override  
    public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.memberupload);
        Bundle extras = getIntent().getExtras();  
        // The launching intent must carry an "uploadtype" extra; its value is sent to the server
        // as the "check" field.
        check=extras.getString("uploadtype");
        img0=(ImageView)findViewById(R.id.img0);
        layout1=(RelativeLayout)findViewById(R.id.layout1);
        back=(ImageButton)findViewById(R.id.back);
        input=(EditText)findViewById(R.id.input);
        layout1.setOnTouchListener(ButtonTouch.backOnTouchListener);
        back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        back.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View arg0) {
        		finish();
        	}  
        });
        incon=(ImageButton)findViewById(R.id.incon);
        incon.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        incon.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if (PicUrl.equals("")) {
        			Gobal.showDialog("请先上传名片", "提示", MemberUpload.this);
				}
        		else {
        			// The dialog is cancelled on the worker thread on both the success and the
        			// exception path.
        			pd = ProgressDialog.show(MemberUpload.this, "正在提交","根据不同的通信网络状况，提交可能花费一些时间，请耐心等待……", true);
		        	// Form fields for the POST: the upload type, the session id from Gobal and the
		        	// text the user typed.
		        	List<String[]> stringParams = new ArrayList<String[]>();
	        		stringParams.add(new String[] { "check", "0" });
	        		stringParams.add(new String[] { "session_id", Gobal.sessionid });
	        		stringParams.add(new String[] { "check", check });
	        		stringParams.add(new String[] { "check_text", input.getText().toString() });
	        		Log.v("biz", Gobal.entid+","+PicUrl);
	        		List<String[]> fileParams = new ArrayList<String[]>();
	        		String uploadfilename = "upload45354354.png";
	        		String uploadtype = "image/png";
	        		// Each file entry holds the form field name, the file name sent to the server,
	        		// the MIME type and the local path to read.
	        		fileParams.add(new String[] { "card", uploadfilename, uploadtype, PicUrl });
	        		HttpMultipartRequest mr;
	        		if (PicUrl.equals("")) {
	        			mr = new HttpMultipartRequest(Gobal.ConnUrl+"data.php?type=user&op=edit", stringParams, null);
					}
	        		else {
	        			mr = new HttpMultipartRequest(Gobal.ConnUrl+"data.php?type=user&op=edit", stringParams, fileParams);	
					}
	        		// The network call runs off the UI thread, and the toast, result and finish
	        		// are posted back with runOnUiThread.
	        		new Thread() { public void run() {
	        		try {
						String response = mr.sendPost();
						Log.v("ic",response);
						JSONObject Getres=new JSONObject(response);    
						pd.cancel();
						// The server reports success with a "state" value of "0"; any other value
						// shows the failure dialog.
						final boolean sent = Getres.getString("state").equals("0");
						runOnUiThread(new Runnable() { public void run() {
						if (sent) {
							Gobal.to(MemberUpload.this, "提交申请成功");
							// Result code 11 lets the calling screen tell that a submission went
							// through.
							setResult(11);
							finish();
						}
						else {
							Gobal.showDialog("提交申请失败", "提示",MemberUpload.this);	
						}
						} });
	        			} catch (Exception e) {
						pd.cancel();
						e.printStackTrace(); 
					}
	        		} }.start();
        		}
        	}  
        });
        
        layout1.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        	    // Item index 0 starts the camera and index 1 the gallery; "cancel" just closes the
        	    // chooser.
        	    new AlertDialog.Builder(MemberUpload.this)  
        		.setTitle("选择相片")  
        	    .setIcon(android.R.drawable.ic_dialog_info)  
        	    .setItems(new String[] { "从摄像头获取", "从相册获取" }, new DialogInterface.OnClickListener()
        	    {  
        	    	@Override  
        	        public void onClick(DialogInterface dialog, int which) {  
        	        	switch(which)
        	        	{
        	        	case 0:
        	        		getPicFromCapture();
        	        		break;
        	            case 1: 
        	            	getPicFromContent();
        	            default:  
        	                break;  
        	        	} 
        	        }  
        	    })
        	    .setNegativeButton("取消",null)  
        	    .show();  
        	}});
    }  
	/**
	 * Needs mounted external storage. EXTRA_OUTPUT makes the camera write the full image to
	 * mCurrentPhotoFile instead of returning it, and that file is cropped when the result comes
	 * back.
	 */
	private void getPicFromCapture(){
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		PHOTO_DIR.mkdir();// 创建照片的存储目录  
    		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名  
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		
    		Uri uri= Uri.fromFile(mCurrentPhotoFile);
    		String uripath=uri.toString();
    		Log.i("gp", uripath);
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));  
    		startActivityForResult(intent, CAMERA_WITH_DATA);
    	}else{
    		Log.i("Incall", "NO SDCARD");
    		Toast.makeText(MemberUpload.this, "没有SD卡",Toast.LENGTH_LONG).show();
    	}
    }
	 /**
	  * Names files "IMG_" plus the date and time down to the second, so two pictures taken in the
	  * same second get the same name.
	  */
	 private String getPhotoFileName() {// 用当前时间给取得的图片命名  
	       
	        Date date = new Date(System.currentTimeMillis()); 
	        
	        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
	        
	        return dateFormat.format(date);  
	    }
	 private void getPicFromContent(){
    	 try {  
 		    Intent intent = getPhotoPickIntent();  
 		    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  
 		   } catch (Exception e) {  
 		   Toast.makeText(MemberUpload.this, "错误",Toast.LENGTH_LONG).show();  
 		   }  
     }
	 /**
	  * Asks the gallery to crop before returning and to put the bitmap in the "data" extra, which
	  * is where onActivityResult reads it.
	  */
	 public static Intent getPhotoPickIntent() {  
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
		    intent.setType("image/*");  
		    intent.putExtra("crop", "true");  
		    intent.putExtra("aspectX", 4);  
		    intent.putExtra("aspectY", 3);  
		    intent.putExtra("outputX", 480);  
		    intent.putExtra("outputY", 320);  
		    intent.putExtra("return-data", true);  
		    return intent;  
	 }
	 /**
	  * If no app handles the crop action, startActivityForResult throws, and the catch turns that
	  * into a toast.
	  */
	 protected void doCropPhoto(File f) {  
		   try {   
		    Intent intent = getCropImageIntent(Uri.fromFile(f));  
		    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  
		   } catch (Exception e) {  
		    Toast.makeText(MemberUpload.this, "失败",Toast.LENGTH_LONG).show();  
		   }  
     }  
	 public static Intent getCropImageIntent(Uri photoUri) {  
	  Intent intent = new Intent("com.android.camera.action.CROP");  
	  intent.setDataAndType(photoUri, "image/*"); 
	  intent.putExtra("crop", "true");  
	  intent.putExtra("aspectX", 4);  
	  intent.putExtra("aspectY", 3);  
	  intent.putExtra("outputX", 480);  
	  intent.putExtra("outputY", 320);  
	  intent.putExtra("return-data", true);  
	  return intent;  
	 }
	 /**
	  * Scales the bitmap to a square whose side is the source height, so a 480x320 crop becomes
	  * 320x320, then writes it as a PNG. PNG is lossless, so the quality argument has no effect.
	  */
	 public String savePic(Bitmap bm) {
	        File previewTempFile = null;
	        
	        try {
	           
	            if (!PHOTO_DIR.exists()) {
	                PHOTO_DIR.mkdir();
	            }
	            Bitmap bitmap;
	            int bmheight = bm.getHeight();
	            bm.getWidth();
	            
	            bitmap = Bitmap.createScaledBitmap(bm, bmheight, bmheight, true);// 重新生成图片文件  
	            previewTempFile = new File(PHOTO_DIR, getPhotoFileName() + ".png");
	            previewTempFile.createNewFile();
	            
	            FileOutputStream fOut = new FileOutputStream(previewTempFile);
	            //保存为png格式的图片
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	            fOut.flush();
	            fOut.close();

	            Log.v("INCALL", "Savepiced: " + previewTempFile.getAbsolutePath());

	        } catch (IOException e) {
	            e.printStackTrace();
	            // On a write failure the caller gets "", so submitting asks for the card again.
	            return "";
	        }
	        return previewTempFile.getAbsolutePath();
	 }
	 @Override  
	 protected void onActivityResult(int requestCode, int resultcode, Intent data) {  
	  
		 // A cancelled camera, gallery or crop leaves PicUrl and the preview as they were.
		 if(resultcode == RESULT_OK)
		 {
			 switch (requestCode) {  
	        
		 		case CAMERA_WITH_DATA:
		 			{
		 				Log.i("gp", "照相机回来了吗");
		 				// The camera result carries no bitmap here; the photo is read from the
		 				// file the camera wrote and then cropped.
		 				doCropPhoto(mCurrentPhotoFile); 
		 				break;
		 			}
		 		case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的  
		 			{
		 				Log.i("gp", "相机回来了吗");
		 				// This reads the bitmap from the "data" extra, so it relies on
		 				// "return-data" being set on both pick and crop intents; a result
		 				// without it (only a content address) is ignored.
		 				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
		 				if (bitmap == null) break;
		 				PicUrl=savePic(bitmap);
		 				// The preview is decoded back from disk so it shows the squared image that
		 				// will be uploaded. If savePic returned "", decodeFile gives null and the
		 				// image view is cleared.
		 				Bitmap bit=BitmapFactory.decodeFile(PicUrl);
		 				img0.setVisibility(View.VISIBLE);
		 				img0.setImageBitmap(bit);
		 				break;
		 			}
		 	}
		 }
	 }
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {  
        // Item ids 2 to 7 are the values matched in onOptionsItemSelected; the last argument sets
        // the display order.
        menu.add(Menu.NONE, 2, 1, "个人中心").setIcon(android.R.drawable.ic_menu_my_calendar);    
        menu.add(Menu.NONE, 3, 2, "我的活动").setIcon(android.R.drawable.ic_dialog_map); 
        menu.add(Menu.NONE, 4, 3, "我的收藏").setIcon(android.R.drawable.ic_dialog_info); 
        menu.add(Menu.NONE, 5, 4, "检查更新").setIcon(android.R.drawable.ic_menu_share); 
        menu.add(Menu.NONE, 6, 5, "设置").setIcon(android.R.drawable.ic_menu_manage); 
        menu.add(Menu.NONE, 7, 6, "退出").setIcon(android.R.drawable.ic_lock_power_off); 
        return true;  
    } 
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) { 
        Intent NextInt=new Intent();
        switch(item.getItemId())
        {
        case 2:{
        	// An empty session id means nobody is logged in, so the login screen opens instead of
        	// the member center.
        	if (!( Gobal.sessionid).equals("")) {
	        	NextInt.setClass(MemberUpload.this, MemberCenter.class);
	        startActivity(NextInt);
        	}
        	else{
            	NextInt.setClass(MemberUpload.this, Login.class);
            	startActivity(NextInt);	
        	}
        	break;
        }
        case 3:{
        	 NextInt.setClass(MemberUpload.this, MyFuncTab.class);
             startActivity(NextInt);
        	break;
        }
        case 4:{
             NextInt.setClass(MemberUpload.this, MyFaver.class);
             startActivity(NextInt);
        	break;
        }
        case 5:{   	//检查升级功能  
        // The version check runs on a worker thread and only when Gobal.GetNetState reports a
        // network; otherwise nothing is shown.
        new Thread() { public void run() {
        	String versionName =Gobal.version;		
	        try {
	        	if (Gobal.GetNetState(MemberUpload.this)) {//先判断网状态
        			SrvConn s=new SrvConn();
					String JsonString = s.getJson(Gobal.ConnUrl+"data.php?type=syspar&op=ver");
					JSONObject mainStr=new JSONObject(JsonString);                    
					Log.v(mainStr.getString("ver"),versionName);
					// Versions compare part by part as numbers, so "1.10" counts as newer than "1.9".
					if (Gobal.isNewer(mainStr.getString("ver"), versionName)) {
						Gobal.to(MemberUpload.this, "检测到有新版本,请转到设置界面更新软件!");
					}
					else {
						Gobal.to(MemberUpload.this, "你的 商+ 是最新版本");
					}
        		}
			} catch (JSONException e) {
				e.printStackTrace();	
				}
        } }.start();
        break;
        }
        case 6:{
             NextInt.setClass(MemberUpload.this, Setting.class);
            startActivity(NextInt);
            break;
        }
        case 7:{
            finish();
            break;
        }
        }
        // Every branch ends up returning false.
        return false;  

    }
}
