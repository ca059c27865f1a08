/*
 * Shows a paged ranking list of apps and loads further pages as the user scrolls to the bottom.
 * onCreate builds the list with a loading footer, asks for the first page, and registers the list
 * and mHandler in the component registry. Each request is given mHandler. Its message cases do one
 * of three things: append a loaded page, swap in an error screen with a retry button, or open the
 * detail screen for a tapped app. The scroll callbacks track the last visible row, and the fields
 * page and count tie these paths together.
 */
package com.lorvitro.appstore.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.request.impl.RankinglistRequest;
import com.lorvitro.appstore.ui.adapter.AppItemAdapter;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;
import com.lorvitro.appstore.ui.manager.impl.ComponentRegistryImpl;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;
import com.lorvitro.appstore.util.LogX;

import java.util.ArrayList;

public class SortActivity extends Activity implements AbsListView.OnScrollListener{
	
	private static final int MOREVIEW = 0;
	private final static String TAG = SortActivity.class.getSimpleName();
	private static final String TAB_KEY = "LISTPAGE_SORT";
	
	private TextView retryBtn;
	private ListView appListView;
	private View moreView;
	private AppItemAdapter appAdapter;
	/**
	 * Holds every app loaded so far. The adapter is given this same list, and the handler adds
	 * each page to it in place before calling notifyDataSetChanged.
	 */
	private ArrayList<AppInfoItem> appList = new ArrayList<AppInfoItem>();
	private ArrayList<AppInfoItem> moreAppList = new ArrayList<AppInfoItem>();
	
	private int lastItem;
	/**
	 * Kept equal to appList.size(). The footer row sits at this index, which onScrollStateChanged
	 * compares with lastItem.
	 */
	private int count;
	/**
	 * Page number used by the next request. It starts at 1, prepareData sends it unchanged, and
	 * loadMoreData raises it before each further request.
	 */
	private int page = 1;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				LogX.i(TAG, "refresh page" + page);
				moreAppList = (ArrayList<AppInfoItem>) msg.obj;
				if (moreAppList != null) {
					appList.addAll(moreAppList);
				}
				count = appList.size();
				appAdapter.notifyDataSetChanged();
				Toast.makeText(SortActivity.this, R.string.load_success,
						Toast.LENGTH_SHORT).show();
				// Hiding the footer is what lets onScrollStateChanged start the next load, since
				// it only loads while the footer is not visible.
				moreView.setVisibility(View.GONE);
				// A page shorter than the requested 10 (or none) is treated as the last one, so the
				// footer goes away and no further loads start.
				if(moreAppList == null || moreAppList.size() < FusionCode.EACH_PAGE_SHOW_NUM) {
					appListView.removeFooterView(moreView);
				}
				break;
			case FusionCode.NETWORK_ERROR_ID:
				setContentView(R.layout.net_error);
				Toast.makeText(SortActivity.this, R.string.load_fail,
						Toast.LENGTH_SHORT).show();
				// Retry rebuilds the list view around the existing appList and asks for the
				// current page again. A failed scroll load has already raised page, so the same
				// page is requested.
				retryBtn = (TextView) findViewById(R.id.retry_btn);
				retryBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initView();
						prepareData();
					}
				});
				break;
			case FusionCode.ENTER_DETAIL:
				AppInfoItem app = (AppInfoItem) msg.obj;
				Bundle bundle = new Bundle();
				// The app goes across as a Serializable extra under the key appDetail.
				bundle.putSerializable("appDetail", app);
				Intent intent = new Intent(SortActivity.this, DetailMainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, so that the adapter, list and footer exist before any message
		// reaches mHandler.
		initView();
		prepareData();
		// Registers this list and handler under TAB_KEY, the same key the adapter is built
		// with.
		ComponentRegistryImpl
				.getInstance()
				.regListPage(TAB_KEY, new ListPageContainer.ListPageCommons(appListView, mHandler));
	}
	
	private void initView() {
		setContentView(R.layout.sort_activity);
		appListView = (ListView) findViewById(R.id.app_listView);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		count = appList.size();
		appAdapter = new AppItemAdapter(TAB_KEY, this, mHandler, appList);
		
		appListView.addFooterView(moreView);
		appListView.setAdapter(appAdapter);
		appListView.setOnScrollListener(this);
	}
	
	private void prepareData() {
		RankinglistRequest appDataRequest = new RankinglistRequest(mHandler, page, FusionCode.EACH_PAGE_SHOW_NUM);
		appDataRequest.sendHttpRequest();
	}
	
	private void loadMoreData() {
		page++;
		LogX.d(TAG, String.valueOf(page));
		RankinglistRequest appDataRequest = new RankinglistRequest(mHandler, page, FusionCode.EACH_PAGE_SHOW_NUM);
		appDataRequest.sendHttpRequest();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, counting the footer. With 10 apps, a first visible row of
		// 3 and 8 visible rows, it is 10, the footer's index.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogX.i(TAG, "scrollState=" + scrollState);
		// lastItem equals count only when the footer is the last visible row, so loading starts
		// once scrolling stops at the bottom, unless the footer already shows a page loading.
		if ((lastItem == count) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& moreView.getVisibility() != View.VISIBLE) {
			moreView.setVisibility(View.VISIBLE);
			loadMoreData();
		}
	}
	
}
