/*
 * Lets the user send a text feedback message. Submitting hides the keyboard, checks the trimmed
 * text, sends a FeedbackRequest that reports to mFeedBackHandler and shows a progress dialog. The
 * handler dismisses the dialog, then either clears the text and finishes on success or shows a
 * failure toast and stays open on a network error.
 */
package com.lorvitro.appstore.ui.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.request.impl.FeedbackRequest;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	/**
	 * Exclusive upper bound: text of 199 characters is sent, while 200 or more is refused with a
	 * toast.
	 */
	private static final int FEEDBACK_CONTENT_MAX_LENGTH = 200;
	private TextView mSubmitBtn;
	private ImageView mBackBtn;
	private EditText mEditText;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_retroaction);
		initView();
		initListener();
	}

	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back);
		mSubmitBtn = (TextView) findViewById(R.id.commit);
		mEditText = (EditText) findViewById(R.id.edt);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * Click event callback interface
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			hideSoftKeyboard();
			finish();
			break;
		case R.id.commit:
			hideSoftKeyboard();
			submitFeedBack();
			break;

		default:
			break;
		}
	}

	/**
	 * Submit feedback information
	 */
	private void submitFeedBack() {
		// Trimmed first, so input made only of spaces counts as empty.
		String text = mEditText.getText().toString().trim();
		if (text != null && text.length() > 0) {
			if (text.length() < FEEDBACK_CONTENT_MAX_LENGTH) {
				FeedbackRequest feedbackRequest = new FeedbackRequest(
						mFeedBackHandler, text);
				feedbackRequest.sendHttpRequest();
				// Shown until the handler dismisses it; it holds off further taps meanwhile.
				mProgressDialog = new ProgressDialog(this);
			    mProgressDialog.setMessage(getString(R.string.commiting));
			    mProgressDialog.show();
			} else {
				Toast.makeText(this, R.string.commit_too_long_msg,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.commit_empty_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mFeedBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				// Both result branches dismiss the dialog that submitFeedBack created; any other
				// message id leaves it showing.
				mProgressDialog.dismiss();
				mEditText.setText("");
				Toast.makeText(FeedBackActivity.this, R.string.commit_success,
						Toast.LENGTH_SHORT).show();
				// The activity finishes only on success, so after an error the typed text stays in
				// place for another try.
				finish();
				break;
			case FusionCode.NETWORK_ERROR_ID:
				mProgressDialog.dismiss();
				Toast.makeText(FeedBackActivity.this, R.string.commit_fail,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit text's window token, so the same call works whichever button was pressed.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

	}
}
