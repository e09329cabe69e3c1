/*
 * Walks a first launch: the welcome screen, three intro flings, the home tiles, the main tab and a
 * loaded news list, saving a PNG of each stage. Native graphics mode lets shot draw the real view
 * tree into a bitmap.
 */
package com.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.ServerTest;
import com.biz.func.FirstCome;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** J1 the start: welcome, the intro slides, the home tiles and the news tab from the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {

	@Test
	public void launcherLeadsThroughIntroAndTilesToTheNewsRows() throws Exception {
		welcome w = start(welcome.class);
		// The welcome screen stores the screen size and the version in Gobal when it starts.
		assertTrue(Gobal.scwidth > 0 && Gobal.scheight > 0);
		assertEquals("1.0", Gobal.version);
		Intent intro = next();
		// It also starts the GoMain service.
		assertEquals("com.biz.server.GoMain", org.robolectric.Shadows.shadowOf(w).getNextStartedService().getComponent().getClassName());

		FirstCome fc = start(FirstCome.class, intro);
		shot(fc, "1-intro");
		// Together, down at x 400 and up at x 200 make a leftward swipe.
		MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 400, 300, 0);
		MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 300, 0);
		// Three flings page past the intro slides, after which the home screen is started.
		for (int i = 0; i < 3; i++) {
			fc.onFling(down, up, -1000, 0);
		}
		Intent home = next();
		assertEquals(MoreWin8.class.getName(), home.getComponent().getClassName());

		MoreWin8 tiles = start(MoreWin8.class, home);
		shot(tiles, "2-home");
		click(tiles, R.id.morebutton5);
		Intent tab = next();
		// The tile passes PageNum 0, and MainTab opens on its home tab.
		assertEquals(0, tab.getExtras().getInt("PageNum"));

		TabActivity main = start(MainTab.class, tab);
		assertEquals(MainTab.TAB_HOME, main.getTabHost().getCurrentTabTag());
		// Robolectric can't host a tab's activity, so the news tab starts as the tab would start it.
		final Activity news = start(NewInfoView.class);
		final ListView list = (ListView) news.findViewById(R.id.list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
		shot(news, "3-news");
		// The first real row comes after any header views, hence the offset.
		String first = ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.name)).getText().toString();
		assertTrue(first.length() > 0);
	}

	/** Saves what the screen shows under target/screens. */
	private static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Fixes the size at 480 by 800 so the picture does not depend on the test's display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
