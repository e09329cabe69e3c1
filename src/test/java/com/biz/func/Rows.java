package com.biz.func;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.main.Gobal;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.util.ArrayList;
import java.util.List;


/** Reads and taps the rows of a list screen (NaView's PullToRefreshListView at R.id.list). */
public final class Rows {
	private Rows() {
	}

	public static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.list);
	}

	/** Waits until the list shows rows and its overlay is gone, then returns the row titles. */
	public static List<String> titles(Activity a) {
		PullToRefreshListView list = list(a);
		ServerTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
				&& a.findViewById(R.id.loadlayout).getVisibility() != View.VISIBLE);
		return now(list);
	}

	/** The row titles the list holds now. */
	public static List<String> now(PullToRefreshListView list) {
		List<String> l = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); ad != null && i < ad.getCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) ad.getView(i, null, list).findViewById(R.id.name)).getText().toString().trim());
		return l;
	}

	/** The footer's text: 数据加载中... / 没有更多数据了 / 暂无数据. */
	public static String foot(PullToRefreshListView list) {
		ListAdapter ad = list.getAdapter();
		return ad == null ? "" : ((TextView) ((ViewGroup) ad.getView(ad.getCount() - 1, null, list)).getChildAt(1)).getText().toString();
	}

	/** Taps data row i (0 = first) as a finger would. */
	public static void tap(Activity a, int i) {
		PullToRefreshListView list = list(a);
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** Pulls the list down from its top and lets go (the pull-to-refresh gesture). */
	public static void pull(Activity a) {
		PullToRefreshListView list = list(a);
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int k = 1; k <= 5; k++)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * k, android.view.MotionEvent.ACTION_MOVE, 100, 10 + 60 * k, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 100, 310, 0));
	}

	/** The session user's favourites on the stand-in: "id:fav_type" each. */
	public static List<String> favs() throws Exception {
		List<String> l = new ArrayList<String>();
		SrvConn sc = new SrvConn();
		List<java.util.HashMap<String, Object>> d = sc.getData(Gobal.ConnUrl + "data.php?type=user&op=get_fav&session_id=" + Gobal.sessionid);
		for (int i = 0; d != null && i < d.size(); i++)
			l.add(d.get(i).get("id") + ":" + d.get(i).get("fav_type"));
		return l;
	}
}
