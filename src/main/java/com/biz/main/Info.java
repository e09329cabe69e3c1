/*
 * Shows a scrollable list of info records that come from a server, or from the local Dao store
 * when the device is offline, filtered by a category spinner and an optional search keyword.
 * onCreate checks the network; online, SQLAsynTask loads the categories and caches them, and
 * choosing a category then reloads the list through spinAsynTask, or from Dao when offline. The
 * scroll view reports pulls to mHandler, which either reloads the first page or appends the next
 * page through UpAsynTask. LoadList and LoadUP build four views per record with sequential ids
 * counted in chk_id, and the click handlers find the record again from those ids through IDString.
 * Records fetched over the network are saved to Dao after each load.
 */
package com.biz.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.func.FuncWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are shared between UI callbacks and the AsyncTask bodies: doInBackground replaces mData
 * and reads cid and sreaching, and onPostExecute then draws from mData on the UI thread.
 */
public class Info extends Activity {
	private String tag = this.getClass().getName();

	ImageButton back;
	RelativeLayout aLayout;
	MyScrollView sc;
	RelativeLayout rh;
	/**
	 * Last view id given to a list row view; each record takes four consecutive ids, so in a fresh
	 * list record i owns ids 4i+1 to 4i+4 for its title, toggle, summary and divider.
	 */
	int chk_id;
	/**
	 * Record ids by row, stored at index chk_id / 4 before the row's ids are assigned, so the
	 * title handler's id / 4 and the summary handler's (id - 1) / 4 both land on the same row.
	 */
	String[] IDString;
	/**
	 * Category filter sent to the server and to Dao; the empty string selects every category.
	 */
	String cid = "";
	/**
	 * Holds only the most recently fetched page: each Load*Json call replaces it, and it is null
	 * when the fetch returned nothing.
	 */
	public ArrayList<HashMap<String, Object>> mData;
	public ArrayList<HashMap<String, Object>> spData;
	SimpleAdapter mSchedule;
	TextView uptext;
	ImageView aniimg;
	/**
	 * Set by LoadUP when a pull-up fetch returns null, which stops mHandler from starting further
	 * pull-up loads until LoadList runs again.
	 */
	boolean isEnd = false;
	ProgressBar listloading;
	ProgressBar loading;
	int lastrecord;
	RelativeLayout addbot;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	RelativeLayout loadlayout;
	RelativeLayout sreachlayout;
	ImageButton upgrade;
	ImageButton sreachbutton;
	TextView sreachtext;
	/**
	 * Keyword waiting for the next LoadspJson call, which sends it and then resets it to empty, so
	 * later refreshes are unfiltered.
	 */
	private String sreaching = "";
	Spinner spinner;
	String[] catNames;
	private ArrayAdapter<String> adapter;
	RelativeLayout addhead;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	
	/**
	 * Gates the arrow rotations that mHandler starts.
	 */
	boolean ani=true;
	boolean isEmp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		back = (ImageButton) findViewById(R.id.back);
		uptext=(TextView) this.findViewById(R.id.uptext);
		
		listloading=(ProgressBar)findViewById(R.id.listloading);
		aniimg=(ImageView) findViewById(R.id.aniimg);

