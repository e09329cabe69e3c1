package com.biz.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of image entries with a loading footer. The first page loads in SQLAsynTask and later
 * pages load when the footer scrolls into view.
 */
public class AsyncListImage extends Activity {
    private int currentPage=0;
    private ImageAndTextListAdapter adapter;
  
    private TextView textView;
    private ProgressBar progressBar;
    private List<ImageAndText> dataArray;
    private List<ImageAndText> firstRows = new ArrayList<ImageAndText>();
    // 有一页正在加载(包括首页)时为 true, 此时不再翻页
    private boolean loading = true;
    private int last_item_position;
       private int allCount;
    private ListView list;
    private SrvConn sc;
    private ArrayList<HashMap<String, Object>> mData;
    private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
        setContentView(R.layout.iclistview);
        list = (ListView) findViewById(R.id.list);
		  
        // footer row: progress spinner with a loading text
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        layout.addView(progressBar, WClayoutParams);

        textView = new TextView(this);
        textView.setText("\u6570\u636e\u52a0\u8f7d\u4e2d...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView, FFlayoutParams);
        
        layout.setGravity(Gravity.CENTER);
        LinearLayout loadingLayout = new LinearLayout(this);
        loadingLayout.addView(layout, WClayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        // The footer is added before setAdapter, as older ListView versions require. It counts as
        // a row, so getCount() includes it.
        list.addFooterView(loadingLayout);
        
		 dataArray = new ArrayList<ImageAndText>();
		 adapter=new ImageAndTextListAdapter(this, dataArray, list, R.layout.funccatlist);
		 list.setAdapter(adapter);
		 
		 list.setOnScrollListener(new AbsListView.OnScrollListener() {

		        public void onScrollStateChanged(AbsListView view,
		                int scrollState) {
		        }

		        public void onScroll(AbsListView view, int firstVisibleItem,
		                int visibleItemCount, int totalItemCount) {
		 
		            // load the next page once the last row becomes visible
		            last_item_position = firstVisibleItem+visibleItemCount-1;
		             
		            // The footer is the last row, so this fires while the footer is visible, including
		            // when the list is shorter than the screen, once the first page is in and no other
		            // page is loading. The page loads off the UI thread.
		            if (last_item_position==totalItemCount-1 && !loading) {
		                loading = true;
		                new Thread() { public void run() { UpdateList(); } }.start();
		            }
		        }
		    });
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	// The last position is the footer, so clicks on it do nothing.
	            	if(position+1==list.getCount()){
	            		
	            	}else{
	            		TextView TextID=(TextView) view.findViewById(R.id.listrowid);
	            		TextView ImageUrl=(TextView) view.findViewById(R.id.imgurl);
	                	Intent NextInt = new Intent();
	                	Bundle SendStr = new Bundle();
	                	// The receiving screen reads these extras. DIY is always -1 here.
	                	SendStr.putString("ImageID", TextID.getText().toString());
	                	SendStr.putString("Url", ImageUrl.getText().toString());
	                	SendStr.putInt("DIY", -1);
	                	
	    	    		NextInt.putExtras(SendStr);   
	    	    		NextInt.setClass(AsyncListImage.this, SubAll.class);
	                	
	    	    		AsyncListImage.this.startActivity(NextInt); 
	            	}
	            }
	        });
		 
		new SQLAsynTask().execute();

    }

/**
 * Runs on the SQLAsynTask worker thread. It sets sc and allCount, which UpdateList depends on, so
 * UpdateList needs LoadList to have run first.
 */
void LoadList(){
	
	String url=Gobal.ConnUrl+"data.php?op=list&type=02";
	 sc=new  SrvConn ();
	mData = sc.getData(url);
	int count=sc.getCount();
	 allCount=sc.getallCount();
	 for(int i=0;i<count;i++){
		 ImageAndText row=new ImageAndText(Gobal.ConnUrl+mData.get(i).get("icon").toString(), mData.get(i).get("title").toString(), 
				 mData.get(i).get("summary").toString(), "\u5171 "+mData.get(i).get("summary").toString()+" \u4eba\u4f7f\u7528", 
				 mData.get(i).get("id").toString(), Gobal.ConnUrl+mData.get(i).get("icon").toString());
		 firstRows.add(row);
								}
						}
/**
 * Pages hold 10 entries. currentPage is increased before the check, so with allCount 35 pages 1 to
 * 3 are requested (start 10, 20, 30). Page 4 then fails the check, and the footer switches to its
 * no-more-data text. Runs on its own thread; the rows and the footer change on the UI thread.
 */
void UpdateList()
{
	
	currentPage++;
    if(currentPage<=allCount/10){
    String url=Gobal.ConnUrl+"data.php?op=list&type=02&start="+String.valueOf(currentPage*10)+"&limit=10";
     mData = sc.getData(url);
     final int count=sc.getCount();
     runOnUiThread(new Runnable() { public void run() {
     for(int i=0;i<count;i++){
    	 ImageAndText row=new ImageAndText(Gobal.ConnUrl+mData.get(i).get("icon").toString(), mData.get(i).get("title").toString(), 
				 mData.get(i).get("summary").toString(), "\u5171 "+mData.get(i).get("summary").toString()+" \u4eba\u4f7f\u7528", 
				 mData.get(i).get("id").toString(), Gobal.ConnUrl+mData.get(i).get("icon").toString());
		 dataArray.add(row);
								}
       adapter.notifyDataSetChanged();
       loading = false;
     } });
    }else {
     runOnUiThread(new Runnable() { public void run() {
    	textView.setText("\u6ca1\u6709\u6570\u636e\u53ef\u66f4\u65b0\uff01");
    	progressBar.setVisibility(View.GONE);
     } });
    	
    }
	 	}
	   
	   
	     /**
	      * LoadList runs in the background. onPostExecute then adds its rows and refreshes the
	      * adapter on the UI thread, and paging may start. The result is always 0.
	      */
	     private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		        protected Integer doInBackground(Integer... params) {
		         LoadList();
	        	 return 0;

	        	 	}
		   
		        protected void onPostExecute(Integer result) {
		            Log.v("IC", String.valueOf(result));
		            dataArray.addAll(firstRows);
		            adapter.notifyDataSetChanged();
		            findViewById(R.id.loadlayout).setVisibility(View.GONE);
		            loading = false;
	        	
		   }
	     }
		   
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {

   		if (keyCode == KeyEvent.KEYCODE_BACK
   				&& event.getRepeatCount() == 0) {
   			// The dialog uses the parent activity as its context when this screen runs embedded
   			// in one, else this screen itself (started by an Intent, getParent() is null).
   			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent() != null ? this.getParent() : this);
   			builder.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417?");
   			builder.setTitle("\u63d0\u793a");

   			builder.setPositiveButton("\u786e\u8ba4",
   					new DialogInterface.OnClickListener() {
   						public void onClick(DialogInterface dialog,
   								int which) {
   							dialog.dismiss();
   							AsyncListImage.this.finish();
   							// Finishing the activity alone would leave the process running.
   							// killProcess ends the whole app.
   							int pid = android.os.Process.myPid();
   							android.os.Process.killProcess(pid);
   						}
   					});

   			builder.setNegativeButton("\u53d6\u6d88",
   					new android.content.DialogInterface.OnClickListener() {
   						public void onClick(DialogInterface dialog,
   								int which) {
   							dialog.dismiss();
   						}
   					});

   			builder.create().show();
   		}
   		// Returning false leaves the key unconsumed, so other handlers still receive it.
   		return false;
   	}
}
