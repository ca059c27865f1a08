/*
 * Shows the detail page for one app, passed in the intent as the "appDetail" extra, with a header,
 * a summary tab, a comments tab and a download button. onCreate reads the item, builds the views
 * and tabs, wires listeners, then sends an ApplicationdetailRequest and an
 * ApplicationcommentsRequest. Both replies arrive on mDetailHandler, which refills the header and
 * screenshots or merges comment pages into mCommentsListData. mPageNum and isNeedGoOnRequest drive
 * comment paging and are reset when DetailCommentsActivity returns with "needRefresh". The app id
 * is also published in the static mAppId for DetailCommentsView.
 */
package com.lorvitro.appstore.ui.detail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.model.CommentItem;
import com.lorvitro.appstore.logic.model.ScreenShotInfoItem;
import com.lorvitro.appstore.logic.request.impl.ApplicationcommentsRequest;
import com.lorvitro.appstore.logic.request.impl.ApplicationdetailRequest;
import com.lorvitro.appstore.ui.manager.download.DownloadBtnListener;
import com.lorvitro.appstore.ui.manager.impl.ComponentRegistryImpl;
import com.lorvitro.appstore.ui.manager.model.DetailPageElementsInfo;
import com.lorvitro.appstore.util.DBUtil;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;

public class DetailMainActivity extends TabActivity implements View.OnClickListener {
	private TabHost mTabHost;
	private TextView mTabSummery;
	private TextView mTabComments;
	private RelativeLayout mNoCommentLayout;
	private TextView mDetailSummeryTextView;
	private FrameLayout mDownloadLayout;
	private TextView mDownloadBtn;
	private TextView mFeelingBtn;
	private TextView mBackBtn;
	private TextView mAppInfoName;
	private TextView mAppInfoVersion;
	private TextView mDownloads;
	private TextView mAppInfoSize;
	private TextView mAppInfoTime;
	private TextView mAppInfoCompany;
	private ImageView mAppInfoIcon;
	private RatingBar mAppInfoRatingBar;
	private AppInfoItem item;
	private static final int GET_MORE_DATA_ID = 0;
	private ArrayList<ScreenShotInfoItem> mScreenShotList = new ArrayList<ScreenShotInfoItem>();
	private ArrayList<CommentItem> mCommentsListData = new ArrayList<CommentItem>();
	private RelativeLayout mTopBaseInfoLayout;
	private ListView mCommentsListView;// 评论展示情况
	private CommentsListAdapter mCommentsAdapter;
	private int mPageNum = 0;
	/**
	 * Set false by the first comments reply shorter than a full page; requestCommentsData sends
	 * nothing while it is false.
	 */
	private boolean isNeedGoOnRequest = true;
	private TextView mCommentBtn;
	private static final String TAG = ">>>>>DetailMainActivity<<<<<";
	private ScreenGallery mScreenGallery;
	private ScreenAdapter mScreenAdapter;
	/**
	 * Position just past the last visible comment, updated on every scroll and compared with the
	 * comment count when scrolling stops.
	 */
	private int mLastItem;
	/**
	 * Static, so it holds the id from the last detail page whose intent carried an item, and
	 * DetailCommentsView.requestData reads it from here.
	 */
	public static String mAppId;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_main_layout);
		// The order matters: initView reads item set by initData, setListener uses views found by
		// initView, and both requests use item.
		initData();
		initView();
		setListener();
		requestData();
		requestCommentsData();

	}

	private void initData() {
		if (getIntent() != null) {
			// item must be present: regDetailPageButton and initBaseData dereference it with no
			// null check.
			item = (AppInfoItem) getIntent().getSerializableExtra("appDetail");
			if (item != null) {
				mAppId = item.getAppId();
			}
		}
	}

	private void initView() {
		mTabSummery = (TextView) findViewById(R.id.tab_summery);
		mTabComments = (TextView) findViewById(R.id.tab_comments);
		mTopBaseInfoLayout = (RelativeLayout) findViewById(R.id.detail_top_info_layout);
		mCommentBtn = (TextView) findViewById(R.id.detail_comment_btn);
		mDownloadLayout = (FrameLayout) findViewById(R.id.download_layout);
		mDownloadBtn = (TextView) findViewById(R.id.detail_download_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
		mFeelingBtn = (TextView) findViewById(R.id.feeling_btn);
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mAppInfoName = (TextView) findViewById(R.id.title_text);
		mAppInfoIcon = (ImageView) findViewById(R.id.detail_app_icon);
		mAppInfoRatingBar = (RatingBar) findViewById(R.id.detail_app_rating);
		mAppInfoVersion = (TextView) findViewById(R.id.detail_version_value);
		mDownloads = (TextView) findViewById(R.id.detail_downloads_value);
		mAppInfoSize = (TextView) findViewById(R.id.detail_size_value);
		mAppInfoTime = (TextView) findViewById(R.id.detail_time_value);
		mAppInfoCompany = (TextView) findViewById(R.id.detail_company_value);
		mScreenGallery = (ScreenGallery) findViewById(R.id.screen_gallery);
		mCommentBtn.setVisibility(View.GONE);
		mDownloadLayout.setVisibility(View.VISIBLE);

		regDetailPageButton();
		initTab();
		initBaseData(item);
	}

	private void regDetailPageButton() {
		// Bundles the download button and progress bar so the registry entry under "DETAILPAGE"
		// can reach them together with mDetailHandler and this activity.
		ViewDetailHolder viewHolder = new DetailMainActivity.ViewDetailHolder();
		viewHolder.progressBar = mProgressBar;
		viewHolder.downloadBtn = mDownloadBtn;
		ComponentRegistryImpl.getInstance().regDetailPage(
				"DETAILPAGE",
				new DetailPageElementsInfo(item.getAppId(), mDetailHandler,
						DetailMainActivity.this, viewHolder));
	}

	private void initTab() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// With attachToRoot true the layout is added to the tab content frame, so setContent can
		// find R.id.summery_view there; the returned view is that frame, which the lookups below
		// search.
		View detailSummeryView = LayoutInflater.from(DetailMainActivity.this)
				.inflate(R.layout.detail_summery_layout,
						mTabHost.getTabContentView(), true);
		mTabHost.addTab(mTabHost
				.newTabSpec("0")
				.setIndicator(
						getResources().getString(
								R.string.detail_tab_text_summery))// 设置Tab的标题
				.setContent(R.id.summery_view));
		View detailCommentView = LayoutInflater.from(DetailMainActivity.this)
				.inflate(R.layout.detail_comments_layout,
						mTabHost.getTabContentView(), true);
		mTabHost.addTab(mTabHost
				.newTabSpec("1")
				.setIndicator(
						getResources().getString(
								R.string.detail_tab_text_comment))
				.setContent(R.id.comments_view));
		mDetailSummeryTextView = (TextView) detailSummeryView
				.findViewById(R.id.detail_summery);
		mNoCommentLayout = (RelativeLayout) detailCommentView
				.findViewById(R.id.detail_no_comment_layout);
		mCommentsListView = (ListView) detailCommentView
				.findViewById(R.id.comments_listview);

	}

	/**
	 * Fills the header and sets the download button to match the stored status of the app; it runs
	 * at startup with the intent's item and again with the item from the detail reply.
	 */
	private void initBaseData(AppInfoItem item) {
		setTopBaseInfoContentDesc(item.getScore(), item.getLastestVersion(),
				item.getDownloadTimes(), item.getSize(),
				item.getLastModified(), item.getCompany());
		// 获取缓存图片
		Util.setIcon(DetailMainActivity.this, mDetailHandler, mAppInfoIcon,
				"http://appstore.example/home/image" + item.getIconUrl());
		mAppInfoName.setText(item.getName());
		mAppInfoRatingBar.setRating(item.getScore());
		mAppInfoVersion.setText(item.getLastestVersion());
		mDownloads.setText(item.getDownloadTimes());
		mAppInfoSize.setText(item.getSize());
		mAppInfoTime.setText(item.getLastModified());
		mAppInfoCompany.setText(item.getCompany());
		mDetailSummeryTextView.setText(item.getSummary());
		// Downloading and paused also clear the button background (color 0 is transparent) and
		// show the progress bar at the stored percent; a status not listed leaves the button as it
		// was.
		int status = DBUtil.getAppStatus(item.getAppId());
		switch (status) {
		case FusionCode.STATUS_CONNECTING:
			mDownloadBtn.setText(R.string.states_connecting);
			mDownloadBtn.setBackgroundResource(R.drawable.tip);
			break;
		case FusionCode.STATUS_DOWNLOAD:
			mDownloadBtn.setText(R.string.states_download);
			break;
		case FusionCode.STATUS_DOWNLOADING:
			mDownloadBtn.setText(R.string.states_pause);
			mDownloadBtn.setBackgroundColor(0);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(DBUtil.getDownloadPercent(item.getAppId()));
			break;
		case FusionCode.STATUS_PAUSE:
			mDownloadBtn.setText(R.string.states_goon);
			mDownloadBtn.setBackgroundColor(0);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(DBUtil.getDownloadPercent(item.getAppId()));
			break;
		case FusionCode.STATUS_INSTALL:
			mDownloadBtn.setText(R.string.states_install);
			break;
		case FusionCode.STATUS_OPEN:
			mDownloadBtn.setText(R.string.states_open);
			break;
		case FusionCode.STATUS_UPDATE:
			mDownloadBtn.setText(R.string.states_update);
			break;

		default:
			break;
		}

	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mFeelingBtn.setOnClickListener(this);
		mTabSummery.setOnClickListener(this);
		mTabComments.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(new DownloadBtnListener(item));
		mCommentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 comments, first 12 and visible 8 give mLastItem 20, so an idle stop with
				// the last comment on screen posts GET_MORE_DATA_ID.
				if (mLastItem == mCommentsListData.size()
						&& scrollState == SCROLL_STATE_IDLE) {
					if (isNeedGoOnRequest) {
						mDetailHandler.sendEmptyMessage(GET_MORE_DATA_ID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItem = firstVisibleItem + visibleItemCount;
			}
		});

	}

	/**
	 * 网络请求， 获取详细信息
	 */
	private void requestData() {
		// mDetailHandler handles the reply under REFRESH_PAGE_HANDLER_ID by casting msg.obj to
		// AppInfoItem.
		new ApplicationdetailRequest(mDetailHandler, item).sendHttpRequest();
	}

	private void requestCommentsData() {
		if (isNeedGoOnRequest) {
			// mPageNum++ sends the current page and then advances the counter, so after the first
			// request mPageNum is 1, which the handler takes to mean the reply is the first page.
			// The size argument here is Integer.MAX_VALUE, while the handler still compares reply
			// sizes with FusionCode.EACH_PAGE_SHOW_NUM.
			new ApplicationcommentsRequest(mDetailHandler,
					item.getAppId(), mPageNum++, Integer.MAX_VALUE)
					.sendHttpRequest();
		}
	}

	/**
	 * Run after every comments reply, even a null one, so the empty-state layout shows whenever no
	 * comments are held.
	 */
	private void toggleNoCommentLayout() {
		if (mCommentsListData.size() > 0) {
			mNoCommentLayout.setVisibility(View.GONE);
			mCommentsListView.setVisibility(View.VISIBLE);
		} else {
			mNoCommentLayout.setVisibility(View.VISIBLE);
			mCommentsListView.setVisibility(View.GONE);
		}
	}

	private void setScreenShotAdapter() {
		if (mScreenAdapter == null) {
			mScreenAdapter = new ScreenAdapter(DetailMainActivity.this,
					mDetailHandler, mScreenShotList);
			mScreenGallery.setAdapter(mScreenAdapter);
		} else {
			mScreenAdapter.notifyDataSetChanged();
		}
	}

	private void setCommentsAdapter() {
		// Builds a fresh adapter; used for the first page, so a refresh after onActivityResult
		// replaces the old rows rather than appending to them.
		mCommentsAdapter = new CommentsListAdapter(DetailMainActivity.this,
				mCommentsListData);
		mCommentsListView.setAdapter(mCommentsAdapter);
		Util.setListViewHeightBasedOnChildren(mCommentsListView);
	}

	/**
	 * Notifies the existing adapter; if none exists yet it only re-runs the height helper.
	 */
	private void refreshCommentsAdapter() {
		if (mCommentsAdapter != null) {
			mCommentsAdapter.notifyDataSetChanged();
		}
		Util.setListViewHeightBasedOnChildren(mCommentsListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_comment_btn:
			Intent intent = new Intent(DetailMainActivity.this,
					DetailCommentsActivity.class);
			intent.putExtra("appId", item.getAppId());
			// Request code 1; onActivityResult does not check it and looks only at RESULT_OK and
			// the "needRefresh" extra.
			startActivityForResult(intent, 1);
			break;
		case R.id.tab_summery:
			mTabComments.setTextColor(getResources().getColor(
					R.color.tab_title_unselect_color));
			mTabSummery.setTextColor(getResources().getColor(
					R.color.tab_title_select_color));
			mTabSummery.setContentDescription(getString(R.string.detail_tab_summery_on_desc));
			mTabComments.setContentDescription(getString(R.string.detail_tab_comment_desc));
			mTabSummery
					.setBackgroundResource(R.drawable.detail_tab_btn_selected_bg);
			mTabComments.setBackgroundResource(R.drawable.detail_tab_btn_bg);
			mTabHost.setCurrentTab(0);
			mCommentBtn.setVisibility(View.GONE);
			mDownloadLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.tab_comments:
			mTabComments.setTextColor(getResources().getColor(
					R.color.tab_title_select_color));
			mTabSummery.setTextColor(getResources().getColor(
					R.color.tab_title_unselect_color));
			mTabComments
					.setBackgroundResource(R.drawable.detail_tab_btn_selected_bg);
			mTabSummery.setContentDescription(getString(R.string.detail_tab_summery_desc));
			mTabComments.setContentDescription(getString(R.string.detail_tab_comment_on_desc));
			mTabSummery.setBackgroundResource(R.drawable.detail_tab_btn_bg);
			mTabHost.setCurrentTab(1);
			// The comments tab swaps the download area for the comment button; the summary tab
			// does the reverse.
			mCommentBtn.setVisibility(View.VISIBLE);
			mDownloadLayout.setVisibility(View.GONE);
			break;
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Non-static inner class, so each holder keeps a reference to the activity that built it.
	 */
	public class ViewDetailHolder
    {
        public TextView downloadBtn;
        public ProgressBar progressBar;

        public String toString()
        {
            return "ViewDetailHolder [downloadBtn=" + downloadBtn + ", progressBar=" + progressBar + "]";
        }
    }

	private Handler mDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取详细信息刷新页面
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				// The reply replaces item, so later uses such as onClick read the returned copy;
				// the screenshot adapter is created on the first reply and only notified
				// afterwards.
				item = (AppInfoItem) msg.obj;
				initBaseData(item);
				mScreenShotList = item.getScreenShots();
				setScreenShotAdapter();
				break;
			case FusionCode.REFRESH_COMMENTS_PAGE_HANDLER_ID:
				ArrayList<CommentItem> resultList = (ArrayList<CommentItem>) msg.obj;
				LogX.i(TAG, "resultList.size(): " + (resultList != null ? resultList.size() : null));
				// A full page keeps paging on, while a shorter or null reply stops it. Either way,
				// mPageNum == 1 marks the first page: the list is cleared and a new adapter built;
				// any later page is appended to the existing adapter.
				if (resultList != null && resultList.size() >= FusionCode.EACH_PAGE_SHOW_NUM) {
					if (mPageNum == 1) {
						mCommentsListData.clear();
						mCommentsListData.addAll(resultList);
						setCommentsAdapter();
					} else {
						mCommentsListData.addAll(resultList);
						refreshCommentsAdapter();
					}

				} else {
					isNeedGoOnRequest = false;
					// Reached with a null list too, which adds nothing.
					if (resultList != null && resultList.size() > 0) {
						if (mPageNum == 1) {
							mCommentsListData.clear();
							mCommentsListData.addAll(resultList);
							setCommentsAdapter();
						} else {
							mCommentsListData.addAll(resultList);
							refreshCommentsAdapter();
						}
					}
				}
				toggleNoCommentLayout();
				break;
			case GET_MORE_DATA_ID:
				requestCommentsData();
				break;
			default:
				break;
			}

		};
	};

	private void setTopBaseInfoContentDesc(float rating, String version,
			String downloads, String size, String time, String company) {
		// Joins the rating text, version, downloads, size, time and company into one accessibility
		// description so the header is read out as a whole.
		String topBaseInfoDesc = getString(R.string.detail_top_base_info_desc,
				Util.getRatingScoreDescStr(this, rating), version, downloads,
				size, time, company);
		mTopBaseInfoLayout.setContentDescription(topBaseInfoDesc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			boolean isNeedRefresh = data.getBooleanExtra("needRefresh", false);
			if (isNeedRefresh) {
				// Going back to page 0 and re-enabling paging makes the next reply count as the
				// first page, which clears the old comments before adding the new ones.
				mPageNum = 0;
				isNeedGoOnRequest = true;
				requestCommentsData();
			}
		}
	}

	@Override
	protected void onStop() {
		// The adapter is null until a comments reply with rows has arrived, hence the check before
		// stopping it.
		if (mCommentsAdapter != null) {
			mCommentsAdapter.stop();
		}
		super.onStop();
	}

}