		spinner = (Spinner) findViewById(R.id.Spinner01);
		addhead=(RelativeLayout) findViewById(R.id.addhead);
		addbot=(RelativeLayout) findViewById(R.id.addbot);
		loadlayout = (RelativeLayout) findViewById(R.id.loadlayout);
		sreachlayout=(RelativeLayout) findViewById(R.id.sreachlayout);
		upgrade=(ImageButton) findViewById(R.id.upgrade);
		sreachtext=(TextView) findViewById(R.id.sreachtext);
		sreachbutton=(ImageButton) findViewById(R.id.sreachbutton);
		sreachbutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The soft keyboard is hidden only when online; the search request below starts
				// either way, and spinAsynTask then reports its own failure.
				if(CheckNet()){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
					imm.hideSoftInputFromWindow(sreachtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				}
				loadlayout.setVisibility(View.VISIBLE);
				sreachlayout.setVisibility(View.GONE);
				// The keyword is copied before the field is cleared because LoadspJson reads
				// sreaching later on the background thread; a search always reloads from the first
				// page.
				sreaching=sreachtext.getText().toString();
				sreachtext.setText("");
				new spinAsynTask().execute();
			}
		    
		});
		
		
		upgrade.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				sreachtext.setText("");
				// Each press toggles the search bar between GONE and VISIBLE and drops any
				// half-typed keyword.
				if(sreachlayout.getVisibility()==View.GONE){
					sreachlayout.setVisibility(View.VISIBLE);
				}else{
					sreachlayout.setVisibility(View.GONE);
				}
			}
		    
		});
		rh = (RelativeLayout) findViewById(R.id.rh);
		chk_id = 0;
				
		// Arrow flip for the pull header: 0 to -180 degrees about the view's centre over 500 ms,
		// with setFillAfter keeping the final angle; reverseAnimation turns it back.
		animation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		
		reverseAnimation = new RotateAnimation(-180.0f, 0.0f,  
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				0.5f);  
		reverseAnimation.setInterpolator(new LinearInterpolator());  
		reverseAnimation.setDuration(500);
		reverseAnimation.setFillAfter(true);
		
		
		
		
		sc = (MyScrollView) this.findViewById(R.id.ScrollView);
		// The scroll view gets mHandler, whose handleMessage reacts to messages with what 1 and
		// what 2, taking a distance from arg1.
		sc.SetHandler(mHandler);
		
		spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					

					public void onItemSelected(AdapterView<?> parent,
							View aview, int position, long id) {
						// The row view is cast to TextView, which holds for the
						// simple_spinner_item layout set in LoadSpin, to restyle the closed
						// spinner's text.
						TextView tmp = (TextView) aview;
						tmp.setTextColor(0xffffffff);
						tmp.setTextSize(18);
						// Position 0 is the extra leading entry that LoadSpin adds, so category
						// rows are shifted by one: position 3 reads spData index 2.
						if (position == 0) {
							cid = "";
						} else {
							cid = spData.get(position-1).get("cid").toString();
						}
				
						// Empties the list container before loading so old rows and their ids
						// can't clash with the new rows, whose ids restart from chk_id 0.
						aLayout = (RelativeLayout) findViewById(R.id.add);
						aLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
						TextView tx = new TextView(Info.this);
						aLayout.addView(tx);
						aLayout.removeAllViews();
						
						
						chk_id = 0;
						loadlayout.setVisibility(View.VISIBLE); 
						addhead.setVisibility(View.GONE);
						
						// Gobal.NetOn is the network state decided in onCreate; offline, the list
						// comes from Dao's saved records for this category and is drawn at once.
						if (Gobal.NetOn) {
							new spinAsynTask().execute();
						} else {
							loadlayout.setVisibility(View.GONE);
							Dao dao=new Dao(Info.this);
							mData=dao.getInfos("1", cid);
							dao.closeDb();
							LoadList();
						}
						
							

					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		
		
		// Any touch event on the back button, including the first down, closes the activity.
		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Log.v("Biz", "Back");
				finish();
				return false;
			}

		});
		
		// Online, SQLAsynTask fetches the list and the categories, and the list is drawn when the
		// spinner reports its selection after LoadSpin sets the adapter; offline, the categories
		// come from Dao instead.
		if (this.CheckNet()) {
			Gobal.NetOn = true;
			new SQLAsynTask().execute();
		} else {
			loadlayout.setVisibility(View.GONE);
			Gobal.NetOn = false;
			Toast.makeText(this, "网络不通,转到离线模式!", Toast.LENGTH_LONG).show();
			Dao dao=new Dao(this);
			spData=dao.getSpin("1");
			LoadSpin();
			dao.closeDb();
		}
		Log.v("rh=", String.valueOf(rh.getLayoutParams().height));
	}

	
	/**
	 * Fetches up to 5 records after the id of the last record in mData and replaces mData with
	 * that page, so the next pull-up continues from it; mData must hold at least one record.
	 * Returns SrvConn's state, where 0 means success to UpAsynTask.
	 */
	public int LoadUpJson() {
		SrvConn sc = new SrvConn();
		String jsonurl="";
		jsonurl = Gobal.ConnUrl + "data.php?op=list&type=01" + "&cid=" + cid + "&id="
				+ mData.get(mData.size() - 1).get("id").toString()+"&limit=5";
		Log.v("biz infoup=", jsonurl);
		mData = sc.getData(jsonurl);
		return sc.getState();
	}
	
	/**
	 * Fetches the first 10 records of the current category, filtered by the URL-encoded search
	 * keyword, for a full reload.
	 */
	public int LoadspJson() {
		SrvConn sc = new SrvConn();
		String jsonurl="";
		
		jsonurl = Gobal.ConnUrl + "data.php?op=list&type=01" + "&cid=" + cid + "&start=0"+"&limit=10"+"&keyword="+URLEncoder.encode(sreaching);
	
		mData = sc.getData(jsonurl);
		sreaching="";
		Log.v("riz jsonstate=", String.valueOf(sc.getState()));

		return sc.getState();
	}
	
	/**
	 * Makes two requests, one for the unfiltered list and one for the category list, and returns 0
	 * only if both SrvConn states are 0, else -1; mData and spData are each set even when the
	 * other request failed.
	 */
	public int LoadJson() {
		SrvConn sc = new SrvConn();
		
		mData = sc.getData(Gobal.ConnUrl + "data.php?op=list&type=01");
		Log.v("riz jsonstate=", String.valueOf(sc.getState()));

		SrvConn sc2 = new SrvConn();
		spData = sc2.getData(Gobal.ConnUrl + "data.php?op=cat&type=01");
		return (sc.getState() == 0 && sc2.getState() == 0) ? 0 : -1;
	}

	/**
	 * Builds the spinner labels with one fixed entry at index 0 and each category's name one slot
	 * later, so an spData of 3 gives 4 labels; the spinner listener undoes this shift.
	 */
	public void LoadSpin() {
		catNames = new String[spData.size()+1];
		catNames[0] = "    全部";
		for(int i=1;i<spData.size()+1;i++){
			catNames[i] = spData.get(i-1).get("name")
			.toString();
		}
		

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, catNames);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Returns true only when the active network reports connected; a null active network makes the
	 * call throw inside the try, and like a disconnected one it shows the toast and returns false.
	 */
	public boolean CheckNet() {
		boolean isRtn = false;
		try {
			ConnectivityManager nw = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwinfo = nw.getActiveNetworkInfo();
			if (!nwinfo.isConnected()) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			} else
				isRtn = true;
		} catch (Exception e) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
		}
		return isRtn;

	}

	/**
	 * Appends one pull-up page below the rows already shown, continuing chk_id and IDString from
	 * where LoadList or an earlier LoadUP left them; a null page marks the list as ended instead.
	 */
	public void LoadUP() {
		if (mData == null) {
			isEnd = true;
		} else {
		
			for (int i = 0; i < mData.size(); i++) {
				// The row index is taken before the four ids are assigned: with chk_id 8, this
				// record's id goes to IDString[2] and its views get ids 9 to 12.
				IDString[chk_id / 4] = mData.get(i).get("id").toString();
				TextView tx = new TextView(this);
				tx.setId(++chk_id);
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The title sits below the previous view id, which is the last record's divider,
				// and left of its own toggle, id chk_id + 1.
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, chk_id - 1);
				rlParams.addRule(RelativeLayout.BELOW, chk_id - 1);
				rlParams.addRule(RelativeLayout.LEFT_OF, chk_id + 1);
				rlParams.setMargins(0, 2, 0, 0);
				tx.setBackgroundResource(R.drawable.newsbanner);
				int padding_in_dp = 32;
				// 32 dp converted to pixels with rounding: at density 1.5, 32 * 1.5 + 0.5 = 48.5,
				// which truncates to 48.
				final float scale = getResources().getDisplayMetrics().density;
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				tx.setPadding(padding_in_px, 0, 0, 0);
				tx.setTextColor(Color.WHITE);
				tx.setGravity(Gravity.LEFT);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tx.setSingleLine();
				tx.setText(" "+mData.get(i).get("title").toString());
				tx.setLayoutParams(rlParams);
				tx.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						Intent NextInt = new Intent();
						Bundle SendStr = new Bundle();
						TextView tx = (TextView) v;
						// Title ids are 4i+1, so id / 4 gives row i: id 9 gives row 2.
						int row = tx.getId() / 4;
						Log.v(String.valueOf(row), String.valueOf(tx.getId()));
						SendStr.putString("id", IDString[row]);
						SendStr.putString("type", "1");
						SendStr.putString("title", tx.getText().toString());
						NextInt.putExtras(SendStr);
						NextInt.setClass(Info.this, FuncWebView.class);
						Info.this.startActivity(NextInt);
						
					}

				});
				aLayout.addView(tx);
				TextView tx1 = new TextView(this);
				tx1.setId(++chk_id);
				RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, chk_id
						- 1);
				rlParams1.addRule(RelativeLayout.BELOW, chk_id - 2);
				rlParams1.setMargins(0, 2, 0, 0);
				tx1.setBackgroundColor(Color.rgb(0x2b, 0x85, 0x9c));
				tx1.setTextColor(Color.argb(0, 0, 0, 0));
				tx1.setTextSize(16);
				tx1.setLineSpacing(1.1f, 1.1f);
				tx1.setBackgroundResource(R.drawable.hide);
				tx1.setText("在..");
				tx1.setLayoutParams(rlParams1);
				tx1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						TextView tt = (TextView) v;
						// The summary and the divider have the next two ids, so the toggle hides
						// or shows both and swaps its own icon.
						TextView HideView = (TextView) aLayout
								.findViewById(tt.getId() + 1);
						ImageView HideLine = (ImageView) aLayout
								.findViewById(tt.getId() + 2);
						if (HideView.getVisibility() == View.VISIBLE) {
							HideView.setVisibility(View.GONE);
							HideLine.setVisibility(View.GONE);
							tt.setBackgroundResource(R.drawable.show);
						} else {
							HideView.setVisibility(View.VISIBLE);
							HideLine.setVisibility(View.VISIBLE);
							tt.setBackgroundResource(R.drawable.hide);
						}

					}

				});
				aLayout.addView(tx1);
				TextView tx2 = new TextView(this);
				tx2.setId(++chk_id);
				RelativeLayout.LayoutParams tx2Params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tx2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, chk_id - 1);
				tx2Params.addRule(RelativeLayout.BELOW, chk_id - 2);
				tx2Params.setMargins(0, 0, 0, 0);
				tx2.setBackgroundColor(0xFFF7F7F7);
				tx2.setTextColor(0xFF535353);
				tx2.setPadding(7, 0, 5, 0);
				tx2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tx2.setLineSpacing(1.1f, 1.1f);
				// The three spaces of indent count toward the 140-character cap, so at most 137
				// summary characters show.
				String sum = "   " + mData.get(i).get("summary").toString();
				if (sum.length() > 140) {
					sum = sum.substring(0, 140);
				}
				tx2.setText(sum);
				tx2.setLayoutParams(tx2Params);
				tx2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						Intent NextInt = new Intent();
						Bundle SendStr = new Bundle();
						TextView tx = (TextView) v;
						// Summary ids are 4i+3, so subtracting 1 before dividing maps id 11 to row
						// 2; id - 2 is the same record's title, whose text is sent as the title.
						int row = (tx.getId() - 1) / 4;
						SendStr.putString("id", IDString[row]);
						SendStr.putString("type", "1");
						SendStr.putString("title",
								((TextView) Info.this.findViewById(v.getId() - 2))
										.getText().toString());
						NextInt.putExtras(SendStr);
						NextInt.setClass(Info.this, FuncWebView.class);
						Info.this.startActivity(NextInt);
						
					}

				});
				aLayout.addView(tx2);
				// The divider closes the record, and the next record's title is placed below its
				// id.
				ImageView ig = new ImageView(this);
				ig.setId(++chk_id);
				RelativeLayout.LayoutParams igParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				igParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, chk_id - 1);
				igParams.addRule(RelativeLayout.BELOW, chk_id - 1);
				igParams.setMargins(0,0,0,0);
				ig.setImageResource(R.drawable.newsline);
				ig.setLayoutParams(igParams);
				aLayout.addView(ig);
			}
		}

	}

	
	
	/**
	 * Redraws the whole list from mData: a single message view when it is null, otherwise a fresh
	 * set of rows below a zero-height anchor view.
	 */
	public void LoadList() {
		// A fresh first page: pulling up may load further pages again.
		isEnd = false;
		if (mData == null) {
			// Set here too: with a failed first fetch no category was ever selected.
			aLayout = (RelativeLayout) findViewById(R.id.add);
			TextView tx = new TextView(this);

			// Adding and then removing all views clears the container of earlier rows.
			aLayout.addView(tx);
			aLayout.removeAllViews();

			TextView tx1 = new TextView(this);
			aLayout = (RelativeLayout) findViewById(R.id.add);
			aLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlParams1.setMargins(10, 0, 10, 0);
			tx1.setBackgroundColor(0xFFFFFFFF);
			tx1.setTextColor(0xff000000);
			tx1.setTextSize(16);
			tx1.setLineSpacing(1.1f, 1.1f);
			tx1.setText("没有数据");
			tx1.setLayoutParams(rlParams1);
			aLayout.addView(tx1);

		} else {
			
			aLayout = (RelativeLayout) findViewById(R.id.add);
			aLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			TextView tx = new TextView(this);
			aLayout.addView(tx);
			aLayout.removeAllViews();

		
			// A fresh array on every full reload (a search too), and the ids restart at 0.
			IDString = new String[1024];
			chk_id = 0;
			
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlParams.setMargins(10, 0, 10, 0);
			// Zero-height anchor with a fixed id; the first record's title and toggle are placed
			// BELOW 345 because no earlier divider exists.
			tx.setId(345);
			tx.setHeight(0);
			tx.setBackgroundColor(Color.alpha(0));
			tx.setTextColor(0xff000000);
			tx.setTextSize(16);
			tx.setLineSpacing(1.1f, 1.1f);
			tx.setText("");
			tx.setLayoutParams(rlParams);
			aLayout.addView(tx);
			for (int i = 0; i < mData.size(); i++) {
				IDString[chk_id / 4] = mData.get(i).get("id").toString();
				TextView tx1 = new TextView(this);
				tx1.setId(++chk_id);
				RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Later records hang below the previous record's divider, id chk_id - 1.
				if (i == 0) {
					rlParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rlParams1.addRule(RelativeLayout.BELOW, 345);

				} else {
					rlParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							chk_id - 1);
					rlParams1.addRule(RelativeLayout.BELOW, chk_id - 1);

				}
				rlParams1.addRule(RelativeLayout.LEFT_OF, chk_id + 1);
				rlParams1.setMargins(0, 2, 0, 0);
				tx1.setBackgroundResource(R.drawable.newsbanner);
				int padding_in_dp = 32;
				final float scale = getResources().getDisplayMetrics().density;
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				tx1.setPadding(padding_in_px, 0, 0, 0);
				tx1.setTextColor(Color.WHITE);
				tx1.setGravity(Gravity.LEFT);
				tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tx1.setSingleLine();
				tx1.setText(" "+mData.get(i).get("title").toString());
				tx1.setLayoutParams(rlParams1);
				tx1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						Intent NextInt = new Intent();
						Bundle SendStr = new Bundle();
						TextView tx = (TextView) v;
						int row = tx.getId() / 4;
						Log.v(String.valueOf(row), String.valueOf(tx.getId()));
						SendStr.putString("id", IDString[row]);
						SendStr.putString("type", "1");
						SendStr.putString("title", tx.getText().toString());
						NextInt.putExtras(SendStr);
						NextInt.setClass(Info.this, FuncWebView.class);
						Info.this.startActivity(NextInt);
						
					}

				});
				aLayout.addView(tx1);
				TextView tx2 = new TextView(this);
				tx2.setId(++chk_id);
				rlParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The toggle has id 4i+2, so chk_id - 2 is the previous record's divider, the same
				// view the title sits below.
				if (i == 0) {
					rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlParams1.addRule(RelativeLayout.BELOW, 345);

				} else {
					rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							chk_id - 1);
					rlParams1.addRule(RelativeLayout.BELOW, chk_id - 2);

				}
				rlParams1.setMargins(0, 2, 0, 0);
				tx2.setBackgroundColor(Color.rgb(0x2b, 0x85, 0x9c));
				tx2.setTextColor(Color.argb(0, 0, 0, 0));
				tx2.setTextSize(16);
				tx2.setLineSpacing(1.1f, 1.1f);
				tx2.setBackgroundResource(R.drawable.hide);
				tx2.setText("在..");
				tx2.setLayoutParams(rlParams1);
				tx2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						TextView tt = (TextView) v;
						TextView HideView = (TextView) aLayout
								.findViewById(tt.getId() + 1);
						ImageView HideLine = (ImageView) aLayout
								.findViewById(tt.getId() + 2);
						if (HideView.getVisibility() == View.VISIBLE) {
							HideView.setVisibility(View.GONE);
							HideLine.setVisibility(View.GONE);
							tt.setBackgroundResource(R.drawable.show);
						} else {
							HideView.setVisibility(View.VISIBLE);
							HideLine.setVisibility(View.VISIBLE);
							tt.setBackgroundResource(R.drawable.hide);
						}

					}

				});
				aLayout.addView(tx2);
				TextView tx3 = new TextView(this);
				tx3.setId(++chk_id);
				RelativeLayout.LayoutParams tx3Params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tx3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, chk_id - 1);
				// The summary has id 4i+3, so chk_id - 2 is this record's title and the summary
				// sits under the title row.
				tx3Params.addRule(RelativeLayout.BELOW, chk_id - 2);
				tx3Params.setMargins(0, 0, 0, 0);
				tx3.setBackgroundColor(0xFFF7F7F7);
				tx3.setTextColor(0xFF535353);
				tx3.setPadding(7, 0, 5, 0);
				tx3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tx3.setLineSpacing(1.1f, 1.1f);
				String sum = "   " + mData.get(i).get("summary").toString();
				if (sum.length() > 140) {
					sum = sum.substring(0, 140);
				}
				tx3.setText(sum);
				tx3.setLayoutParams(tx3Params);
				tx3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						Intent NextInt = new Intent();
						Bundle SendStr = new Bundle();
						TextView tx = (TextView) v;
						int row = (tx.getId() - 1) / 4;
						SendStr.putString("id", IDString[row]);
						SendStr.putString("type", "1");
						SendStr.putString("title",
								((TextView) Info.this.findViewById(v.getId() - 2))
										.getText().toString());
						NextInt.putExtras(SendStr);
						NextInt.setClass(Info.this, FuncWebView.class);
						Info.this.startActivity(NextInt);
					
					}

				});
				aLayout.addView(tx3);
				ImageView ig = new ImageView(this);
				ig.setId(++chk_id);
				rlParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The divider goes below the summary, id chk_id - 1.
				rlParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, chk_id - 1);
				rlParams1.addRule(RelativeLayout.BELOW, chk_id - 1);
				rlParams1.setMargins(0,0,0,0);
				ig.setImageResource(R.drawable.newsline);
				ig.setLayoutParams(rlParams1);
				aLayout.addView(ig);
			}
		}
	}
	
	/**
	 * Scroll view that lets its single child be dragged past the top or bottom edge and springs it
	 * back on release. A down event records the touch point; move events scroll by half the finger
	 * travel and, once at an edge, shift the child's layout by the same amount after saving its
	 * resting bounds; the up event animates back to those bounds.
	 */
	public class InfoScrollView extends ScrollView {
		private View inner;

		private float y;

		private float x;

		/**
		 * Resting bounds of the child while it is displaced; empty means the child is in place.
		 */
		private Rect normal = new Rect();

		public InfoScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);

		}

		@Override
		protected void onFinishInflate() {
			// The child is captured once after inflation; with no child, touch handling is left to
			// ScrollView alone.
			if (getChildCount() > 0) {
				inner = getChildAt(0);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (inner == null) {
				return super.onTouchEvent(ev);
			} else {
				commOnTouchEvent(ev);
			}
			return super.onTouchEvent(ev);
		}

		public void commOnTouchEvent(MotionEvent ev) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The stored start point is shifted 40 pixels: a down at 300 stores 260, and a
				// move still at 300 gives (260 - 300) / 2 = -20, scrolling up 20 pixels.
				y = ev.getY() - 40;
				x = ev.getX();
				Log.v(String.valueOf(1), String.valueOf(2));
				break;
			case MotionEvent.ACTION_UP:
				// A leftward travel of more than 200 pixels between down and up is only logged.
				if ((x - ev.getX()) > 200) {
					Log.v(String.valueOf(x), String.valueOf(ev.getX()));
				}
				// 手指松开.
				if( isNeedAnimation() ) {
					animation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final float preY = y;
				float nowY = ev.getY();
				// The cast applies before the division, so the difference is truncated and then
				// halved in int arithmetic: -61.5 becomes -61 and then -30.
				int deltaY = (int) (preY - nowY) / 2;
				// 滚动
				scrollBy(0, deltaY);
				y = nowY;
				// 当滚动到最上或者最下时就不会再滚动，这时移动布局
				if (isNeedMove()) {
					if (normal.isEmpty()) {
						// 保存正常的布局位置
						normal.set(inner.getLeft(), inner.getTop(), inner
								.getRight(), inner.getBottom());
					}
					// 移动布局
					inner.layout(inner.getLeft(), inner.getTop() - deltaY, inner
							.getRight(), inner.getBottom() - deltaY);

				}
				break;

			default:
				break;
			}

		}

		// 开启动画移动
		public void animation() {
			// 开启移动动画
			TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
					normal.top);
			ta.setDuration(200);
			inner.startAnimation(ta);

			// 设置回到正常的布局位置
			inner.layout(normal.left, normal.top, normal.right, normal.bottom);

			// Clearing normal ends the displacement, so isNeedAnimation stays false until the next
			// drag at an edge.
			normal.setEmpty();
		}
		
		// 是否需要开启动画
		public boolean isNeedAnimation() {
			return !normal.isEmpty();
		}

		// 是否需要移动布局

		public boolean isNeedMove() {

			// offset is the furthest scrollY; at 0 or exactly at offset the content can't scroll
			// further in that direction.
			int offset = inner.getMeasuredHeight() - getHeight();

			int scrollY = getScrollY();

			if (scrollY == 0 || scrollY == offset) {

				return true;

			}

			return false;

		}
	}

	
	
	/**
	 * Runs LoadJson off the UI thread; on success it fills the spinner and replaces the cached
	 * type-1 categories in Dao, on failure it shows a toast, and in both cases it hides the
	 * loading layer.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			return LoadJson();
		}

		@Override
		protected void onPostExecute(Integer results) {
			Log.v("IC", String.valueOf(results));

			if (results == 0) {

				LoadSpin();
				Dao dao=new Dao(Info.this);
				// Old categories are cleared before the new ones are written, so the offline
				// spinner matches the latest server list.
				dao.cleanSpin("1");
				for(int i=0;i<spData.size();i++){
					dao.updataSpin("1",spData.get(i).get("name").toString(),spData.get(i).get("cid").toString());
				}
				dao.closeDb();
			} else {
				Toast.makeText(Info.this, "获取数据异常", Toast.LENGTH_LONG).show();
			}
			loadlayout.setVisibility(View.GONE);
		}

	}
	
	
	
	
	
	
	
	/**
	 * Pull-up load: LoadUpJson runs in the background, then LoadUP appends the page and each
	 * record is saved to Dao with type 1 and the literal text null in the remaining columns.
	 */
	private class UpAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			return LoadUpJson();
		}

		@Override
		protected void onPostExecute(Integer results) {
			Log.v("IC up", String.valueOf(results));

			if (results == 0) {

				LoadUP();
				
				if(mData!=null){
				Dao dao=new Dao(Info.this);
				
				for(int i=0;i<mData.size();i++)
				{
					dao.saveInfos(mData.get(i).get("id").toString(),mData.get(i).get("title").toString(),mData.get(i).get("cid").toString(),mData.get(i).get("summary").toString(),mData.get(i).get("in_date").toString(),"1","null","null","null","null","null","null","null","null","null","null");
				}
				dao.closeDb();
				}
				
			} else {
				Toast.makeText(Info.this, "获取数据异常", Toast.LENGTH_LONG).show();
			}
			loadlayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Full reload of the first page for the current category and keyword, used by search, category
	 * change and pull-down refresh; it saves the fetched records to Dao and, whether or not the
	 * fetch succeeded, restores the header and hides every loading indicator.
	 */
	private class spinAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			return LoadspJson();
		}

		@Override
		protected void onPostExecute(Integer results) {
			Log.v("IC", String.valueOf(results));

			if (results == 0) {

				LoadList();
				
				if(mData!=null){
				Dao dao=new Dao(Info.this);
				
				
				for(int i=0;i<mData.size();i++)
				{
					dao.saveInfos(mData.get(i).get("id").toString(),mData.get(i).get("title").toString(),mData.get(i).get("cid").toString(),mData.get(i).get("summary").toString(),mData.get(i).get("in_date").toString(),"1","null","null","null","null","null","null","null","null","null","null");
				}
				dao.closeDb();
				}
				
			} else {
				Toast.makeText(Info.this, "获取数据异常", Toast.LENGTH_LONG).show();
			}
			addhead.setVisibility(View.VISIBLE);
			loadlayout.setVisibility(View.GONE);
			uptext.setVisibility(View.GONE);
			listloading.setVisibility(View.GONE);
			
		}

	}

	/**
	 * Handles the scroll view's messages on the UI thread. For what 1, arg1 chooses the action:
	 * below -25 the arrow rotates back, above 50 the first page reloads, and below -40 the next
	 * page loads if the list has rows and hasn't ended, so -60 triggers both negative cases. For
	 * what 2, a value above 40 starts the forward flip.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v("biz top",String.valueOf(addhead.getMeasuredHeight()));
			if (msg.what == 1) {
				int scroaction = msg.arg1;
				Log.v("biz scroaction=", String.valueOf(scroaction));
				if(scroaction<-25)
				{
					aniimg.clearAnimation();
					if(ani)
					aniimg.setAnimation(reverseAnimation);
				}
				if (scroaction > 50) {
					chk_id = 0;
					uptext.setVisibility(View.VISIBLE);
					listloading.setVisibility(View.VISIBLE);
					new spinAsynTask().execute();
					
				}
				// Only with loaded rows, since LoadUpJson reads the last id.
				if (scroaction < -40 && !isEnd && mData != null) {
					// Size of the page on screen before the next page is fetched.
					lastrecord = mData.size();
					new UpAsynTask().execute();
				}
			}
			
			if(msg.what == 2)
			{
				
				if(msg.arg1>40)
				{
					aniimg.clearAnimation();
					if(ani)
					aniimg.setAnimation(animation);
				}
				
				Log.v("biz isshow + " + String.valueOf(msg.arg1), String.valueOf(addhead.isShown()));
			}
			
		}
	};

}
