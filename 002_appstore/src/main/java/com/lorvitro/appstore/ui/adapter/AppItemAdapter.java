/*
 * Binds a list of app entries, held by reference from the owning activity, to recycled row views
 * for a ListView. getView reuses each row's ViewListHolder and attaches a click that posts
 * ENTER_DETAIL with the item to the activity's handler. It then starts the icon load, fills in
 * name, rating, size and download count, and reads the app's download status (and percent while
 * downloading) from DBUtil to apply through StatusManager. Each bound row is finally registered
 * with ComponentRegistryImpl under the tab key, app id and position. Changes the owner makes to
 * the list appear only after it calls notifyDataSetChanged.
 */
package com.lorvitro.appstore.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.ui.manager.download.DownloadBtnListener;
import com.lorvitro.appstore.ui.manager.download.StatusManager;
import com.lorvitro.appstore.ui.manager.impl.ComponentRegistryImpl;
import com.lorvitro.appstore.util.DBUtil;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;

public class AppItemAdapter extends BaseAdapter {
    private static final String TAG = AppItemAdapter.class.getSimpleName();
	/**
	 * Key under which every bound row is registered with ComponentRegistryImpl; the owning
	 * activities register their ListView under the same key.
	 */
	private String tabKey;

	private Context mContext;
	/**
	 * Receives the ENTER_DETAIL messages from row clicks and is also handed to the icon loader.
	 */
	private Handler mHandler;
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list itself: the activities append to it and then call notifyDataSetChanged,
	 * and getCount reads its size live.
	 */
	private ArrayList<AppInfoItem> mlist;

	public AppItemAdapter(String tabKey, Context context, Handler handler,
			ArrayList<AppInfoItem> list) {
		this.tabKey = tabKey;
		this.mContext = context;
		this.mHandler = handler;
		this.mlist = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int index) {
		return mlist.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a place in the list rather than a
		// particular app.
		return position;
	}

