/*
 * Shows the about layout with the version name read from the package manager for this app's own
 * package.
 */
package com.lorvitro.appstore.ui.detail;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvitro.appstore.R;

/**
 * The about page: the app's version and how to reach its makers.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main_layout);
		// The lookup throws a checked exception; on it the stack trace is printed and the version
		// view keeps what the layout gives it.
		try {
			((TextView) findViewById(R.id.about_version_value)).setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
