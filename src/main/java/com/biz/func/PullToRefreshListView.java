package com.biz.func;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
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
 * The list of NaView. Loads pages of 10 rows in the background, pull down on the first row to
 * reload, and the next page loads when the footer comes into view. Every load ends with a what 2
 * message to the handler (hides NaView's overlay); loads NaView did not announce itself (search,
 * pull down) start with a what 1 message.
 */
public class PullToRefreshListView extends ListView {
	public String sreachUrl = "";
	private Activity act;
	private Handler handler;
	private String URL = "", cid = "";
	private Class<?> NextView;
	private int type, style, layout;
	private boolean func = false, sub = false, info = false, fav = false, sreach = false;

	private ImageAndTextListAdapter adapter;
	private List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
	private List<String> favTypes = new ArrayList<String>();
	private int allCount = 0;
	private boolean end = true;
	private boolean loading = false;
	// Every load takes the next number; only the load holding the latest one is applied.
	private int seq = 0;

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private LinearLayout headView;
	private TextView headText;
	private int headHeight;
	private int headState = DONE;
	private boolean recording = false;
	private float startY;

	private ProgressBar progressBar;
	private TextView footText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = findActivity(context);
		// Header: a line of text kept above the top by a negative padding; pulling lowers it.
		headHeight = Gobal.dip2px(context, 50);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setText("下拉刷新");
		headView.addView(headText, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, headHeight));
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
		// Footer: spinner and text, blank until a load starts (a list given no URL never loads).
		LinearLayout footView = new LinearLayout(context);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, 10, 0, 10);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setPadding(0, 0, 15, 0);
		progressBar.setVisibility(View.GONE);
		footView.addView(progressBar);
		footText = new TextView(context);
		footView.addView(footText);
		addFooterView(footView, null, false);

		setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// the footer is the last row, so this is true once it is on screen
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					LoadMore();
				}
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView idView = (TextView) view.findViewById(R.id.listrowid);
				if (idView == null || NextView == null) {
					return;
				}
				String rowid = idView.getText().toString();
				int index = position - getHeaderViewsCount();
				String title = "";
				if (index >= 0 && index < dataArray.size()) {
					title = dataArray.get(index).getName();
				}
				// FuncWebView sends Gobal.entid as fav_type when a favourite is removed.
				if (fav) {
					Gobal.entid = (index >= 0 && index < favTypes.size()) ? favTypes.get(index) : "";
				} else {
					Gobal.entid = rowid;
				}
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putString("id", rowid);
				SendStr.putString("type", String.valueOf(type));
				SendStr.putString("title", title);
				NextInt.putExtras(SendStr);
				NextInt.setClass(act, NextView);
				act.startActivity(NextInt);
			}
		});
	}

	private static Activity findActivity(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return (c instanceof Activity) ? (Activity) c : null;
	}

	public void SetHandler(Handler h) { handler = h; }
	public void SetUrl(String url) { URL = (url == null) ? "" : url; }
	public void SetClick(Class<?> next) { NextView = next; }
	public void SetType(int t) { type = t; }
	public void SetStyle(int s) { style = s; }
	public void Setlayout(int l) { layout = l; }
	public void Setinfo() { info = true; }
	public void SetFunc() { func = true; }
	public void SetSub() { sub = true; }
	public void SetFav() { fav = true; }
	public void issreach() { sreach = true; }

	// The drop-down lives in NaView; nothing to do here.
	public void Setspin() { }
	public void Setcid(String c) { cid = (c == null) ? "" : c; }
	public void UpdateData() { load(true); }

	// Reloads from the first row; with showHead the header shows 正在刷新 until the load ends.
	public void UpdateData(boolean showHead) {
		if (showHead)
			setHead(REFRESHING);
		load(true);
	}

	public void Sreaching() {
		sreach = true;
		send(1);
		dataArray = new ArrayList<ImageAndText>();
		favTypes = new ArrayList<String>();
		allCount = 0;
		adapter = newAdapter();
		setAdapter(adapter);
		load(true);
	}

	private void LoadMore() {
		if (!loading && !end && dataArray.size() > 0 && dataArray.size() < allCount)
			load(false);
	}

	private void load(boolean reload) {
		String url;
		if (func) {
			url = URL + cid + (sreach ? sreachUrl : "");
		} else {
			url = URL + (cid.equals("") ? "" : "&cid=" + cid) + (sreach ? sreachUrl : "");
		}
		url += "&start=" + (reload ? 0 : dataArray.size()) + "&limit=10&session_id=" + Gobal.sessionid;
		Log.v("biz list", url);
		loading = true;
		seq++;
		setFoot(true);
		new LoadTask(seq, reload).execute(url);
	}

	private ImageAndTextListAdapter newAdapter() {
		if (func) {
			return new ImageAndTextListAdapter(act, dataArray, this, layout, true);
		} else if (sub) {
			return new ImageAndTextListAdapter(act, dataArray, this, layout, "sub");
		} else if (info) {
			return new ImageAndTextListAdapter(act, dataArray, this, layout, "info");
		}
		return new ImageAndTextListAdapter(act, dataArray, this, layout);
	}

	private static String val(HashMap<String, Object> m, String key) {
		Object o = m.get(key);
		return (o == null) ? "" : o.toString();
	}

	/**
	 * One row per style: name is the title, used/type are the two lines under it. The info adapter
	 * prefixes ConnUrl itself, the others get the full image address.
	 */
	private ImageAndText makeRow(HashMap<String, Object> m) {
		String icon = val(m, "icon");
		String image = (!func && !sub && info) ? icon : Gobal.ConnUrl + icon;
		String used, text;
		switch (style) {
		case 2:
			used = val(m, "area");
			text = val(m, "cname");
			break;
		case 3:
		case 7:
		case 9:
			used = val(m, "company");
			text = val(m, "pos");
			break;
		case 5:
			used = val(m, "date");
			text = val(m, "addr");
			break;
		default:
			used = val(m, "in_date");
			text = val(m, "summary");
			break;
		}
		if (func) {
			return new ImageAndText(image, val(m, "title"), used, text, val(m, "id"), icon, val(m, "type"));
		}
		return new ImageAndText(image, val(m, "title"), used, text, val(m, "id"), icon);
	}

	private void send(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}

	private void setFoot(boolean busy) {
		if (busy || !end) {
			progressBar.setVisibility(View.VISIBLE);
			footText.setText("数据加载中...");
		} else {
			progressBar.setVisibility(View.GONE);
			footText.setText(dataArray.size() == 0 ? "暂无数据" : "没有更多数据了");
		}
	}

	private void setHead(int state) {
		headState = state;
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
			headText.setText("下拉刷新");
		} else if (state == PULL) {
			headText.setText("下拉刷新");
		} else if (state == RELEASE) {
			headText.setText("松开刷新");
		} else {
			headView.setPadding(0, 0, 0, 0);
			headText.setText("正在刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (headState == REFRESHING) {
				break;
			}
			// the list may reach its top during the drag; the pull counts from there
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				int dy = (int) (ev.getY() - startY) / 2;
				if (dy > 0 && getFirstVisiblePosition() == 0) {
					headView.setPadding(0, dy - headHeight, 0, 0);
					setHead(dy >= headHeight ? RELEASE : PULL);
					setSelection(0);
				} else if (headState != DONE) {
					setHead(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (headState == RELEASE && URL.length() > 0) {
				send(1);
				UpdateData(true);
			} else if (headState != REFRESHING) {
				setHead(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private class LoadTask extends AsyncTask<String, Integer, ArrayList<ImageAndText>> {
		private int myseq;
		private boolean reload;
		private int all = 0;
		private ArrayList<String> favs = new ArrayList<String>();

		LoadTask(int myseq, boolean reload) {
			this.myseq = myseq;
			this.reload = reload;
		}

		@Override
		protected ArrayList<ImageAndText> doInBackground(String... params) {
			ArrayList<ImageAndText> rows = new ArrayList<ImageAndText>();
			try {
				SrvConn sc = new SrvConn();
				ArrayList<HashMap<String, Object>> mData = sc.getData(params[0]);
				if (mData != null) {
					for (int i = 0; i < mData.size(); i++) {
						rows.add(makeRow(mData.get(i)));
						favs.add(val(mData.get(i), "fav_type"));
					}
					all = sc.getallCount();
				}
			} catch (Exception e) {
				Log.v("biz list", e.toString());
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<ImageAndText> rows) {
			if (myseq == seq) {
				loading = false;
				if (reload) {
					// a new adapter, since the image loader caches by row position
					dataArray = rows;
					favTypes = favs;
					allCount = all;
					adapter = newAdapter();
					setAdapter(adapter);
					setHead(DONE);
				} else {
					dataArray.addAll(rows);
					favTypes.addAll(favs);
					if (rows.size() > 0) {
						allCount = all;
					}
					adapter.notifyDataSetChanged();
				}
				end = rows.size() < 10 || dataArray.size() >= allCount;
				setFoot(false);
			}
			send(2);
		}
	}
}