	// 点击了软件条目以后,跳转到软件详情页面
	private void appItemListener(ViewListHolder holder,
			final AppInfoItem appInfoItem) {
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    LogX.i(TAG, "left click");
				// obtainMessage takes a pooled Message that already targets mHandler, so
				// sendMessage needs no other setup.
				Message msg = mHandler.obtainMessage();
				// The owning activity's handler handles ENTER_DETAIL by opening the detail
				// page with msg.obj.
				msg.what = FusionCode.ENTER_DETAIL;

				msg.obj = appInfoItem;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Caches a row's child views on the row itself through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public class ViewListHolder{
		public ImageView mViewIcon;
		public TextView mTitleText;
		public RatingBar ratingBar;
		public RelativeLayout leftLayout;
		public RelativeLayout rightLayout;

		// 包含了 准备下载(装机必备,预将到),下载中,已安装
		public LinearLayout prepareLayout;
		public RelativeLayout downloadingLayout;

		// 准备下载
		public TextView appSizeText;
		public TextView downloadTimes;

		// 下载中
		public ProgressBar progressBar;
		public TextView downloadPercent;

		public ImageView status_icon;

        @Override
        public String toString() {
            return "ViewListHolder [mViewIcon=" + mViewIcon + ", mTitleText="
                    + mTitleText + ", ratingBar=" + ratingBar + ", leftLayout="
                    + leftLayout + ", rightLayout=" + rightLayout
                    + ", prepareLayout=" + prepareLayout
                    + ", downloadingLayout=" + downloadingLayout
                    + ", appSizeText=" + appSizeText + ", downloadTimes="
                    + downloadTimes + ", progressBar=" + progressBar
                    + ", downloadPercent=" + downloadPercent + ", status_icon="
                    + status_icon + "]";
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfoItem appInfoItem = mlist.get(position);

		if (appInfoItem != null) {
		    LogX.i(TAG, "position: " + position);
			ViewListHolder holder;

			// A fresh row is inflated and its holder filled only when the ListView has no view to
			// recycle; otherwise the holder kept in the tag is reused as is.
			if (convertView == null) {
			    LogX.i(TAG, "position: " + position  + ", convertView is null!");
				convertView = layoutInflater.inflate(
						R.layout.app_list_item, null);

				holder = new ViewListHolder();
				holder.leftLayout = (RelativeLayout) convertView
						.findViewById(R.id.left_layout);

				holder.mViewIcon = (ImageView) convertView
						.findViewById(R.id.left_imageView);
				holder.mTitleText = (TextView) convertView
						.findViewById(R.id.app_name_textView);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.score_img);

				holder.status_icon = (ImageView) convertView
						.findViewById(R.id.download_status_imageView);

				holder.prepareLayout = (LinearLayout) convertView
						.findViewById(R.id.prepare_layout);
				holder.appSizeText = (TextView) convertView
						.findViewById(R.id.totalsize_textView);
				holder.downloadTimes = (TextView) convertView
						.findViewById(R.id.download_count_textView);

				holder.downloadingLayout = (RelativeLayout) convertView
						.findViewById(R.id.downloading_layout);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.download_progressBar);
				holder.downloadPercent = (TextView) convertView
						.findViewById(R.id.download_percent_textView);
				// Storing the holder as the tag is what lets the else branch get it back when this
				// view returns as convertView.
				convertView.setTag(holder);
			} else {
			    LogX.d(TAG, "position: " + position  + ", convertView not null!");
				holder = (ViewListHolder) convertView.getTag();
			}

			// The click listener is set again on every bind, because a recycled row would
			// otherwise still open the app it showed before.
			appItemListener(holder, appInfoItem);
			String imgUrl = "http://appstore.example/home/image"
					+ appInfoItem.getIconUrl();

			/* 先显示默认图标,并用url标记该ImageView */
			holder.mViewIcon.setImageResource(R.drawable.xm_default);
			// Because rows are recycled, the URL tag records which icon this view should show now;
			// it is set before setListViewIcon, so the view is already marked when the load
			// begins.
			holder.mViewIcon.setTag(imgUrl);
			Util.setListViewIcon(mContext, mHandler, holder.mViewIcon,
					imgUrl, false);
			
			holder.mTitleText.setText(appInfoItem.getName());
			holder.mTitleText.setContentDescription(appInfoItem.getName() + "!");
			
			holder.ratingBar.setRating(appInfoItem.getScore());
			// The score is cut to an int only for the spoken description, so a score of 4.5 is
			// read as 4 while the bar itself gets 4.5.
			holder.ratingBar
			.setContentDescription(mContext
					.getString(R.string.list_score_desc, (int) appInfoItem
							.getScore()) + "!");
			
			// A new DownloadBtnListener is attached on each bind so the button acts on the app
			// this row now shows.
			holder.status_icon
					.setOnClickListener(new DownloadBtnListener(appInfoItem));
			
			holder.appSizeText.setText(appInfoItem.getSize());
			holder.appSizeText.setContentDescription(appInfoItem.getSize() + "!");
			holder.downloadTimes.setText(mContext.getString(
					R.string.downloadtimes_end_text,
					appInfoItem.getDownloadTimes()));
			
			// The button background is reset on every bind, before the stored status is applied to
			// the holder.
			holder.status_icon
					.setBackgroundResource(R.drawable.download_btn_selector);

			// 每次刷新的时候都要去数据库,看一下某个应用的当前下载状态
			int status = DBUtil.getAppStatus(appInfoItem.getAppId());
			StatusManager.setStatus(0, holder, status);
			
			// 2: 下载中
			if (2 == status) {
				// Only for this status is the stored percent read and passed on for the progress
				// bar.
				StatusManager.setProgress(0, holder,
						DBUtil.getDownloadPercent(appInfoItem.getAppId()));
			}

            // This runs on every bind, so a row scrolled back into view registers its app id and
            // position again.
            ComponentRegistryImpl.getInstance().regListPage(
                tabKey,
                appInfoItem.getAppId(), 
                position);
            
		} else {
			// For a null entry no row is built, and null is returned in place of a view.
			return null;
		}

		return convertView;
	}
}
