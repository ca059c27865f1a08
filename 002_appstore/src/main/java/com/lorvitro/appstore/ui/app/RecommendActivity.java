/*
 * Shows recommended apps page by page from RecommendRequest and asks for the next page when the
 * user stops scrolling with the footer in view. Responses arrive on mHandler as
 * REFRESH_PAGE_HANDLER_ID and are appended to appList, which the adapter shares. count tracks the
 * list's size and so the footer's index, which onScrollStateChanged compares with the last visible
 * row. A network error swaps in an error layout whose retry button rebuilds the view and requests
 * the current page again, and row taps come back as ENTER_DETAIL to open the detail page.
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
import com.lorvitro.appstore.logic.request.impl.RecommendRequest;
import com.lorvitro.appstore.ui.adapter.AppItemAdapter;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;
import com.lorvitro.appstore.ui.manager.impl.ComponentRegistryImpl;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;
import com.lorvitro.appstore.util.LogX;

import java.util.ArrayList;

public class RecommendActivity extends Activity implements
        AbsListView.OnScrollListener {
    /**
     * Registry key for this tab, used by onCreate for the ListView and by the adapter for each
     * row.
     */
    private static final String TAB_KEY = "LISTPAGE_RECOMMEND";
    private static final String TAG = RecommendActivity.class.getSimpleName();
    private ListView appListView;
    private TextView retryBtn;

    private ArrayList<AppInfoItem> appList = new ArrayList<AppInfoItem>();
    /**
     * Holds only the latest page; each response replaces it while appList accumulates.
     */
    private ArrayList<AppInfoItem> moreAppList = new ArrayList<AppInfoItem>();

    // 推荐应用列表的适配器
    private AppItemAdapter appAdapter;
    private View moreView;

    /**
     * 1-based page number; loadMoreData raises it before each request, and nothing here lowers it.
     */
    private int page = 1;

    private int lastItem;

    /**
     * Items loaded so far, which is also the footer's row index, e.g. 20 after two pages of 10.
     */
    private int count;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FusionCode.NETWORK_ERROR_ID:
                // The retry below keeps appList and page, so if page 3 failed, the rebuilt list
                // shows pages 1 and 2 and retry asks for page 3 again.
                setContentView(R.layout.net_error);
                Toast.makeText(RecommendActivity.this, R.string.load_fail,
                        Toast.LENGTH_SHORT).show();
                retryBtn = (TextView) findViewById(R.id.retry_btn);
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initView();
                        prepareData();
                    }
                });
                break;
            case FusionCode.REFRESH_PAGE_HANDLER_ID:
                LogX.i(TAG, "refresh page" + page);
                // There is no first-page reset here, so every response is appended; the unchecked
                // cast expects a list of items or null.
                moreAppList = (ArrayList<AppInfoItem>) msg.obj;
                if (moreAppList != null) {
                    appList.addAll(moreAppList);
                }
                // Updating count moves the scroll trigger to the footer's new index.
                count = appList.size();
                appAdapter.notifyDataSetChanged();

                Toast.makeText(RecommendActivity.this, R.string.load_success,
                        Toast.LENGTH_SHORT).show();
                // Hiding the footer lets the next idle stop at the bottom load again.
                moreView.setVisibility(View.GONE);

                // A short page (or none) marks the end of the list. There is no flag, so after a
                // retry initView adds the footer again to the new ListView.
                if (moreAppList == null || moreAppList.size() < FusionCode.EACH_PAGE_SHOW_NUM) {
                    appListView.removeFooterView(moreView);
                }
                break;
            case FusionCode.ENTER_DETAIL:
                AppInfoItem appInfoItem = (AppInfoItem) msg.obj;
                Bundle bundle = new Bundle();
                bundle.putSerializable("appDetail", appInfoItem);
                Intent intent = new Intent(RecommendActivity.this,
                        DetailMainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        prepareData();
        // 注册这个页面的listview
        ComponentRegistryImpl.getInstance().regListPage(
                TAB_KEY,
                new ListPageContainer.ListPageCommons(
                    appListView, 
                    mHandler));
    }

    /**
     * Each call makes a new layout, adapter and footer over the same appList, so items loaded
     * before a failure reappear after retry.
     */
    private void initView() {
        setContentView(R.layout.recommend_activity);
        appListView = (ListView) findViewById(R.id.app_listView);
        moreView = getLayoutInflater().inflate(R.layout.load, null);

        count = appList.size();
        appAdapter = new AppItemAdapter(
                TAB_KEY,
                this, mHandler, appList);
        appListView.addFooterView(moreView);
        appListView.setAdapter(appAdapter);
        appListView.setOnScrollListener(this);
    }

    /**
     * Requests the current page rather than always page 1, which is what lets retry resume after a
     * failed load.
     */
    private void prepareData() {
        RecommendRequest appDataRequest = new RecommendRequest(mHandler, page,
                FusionCode.EACH_PAGE_SHOW_NUM);
        appDataRequest.sendHttpRequest();
    }

    private void loadMoreData() {
        // Raised before sending, so a failed request leaves page on the missing page for retry to
        // reuse.
        ++page;
        LogX.d(TAG, page + "");
        RecommendRequest appDataRequest = new RecommendRequest(mHandler, page,
                FusionCode.EACH_PAGE_SHOW_NUM);
        appDataRequest.sendHttpRequest();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // 计算当前可见item的最后一个位置
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogX.i(TAG, "scrollState=" + scrollState);
        // Loading only starts when scrolling stops with the footer in view and no page is loading,
        // so one scroll gesture sends one request.
        if ((lastItem == count) && (scrollState == SCROLL_STATE_IDLE)
                && moreView.getVisibility() != View.VISIBLE) {
            // The footer is shown before the request so that later scroll stops are ignored until
            // the response hides it.
            moreView.setVisibility(View.VISIBLE);
            loadMoreData();
        }
    }
}
