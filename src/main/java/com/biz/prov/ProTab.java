/*
 * Shows a two-tab screen whose list tab can be filtered by a category picked from a drop-down
 * under the banner. onCreate wires the header buttons, adds the ProList and ProPoint tabs, and
 * ties the radio group to them. It then fills spData with categories, either from the Dao cache
 * keyed by SPURL or, when that cache is empty and the network is up, from the server through
 * SQLAsynTask and LoadJson. LoadSpin turns spData into drop-down rows, and touching a row stores
 * its cid in Gobal.tabcid and brings the list tab back. The static self holds the newest instance,
 * and SendMsg forwards a cid to the static mHandler.
 */
package com.biz.prov;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.ButtonTouch;
import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SreachView;
import com.biz.main.SrvConn;

import java.util.ArrayList;
import java.util.HashMap;

public class ProTab extends TabActivity {
	private String tag = this.getClass().getName();

	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TOUCH = "tab_touch";
	public static final String TAB_MYDIS = "tab_mydis";
	public static final String TAB_MORE = "tab_more";
	
	/**
	 * Cid of the drop-down row last touched, copied to Gobal.tabcid when the finger lifts; empty
	 * until a row is touched.
	 */
	String cid="";
	/**
	 * Serves both as the URL the category list is fetched from and as the key of its cached copy
	 * in Dao, so fetch and cache always match.
	 */
	String SPURL="";
	/**
	 * Receiver for SendMsg; while this is null, SendMsg posts nothing.
	 */
	public static Handler mHandler;
	/**
	 * Set to the newest instance in onCreate, so it refers to the last ProTab created.
	 */
	public static ProTab self;
	String localtext="";

