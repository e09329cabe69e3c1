/*
 * Wraps one row view and finds its child views by id on first request, keeping each found view in
 * a field so later calls skip the search. The getters are independent and may be called in any
 * order.
 */
package com.biz.func;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.main.R;

public class ViewCache {
	private View baseView;
	private TextView nameView =null;
	private TextView typeView =null;
	private TextView usedView =null;
	private ImageView imageView =null;
	private TextView idView =null;
	private TextView imgView =null;
	private ImageButton btn;
	private RelativeLayout funclayout =null;
	private TextView funcing =null;
	private View vv;
	/**
	 * The given row view is held for the cache's whole life, and each getter searches only inside
	 * it.
	 */
	public ViewCache(View baseView) {
		this.baseView = baseView;
		
	}
	public TextView getTextname() {
		// A null result from findViewById is not remembered, so a child that is missing is
		// searched for again on every call; the other getters work the same way.
		if (nameView == null) {
			 nameView = (TextView) baseView.findViewById(R.id.name);
		}
		return nameView;
	}
	public TextView getTexttype() {
		if (typeView == null) {
			 typeView = (TextView) baseView.findViewById(R.id.type);
		}
		return typeView;
	}
	public TextView getTextused() {
		if (usedView == null) {
			 usedView = (TextView) baseView.findViewById(R.id.used);
		}
		return usedView;
	}
	public ImageView getImageView() {
		if (imageView == null) {
			 imageView = (ImageView) baseView.findViewById(R.id.image);
		}
		return imageView;
	}
	public TextView getIdView() {
		if (idView == null) {
			 idView = (TextView) baseView.findViewById(R.id.listrowid);
		}
		return idView;
	}
	public TextView getImgView() {
		if (imgView == null) {
			 imgView = (TextView) baseView.findViewById(R.id.imgurl);
		}
		return imgView;
	}
	public RelativeLayout getFuncLayout() {
		if (funclayout == null) {
			funclayout = (RelativeLayout) baseView.findViewById(R.id.funclayout);
		}
		return funclayout;
	}
	public TextView getfuncView() {
		if (funcing == null) {
			funcing = (TextView) baseView.findViewById(R.id.func);
		}
		return funcing;
	}
}
