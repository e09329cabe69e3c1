/*
 * Binds ImageAndText items to rows inflated from the layout id resid. Each row keeps a ViewCache
 * in its tag so recycled rows skip view lookups. Sub selects the "info" or "sub" styling, and func
 * adds a status text. Images load through AsyncImageLoader keyed by position. The callback finds
 * the target ImageView in listView by that position tag, so a late image lands only on the row
 * that still shows it.
 */
package com.biz.func;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.R;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	private ListView listView;

	private AsyncImageLoader asyncImageLoader;

	private boolean info = false;
	/**
	 * When true, each row hides its function layout and shows a status text taken from the item's
	 * func code.
	 */
	public boolean func = false;
	/**
	 * "info" toggles the function layout on whether an image exists; "sub" turns row 0 into a
	 * banner; any other value skips both.
	 */
	public String Sub = "";
	private int resid;
	int pos;
	/**
	 * Overwritten on every getView call with the current row's type view.
	 */
	TextView typeView;

	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> imageAndTexts, ListView listView, int res) {
		super(activity, 0, imageAndTexts);
		resid = res;
		this.listView = listView;
		// The context must be an Activity, since getView casts it to inflate rows.
		asyncImageLoader = new AsyncImageLoader(getContext());
	}

	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> imageAndTexts, ListView listView, int res,
			String Sub) {
		super(activity, 0, imageAndTexts);
		resid = res;
		this.Sub = Sub;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader(getContext());
	}

	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> imageAndTexts, ListView listView, int res,
			boolean func) {
		super(activity, 0, imageAndTexts);
		resid = res;
		this.func = func;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader(getContext());
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(resid, null);

			// 缓存使用的view
			viewCache = new ViewCache(rowView);
			// The tag stores the cache, and recycled convertViews read it back in the else branch.
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		ImageAndText imageAndText = getItem(position);
		Log.v("biz", "pos=" + String.valueOf(position));
		// 设置TextView的内容
		TextView nameView = viewCache.getTextname();
		nameView.setText(imageAndText.getName());
		// 设置图片的内容
		String imageUrl = imageAndText.getImageUrl();
		Log.v("biz", String.valueOf(position) + "  " + imageUrl);
		ImageView imageView = viewCache.getImageView();
		typeView = viewCache.getTexttype();
		typeView.setText(imageAndText.getType());
		// 判断是否详细列表
		if (Sub.equals("info")) {
			RelativeLayout funclayout = viewCache.getFuncLayout();
			// Both an empty string and the literal text "null" count as no image. A relative path
			// such as "img/a.jpg" becomes Gobal.ConnUrl + "img/a.jpg".
			if (imageUrl.equals("") || imageUrl.equals("null")) {
				funclayout.setVisibility(View.GONE);
			} else {
				imageUrl = Gobal.ConnUrl + imageUrl;
				funclayout.setVisibility(View.VISIBLE);
			}
		}

		// Row 0 gets a full-width image 100dp high with the caption laid over its bottom on a
		// translucent black band (alpha 110 of 255). The else branch resets colours and visibility
		// because a recycled row 0 view can come back for another position.
		if (Sub.equals("sub"))
			if (position == 0) {
				imageView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						Gobal.dip2px(this.getContext(), 100));
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
						nameView.getId());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(relativeLayoutParams);
				RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM,
						imageView.getId());
				nameView.setLayoutParams(relativeLayoutParams1);
				// The prefix does not pile up, since the text was reset from the item just above.
				nameView.setText("     " + nameView.getText());
				nameView.setBackgroundColor(Color.argb(110, 0, 0, 0));
				nameView.setTextColor(Color.WHITE);
				typeView.setVisibility(View.GONE);
			} else {
				nameView.setTextColor(Color.BLACK);
				nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				nameView.setText("   " + nameView.getText());
				imageView.setVisibility(View.GONE);
				typeView.setVisibility(View.VISIBLE);
			}

		// 设置Tag，这样才能找到对应的ImageView
		imageView.setTag(String.valueOf(position));
		// 异步加载图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				String.valueOf(position), imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String tag) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(tag);
						// A null drawable puts the sicon placeholder on the row instead.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						} else if (imageViewByTag != null) {
							imageViewByTag.setImageResource(R.drawable.sicon);
						}
					}
				});
		// A non-null return is shown at once; otherwise the image arrives later through the
		// callback.
		if (cachedImage != null)
			imageView.setImageDrawable(cachedImage);

		TextView usedView = viewCache.getTextused();
		usedView.setText(imageAndText.getUsed());

		TextView idView = viewCache.getIdView();
		idView.setText(imageAndText.getid());

		TextView imgView = viewCache.getImgView();
		imgView.setText(imageAndText.getUrl());

		if (func) {
			RelativeLayout funclayout = viewCache.getFuncLayout();
			funclayout.setVisibility(View.GONE);
			TextView funcing = viewCache.getfuncView();
			String text;
			// Code "05" shows 正在进行, "06" shows 即将进行, and any other code shows 已结束.
			if (imageAndText.getFunc().equals("05"))
				text = "正在进行";
			else if (imageAndText.getFunc().equals("06"))
				text = "即将进行";
			else
				text = "已结束";
			funcing.setText(text);
		}
		return rowView;
	}
}