	TextView banner;
	TextView banner2;
	ImageButton used;
	ImageButton back;
	RelativeLayout outspin;
	RelativeLayout spinlayout;
	public ScrollView spinscroll;
	private ImageView spinsq;
	RelativeLayout.LayoutParams relativeLayoutParams;
    private TabHost tabHost;
    private RadioGroup group;
    RadioButton r0;
	String[] catNames;
	private ArrayAdapter<String> spadapter;
	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * Category rows, each a map with "name" and "cid". LoadSpin inserts an extra row at index 0
	 * each time it runs, so running it twice on the same list would add a second such row.
	 */
	public ArrayList<HashMap<String, Object>> spData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.typetab);
        
        self=this;
        spinlayout=(RelativeLayout) findViewById(R.id.spinlayout);
        spinscroll=(ScrollView) findViewById(R.id.spinscroll);;
        banner=(TextView) findViewById(R.id.bannertitle);
        banner2=(TextView) findViewById(R.id.bannertitle2);
  		spinsq=(ImageView)findViewById(R.id.headspiner);
        used=(ImageButton)findViewById(R.id.used);
        used.setImageResource(R.drawable.proindexicon);
        used.setVisibility(View.VISIBLE);
        used.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent NextInt = new Intent();
				NextInt.setClass(ProTab.this, ProIndex.class);
				startActivity(NextInt);
			}
		});
        outspin=(RelativeLayout) findViewById(R.id.outspin);
        back=(ImageButton) findViewById(R.id.back);
        back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
        // Opens SreachView with a list URL for type 06, t2=03, together with the type, title and
        // style extras that SreachView reads.
        back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putString("type","5");
				SendStr.putString("titletext", "专家库");
				SendStr.putString("url", Gobal.ConnUrl+"data.php?type=06&op=list&t2=03");
				SendStr.putInt("style",9);
				NextInt.putExtras(SendStr);
				NextInt.setClass(ProTab.this, SreachView.class);
				startActivity(NextInt);
			}
		});
        
        group = (RadioGroup)this.findViewById(R.id.main_radio);
        r0=(RadioButton)this.findViewById(R.id.radio_button0);
        // r0 is checked before the change listener is attached below, so this start-up check does
        // not switch tabs or banners.
        r0.setChecked(true);
        tabHost = getTabHost();     
        // The ProList tab is added first, so it is the tab shown when the screen opens, matching
        // the checked r0.
        tabHost.addTab(tabHost.newTabSpec(TAB_MES)
                .setIndicator(TAB_MES)
                .setContent(new Intent(this, ProList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec(TAB_TOUCH)
                .setIndicator(TAB_TOUCH)
                .setContent(new Intent(this, ProPoint.class)));
        // Button 0 selects the list tab and button 1 the point tab. Each shows its own banner and
        // hides the other, so the drop-down opens only from the list tab's banner.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag(TAB_MES);
					banner.setVisibility(View.VISIBLE);
					banner2.setVisibility(View.GONE);
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag(TAB_TOUCH);
					banner2.setVisibility(View.VISIBLE);
					banner.setVisibility(View.GONE);
					break;
				}
			}
        });
        
        banner.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
			    // toggle the category drop-down
				if(spinscroll.getVisibility()==View.GONE)
				{
				spinscroll.setVisibility(View.VISIBLE);
                spinsq.setVisibility(View.VISIBLE);
                outspin.setVisibility(View.VISIBLE);
				}
				else
				{
                spinscroll.setVisibility(View.GONE);
                spinsq.setVisibility(View.GONE);
                outspin.setVisibility(View.GONE);
				}

			}
			
		});
        
        // The outspin layer closes the drop-down when tapped.
        outspin.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
                spinscroll.setVisibility(View.GONE);
                spinsq.setVisibility(View.GONE);
                outspin.setVisibility(View.GONE);
			}
			
		});
        
		Dao dao = new Dao(this);
		SPURL=Gobal.ConnUrl+"data.php?op=cat&type=06";
		// LoadLocalData returns the cached text for SPURL, and an empty string means nothing is
		// cached.
		Log.v("biz db",dao.LoadLocalData(SPURL));
		if(dao.LoadLocalData(SPURL).equals(""))
		{
			// Without a cache, the list is fetched only when the network is up; otherwise a toast
			// is shown and the drop-down stays empty.
			if(Gobal.GetNetState(this))
			new SQLAsynTask().execute();
			else
			Gobal.to(this, "无法连接网络，请检查重试!");
		} else {
			// A cached copy is used as it is, without contacting the server.
			String localtext=dao.LoadLocalData(SPURL);
			spData = SrvConn.getLocalData(localtext);
			LoadSpin();
		}

    }
    /**
     * The message's what is 3 and its obj is cid.
     */
    public void SendMsg(int what,String cid)
    {
           Message message=Message.obtain(); 

           message.what=3;
           message.obj=cid;

           if(mHandler!=null)
        	   mHandler.sendMessage(message); 
    }

    /**
     * The null checks let a call made before onCreate has found the views do nothing.
     */
    public void HideSpin() {
    	if(spinscroll!=null&&spinsq!=null&&outspin!=null)
    	{
    			spinscroll.setVisibility(View.GONE);
    			spinsq.setVisibility(View.GONE);
    			outspin.setVisibility(View.GONE);
    	}
    }
    /**
     * Builds the drop-down after putting a row with an empty cid in front of spData. Each row
     * becomes a white text view with an odd id, followed by a separator image with the next even
     * id. For example, with two fetched rows, spData has 3 rows, the ids run 1 to 6, and chkid
     * ends at 7.
     */
    public void LoadSpin() {
			HashMap<String, Object> all=new HashMap<String, Object>();
			all.put("name", "全部");
			all.put("cid", "");
			spData.add(0, all);
			// catNames is one slot longer than spData: slot 0 holds a padded label, and slot i
			// holds the name of spData row i-1.
			catNames=new String[spData.size()+1];
			catNames[0]="    全部";
			int chkid=1;
			for (int i=1;i<spData.size()+1;i++)
			{
				catNames[i]=spData.get(i-1).get("name").toString();
				TextView tx = new TextView(this);
				tx.setId(chkid);
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// The first text view is pinned to the top, and each later one sits below the
				// separator whose id is chkid-1.
				if(i==1)
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else
					relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid-1);
				chkid++;
				relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tx.setLayoutParams(relativeLayoutParams);
				tx.setTextColor(Color.parseColor("#FFFFFF"));
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				tx.setSingleLine();
				tx.setText(spData.get(i-1).get("name").toString());
				tx.setOnTouchListener(new android.view.View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						// text views have odd ids 1,3,5..., so id/2 is the spData index
						Log.v("biz",spData.get(view.getId()/2).get("cid").toString());
						cid=spData.get(view.getId()/2).get("cid").toString();
						// Every touch event updates cid, but the choice is applied only when the
						// finger lifts.
						if(event.getAction() == MotionEvent.ACTION_UP){
							Log.v("biz cid=",cid);
							spinscroll.setVisibility(View.GONE);
							spinsq.setVisibility(View.GONE);
							outspin.setVisibility(View.GONE);
							banner.setText(spData.get(view.getId()/2).get("name").toString());
							Gobal.tabcid=cid;
							// Passing through the point tab makes the list tab selected anew even
							// when it was already showing. Checking r0 keeps the radio group in
							// step with the tab.
							tabHost.setCurrentTabByTag(TAB_TOUCH);
							tabHost.setCurrentTabByTag(TAB_MES);
							r0.setChecked(true);
						}
						// Returning true claims the gesture, which is what lets this view receive
						// the ACTION_UP that follows ACTION_DOWN.
						return true;
					}

				});
				spinlayout.addView(tx);
				
				ImageView img = new ImageView(this);
				img.setId(chkid);
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid-1);
				chkid++;
				relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				img.setLayoutParams(relativeLayoutParams);
				img.setPadding(0, 5, 0, 5);
				img.setImageResource(R.drawable.headline);
				spinlayout.addView(img);
			}
			// chkid is 2n+1 for n rows, so sheight is 46n dip. In the example, 7/2*46 gives 138,
			// which is below 245, so the scroll view is shrunk to fit. With 6 or more rows, the
			// height from the layout is kept and the list scrolls.
			int sheight=chkid/2*46;
			if(sheight<245)
			{
			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Gobal.dip2px(this,sheight));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.rh);
			spinscroll.setLayoutParams(relativeLayoutParams);
			}
    }
    /**
     * Runs LoadJson off the UI thread, then builds the drop-down on the UI thread only when
     * LoadJson returned 0.
     */
    private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {  
    	  
        @Override  
        protected void onPostExecute(Integer result) {  
              
            Log.v("IC", String.valueOf(result));
            if(result==0)  
            {  
            	LoadSpin();
            }else {
                Toast.makeText(ProTab.this, "获取数据异常", Toast.LENGTH_LONG).show();  
                
            }  
              
        }

        @Override  
        protected Integer doInBackground(Integer... params) {
              
        	int state=LoadJson();
            return state;  
              
        }  
        
          
    }
    /**
     * Fetches the category JSON for SPURL. Returns 0 after caching it and parsing it into spData,
     * or -1 when GetJsonState does not report 0. In that case nothing is cached and spData is left
     * unchanged.
     */
    public int LoadJson()
    {
		int ier=0;
		SrvConn sc2 = new SrvConn();
		localtext=sc2.getJson(SPURL);
		if(SrvConn.GetJsonState(localtext)==0)
		{
			Dao dao = new Dao(this);
			dao.SaveLocalData(SPURL, localtext);
			dao.closeDb();
			spData = SrvConn.getLocalData(localtext);
		}
		else ier=-1;
    	return ier;
    }

    /**
     * Reports every key, back included, as not handled here by returning false, without calling
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return false;
    }
}
