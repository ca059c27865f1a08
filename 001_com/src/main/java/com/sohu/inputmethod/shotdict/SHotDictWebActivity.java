/*
 * Shows a dictionary web page in a WebView, with a spinner dialog while it loads. With a network
 * connection, loadHotdictWebView loads the URL stored in preferences and clears the WebView cache
 * when the recorded load time is more than a day old. Offline, it loads that URL only if the cache
 * directory holds files, and otherwise a static URL. Each load sets the shared mUrl field and
 * posts the loadUrl runnable to mHandler, which shows the dialog; the chrome client hides it once
 * progress passes 10.
 */
package com.sohu.inputmethod.shotdict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.inputmethod.seemore.R;

import java.io.File;

public class SHotDictWebActivity extends Activity {

	private static final int MSG_SHOW_PROCESSDIALOG = 0;

	private static final int MSG_REMOVE_PROCESSDIALOG = 1;

	private WebView mHotdictWebView;

	private String mUrl = "";

	private ProgressDialog mProgressDialogWeb;

	private SharedPreferences mSharedPreferences;

	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hotdict_show);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		mEditor = mSharedPreferences.edit();
		init();
	}

	public void init() {

		mHotdictWebView = (WebView) findViewById(R.id.hotdict_webview);

		WebSettings settings = mHotdictWebView.getSettings();

		settings.setJavaScriptEnabled(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mHotdictWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Cached content is used whenever present, regardless of expiry, so loadHotdictWebView
		// clears the cache itself once a day.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mHotdictWebView.setWebViewClient(new WebViewClient() {

			// Every link the page opens goes out through an ACTION_VIEW intent; returning true
			// stops the WebView from loading it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				return true;
			}
		});

		// webView init
		mHotdictWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				// mProgressDialogWeb is used here without a null check. It is assigned further
				// down in init, before loadHotdictWebView starts the first load.
				if (progress > 10) {
					if (mProgressDialogWeb.isShowing()) {
						mHandler.sendEmptyMessage(MSG_REMOVE_PROCESSDIALOG);
					}
				}

				super.onProgressChanged(view, progress);
			}
		});
		// progressDialog init
		mProgressDialogWeb = new ProgressDialog(this);
		mProgressDialogWeb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogWeb.setMessage("loading.............");

		loadHotdictWebView();
	}

	private void loadHotdictWebView() {

		if (HotDictUpdate.isConnectNetwork(this)) {
			long currentTime = System.currentTimeMillis();
			long lastTime = getLastLoadHotdictWebViewTime();
			// A stored time of 0 means no load has been recorded yet. The time is rewritten only
			// on the first load and after a cache clear, so the one-day interval counts from the
			// last clear, not the last view.
			if (lastTime != 0) {

				long deltaTime = currentTime - lastTime;

				// clear the cache when the last load is more than a day old
				if (deltaTime > CommonUtil.DAY_INTERVAL) {

					removeCache();
					loadWebView();
					setLastLoadHotdictWebViewTime();
				} else {

					loadWebView();
				}

			} else {

				loadWebView();
				setLastLoadHotdictWebViewTime();
			}

		} else {
			if (hasCashe()) {
				loadWebView();
			} else {
				loadStaticView();
			}

		}
	}

	private void loadWebView() {

		String request = getHotdictWebUrl();
		mUrl = request;
		// The URL travels through mUrl, which loadUrl reads when the handler runs it.
		mHandler.post(loadUrl);
	}

	public String getHotdictWebUrl() {
		return mSharedPreferences.getString(getString(R.string.pref_hotdict_web_url), getString(R.string.hotdict_web_url));
	}
	public long getLastLoadHotdictWebViewTime() {
		return mSharedPreferences.getLong(getString(R.string.pref_last_load_hotdict_webview_time), 0);
	}

	public void setLastLoadHotdictWebViewTime() {
		long time =System.currentTimeMillis();
		mEditor.putLong(getString(R.string.pref_last_load_hotdict_webview_time), time);
		mEditor.commit();
	}
	private void loadStaticView() {

		String request = getString(R.string.hotdict_static_url);
		mUrl = request;
		mHandler.post(loadUrl);
	}

	private boolean hasCashe() {

		// The cache counts as present only if this directory exists and lists at least one entry.
		File f = new File(this.getCacheDir() + "/webviewCache/");
		if (f != null && f.exists() && f.isDirectory()) {
			if ((f.listFiles()).length == 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void removeCache() {

		// Deletes the directory's direct entries, then the directory itself and the WebView's two
		// databases.
		File f = new File(this.getCacheDir() + "/webviewCache/");
		if (f != null && f.exists() && f.isDirectory()) {
			for (File item : f.listFiles()) {
				item.delete();
			}
		}
		f.delete();
		this.getApplicationContext().deleteDatabase("webview.db");
		this.getApplicationContext().deleteDatabase("webviewCache.db");
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_SHOW_PROCESSDIALOG:
				if (mProgressDialogWeb != null
						&& !mProgressDialogWeb.isShowing()) {
					mProgressDialogWeb.show();
				}
				break;

			case MSG_REMOVE_PROCESSDIALOG:
				if (mProgressDialogWeb != null && mProgressDialogWeb.isShowing()) {
					mProgressDialogWeb.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	Runnable loadUrl = new Runnable() {

		public void run() {

			mHandler.sendEmptyMessage(MSG_SHOW_PROCESSDIALOG);
			mHotdictWebView.loadUrl(mUrl);
		}
	};

	Runnable reloadUrl = new Runnable() {

		public void run() {

			mHandler.sendEmptyMessage(MSG_SHOW_PROCESSDIALOG);
			removeCache();
			mHotdictWebView.reload();
		}
	};

	@Override
	protected void onPause() {

		// Hides the spinner when the screen leaves the foreground.
		mHandler.sendEmptyMessage(MSG_REMOVE_PROCESSDIALOG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
