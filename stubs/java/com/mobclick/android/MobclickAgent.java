/*
 * Unlike the real SDK, these calls record and send no session or page statistics.
 */
package com.mobclick.android;

import android.content.Context;

// Stand-in for the analytics SDK's MobclickAgent (no registry serves it): the two calls MoreWin8
// makes, doing nothing.
public class MobclickAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
