/*
 * Shows a server list in pages of ten rows and opens a tapped row in FuncWebView. SQLAsynTask runs
 * LoadList off the UI thread, which fills firstRows and creates the shared connection sc.
 * onPostExecute then hides the spinner and moves those rows into dataArray, the adapter's backing
 * list. When the last row is on screen, UpdateList fetches the next page on a worker thread and
 * appends it on the UI thread, and updating allows one page load at a time. Paging depends on the
 * first load finishing, since only then does the list have rows and sc exist.
 */
package com.biz.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.func.FuncWebView;
import com.biz.func.ImageAndText;
import com.biz.func.ImageAndTextListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoList extends Activity {
	
	/**
	 * Backing list shared with the adapter; it is only grown on the UI thread, each time followed
	 * by notifyDataSetChanged.
	 */
	private List<ImageAndText> dataArray;
	private List<ImageAndText> firstRows=new ArrayList<ImageAndText>();
	private ListView list;
	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * Total row count the server reports on the first load; UpdateList divides it by 10 to cap the
	 * page number.
	 */
	private int allCount;
	private ProgressBar progressBar;
	/**
	 * Pages requested beyond the first; UpdateList increments it before each request, so page 1
	 * starts at row 10.
	 */
	private int currentPage=0;
	private LinearLayout.LayoutParams WClayoutParams;
	private LinearLayout.LayoutParams FFlayoutParams;
	private ImageAndTextListAdapter adapter;
	private SrvConn sc;
	private String cid;
	private TextView textView;
	ProgressBar loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
		WClayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		FFlayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		setContentView(R.layout.info);
		list=(ListView)findViewById(R.id.list);
		loading=(ProgressBar)findViewById(R.id.infoloading);
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar=new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar,WClayoutParams);
		textView=new TextView(this);
		textView.setText("数据加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView,FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		LinearLayout loadingLayout=new LinearLayout(this);
		loadingLayout.addView(layout,WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		dataArray=new ArrayList<ImageAndText>();
		adapter=new ImageAndTextListAdapter(this, dataArray, list, R.layout.infolist);

		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row. It equals totalItemCount-1 only when the bottom
				// of the list is on screen, and such a callback advances one page unless a page
				// is still loading; the empty list before the first page arrives does not count.
				last_item_position=firstVisibleItem+visibleItemCount-1;
		        if(totalItemCount>0&&last_item_position==totalItemCount-1&&!updating)
		        {
		        	UpdateList();
		        	
		        }
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
		});
		list.setOnItemClickListener(
				new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent NextInt=new Intent();
						Bundle SendStr=new Bundle();
						// The id is read back from the row view's listrowid text, so the infolist
						// row layout must contain that view.
						SendStr.putString("id", ((TextView)view.findViewById(R.id.listrowid)).getText().toString());
						SendStr.putString("type", "1");
						NextInt.putExtras(SendStr);
						NextInt.setClass(InfoList.this, FuncWebView.class);
						startActivity(NextInt);
				}

			});
		// Started only after the adapter is attached, because onPostExecute notifies it.
		new SQLAsynTask().execute();

	}
	
	void LoadList()

	{
		String url=Gobal.ConnUrl+"data.php?op=list&type=01";
		sc= new SrvConn();
		// Each returned map needs title, summary and id entries; a missing key gives null, and the
		// toString call then throws inside the background task.
		mData = sc.getData(url);
		int count=sc.getCount();
		allCount=sc.getallCount();
		for(int i=0;i<count;i++){
			// First-page rows get empty strings for the first and last arguments, where later
			// pages pass icon paths.
			ImageAndText row=new ImageAndText("",
					mData.get(i).get("title").toString(),
					mData.get(i).get("summary").toString(),
					mData.get(i).get("summary").toString(),
					mData.get(i).get("id").toString(),
					""
					);
			firstRows.add(row);
	
			}
	}
	
	void UpdateList()

	{
		currentPage++;
		// Example: allCount 35 gives 35/10 = 3, so pages 1 to 3 load rows from 10, 20 and 30. The
		// fourth call reaches 4, sets the no-data text and hides the footer spinner. With fewer
		// than 10 rows in total, the first call already lands here.
		if(currentPage<=allCount/10)
		{
		// The page is read off the UI thread; the list's own data changes back on it.
		updating=true;
		new Thread() { public void run() {
		String url=Gobal.ConnUrl+"data.php?op=list&type=01&start="
		+String.valueOf(currentPage*10)
		+"&limit=10";
		// Reuses the connection LoadList created; getCount is read after each getData as the
		// number of rows to take from mData.
		mData = sc.getData(url);
		int count=sc.getCount();
		final List<ImageAndText> rows=new ArrayList<ImageAndText>();

		for(int i=0;i<count;i++){
			ImageAndText row=new ImageAndText(Gobal.ConnUrl+mData.get(i).get("icon").toString(),
					mData.get(i).get("title").toString(),
					mData.get(i).get("summary").toString(),
					mData.get(i).get("summary").toString(),
					mData.get(i).get("id").toString(),
					mData.get(i).get("icon").toString()
					);
			rows.add(row);
			}
		runOnUiThread(new Runnable() { public void run() {
		dataArray.addAll(rows);
		adapter.notifyDataSetChanged();
		updating=false;
		} });
		} }.start();
		}
		else
		{
			textView.setText("没有数据可更新！");
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			LoadList();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.v("IC", String.valueOf(result));
			loading.setVisibility(View.GONE); 
			// The rows were read off the UI thread; the list's own data changes only here.
			dataArray.addAll(firstRows);
			adapter.notifyDataSetChanged();
		}

	}
	private int last_item_position;
	private boolean updating;

}
