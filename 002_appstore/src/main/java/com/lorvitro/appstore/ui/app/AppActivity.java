/*
 * A search page that lists apps page by page from ApplicationsRequest and loads more as the user
 * scrolls to the end. Everything runs through mHandler. Typing posts CONTRAST, which waits 500 ms
 * on a worker thread and posts REVEALLISTVIEW only if the text has not changed. REVEALLISTVIEW
 * requests the current page for the keyword, and REFRESH_PAGE_HANDLER_ID appends the result to
 * appList, which the adapter shares, clearing it first when page is 1. The scroll callbacks and
 * the handler share page, count, lastItem and the footer state; row clicks come back as
 * ENTER_DETAIL and open the detail activity.
 */
package com.lorvitro.appstore.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.request.impl.ApplicationsRequest;
import com.lorvitro.appstore.ui.adapter.AppItemAdapter;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;
import com.lorvitro.appstore.ui.manager.impl.ComponentRegistryImpl;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.StringUtils;

import java.util.ArrayList;

public class AppActivity extends Activity implements AbsListView.OnScrollListener {
    /**
     * Shared with the adapter and the registry: the adapter registers rows and onCreate registers
     * this ListView, both under this key.
     */
    private static final String TAB_KEY = "LISTPAGE_APP";
    private static final String TAG = AppActivity.class.getSimpleName();
    private TextView mTextView;// 几个搜索结果
    private EditText mEditText;// 搜索框
    private ImageView mImageView; // 关闭图片
    /**
     * These two message codes share the handler's switch with FusionCode ids, so they must differ
     * from every FusionCode case there or the switch will not compile.
     */
    private static final int CONTRAST = 1;// 对比输入是否变化
    private static final int REVEALLISTVIEW = 2;// 显示ListView
    private ListView appListView;
    private TextView retryBtn;

    private ArrayList<AppInfoItem> appList = new ArrayList<AppInfoItem>();
    /**
     * Holds only the latest page and is replaced by each response's list; appList keeps the
     * running total.
     */
    private ArrayList<AppInfoItem> moreAppList = new ArrayList<AppInfoItem>();

    // 应用列表的适配器
    private AppItemAdapter appAdapter;
    /**
     * Footer shown while a page loads; it sits at index count, just past the last item, which is
     * the row the scroll check looks for.
     */
    private View moreView;

    /**
     * 1-based page number sent with each request; loadMoreData raises it before sending, and a
     * text change or the clear icon resets it to 1.
     */
    private int page = 1;

    /**
     * Index of the last visible row, footer included, updated on each onScroll.
     */
    private int lastItem;

    /**
     * Number of loaded items, and therefore also the footer's index while the footer is attached.
     */
    private int count;

    /**
     * True while moreView is attached, so a first-page refresh adds it again only if a short page
     * removed it.
     */
    private boolean isMoreView;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REVEALLISTVIEW:
                    // Uses page as it stands, which is 1 after any text change, so a new keyword
                    // always starts from the first page.
                    ApplicationsRequest appDataRequest = new ApplicationsRequest(
                            mHandler, page, FusionCode.SEARCH_PAGE_SHOW_NUM, mEditText.getText().toString());
                    appDataRequest.sendHttpRequest();
                    LogX.e(TAG,
                            mEditText.getText().toString() + page);
                    break;

