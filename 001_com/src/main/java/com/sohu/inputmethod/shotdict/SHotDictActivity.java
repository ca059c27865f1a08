/*
 * Preference screen for dictionary updates. It shows a manual-update entry, an auto-update
 * checkbox and the time of the last successful update, and reads and stores these values through
 * Settings. onCreate sets up Environment, HotDictUpdate and Settings before updateWidgets reads
 * from them, and onDestroy releases Settings and HotDictUpdate again. A manual update passes a
 * network check and a confirm dialog before HotDictUpdate.startUpdate runs. A listener on the
 * default shared preferences refreshes the date summary when its key changes, and the static
 * mIsDisplay flag tracks whether the screen is in the foreground.
 */
package com.sohu.inputmethod.shotdict;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.android.inputmethod.seemore.R;
import com.android.inputmethod.seemore.Settings;

import java.text.SimpleDateFormat;

public class SHotDictActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static so that isDisplay can read it without an instance. It is set true in onCreate,
	 * onResume and onNewIntent, and false in onPause and onDestroy.
	 */
	private static boolean mIsDisplay = false;

	private Preference mManualUpdate;
	private CheckBoxPreference mAutoUpdatePref;
	private Preference mLastUpdateDatePref;

	private HotDictUpdate mHotDictUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// env
		Environment.initInstance(getApplicationContext());

		mHotDictUpdate = HotDictUpdate.getInstance(this);
		// layout
		addPreferencesFromResource(R.xml.dict_update);
		PreferenceScreen prefSet = getPreferenceScreen();

		mManualUpdate = prefSet.findPreference(this
				.getString(R.string.manual_update_dict_key));
		mAutoUpdatePref = (CheckBoxPreference) prefSet
				.findPreference(this
						.getString(R.string.auto_update_dict_key));
		mLastUpdateDatePref = prefSet.findPreference(this
				.getString(R.string.last_update_date_key));
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// 注册监听接口
		sharedPref.registerOnSharedPreferenceChangeListener(this);

		prefSet.setOnPreferenceChangeListener(this);

		// Settings must be set up before updateWidgets below, which reads the auto-update flag and
		// last update date from it.
		Settings.getInstance(PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()), this);

		updateWidgets();
		mIsDisplay = true;
	}

	public void showUpdateResultDialog(String strMessage) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.update_dict_title)
				.setMessage(strMessage)
				.setPositiveButton(R.string.update_dict_confirm_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	private void showMessage(String info) {

		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	private void showUpdateConfirmDialog() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.update_dict_title)
				.setMessage(R.string.update_dict_confirm_message)
				.setPositiveButton(R.string.update_dict_confirm_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mHotDictUpdate.startUpdate();
								updateWidgets();
							}
						})
				.setNegativeButton(R.string.update_dict_confirm_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining posts an empty message with what -1 to the update
								// handler instead of starting an update, then refreshes the
								// widgets.
								mHotDictUpdate.mDictHandler.sendEmptyMessage(-1);
								updateWidgets();
							}
						}) // 带有取消键
				.create();
		alertDialog.show();
	}

	private void showForceUpdateConfirmDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.update_dict_title)
				.setMessage(R.string.force_update_dict_confirm_message)
				.setPositiveButton(R.string.update_dict_confirm_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								 mHotDictUpdate.startUpdate();
							}
						})
				.setNegativeButton(R.string.update_dict_confirm_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mHotDictUpdate.mDictHandler.sendEmptyMessage(-1);
							}
						}) // 带有取消键
				.create();
		alertDialog.show();
	}

	/**
	 * Accepts an optional sign followed by digits with an optional fraction, or by a fraction
	 * alone, such as "12", "-3.5" or ".5". The whole second alternative is optional, so "" and a
	 * lone sign also match.
	 */
	public boolean isNum(String str) {
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");

	}

	private void updateWidgets() {

		mAutoUpdatePref.setChecked(Settings.getAutoUpdateEnable());
		String strDate = Settings.getLastUpdateDateSuccess();
		if (strDate == null || strDate.equals("")) {
			strDate = getString(R.string.last_update_date_def);
		} else {
			// A numeric value is taken as milliseconds since the epoch and formatted in the
			// default time zone; any other non-empty text is shown unchanged.
			if (isNum(strDate)) {
				long i = Long.valueOf(strDate);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				strDate = formatter.format(i);
			}

		}
		mLastUpdateDatePref.setSummary(strDate);
	}

	/**
	 * Accepts every change, so each new preference value is kept.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		return true;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only the last-update-date key is handled. The date is read again from Settings, not from
		// the passed preferences, and formatted the same way as in updateWidgets.
		if (key.equals(this.getString(R.string.last_update_date_key))) {
			String strDate = Settings.getLastUpdateDateSuccess();
			if (strDate == null || strDate.equals("")) {
				strDate = getString(R.string.last_update_date_def);
			} else {
				if (isNum(strDate)) {
					long i = Long.valueOf(strDate);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					strDate = formatter.format(i);
				}
			}
			mLastUpdateDatePref.setSummary(strDate);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference == mManualUpdate) {
			// The network check comes first. With a connection, an update already in progress
			// shows a loading message instead of a second confirm dialog.
			if (HotDictUpdate.isConnectNetwork(this)) {
				if(HotDictUpdate.checkIsUpdating()){
					showUpdateResultDialog(getString(R.string.update_dict_loading));
				}else{
				  showUpdateConfirmDialog();
				}
			} else {
				showUpdateResultDialog(getString(R.string.operation_error_net));
			}
		}

		// Returns true for every preference, not only the manual-update entry.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateWidgets();
		mIsDisplay = true;
	}

	@Override
	protected void onDestroy() {
		Settings.releaseInstance();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		mIsDisplay = false;
		// The notification is cleared only if no update is still running. The HotDictUpdate
		// instance is released either way and the field is nulled.
		if (!HotDictUpdate.checkIsUpdating()) {
			mHotDictUpdate.clearNotify();
		}
		HotDictUpdate.releaseInstance();
		mHotDictUpdate = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The checkbox state is copied into Settings only here, just before writeBack, so a toggle
		// is saved when the screen pauses.
		Settings.setAutoUpdateEnable(mAutoUpdatePref.isChecked());
		Settings.writeBack();
		mIsDisplay = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		updateWidgets();
		mIsDisplay = true;
	}

	public static boolean isDisplay() {
		return mIsDisplay;
	}
}
