/*
 * Loads images for views without blocking the caller. A cached Drawable is returned at once;
 * otherwise null is returned, the image is fetched on a background thread, and the result reaches
 * an ImageCallback through a Handler. Fetched Drawables are held as soft references in a
 * synchronized map, so the garbage collector may clear them and a later call then reloads. A fetch
 * first asks Dao for a saved file path for the URL. Failing that, it downloads the bitmap, writes
 * it as a PNG under PHOTO_DIR and records the path in Dao.
 */
package com.biz.func;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.biz.main.Dao;
import com.biz.main.Gobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/**
	 * Keys are position strings from the three-argument loadDrawable and URLs from the
	 * two-argument one, all kept in this one map.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	Context context;
	 private final static File PHOTO_DIR= new File(Environment.getExternalStorageDirectory() + "/DCIM/bizplus/");
	 /**
	  * Cached thread pool used by loadImg: idle threads are reused and new ones created as needed.
	  */
	 ExecutorService pool= Executors.newCachedThreadPool();
	  
	public AsyncImageLoader(Context context) {
		this.context=context;
		// 下载线程与主线程同时存取, 故用同步的 map
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * Returns the cached Drawable for position, or null after starting a new thread that loads
	 * imageUrl; the callback later gets the result with position. A cleared soft reference counts
	 * as a miss and triggers a reload, as does a null result cached earlier.
	 */
	public Drawable loadDrawable(final String position,final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(position)) {
			SoftReference<Drawable> softReference = imageCache.get(position);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread, and imageLoaded then runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, position);
			}
		};
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
					// A null drawable is cached too, but its reference returns null, so the next
					// request loads again.
					imageCache.put(position, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
			}

		}.start();
		
		return null;
	}
/**
 * Works like the three-argument form but is keyed by the URL itself and runs on the shared pool.
 */
public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback) {
    if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
    }     
    final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
    };
    loadImg(imageUrl, handler);
    return null;
}
private void loadImg(final String imageUrl, final Handler handler) {
	pool.submit(new Runnable() {
		public void run() {
		    final Drawable drawable = loadImageFromUrl(imageUrl);
		    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
		    Message message = handler.obtainMessage(0, drawable);
		    handler.sendMessage(message);
		}
	});
}
public static interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable, String position);
}
	
  /**
   * Returns null when the URL is malformed, on any IOException, when the server sends no
   * Content-Length (-1), or when the bytes don't decode.
   */
  public Bitmap GetNetBitmap(String imageUrl){
      Bitmap bitmap = null;  
      InputStream in = null;  
     
      URL myFileUrl = null;
	try {
		myFileUrl = new URL(imageUrl);
	} catch (MalformedURLException e1) {
		return bitmap;
	}
      HttpURLConnection conn = null;
      try {  
          conn = (HttpURLConnection) myFileUrl.openConnection();  
          conn.setDoInput(true);  
          conn.connect();  
          
          in = conn.getInputStream();  
          int length = conn.getContentLength();  
          
          if(length!=-1){  
              ByteArrayOutputStream imgData = new ByteArrayOutputStream();  
              byte [] temp = new byte[512];  
              int readLen = 0;  
              int destPos = 0;  
              
              // Reads at most length bytes in chunks of up to 512: for length 1300 the reads ask
              // for 512, 512, then 276. A read returning 0 or -1 ends the loop early.
              while (destPos < length
                      && (readLen = in.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {  
                  imgData.write(temp, 0, readLen);  
                  destPos += readLen;  
              }  
              byte [] data = imgData.toByteArray();  
              bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  
          }  
      } catch (IOException e) {  
          bitmap = null;  
      } finally {
          // 断开连接, 连同输入流一起释放
          if (conn != null) conn.disconnect();
      }  
      return bitmap;  
  }

	// 从网络获取图片，已下载过的从本地缓存读取
	public Drawable loadImageFromUrl(String url) {
		Drawable drawable = null;
		Bitmap bm = null;
		String picurl;
		try {			
			// A URL equal to Gobal.ConnUrl is skipped, and null is returned.
			if (!url.equals(Gobal.ConnUrl)) {
				// look for a locally saved copy first
				Dao dao=new Dao(context);
				String fileurl=dao.LoadLocalData(url);
				dao.closeDb();
				File f;
				// An empty path means there is no local record. A record whose file is gone counts as
				// none, so the image is downloaded again and the record replaced.
				if(!fileurl.equals("") && new File(fileurl).exists()){
					Log.v("biz fileurl=",fileurl);
					f=new File(fileurl);
					if(f.exists()){
						drawable = Drawable.createFromPath(fileurl);
					}
				}else{
					bm=GetNetBitmap(url);
					if(bm==null){
						// download failed
					}else{
						picurl=savePic(bm);
						// The Dao record is written only when savePic returned a path; the
						// drawable is built from picurl either way.
						if(!picurl.equals("")){
							Dao savedao=new Dao(context);
							savedao.SaveLocalData(url,picurl);
							savedao.closeDb();
						}
						drawable = Drawable.createFromPath(picurl);
					}
					
				}
								
			}
		} catch (Exception e) {

		}

		// Exceptions above are swallowed, and drawable stays null unless it was already set.
		return drawable;
	}

	 /**
	  * Writes bm as a PNG in PHOTO_DIR and returns its absolute path, or an empty string on
	  * IOException. mkdir creates only the last directory, so a missing parent makes file creation
	  * fail.
	  */
	 public   String    savePic(Bitmap  bm) {
	 	File previewTempFile = null;

	        try {
	            if (!PHOTO_DIR.exists()) {
	                PHOTO_DIR.mkdir();
	            }
	            previewTempFile = new File(PHOTO_DIR,getPhotoFileName()+".png");
	            previewTempFile.createNewFile();
	            
	        
	        FileOutputStream fOut = null;
	        fOut = new FileOutputStream(previewTempFile);
	        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        fOut.flush();
	        fOut.close();    
	        
	      Log.v("biz","Savepiced: " + previewTempFile.getAbsolutePath());
	        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }
	       
	       return  previewTempFile.getAbsolutePath();
	 }
 /**
  * Builds an image file name from the current time plus four random digits.
  * 
  * @return
  */
private String getPhotoFileName() {
	Date date = new Date(System.currentTimeMillis());
     // Digits are not pattern letters, so the four random digits, each 0 to 9, are copied into the
     // output after the time, as is the quoted IMG. The result looks like IMG_, the date as
     // yyyyMMdd, _, the time as HHmmss, then digits such as 4071.
     SimpleDateFormat dateFormat = new SimpleDateFormat(
        "'IMG'_yyyyMMdd_HHmmss"+String.valueOf((int)(Math.random()*10))+String.valueOf((int)(Math.random()*10))+String.valueOf((int)(Math.random()*10))+String.valueOf((int)(Math.random()*10)));
     Log.v("com.biz.main", dateFormat.format(date));
 return dateFormat.format(date) ;
   }
}
