/*
 * Lets tests read, wait on and tap the rows of list screens, skipping the header and footer that
 * the list's adapter wraps around the data rows. titles and rows poll through ServerTest.until
 * until the server's rows have arrived. now, row and foot then read the adapter directly, building
 * each view afresh. tap and touch drive clicks, drag plays the pull gesture, and favs asks the
 * server for the current session's favourites.
 */
package com.biz.func;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;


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
		// More than 2 items means at least one data row past the header and footer; the loadlayout
		// check also waits for the overlay to go, so titles are not read mid-load.
		ServerTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
				&& a.findViewById(R.id.loadlayout).getVisibility() != View.VISIBLE);
		return now(list);
	}

	/** Waits until the list shows n rows, then returns it. */
	public static PullToRefreshListView rows(Activity a, int n) {
		PullToRefreshListView list = list(a);
		// Subtracts 2 for one header and one footer, so n = 2 waits for 4 adapter items; polling
		// ends only on an exact match.
		ServerTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == n);
		return list;
	}

	/** The row titles the list holds now. */
	public static List<String> now(ListView list) {
		List<String> l = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		// The bound stops before the footers: header, 3 rows and footer (5 items, 1 header, 1
		// footer) gives 3 titles; with no adapter the list is empty.
		for (int i = 0; ad != null && i < ad.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString().trim());
		return l;
	}

	/** The view of data row i (0 = first). */
	public static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row on each call, so this is not the
		// view on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The footer's text: 数据加载中... / 没有更多数据了 / 暂无数据. */
	public static String foot(ListView list) {
		ListAdapter ad = list.getAdapter();
		// The last adapter item is the footer, and its second child holds the status text; with no
		// adapter the result is the empty string.
		return ad == null ? "" : ((TextView) ((ViewGroup) ad.getView(ad.getCount() - 1, null, list)).getChildAt(1)).getText().toString();
	}

	/** Taps data row i (0 = first) as a finger would and returns the screen it started. */
	public static Intent tap(Activity a, int i) {
		PullToRefreshListView list = list(a);
		// With one header, i = 1 clicks adapter position 2.
		int pos = i + list.getHeaderViewsCount();
		// performItemClick calls the list's item click listener directly, without dispatching
		// touch events.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		return ServerTest.next();
	}

	/** A finger's tap: down and up. */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp at point (1, 1), so the view sees a tap with no movement
		// or hold.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A finger's drag on the view from y0 to y1, then let go: from the top of a list down, the pull-to-refresh gesture. */
	public static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// Five moves 20 ms apart step evenly: for y0 = 0 and y1 = 500 they land at 100, 200, 300,
		// 400 and 500.
		for (int k = 1; k <= 5; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * k / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
		// Idling runs whatever the release posted, such as a refresh begun by the pull.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The session user's favourites on the stand-in: "id:fav_type" each. */
	public static List<String> favs() throws Exception {
		List<String> l = new ArrayList<String>();
		// Uses whatever Gobal.sessionid holds now, so it lists the last logged-in user's
		// favourites; a reply without data gives an empty list.
		JSONArray d = ServerTest.get("data.php?type=user&op=get_fav&session_id=" + Gobal.sessionid).optJSONArray("data");
		for (int i = 0; d != null && i < d.length(); i++)
			l.add(d.getJSONObject(i).getString("id") + ":" + d.getJSONObject(i).getString("fav_type"));
		return l;
	}
}
