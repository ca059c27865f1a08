/*
 * Shows an app's comments in a ListView inside a scroll view and loads them page by page. When the
 * list stops scrolling with the footer row on screen, the scroll listener posts GET_MORE_DATA_ID
 * to mCommentsHandler, whose requestData sends an ApplicationcommentsRequest for page mPageNum and
 * advances it. The reply comes back to the same handler, which appends the rows and rebinds the
 * adapter. The listener, handler and requests share mCommentsListData, mPageNum, mLastItem and
 * isNeedGoOnRequest on the main thread. initView must run before setListener or setAdapter, since
 * both use the list view it finds.
 */
package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.CommentItem;
import com.lorvitro.appstore.logic.request.impl.ApplicationcommentsRequest;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;

public class DetailCommentsView extends ScrollView implements View.OnClickListener {
	/**
	 * Used as a case label beside FusionCode.REFRESH_PAGE_HANDLER_ID in mCommentsHandler, so the
	 * two values must differ or the switch will not compile.
	 */
	private final static int GET_MORE_DATA_ID = 0;
	private ListView mCommentsListView;// 评论展示情况
	private View mMoreView;// 加载更多；
	private Context mContext;
	private ArrayList<CommentItem> mCommentsListData = new ArrayList<CommentItem>();
	private CommentsListAdapter mCommentsAdapter;
	private static final String TAG = ">>>>>DetailCommentsView<<<<<";
	private int mLastItem;
	private int mPageNum = 0;
	/**
	 * Cleared by the first reply holding less than a full page; after that neither the scroll
	 * listener nor requestData asks for more.
	 */
	private boolean isNeedGoOnRequest = true;

	public DetailCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		LogX.i(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
	}

	private void initData() {

	}

	private void initView() {

		mMoreView = LayoutInflater.from(mContext).inflate(R.layout.load, null);
		mCommentsListView = (ListView) findViewById(R.id.comments_listview);
		// The footer sits at index mCommentsListData.size(), one past the last comment, which is
		// the index the scroll check compares against.
		mCommentsListView.addFooterView(mMoreView);

	}

	private void requestData() {
		if (isNeedGoOnRequest) {
			// Post-increment sends the current page and then moves mPageNum on, so pages go 0, 1,
			// 2 in order; the app id comes from DetailMainActivity's static mAppId, which has to
			// be set before this runs.
			new ApplicationcommentsRequest(mCommentsHandler,
					DetailMainActivity.mAppId, mPageNum++, FusionCode.EACH_PAGE_SHOW_NUM)
					.sendHttpRequest();
		}
	}

	private void setListener() {
		mCommentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogX.i(TAG, "scrollState=" + scrollState);
				if (mLastItem == mCommentsListData.size()
						&& scrollState == SCROLL_STATE_IDLE) {
					if (isNeedGoOnRequest) {
						LogX.i(TAG, "拉到最底部");
						mMoreView.setVisibility(View.VISIBLE);
						mCommentsHandler.sendEmptyMessage(GET_MORE_DATA_ID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LogX.i(TAG, "firstVisibleItem=" + firstVisibleItem
						+ "\nvisibleItemCount=" + visibleItemCount
						+ "\ntotalItemCount" + totalItemCount);
				// Index of the last visible row: with 10 comments and the footer at index 10,
				// first 3 and visible 8 give 10, which equals size() only while the footer is
				// showing.
				mLastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	private void setAdapter() {
		if (mCommentsAdapter == null) {
			mCommentsAdapter = new CommentsListAdapter(mContext,
					mCommentsListData);
			mCommentsListView.setAdapter(mCommentsAdapter);
		} else {
			mCommentsAdapter.notifyDataSetChanged();
		}
		Util.setListViewHeightBasedOnChildren(mCommentsListView);
	}

	private Handler mCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MORE_DATA_ID:
				requestData();
				break;
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				ArrayList<CommentItem> resultList = (ArrayList<CommentItem>) msg.obj;
				// A full page means more may follow, so paging stays on.
				if (resultList != null && resultList.size() >= FusionCode.EACH_PAGE_SHOW_NUM) {

					mCommentsListData.addAll(resultList);
					setAdapter();

				} else {
					isNeedGoOnRequest = false;
					// This branch is also reached when resultList is null, which adds nothing.
					if (resultList != null && resultList.size() > 0) {
						mCommentsListData.addAll(resultList);
						setAdapter();

					}
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {

	}
}
