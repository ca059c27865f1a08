/*
 * Adapter that turns a list of screenshots into thumbnail image views, reusing recycled views and
 * handing each image load to Util.setListViewIcon with the handler it was given.
 */
package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.model.ScreenShotInfoItem;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;

/**
 * The thumbnails of an app's screenshots for the ScreenGallery, loaded like the list icons.
 */
public class ScreenAdapter extends BaseAdapter {
	private final Context mContext;
	private final Handler mHandler;
	/** Null until the detail answer has come. */
	private final ArrayList<ScreenShotInfoItem> mList;

	public ScreenAdapter(Context context, Handler handler, ArrayList<ScreenShotInfoItem> list) {
		mContext = context;
		mHandler = handler;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the gallery asks for no views before the list exists.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; otherwise one is inflated from screen_shot_item
		// without attaching it to parent.
		ImageView imageView = (ImageView) (convertView != null ? convertView : LayoutInflater
				.from(mContext).inflate(R.layout.screen_shot_item, parent, false));
		String url = "http://appstore.example/home/image" + mList.get(position).getThumbnailUrl();
		// Resetting to the default first keeps a recycled view from showing the previous
		// screenshot while the new one loads.
		imageView.setImageResource(R.drawable.xm_default);
		imageView.setTag(url);
		Util.setListViewIcon(mContext, mHandler, imageView, url, false);
		return imageView;
	}
}