                case FusionCode.NETWORK_ERROR_ID:
                    // Replaces the whole layout, so the list and search box are gone until retry
                    // calls initView again.
                    setContentView(R.layout.net_error);
                    Toast.makeText(AppActivity.this, R.string.load_fail,
                            Toast.LENGTH_SHORT).show();
                    retryBtn = (TextView) findViewById(R.id.retry_btn);
                    retryBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // initView makes a new, empty search box: a search's text goes into it,
                            // and its watcher searches again from page 1.
                            String keyword = mEditText.getText().toString();
                            initView();
                            if (keyword.length() > 0) {
                                mEditText.setText(keyword);
                            }
                            prepareData();
                        }
                    });
                    break;
                case FusionCode.REFRESH_PAGE_HANDLER_ID:
                    LogX.i(TAG, "refresh page" + page);
                    // A first-page response replaces the earlier results instead of adding to
                    // them, so a new keyword's hits do not land after the old keyword's.
                    if (1 == page) {
                        appList.clear();
                        moreAppList.clear();
                        if (!isMoreView) {
                            appListView.addFooterView(moreView);
                            isMoreView = true;
                        }
                    }

                    // A count of -1 leaves the result label as it was; any other value is shown in
                    // the label and in a toast.
                    if (-1 != msg.arg1) {
                        mTextView.setText("共有" + msg.arg1 + "个搜索结果");
                        mTextView.setVisibility(View.VISIBLE);
                        Toast.makeText(AppActivity.this,
                                "共有" + msg.arg1 + "个搜索结果", Toast.LENGTH_SHORT)
                                .show();
                    }

                    // msg.obj is cast unchecked to an item list; a null body adds nothing, but it
                    // still refreshes the view and ends paging below.
                    moreAppList = (ArrayList<AppInfoItem>) msg.obj;
                    if (moreAppList != null) {
                        appList.addAll(moreAppList);
                    }
                    // count must follow appList so the footer check in onScrollStateChanged
                    // matches the footer's new index; after two full pages of 10, count is 20 and
                    // the footer is row 20.
                    count = appList.size();
                    appAdapter.notifyDataSetChanged();

                    Toast.makeText(AppActivity.this, R.string.load_success,
                            Toast.LENGTH_SHORT).show();
                    // Hiding the footer re-arms loading, because onScrollStateChanged loads only
                    // while the footer is not visible.
                    moreView.setVisibility(View.GONE);

                    // A page with fewer than 10 items (or none) is the last one, so the footer is
                    // removed and loading stops.
                    if (moreAppList == null || moreAppList.size() < FusionCode.SEARCH_PAGE_SHOW_NUM) {
                        appListView.removeFooterView(moreView);
                        isMoreView = false;
                    }
                    break;

                case CONTRAST:
                    // The sleep runs off the handler's thread so typing is not blocked;
                    // REVEALLISTVIEW is then handled back on the handler's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            // Each keystroke starts its own thread. Typing "a" and then "ab"
                            // within 500 ms means the first thread finds "ab" differs from its "a"
                            // and drops out, so only the "ab" thread sends a request.
                            String oldString = mEditText.getText().toString();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mEditText.getText().toString().equals(oldString)) {
                                mHandler.sendEmptyMessage(REVEALLISTVIEW);
                            }
                        }

                    }.start();
                    break;

                case FusionCode.ENTER_DETAIL:
                    AppInfoItem appInfoItem = (AppInfoItem) msg.obj;
                    Bundle bundle = new Bundle();
                    // Bundle.putSerializable takes a Serializable, so AppInfoItem must implement
                    // it; the item travels under the "appDetail" key.
                    bundle.putSerializable("appDetail", appInfoItem);
                    Intent intent = new Intent(AppActivity.this,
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
        // initView must run before prepareData, which reads the search box it creates, and before
        // appListView is registered.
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
     * Also used by retry, which gets a new layout, adapter and footer but keeps appList and page,
     * so results already loaded are shown again.
     */
    private void initView() {
        LogX.d(TAG, "initview");
        setContentView(R.layout.app_activity);
        appListView = (ListView) findViewById(R.id.app_listView);
        mTextView = (TextView) findViewById(R.id.result_textView);
        mEditText = (EditText) findViewById(R.id.search_condition_view);
        mImageView = (ImageView) findViewById(R.id.close_imageView);
        mImageView.setBackgroundResource(R.drawable.search_icon_search);
        mImageView.setContentDescription(getResources()
                .getString(R.string.search));

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the box has focus, the icon clears the text; clearing fires the text
                    // watcher, which resets page and schedules a new search.
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditText.setText("");
                            page = 1;
                        }
                    });
                } else {
                    mImageView
                            .setBackgroundResource(R.drawable.search_icon_search);
                    mImageView.setContentDescription(getResources().getString(R.string.search));
                }
            }
        });
        mEditText.addTextChangedListener(new SearchTextWatcher());
        moreView = getLayoutInflater().inflate(R.layout.load, null);

        // Rebuilt from appList, which a retry leaves filled, so count matches the items already in
        // the list.
        count = appList.size();
        appAdapter = new AppItemAdapter(
                TAB_KEY,
                this, mHandler, appList);
        appListView.addFooterView(moreView);
        // Marked as attached right after adding, so a first-page refresh does not add the footer a
        // second time.
        isMoreView = true;
        appListView.setAdapter(appAdapter);
        appListView.setOnScrollListener(this);
    }

    /**
     * Loads the unfiltered list only when the box is empty; with text in it, the watcher's delayed
     * search has already been scheduled, so nothing more is sent here.
     */
    private void prepareData() {
        if (mEditText.getText().toString().equals("")) {
            mHandler.sendEmptyMessage(REVEALLISTVIEW);
        } else {
            LogX.e(TAG, "prepareData error");
        }
    }

    private void loadMoreData() {
        // page is raised before the request, so after a failed load it already points one past the
        // last page received.
        ++page;
        LogX.d(TAG, page + "");
        ApplicationsRequest appDataRequest = new ApplicationsRequest(mHandler,
                page, FusionCode.SEARCH_PAGE_SHOW_NUM, mEditText.getText().toString());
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
        LogX.i(TAG, "scrollState=" + scrollState + "@@@@" + lastItem + "==?"
                + count);
        // Loading only triggers once scrolling stops with the footer in view, and not while the
        // footer shows a page loading. Without the footer, lastItem never reaches count.
        if ((lastItem == count) && (scrollState == SCROLL_STATE_IDLE)
                && moreView.getVisibility() != View.VISIBLE) {
            LogX.i(TAG, "拉到最底部");
            // Showing the footer first blocks further triggers until a response hides it again.
            moreView.setVisibility(View.VISIBLE);
            loadMoreData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay on screen after the page leaves the foreground.
        hideSoftKeyboard();
    }

    @Override
    protected void onResume() {
        // The icon follows the text left in the box, so a page resumed with a search in it still
        // shows the delete icon.
        String editTextStr = mEditText.getText().toString();
        if (StringUtils.isEmpty(editTextStr)) {
            mImageView.setBackgroundResource(R.drawable.search_icon_search);
            mImageView.setContentDescription(getResources().getString(R.string.search));
        } else {
            mImageView.setBackgroundResource(R.drawable.search_icon_delete);
            mImageView.setContentDescription(getResources().getString(R.string.delete));
        }
        super.onResume();
    }

    // 隐藏软键盘
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Only onTextChanged acts; every change, including setText from retry or the clear icon,
     * restarts the search from page 1.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            page = 1;
            String editTextStr = mEditText.getText().toString();
            if (StringUtils.isEmpty(editTextStr)) {
                // An empty box hides the result label; the delayed search below then loads the
                // unfiltered first page.
                mTextView.setVisibility(View.GONE);
                mImageView
                        .setBackgroundResource(R.drawable.search_icon_search);
                mImageView.setContentDescription(getResources().getString(R.string.search));
            } else {
                mImageView
                        .setBackgroundResource(R.drawable.search_icon_delete);
                mImageView.setContentDescription(getResources().getString(R.string.delete));
            }
            mHandler.sendEmptyMessage(CONTRAST);
        }
    }

}
