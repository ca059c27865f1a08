package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvitro.appstore.logic.model.ScreenShotInfoItem;

import java.util.ArrayList;

/**
 * The screenshots of an app for the ScreenGallery.
 */
public class ScreenAdapter extends BaseAdapter {
	private final ArrayList<ScreenShotInfoItem> mList;

	public ScreenAdapter(Context context, Handler handler, ArrayList<ScreenShotInfoItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
