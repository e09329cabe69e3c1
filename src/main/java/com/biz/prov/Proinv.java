/*
 * Shows a scrolling list of experts grouped into sections, built in code from a JSON list.
 * onCreate fetches the list through SQLAsynTask when CheckNet finds a connection. Otherwise it
 * reads the copy that Dao stored under "502" and builds the list at once. LoadJson downloads the
 * list and stores it under that same key. LoadList turns each section into a header and each
 * expert into an icon, name, summary and button, using consecutive view ids. Through ClickId, a
 * button's id leads back to its expert's id, which is passed to ProinvView. Icons arrive
 * separately through one ImageAsynTask per expert.
 */
package com.biz.prov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Proinv extends Activity{

	private String tag = this.getClass().getName();
	/**
	 * Expert ids indexed by the view-id count LoadList had reached when the expert was stored;
	 * read by each button's click handler.
	 */
	String[] ClickId;
	private TabHost tabHost;
	public ArrayList<HashMap<String, Object>> mData;
	SrvConn sc;
	SimpleAdapter mSchedule;
	ImageButton back;
	String JsonString;
	ProgressBar loading;
	RelativeLayout loadlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.proinv);
		loadlayout=(RelativeLayout)findViewById(R.id.loadlayout);
    	// The array starts with 128 slots, and LoadList lengthens it when the ids outgrow it.
    	ClickId=new String[128];
    	if(CheckNet())
    	{
    		// With a connection, the list comes from the server, and the loading layout stays up
    		// until SQLAsynTask finishes.
    		new SQLAsynTask().execute();
    	}
    	else
    	{
    		sc=new SrvConn();
    		Dao dao = new Dao(this);
    		// Without a connection, the copy stored under "502" by an earlier LoadJson is used,
    		// and the loading layout is hidden at once.
    		JsonString=dao.getProtext("502");
    		Log.v("jsonString",JsonString);
			loadlayout.setVisibility(RelativeLayout.GONE);
    		// An empty string means nothing is stored, so the screen stays empty.
    		if(!JsonString.equals(""))
    		LoadList();
    	}

	}
	/**
	 * Returns true only when the active network is connected, and shows a toast in every other
	 * case.
	 */
	public boolean CheckNet()
	{
		boolean isconnect=false;;
		try
		{
			ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager .getActiveNetworkInfo();
			// When no network is active, info is null, so this call throws and the catch gives the
			// same toast and false.
			if (info.isConnected())
			{
				isconnect=true;
			}
		    else
			{
				Toast.makeText(Proinv.this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			}
			}
		catch(Exception ed)
			{
				Toast.makeText(Proinv.this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			}
		return isconnect;
	}
	/**
	 * Downloads the expert list and stores the text under "502", whatever the server returned.
	 * Returns 0 in every case. It runs on SQLAsynTask's background thread, so it must not touch
	 * views.
	 */
	public int LoadJson()
	{
		int ier=0;
		sc=new SrvConn();
		JsonString=sc.getJson(Gobal.ConnUrl+"data.php?op=list&type=06&t2=02");
		Dao dao = new Dao(this);
		dao.updataProtext(JsonString, "502");
		dao.closeDb();
		return ier;
	}
	public void LoadList()
	{
		try {
			// The top level is an array of sections, each with a "name" and a "data" field. "data"
			// is itself JSON array text of experts with "id", "icon", "realname" and "summary".
			JSONArray jsonArray = new JSONArray(JsonString);		
			ArrayList<HashMap<String, Object>> secdata =new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {        	
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Log.v("biz","secjson="+jsonObject.toString());
				secdata.add(SrvConn.getMap(jsonObject.toString()));
				
			}


	        // All generated views go into this one relative layout and are placed by rules that
	        // refer to the ids given below.
	        RelativeLayout aLayout=(RelativeLayout)findViewById(R.id.add);  

			TextView tx;
			RelativeLayout.LayoutParams relativeLayoutParams;
			ImageView iv;
			TextView tx1;
			TextView tx2;
			ImageButton bt;
			// The running view id starts at 1: each section header takes one id, and each expert
			// takes four, for its image, name, summary and button.
			int chk_id=0;
			for (int i=0;i<secdata.size();i++)
			{
				Log.v("biz sec",secdata.get(i).get("data").toString());
		        tx = new TextView(this);
				chk_id++;
		        tx.setId(chk_id);//给TextView一个Id
		        relativeLayoutParams = new RelativeLayout.LayoutParams(
		                                       RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		        // The first header is pinned to the top left. Later headers sit below id chk_id-1,
		        // the last view added, which is the previous expert's button or the header of a
		        // section with no experts.
		        if( i==0)
		        {
		        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        relativeLayoutParams.setMargins(5, 5, 5, 0);
		        }
		        else
		        {
		        	relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id-1);
			        relativeLayoutParams.setMargins(5, 5, 5, 0);
		        }
		        tx.setBackgroundColor(Color.parseColor("#F17808"));
		        tx.setTextColor(Color.WHITE);
		        tx.setTextSize(18);
		        tx.setSingleLine();
		        tx.setText(" "+secdata.get(i).get("name").toString());
		        tx.setLayoutParams(relativeLayoutParams);
		        aLayout.addView(tx);
		        
		        // A section's "data" value is parsed again here as its own JSON array.
		        JSONArray secArray = new JSONArray(secdata.get(i).get("data").toString());
				ArrayList<HashMap<String, Object>> thdata =new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < secArray.length(); j++) {        	
					JSONObject jsonObject = secArray.getJSONObject(j);
					Log.v("biz","thjson="+jsonObject.toString());
					thdata.add(SrvConn.getMap(jsonObject.toString()));
				}
				
		        for (int j=0;j<thdata.size();j++)
		        {
					Log.v("biz icon",thdata.get(j).get("icon").toString());
					// The expert id is stored under the id count before this expert's four ids.
					// The button ends up at that count plus 4, which the click handler undoes.
					// Example: header 1, first expert stored at 1/4=0 with button 5; next expert
					// at 5/4=1 with button 9; next section header is 10, and its first expert goes
					// to 10/4=2 with button 14. Slots only rise, because the count grows by at
					// least 4 between experts. Once the count passes the array's slots (128 at
					// first), the array is lengthened.
					if (chk_id/4 >= ClickId.length) ClickId = Arrays.copyOf(ClickId, chk_id/4+128);
					ClickId[chk_id/4]=thdata.get(j).get("id").toString();
		        	// For a header with id 1, the expert's image is 2 and sits below 1. The name
		        	// is 3, below 1 and to the right of 2. The summary is 4, below 3 and right of
		        	// 2. The button is 5, below 4.
		        	iv = new ImageView(this);
		        	chk_id++;
		        	iv.setId(chk_id);
			        relativeLayoutParams = new RelativeLayout.LayoutParams(
			                                        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			        relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id-1);
			        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        relativeLayoutParams.setMargins(5, 5, 5, 5);
			        iv.setLayoutParams(relativeLayoutParams);
			        // The icon path is appended to Gobal.ConnUrl, and the image is filled in
			        // later, when its own task finishes.
			        ImageAsynTask task = new ImageAsynTask(this,iv,Gobal.ConnUrl+thdata.get(j).get("icon").toString());
			        task.execute();
			        aLayout.addView(iv);
			        tx1 = new TextView(this);
			        chk_id++;
			        tx1.setId(chk_id);
			        relativeLayoutParams = new RelativeLayout.LayoutParams(
			                                        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			        // The name aligns with the top of the image by sitting below the same view the
			        // image sits below.
			        relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id-2);
			        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, chk_id-1);
			        relativeLayoutParams.setMargins(5, 5, 5, 0);
			        tx1.setTextColor(Color.parseColor("#585858"));
			        tx1.setTextSize(16);
			        tx1.setSingleLine();
			        tx1.setText("专家名称:"+thdata.get(j).get("realname").toString());
			        tx1.setLayoutParams(relativeLayoutParams);
			        aLayout.addView(tx1);
			        tx2 = new TextView(this);
			        chk_id++;
			        tx2.setId(chk_id);

			        relativeLayoutParams = new RelativeLayout.LayoutParams(
			                                        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			        relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id-1);
			        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, chk_id-2);
			        relativeLayoutParams.setMargins(5, 0, 5, 0);
			        tx2.setTextColor(Color.parseColor("#585858"));
			        tx2.setTextSize(16);
			        tx2.setText("专家介绍:\n"+thdata.get(j).get("summary").toString());
			        tx2.setLayoutParams(relativeLayoutParams);
			        aLayout.addView(tx2);
		        	bt = new ImageButton(this);
		        	chk_id++;
		        	bt.setId(chk_id);
		        	Log.v("ic", String.valueOf(chk_id));
			        relativeLayoutParams = new RelativeLayout.LayoutParams(
			                                        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			        // The button sits under the summary and is centred across the layout.
			        relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id-1);
			        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			        relativeLayoutParams.setMargins(10, 0, 10, 0);
			        bt.setBackgroundResource(R.drawable.proshowbutton);
			        bt.setOnClickListener(new Button.OnClickListener(){
		    			public void onClick(View v) {
		    				Log.i("biz", "click");
		    				// the button id is four past the id the expert was stored under
		    				String putid=ClickId[(v.getId()-4)/4];
		    					Intent NextInt = new Intent();
		    					Bundle SendStr = new Bundle();
		    					SendStr.putString("id", putid);
		    					NextInt.putExtras(SendStr);
		    					NextInt.setClass(Proinv.this, ProinvView.class);
		    					startActivity(NextInt);
		    			}
		    		});
			        bt.setLayoutParams(relativeLayoutParams);
			        aLayout.addView(bt);
		        }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	 /**
	  * Downloads the image at url and decodes it into a bitmap. Returns null when the connection
	  * or read throws an IOException.
	  */
	 public static Bitmap getHttpBitmap(String url) {  

	        URL myFileUrl = null;  
	        Bitmap bitmap = null;  
	        try {  
	            myFileUrl = new URL(url);  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        }  
	        try {  
	            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
	            // A connect timeout of 0 means no limit, so a server that never answers blocks the
	            // calling thread.
	            conn.setConnectTimeout(0);  
	            conn.setDoInput(true);  
	            conn.connect();  
	            InputStream is = conn.getInputStream();  
	            bitmap = BitmapFactory.decodeStream(is);  
	            is.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return bitmap;  
	  
	    }  
		    
	    /**
	     * Reads url into a Drawable, or returns null when opening or reading the stream fails. It
	     * does network work, so it is called from ImageAsynTask's background thread.
	     */
	    public Drawable loadImages(String url) {
	        Drawable drawable = null;
	        URL aURL;
	        InputStream is;
	        try {
	            aURL = new URL(url);
	            is = aURL.openStream();
	            drawable = Drawable.createFromStream(is, "test");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return drawable;
	    }
	/**
	 * Runs LoadJson off the UI thread, then builds the list and hides the loading layout on the UI
	 * thread.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {  

        @Override  
        protected void onPostExecute(Integer result) {  
              
            Log.v("IC", String.valueOf(result));
            if(result==0)  
            {  
            	LoadList();
            }else {
                Toast.makeText(Proinv.this, "获取数据异常", Toast.LENGTH_LONG).show();
            }  
			// The loading layout is hidden on either branch, so it never stays over the list.
			loadlayout.setVisibility(RelativeLayout.GONE);
              
        }  
  
        @Override  
        protected Integer doInBackground(Integer... params) {
              
        	// LoadJson's result is not passed on, and 0 is returned, so onPostExecute takes the
        	// LoadList branch.
        	LoadJson();
            return 0;  
              
        }  
  
          
    } 

	/**
	 * Loads one icon in the background and shows it in the ImageView it was made with.
	 */
	private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {     
		String ImageUrl;
        ImageView ivs;
        public ImageAsynTask(Context context,ImageView iv,String ImageString) { 
    	ivs=iv;
    	ImageUrl=ImageString;
        }    
        @Override   
        protected Drawable doInBackground(Void... params) {     
            return loadImages(ImageUrl);     
        }    
        @Override      
        protected void onPostExecute(Drawable result) {       
            super.onPostExecute(result);  
            // When the download failed, result is null and the view shows no image.
            ivs.setImageDrawable(result);              
        }    
        @Override    
        protected void onPreExecute() {      
            super.onPreExecute();     
        }   
    }


}
