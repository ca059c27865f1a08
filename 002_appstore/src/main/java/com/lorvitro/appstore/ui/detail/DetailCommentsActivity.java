/*
 * Lets a user rate an app with five stars and submit either a typed comment or a hold-to-record
 * voice comment. Star taps update a boolean array, and submitComment counts the lit stars to get
 * the score. The switch button toggles between text mode and record mode. In record mode, pressing
 * the record button starts SoundMeter together with a polling task that redraws the volume image,
 * and lifting the finger stops both. The recording is then read back and Base64-encoded into
 * mRecordStringValue. One handler, mCommentsHandler, carries the request replies, the recording
 * time-limit messages and the button re-enable message, and it also schedules the polling.
 */
package com.lorvitro.appstore.ui.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.request.impl.PublishappcommentRequest;
import com.lorvitro.appstore.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 应用详情评论界面
 * 
 */
public class DetailCommentsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Milliseconds between amplitude polls while recording; it is also the delay before the first
	 * poll.
	 */
	private static final int POLL_INTERVAL = 300;

    /**
     * Local message ids for mCommentsHandler; they share one switch with FusionCode ids, so equal
     * values would make that switch fail to compile as duplicate case labels.
     */
    private static final int RECORD_BTN_STATUS_BACK = 1000;
    private static final int HANDLER_ID_STOP_RECORD = 1005;
	private static final int HANDLER_ID_WILL_STOP_RECORD = 1006;
	
	private ImageView mBackBtn;
	private SoundMeter mSoundMeter;
	private ProgressDialog mProgressDialog;

	private View mRecordPopupWindow;
	private LinearLayout mReocrdingLayout, mRecordShortLayout;
	private RelativeLayout mCommentLayout, mSwitchBtnLayout;
	private ImageView mVoiceStrengthImg;
	private EditText mCommentEditText;
	private Button mButtonOne, mButtonTwo, mButtonThree, mButtonFour, mButtonFive;
	private TextView mCommitBtn, mRcordBtn, mSwitchBtnText;

    /**
     * Wall-clock milliseconds; their difference decides whether a recording counts as too short.
     */
    private long mRecordStartTime, mRecordEndTime;
    /**
     * Built from the start time plus ".amr", e.g. a start time of 5000 gives "5000.amr", under the
     * upload directory on external storage.
     */
    private String mRecordName;
	/**
	 * Base64 text of the last kept recording; empty means there is nothing to send, which
	 * submitComment checks.
	 */
	private String mRecordStringValue = "";
    /**
     * Number of lit stars, recomputed on every submit.
     */
    private float mScore;

	/**
	 * isShosrt stops the delayed "recording" hint from appearing while the too-short notice is
	 * shown; isRecordStoped makes stopRecord do nothing until the next beginRecord.
	 */
	private boolean isTextMode = true,isShosrt=false,isRecordStoped = false;
	private String mAppID = "";

	// 记录星级点击状态数组
	private boolean[] isBtnCheckedArray = new boolean[] { true, true, true, false, false};
	// 按下录音按钮和放开录音按钮的标识
	private int flag = 1;
	
	/**
	 * Text must be strictly shorter than this, so 99 characters pass and 100 are rejected.
	 */
	private static final int COMMENT_CONTENT_MAX_LENGTH = 100;
    private static final String RECORD_FILE_EXTENTION = ".amr";
	/**
	 * Pool and loaded sound id used to play the notify sound when recording starts.
	 */
	private SoundPool mSoundPool;
	private int mRecordNotifyMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initListener attaches listeners to them.
		setContentView(R.layout.comments_activity);
		getDataFromIntent();
		initView();
		initListener();
		initRecordNotifyMusic();
	}

	/**
	 * If there are no extras, mAppID stays "" and is sent as such.
	 */
	private void getDataFromIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppID = extras.getString("appId");
		}
	}

	private void initView() {
		mBackBtn = (ImageView) this.findViewById(R.id.back);
		mCommitBtn = (TextView) this.findViewById(R.id.commit_btn);
		mCommentLayout = (RelativeLayout) this.findViewById(R.id.comment_edittext_layout);
		mRcordBtn = (TextView) this.findViewById(R.id.comment_record_btn);
		mVoiceStrengthImg = (ImageView) this.findViewById(R.id.volume);
		mReocrdingLayout = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_rcding);
		mRecordShortLayout = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_tooshort);
		mRecordPopupWindow = this.findViewById(R.id.record_popup_window);
		mSwitchBtnLayout = (RelativeLayout) this.findViewById(R.id.switch_btn_layout);
		mSwitchBtnText = (TextView) this.findViewById(R.id.switch_btn);
		mCommentEditText = (EditText) this.findViewById(R.id.comment_edittext);
		mButtonOne = (Button) this.findViewById(R.id.rating_star_one);
		mButtonTwo = (Button) this.findViewById(R.id.rating_star_two);
		mButtonThree = (Button) this.findViewById(R.id.rating_star_three);
		mButtonFour = (Button) this.findViewById(R.id.rating_star_four);
		mButtonFive = (Button) this.findViewById(R.id.rating_star_five);
		// Putting touch focus on the back image keeps initial focus off the comment field.
		mBackBtn.setFocusableInTouchMode(true);
		mBackBtn.requestFocusFromTouch();
		mSoundMeter = new SoundMeter();
	}

	private void initListener() {
		mSwitchBtnLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		mButtonOne.setOnClickListener(this);
		mButtonTwo.setOnClickListener(this);
		mButtonThree.setOnClickListener(this);
		mButtonFour.setOnClickListener(this);
		mButtonFive.setOnClickListener(this);

		// The touch handler drives recording: flag is 1 while idle and 2 while recording, so a
		// DOWN starts only when idle and an UP stops only a recording this listener began. It
		// returns true to consume the DOWN, so the matching UP is delivered; without mounted
		// external storage it shows a toast and returns false instead.
		mRcordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Toast.makeText(DetailCommentsActivity.this,R.string.no_sdcard_no_record,Toast.LENGTH_SHORT).show();
                    return false;
                }
					
				if (!isTextMode) {
					if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
						beginRecord();
					} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
						stopRecord();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Star rule: tapping a lit star clears every star to its right, and tapping an unlit star
		// lights it and every star to its left. Example: from the default of three lit stars,
		// tapping five lights all five (score 5); tapping two then clears three to five (score 2).
		// Star one is never cleared, so the score is at least 1, and tapping a lit star five
		// changes nothing.
		switch (v.getId()) {
		case R.id.back:
			hideSoftKeyboard();
			finish();
			break;
		case R.id.rating_star_one:
			if (isBtnCheckedArray[0]) {
				isBtnCheckedArray[1] = false;
				mButtonTwo.setBackgroundResource(R.drawable.star);
				mButtonTwo.setContentDescription(getString(R.string.comments_score_desc_two_star));
				
				isBtnCheckedArray[2] = false;
				mButtonThree.setBackgroundResource(R.drawable.star);
				mButtonThree.setContentDescription(getString(R.string.comments_score_desc_three_star));
				
				isBtnCheckedArray[3] = false;
				mButtonFour.setBackgroundResource(R.drawable.star);
				mButtonFour.setContentDescription(getString(R.string.comments_score_desc_four_star));
				
				isBtnCheckedArray[4] = false;
				mButtonFive.setBackgroundResource(R.drawable.star);
				mButtonFive.setContentDescription(getString(R.string.comments_score_desc_five_star));
				
			} else {
				isBtnCheckedArray[0] = true;
				mButtonOne.setBackgroundResource(R.drawable.star_focus);
			}
			break;
		case R.id.rating_star_two:
			if (isBtnCheckedArray[1]) {
				isBtnCheckedArray[2] = false;
				mButtonThree.setBackgroundResource(R.drawable.star);
				mButtonThree.setContentDescription(getString(R.string.comments_score_desc_three_star));
				
				isBtnCheckedArray[3] = false;
				mButtonFour.setBackgroundResource(R.drawable.star);
				mButtonFour.setContentDescription(getString(R.string.comments_score_desc_four_star));
				
				isBtnCheckedArray[4] = false;
				mButtonFive.setBackgroundResource(R.drawable.star);
				mButtonFive.setContentDescription(getString(R.string.comments_score_desc_five_star));
				
			} else {
				isBtnCheckedArray[0] = true;
				mButtonOne.setBackgroundResource(R.drawable.star_focus);
				
				
				isBtnCheckedArray[1] = true;
				mButtonTwo.setBackgroundResource(R.drawable.star_focus);
				mButtonTwo.setContentDescription(getString(R.string.comments_score_desc_two_star_on));
				
			}
			break;
		case R.id.rating_star_three:
			if (isBtnCheckedArray[2]) {
				isBtnCheckedArray[3] = false;
				mButtonFour.setBackgroundResource(R.drawable.star);
				mButtonFour.setContentDescription(getString(R.string.comments_score_desc_four_star));
				
				isBtnCheckedArray[4] = false;
				mButtonFive.setBackgroundResource(R.drawable.star);
				mButtonFive.setContentDescription(getString(R.string.comments_score_desc_five_star));
				
			} else {
				isBtnCheckedArray[0] = true;
				mButtonOne.setBackgroundResource(R.drawable.star_focus);
				
				
				isBtnCheckedArray[1] = true;
				mButtonTwo.setBackgroundResource(R.drawable.star_focus);
				mButtonTwo.setContentDescription(getString(R.string.comments_score_desc_two_star_on));
				
				isBtnCheckedArray[2] = true;
				mButtonThree.setBackgroundResource(R.drawable.star_focus);
				mButtonThree.setContentDescription(getString(R.string.comments_score_desc_three_star_on));
				
			}
			break;
		case R.id.rating_star_four:
			if (isBtnCheckedArray[3]) {
				isBtnCheckedArray[4] = false;
				mButtonFive.setBackgroundResource(R.drawable.star);
				mButtonFive.setContentDescription(getString(R.string.comments_score_desc_five_star));
				
			} else {
				isBtnCheckedArray[0] = true;
				mButtonOne.setBackgroundResource(R.drawable.star_focus);
				
				isBtnCheckedArray[1] = true;
				mButtonTwo.setBackgroundResource(R.drawable.star_focus);
				mButtonTwo.setContentDescription(getString(R.string.comments_score_desc_two_star_on));
				
				isBtnCheckedArray[2] = true;
				mButtonThree.setBackgroundResource(R.drawable.star_focus);
				mButtonThree.setContentDescription(getString(R.string.comments_score_desc_three_star_on));
				
				isBtnCheckedArray[3] = true;
				mButtonFour.setBackgroundResource(R.drawable.star_focus);
				mButtonFour.setContentDescription(getString(R.string.comments_score_desc_four_star_on));
				
			}
			break;
		case R.id.rating_star_five:
			if (!isBtnCheckedArray[4]) {
				isBtnCheckedArray[0] = true;
				mButtonOne.setBackgroundResource(R.drawable.star_focus);
				
				isBtnCheckedArray[1] = true;
				mButtonTwo.setBackgroundResource(R.drawable.star_focus);
				mButtonTwo.setContentDescription(getString(R.string.comments_score_desc_two_star_on));
				
				isBtnCheckedArray[2] = true;
				mButtonThree.setBackgroundResource(R.drawable.star_focus);
				mButtonThree.setContentDescription(getString(R.string.comments_score_desc_three_star_on));
				
				isBtnCheckedArray[3] = true;
				mButtonFour.setBackgroundResource(R.drawable.star_focus);
				mButtonFour.setContentDescription(getString(R.string.comments_score_desc_four_star_on));
				
				isBtnCheckedArray[4] = true;
				mButtonFive.setBackgroundResource(R.drawable.star_focus);
				mButtonFive.setContentDescription(getString(R.string.comments_score_desc_five_star_on));
				
			}
			break;
		case R.id.switch_btn_layout:
			hideSoftKeyboard();
			switchCommentBtn();
			break;
		case R.id.commit_btn:
			hideSoftKeyboard();
			submitComment();
			break;
		}
	}
	
	/**
	 * A leftover 110 s warning or 120 s stop from an earlier recording is removed first, so only
	 * this recording's timers fire.
	 */
	private void beginRecord(){
		if(isRecordStoped){
			isRecordStoped = false;
		}
		// Arguments are sound id, left and right volume, priority, loop count (0 = play once) and
		// playback rate.
		mSoundPool.play(mRecordNotifyMusic, 1,1, 0, 0, 1);
		//录音时长上限为120秒，到110秒时给用户提示
		mCommentsHandler.removeMessages(HANDLER_ID_WILL_STOP_RECORD);
		mCommentsHandler.removeMessages(HANDLER_ID_STOP_RECORD);
		mRcordBtn.setBackgroundResource(R.drawable.bt_left);
		// The popup opens with both hint layouts hidden; the recording hint appears 300 ms later
		// unless a too-short notice is on screen.
		mRecordPopupWindow.setVisibility(View.VISIBLE);
		mReocrdingLayout.setVisibility(View.GONE);
		mRecordShortLayout.setVisibility(View.GONE);
		mCommentsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isShosrt) {
					mReocrdingLayout.setVisibility(View.VISIBLE);
				}
			}
		}, 300);
		// Warning at 110 s, then a forced stop at 120 s through HANDLER_ID_STOP_RECORD.
		mCommentsHandler.sendEmptyMessageDelayed(HANDLER_ID_WILL_STOP_RECORD, 110000);
		//到达录音时长上限后自动停止录音
		mCommentsHandler.sendEmptyMessageDelayed(HANDLER_ID_STOP_RECORD, 120000);
		mRecordStartTime = System.currentTimeMillis();
		mRecordName = mRecordStartTime + RECORD_FILE_EXTENTION;
		start(mRecordName);
		// From here the next UP event calls stopRecord.
		flag = 2;
	}
	
	/**
	 * Stops the meter, resets flag and decides from the duration whether to keep the recording.
	 * Returns false only for a too-short recording; that path leaves mRecordStringValue unchanged.
	 */
	private boolean stopRecord(){
		if(isRecordStoped){
			return true;
		}
		mRcordBtn.setBackgroundResource(R.drawable.bt_left_pre);
		mCommentsHandler.removeMessages(HANDLER_ID_WILL_STOP_RECORD);
		mCommentsHandler.removeMessages(HANDLER_ID_STOP_RECORD);
		mReocrdingLayout.setVisibility(View.GONE);
		stop();
		mRecordEndTime = System.currentTimeMillis();
		flag = 1;
		// Duration in tenths of a second, truncated: 80 ms gives 0 and is too short, 250 ms gives
		// 2 and is kept.
		int time = (int) ((mRecordEndTime - mRecordStartTime) / 100);
		if (time < 1) {
			isShosrt = true;
			mReocrdingLayout.setVisibility(View.GONE);
			mRecordShortLayout.setVisibility(View.VISIBLE);
			Toast.makeText(DetailCommentsActivity.this, R.string.comments_record_short, Toast.LENGTH_SHORT)
					.show();
			// After 500 ms the notice and popup close and isShosrt is cleared, so the next
			// recording's hint can show again.
			mCommentsHandler.postDelayed(new Runnable() {
				public void run() {
					mRecordShortLayout.setVisibility(View.GONE);
					mRecordPopupWindow.setVisibility(View.GONE);
					isShosrt = false;
				}
			}, 500);
			return false;
		} else {
			mRecordPopupWindow.setVisibility(View.GONE);
			// The record button stays disabled for 500 ms; the RECORD_BTN_STATUS_BACK message
			// re-enables it.
			mRcordBtn.setEnabled(false);
			mCommentsHandler.sendEmptyMessageDelayed(RECORD_BTN_STATUS_BACK, 500);
			try {
				// The whole recording is held in memory as Base64 text. If encoding throws,
				// there is no recording to send, not the previous one.
				mRecordStringValue = encodeBase64File(Environment
						.getExternalStorageDirectory()
						+ FusionCode.COMMENT_RECORD_DIR_UPLOAD_PATH_SD
						+ mRecordName);
			} catch (Exception e) {
				e.printStackTrace();
				mRecordStringValue = "";
			}
			isRecordStoped = true;
		}
		return true;
	}
	/**
	 * Voice mode shows the record button and hides the text area; text mode reverses this and
	 * restores the record icon on the switch.
	 */
	private void switchCommentBtn() {
		if (isTextMode) {
			mRcordBtn.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);
			mSwitchBtnText.setText(R.string.comments_text);
			mSwitchBtnText.setBackgroundColor(android.R.color.transparent);
			mSwitchBtnLayout.setContentDescription(getString(R.string.change2));
			isTextMode = false;
		} else {
			mRcordBtn.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.VISIBLE);
			isTextMode = true;
			mSwitchBtnText.setText("");
			mSwitchBtnText.setBackgroundResource(R.drawable.record_icon);
			mSwitchBtnLayout.setContentDescription(getString(R.string.change1));
		}
	}

	/**
	 * Score is the count of true entries, e.g. the default array gives 3.0. Text mode sends only
	 * the text and voice mode sends only the Base64 audio; the other argument is null.
	 */
	private void submitComment() {
		mScore = 0;
		for (boolean isChecked : isBtnCheckedArray) {
			if (isChecked) {
				mScore++;
			}
		}
		if (isTextMode) {
			
			// Send request to server to submit comments
			String commentText = mCommentEditText.getText().toString();
			// Blank text is refused with a toast before the length check runs.
			if (StringUtils.isNotBlank(commentText)) {
				if (commentText.length() < COMMENT_CONTENT_MAX_LENGTH) {
					sendPublishappcommentRequest(mCommentsHandler, mAppID, mScore,
							commentText, null);
					// The field is cleared and the dialog shown right after sending, before any
					// reply arrives.
					mCommentEditText.setText("");
					showProgressDialog();
				} else {
					Toast.makeText(DetailCommentsActivity.this, R.string.comments_input_too_long,
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(DetailCommentsActivity.this, R.string.comments_input_empty,
						Toast.LENGTH_SHORT).show();
		} else {
			if (StringUtils.isNotEmpty(mRecordStringValue)) {
				sendPublishappcommentRequest(mCommentsHandler, mAppID, mScore, null,
						mRecordStringValue);
				showProgressDialog();
				// After sending, the local file is deleted and both the value and the name are
				// cleared, so a second submit without a new recording gets the "record empty"
				// toast.
				removeRecordFile(Environment.getExternalStorageDirectory()
						+ FusionCode.COMMENT_RECORD_DIR_UPLOAD_PATH_SD + mRecordName);
				mRecordStringValue = "";
				mRecordName = "";
			}else
				Toast.makeText(DetailCommentsActivity.this, R.string.comments_record_empty,
						Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only the time-limit messages are removed here; the polling task and the recording keep
	 * running until stop() is called.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mCommentsHandler.removeMessages(HANDLER_ID_WILL_STOP_RECORD);
		mCommentsHandler.removeMessages(HANDLER_ID_STOP_RECORD);
	}

	@Override
	protected void onDestroy() {
		// A recording still held when the screen goes ends here, with its polling, and frees the
		// microphone.
		stop();
		super.onDestroy();
	}
	
	/**
	 * Created as a field, so it runs on the looper of the thread that builds the activity; every
	 * UI change it makes happens there.
	 */
	private Handler mCommentsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 评论提交成功
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				// submitComment shows this dialog right after sending the request.
				mProgressDialog.dismiss();
				Toast.makeText(DetailCommentsActivity.this,
						getString(R.string.commit_success), Toast.LENGTH_SHORT).show();
				// Success returns to the caller with a refresh flag.
				finshAndBack();
				break;
			// 评论提交失败
			case FusionCode.NETWORK_ERROR_ID:
				mProgressDialog.dismiss();
				Toast.makeText(DetailCommentsActivity.this,
						getString(R.string.commit_fail), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_ID_WILL_STOP_RECORD:
				Toast.makeText(DetailCommentsActivity.this,
						R.string.comments_record_will_stop_msg, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_ID_STOP_RECORD:
				Toast.makeText(DetailCommentsActivity.this,
						R.string.comments_record_max_stop_msg, Toast.LENGTH_SHORT).show();
				// Forced stop at the time limit; flag returns to 1, so the user's later finger
				// lift does nothing.
				stopRecord();
				break;
			case RECORD_BTN_STATUS_BACK:
				mRcordBtn.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * Gives the calling screen RESULT_OK with "needRefresh" set to true, then closes.
	 */
	private void finshAndBack() {
		Intent i = new Intent();
		i.putExtra("needRefresh", true);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Creates the dialog once, reuses it later, and never shows it twice.
	 */
	private void showProgressDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(DetailCommentsActivity.this);
			mProgressDialog.setMessage(getString(R.string.commiting));
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * The handler passed in is mCommentsHandler, whose switch handles the success and failure ids
	 * for this submission.
	 */
	private void sendPublishappcommentRequest(Handler handler, String appID,
			float score, String content, String voiceContent) {
		PublishappcommentRequest publishappcommentRequest = new PublishappcommentRequest(
				handler, appID, score, content, voiceContent);
		publishappcommentRequest.sendHttpRequest();
	}

	/****************************** 以下为录音部分 ******************************/
	//结束录音线程
	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * Reads the current amplitude, redraws the volume image and reposts itself every
	 * POLL_INTERVAL; the loop ends only when stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double ratio = mSoundMeter.getAmplitude();
			updateDisplay(ratio);
			mCommentsHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	//开始录音
	private void start(String name) {
		// The meter starts first, and the first poll runs one interval later.
		mSoundMeter.start(name);
		mCommentsHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	//停止录音
	private void stop() {
		// Callbacks are removed before the meter stops, so no poll runs afterwards. Any exception
		// from the meter is printed and ignored, so the volume image is still reset and onDestroy
		// still finishes.
		mCommentsHandler.removeCallbacks(mSleepTask);
		mCommentsHandler.removeCallbacks(mPollTask);
		try {
			mSoundMeter.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVoiceStrengthImg.setImageResource(R.drawable.amp1);
	}

	//更新录音状态显示界面
	private void updateDisplay(double signalEMA) {
		// The cast truncates, and each pair of whole values maps to one image: 5.7 becomes 5 and
		// shows amp3. Values of 12 and above, and negative ones, fall to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mVoiceStrengthImg.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			mVoiceStrengthImg.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			mVoiceStrengthImg.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			mVoiceStrengthImg.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			mVoiceStrengthImg.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			mVoiceStrengthImg.setImageResource(R.drawable.amp6);
			break;
		default:
			mVoiceStrengthImg.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/****************************** 以下为文件处理 ******************************/
	public static String encodeBase64File(String path) throws Exception {
		// The buffer is sized from the file length and filled by one read; a missing file throws,
		// and stopRecord turns that into an empty value.
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		// Base64.DEFAULT inserts line breaks into the output, so the text sent is not one unbroken
		// line.
		return new String(Base64.encode(buffer, Base64.DEFAULT));// 转换为Base64编码
	}

	// 删除录音文件
	private void removeRecordFile(String path) {
		// Only a regular file is deleted; a missing path does nothing, and the result of delete is
		// not checked.
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

    private void hideSoftKeyboard(){
        // Uses the comment field's window token, which works in voice mode too because that field
        // is in the same window.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
    }
    
    private void initRecordNotifyMusic(){
    	// Up to 10 streams on the system stream; load is asynchronous, so a recording started
    	// before loading finishes may begin without the sound.
    	mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    	mRecordNotifyMusic = mSoundPool.load(this, R.raw.notify, 1);
    }
}
