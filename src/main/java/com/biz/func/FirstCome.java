/*
 * Shows a three-page intro that the user swipes through. fillimg adds one full-screen ImageView
 * per local drawable to a ViewFlipper. The activity is both the flipper's touch listener and the
 * GestureDetector's listener, so the flipper's touches reach onFling. Each left fling advances the
 * flipper and nowIndex, and once nowIndex reaches count the activity opens MoreWin8 with result 0
 * and finishes. The class also has helpers to fetch a remote list (LoadJson via SQLAsynTask), read
 * a URL into a string (getHtml) and load drawables through AsyncImageLoader, plus two Handlers
 * that write into slots iv[index % 2].
 */
package com.biz.func;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.main.Gobal;
import com.biz.main.MoreWin8;
import com.biz.main.R;
import com.biz.main.SrvConn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class FirstCome extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * A fling counts only if the finger moved more than 100 px leftward at more than 200 px/s
	 * horizontally, so a 150 px swipe at 150 px/s is ignored.
	 */
	private static final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;
	private ViewFlipper mFlipper;
	private int mCurrentLayoutState;

	GestureDetector mGestureDetector;

	private AsyncImageLoader asyncImageLoader;
	ImageView cur;
	ImageView[] iv;
	int iv_count = 0;
	int imageUrlIndex = 0;
	/**
	 * nowIndex is the zero-based page onFling has advanced to, and count is the page total that
	 * fillimg sets to 3.
	 */
	int screenWidth, screenHeight, nowIndex = 0, count = 0;
	String[] imageUrl;
	private ProgressDialog progressDialog = null;

	String url = "http://cms.example/cms/index.php?m=dbsource&c=call&a=get&id=8";

	/**
	 * msg.what picks slot what % 2 of iv, and msg.obj must be a Bitmap; for example, what=5 writes
	 * to iv[1]. The handler is created as a field of the activity, so it handles messages on the
	 * thread that built the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			iv[msg.what % 2].setImageBitmap((Bitmap) msg.obj);
			iv[msg.what % 2].invalidate();
		}

	};
	/**
	 * Ignores the message content and shows the loading drawable in the slot after the current
	 * page, (nowIndex + 1) % 2; with nowIndex 2 that is iv[1].
	 */
	private Handler handler_re = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			iv[(nowIndex + 1) % 2].setImageResource(R.drawable.loading);
		}
	};

	protected void onDestroy() {
		super.onDestroy();
	}

	private ArrayList<HashMap<String, Object>> imgData;

	/**
	 * Makes a blocking network call. It builds the op=008 list URL from Gobal.ConnUrl and
	 * Gobal.entid, keeps SrvConn's rows in imgData, and returns -1 if SrvConn gave null, else 0.
	 * It must run off the main thread, as it does in SQLAsynTask.
	 */
	int LoadJson() {

		String listUrl = Gobal.ConnUrl + "data_activity.php?op=008&id="
				+ Gobal.entid + "&start=0&limit=10";
		SrvConn sc = new SrvConn();
		imgData = sc.getData(listUrl);
		if (imgData == null) {
			return -1;
		}
		return 0;
	}

	/**
	 * Runs LoadJson in the background, then calls fillimg on the main thread only when the result
	 * is 0; fillimg builds its pages from local drawables, not from imgData.
	 */
	private class SQLAsynTask extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... params) {
			return LoadJson();
		}

		protected void onPostExecute(Integer result) {
			if (result == 0) {
				fillimg();
			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. Otherwise, or
	 * if the lookup throws, it shows a long toast asking the user to check the network and returns
	 * false.
	 */
	public boolean CheckNet() {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = conManager.getActiveNetworkInfo().isConnected();
			}
			if (bisConnFlag == false) {
				Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络状态不正常，请检查", Toast.LENGTH_LONG).show();
		}

		return bisConnFlag;
	}

	/**
	 * requestWindowFeature must come before setContentView, and mFlipper must be looked up before
	 * fillimg adds pages to it.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.firstcome);

		mFlipper = (ViewFlipper) this.findViewById(R.id.details);

		ImageButton btnback = (ImageButton) findViewById(R.id.back);
		btnback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		btnback.setOnTouchListener(ButtonTouch.buttonOnTouchListener);

		fillimg();

	}

	/**
	 * Builds count (3) pages, each a RelativeLayout in the flipper holding a FIT_XY ImageView
	 * whose id equals its index. That id lets loadImage's callback find a view again through
	 * findViewById.
	 */
	private void fillimg() {
		count = 3;
		imageUrl = new String[count];
		iv = new ImageView[count];
		for (int i = 0; i < count; i++) {
			RelativeLayout ll = new RelativeLayout(this);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mFlipper.addView(ll, lParams);

			iv[i] = new ImageView(this);

			switch (i) {

			case 0:
				iv[i].setImageResource(R.drawable.firstcome0);
				break;
			case 1:
				iv[i].setImageResource(R.drawable.firstcome1);
				break;
			case 2:
				iv[i].setImageResource(R.drawable.firstcome2);
				break;
			}
			iv[i].setScaleType(ImageView.ScaleType.FIT_XY);
			iv[i].setId(i);

			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ll.addView(iv[i], ivParams);
			iv_count++;
		}

		// Passing the activity makes it the gesture listener, so onFling and the callbacks below
		// receive the flipper's gestures.
		mGestureDetector = new GestureDetector(this);
		mFlipper.setOnTouchListener(this);
		mCurrentLayoutState = 0;
		// onTouch returns false for ACTION_DOWN because onDown does, so the flipper handles the
		// event itself. Being long-clickable, the flipper consumes the down event, and the move
		// and up events of that gesture keep arriving.
		mFlipper.setLongClickable(true);
	}

	/**
	 * Tags iv[index] with its index and, for a non-null URL, asks a new AsyncImageLoader for the
	 * drawable keyed by that index. A drawable returned at once is set straight away. Otherwise
	 * the callback later turns the tag back into an id and finds the view by it, which works
	 * because fillimg gave each view its index as id.
	 */
	private void loadImage(String imgUrl, int index) {
		Log.v("biz", String.valueOf(index));
		iv[index].setTag(String.valueOf(index));

		if (imgUrl != null) {
			asyncImageLoader = new AsyncImageLoader(this);
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					String.valueOf(index), imgUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String tag) {
							// the callback key is the view id set in fillimg
							ImageView imageViewByTag = (ImageView) findViewById(Integer
									.valueOf(tag));
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage != null) {
				iv[index].setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * Makes a blocking GET with 10-second connect and read timeouts and joins the lines without
	 * line breaks. It stops as soon as ready() reports nothing buffered, so only the text received
	 * by then is returned. On IOException it logs and returns an empty string.
	 */
	String getHtml(String url) {

		URL l_url;
		HttpURLConnection l_connection;

		String sTotalString;
		try {
			sTotalString = "";
			l_url = new URL(url);
			l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setConnectTimeout(10000);
			l_connection.setReadTimeout(10000);
			InputStream l_urlStream;
			l_urlStream = l_connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			String sCurrentLine = "";
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString += sCurrentLine;
				if (!l_reader.ready())
					break;
			}
			l_reader.close();
			Log.v("TAG", sTotalString);
			return sTotalString;

		} catch (IOException e) {

			Log.v("TAG", e.getMessage());
			sTotalString = "";
		}
		return sTotalString;

	}

	/**
	 * Slides the incoming page in from one parent width to the right over 500 ms, speeding up; it
	 * pairs with outToLeftAnimation for a forward flip.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Moves the outgoing page from its place to one parent width left, over the same 500 ms as the
	 * incoming slide.
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * The mirror pair of this method and the next one, entering from the left and leaving to the
	 * right, is what a backward flip would use.
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	// 触摸时调用
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 用户按下触摸屏、快速移动后松开即触发这个事件
	// 参数说明：
	// e1：第1个ACTION_DOWN MotionEvent
	// e2：最后一个ACTION_MOVE MotionEvent
	// velocityX：X轴上的移动速度，像素/秒
	// velocityY：Y轴上的移动速度，像素/秒
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// For example, a fling from x=400 to x=250 at -900 px/s passes both tests (150 > 100 and
		// 900 > 200), so the flipper shows the next page.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			mFlipper.setInAnimation(inFromRightAnimation());
			mFlipper.setOutAnimation(outToLeftAnimation());
			mFlipper.showNext();
			nowIndex += 1;

			// After the third page nowIndex reaches 3, and showNext has already wrapped the
			// flipper back to its first page. MoreWin8 then starts with extra result=0, this
			// activity finishes, and nowIndex returns to 0.
			if (nowIndex >= count) {
				Intent NextInt = new Intent();
				Bundle SendStr = new Bundle();
				SendStr.putInt("result", 0);
				NextInt.putExtras(SendStr);
				NextInt.setClass(FirstCome.this, MoreWin8.class);
				startActivity(NextInt);
				finish();
				nowIndex = 0;
			}
			Log.v("TAG", "nowIndex = " + String.valueOf(nowIndex));

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			// swiping back is ignored
		}
		return false;
	}

	// 用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
	public void onLongPress(MotionEvent e) {
	}

	// 在触摸屏上拖动事件。无论是用手拖动view，或者是以抛的动作滚动，都会多次触发
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// 用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 用户按下触摸屏，并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发
	public void onShowPress(MotionEvent e) {
	}
}
