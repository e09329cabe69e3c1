/*
 * Activity base for a configurable pull-to-refresh list screen, with an optional category
 * drop-down and keyword search bar. Subclasses call onCreate, which inflates the layout and wires
 * the search and refresh buttons, then set fields such as URL, type, style, layout and the boolean
 * mode flags, and finally call listinit, which pushes that configuration into the list and picks
 * what to load. Category entries come either from cached text in dbstr or from SPURL through
 * SQLAsynTask, which parses them into spData, stores them through Dao and hands off to LoadSpin to
 * build the drop-down rows. The loading overlay is toggled directly and through mHandler messages
 * sent by the list.
 */
package com.biz.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.main.Dao;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SreachView;
import com.biz.main.SrvConn;
import com.biz.msg.MsgPerson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaView extends Activity{
	/**
	 * Mode flags that subclasses set before calling listinit, which reads them to configure the
	 * list and choose the loading path.
	 */
	public boolean Sub=false;
	public boolean  Func=false;
	public boolean  info=false;
	public boolean fav=false;
	public boolean spin=false;
	public boolean pro=false;
	public boolean showrl=true;
	public boolean sreach=false;
	public boolean cansreach=false;
	/**
	 * When true, the default, the back button opens SreachView with this screen's type, title, URL
	 * and style; when false it shows the back arrow and finishes the activity.
	 */
	public boolean backback=true;
	public ScrollView spinscroll;
	public RelativeLayout outspin;
	public ImageView spinsq;
	public ImageButton sreachback;
	private TextView sreachtext;
	private ImageButton sreachbutton;
	
	private int currentPage=0;
	private ArrayList<HashMap<String, Object>> mData;
	public PullToRefreshListView list;
	private SrvConn sc;
	private ProgressBar progressBar;
	private TextView textView;
	private int allCount;
	private ImageAndTextListAdapter adapter;
	private List<ImageAndText> dataArray;
	
	public Class<?> NextView;
	
	private String title;
	public String URL, SPURL, type;
	private int last_item_position;
	public int style, layout;
	public ArrayList<HashMap<String,Object>> spData;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.FILL_PARENT);
	private ArrayAdapter<String> spadapter;
	String[] catNames,IDString;
	RelativeLayout loadlayout, spinlayout, sreachlayout;
	RelativeLayout.LayoutParams relativeLayoutParams;
	ProgressBar loading;
	private static Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				msg.obj.toString();
				break;
			}
			}
		}
	};
	TextView banner;
	ImageView img0;
	AnimationDrawable anim;
	/**
	 * Handed to the list in listinit so it can show (what 1) or hide (what 2) the loading overlay;
	 * other codes are ignored. It is built with the constructing thread's looper, so the handling
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadlayout.setVisibility(View.VISIBLE);
			}
			if (msg.what == 2) {
				loadlayout.setVisibility(View.GONE);
			}
		}
	};

	public static Handler getHandler() {
		return sHandler;
	}

	public String bannertitle;
	String dbstr="";
	ImageButton back, msgnew, upgrade;
	public String localtext;
	RelativeLayout rl;
    /**
     * Only inflates views and wires listeners; nothing loads until a subclass fills in the
     * configuration fields and calls listinit, and the click handlers read type and list, so type
     * must be set before the user taps them.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.iclistview);
		spinlayout = (RelativeLayout) findViewById(R.id.spinlayout);
		spinscroll = (ScrollView) findViewById(R.id.spinscroll);
		outspin=(RelativeLayout) findViewById(R.id.outspin);
		sreachback=(ImageButton)findViewById(R.id.sreachback);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		sreachtext=(TextView)findViewById(R.id.sreachtext);
		sreachbutton=(ImageButton)findViewById(R.id.sreachbutton);
		sreachbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Type "2" search URLs get a "01" prefix before the keyword parameter; all others
				// get just the parameter. The keyword is URL-encoded so spaces and non-ASCII text
				// survive in the query, e.g. "a b" becomes "a+b".
				if(type.equals("2"))
				{
					list.sreachUrl="01&keyword="+URLEncoder.encode(sreachtext.getText().toString());
				}
				else {
					list.sreachUrl="&keyword="+URLEncoder.encode(sreachtext.getText().toString());
					
				}
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sreachtext.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				list.Sreaching();
			}
		});
	
		sreachlayout = (RelativeLayout) findViewById(R.id.sreachlayout);
		list = (PullToRefreshListView) findViewById(R.id.list);
		back = (ImageButton) findViewById(R.id.back);
		upgrade = (ImageButton) findViewById(R.id.upgrade);	
		back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		upgrade.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		sreachbutton.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
		spinsq = (ImageView) findViewById(R.id.headspiner);
		
		upgrade.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps are ignored while the overlay is already showing, so a second refresh is
				// not started on top of the one it signals.
				if (loadlayout.getVisibility()==View.GONE) {
					loadlayout.setVisibility(View.VISIBLE);
					list.UpdateData(true);
				}
			}
		});
    }
	/**
	 * Must run after onCreate and after URL, NextView, type, style, layout and the flags are set;
	 * type must be a decimal integer string, otherwise Integer.valueOf throws
	 * NumberFormatException.
	 */
	public void listinit() {
		list.SetHandler(mHandler);
		list.SetUrl(URL);
		list.SetClick(NextView);
		list.SetType(Integer.valueOf(type));
		list.SetStyle(style);
		list.Setlayout(layout);
		// Style 13 swaps the refresh button for a new-message button that opens MsgPerson.
		if(style==13)
		{
			upgrade.setVisibility(View.GONE);
			msgnew=(ImageButton) findViewById(R.id.msgnew);
			msgnew.setVisibility(View.VISIBLE);
			msgnew.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
			msgnew.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent NextInt = new Intent();
					NextInt.setClass(NaView.this, MsgPerson.class);
					startActivity(NextInt);

				}
			});
		}
		if (!backback) {
			back.setImageResource(R.drawable.backbutton);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else {
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent NextInt = new Intent();
					Bundle SendStr = new Bundle();
					SendStr.putString("type", type);
					SendStr.putString("titletext", bannertitle);
					SendStr.putString("url", URL);
					SendStr.putInt("style", style);
					NextInt.putExtras(SendStr);
					NextInt.setClass(NaView.this, SreachView.class);
					startActivity(NextInt);
				}
			});
		}
		if (info) {
			list.Setinfo();
		}
		if (Func) {
			list.SetFunc();
		}
		if(fav)
		{
			list.SetFav();
		}
		if(!showrl)
		{
			rl=(RelativeLayout) findViewById(R.id.rh);
			rl.setVisibility(View.GONE);
		}
		if (Sub) {
			list.SetSub();
		}
		if(sreach){
			list.issreach();
			sreachlayout.setVisibility(View.VISIBLE);
		}else {
			sreachlayout.setVisibility(View.GONE);
		}
		if(cansreach){
			back.setVisibility(View.VISIBLE);
		}
		// Spinner mode: tapping the title toggles the category scroll list, its arrow and the
		// dimming outer layer together, and tapping the outer layer closes all three.
		if (spin) {
			list.Setspin();
			banner=(TextView) findViewById(R.id.title);
			banner.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(spinscroll.getVisibility()==View.GONE)
					{
						spinscroll.setVisibility(View.VISIBLE);
						spinsq.setVisibility(View.VISIBLE);
						outspin.setVisibility(View.VISIBLE);
					}
					else{
						spinscroll.setVisibility(View.GONE);
						spinsq.setVisibility(View.GONE);
						outspin.setVisibility(View.GONE);
						
					}
				}
			});
			outspin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					spinscroll.setVisibility(View.GONE);
					spinsq.setVisibility(View.GONE);
					outspin.setVisibility(View.GONE);
				}
			});
			if (Func) {
				banner.setText("所有活动");
			} else {
				banner.setText("全部");
			}
			// With Func set, spData must already be non-null, since LoadSpin reads it directly;
			// this branch returns, so the pro block below is skipped.
			if (Func) {
				LoadSpin();
				return;
			} else {
				
				
				// With no cached category text, the category filter is cleared and categories are
				// fetched from SPURL in the background when the network is up, and SQLAsynTask
				// then calls LoadSpin; with cached text, spData is parsed from it on this thread.
				if(dbstr.equals(""))
				{
					list.Setcid("");
					if(Gobal.GetNetState(this))
					{
						new SQLAsynTask().execute(new Integer[0]);
					}
					else {
						Gobal.to(NaView.this, "无法连接网络，请检查重试!");
					}
					
				}else {
					spData=SrvConn.getLocalData(dbstr);
					LoadSpin();
				}
				
			}
		} else {
			banner = (TextView) findViewById(R.id.title);
			banner.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
			banner.setText(bannertitle);
			// Search screens other than type "12" start empty: the overlay is hidden and nothing
			// loads until the search button is pressed. Returning here also skips the pro block.
			if (sreach&&!type.equals("12")) {
				loadlayout.setVisibility(View.GONE);
				return;
			} else {
				list.UpdateData();
				}
		}
		// Reached only when neither earlier return fired; pro restricts the list to Gobal.tabcid
		// and loads again with that filter.
		if (pro) {
			list.Setcid(Gobal.tabcid);
			list.UpdateData();
		}
	}

	/**
	 * Requests the type-01 list filtered by the current cid into mData and returns SrvConn's state
	 * code.
	 */
	public int LoadspJson() {
		SrvConn sc = new SrvConn();

		mData = sc.getData(Gobal.ConnUrl + "data.php?op=list&type=01&cid=" + cid);
		Log.v("riz jsonstate=", String.valueOf(sc.getState()));
		return sc.getState();
	}

	/**
	 * Runs on SQLAsynTask's worker thread. Downloads the category JSON from SPURL; when
	 * GetJsonState reports 0 it caches the raw text through Dao under SPURL, parses it into spData
	 * and returns 0. Any other state returns -1 and leaves spData untouched.
	 */
	public int LoadJson() {
		SrvConn sc = new SrvConn();
		localtext = sc.getJson(SPURL);
		if (SrvConn.GetJsonState(localtext) == 0) {
			Dao dao= new Dao(this);
			dao.SaveLocalData(SPURL, localtext);
			dao.closeDb();
			spData = SrvConn.getLocalData(localtext);
			return 0;
		}
		
		return -1;
	}

	/**
	 * Category id of the last touched drop-down row; set in the row touch listener and read by
	 * LoadspJson and LoadList.
	 */
	private String cid;

	/**
	 * Builds the drop-down from spData: per entry it adds a centered white TextView and a divider
	 * ImageView into spinlayout, chained by BELOW rules on ids, then sizes the scroll area and
	 * loads the list. Not idempotent: each call with Func false inserts another 全部 entry, and each
	 * call appends rows to spinlayout.
	 */
	public void LoadSpin() {
		int chkid=1;
		// Without Func, an all-categories entry with empty cid goes first, so picking it clears
		// the filter.
		if (!Func) {
			HashMap<String, Object> all = new HashMap<String, Object>();
			all.put("name", "全部");
			all.put("cid", "");
			spData.add(0, all);
		}
		
		// catNames gets a fixed label at index 0 and the spData names shifted by one, e.g. 3
		// entries give length 4 with catNames[1] holding the first entry's name.
		catNames = new String[spData.size() + 1];
		catNames[0] = "    全部";
		for (int i = 1; i < spData.size() + 1; i++) {
			catNames[i] = spData.get(i - 1).get("name").toString();
			
			TextView tx = new TextView(this);
			tx.setId(chkid);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first row is pinned to the top; each later text sits below the previous divider,
			// whose id is chkid-1.
			if (i == 1) {
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid-1);
			}
			chkid++;
			relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tx.setLayoutParams(relativeLayoutParams);
			tx.setTextColor(Color.parseColor("#FFFFFF"));
			tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tx.setSingleLine();
			tx.setGravity(Gravity.CENTER);
			tx.setText(spData.get(i - 1).get("name").toString());
			tx.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// text views use odd ids 1, 3, 5..., so id / 2 is the spData index
					Log.v("biz",spData.get(arg0.getId()/2).get("cid").toString());
					cid = spData.get(arg0.getId()/2).get("cid").toString();
					// Every touch event records cid, but only ACTION_UP applies it: it filters the
					// list, closes the drop-down, sets the title to the row's name and reloads.
					// Returning true consumes the gesture so later events keep arriving.
					if (arg1.getAction() == MotionEvent.ACTION_UP) {
						loadlayout.setVisibility(View.VISIBLE);
						list.Setcid(cid);
						Log.v("biz cid=",cid);
						spinscroll.setVisibility(View.GONE);
						spinsq.setVisibility(View.GONE);
						outspin.setVisibility(View.GONE);
						banner.setText(spData.get(arg0.getId()/2).get("name")
								.toString());
						list.UpdateData();
					}
					return true;
				}
			});
			spinlayout.addView(tx);
			ImageView img = new ImageView(this);
			img.setId(chkid);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The divider takes the next even id and sits under its text row; e.g. for the second
			// entry the text gets id 3 and this image id 4.
			relativeLayoutParams.addRule(RelativeLayout.BELOW, chkid-1);
			chkid++;
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			img.setLayoutParams(relativeLayoutParams);
			img.setPadding(0, 5, 0, 5);
			img.setImageResource(R.drawable.headline);
			spinlayout.addView(img);
		}
		// After n entries chkid is 2n+1, so chkid/2 is n and each entry counts as 46 dp. Up to 5
		// entries (230 dp) stay under 245 and shrink the scroll area to fit; 6 or more (276 dp)
		// keep the layout's height.
		int sheight=chkid/2*46;
		if(sheight<245)
		{
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gobal.dip2px(this, sheight));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayoutParams.addRule(RelativeLayout.BELOW,R.id.rh);
			spinscroll.setLayoutParams(relativeLayoutParams);
		}
		
		list.UpdateData();
	}

	/**
	 * Blocking fetch of type-02 items for the current cid; appends one ImageAndText per returned
	 * row (count rows) to dataArray and records the server's total in allCount for paging. The
	 * SrvConn is kept in sc for UpdateList.
	 */
	void LoadList() {
		
		String url = "http://app.portal.example/data.php?op=list&type=02&cid="+cid;
		sc = new SrvConn();
		mData = sc.getData(url);
		int count = sc.getCount();
		allCount = sc.getallCount();
		for (int i = 0; i < count; i++) {

			ImageAndText row = new ImageAndText(Gobal.ConnUrl
					+ mData.get(i).get("icon").toString(), mData.get(i)
					.get("title").toString(), mData.get(i).get("date")
					.toString(), mData.get(i).get("addr").toString(), mData
					.get(i).get("id").toString(), mData.get(i).get("icon")
					.toString());
			dataArray.add(row);
		}
	}

	/**
	 * Loads the next page of 10 with the SrvConn kept by LoadList, so LoadList must run first.
	 * Paging stops once currentPage passes allCount/10: with allCount 25, pages 1 and 2 fetch
	 * start=10 and start=20, and the third call hides the progress bar instead.
	 */
	void UpdateList() {
		currentPage++;
		
		if (currentPage > (allCount / 10)) {
			progressBar.setVisibility(View.GONE);
			return;
		} else {
			String url = "http://203.0.113.19:10010/cgi/server.jsp?t=img_recomm&start="
					+ String.valueOf(currentPage * 10) + "&limit=10";
			mData = sc.getData(url);
			int count = sc.getCount();
			for (int i = 0; i < count; i++) {
				ImageAndText row = new ImageAndText(
						"http://app.portal.example/" + mData.get(i).get("icon")
								.toString(), mData.get(i).get("title")
								.toString(), mData.get(i).get("summary")
								.toString(), mData.get(i).get("summary")
								.toString(), mData.get(i).get("id").toString(),
						mData.get(i).get("icon").toString());
				dataArray.add(row);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Runs LoadList off the UI thread; back on it, refreshes the adapter, writes each fetched row
	 * through Dao with this screen's type and literal "null" for the columns not supplied, then
	 * hides the overlay whatever the result.
	 */
	private class spinAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			
				LoadList();
			
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.v("IC", String.valueOf(result));
			if (result == 0) {
				adapter.notifyDataSetChanged();
				if(mData!=null){
					Dao dao=new Dao(NaView.this);
					for(int i=0;i<mData.size();i++)
					{
						dao.saveInfos(mData.get(i).get("id").toString(),
								mData.get(i).get("title").toString(),
								mData.get(i).get("cid").toString(),
								mData.get(i).get("summary").toString(),
								mData.get(i).get("in_date").toString(),
								type,
								"null",
								mData.get(i).get("addr").toString(),
								"null",
								mData.get(i).get("in_date").toString(),
								"null",
								"null",
								"null",
								"null",
								"null", 
								"null");
						
					}
					dao.closeDb();
				}
			}
			loadlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Background category download for listinit's no-cache path; LoadJson's 0 or -1 result decides
	 * whether the drop-down is built.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			return LoadJson();

		}

		@Override
		protected void onPostExecute(Integer result) {
			loadlayout.setVisibility(View.GONE);
			Log.v("IC", String.valueOf(result));
			if (result == 0) {

				// LoadSpin runs first; because this task is started only when Func is false,
				// spData then begins with the inserted 全部 entry, and the stored list for this type
				// is replaced with that entry included.
				LoadSpin();
				Dao dao= new Dao(NaView.this);
				dao.cleanSpin(type);
				for (int i = 0; i < spData.size(); i++) {
					dao.updataSpin(type, spData.get(i).get("name").toString(), spData.get(i).get("cid").toString());
				}
				dao.closeDb();
			}
			

		}
	}
	/**
	 * Reads the category text that LoadJson cached under SPURL into dbstr on a worker thread.
	 */
	private class DbAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Dao dao= new Dao(NaView.this);
			dbstr= dao.LoadLocalData(SPURL);
			Log.v("biz db", dbstr);
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			
		}
	}
}
