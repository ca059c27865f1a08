/*
 * Runs a Chinese pinyin input method with spoken feedback. Hardware keys enter through onKeyDown
 * and onKeyUp, soft keys through responseSoftKeyEvent, and both reach processKey. processKey
 * routes each key by the ImeState field to one state handler, which feeds spelling letters to the
 * shared IMEInterface engine and commits text through commitResultText. The inner DecodingInfo
 * caches the engine's candidates page by page for the candidate bar, and chooseAndUpdate moves the
 * state between idle, input, composing and predict after every choice or refresh. When mIsBf is
 * set, button keys are collected by PinYinTools and its letter result is replayed into a freshly
 * reset engine. Accessibility calls speak candidates and key hints, speech recognition commits
 * dictated text, and receivers registered in onCreate and released in onDestroy handle gestures,
 * paste, ringer changes and the mIsBf switch.
 */
package com.android.inputmethod.seemore;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.AmtQuery;
import com.quatetor.sdk.android.bll.callback.AmtInformationCallback;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.CandidatesInfo;
import com.sohu.inputmethod.shotdict.Environment;
import com.sohu.inputmethod.shotdict.HotDictUpdate;
import com.sohu.inputmethod.shotdict.KeyCode;
import com.sohu.inputmethod.shotdict.StringPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PinyinIME extends InputMethodService {
	/**
	 * Static flag raised only while mBroadcastReciver stores the switched input mode and speaks
	 * its prompt; that handler lowers it again before continuing with the reset.
	 */
	public static boolean isSetting = false;
	private AccessibilityUtils mAsblyUtils;
	static final String TAG = "PinyinIME";
	static final String SPTAG = "Shuangpin";
	/**
	 * Shared singleton whose needDebug() gates the debug logging throughout this class; it also
	 * receives the configuration in onCreate and again in onConfigurationChanged.
	 */
	private Environment mEnvironment = Environment.getInstance();
	private InputModeSwitcher mInputModeSwitcher;
	private CandidatesContainer mCandidatesContainer;
	private BalloonHint mCandidatesBalloon;
	private ComposingView mComposingView;
	private LinearLayout mFloatingContainer;
	private PopupWindow mFloatingWindow;
	/**
	 * Posts and cancels the placement of mFloatingWindow; its methods read mFloatingWindow and
	 * mFloatingContainer directly, so they need onCreateCandidatesView to have built them first.
	 */
	private PopupTimer mFloatingWindowTimer = new PopupTimer();
	private SkbContainer mSkbContainer;
	private ChoiceNotifier mChoiceNotifier;
	private GestureDetector mGestureDetectorSkb;
	private GestureDetector mGestureDetectorCandidates;
	private OnGestureListener mGestureListenerSkb;
	private OnGestureListener mGestureListenerCandidates;
	private AlertDialog mOptionsDialog;
	/**
	 * Static switch set by mBroadcastReciver. While true, button keys 1 to 9 and delete go through
	 * handleByBF, initIM forces the plain QWERTY keyboard mode, and any other soft key or a space
	 * clears the collected digits and closes their window.
	 */
	public static boolean mIsBf = false;
	/**
	 * While false, processKey only shows the check_application_unused notice and returns false, so
	 * every key falls through to the framework's default handling.
	 */
	public static boolean isSeeMore = true;
	/**
	 * Set to this service in onCreate and handed to IMEInterface.getInstance when the engine is
	 * obtained.
	 */
	public static Context mContext = null;
	/**
	 * Description and label of the last soft key handled by responseSoftKeyEvent; onKeyUp compares
	 * them with string resources to choose the hint it speaks. Both stay null until the first soft
	 * key arrives.
	 */
	private String mDes;
	private String mLabel;
	private final Boolean testBaas = false;
	/**
	 * Broadcast action handled by mBroadcastReciver. Its boolean extra SWITCH_INPUT is inverted
	 * into mIsBf, so a false or missing extra turns mIsBf on.
	 */
	public static final String SWITCH_INPUT_ACTION = "switch_action_VoiceBack";
	public static final String SWITCH_INPUT = "switch_input";

	// Shuangpin types as stored in the settings.
	public static final int TYPE_CLOSE = 0;
	/**
	 * convertShuangpinType maps each of TYPE_SOGOU to TYPE_MICROSOFT to its VAL_DOUBLE_INPUT_
	 * counterpart, e.g. TYPE_ABC (2) to VAL_DOUBLE_INPUT_ABC (5); the settings and engine
	 * numberings differ, so a value must be converted before it reaches the engine.
	 */
	public static final int TYPE_SOGOU = 1;
	public static final int TYPE_ABC = 2;
	public static final int TYPE_XIAOHE = 3;
	public static final int TYPE_ZIGUANG = 4;
	public static final int TYPE_PINYINJIAJIA = 5;
	public static final int TYPE_ZIRANMA = 6;
	public static final int TYPE_MICROSOFT = 7;

	// Shuangpin types as understood by the engine.
	public static final int VAL_DOUBLE_INPUT_CLOSE = 0;
	/**
	 * The engine codes skip 1 and 3 and are ordered differently from the TYPE_ values, so no fixed
	 * offset converts one to the other; only the switch in convertShuangpinType does.
	 */
	public static final int VAL_DOUBLE_INPUT_SOGOU = 2;
	public static final int VAL_DOUBLE_INPUT_NATURALCODE = 4;
	public static final int VAL_DOUBLE_INPUT_ABC = 5;
	public static final int VAL_DOUBLE_INPUT_MICROSOFT = 6;
	public static final int VAL_DOUBLE_INPUT_PINYIN = 7;
	public static final int VAL_DOUBLE_INPUT_XIAOHE = 8;
	public static final int VAL_DOUBLE_INPUT_PURPLE = 9;

	// Saved device check states.
	private static final int STATE_INIT = 0;
	/**
	 * Values stored under the key "state" in the saved preferences by setSavedState; getSavedState
	 * returns STATE_INIT when nothing has been stored yet.
	 */
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_FAIL = 2;

	// IME state definitions.
	public enum ImeState {
		/**
		 * STATE_BYPASS makes processKey return false at once; STATE_APP_COMPLETION is entered from
		 * onDisplayCompletions, and processKey treats it as idle on the next key by forcing the
		 * state back to STATE_IDLE.
		 */
		STATE_BYPASS, STATE_IDLE, STATE_INPUT, STATE_COMPOSING, STATE_PREDICT, STATE_APP_COMPLETION
	}

	/** IME state */
	private ImeState mImeState = ImeState.STATE_IDLE;

	// To save the decoding result.
	private DecodingInfo mDecInfo = new DecodingInfo();
	/**
	 * Static pool created in onCreate and handed to the engine through setPool before the engine
	 * handles any input.
	 */
	private static StringPool mStringPool;

	/**
	 * Engine singleton shared by the key handlers and DecodingInfo: initIM configures its mode,
	 * resetIM clears it, and each spelling character reaches it through handleInput.
	 */
	private IMEInterface mIMEInterface = null;

	/**
	 * The only message code mHandler acts on; isLanguageChecked records that its toast has been
	 * shown.
	 */
	private static final int CHECK_LANGUAGE_MODE = 1;
	private boolean isLanguageChecked = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// CHECK_LANGUAGE_MODE shows a centered hb_on toast only while one of the two
			// hardware-keyboard language modes is active; other message codes fall to default and
			// do nothing.
			switch (msg.what) {
			case CHECK_LANGUAGE_MODE:
				if (mInputModeSwitcher.isEnglishWithHkb()
						|| mInputModeSwitcher.isChineseWithHkb()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.hb_on), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					isLanguageChecked = true;

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Registered in onCreate for ringer-mode changes so SoundManager refreshes its ringer state,
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SoundManager.getInstance(context).updateRingerMode();
		}
	};

	@Override
	public void onCreate() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onCreate.");
		super.onCreate();

		// 注册语音返回输入法广播
		if (mBroadcastReciver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(SWITCH_INPUT_ACTION);
			this.registerReceiver(mBroadcastReciver, filter);
		}

		// The uninstall-shortcut broadcast goes out only while the stored flag is still false; the
		// flag is then written as true on every start, so later starts skip the broadcast.
		if (!isShortcutDeleted()) {
			delShortcutToDesktop();
		}
		setShortcutDeleted(true);
		mStatus = 0;
		mContext = this;
		// The pool must exist and be attached to the engine before any key feeds the engine.
		mStringPool = new StringPool();
		mIMEInterface = IMEInterface.getInstance(mContext);
		mIMEInterface.setPool(mStringPool);
		mImEn = new EnglishInputProcessor();
		// Settings is built here from the default shared preferences and released in onDestroy;
		// the handlers read it through static calls such as getPrediction and isShuangpinMode.
		Settings.getInstance(PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()), this);
		mInputModeSwitcher = new InputModeSwitcher(this);

		mChoiceNotifier = new ChoiceNotifier(this);
		// The keyboard's listener gets reponseGestures false and the candidate bar's gets true, so
		// only swipes on the candidate bar turn pages; both still track the touch.
		mGestureListenerSkb = new OnGestureListener(false);
		mGestureListenerCandidates = new OnGestureListener(true);
		mGestureDetectorSkb = new GestureDetector(this, mGestureListenerSkb);
		mGestureDetectorCandidates = new GestureDetector(this,
				mGestureListenerCandidates);
		// Feeds the current configuration before any view exists; onConfigurationChanged repeats
		// the same call when the configuration changes.
		mEnvironment.onConfigurationChanged(getResources()
				.getConfiguration(), this);

		mAsblyUtils = AccessibilityUtils.getInstance();
		AccessibilityUtils.init(this);

		// The recognizer is bound to one fixed speech service component; startSpeechBind attaches
		// mSpeechListener to it before each listening session.
		ComponentName componentName = new ComponentName(
				"com.iflytek.speechcloud",
				"com.iflytek.iatservice.SpeechService");
		this.mSpeech = SpeechRecognizer.createSpeechRecognizer(this,
				componentName);
		this.mSpeechListener = new SpeechListener();
		this.mIsSpeechListenerStart = false;
		// One toast instance is reused for every speech error and notice, with only its text
		// replaced before show.
		this.mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mPinYinTools = new PinYinTools();

		// Registered with PERMISSION_INPUT, so the system only delivers the gesture, test and
		// paste actions from senders holding that permission.
		if (mIntentReceiver == null) {
			mIntentReceiver = new GestureReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(INPUT_GESTURE_LEFT);
			filter.addAction(INPUT_GESTURE_RIGHT);
			filter.addAction("com.lorvitro.test");
			filter.addAction(ACTION_PASTE);
			registerReceiver(mIntentReceiver, filter, PERMISSION_INPUT, null);
		}
		registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
	}

	@Override
	public void onDestroy() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onDestroy.");
		if (mBroadcastReciver != null) {
			// 反注册语音返回输入法广播
			this.unregisterReceiver(mBroadcastReciver);
		}
		// Teardown mirrors onCreate: the engine is reset and Settings released before the
		// receivers are removed, then the recognizer is destroyed and the digit window closed;
		// super.onDestroy runs last.
		mIMEInterface.reset();
		Settings.releaseInstance();
		if (this.mIntentReceiver != null) {
			unregisterReceiver(this.mIntentReceiver);
		}
		unregisterReceiver(mReceiver);
		this.mSpeech.destroy();
		mPinYinTools.clearNumber();
		dissmissInputWindow();
		super.onDestroy();
	}

	@Override
	public void onWindowHidden() {
		// Plays the accessibility notification sound each time the input window hides.
		AccessibilityUtils.getInstance().makeNotificationSound();
		super.onWindowHidden();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Environment env = Environment.getInstance();
		if (mEnvironment.needDebug()) {
			Log.d(TAG, "onConfigurationChanged");
		}
		env.onConfigurationChanged(newConfig, this);
		// Popups and the balloon anchored to the old layout are closed before
		// super.onConfigurationChanged, together with the digit buffer and its window.
		if (mSkbContainer != null) {
			mSkbContainer.dismissPopups();
		}
		if (mCandidatesBalloon != null) {
			mCandidatesBalloon.dismiss();
		}
		mPinYinTools.clearNumber();
		dissmissInputWindow();
		super.onConfigurationChanged(newConfig);

		// Passing false drops any spelling instead of committing it, and returns the state to
		// idle.
		resetToIdleState(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onKeyDown. keyCode:" + keyCode);
		boolean ret = true;
		// realAction is true only for auto-repeats: a first press just asks processKey whether it
		// would consume the key, and the action itself runs on release in onKeyUp. Keys processKey
		// does not claim go to the framework.
		if (!processKey(event, event.getRepeatCount() != 0))
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onKeyUp keyCode:" + keyCode);
		boolean ret = false;

		mInputModeSwitcher.getSkbLayout();

		// Negative key codes come from custom soft keys; announce the
		// matching hint for them.
		if (keyCode < 0) {

			// Negative codes come from soft keys and never reach processKey here; a branch speaks
			// only when the code and the label or description saved by responseSoftKeyEvent both
			// match the listed resources. A null mLabel or mDes throws inside the try and is
			// printed, so nothing is spoken and ret stays false.
			try {
				// For the language key, the label and description pair chooses which hint is
				// spoken; pairs not listed in this chain speak nothing.
				if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_LANG
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_39)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_19)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_1));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_LANG
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_41)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_20)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_2));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_BACK
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_40)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_40));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_BACK
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_39)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_2));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_PHONE_BACK
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_42)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_2));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_SYM
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_28)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_27)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_21));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_SHIFT
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_36)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_13));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_SHIFT
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_37)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_14));

				} else if (keyCode == -5
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_35)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_9)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_9));

				} else if (keyCode == -5
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_35)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_8)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_8));

				}

				else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_LANG
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_34)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_17)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_18));

				} else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_LANG
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_33)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_16)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_15));

				}

				else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_SYM
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_31)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_32)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_22));

				}

				else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_SMILEY
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_29)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_30)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_11));

				}

				else if (keyCode == InputModeSwitcher.USERDEF_KEYCODE_PHONE_SYM
						&& (mLabel.equals(this
								.getString(R.string.sound_changes_28)))
						&& (mDes.equals(this
								.getString(R.string.sound_changes_27)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_3));

				}

				else if (keyCode == -10
						&& (mDes.equals(this
								.getString(R.string.sound_changes_26)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_4));

				}

				else if (keyCode == -9
						&& (mDes.equals(this
								.getString(R.string.sound_changes_25)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_5));

				}

				else if (keyCode == -11
						&& (mDes.equals(this
								.getString(R.string.sound_changes_24)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_6));

				}

				else if (keyCode == -12
						&& (mDes.equals(this
								.getString(R.string.sound_changes_23)))) {

					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_7));

				}

				// Ctrl SHIFT
				else if (keyCode == -14
						&& (mLabel
								.equals(getString(R.string.sound_changes_9)))) {
					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_9));

				}

				else if (keyCode == -13
						&& (mLabel
								.equals(getString(R.string.sound_changes_8)))) {
					AccessibilityUtils.getInstance().speak(
							getString(R.string.sound_changes_8));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Non-negative codes run processKey with realAction true, so the action happens on
			// release; keys it leaves unclaimed fall back to the framework.
			ret = processKey(event, true);
			if (!ret)
				ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	private boolean processKey(KeyEvent event, boolean realAction) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processKey");
		int keyChar;
		int keyCode;
		boolean ret = false;

		// While isSeeMore is false the notice is shown for every key and ret stays false.
		if (!isSeeMore) {
			if (mToast != null) {
				String msg = this.getString(R.string.check_application_unused);
				mToast.setText(msg);
				mToast.show();
			}
		} else {

			// STATE_BYPASS hands every key straight back to the framework.
			if (ImeState.STATE_BYPASS == mImeState) {
				return ret;
			}

			keyCode = event.getKeyCode();

			// Shift+Space toggles the hardware-keyboard language: the down event is only claimed,
			// the toggle runs on the release.
			if (KeyEvent.KEYCODE_SPACE == keyCode && event.isShiftPressed()) {
				if (!realAction) {
					return true;
				}
				resetToIdleState(true);
				updateIcon(mInputModeSwitcher.switchLanguageWithHkb());

				// Meta states are cleared so the held Shift does not carry into the next key.
				final int ALL_META_KEYS = 0xf7;
				getCurrentInputConnection()
						.clearMetaKeyStates(ALL_META_KEYS);

				// With the keyboard view created, the state is reset again and the keyboard
				// redrawn for the new mode.
				if (null != mSkbContainer) {
					resetToIdleState(false);
					mSkbContainer.updateInputMode();
				}

				String str = null;

				// str stays null when neither hardware-keyboard mode is active after the toggle.
				if (mInputModeSwitcher.isEnglishWithHkb()) {
					str = this.getString(R.string.english_hb);
				} else if (mInputModeSwitcher.isChineseWithHkb()) {
					str = this.getString(R.string.chinese_hb);
				}

				Toast toast = Toast.makeText(getApplicationContext(), str,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				dismissCandidateWindow();
				return true;
			}

			// English on a hardware keyboard goes to the editor untouched; only events whose flags
			// equal exactly FLAG_SOFT_KEYBOARD, as responseSoftKeyEvent builds them, continue.
			if (mInputModeSwitcher.isEnglishWithHkb()
					&& event.getFlags() != KeyEvent.FLAG_SOFT_KEYBOARD) {
				return ret;
			}

			// Function keys that processFunctionKeys handles end the event before any character
			// mapping.
			if (processFunctionKeys(keyCode, realAction)) {
				return true;
			}

			keyChar = 0;

			// Letters map by offset: KEYCODE_C is two past KEYCODE_A, giving 'a' + 2 = 'c'; digits
			// map the same way from KEYCODE_0. Keys not listed leave keyChar at 0.
			if (keyCode >= KeyEvent.KEYCODE_A
					&& keyCode <= KeyEvent.KEYCODE_Z) {
				keyChar = keyCode - KeyEvent.KEYCODE_A + 'a';
			} else if (keyCode >= KeyEvent.KEYCODE_0
					&& keyCode <= KeyEvent.KEYCODE_9) {
				keyChar = keyCode - KeyEvent.KEYCODE_0 + '0';
			} else if (KeyEvent.KEYCODE_COMMA == keyCode) {
				keyChar = ',';
			} else if (KeyEvent.KEYCODE_PERIOD == keyCode) {
				keyChar = '.';
			} else if (KeyEvent.KEYCODE_SPACE == keyCode) {
				keyChar = ' ';
				// In mIsBf mode a space drops the collected digits and closes their window before
				// the space is processed further.
				if (mIsBf) {
					mPinYinTools.clearNumber();
					dissmissInputWindow();
				}
			} else if (KeyEvent.KEYCODE_APOSTROPHE == keyCode) {
				keyChar = '\'';
			}

			// English on the soft keyboard goes to mImEn, Chinese text dispatches on mImeState,
			// and any other mode commits the mapped character directly.
			if (mInputModeSwitcher.isEnglishWithSkb()) {
				ret = mImEn.processKey(getCurrentInputConnection(), event,
						mInputModeSwitcher.isEnglishUpperCaseWithSkb(),
						realAction);

			} else if (mInputModeSwitcher.isChineseText()) {
				// An app-completion state is treated as idle: the state is forced back to
				// STATE_IDLE before the idle handler runs.
				if (mImeState == ImeState.STATE_IDLE
						|| mImeState == ImeState.STATE_APP_COMPLETION) {
					mImeState = ImeState.STATE_IDLE;
					ret = processStateIdle(keyChar, keyCode, event,
							realAction);
				} else if (mImeState == ImeState.STATE_INPUT) {
					ret = processStateInput(keyChar, keyCode, event,
							realAction);
				} else if (mImeState == ImeState.STATE_PREDICT) {
					ret = processStatePredict(keyChar, keyCode, event,
							realAction);
				} else if (mImeState == ImeState.STATE_COMPOSING) {
					ret = processStateEditComposing(keyChar, keyCode,
							event, realAction);
				}
			} else if (0 != keyChar) {
				// Symbols commit only on the real action; ret stays false here, so the framework
				// also sees the event.
				if (realAction) {
					// Here is for the case of entering symbols
					commitResultText(String.valueOf((char) keyChar));
				}
			}
		}

		return ret;
	}

	/**
	 * Passed as the second argument of handleInput for each spelling character; nothing in this
	 * class changes it from 0.
	 */
	private int mIsJianPin = 0;

	/**
	 * Page and active candidate of the pinyin candidate list at the last pinyin selection, so
	 * showCandidateWindow can reopen that list where it stood; resetLastPinyinCandInfo zeroes
	 * both.
	 */
	private int mLastPinyinCandPageId = 0;

	private int mLastPinyinActiveCandId = 0;

	/**
	 * Used by handleByBF on each result character before the character is fed to the engine.
	 */
	private char convertToCode(char t) {

		switch (t) {
		case 'a':
			t = 'a';
			break;
		case 'b':
			t = 'b';
			break;
		case 'c':
			t = 'c';
			break;
		case 'd':
			t = 'd';
			break;
		case 'e':
			t = 'e';
			break;
		case 'f':
			t = 'f';
			break;
		case 'g':
			t = 'g';
			break;
		case 'h':
			t = 'h';
			break;
		case 'i':
			t = 'i';
			break;
		case 'j':
			t = 'j';
			break;
		case 'k':
			t = 'k';
			break;
		case 'l':
			t = 'l';
			break;
		case 'm':
			t = 'm';
			break;
		case 'n':
			t = 'n';
			break;
		case 'o':
			t = 'o';
			break;
		case 'p':
			t = 'p';
			break;
		case 'q':
			t = 'q';
			break;
		case 'r':
			t = 'r';
			break;
		case 's':
			t = 's';
			break;
		case 't':
			t = 't';
			break;
		case 'u':
			t = 'u';
			break;
		case 'v':
			t = 'v';
			break;
		case 'w':
			t = 'w';
			break;
		case 'x':
			t = 'x';
			break;
		case 'y':
			t = 'y';
			break;
		case 'z':
			t = 'z';
			break;
		}

		return t;

	}

	private boolean processFunctionKeys(int keyCode, boolean realAction) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processFunctionKeys keyCode:" + keyCode);
		boolean ret = false;

		// Back is consumed only when the keyboard view is shown and SkbContainer.handleBack
		// accepts it.
		if (KeyEvent.KEYCODE_BACK == keyCode && isInputViewShown()
				&& mSkbContainer.handleBack(realAction)) {
			ret = true;
		} else if (mInputModeSwitcher.isChineseText()) {
			// Chinese text input is handled by the state processors.
			ret = false;
		} else if (mCandidatesContainer != null
				&& mCandidatesContainer.isShown()
				&& !mDecInfo.isCandidatesListEmpty()) {

			// In a non-Chinese mode with candidates on screen, the D-pad drives the candidate bar:
			// center picks the highlighted one, left and right move the highlight, up and down
			// turn pages.
			if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
				if (realAction) {
					chooseCandidate(-1);
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				if (realAction) {
					mCandidatesContainer.activeCurseBackward();
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				if (realAction) {
					mCandidatesContainer.activeCurseForward();
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
				if (realAction) {
					mCandidatesContainer.pageBackward(false, true);
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				if (realAction) {
					mCandidatesContainer.pageForward(false, true);
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_DEL == keyCode
					&& ImeState.STATE_PREDICT == mImeState) {
				// Delete during prediction dismisses the predictions instead of deleting editor
				// text.
				if (realAction) {
					resetToIdleState(false);
				}
				ret = true;
			}

		} else {
			// Without candidates, delete reaches the editor as a down and up pair while Enter and
			// Space are sent as characters; other keys return false so the caller maps them.
			if (KeyEvent.KEYCODE_DEL == keyCode) {
				if (realAction) {
					simulateKeyEventDownUp(keyCode);
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
				if (realAction) {
					// In the normal enter state a newline is committed as text; otherwise
					// sendKeyChar tries the editor's default action first and falls back to an
					// Enter key event.
					if (mInputModeSwitcher.isEnterNoramlState()) {
						commitResultText(String.valueOf('\n'));
					} else {
						sendKeyChar('\n');
					}
				}
				ret = true;
			} else if (KeyEvent.KEYCODE_SPACE == keyCode) {
				if (realAction) {
					sendKeyChar(' ');
				}
				ret = true;
			}
		}

		return ret;
	}

	private boolean processStateIdle(int keyChar, int keyCode, KeyEvent event,
			boolean realAction) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processStateIdle keyChar:" + keyChar + " keyCode:"
					+ keyCode);
		boolean ret = false;
		// A letter without Alt starts a new spelling: addSplChar with reset true clears the engine
		// first, then chooseAndUpdate(-1) builds the first candidate list and leaves idle.
		if (keyChar >= 'a' && keyChar <= 'z' && !event.isAltPressed()) {
			if (realAction) {
				mDecInfo.addSplChar((char) keyChar, true);
				chooseAndUpdate(-1);
			}
			ret = true;
		} else if (KeyEvent.KEYCODE_BUTTON_1 <= keyCode
				&& keyCode <= KeyEvent.KEYCODE_BUTTON_9 && mIsBf
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Button keys act only in mIsBf mode and only on the up event; handleByBF turns them
			// into digits.
			if (realAction) {
				handleByBF(keyCode);

			}
			ret = true;
		} else if (KeyEvent.KEYCODE_DEL == keyCode) {
			// In the idle state, just keep the key for the
			// application.

			if (realAction) {
				// Delete removes a collected digit while the mIsBf buffer holds any; otherwise it
				// reaches the editor as a down and up pair.
				if (mIsBf && !mPinYinTools.isEmpty()) {
					handleByBF(keyCode);
				} else {
					simulateKeyEventDownUp(keyCode);
				}
				Log.e(TAG, "删除-simulateKeyEventDownUp-删除文字 ");

			}
			ret = true;

		} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
			if (realAction) {
				if (mInputModeSwitcher.isEnterNoramlState()) {
					commitResultText(String.valueOf('\n'));
				} else {
					sendKeyChar('\n');
				}
			}
			ret = true;
		} else if (KeyEvent.KEYCODE_ALT_LEFT != keyCode
				&& KeyEvent.KEYCODE_ALT_RIGHT != keyCode
				&& KeyEvent.KEYCODE_SHIFT_LEFT != keyCode
				&& KeyEvent.KEYCODE_SHIFT_RIGHT != keyCode) {
			// Every key other than the four Alt and Shift modifiers lands here: Alt combinations
			// commit the full-width label from KeyMapDream, and an Alt+letter with no label is
			// swallowed.
			if (event.isAltPressed()) {
				char fullwidth_char = KeyMapDream.getChineseLabel(keyCode);
				if (fullwidth_char != 0) {
					if (realAction) {
						String result = String.valueOf(fullwidth_char);
						commitResultText(result);
					}
					ret = true;
				} else if (keyCode >= KeyEvent.KEYCODE_A
						&& keyCode <= KeyEvent.KEYCODE_Z) {
					ret = true;
				}
			} else if (0 != keyChar && 9 != keyChar) {
				// Comma and period become full-width marks through inputCommaPeriod with no
				// preceding text; other nonzero characters are committed as they are.
				if (realAction) {
					if (',' == keyChar || '.' == keyChar) {
						inputCommaPeriod("", keyChar, false,
								ImeState.STATE_IDLE);
					} else if (0 != keyChar) {
						String result = String.valueOf((char) keyChar);
						commitResultText(result);
					}
				}
				ret = true;
			}
		} else {
			// Modifier keys are consumed.
			ret = true;
		}
		return ret;
	}

	private void handleByBF(int keyCode) {
		// Buttons 1 to 9 give digits 1 to 9 and delete gives 10, the code for removing the last
		// digit; any other key leaves num at -1 and nothing happens.
		int num = -1;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BUTTON_1:
			num = 1;
			break;
		case KeyEvent.KEYCODE_BUTTON_2:
			num = 2;
			break;
		case KeyEvent.KEYCODE_BUTTON_3:
			num = 3;
			break;
		case KeyEvent.KEYCODE_BUTTON_4:
			num = 4;
			break;
		case KeyEvent.KEYCODE_BUTTON_5:
			num = 5;
			break;
		case KeyEvent.KEYCODE_BUTTON_6:
			num = 6;
			break;
		case KeyEvent.KEYCODE_BUTTON_7:
			num = 7;
			break;
		case KeyEvent.KEYCODE_BUTTON_8:
			num = 8;
			break;
		case KeyEvent.KEYCODE_BUTTON_9:
			num = 9;
			break;

		case KeyEvent.KEYCODE_DEL:
			num = 10;
			break;
		}
		boolean isOk = true;
		if (num != -1) {

			if (num == 10) {
				String temp = mPinYinTools.getInput().toString();

				// deleteNumber returns what was removed; a non-empty return is spoken followed by
				// a fixed deleted suffix.
				temp = mPinYinTools.deleteNumber();
				if (!temp.equals("")) {

					Log.e(TAG, " speak 删除 ");
					AccessibilityUtils.getInstance().speakCandidatesWord(
							temp + "已删除");
				}

			} else {
				isOk = mPinYinTools.insertNumber(num);
			}
			// The buffer is displayed with a space after each digit, e.g. "213" shows as "2 1 3 ",
			// or as empty text when nothing is left.
			String str = mPinYinTools.getInput().toString();
			String input = "";
			for (int i = 0; i < str.length(); i++) {
				input += str.charAt(i);
				input += " ";
			}
			if (!str.isEmpty()) {
				mInputTextView.setText(input);
			} else {
				mInputTextView.setText("");
			}
			String result = mPinYinTools.getResult();
			// A rejected digit is only announced as invalid; the engine and windows keep their
			// current state.
			if (!isOk) {
				AccessibilityUtils.getInstance().speak(
						this.getString(R.string.invalid_input));
			} else {
				dissmissInputWindow();
				if (result != null) {
					char[] retchars = result.toCharArray();
					// The engine is reset and reinitialised, then every character of the result is
					// replayed, so it reflects the whole digit sequence rather than only the new
					// digit.
					resetIM();

					initIM();

					for (int i = 0; i < retchars.length; i++) {
						char code = convertToCode(retchars[i]);
						Log.e(TAG, "输入拼音： " + retchars[i] + " " + code);
						mStatus = mIMEInterface.handleInput(code, mIsJianPin);
					}
				} else {
					resetIM();
					initIM();
				}
				Log.e(TAG, "小窗口状态：   " + str.isEmpty());
				// With digits left, the window sits above the candidate bar when there is a result
				// (state 0) and directly above the keyboard when there is none (state 1).
				if (!str.isEmpty()) {
					if (!result.isEmpty()) {
						showInputWindow(0);
					} else {
						showInputWindow(1);
					}
				}

				// The candidate list is rebuilt from the replayed engine input.
				chooseAndUpdate(-1);
			}
		}

	}

	/**
	 * Digit buffer for mIsBf input; commitResultText and the reset paths call clearNumber on it,
	 * so any commit ends a digit sequence.
	 */
	private PinYinTools mPinYinTools;

	private boolean processStateInput(int keyChar, int keyCode,
			KeyEvent event, boolean realAction) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processStateInput keyCode:" + keyCode);

		// Alt plus a key with a full-width label commits the current sentence followed by that
		// label and resets; Alt with an apostrophe is treated as a plain apostrophe.
		if (event.isAltPressed()) {
			if ('\'' != event.getUnicodeChar(event.getMetaState())) {
				if (realAction) {
					char fullwidth_char = KeyMapDream.getChineseLabel(keyCode);
					if (fullwidth_char != 0) {
						commitResultText(mDecInfo
								.getCurrentFullSent(mCandidatesContainer
										.getActiveCandiatePos())
								+ String.valueOf(fullwidth_char));
						resetToIdleState(false);
					}
				}
				return true;
			} else {
				keyChar = '\'';
			}
		}

		// On the phone keyboard, the first down of any editing key leaves pinyin-candidate view
		// and forgets its saved page. This runs on the down event, before the realAction check, so
		// the up event that follows sees the word list.
		if (mInputModeSwitcher.isChinesePhoneSkb()
				&& (((keyChar >= 'a' && keyChar <= 'z') || (keyChar == '\'')
						|| (keyChar == ',') || (keyChar == '.')) // 26字母、分隔符、逗号句号
						|| (keyCode == KeyEvent.KEYCODE_DEL)
						|| (keyCode == KeyEvent.KEYCODE_ENTER)// 回车键
						|| ((keyCode >= KeyEvent.KEYCODE_1) // 数字键
						&& (keyCode <= KeyEvent.KEYCODE_9) // 数字键
						))) {
			if (event.isDown() && event.getRepeatCount() == 0) {

				if (mDecInfo.getShowPinyinCand()) {
					mDecInfo.setShowPinyinCand(false);
					mDecInfo.resetCandidates();
				}

				resetLastPinyinCandInfo();
			}
		}

		// Letters, apostrophes, delete and button keys change the spelling through
		// processSurfaceChange; charBeforeCursorIsSeparator returns false, so every apostrophe
		// passes.
		if (((keyChar >= 'a' && keyChar <= 'z') || (keyChar == '\'' && !mDecInfo
				.charBeforeCursorIsSeparator()))
				|| (KeyEvent.KEYCODE_DEL == keyCode)
				|| (KeyEvent.KEYCODE_BUTTON_1 <= keyCode
						&& keyCode <= KeyEvent.KEYCODE_BUTTON_9)) {
			if (!realAction) {
				return true;

			}
			return processSurfaceChange(keyChar, keyCode);

			// 逗号句号
		} else if ((',' == keyChar || '.' == keyChar)) {
			// Comma or period commits the current sentence with the full-width mark appended and
			// returns to idle.
			if (!realAction) {
				return true;

			}
			inputCommaPeriod(mDecInfo
					.getCurrentFullSent(mCandidatesContainer
							.getActiveCandiatePos()), keyChar, true,
					ImeState.STATE_IDLE);
			return true;
			// 上下左右
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
				|| KeyEvent.KEYCODE_DPAD_RIGHT == keyCode
				|| KeyEvent.KEYCODE_DPAD_UP == keyCode
				|| KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			if (!realAction) {
				return true;

			}

			if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				// left
				mCandidatesContainer.activeCurseBackward();
				// 读取候选词文字声明
				readCandidatesText();
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				// right
				mCandidatesContainer.activeCurseForward();
				// 读取候选词文字声明
				readCandidatesText();
			} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
				// up
				boolean b = mCandidatesContainer.pageBackward(false, true);
				// When the first page cannot go back, focus moves from the candidate bar to the
				// spelling: the highlight is turned off, the state becomes composing and the
				// spelling is spoken.
				if (!b) {
					mCandidatesContainer.enableActiveHighlight(false);
					changeToStateComposing(true);
					updateComposingText(true);
					readCompsingText();
				} else {
					// 读取候选词文字声明
					readCandidatesText();
				}
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				// down
				mCandidatesContainer.pageForward(false, true);
				// 读取候选词文字声明
				readCandidatesText();
			}

			return true;

			// 数字
		} else if (KeyEvent.KEYCODE_1 <= keyCode
				&& (keyCode <= KeyEvent.KEYCODE_9)) {
			if (!realAction) {
				return true;

			}
			// Digit keys pick on the current page: KEYCODE_3 gives index 2, and if that page
			// starts at 10 and holds at least 3 candidates, candidate 12 is chosen. Indexes past
			// the page size are ignored.
			int activeCandNo = keyCode - KeyEvent.KEYCODE_1;

			int currentPage = mCandidatesContainer.getCurrentPage();

			if (activeCandNo < mDecInfo.getCurrentPageSize(currentPage)) {
				activeCandNo += mDecInfo.getCurrentPageStart(currentPage);

				if (activeCandNo >= 0) {

					chooseAndUpdate(activeCandNo);
				}
			}
			return true;

			// 回车键
		} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
			if (!realAction) {
				return true;

			}

			// The normal enter state commits the raw spelling with apostrophes removed, e.g.
			// "xi'an" as "xian", or a newline when nothing is spelled; otherwise the current
			// sentence is committed and Enter sent to the editor.
			if (mInputModeSwitcher.isEnterNoramlState()) {

				StringBuilder strResBuilder = new StringBuilder(mDecInfo
						.getComposingStr());
				for (int i = 0; i < strResBuilder.length(); i++) {
					if (strResBuilder.charAt(i) == '\'') {
						strResBuilder.deleteCharAt(i);
					}
				}

				if (strResBuilder.length() > 0) {
					commitResultText(strResBuilder.toString());
				} else {
					commitResultText("\n");
				}

				resetToIdleState(false);
				dismissCandidateWindow();
			} else {
				commitResultText(mDecInfo
						.getCurrentFullSent(mCandidatesContainer
								.getActiveCandiatePos()));
				sendKeyChar('\n');
				resetToIdleState(false);
			}
			return true;

		} else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
				|| KeyEvent.KEYCODE_SPACE == keyCode) {
			// Space and D-pad center choose the highlighted candidate and speak the refreshed
			// list.
			if (!realAction) {
				return true;

			}
			chooseCandidate(-1);

			// 读取候选词文字声明
			readCandidatesText();
			return true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back drops the spelling and hides the keyboard.
			if (!realAction) {
				return true;

			}
			resetToIdleState(false);
			requestHideSelf(0);

			return true;
		} else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode
				|| KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			// Outside mIsBf mode on the phone keyboard, volume keys toggle pinyin-candidate view
			// once per press on the down event and are consumed; otherwise they return false so
			// the system changes volume.
			if (mInputModeSwitcher.isChinesePhoneSkb() && !mIsBf) {
				if (event.isDown() && event.getRepeatCount() == 0) {
					if (mDecInfo.getShowPinyinCand()) {
						mDecInfo.setShowPinyinCand(false);
					} else {
						mDecInfo.setShowPinyinCand(true);
					}

					mDecInfo.resetCandidates();

					chooseAndUpdate(-1);
				}
				return true;
			}
		}
		return false;
	}

	private void readCompsingText() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "readCompsingText");
		// Speaks the spelling held in DecodingInfo, not the editor text.
		String str = mDecInfo.getComposingStr();
		if (null != str) {
			AccessibilityUtils.getInstance().speak(str);
		}

	}

	private boolean processStatePredict(int keyChar, int keyCode,
			KeyEvent event, boolean realAction) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processStatePredict keyChar:" + keyChar);

		// Every key is consumed in prediction, including its first down event; actions run only
		// when realAction is true.
		if (!realAction) {
			return true;
		}

		// Alt with a labelled key commits the highlighted prediction plus the full-width label.
		if (event.isAltPressed()) {
			char fullwidth_char = KeyMapDream.getChineseLabel(keyCode);
			if (fullwidth_char != 0) {
				commitResultText(mDecInfo.getCandidate(mCandidatesContainer
						.getActiveCandiatePos())
						+ String.valueOf(fullwidth_char));
				resetToIdleState(false);
			}
		} else {
			// 处理字母、数字键
			if (keyChar >= 'a' && keyChar <= 'z') {
				// A letter leaves prediction and starts a fresh spelling, with the engine reset by
				// addSplChar.
				changeToStateInput(true);
				mDecInfo.addSplChar((char) keyChar, true);
				chooseAndUpdate(-1);
			} else if (KeyEvent.KEYCODE_BUTTON_1 <= keyCode
					&& keyCode <= KeyEvent.KEYCODE_BUTTON_9 && mIsBf
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// Button keys switch to input before handleByBF so the rebuilt list is shown as
				// input candidates.
				changeToStateInput(true);
				handleByBF(keyCode);
			} else if (',' == keyChar || '.' == keyChar) {
				inputCommaPeriod("", keyChar, true, ImeState.STATE_IDLE);
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
					|| KeyEvent.KEYCODE_DPAD_RIGHT == keyCode
					|| KeyEvent.KEYCODE_DPAD_UP == keyCode
					|| KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
					// left
					mCandidatesContainer.activeCurseBackward();
					readCandidatesText();
				}
				if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					// right
					mCandidatesContainer.activeCurseForward();
					readCandidatesText();
				}
				if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
					// up
					mCandidatesContainer.pageBackward(false, true);
					readCandidatesText();
				}
				if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
					// down
					mCandidatesContainer.pageForward(false, true);
					readCandidatesText();
				}
			} else if (KeyEvent.KEYCODE_DEL == keyCode) {
				// Delete drops the whole prediction list at once instead of deleting editor text.
				Log.e(TAG, "删除-联想去除");
				// 直接把整个联想去除
				resetToIdleState(false);
				showCandidateWindow(false);
				dismissCandidateWindow();
			} else if (KeyEvent.KEYCODE_BACK == keyCode
					|| KeyEvent.KEYCODE_ESCAPE == keyCode) {
				resetToIdleState(false);
				requestHideSelf(0);
			} else if (KeyEvent.KEYCODE_1 <= keyCode
					&& keyCode <= KeyEvent.KEYCODE_9) {
				int activeCandNo = keyCode - KeyEvent.KEYCODE_1;

				int currentPage = mCandidatesContainer.getCurrentPage();

				if (activeCandNo < mDecInfo.getCurrentPageSize(currentPage)) {
					activeCandNo += mDecInfo.getCurrentPageStart(currentPage);

					if (activeCandNo >= 0) {
						chooseAndUpdate(activeCandNo);
					}
				}
			} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
				dismissCandidateWindow();
				if (mInputModeSwitcher.isEnterNoramlState()) {
					commitResultText(String.valueOf('\n'));
				} else {
					sendKeyChar('\n');
				}
				resetToIdleState(false);
			} else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
				chooseCandidate(-1);
			} else if (KeyEvent.KEYCODE_SPACE == keyCode) {
				// Space commits the space character itself, not the highlighted prediction, and
				// leaves prediction.
				String result = String.valueOf((char) keyChar);
				commitResultText(result);
				dismissCandidateWindow();
				resetToIdleState(false);
			}
		}
		return true;
	}

	private boolean processStateEditComposing(int keyChar, int keyCode,
			KeyEvent event, boolean realAction) {
		boolean ret = true;
		if (mEnvironment.needDebug())
			Log.d(TAG, "processStateEditComposing keyChar:" + keyChar);

		if (!realAction) {
			return ret;

		}

		// The status tells whether the raw spelling or the decoded composing string is on screen;
		// the commit paths below pick the matching string.
		ComposingView.ComposingStatus cmpsvStatus = mComposingView.getComposingStatus();

		if (event.isAltPressed()) {
			if ('\'' != event.getUnicodeChar(event.getMetaState())) {
				char fullwidth_char = KeyMapDream.getChineseLabel(keyCode);
				if (fullwidth_char != 0) {
					String retStr;
					if (ComposingView.ComposingStatus.SHOW_STRING_LOWERCASE == cmpsvStatus) {
						retStr = mDecInfo.imeGetOrigianlSplStr();
					} else {
						retStr = mDecInfo.getComposingStr();
					}
					commitResultText(retStr + String.valueOf(fullwidth_char));
					resetToIdleState(false);
				}
				return true;
			} else {
				keyChar = '\'';
			}
		}

		// Down returns focus to the candidate list unless a selection has already finished.
		if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			if (!mDecInfo.selectionFinished()) {
				changeToStateInput(true);
				readCandidatesText();
			}
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
				|| KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
			// Edit the composing string.
			mComposingView.moveCursor(keyCode);
		} else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
				|| KeyEvent.KEYCODE_ENTER == keyCode
				&& mInputModeSwitcher.isEnterNoramlState()
				|| KeyEvent.KEYCODE_SPACE == keyCode) {

			// Center, Space, or Enter in the normal enter state commit what the composing view
			// shows; && binds tighter than ||, so the enter-state test applies to Enter alone. Raw
			// spelling and pinyin edits first try the unicode escape.
			String retStr;
			if (ComposingView.ComposingStatus.SHOW_STRING_LOWERCASE == cmpsvStatus) {
				retStr = mDecInfo.imeGetOrigianlSplStr();
				if (!tryInputRawUnicode(retStr)) {
					commitResultText(retStr);
				}
			} else if (ComposingView.ComposingStatus.EDIT_PINYIN == cmpsvStatus) {
				retStr = mDecInfo.imeGetComposingStr();
				if (!tryInputRawUnicode(retStr)) {
					commitResultText(retStr);
				}
			} else {
				commitResultText(mDecInfo.imeGetComposingStr());
			}

			resetToIdleState(false);
		} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
			// Enter outside the normal state commits the current sentence, or the composing string
			// when the list is empty, then sends Enter.
			String resultStr;
			if (!mDecInfo.isCandidatesListEmpty()) {
				resultStr = mDecInfo.getCurrentFullSent(mCandidatesContainer
						.getActiveCandiatePos());
			} else {
				resultStr = mDecInfo.imeGetComposingStr();
			}
			commitResultText(resultStr);

			sendKeyChar('\n');
			resetToIdleState(false);
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			resetToIdleState(false);
			requestHideSelf(0);
		} else {
			// Other keys edit the spelling just as in the input state.
			ret = processSurfaceChange(keyChar, keyCode);
		}
		return ret;
	}

	private boolean tryInputRawUnicode(String str) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "tryInputRawUnicode str:" + str);

		boolean ret = false;
		// Only strings longer than seven characters are checked, so "unicode" alone is left to the
		// caller to commit as text.
		if (str.length() > 7) {
			if (0 == (str.substring(0, 7).compareTo("unicode"))) {
				try {
					// Prefix form: the rest is decimal, or hex after "0x" when longer than two
					// characters, e.g. "unicode65" and "unicode0x41" both commit 'A'. A number
					// that fails to parse leaves ret false so the caller commits the raw text.
					String radixStr = str.substring(7);
					int start = 0;
					int radix = 10;
					if (radixStr.length() > 2) {
						if (radixStr.charAt(0) == '0' && radixStr.charAt(1) == 'x') {
							start = 2;
							radix = 16;
						}
					}
					int unicode = Integer.parseInt(radixStr.substring(start),
							radix);
					if (unicode > 0) {
						// Values above 0xFFFF split into 16-bit halves, low half committed first,
						// e.g. 0x10041 commits 0x0041 then 0x0001; zero or negative values commit
						// nothing but still count as handled.
						char hch = (char) ((unicode & 0xffff0000) >> 16);
						char lch = (char) (unicode & 0x0000ffff);
						commitResultText(String.valueOf(lch));
						if (hch != 0) {
							commitResultText(String.valueOf(hch));
						}
					}
					ret = true;
				} catch (NumberFormatException e) {
				}
			} else if (0 == (str.substring(str.length() - 7, str.length())
					.compareTo("unicode"))) {
				// Suffix form lists the code of each preceding character in hex, e.g. "abunicode"
				// commits "0x61 0x62".
				String resultStr = "";
				for (int pos = 0; pos < str.length() - 7; pos++) {
					if (pos > 0) {
						resultStr += " ";
					}
					resultStr += ("0x" + Integer.toHexString((int) (str
							.charAt(pos))));
				}
				commitResultText(resultStr);
				ret = true;
			}
		}
		return ret;
	}

	private boolean processSurfaceChange(int keyChar, int keyCode) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "processSurfaceChange keyChar:" + keyChar);
		boolean transfer = true;

		// A full spelling accepts only delete; other keys are swallowed, since this method returns
		// true in every case.
		if (mDecInfo.isSplStrFull() && KeyEvent.KEYCODE_DEL != keyCode) {
			transfer = false;
		}

		if (transfer) {
			// We also allow users to use Space to enter invalid smart
			// pinyin intentionly.
			if (((keyChar >= 'a' && keyChar <= 'z')
					|| (keyChar == '\''   && !mDecInfo
							.charBeforeCursorIsSeparator())
					|| ((keyChar >= '0' && keyChar <= '9') || keyChar == ' ')
					&& ImeState.STATE_COMPOSING == mImeState) || KeyEvent.KEYCODE_BUTTON_1 <= keyCode
					&& keyCode <= KeyEvent.KEYCODE_BUTTON_9) {
				// By operator precedence digits and space count only in STATE_COMPOSING, while
				// letters, apostrophes and button keys count in any state; button keys reach
				// handleByBF in mIsBf mode.
				if ((KeyEvent.KEYCODE_BUTTON_1 <= keyCode && keyCode <= KeyEvent.KEYCODE_BUTTON_9)
						&& mIsBf) {
					handleByBF(keyCode);
				} else {
					mDecInfo.addSplChar((char) keyChar, false);
					chooseAndUpdate(-1);
				}

			} else if (KeyEvent.KEYCODE_DEL == keyCode) {// 处理删除过程中，需要对小窗口进行相应删除
				// Delete removes a digit in mIsBf mode; otherwise it flags a backspace that
				// chooseDecodingCandidate sends to the engine during the refresh.
				if (mIsBf) {
					handleByBF(keyCode);
				} else {
					mDecInfo.prepareDeleteBeforeCursor();
					chooseAndUpdate(-1);
				}
				Log.e(TAG, "删除 222 删除输入的数字");
			}
		}

		return true;
	}

	public ImeState getImeState() {
		return mImeState;
	}

	private void changeToStateComposing(boolean updateUi) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "changeToStateComposing updateUi:" + updateUi);

		// Unlike changeToStateInput this never shows the candidate window; the keyboard only
		// switches to candidate mode when it is shown.
		mImeState = ImeState.STATE_COMPOSING;
		if (updateUi && null != mSkbContainer && mSkbContainer.isShown()) {
			mSkbContainer.toggleCandidateMode(true);
		}
	}

	private void changeToStateInput(boolean updateUi) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "changeToStateInput updateUi:" + updateUi);
		// With updateUi the keyboard enters candidate mode and the candidate window opens with the
		// composing view visible.
		mImeState = ImeState.STATE_INPUT;
		if (updateUi) {
			if (null != mSkbContainer && mSkbContainer.isShown()) {
				mSkbContainer.toggleCandidateMode(true);
			}
			showCandidateWindow(true);
		}
	}

	private static final boolean SIMULATE_KEY_DELETE = true;

	private void simulateKeyEventDownUp(int keyCode) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "changeToStateInput keyCode:" + keyCode);
		// With a connection, a broadcast with a fixed action goes out first, then a down and up
		// pair of the key; without one nothing is sent, broadcast included.
		InputConnection ic = getCurrentInputConnection();
		if (null != ic) {
			Intent intent = new Intent("com.hmkcode.android.PinyinMe_ACTION");
			sendBroadcast(intent);
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	private void commitResultText(String resultText) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "commitResultText resultText:" + resultText);
		// newCursorPosition 1 leaves the cursor after the text. The composing view is hidden and
		// the digit buffer cleared as well, so every commit ends an mIsBf sequence.
		InputConnection ic = getCurrentInputConnection();
		if (null != ic)
			ic.commitText(resultText, 1);
		if (null != mComposingView) {
			mComposingView.setVisibility(View.INVISIBLE);
			mComposingView.invalidate();
		}
		mPinYinTools.clearNumber();
		dissmissInputWindow();
		Log.e(TAG, "清除");
	}

	private void updateComposingText(boolean visible) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "updateComposingText visible:" + visible);

		if (!visible) {
			mComposingView.setVisibility(View.INVISIBLE);
		} else {
			// The view gets the current DecodingInfo and state before it is shown, so it draws the
			// latest spelling.
			mComposingView.setDecodingInfo(mDecInfo, mImeState);
			mComposingView.setVisibility(View.VISIBLE);
		}

		mComposingView.invalidate();
	}

	private void inputCommaPeriod(String preEdit, int keyChar,
			boolean dismissCandWindow, ImeState nextState) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "inputCommaPeriod keyChar:" + keyChar);

		// Appends the full-width mark to preEdit, e.g. "你好" with ',' commits "你好，"; any other
		// character returns before committing or changing state.
		String str;
		if (keyChar == ',') {
			str = preEdit + "，";
		} else if (keyChar == '.') {
			str = preEdit + "。";
		} else {
			return;
		}
		commitResultText(str);
		if (dismissCandWindow) {
			resetCandidateWindow();
		}
		mImeState = nextState;
	}

	/**
	 * Reset status of the input method to the beginning. It clears (or
	 * commits) the composing string and the candidate list and stops speech
	 * recognition.
	 */
	private void resetToIdleState(boolean resetInlineText) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "resetToIdleState resetInlineText:" + resetInlineText);
		// Nothing happens when already idle, so repeated calls cost nothing. Otherwise the
		// decoding state, composing view and candidates are cleared, pinyin-candidate view turned
		// off and speech stopped; resetInlineText adds an empty commit.
		if (ImeState.STATE_IDLE != mImeState) {
			mImeState = ImeState.STATE_IDLE;
			mDecInfo.reset();
			if (null != mComposingView)
				mComposingView.reset();
			if (resetInlineText) {
				commitResultText("");
			}
			resetCandidateWindow();

			mDecInfo.setShowPinyinCand(false);
			resetLastPinyinCandInfo();
			stopSpeech();
		}
	}

	public String getCurrentCandidateText() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "getCurrentCandidateText");
		// Uses the bar's active position; outside the cached list it returns null, so callers
		// speak nothing.
		int candId = mCandidatesContainer.getActiveCandiatePos();
		if (candId >= 0 && candId < mDecInfo.mCandidatesList.size()) {
			return getCandidateText(candId);
		}
		return null;
	}

	public String getCandidateText(int index) {
		return mDecInfo.getCandidate(index);
	}

	/*
	 * Chooses the candidate candId (a negative id only refreshes the list) and
	 * updates the IME state and the candidate window.
	 */
	private void chooseAndUpdate(int candId) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "chooseAndUpdate candId:" + candId);

		// Outside Chinese text a choice commits the candidate and resets; getCandidate returns
		// null for a negative id, so a refresh commits nothing.
		if (!mInputModeSwitcher.isChineseText()) {
			String choice = mDecInfo.getCandidate(candId);
			if (choice != null) {
				commitResultText(choice);
			}
			resetToIdleState(false);
			return;
		}

		// Get the choice list
		if (ImeState.STATE_PREDICT != mImeState) {
			// Prediction choices go through choosePredictChoice and all others through
			// chooseDecodingCandidate, which ignores calls in prediction.
			mDecInfo.chooseDecodingCandidate(candId);
		} else {
			mDecInfo.choosePredictChoice(candId);
		}

		// An empty composing string after the choice means nothing is left to decode, so the state
		// resets and the window closes.
		if (mDecInfo.getActiveCmpsLen() > 0) {
			String resultStr;
			resultStr = mDecInfo.getComposingStr();

			// A real choice that left no unconverted spelling commits it and moves to prediction;
			// with prediction off in Settings the list is emptied, and an empty list resets and
			// closes the window.
			if (candId >= 0 && mDecInfo.canDoPrediction()) {
				commitResultText(resultStr);
				mImeState = ImeState.STATE_PREDICT;

				if (mSkbContainer != null && mSkbContainer.isShown())
					mSkbContainer.toggleCandidateMode(false);

				if (Settings.getPrediction()) {
					mDecInfo.setSelectionFinished(false); // Make next selection
					// possible.
				} else {
					mDecInfo.resetCandidates();
				}

				if (mDecInfo.getCandidateSize() > 0) {
					showCandidateWindow(false);
					readCandidatesText();
				} else {
					resetToIdleState(false);
					showCandidateWindow(false);
					dismissCandidateWindow();
				}
			} else {
				// A refresh or unfinished choice stays in input; from idle, an empty raw spelling
				// goes to composing instead, and a finished selection also switches to composing.
				if (ImeState.STATE_IDLE == mImeState) {
					if (mDecInfo.imeGetOrigianlSplStrLen() == 0) {
						changeToStateComposing(true);
					} else {
						changeToStateInput(true);
					}
				} else {
					if (mDecInfo.selectionFinished()) {
						changeToStateComposing(true);
					}
				}

				showCandidateWindow(true);
				readCandidatesText();
			}
		} else {
			Log.d(SPTAG,
					"chooseAndUpdate getComposingStr().length() <= 0");
			resetToIdleState(false);
			showCandidateWindow(false);
			dismissCandidateWindow();
		}
	}

	void chooseCandidate(int activeCandNo) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "chooseCandidate activeCandNo:" + activeCandNo);

		// A negative number means the bar's highlighted candidate; if nothing is highlighted
		// either, nothing is chosen.
		if (activeCandNo < 0) {
			activeCandNo = mCandidatesContainer.getActiveCandiatePos();
		}

		if (activeCandNo >= 0) {
			chooseAndUpdate(activeCandNo);
		}
	}

	@Override
	public View onCreateCandidatesView() {
		if (mEnvironment.needDebug()) {
			Log.d(TAG, "onCreateCandidatesView.");
		}
		LayoutInflater inflater = getLayoutInflater();

		// The composing view is the first child of the floating container, which mFloatingWindow
		// shows above the candidate bar.
		mFloatingContainer = (LinearLayout) inflater.inflate(
				R.layout.floating_container, null);
		mComposingView = (ComposingView) mFloatingContainer.getChildAt(0);

		mCandidatesContainer = (CandidatesContainer) inflater.inflate(
				R.layout.candidates_container, null);
		mCandidatesBalloon = new BalloonHint(this, mCandidatesContainer,
				View.MeasureSpec.UNSPECIFIED);
		mCandidatesBalloon.setBalloonBackground(getResources().getDrawable(
				R.drawable.candidate_balloon_bg));

		// The container reports taps through mChoiceNotifier and swipes through the candidates'
		// gesture detector.
		mCandidatesContainer.initialize(mChoiceNotifier, mCandidatesBalloon,
				mGestureDetectorCandidates, this);

		// A window from an earlier call is closed and its pending placement cancelled before it is
		// replaced.
		if (mFloatingWindow != null && mFloatingWindow.isShowing()) {
			mFloatingWindowTimer.cancelShowing();
			mFloatingWindow.dismiss();
		}

		mFloatingWindow = new PopupWindow(this);
		mFloatingWindow.setClippingEnabled(false);
		mFloatingWindow.setBackgroundDrawable(null);
		mFloatingWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mFloatingWindow.setContentView(mFloatingContainer);

		// The gesture request is sent only while mCanMoveEditorCursor is false, the same test that
		// guards it in showCandidateWindow and onStartCandidatesView.
		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendGestureRequestEvent();
		}

		mCandidatesContainer.requestFocus();
		setCandidatesViewShown(true);

		// Second popup for the mIsBf digits, built here so handleByBF and showInputWindow can use
		// it; its text view takes no focus.
		mInputContainer = (LinearLayout) inflater.inflate(
				R.layout.floating_container_number, null);
		mInputTextView = (TextView) mInputContainer
				.findViewById(R.id.input_number);
		mInputTextView.setFocusableInTouchMode(false);
		mInputTextView.setFocusable(false);

		mFloatingInputWindow = new PopupWindow(this);
		mFloatingInputWindow.setClippingEnabled(false);
		mFloatingInputWindow.setBackgroundDrawable(null);
		mFloatingInputWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mFloatingInputWindow.setContentView(mInputContainer);

		return mCandidatesContainer;
	}

	public void dissmissInputWindow() {
		// Does nothing before onCreateCandidatesView has built the window or when it is already
		// closed.
		if (mFloatingInputWindow != null && mFloatingInputWindow.isShowing()) {

			mFloatingInputWindow.dismiss();
		}
	}

	private LinearLayout mInputContainer;
	private TextView mInputTextView;
	private PopupWindow mFloatingInputWindow;

	public void showInputWindow(int state) {
		// Anchors the digit window to the keyboard's position: state 0 stacks it above the
		// floating and candidate windows, e.g. keyboard top 800 with heights 40, 30 and 60 gives y
		// = 670; any other state puts it right above the keyboard at y = 760.
		mInputContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mFloatingInputWindow.setWidth(mInputContainer.getMeasuredWidth());
		mFloatingInputWindow.setHeight(mInputContainer.getMeasuredHeight());

		int mParentLocation[] = new int[2];
		mSkbContainer.getLocationInWindow(mParentLocation);

		// 数字
		if (state == 0) {

			mFloatingInputWindow.showAtLocation(mSkbContainer, Gravity.NO_GRAVITY,
					mParentLocation[0], mParentLocation[1]
							- mFloatingInputWindow.getHeight()
							- mFloatingWindow.getHeight()
							- mCandidatesContainer.getHeight());

		} else {
			// 无候选词
			mFloatingInputWindow.showAtLocation(mSkbContainer, Gravity.NO_GRAVITY,
					mParentLocation[0], mParentLocation[1]
							- mFloatingInputWindow.getHeight());

		}
	}

	public void readCandidatesText() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "readCandidatesText.");
		// The one-shot prefix from getCandPreText is passed first so a mode change is announced
		// once; pinyin candidates are spelled, words are read.
		String candidates = getCurrentCandidateText();
		if (null != candidates) {
			AccessibilityUtils.getInstance()
					.setCandPreText(mDecInfo.getCandPreText());
			if (mDecInfo.getShowPinyinCand()) {
				AccessibilityUtils.getInstance().speakPinyin(candidates);
			} else {
				AccessibilityUtils.getInstance().speakCandidatesWord(candidates);
			}
		}
	}

	public void readCandidatesText(int index) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "readCandidatesText. index:" + index);
		// Same as readCandidatesText() but for a given candidate id instead of the highlighted
		// one.
		String candidates = getCandidateText(index);
		if (null != candidates) {
			AccessibilityUtils.getInstance()
					.setCandPreText(mDecInfo.getCandPreText());
			if (mDecInfo.getShowPinyinCand()) {
				AccessibilityUtils.getInstance().speakPinyin(candidates);
			} else {
				AccessibilityUtils.getInstance().speakCandidatesWord(candidates);
			}

		}
	}

	public void responseSoftKeyEvent(SoftKey sKey) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "responseSoftKeyEvent");
		if (null == sKey) {
			return;
		}

		final InputConnection ic = getCurrentInputConnection();
		if (null == ic) {
			return;
		}

		// Label and description are kept for the spoken hints in onKeyUp.
		int keyCode = sKey.getKeyCode();
		mDes = sKey.getKeyDescription();
		mLabel = sKey.getKeyLabel();

		// Any soft key other than buttons 1 to 9 and delete ends an mIsBf digit sequence.
		if (mIsBf
				&& (!(keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_9))
				&& keyCode != KeyEvent.KEYCODE_DEL) {
			mPinYinTools.clearNumber();
			dissmissInputWindow();
		}

		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			AccessibilityUtils.getInstance().makeNotificationSound();
		}

		// Key-code keys that processFunctionKeys handles stop here, before the sticky-keyboard
		// step at the end.
		if (sKey.isKeyCodeKey() && processFunctionKeys(keyCode, true)) {
			return;
		}

		// 用户定义按键
		if (sKey.isUserDefKey()) {
			// User-defined keys send only an up event through onKeyUp, which speaks their hint for
			// negative codes; then the mode switches unless the key is the null key, and the go-on
			// key restarts listening instead.
			KeyEvent eUp = new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0,
					0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
			onKeyUp(keyCode, eUp);
			if (mInputModeSwitcher.isDefNullKey(keyCode))
				return;

			if (mInputModeSwitcher.isSpeechGoOnKey(keyCode)) {
				// 暂停听写or继续听写

				startSpeech();

				return;
			}

			updateIcon(mInputModeSwitcher.switchModeForUserKey(keyCode));
			resetToIdleState(false);
			mSkbContainer.updateInputMode();

			if (mInputModeSwitcher.isSpeechSkb()) {
				startSpeech();
			}

			dismissCandidateWindow();

			AccessibilityUtils.getInstance().makeNotificationSound();
			return;
		}

		if (sKey.isKeyCodeKey()) {
			// Other key-code keys replay as a down and up pair flagged FLAG_SOFT_KEYBOARD, so they
			// pass processKey's hardware English check; the down only probes and the up acts.
			KeyEvent eDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode,
					0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
			KeyEvent eUp = new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0,
					0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
			onKeyDown(keyCode, eDown);
			onKeyUp(keyCode, eUp);
		} else if (sKey.isUniStrKey()) {
			// String keys: an apostrophe during spelling is added as a separator; any other string
			// first commits the pending sentence or composing text, then itself, and resets.
			boolean kUsed = false;
			String keyLabel = sKey.getKeyLabel();
			if (mInputModeSwitcher.isChineseTextWithSkb()
					&& (ImeState.STATE_INPUT == mImeState || ImeState.STATE_COMPOSING == mImeState)
					&& mDecInfo.imeGetOrigianlSplStrLen() > 0
					&& keyLabel.length() == 1) {
				char ch = keyLabel.charAt(0);
				if ('\'' == ch) {
					processSurfaceChange(ch, 0);
					kUsed = true;
				}
			}

			if (!kUsed) {
				if (ImeState.STATE_INPUT == mImeState) {
					commitResultText(mDecInfo
							.getCurrentFullSent(mCandidatesContainer
									.getActiveCandiatePos()));
				} else if (ImeState.STATE_COMPOSING == mImeState) {
					commitResultText(mDecInfo.getComposingStr());
				}
				commitResultText(keyLabel);
				resetToIdleState(false);
				dismissCandidateWindow();
			}
		}

		// A non-sticky keyboard returns to the previous layout after each key.
		if (!mSkbContainer.isCurrentSkbSticky()) {
			updateIcon(mInputModeSwitcher.requestBackToPreviousSkb());
			resetToIdleState(false);
			mSkbContainer.updateInputMode();
		}
	}

	private void showCandidateWindow(boolean showComposingView) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "Candidates window is shown. Parent = " + mCandidatesContainer);

		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendGestureRequestEvent();
		}
		setCandidatesViewShown(true);
		if (null != mSkbContainer) {
			mSkbContainer.requestLayout();
		}

		// Without a candidate bar nothing can be shown, so the state is reset.
		if (null == mCandidatesContainer) {
			resetToIdleState(false);
		} else {
			updateComposingText(showComposingView);
			// Pinyin candidates reopen at the saved page and highlight, word candidates at page 0;
			// the highlight is off in composing state.
			if (mDecInfo.getShowPinyinCand()) {
				mCandidatesContainer.showCandidates(mDecInfo,
						(ImeState.STATE_COMPOSING == mImeState) ? false : true,
						mLastPinyinCandPageId, mLastPinyinActiveCandId);
			} else {
				mCandidatesContainer.showCandidates(mDecInfo,
						(ImeState.STATE_COMPOSING == mImeState) ? false : true,
						0, 0);
			}

			// The floating composing window is placed by PopupTimer after a post, once layout has
			// run.
			mFloatingWindowTimer.postShowFloatingWindow();

		}
	}

	private void dismissCandidateWindow() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "Candidates window is to be dismissed");
		// Exceptions from closing the popup are logged and ignored so the candidates view is still
		// hidden.
		if (mCandidatesContainer != null) {
			try {
				mFloatingWindowTimer.cancelShowing();
				mFloatingWindow.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Fail to show the PopupWindow.");
			}
			if (!mCanMoveEditorCursor) {
				mAsblyUtils.sendCancelGestureEvent();
			}
			setCandidatesViewShown(false);
			if (null != mSkbContainer && mSkbContainer.isShown()) {
				mSkbContainer.toggleCandidateMode(false);
			}
		}
	}

	private void resetCandidateWindow() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "Candidates window is to be reset");
		// Unlike dismissCandidateWindow this also clears the cached candidates, and redraws the
		// bar empty when it is still shown instead of hiding it.
		if (mCandidatesContainer != null) {
			try {
				mFloatingWindowTimer.cancelShowing();
				mFloatingWindow.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Fail to show the PopupWindow.");
			}
			if (null != mSkbContainer && mSkbContainer.isShown()) {
				mSkbContainer.toggleCandidateMode(false);
			}

			mDecInfo.resetCandidates();

			if (null != mCandidatesContainer && mCandidatesContainer.isShown()) {
				showCandidateWindow(false);
			}
		}
	}

	private void updateIcon(int iconId) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "updateIcon iconId:" + iconId);
		// Positive ids show that status icon; zero or negative hide it.
		if (iconId > 0) {
			showStatusIcon(iconId);
		} else {
			hideStatusIcon();
		}
	}

	@Override
	public View onCreateInputView() {
		if (mEnvironment.needDebug()) {
			Log.d(TAG, "onCreateInputView.");
		}
		// The keyboard gets the service, the mode switcher and the keyboard gesture detector,
		// whose listener does not turn pages.
		mSkbContainer = (SkbContainer) getLayoutInflater().inflate(
				R.layout.skb_container, null);
		mSkbContainer.setService(this);
		mSkbContainer.setInputModeSwitcher(mInputModeSwitcher);
		mSkbContainer.setGestureDetector(mGestureDetectorSkb);

		return mSkbContainer;
	}

	@Override
	public void onStartInput(EditorInfo editorInfo, boolean restarting) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onStartInput inputType:" + editorInfo.inputType
					+ "imeOptions:" + editorInfo.imeOptions + " Restarting:"
					+ restarting);

		// Chooses the hardware-keyboard mode for the new editor and returns to idle.
		updateIcon(mInputModeSwitcher.requestInputWithHkb(editorInfo));

		resetToIdleState(false);
	}

	@Override
	public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onStartInputView inputType: " + editorInfo.inputType
					+ "imeOptions:" + editorInfo.imeOptions + " Restarting:"
					+ restarting);

		updateIcon(mInputModeSwitcher.requestInputWithSkb(editorInfo));

		resetToIdleState(false);
		// initIM runs after the soft-keyboard mode is chosen, so the engine matches the new
		// layout.
		initIM();
		mSkbContainer.updateInputMode();

		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendCancelGestureEvent();
		}
		AccessibilityUtils.getInstance().sendInputmethodOnEvent();
		setCandidatesViewShown(false);

		// When cursor gestures are allowed, they are requested only for editors with a nonzero
		// input type and nonzero options.
		if (this.mCanMoveEditorCursor && editorInfo.inputType != 0
				&& editorInfo.imeOptions != 0) {
			mAsblyUtils.sendGestureRequestEvent();
		}

		// The hot dictionary checks for an update each time a view starts; onFinishInputView
		// cancels its timer and releases it.
		HotDictUpdate.getInstance(this).checkAutoUpdate();

		if (!mInputModeSwitcher.isChineseWithHkb()
				&& mInputModeSwitcher.isEnglishWithHkb()) {
		}
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onFinishInputView. finishingInput: " + finishingInput);

		if (mIsBf) {
			Log.e(TAG, "消失");
			mPinYinTools.clearNumber();
			dissmissInputWindow();
		}

		// The engine is reset too, so the next onStartInputView starts it clean through initIM.
		resetToIdleState(false);
		resetIM();

		// 隐藏输入法时，设置自动更新定时器失效
		HotDictUpdate.cancelUpdateDictTimer();
		HotDictUpdate.releaseInstance();
		AccessibilityUtils.getInstance().sendInputmethodOffEvent();
		if (mEnvironment.needDebug())
			Log.d(TAG, "onFinishInputView. mCanMoveEditorCursor: "
					+ mCanMoveEditorCursor);
		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendCancelGestureEvent();
		}
		stopSpeech();
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onFinishInput() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onFinishInput.");
		resetToIdleState(false);
		super.onFinishInput();

	}

	@Override
	public void onFinishCandidatesView(boolean finishingInput) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onFinishCandidateView.");
		// Ending the candidates view drops any spelling and sends the input-method-off event.
		resetToIdleState(false);
		mAsblyUtils.sendInputmethodOffEvent();

		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendCancelGestureEvent();
		}
		super.onFinishCandidatesView(finishingInput);
	}

	@Override
	public void onStartCandidatesView(EditorInfo info, boolean restarting) {
		// Mirrors onFinishCandidatesView with the on event and the gesture request.
		mAsblyUtils.sendInputmethodOnEvent();

		if (!this.mCanMoveEditorCursor) {
			mAsblyUtils.sendGestureRequestEvent();
		}

		if (mEnvironment.needDebug())
			Log.d(TAG, "onStartCandidatesView.");
		super.onStartCandidatesView(info, restarting);
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onDisplayCompletions.");
		// App completions take the bar only in fullscreen mode with the keyboard shown, and in
		// Chinese text only while idle or predicting.
		if (isFullscreenMode() && null != completions && completions.length > 0
				&& null != mSkbContainer && mSkbContainer.isShown()) {
			if (!mInputModeSwitcher.isChineseText()
					|| ImeState.STATE_IDLE == mImeState
					|| ImeState.STATE_PREDICT == mImeState) {
				mImeState = ImeState.STATE_APP_COMPLETION;
				mDecInfo.prepareAppCompletions(completions);
				showCandidateWindow(false);
			}
		}
	}

	private void onChoiceTouched(int activeCandNo) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onChoiceTouched. activeCandNo:" + activeCandNo);
		// Composing returns to input; input or prediction chooses the touched candidate;
		// app-completion commits the matching CompletionInfo and resets, even when the index is
		// out of range.
		if (mImeState == ImeState.STATE_COMPOSING) {
			changeToStateInput(true);
		} else if (mImeState == ImeState.STATE_INPUT
				|| mImeState == ImeState.STATE_PREDICT) {
			chooseCandidate(activeCandNo);
		} else if (mImeState == ImeState.STATE_APP_COMPLETION) {
			if (mDecInfo.mAppCompletions != null && activeCandNo >= 0
					&& activeCandNo < mDecInfo.mAppCompletions.length) {
				CompletionInfo ci = mDecInfo.mAppCompletions[activeCandNo];
				if (ci != null) {
					InputConnection ic = getCurrentInputConnection();
					ic.commitCompletion(ci);
				}
			}
			resetToIdleState(false);
		}
	}

	@Override
	public void requestHideSelf(int flags) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "requestHideSelf. flags:" + flags);
		// Candidate and keyboard popups close before the window is hidden.
		dismissCandidateWindow();
		if (mSkbContainer != null && mSkbContainer.isShown()) {
			mSkbContainer.dismissPopups();
		}
		super.requestHideSelf(flags);
	}

	public void showOptionsMenu() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "showOptionsMenu");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.logo);
		builder.setNegativeButton(android.R.string.cancel, null);
		CharSequence itemSettings = getString(R.string.ime_settings_activity_name);
		// Framework string resource for the input method picker item.
		CharSequence itemInputMethod = getString(getResources().getIdentifier(
				"inputMethod", "string", "android"));
		builder.setItems(new CharSequence[] { itemSettings, itemInputMethod },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int position) {
						di.dismiss();
						switch (position) {
						case 0:
							launchSettings();
							break;
						case 1:
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.showInputMethodPicker();
							break;
						}
					}
				});
		builder.setTitle(getString(R.string.ime_name));
		mOptionsDialog = builder.create();
		// The dialog is attached to the keyboard window's token, so it needs mSkbContainer to be
		// in a window; item 0 opens settings, item 1 the system input method picker.
		Window window = mOptionsDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = mSkbContainer.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mOptionsDialog.show();
	}

	private void launchSettings() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "launchSettings");
		Intent intent = new Intent();
		intent.setClass(PinyinIME.this, SettingsActivity.class);
		// NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public View getCandidatesContainer() {
		return mCandidatesContainer;
	}

	public void onInputmethodGesture(int id) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onInputmethodGesture id:" + id);

		// Gestures go to the candidate bar only while it is shown.
		if (mCandidatesContainer != null && mCandidatesContainer.isShown()) {
			mCandidatesContainer.onInputmethodGesture(id);
		} else if (mCanMoveEditorCursor) {
		}
	}

	private void moveInputCursor(int id) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}

		ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
		if (et == null || et.text == null) {
			return;
		}
		final int length = et.text.length();
		switch (id) {
		case 4:
			// Move the cursor one character to the right.
			if (et.selectionStart == length) {
				mAsblyUtils.speak(getString(R.string.input_move_cursor_end));
			} else if (et.selectionStart >= 0 && et.selectionStart < length) {
				CharSequence cs = ic.getTextBeforeCursor(1, 0);
				ic.setSelection(et.selectionStart + 1, et.selectionStart + 1);
				if (cs != null && cs.length() > 0) {
					mAsblyUtils.speakEditorText(cs);
				}
			}
			break;
		case 3:
			// Move the cursor one character to the left.
			if (et.selectionStart == 0) {
				mAsblyUtils.speak(getString(R.string.input_move_cursor_home));
			} else if ((et.selectionStart > 0)
					&& (et.selectionStart <= length)) {
				ic.setSelection(et.selectionStart - 1, et.selectionStart - 1);

				CharSequence cs = ic.getTextBeforeCursor(1, 0);

				if (cs != null && cs.length() > 0) {
					mAsblyUtils.speakEditorText(cs.subSequence(0, 1));
				} else {
					mAsblyUtils.speak(getString(R.string.input_move_cursor_home));
				}
			}
			break;
		}
	}

	private int convertShuangpinType(int Type) {
		// TYPE_CLOSE and any unknown type reach the default and end at VAL_DOUBLE_INPUT_CLOSE.
		switch (Type) {
		case TYPE_SOGOU:
			return VAL_DOUBLE_INPUT_SOGOU;
		case TYPE_ABC:
			return VAL_DOUBLE_INPUT_ABC;
		case TYPE_XIAOHE:
			return VAL_DOUBLE_INPUT_XIAOHE;
		case TYPE_ZIGUANG:
			return VAL_DOUBLE_INPUT_PURPLE;
		case TYPE_PINYINJIAJIA:
			return VAL_DOUBLE_INPUT_PINYIN;
		case TYPE_ZIRANMA:
			return VAL_DOUBLE_INPUT_NATURALCODE;
		case TYPE_MICROSOFT:
			return VAL_DOUBLE_INPUT_MICROSOFT;
		default:
			assert (false);
			break;
		}
		return VAL_DOUBLE_INPUT_CLOSE;
	}

	public void initIM() {
		// Keyboard mode follows the phone or QWERTY layout and the Shuangpin setting.
		int imeType = IMEInterface.IME_TYPE_PINYIN;
		int keyboardMode;

		if (mInputModeSwitcher.isChinesePhoneSkb()) {
			if (Settings.isShuangpinMode()) {
				keyboardMode = IMEInterface.IME_KEYBOARD_SP_PHONE;
			} else {
				keyboardMode = IMEInterface.IME_KEYBOARD_PHONE;
			}
		} else {
			if (Settings.isShuangpinMode()) {
				keyboardMode = IMEInterface.IME_KEYBOARD_SP_QWERTY;
			} else {
				keyboardMode = IMEInterface.IME_KEYBOARD_QWERTY;
			}
		}

		if (mEnvironment.needDebug())
			Log.d(TAG, "initIM imeType:" + imeType + " keyboardMode:"
					+ keyboardMode);

		if (Settings.getPrediction()) {
			mIMEInterface.setParameter(IMEInterface.IME_PARAM_PREDICTION,
					IMEInterface.IME_PREDICTION_UNLIMITED);
		}

		mIMEInterface.setHardHBEnable(false);

		// mIsBf then overrides whatever mode was chosen with plain QWERTY, matching the letters
		// handleByBF replays.
		if (mIsBf) {
			keyboardMode = IMEInterface.IME_KEYBOARD_QWERTY;
		}

		// The mode is set before the Shuangpin type, and the prediction parameter is set only when
		// prediction is enabled.
		int mode = IMEInterface.makeIMEMode(keyboardMode, imeType);
		mIMEInterface.setMode(mode);

		mIMEInterface.saveUserDict();

		if (Settings.isShuangpinMode()) {
			mIMEInterface.setdouleinputtype(convertShuangpinType(Settings
					.getShuangpinMode()));
		}
	}

	public void resetIM() {
		mIMEInterface.reset();
	}

	private void updateLastPinyinCandInfo() {
		// Saved when a pinyin candidate is chosen, so the pinyin list can reopen at the same page
		// and highlight.
		if (null != mCandidatesContainer) {
			mLastPinyinCandPageId = mCandidatesContainer.getCurrentPage();
			mLastPinyinActiveCandId = mCandidatesContainer.getActiveCandiateId();
		} else {
			mLastPinyinCandPageId = 0;
			mLastPinyinActiveCandId = 0;
		}
	}

	private void resetLastPinyinCandInfo() {
		mLastPinyinCandPageId = 0;
		mLastPinyinActiveCandId = 0;
	}

	private SpeechRecognizer mSpeech = null;
	private SpeechListener mSpeechListener = null;
	/**
	 * True between startSpeechBind and stopSpeechBind; SpeechListener ignores errors outside that
	 * window.
	 */
	private boolean mIsSpeechListenerStart = false;
	private Thread mRecogniseThread = null;
	private boolean isStop = true;
	private Toast mToast = null;
	/**
	 * Nothing in this class sets it true, so the events guarded by its negation are sent.
	 */
	private boolean mCanMoveEditorCursor = false;

	public boolean checkRecognizeAvaible() {
		return SpeechUtil.checkRecognizeAvaible(this);
	}

	private void playRecogniseAnimation() {
		this.isStop = false;
		if ((this.mRecogniseThread != null) && this.mRecogniseThread.isAlive()) {
			resetRecogniseAnimation();
		}
		// The thread posts steps 1 to 6 to mRecogniseHandler every 200 ms, cycling until isStop is
		// set.
		this.mRecogniseThread = new Thread() {
			public void run() {
				while (true) {
					for (int nLoop = 1; nLoop < 7; nLoop++) {
						if (PinyinIME.this.isStop)
							return;
						PinyinIME.this.mRecogniseHandler.sendEmptyMessage(nLoop);
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		this.mRecogniseThread.start();
	}

	private void stopRecogniseAnimation() {
		// Stops the loop and posts -1, which mRecogniseHandler turns into wave state 0.
		this.isStop = true;
		this.mRecogniseThread = null;
		this.mRecogniseHandler.sendEmptyMessage(-1);
	}

	private void resetRecogniseAnimation() {
		this.isStop = true;
		this.mRecogniseThread = null;
	}

	private void enableGoOnButton() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "enableGoOnButton");
		// Enabling and disabling act on the same toggle state from the mode switcher.
		int iState = mInputModeSwitcher.getToggleStateGoOnEnable();
		mSkbContainer.enableToggleState(iState);
	}

	private void disableGoOnButton() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "disableGoOnButton");
		int iState = mInputModeSwitcher.getToggleStateGoOnEnable();
		mSkbContainer.disableToggleState(iState);
	}

	private Handler mRecogniseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the thread that created the service, so the animation thread never touches
			// the keyboard view directly; negative codes show wave 0, others the connect step.
			if (msg.what < 0) {
				int iState = mInputModeSwitcher.getToggleStateWave(0);
				mSkbContainer.enableToggleState(iState);
			} else {
				int iState = mInputModeSwitcher.getToggleStateConnect(msg.what);
				mSkbContainer.enableToggleState(iState);
			}
		}

	};

	private String getErrorMsg(int error) {
		// ERROR_CLIENT and unlisted codes give an empty string, which onError does not show.
		String strMsg = "";

		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO: // 录音失败
			strMsg = this.getString(R.string.error_audio);
			break;
		case SpeechRecognizer.ERROR_CLIENT: // 客户端错误
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: // 权限错误
			strMsg = this.getString(R.string.error_permission);
			break;
		case SpeechRecognizer.ERROR_NETWORK: // 网络连接错误
			strMsg = this.getString(R.string.error_network);
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: // 连接超时
			strMsg = this.getString(R.string.error_network_timeout);
			break;
		case SpeechRecognizer.ERROR_SERVER: // 服务器错误
			strMsg = this.getString(R.string.error_server);
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: // 录音超时：录音数据为空
			strMsg = this.getString(R.string.error_speech_timeout);
			break;
		case SpeechRecognizer.ERROR_NO_MATCH: // 没匹配到，返回结果的数组为0
			strMsg = this.getString(R.string.error_no_match);
			break;
		}

		return strMsg;
	}

	// 开始语音识别
	public void startSpeech() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "startSpeech");

		// 播放音效
		playBeep();

		// The go-on button stays disabled until onError or onResults enables it again.
		disableGoOnButton();

		if ((this.mRecogniseThread != null) && this.mRecogniseThread.isAlive()) {
			resetRecogniseAnimation();
		}
		startSpeechBind();
	}

	// 结束语音识别
	public void stopSpeech() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "stopSpeech");
		stopSpeechBind();
		// The tone generator is released here and recreated by playBeep on next use.
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}

	private void startSpeechBind() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "startSpeechBind");

		// The listener is attached on every start; the intent only names this package as caller.
		this.mSpeech.setRecognitionListener(this.mSpeechListener);
		Intent intent = new Intent();
		intent.putExtra("calling_package", this.getPackageName());
		this.mSpeech.startListening(intent);
		mIsSpeechListenerStart = true;
	}

	private void stopSpeechBind() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "stopSpeechBind");

		// The start flag is cleared before cancel, so errors reported by cancelling are ignored by
		// onError.
		this.mIsSpeechListenerStart = false;
		this.mSpeech.cancel();
		this.mSpeech.stopListening();
	}

	private final class SpeechListener implements RecognitionListener {

		/**
		 * commitedText collects results; isBegin records that speech began, so onError re-enables
		 * the go-on button only then.
		 */
		StringBuilder commitedText = new StringBuilder();
		boolean isBegin = false;

		public void onBeginningOfSpeech() {
			if (mEnvironment.needDebug()) {
				Log.d(TAG, "[onBeginningOfSpeech]");
			}
			disableGoOnButton();
			isBegin = true;
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "[onEndOfSpeech]");
			// The animation and beep mark that recognition of the captured speech is running.
			playRecogniseAnimation();
			playBeep();
		}

		public void onError(int error) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "[onError]");
			// Errors arriving after stopSpeechBind are ignored.
			if (!mIsSpeechListenerStart) {
				return;
			}

			if (isBegin) {
				enableGoOnButton();
				isBegin = false;
			}

			stopRecogniseAnimation();
			commitedText.delete(0, commitedText.length());
			if (mToast != null) {
				String error_msg = getErrorMsg(error);
				if (error_msg != null && error_msg.length() > 0) {
					mToast.setText(error_msg);
					mToast.show();
				}
			}
		}

		public void onEvent(int eventType, Bundle params) {
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onReadyForSpeech(Bundle params) {
			if (mEnvironment.needDebug()) {
				Log.d(TAG, "[onReadyForSpeech]");
			}
		}

		public void onResults(Bundle results) {
			if (mEnvironment.needDebug()) {
				Log.d(TAG, "[onResults]");
			}

			// Only the top result is taken; an empty result while listening shows the retry toast,
			// otherwise the text is committed and broadcast to PERMISSION_INPUT holders.
			ArrayList<String> rsts = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			if (rsts != null && !rsts.isEmpty()) {

				commitedText.append(rsts.get(0));

			}
			if (commitedText.length() <= 0 && mIsSpeechListenerStart) {
				mToast.setText(R.string.speech_error_try_again);
				mToast.show();
			} else {
				commitResultText(commitedText.toString());

				// 通知语音朗读
				Intent intent = new Intent("com.lorvitro.inputmethod.SPEAK_TEXT");
				intent.putExtra("text", commitedText.toString());
				sendBroadcast(intent, PERMISSION_INPUT);
			}

			// Cleared so each session commits only its own result.
			commitedText.delete(0, commitedText.length());

			enableGoOnButton();
			stopRecogniseAnimation();

			isBegin = false;
		}

		public void onRmsChanged(float rmsdB) {

			if (mEnvironment.needDebug()) {
				Log.d(TAG, "[onRmsChanged]" + rmsdB);
			}
			// Levels map to wave states in 5 dB bands: 0 gives 1, (0, 5] gives 2, up to above 30
			// giving 8; e.g. 12 dB falls in (10, 15] and gives 4. Negative values keep state 1.
			int iState = mInputModeSwitcher.getToggleStateWave(1);
			if (rmsdB == 0) {
				iState = mInputModeSwitcher.getToggleStateWave(1);
			} else if (rmsdB > 0 && rmsdB <= 5) {
				iState = mInputModeSwitcher.getToggleStateWave(2);
			} else if (rmsdB > 5 && rmsdB <= 10) {
				iState = mInputModeSwitcher.getToggleStateWave(3);
			} else if (rmsdB > 10 && rmsdB <= 15) {
				iState = mInputModeSwitcher.getToggleStateWave(4);
			} else if (rmsdB > 15 && rmsdB <= 20) {
				iState = mInputModeSwitcher.getToggleStateWave(5);
			} else if (rmsdB > 20 && rmsdB <= 25) {
				iState = mInputModeSwitcher.getToggleStateWave(6);
			} else if (rmsdB > 25 && rmsdB <= 30) {
				iState = mInputModeSwitcher.getToggleStateWave(7);
			} else if (rmsdB > 30) {
				iState = mInputModeSwitcher.getToggleStateWave(8);
			}

			mSkbContainer.enableToggleState(iState);
		}
	}

	private ToneGenerator mToneGenerator = null;

	private void playBeep() {
		// Created lazily at volume 100 on the system stream.
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		}
		if (mToneGenerator != null) {
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
	}

	@Override
	public void onViewClicked(boolean focusChanged) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onViewClicked focusChanged:" + focusChanged);
		super.onViewClicked(focusChanged);
	}

	// The system sets the candidates' area as the candidates were when the window first showed,
	// and keeps it so; the area is therefore never hidden, and empty with nothing to choose.
	@Override
	public int getCandidatesHiddenVisibility() {
		return View.VISIBLE;
	}

	@Override
	public boolean onEvaluateInputViewShown() {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onEvaluateInputViewShown");
		return super.onEvaluateInputViewShown();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mEnvironment.needDebug())
			Log.d(TAG, "onTrackballEvent");
		return super.onTrackballEvent(event);
	}

	private void checkDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (imei != null && !imei.equals("")) {
			AmtQuery amtQuery = new AmtQuery();
			String[] projection = { "imei" };
			String[] selArgs = { imei };
			try {
				amtQuery.queryDataWithImg(this, "device", projection, "imei=?",
						selArgs, null, null, new AmtInformationCallback() {
							@Override
							public void onFailure(AmtException amtException) {
								Log.i(TAG, "AmtException:" + amtException.toString());
								if (getSavedState() == STATE_FAIL) {
									mHandler.sendMessage(mHandler.obtainMessage(0));
								}
							}

							@Override
							public void onReceiveData(
									ArrayList<HashMap<String, Object>> dataList) {
								if (dataList == null) {
									Log.i(TAG, "amtObjectList is null");
								} else if (dataList.isEmpty()) {
									mHandler.sendMessage(mHandler.obtainMessage(0));
								} else {
									setSavedState(STATE_SUCCESS);
								}
							}

							@Override
							public void onSuccess(Object object) {
							}
						});
			} catch (AmtException e) {
				e.printStackTrace();
			}
		} else if (getSavedState() == STATE_FAIL) {
			mHandler.sendMessage(mHandler.obtainMessage(0));
		}
	}

	public boolean isConnectingToInternet() {
		// Returns true when any network reported by the connectivity service is connected; false
		// when the service or its list is unavailable.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int getSavedState() {
		// Reads the stored check state from a private preference file, defaulting to STATE_INIT.
		return getSharedPreferences("renzheng", Context.MODE_PRIVATE).getInt("state", STATE_INIT);
	}

	private void setSavedState(int state) {
		SharedPreferences preferences = getSharedPreferences("renzheng", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("state", state);
		editor.commit();
	}

	private void delShortcutToDesktop() {
		// Asks the launcher to remove the settings shortcut identified by its name, its target
		// activity and its icon.
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.ime_settings_activity_name_fx));
		String appClass = "com.android.inputmethod.seemore.SettingsActivity";
		ComponentName comp = new ComponentName(getPackageName(), appClass);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.logo));
		sendBroadcast(intent);
	}

	private void setShortcutDeleted(boolean flag) {
		// Uses commit, so the flag is written before onCreate continues.
		SharedPreferences sp = getSharedPreferences("fxFlag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("flag", flag);
		editor.commit();
	}

	private boolean isShortcutDeleted() {
		return getSharedPreferences("fxFlag", Context.MODE_PRIVATE).getBoolean("flag", false);
	}

	// /////////////////////////////////////////////////////////////////////////////

	/*
	 * 应用窗口信息
	 */
	private int mStatus;

	// /////////////////////////////////////////////////////////////////////////////

	/*
	 * 监听用户选定按键 确定用户选定按键后回调该接口
	 */
	public class ChoiceNotifier extends Handler implements CandidateViewListener {
		/**
		 * Candidate bar callbacks: taps with a non-negative id go to onChoiceTouched; left and
		 * right swipes leave composing state and turn pages, left forward and right backward.
		 */
		PinyinIME mIme;

		ChoiceNotifier(PinyinIME ime) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "ChoiceNotifier()");
			mIme = ime;
		}

		public void onClickChoice(int choiceId) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "onClickChoice choiceId:" + choiceId);
			if (choiceId >= 0) {
				mIme.onChoiceTouched(choiceId);
			}
		}

		public void onToLeftGesture() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "onToLeftGesture");
			if (ImeState.STATE_COMPOSING == mImeState) {
				changeToStateInput(true);
			}
			mCandidatesContainer.pageForward(true, false);
		}

		public void onToRightGesture() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "onToRightGesture");
			if (ImeState.STATE_COMPOSING == mImeState) {
				changeToStateInput(true);
			}
			mCandidatesContainer.pageBackward(true, false);
		}

		public void onToTopGesture() {
		}

		public void onToBottomGesture() {
		}
	}

	private class PopupTimer extends Handler implements Runnable {
		/**
		 * postShowFloatingWindow sizes mFloatingWindow and queues run; cancelShowing closes it and
		 * drops a queued run.
		 */
		private int mParentLocation[] = new int[2];

		void postShowFloatingWindow() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "postShowFloatingWindow");
			mFloatingContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mFloatingWindow.setWidth(mFloatingContainer.getMeasuredWidth());
			mFloatingWindow.setHeight(mFloatingContainer.getMeasuredHeight());
			post(this);
		}

		void cancelShowing() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "cancelShowing");
			if (mFloatingWindow.isShowing()) {
				mFloatingWindow.dismiss();
			}

			removeCallbacks(this);
		}

		@Override
		public void run() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "PopupTimer run");
			// Position is read at run time, after layout, e.g. bar at y 900 with window height 50
			// puts the window at y 850; a showing window is moved instead of shown again.
			mCandidatesContainer.getLocationInWindow(mParentLocation);
			if (mFloatingWindow.isShowing() == false) {
				mFloatingWindow.showAtLocation(mCandidatesContainer,
						Gravity.LEFT | Gravity.TOP, mParentLocation[0],
						mParentLocation[1] - mFloatingWindow.getHeight());
			} else {
				mFloatingWindow.update(mParentLocation[0],
						mParentLocation[1] - mFloatingWindow.getHeight(),
						mFloatingWindow.getWidth(), mFloatingWindow.getHeight());
			}
		}
	}

	public class DecodingInfo {

		/**
		 * isSplStrFull treats 27 composing characters (PY_STRING_MAX - 1) as full.
		 */
		private static final int PY_STRING_MAX = 28;

		/**
		 * Batch sizes requested from the source: 24 in pinyin-candidate view, 32 otherwise.
		 */
		private static final int MAX_PAGE_SIZE_DISPLAY = 32;

		private static final int MAX_PINYIN_PAGE_SIZE_DISPLAY = 24;

		/**
		 * 获取候选内容的触发实例
		 */
		private CandidatesInfo.CandidatesSource mSource;

		/**
		 * 获取候选过滤的触发实例
		 */
		private CandidatesInfo.CandidatesFilter mFilter;

		/**
		 * String to perform decoding.
		 */
		private String mComposingStr;

		/**
		 * Length of the string actually used for decoding.
		 */
		private int mActiveCmpsLen;

		/**
		 * The full sentence user has input.
		 */
		private String mFullSent;

		/**
		 * The length of the fixed part of mFullSent.
		 */
		private int mFixedLen;

		/**
		 * Finished choice is the one user has selected or input directly.When
		 * user is inputting pinyin, finished selection should be empty.
		 */
		private boolean mFinishSelection;

		/**
		 * Available choice list, filled page by page from the candidate source.
		 */
		public List<CharSequence> mCandidatesList = new Vector<CharSequence>();

		/**
		 * The start position of the unfixed candidates for the next page.
		 */
		public Vector<Integer> mPageStart = new Vector<Integer>();

		public Vector<Integer> mCnToPage = new Vector<Integer>();

		/**
		 * Set by prepareDeleteBeforeCursor and consumed by the next refresh, which sends a
		 * backspace to the engine.
		 */
		public boolean mIsDelSpl = false;

		private boolean mIsShowPinyinCand = false;

		/**
		 * One-shot announcement, read and cleared by getCandPreText.
		 */
		private String mCandPreText = null;

		// Offset of mCandidatesList within all candidates of the source.
		public int mGlobalOffset = 0;

		// Set when the candidate source has no more candidates.
		private boolean noNextPage = false;

		/**
		 * Total known candidates; set on each refresh and by checkTotalNum when the source's end
		 * is reached.
		 */
		public int mTotalChoicesNum;

		// Completions supplied by the application.
		private CompletionInfo[] mAppCompletions;

		// When user chooses a candidate, this flag
		// will be used to identify whether we can trigger prediction.
		private boolean mIsCommited = false;

		/**
		 * Output buffer the engine fills in preparePredicts.
		 */
		private char[] mOutputChars = new char[1024];

		public DecodingInfo() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "DecodingInfo()");
		}

		// Check the value for the total num
		private void checkTotalNum() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "checkTotalNum");
			// A null last element marks the end of the source: noNextPage is set, the null removed
			// and the total fixed. E.g. [a, b, null] with offset 0 leaves [a, b], noNextPage true,
			// total 2. An empty list also sets noNextPage.
			int actualListSize = mCandidatesList.size() - 1;
			if ((actualListSize >= 0) && (mCandidatesList.get(actualListSize) != null)) {
				noNextPage = false;
			} else {
				noNextPage = true;
			}
			if ((actualListSize >= 0) && (mCandidatesList.get(actualListSize) == null)) {
				mCandidatesList.remove(actualListSize);
				mTotalChoicesNum = getCandidateSize();
			}
		}

		public int getCandidateSize() {
			// Candidates held plus mGlobalOffset, as adjusted by the addHead and addTail results
			// in preparePage.
			return mCandidatesList.size() + mGlobalOffset;
		}

		public void setFilter(CandidatesInfo.CandidatesFilter fil) {
			mFilter = fil;
		}

		public void setSource(CandidatesInfo.CandidatesSource src) {
			mSource = src;
		}

		/**
		 * Get the composing string.The composing string is the part that contains
		 * spelling characters, and it can be decoded.
		 */
		public String imeGetComposingStr() {
			// Asks the composing source for both parts; with no unconverted spelling left it
			// returns the committed text and sets mIsCommited, which canDoPrediction reports.
			StringBuilder committed = new StringBuilder();
			StringBuilder composing = new StringBuilder();
			mIMEInterface.mComposingSource.updateText(composing, committed);
			String ret;
			if (0 != composing.length()) {
				mIsCommited = false;
				Log.d(TAG, "imeGetComposingStr strComposing:" + composing.toString());
				ret = composing.toString();
			} else {
				mIsCommited = true;
				ret = committed.toString();
			}
			return ret;
		}

		/**
		 * Get the composing string length.The composing string is the part that
		 * contains spelling characters, i.e. unfixed part.
		 */
		public int imeGetComposingStrLen() {
			StringBuilder committed = new StringBuilder();
			StringBuilder composing = new StringBuilder();
			mIMEInterface.mComposingSource.updateText(composing, committed);
			return (0 != composing.length()) ? composing.length() : committed
					.length();
		}

		/**
		 * Get the original spelling string.
		 */
		public String imeGetOrigianlSplStr() {
			// Raw letters as typed, before decoding.
			StringBuilder spl = new StringBuilder();
			mIMEInterface.getInputText(spl);
			return spl.toString();
		}

		/**
		 * Get the length of the original spelling string.
		 */
		public int imeGetOrigianlSplStrLen() {
			StringBuilder spl = new StringBuilder();
			mIMEInterface.getInputText(spl);
			return spl.length();
		}

		public void reset() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "reset");
			// Clears the sentence, spelling and selection state and then the candidate cache.
			mFullSent = "";
			mFixedLen = 0;
			mFinishSelection = false;
			mComposingStr = "";
			mActiveCmpsLen = 0;
			resetCandidates();
		}

		public boolean isCandidatesListEmpty() {
			return (mCandidatesList.size() == 0);
		}

		public boolean isSplStrFull() {
			return (getComposingStr().length() >= (PY_STRING_MAX - 1))
					|| mIMEInterface.mComposingSource.isComposingFull();
		}

		private char convertToPhoneSkb(char keyChar) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "convertToPhoneSkb ch:" + keyChar);
			// On the phone keyboard the first letter of each keypad group becomes its digit, as on
			// a standard keypad (a to 2, d to 3, up to w to 9); every other letter passes through
			// unchanged.
			if (mInputModeSwitcher.isChinesePhoneSkb()) {
				switch (keyChar) {
				case 'a':
					keyChar = '2';
					return keyChar;
				case 'd':
					keyChar = '3';
					return keyChar;
				case 'g':
					keyChar = '4';
					return keyChar;
				case 'j':
					keyChar = '5';
					return keyChar;
				case 'm':
					keyChar = '6';
					return keyChar;
				case 'p':
					keyChar = '7';
					return keyChar;
				case 't':
					keyChar = '8';
					return keyChar;
				case 'w':
					keyChar = '9';
					return keyChar;
				}
			}

			if (mInputModeSwitcher.isChinesePhoneSkb() && mIsBf) {
				switch (keyChar) {
				case 'a':
					keyChar = 'a';
					break;
				case 'b':
					keyChar = 'b';
					break;
				case 'c':
					keyChar = 'c';
					break;
				case 'd':
					keyChar = 'd';
					break;
				case 'e':
					keyChar = 'e';
					break;
				case 'f':
					keyChar = 'f';
					break;
				case 'g':
					keyChar = 'g';
					break;
				case 'h':
					keyChar = 'h';
					break;
				case 'i':
					keyChar = 'i';
					break;
				case 'j':
					keyChar = 'j';
					break;
				case 'k':
					keyChar = 'k';
					break;
				case 'l':
					keyChar = 'l';
					break;
				case 'm':
					keyChar = 'm';
					break;
				case 'n':
					keyChar = 'n';
					break;
				case 'o':
					keyChar = 'o';
					break;
				case 'p':
					keyChar = 'p';
					break;
				case 'q':
					keyChar = 'q';
					break;
				case 'r':
					keyChar = 'r';
					break;
				case 's':
					keyChar = 's';
					break;
				case 't':
					keyChar = 't';
					break;
				case 'u':
					keyChar = 'u';
					break;
				case 'v':
					keyChar = 'v';
					break;
				case 'w':
					keyChar = 'w';
					break;
				case 'x':
					keyChar = 'x';
					break;
				case 'y':
					keyChar = 'y';
					break;
				case 'z':
					keyChar = 'z';
					break;
				}
			}
			return keyChar;
		}

		public void addSplChar(char ch, boolean reset) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "addSplChar ch:" + ch + " reset:" + reset);
			// reset true clears and reinitialises the engine first so the character starts a new
			// spelling; false appends to the current one.
			if (reset) {
				resetIM();
				initIM();
			}

			mStatus = mIMEInterface.handleInput(convertToPhoneSkb(ch), mIsJianPin);
		}

		public void prepareDeleteBeforeCursor() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "prepareDeleteBeforeCursor");
			mIsDelSpl = true;
		}

		public void setShowPinyinCand(boolean b) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "setShowPinyinCand b=" + b);
			// Only a real change sets the announcement: entering uses pinyin_cand_entry, leaving
			// text_cand_exit.
			if (b != mIsShowPinyinCand) {
				mIsShowPinyinCand = b;
				if (mIsShowPinyinCand) {
					mCandPreText = PinyinIME.this
							.getString(R.string.pinyin_cand_entry);
				} else {
					mCandPreText = PinyinIME.this
							.getString(R.string.text_cand_exit);
				}
			}
		}

		public boolean getShowPinyinCand() {
			return mIsShowPinyinCand;
		}

		public String getCandPreText() {
			// Returns the pending announcement once; later calls get null until the mode changes
			// again.
			String ret = mCandPreText;
			mCandPreText = null;
			return ret;
		}

		public String getComposingStr() {
			return mComposingStr;
		}

		public int getActiveCmpsLen() {
			return mActiveCmpsLen;
		}

		public String getFullSent() {
			return mFullSent;
		}

		public String getCurrentFullSent(int activeCandPos) {
			String retStr = "";
			try {
				// Joins the fixed prefix with the active candidate, e.g. mFullSent "你好世界",
				// mFixedLen 2 and candidate "时间" give "你好时间"; a bad index or null sentence yields
				// "".
				String tmp = mFullSent.substring(0, mFixedLen);
				retStr = tmp + mCandidatesList.get(activeCandPos);
			} catch (Exception e) {
			}

			return retStr;
		}

		public void resetCandidates() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "resetCandidates");

			// mPageStart and mCnToPage restart with a single 0, so page 0 begins at the first
			// candidate.
			mCandidatesList.clear();
			mTotalChoicesNum = 0;
			mPageStart.clear();
			mPageStart.add(0);
			mCnToPage.clear();
			mCnToPage.add(0);
			noNextPage = false;
			mGlobalOffset = 0;
		}

		public boolean candidatesFromApp() {
			return ImeState.STATE_APP_COMPLETION == mImeState;
		}

		public boolean canDoPrediction() {
			return mIsCommited;
		}

		public boolean selectionFinished() {
			return mFinishSelection;
		}

		public void setSelectionFinished(boolean b) {
			mFinishSelection = b;
		}

		// Choose a candidate, and get the new candidate list if it is not a
		// sentence
		// candId: If it is less than 0, only refresh the page, and do not change
		// the current
		// candidate.
		private void chooseDecodingCandidate(int candId) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "chooseDecodingCandidate candId:" + candId
						+ " mImeState:" + mImeState);

			// Prediction choices are left to choosePredictChoice.
			if (ImeState.STATE_PREDICT == mImeState) {
				return;
			}

			// The cache is rebuilt from page 0 on each call.
			resetCandidates();

			int totalChoicesNum = 0;

			if (candId < 0) {
				// A pending delete sends a backspace to the engine before words are reloaded.
				if (mIsDelSpl) {
					mStatus = mIMEInterface.handleInput(KeyCode.KEYCODE_BACKSPACE, mIsJianPin);
					setSource(mIMEInterface.mWordSource);
					preparePage(0);
					totalChoicesNum = getCandidateSize();
					mIsDelSpl = false;
				} else {
					if (getShowPinyinCand()) {
						setSource(mIMEInterface.mCodeSource);
						preparePage(0);
						totalChoicesNum = getCandidateSize();
					} else {
						setSource(mIMEInterface.mWordSource);
						preparePage(0);
						totalChoicesNum = getCandidateSize();
					}
				}
			} else {
				// A pinyin choice selects that spelling and returns to the word list, saving where
				// the pinyin list stood.
				if (getShowPinyinCand()) {
					mStatus = mIMEInterface.handleInput(KeyCode.KEYCODE_SELECT, candId | 0x1000000);
					setShowPinyinCand(false);
					updateLastPinyinCandInfo();
				} else {
					// A word choice first refreshes the engine with the id packed above the low 16
					// bits, e.g. id 3 gives 3 << 16 = 196608 ORed with IME_COMPOSING_TEXT, then
					// selects it.
					mIMEInterface.handleInputNativePublic(KeyCode.KEYCODE_REFRESH,
							(candId << 16) | IMEInterface.IME_COMPOSING_TEXT);

					mIMEInterface.getCandidateInfo(candId, 1);

					mStatus = mIMEInterface.handleInput(KeyCode.KEYCODE_SELECT, candId | 0x10000);
					resetLastPinyinCandInfo();
				}

				setSource(mIMEInterface.mWordSource);
				preparePage(0);
				totalChoicesNum = getCandidateSize();
			}

			updateDecInfoForSearch(totalChoicesNum);
		}

		/*
		 * Update DecodingInfo after the engine has handled the input.
		 * totalChoicesNum : the number of candidates now available.
		 */
		private void updateDecInfoForSearch(int totalChoicesNum) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "updateDecInfoForSearch totalChoicesNum:"
						+ totalChoicesNum);
			// mFullSent becomes the first candidate and mFixedLen the engine's committed length;
			// both feed getCurrentFullSent.
			mTotalChoicesNum = totalChoicesNum;

			mComposingStr = imeGetComposingStr();

			mActiveCmpsLen = mComposingStr.length();

			mFullSent = getCandidate(0);
			mFixedLen = mIMEInterface.mComposingSource.getCommittedLength();
		}

		/*
		 * Choose a candidate in prediction mode.
		 */
		private void choosePredictChoice(int choiceId) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "choosePredictChoice choiceId:" + choiceId);
			// Ignored outside prediction or for ids outside 0 to mTotalChoicesNum - 1.
			if (ImeState.STATE_PREDICT != mImeState || choiceId < 0
					|| choiceId >= mTotalChoicesNum)
				return;

			// The chosen text briefly becomes the only candidate and the fixed sentence; the
			// engine then selects it and the list reloads with the next predictions.
			String tmp = getCandidate(choiceId);

			resetCandidates();
			mCandidatesList.add(tmp);
			mTotalChoicesNum = 1;

			mFullSent = tmp;
			mFixedLen = tmp.length();
			mComposingStr = mFullSent;
			mActiveCmpsLen = mFixedLen;
			mFinishSelection = true;

			mIMEInterface.handleInputNativePublic(KeyCode.KEYCODE_REFRESH,
					(choiceId << 16) | IMEInterface.IME_COMPOSING_TEXT);
			mIMEInterface.getCandidateInfo(choiceId, 1);

			mStatus = mIMEInterface.handleInput(KeyCode.KEYCODE_SELECT, choiceId | 0x10000);

			resetCandidates();
			this.preparePage(0);
			mTotalChoicesNum = getCandidateSize();

		}

		/*
		 * Get the candidate string specified by the id.
		 */
		public String getCandidate(int candId) {
			String retStr = null;
			// Ids are global; subtracting mGlobalOffset gives the list index, and a negative or
			// too large index returns null.
			candId -= mGlobalOffset;

			if (candId >= 0 && candId <= mCandidatesList.size()) {
				retStr = "";
				try {

					retStr = mCandidatesList.get(candId).toString();
				} catch (Exception e) {
					Log.e("candlog", "getCandidate failed");
				}
			}
			return retStr;
		}

		private void getCandidatesForCache() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getCandidatesForCache");
			// Appends up to getMaxPageNum candidates, then trims the end marker and passes the
			// list to the filter.
			if (mSource != null) {
				mSource.insert(mCandidatesList, mCandidatesList.size(),
						getMaxPageNum());
				checkTotalNum();
				if (mFilter != null) {
					mFilter.setCandidates(mCandidatesList);
				}
			}
		}

		public boolean pageReady(int pageNo) {
			boolean retFlag = false;
			if (mEnvironment.needDebug())
				Log.d(TAG, "pageReady pageNo:" + pageNo);

			// Ready once the next page's start is known, e.g. with mPageStart [0, 8] page 0 is
			// ready and page 1 is not.
			if (pageNo >= 0 && mPageStart.size() > (pageNo + 1))
				retFlag = true;
			return retFlag;
		}

		public boolean preparePage(int pageNo, int maxPageNum) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "preparePage pageNo:" + pageNo + " maxPageNum:"
						+ maxPageNum);
			boolean retFlag = false;
			// A known page moves the window: candidates are added at the head when the page starts
			// before mGlobalOffset, at the tail when it ends past getCandidateSize. The last known
			// page fetches a tail batch unless maxPageNum are held or the source ended.
			if (pageNo >= 0 && mPageStart.size() > pageNo) {
				if (mPageStart.size() > (pageNo + 1)) {
					if (mPageStart.elementAt(pageNo) < mGlobalOffset) {
						if (mSource != null) {
							mGlobalOffset -= mSource.addHead(mCandidatesList,
									getMaxPageNum());
							if (mFilter != null) {
								mFilter.setCandidates(mCandidatesList);
							}
						}
					} else if (mPageStart.elementAt(pageNo + 1).intValue() > getCandidateSize()) {
						if (mSource != null) {
							mGlobalOffset += mSource.addTail(mCandidatesList,
									getMaxPageNum());
							checkTotalNum();
							if (mFilter != null) {
								mFilter.setCandidates(mCandidatesList);
							}
						}
					}
					retFlag = true;
				} else {
					if (getCandidateSize() - mPageStart.elementAt(pageNo).intValue() >= maxPageNum) {
						retFlag = true;
					} else {
						if (noNextPage) {
							Log.d(TAG, "noNextPage" + noNextPage);
							retFlag = true;
						} else {
							if (mSource != null) {
								mGlobalOffset += mSource.addTail(mCandidatesList, MAX_PAGE_SIZE_DISPLAY);
								checkTotalNum();
								if (mFilter != null) {
									mFilter.setCandidates(mCandidatesList);
								}
							}
							retFlag = true;
						}
					}
				}
			}
			return retFlag;
		}

		public int getMaxPageNum() {
			// Pinyin-candidate view uses the smaller batch.
			int maxPageNum = getShowPinyinCand() ? MAX_PINYIN_PAGE_SIZE_DISPLAY
					: MAX_PAGE_SIZE_DISPLAY;
			return maxPageNum;
		}

		public boolean preparePage(int pageNo) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "preparePage pageNo:" + pageNo);
			boolean retFlag = false;
			if (pageNo < 0) {
				retFlag = false;
				return retFlag;
			}
			if (mPageStart.size() <= pageNo) {
				retFlag = false;
				return retFlag;
			}

			if (mPageStart.size() > (pageNo + 1)) {
				retFlag = true;
				return retFlag;
			}

			// Unlike the two-argument form this only appends, and returns false when the page
			// start is beyond the list after fetching, e.g. start 40 with 32 candidates.
			if ((mCandidatesList.size() - mPageStart.elementAt(pageNo)) >= getMaxPageNum()) {
				retFlag = true;
			} else {
				getCandidatesForCache();
				if (mPageStart.elementAt(pageNo) >= mCandidatesList.size()) {
					retFlag = false;
					return retFlag;
				}
				if (noNextPage) {
					retFlag = true;
				} else {
					retFlag = true;
				}
			}
			return retFlag;
		}

		/*
		 * Request to prepare predicted words. history : the text before the
		 * cursor; nothing is done when it is null.
		 */
		public void preparePredicts(CharSequence history) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "preparePredicts history:" + history);
			// Null history does nothing; otherwise the engine writes up to 32 predictions into
			// mOutputChars, which splitCandidatesPublic splits into list entries.
			if (null == history) {
				return;
			}

			resetCandidates();

			mTotalChoicesNum = mIMEInterface.getCandidatesNativePublic(
					mOutputChars, MAX_PAGE_SIZE_DISPLAY,
					MAX_PAGE_SIZE_DISPLAY, 2);

			mIMEInterface.splitCandidatesPublic(mOutputChars, mTotalChoicesNum,
					mCandidatesList, getCandidateSize());

			mFinishSelection = false;
		}

		private void prepareAppCompletions(CompletionInfo[] completions) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "prepareAppCompletions");
			resetCandidates();
			// The source is set to null, so paging never fetches more; the candidates are the
			// completion texts in order.
			mAppCompletions = completions;
			setSource(null);
			for (CompletionInfo ci : completions) {
				mCandidatesList.add(ci.getText());
			}
			mTotalChoicesNum = completions.length;
			preparePage(0);

			mFinishSelection = false;
		}

		/*
		 * Get current page size.
		 */
		public int getCurrentPageSize(int currentPage) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getCurrentPageSize currentPage:" + currentPage);
			// E.g. mPageStart [0, 8, 15]: page 1 holds 7, page 2 has no known end and gives 0.
			return mPageStart.size() <= (currentPage + 1) ? 0 : mPageStart
					.elementAt(currentPage + 1)
					- mPageStart.elementAt(currentPage);
		}

		public int getCurrentPageStart(int currentPage) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getCurrentPageStart currentPage:" + currentPage);
			// With mPageStart [0, 8, 15], page 2 starts at 15 and page 3 gives mTotalChoicesNum.
			return mPageStart.size() < (currentPage + 1) ? mTotalChoicesNum
					: mPageStart.elementAt(currentPage);
		}

		// page forward
		public boolean pageForwardable(int currentPage) {
			if (mEnvironment.needDebug()) {
				Log.d(TAG, "pageForwardable currentPage:" + currentPage);
				Log.d(TAG, "pageForwardable mPageStart.size:" + mPageStart.size());
			}
			// Forward is possible once the page end is known, unless that end reaches the total
			// and the source has ended.
			if (mPageStart.size() <= (currentPage + 1))
				return false;

			return ((mPageStart.elementAt(currentPage + 1).intValue() >= mTotalChoicesNum) && noNextPage) ? false
					: true;
		}

		// page backward
		public boolean pageBackwardable(int currentPage) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "pageBackwardable currentPage:" + currentPage);
			return currentPage > 0 ? true : false;
		}

		/**
		 * Return whether the char before the current cursor is a Pinyin
		 * separator.
		 */
		public boolean charBeforeCursorIsSeparator() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "charBeforeCursorIsSeparator");
			return false;
		}

		/**
		 * Get the cursor position based on raw Pinyin string when user chooses to
		 * edit the composing string directly.
		 */
		public int getCursorPosInCmps() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getCursorPosInCmps");
			// Cursor comes straight from the engine's composing source.
			int cursorPos = mIMEInterface.mComposingSource.getCursor();
			return cursorPos;
		}

		/**
		 * Get the cursor position for displaying the composing string.
		 */
		public int getCursorPosInCmpsDisplay() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getCursorPosInCmpsDisplay");
			int cursorPos = getCursorPosInCmps();
			return cursorPos;
		}

		public void moveCursorToEdge(boolean toLeftEnd) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "moveCursorToEdge left" + toLeftEnd);
		}

		public void moveCursor(int keyCode) {
			if (mEnvironment.needDebug())
				Log.d(TAG, "moveCursor offset:" + keyCode);
		}

		public int getFixedLen() {
			if (mEnvironment.needDebug())
				Log.d(TAG, "getFixedLen");
			return mFixedLen;
		}
	}

	/**
	 * Implementations for the listener used to monitor gesture events specified by
	 * users.
	 * 
	 */
	public class OnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Distances are in pixels and speeds in pixels per millisecond, since MotionEvent times
		 * are in milliseconds.
		 */
		private static final int MIN_X_FOR_DRAG = 60;

		private static final int MIN_Y_FOR_DRAG = 40;

		private static final float VELOCITY_THRESHOLD_X1 = 0.3f;

		private static final float VELOCITY_THRESHOLD_Y1 = 0.2f;

		private static final float VELOCITY_THRESHOLD_X2 = 0.7f;

		private static final float VELOCITY_THRESHOLD_Y2 = 0.45f;

		/**
		 * Lowest overall speeds seen during the touch; onDown resets them.
		 */
		private float mMinVelocityX = Float.MAX_VALUE;

		private float mMinVelocityY = Float.MAX_VALUE;

		private boolean mReponseGestures;

		private long mTimeLastOnScroll;

		private long mTimeDown;

		private boolean mNotGesture;

		private boolean mGestureRecognized;

		public OnGestureListener(boolean reponseGestures) {
			mReponseGestures = reponseGestures;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Resets per-touch tracking; returning false leaves the down unclaimed.
			mMinVelocityX = Integer.MAX_VALUE;
			mMinVelocityY = Integer.MAX_VALUE;
			mTimeDown = e.getEventTime();
			mTimeLastOnScroll = mTimeDown;
			mNotGesture = false;
			mGestureRecognized = false;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Once a touch is judged no gesture or recognised, later scrolls keep that answer.
			if (mNotGesture)
				return false;

			if (mGestureRecognized)
				return true;

			// Moves under 60 px horizontally and 40 px vertically are not judged yet.
			if (Math.abs(e1.getX() - e2.getX()) < MIN_X_FOR_DRAG
					&& Math.abs(e1.getY() - e2.getY()) < MIN_Y_FOR_DRAG)
				return false;

			long timeNow = e2.getEventTime();

			long spanTotal = timeNow - mTimeDown;
			long spanThis = timeNow - mTimeLastOnScroll;
			// Zero spans become 1 ms to avoid division by zero.
			if (0 == spanTotal)
				spanTotal = 1;
			if (0 == spanThis)
				spanThis = 1;

			float vXTotal = (e2.getX() - e1.getX()) / spanTotal;
			float vYTotal = (e2.getY() - e1.getY()) / spanTotal;

			float vXThis = (-distanceX) / spanThis;
			float vYThis = (-distanceY) / spanThis;

			// k1 / k2 compares the latest step's direction with the overall one: 1 when aligned,
			// below 0.8 marks no gesture. E.g. overall (1, 0) with step (1, 1) gives 1, with step
			// (-1, 0) gives -1.
			float kX = vXTotal * vXThis;
			float kY = vYTotal * vYThis;
			float k1 = kX + kY;
			float k2 = Math.abs(kX) + Math.abs(kY);

			if ((k1 / k2) < 0.8) {
				mNotGesture = true;
			} else {
				float absVXTotal = Math.abs(vXTotal);
				float absVYTotal = Math.abs(vYTotal);

				if (absVXTotal < mMinVelocityX)
					mMinVelocityX = absVXTotal;
				if (absVYTotal < mMinVelocityY)
					mMinVelocityY = absVYTotal;

				// A touch whose overall speed ever fell below 0.3 horizontally and 0.2 vertically
				// counts as a slow drag.
				if ((mMinVelocityX < VELOCITY_THRESHOLD_X1)
						&& (mMinVelocityY < VELOCITY_THRESHOLD_Y1)) {
					mNotGesture = true;
					return false;
				}

				boolean triggered = true;

				// E.g. 150 px right and 10 px down in 100 ms give 1.5 and 0.1 px/ms: above 0.7 and
				// below 0.45, so a right gesture.
				if (vXTotal > VELOCITY_THRESHOLD_X2
						&& absVYTotal < VELOCITY_THRESHOLD_Y2) {
					if (mReponseGestures)
						onDirectionGesture(Gravity.RIGHT);
					mGestureRecognized = true;
				} else if (vXTotal < -VELOCITY_THRESHOLD_X2
						&& absVYTotal < VELOCITY_THRESHOLD_Y2) {
					if (mReponseGestures)
						onDirectionGesture(Gravity.LEFT);
					mGestureRecognized = true;
				} else if (vYTotal > VELOCITY_THRESHOLD_Y2
						&& absVXTotal < VELOCITY_THRESHOLD_X2) {
					if (mReponseGestures)
						onDirectionGesture(Gravity.BOTTOM);
					mGestureRecognized = true;
				} else if (vYTotal < -VELOCITY_THRESHOLD_Y2
						&& absVXTotal < VELOCITY_THRESHOLD_X2) {
					if (mReponseGestures)
						onDirectionGesture(Gravity.TOP);
					mGestureRecognized = true;
				} else {
					triggered = false;
				}

				mTimeLastOnScroll = timeNow;
				return triggered;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are claimed only when onScroll already recognised a gesture.
			return mGestureRecognized;
		}

		public void onDirectionGesture(int gravity) {
			// Only horizontal directions act: left pages the candidate bar forward, right
			// backward.
			if (0 != gravity) {
				if (Gravity.RIGHT == gravity || Gravity.LEFT == gravity) {
					if (mCandidatesContainer.isShown()) {
						if (Gravity.LEFT == gravity) {
							mCandidatesContainer.pageForward(true, true);
						} else {
							mCandidatesContainer.pageBackward(true, true);
						}
					}
				}
			}
		}
	}

	private EnglishInputProcessor mImEn;
	private BroadcastReceiver mIntentReceiver;
	private static final String INPUT_GESTURE_LEFT = "android.intent.action.INPUT_GESTURE_LEFT";
	private static final String INPUT_GESTURE_RIGHT = "android.intent.action.INPUT_GESTURE_RIGHT";
	private static final String ACTION_PASTE = "com.lorvitro.ACTION_PASTE";
	// Held by the apps that send the gestures and pastes and hear the dictated text.
	static final String PERMISSION_INPUT = "com.android.inputmethod.seemore.permission.INPUT";

	private class GestureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Left and right move the highlight when candidates are shown and speak it like
			// readCandidatesText; the third action chooses the highlighted candidate; paste
			// commits the clipboard text.
			String action = intent.getAction();
			if (action.equals(INPUT_GESTURE_LEFT)) {
				if (mCandidatesContainer != null
						&& mCandidatesContainer.isShown()
						&& !mDecInfo.isCandidatesListEmpty()) {
					mCandidatesContainer.activeCurseBackward();
					// 读取候选词文字声明
					final String candidates = getCurrentCandidateText();
					if (null != candidates) {
						AccessibilityUtils.getInstance().setCandPreText(
								mDecInfo.getCandPreText());
						if (mDecInfo.getShowPinyinCand()) {
							AccessibilityUtils.getInstance().speakPinyin(
									candidates);
						} else {
							AccessibilityUtils.getInstance()
									.speakCandidatesWord(candidates);
						}
					}
				}
			} else if (action.equals(INPUT_GESTURE_RIGHT)) {
				if (mCandidatesContainer != null
						&& mCandidatesContainer.isShown()
						&& !mDecInfo.isCandidatesListEmpty()) {
					mCandidatesContainer.activeCurseForward();
					// 读取候选词文字声明
					final String candidates = getCurrentCandidateText();
					if (null != candidates) {
						AccessibilityUtils.getInstance().setCandPreText(
								mDecInfo.getCandPreText());
						if (mDecInfo.getShowPinyinCand()) {
							AccessibilityUtils.getInstance().speakPinyin(
									candidates);
						} else {
							AccessibilityUtils.getInstance()
									.speakCandidatesWord(candidates);
						}
					}
				}
			} else if(action.equals("com.lorvitro.test")) {
				getCurrentCandidateText();
				chooseAndUpdate(mCandidatesContainer.getActiveCandiatePos());
			}else if(action.equals(ACTION_PASTE)){
				ClipboardManager clipboardManager=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if(clipboardManager!=null) {
					if(clipboardManager.getText()!=null) {
						String s=clipboardManager.getText().toString();
						if(s!=null) {
							commitResultText(s);
						}
					}
				}
			}
		}
	}
	
	
	//serrmore语音返回输入法
	private BroadcastReceiver mBroadcastReciver=new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is inverted: a true SWITCH_INPUT turns mIsBf off and stores mode 0, false
			// or missing turns it on and stores mode 1.
			if(intent.getAction().equals(SWITCH_INPUT_ACTION)) {
				mIsBf=!intent.getBooleanExtra(SWITCH_INPUT, false);
				PinyinIME.isSetting=true;
				if(!mIsBf) {
					Settings.setCnSwitchInputMode(0);
					Settings.writeBack();
				}
				else {
					Settings.setCnSwitchInputMode(1);
					Settings.writeBack();
				}
				AccessibilityUtils.getInstance().speak(getString(R.string.switching_prompt));
				PinyinIME.isSetting=false;
				mPinYinTools.clearNumber();
				dissmissInputWindow();
				dismissCandidateWindow();
				if(mSkbContainer!=null) {
					mSkbContainer.updateInputMode();
				}
				// initIM picks the keyboard mode again under the new mIsBf, after digits, windows
				// and the engine are cleared.
				resetIM();
				initIM();
				
				
			}
		}
		
	};
	
}
