/*
 * Wraps a native input-method engine for an Android keyboard. The static initializer copies the
 * engine library out of the APK assets and loads it. getInstance builds one shared instance: the
 * constructor sets up native state, then DictionaryManager extracts dictionary assets to disk and
 * calls open. Static helpers pack and unpack int modes, with the keyboard type in bits 16-23 and
 * the engine type in the low byte. Each key goes through handleInput, which stores the engine's
 * status bitmask in mStatus; the candidate and composing source objects then read that status and
 * copy results out of shared scratch arrays into lists and StringBuilders, while cloud methods
 * move data through separate buffers whose lengths live in static fields.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Debug;
import android.util.Log;

import com.android.inputmethod.seemore.PinyinIME;
import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.shotdict.CandidatesInfo;
import com.sohu.inputmethod.shotdict.ComposingInfo;
import com.sohu.inputmethod.shotdict.Environment;
import com.sohu.inputmethod.shotdict.KeyCode;
import com.sohu.inputmethod.shotdict.StreamUtil;
import com.sohu.inputmethod.shotdict.StringPool;
import com.sohu.inputmethod.shotdict.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IMEInterface {
	/**
	 * Copies engine files from the APK's assets into directories named by Environment and hands
	 * those paths to the engine; the arrays below are read by position, so entry i of
	 * DICT_FILE_IS_SPLIT and DICT_SPLITED_FILES describes DICT_FILE_NAME[i].
	 */
	private static class DictionaryManager {
		private static final String[] DICT_FILE_NAME = {
				"sgim_ndata.bin",
				"sgim_bh.bin",
				"sgim_bhsys.bin",
				"sgim_cell.bin",
				"sgim_py.bin",
				"sgim_sys.bin",
				"sgim_smile.bin",
				"sgim_sw_sys.bin",
				"sgim_tb.bin",
				"sgim_ui.bin",
				"sys_en.bin",
				"trid.bin",
				"trid_to_sim.bin",
				"sgim_cor.bin",
				"sgim_pos.bin",
				"rand.bin",
				"sgim_splt.bin",
				"sgim_ip.bin"};
		/**
		 * Only index 5 (sgim_sys.bin) is true: that file is rebuilt by concatenating its parts
		 * instead of being copied from a single asset.
		 */
		private static final boolean[] DICT_FILE_IS_SPLIT = {
			false,
			false,
			false,
			false,
			false,
			true,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
		};
		/**
		 * Asset paths, in concatenation order, for each split dictionary; sgim_sys.bin is written
		 * as part 1 followed by part 2.
		 */
		private static final String[][] DICT_SPLITED_FILES = {
			{},
			{},
			{},
			{},
			{},
			{"raw/sgim_sys1.bin", "raw/sgim_sys2.bin"},
			{},
			{},
			{},
			{},
			{},
			{},
			{},
			{},
			{},
			{},
			{},
		};

		/**
		 * Copied to the user dictionary folder after the engine has been opened; extractDictFiles
		 * checks DICT_FILE_IS_SPLIT[0], which is false, so it comes from raw/sgim_ex.bin as one
		 * file.
		 */
		private static final String[] USER_DICT_FILE_NAME = {"sgim_ex.bin"};
		
		/**
		 * Copies the raw/sogouime asset to CELL_BIN_PATH + "sogouime", overwriting it when the
		 * settings report a new version or when the file is missing or empty, then loads it by
		 * absolute path with System.load.
		 */
		public static void loadIMELibrary(Context context) {
			String syspath = Environment.CELL_BIN_PATH;
			String codePath = null;
			boolean isNewVersion = SettingManager.getInstance(context).isNewVersion();
			extractDictFile(context, "raw/sogouime", "sogouime", syspath, isNewVersion);
			codePath = syspath + "sogouime";
			try {
				 // An UnsatisfiedLinkError is swallowed here, so a failed load only shows up as
				 // the same error at the first native call, such as native_setup in the
				 // constructor.
				 System.load(codePath);
			} catch (UnsatisfiedLinkError e) {
			}
		}

		/**
		 * Order matters: the system dictionaries are extracted and the engine's open is called
		 * first, and only then is the user dictionary copied; with isNewVersion true every file is
		 * overwritten from assets.
		 */
		public static void openDictionary(Context context, IMEInterface ime) {
			String userpath = Environment.SYSTEM_USER_DICT_FOLDER;
			boolean isNewVersion = SettingManager.getInstance(context).isNewVersion();
			openDictFile(context, ime, isNewVersion);
			extractDictFiles(context, USER_DICT_FILE_NAME, userpath, isNewVersion);
		}

		/**
		 * Walks dictNames by position and picks the copy strategy from DICT_FILE_IS_SPLIT at the
		 * same index; forceCover is passed through, so false leaves existing non-empty files in
		 * place.
		 */
		private static void extractDictFiles(Context context, String[] dictNames, String targetPath, boolean forceCover) {
			int numDicts = dictNames.length;
			for (int i = 0; i < numDicts; i++) {
				if (DICT_FILE_IS_SPLIT[i]) {
					extractSplitedDictFile(context, DICT_SPLITED_FILES[i], dictNames[i], targetPath, forceCover);
				} else {
					extractDictFile(context, "raw/" + dictNames[i], dictNames[i], targetPath, forceCover);
				}
			}
		}

		/**
		 * Copies one asset to targetPath + dictName through ZipUtil.outputFile. Without forceCover
		 * the copy is skipped when the target already exists as a non-empty regular file; a
		 * missing, empty or non-file target is rewritten.
		 */
		private static void extractDictFile(Context context, String assetName, String dictName, String targetPath, boolean forceCover) {
			if (!forceCover) {
				File dict = new File(targetPath + dictName);
				if (dict == null || !dict.exists() || !dict.isFile() || dict.length() == 0)
					;
				else
					return;
			}
			InputStream is = null;
			AssetManager am = context.getAssets();
			// Errors do not reach callers: Resources.NotFoundException is ignored, IOException is
			// printed, and the stream is closed in finally either way.
			try {
				is = am.open(assetName);
				ZipUtil.outputFile(is, targetPath, dictName);
				return;
			} catch (Resources.NotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				StreamUtil.closeStream(is);
			}

		}

		/**
		 * Rebuilds a dictionary by appending each asset in splitFiles, in array order, to one
		 * output file, with the same non-empty-file check as extractDictFile unless forceCover is
		 * set. FileOutputStream truncates any existing target before the first part is read.
		 */
		private static void extractSplitedDictFile(Context context, String[] splitFiles, String dictName, String targetPath, boolean forceCover) {
			if (!forceCover) {
				File dict = new File(targetPath + dictName);
				if (dict.exists() && dict.isFile() && dict.length() != 0)
					return;
			}

			InputStream is = null;
			FileOutputStream os = null;
			BufferedOutputStream bos = null;
			AssetManager am = context.getAssets();
			try {
				os = new FileOutputStream(targetPath + dictName);
				// Copies through the class-wide static buf, BUFFER_SIZE (8192) bytes per read.
				bos = new BufferedOutputStream(os, BUFFER_SIZE);
				for (int i = 0; i < splitFiles.length; i++) {
					is = am.open(splitFiles[i]);
					int len;
					// read returns -1 at the end of each part; the > 0 test also stops on a
					// zero-byte read.
					while ((len = is.read(buf, 0, BUFFER_SIZE)) > 0) {
						bos.write(buf, 0, len);
					}
					bos.flush();
					// Each part is closed before the next is opened; the finally close covers only
					// the part in use when an exception hits.
					is.close();
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// bos is closed before os so buffered bytes are flushed into the file stream
				// first.
				StreamUtil.closeStream(is);
				StreamUtil.closeStream(bos);
				StreamUtil.closeStream(os);
			}
		}

		/**
		 * Extracts every system dictionary into CELL_BIN_PATH, then opens the engine with the user
		 * folder plus that same path twice, as both the cell and the data directory; extraction
		 * finishes before open is called.
		 */
		private static void openDictFile(Context context, IMEInterface ime, boolean forceCover) {
			String userpath = Environment.SYSTEM_USER_DICT_FOLDER;
			String syspath = Environment.CELL_BIN_PATH;

			String cellpath = Environment.CELL_BIN_PATH;
			
			extractDictFiles(context, DICT_FILE_NAME, syspath, forceCover);
			ime.open(userpath, cellpath, syspath);
		}
	}

	/**
	 * Gates LOGD; being false, LOGD writes nothing.
	 */
	private static final boolean DEBUG = false;

	private static final String TAG = "SogouIME API";

	/**
	 * Read size for the shared buf used when concatenating split dictionaries.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Types from IME_TYPE_MIN (-2) upward line up with IME_NAMES by index = type - IME_TYPE_MIN,
	 * so IME_NAMES[0] is EDIT (-2), IME_NAMES[4] is PY (2) and IME_NAMES[7] is HWFULL (5).
	 */
	public static final int IME_TYPE_MIN = -2;
	public static final int IME_TYPE_EDIT = -2;
	public static final int IME_TYPE_DIGIT = -1;
	public static final int IME_TYPE_RAW = 0;
	public static final int IME_TYPE_ENGLISH = 1;
	public static final int IME_TYPE_PINYIN = 2;
	public static final int IME_TYPE_BIHUA = 3;
	public static final int IME_TYPE_HANDWRITING = 4;
	public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 5;
	public static final int IME_TYPE_VOICE = 6;
	public static final int IME_TYPE_NONE = 255;
	/**
	 * Inclusive ranges used by isLatinIME and getNextIMEType: 0..1 for Latin types and 2..4 for
	 * Chinese ones when cycling.
	 */
	private static final int IME_TYPE_LATIN_START = 0;
	private static final int IME_TYPE_LATIN_END = 1;
	private static final int IME_TYPE_CHINESE_START = 2;
	private static final int IME_TYPE_CHINESE_END = 4;
	/**
	 * Each HIT value is a distinct single bit.
	 */
	public static final int HIT_PINYIN_ARC_SYLLABLE = 1;
	public static final int HIT_PINYIN_ARC_OTHER    = 2;
	public static final int HIT_PINYIN_ARC_END      = 32;
	public static final int HIT_CORRECT_KEY         = 4;
	public static final int HIT_CORRECT_POS         = 128;
	public static final int HIT_CORRECT_PLACE_FIRST = 256;
	public static final int HIT_CORRECT_CACHE       = 512;
	public static final int IME_ZUCI_TYPE           = 1;
	public static final int IME_ARC_MATCH_TYPE      = 0;
	
	// Mode = (keyboard type << 16) | IME type
	public static final int IME_MODE_EN_PHONE = 65537;
	/**
	 * Worked cases of the rule above: 131073 = (2 << 16) | 1, a QWERTY keyboard with the English
	 * type, and IME_MODE_PY_CORRECT = (6 << 16) | 2 = 393218.
	 */
	public static final int IME_MODE_EN_QWERTY = 131073;
	public static final int IME_MODE_PY_PHONE = 65538;
	public static final int IME_MODE_PY_QWERTY = 131074;
	public static final int IME_MODE_BIHUA_PHONE = 65539;
	public static final int IME_MODE_SP_QWERTY = 262146;
	public static final int IME_MODE_SP_PHONE = 327682;
	public static final int IME_MODE_PY_CORRECT = 393218;
	public static final int IME_MODE_RAW = 0;

	public static final int IME_KEYBOARD_ANY = 0;
	public static final int IME_KEYBOARD_PHONE = 1;
	public static final int IME_KEYBOARD_QWERTY = 2;
	public static final int IME_KEYBOARD_COMPACT_QWERTY = 3;
	public static final int IME_KEYBOARD_SP_QWERTY = 4;
	public static final int IME_KEYBOARD_SP_PHONE = 5;
	public static final int IME_KEYBOARD_CUSTOM = 6;
	/**
	 * getKeyboardTypeByIndex and getKeyboardIndexByType offset keyboard types by IME_KEYBOARD_MIN,
	 * so index 0 is PHONE (1) and index 1 is QWERTY (2).
	 */
	public static final int IME_KEYBOARD_MIN = 1;
	public static final int IME_KEYBOARDS = 2;

	/**
	 * Masks for the two halves of a mode; the keyboard mask keeps bits 16-23, which
	 * getKeyboardType shifts down by IME_OFFSET_KEYBOARD.
	 */
	public static final int IME_TYPE_MASK = 0xFF;
	public static final int IME_KEYBOARD_MASK = 0xFF0000;
	public static final CharSequence[] IME_NAMES = { "EDIT", "12", "AB", "EN", "PY",
			"BH", "HW", "HWFULL" };

	private static final int IME_OFFSET_KEYBOARD = 16;

	/**
	 * Inserted by splitCandidates when the pool returns no word, and returned by
	 * getCellUpdateDate.
	 */
	private static final String EMPTY_TEXT = "";
	/**
	 * Per-candidate character limits passed to getCandidatesNative: 32 for words, 16 for codes.
	 */
	public static final int MAX_WORD_LENGTH = 32;
	public static final int MAX_CODE_LENGTH = 16;
	/**
	 * Default for mCapacity, the list size at which handlePageDown starts recycling the oldest
	 * page.
	 */
	public static final int MAX_CANDS = 32;
	public static final int CANDIDATES_CAPACITY = 64;

	public static final int TOTAL_IME_NUM = 3;
	public static final int MAX_CODES = 32;
	public static final int MAX_COMPOSING_LENGTH = 512;
	public static final int MAX_COMMITPINYIN_LENGTH = 512;
	public static final int MAX_CORRECT_RESULT_LENGTH = 128;

	/**
	 * Parameter ids for setParameter; IME_PARAM_CLOUD is switched on by initCloudInput and off by
	 * destroyCloudInput.
	 */
	public static final int IME_PARAM_ENCODING = 1;
	public static final int IME_PARAM_FUZZY = 2;
	public static final int IME_PARAM_LATIN_SORT = 4;
	public static final int IME_PARAM_EDITING = 5;
	public static final int IME_PARAM_ENABLE_CHT = 6;
	public static final int IME_PARAM_JIANPIN = 7;
	public static final int IME_PARAM_CAPSLOCK = 8;
	public static final int IME_PARAM_SENTENCE = 9;
	public static final int IME_PARAM_CLOUD = 10;
	public static final int IME_PARAM_HYBRID_MODE = 14;
	public static final int IME_PARAM_RARE_WORDS_SHOW = 15;
	public static final int IME_PARAM_PERSON_NAME_MODE = 16;
	public static final int IME_PARAM_CONTEXT_AWARE_ADJUST = 17;
	public static final int IME_PARAM_LOAD_DUALISTICDICT = 18;
	public static final int IME_PARAM_CORRECT = 19;
	public static final int IME_PARAM_PREDICTION_PINYIN = 20;
	public static final int IME_PARAM_NONE = 0;
	public static final int IME_PARAM_PREDICTION = 3;
	public static final int IME_PREDICTION_NONE = 0;
	public static final int IME_PREDICTION_ONCE = 1;
	public static final int IME_PREDICTION_UNLIMITED = -1;

	/**
	 * Status bits returned by the engine, also passed as the requested parts; the DONE and CHANGED
	 * values are unions, for example 15 = 8|4|2|1, 71 = 64|4|2|1 and 18 = 16|2.
	 */
	public static final int IME_COMPOSING_TEXT = 1;
	public static final int IME_CANDIDATE_WORD = 2;
	public static final int IME_CANDIDATE_CODE = 4;
	public static final int IME_COMMITTED_TEXT = 8;
	public static final int IME_CANDIDATE_PAGE = 16;
	public static final int IME_LAST_PAGE = 32;
	public static final int IME_FIRST_PAGE = 64;
	public static final int IME_COMMITTED_DONE = 15;
	public static final int IME_COMPOSING_DONE = 71;
	public static final int IME_ASSOCIATE_DONE = 71;
	public static final int IME_PAGE_CHANGED = 18;
	public static final int IME_CAND_INFO_NONE = 0;
	public static final int IME_CAND_INFO_DICT_TYPE = 1;
	public static final int IME_CAND_INFO_LAST_COMMITED_WORD = 2;
	public static final int IME_CAND_INFO_IS_CHINESE_ASSOCIATION = 3;
	public static final int IME_CAND_INFO_IS_PERSON_NAME = 4;

	public static final int IME_CAND_DICT_TYPE_NONE = 0;
	public static final int IME_CAND_DICT_TYPE_SYS = 1;
	public static final int IME_CAND_DICT_TYPE_SYS_USER = 2;
	public static final int IME_CAND_DICT_TYPE_SMILE = 3;
	public static final int IME_CAND_DICT_TYPE_HYBRID = 4;
	public static final int IME_CAND_DICT_TYPE_USER = 5;
	public static final int IME_CAND_DICT_TYPE_CORRECT = 6;
	public static final int IME_CAND_DICT_TYPE_CELL = 7;
	public static final int IME_CAND_DICT_TYPE_CONTACTS = 8;
	public static final int IME_CAND_DICT_TYPE_SENTENCE = 9;
	public static final int IME_CAND_DICT_TYPE_CLOUD = 10;
	public static final int IME_CAND_DICT_TYPE_USER_USER = 11;
	public static final int IME_CAND_DICT_TYPE_EX_USER = 12;
	public static final int IME_CAND_DICT_TYPE_TR_USER = 13;
	public static final int IME_CAND_DICT_TYPE_PERSON_USER = 14;
	public static final int IME_CAND_DICT_TYPE_MAX = 15;

	/**
	 * Info ids for getComposingInfo; the composing source below uses 1 (cursor), 2 (committed
	 * length) and 5 (offset).
	 */
	public static final int IME_INFO_LFET_APOSTROPHE= 4;
	public static final int IME_INFO_CURSOR_POSITION = 1;
	public static final int IME_INFO_CURSOR_LFET_CHAR = 3;
	public static final int IME_INFO_COMMITTED_LENGTH = 2;
	public static final int IME_INFO_OFFSET_INPUT_LENGTH = 5;

	public static final int IME_COMMIT_ORIGIN = 0;
	public static final int IME_COMMIT_DEFAULT = 1;
	public static final int IME_COMMIT_DIGITS = 2;

	// The native engine library has to be loaded before any native call.
	static {
		// loadIMELibrary reads Environment.CELL_BIN_PATH, so Environment is initialised from
		// PinyinIME.mContext first.
		Environment.initInstance(PinyinIME.mContext);
		DictionaryManager.loadIMELibrary(PinyinIME.mContext);
	}

	/**
	 * Shared scratch buffer of 1024 chars (MAX_COMPOSING_LENGTH + 512) that many native reads
	 * fill; each caller copies what it needs out before the next native call reuses it.
	 */
	private char[] mOutputChars = new char[MAX_COMPOSING_LENGTH + 512];
	/**
	 * Receives the '\0'-terminated first candidate for getFirstCandBeforeCaAdjust; a word needs
	 * its terminator within these 64 chars to be returned.
	 */
	private char[] mCaFirstWord = new char[64];

	/**
	 * Static, so one copy buffer serves every extraction of a split dictionary.
	 */
	protected static byte[] buf = new byte[BUFFER_SIZE];

	/**
	 * Filled by getWordData and handed to callers as-is, so each call overwrites what earlier
	 * callers hold.
	 */
	private byte[] mOutputBytes = new byte[816];
	/**
	 * Relative X and Y per input char, read by getInputTextWithPos alongside mOutputChars.
	 */
	private short[] mOutputPosX = new short[MAX_COMPOSING_LENGTH + 512];
	private short[] mOutputPosY = new short[MAX_COMPOSING_LENGTH + 512];

	/**
	 * List size at which paging recycles a page; see handlePageDown and handlePageUp.
	 */
	private int mCapacity = CANDIDATES_CAPACITY;
	/**
	 * How far, in candidates, the engine's current page lies from the start of the cached list;
	 * moved by pageSize per page step and reset to 0 by the int-key handleInput overloads.
	 */
	private int mLocalOffset = 0;

	/**
	 * Singleton created and dropped under the class lock by getInstance and releaseInstance; the
	 * cloud methods treat null as no engine and do nothing.
	 */
	private static IMEInterface mIMEInterface = null;

	/**
	 * Last status bitmask from the engine; appendCandidateCodes, appendCandidateWords and
	 * updateComposingText read it, so handleInput must run before them.
	 */
	private int mStatus;

	private int mNativeContext;

	/**
	 * Must be set with setPool before any candidate source is used, because every source's remove,
	 * and splitCandidates, call it.
	 */
	private StringPool mStringPool;

	/**
	 * Stroke names from the stroke_type resource array, loaded once by getInstance and appended by
	 * appendCandidateStroke.
	 */
	private static String[] mStrokeArray;

	/**
	 * Text shown by mHWComposingSource; null reads as empty.
	 */
	public  String mHWCommitedData;
	/**
	 * Byte counts for the current cloud request and response, shared statically, with -1 meaning
	 * none; getCloudResult requires mCloudDownLen >= 0, and resetCloudInput puts it back to -1.
	 */
	public static int mCloudUploadLen = -1;
	public static int mCloudDownLen = -1;
	public boolean mSourceFromSougIME;

	/**
	 * Composing source in use; the constructor starts it at mSogouIMEComposingSource.
	 */
	public ComposingInfo.ComposingSource mComposingSource;

	/**
	 * Example: makeIMEMode(IME_KEYBOARD_QWERTY, IME_TYPE_PINYIN) = (2 << 16) | 2 = 131074, which
	 * is IME_MODE_PY_QWERTY. A negative type such as IME_TYPE_EDIT is ORed in unmasked and sets
	 * every high bit.
	 */
	public static final int makeIMEMode(int kbd, int type) {
		return (kbd << IME_OFFSET_KEYBOARD) | type;
	}

	/**
	 * Keeps the engine type of mode and swaps in keyboard kbd.
	 */
	public static final int makeIMEModeByKeyboard(int kbd, int mode) {
		return makeIMEMode(kbd, getIMEType(mode));
	}

	/**
	 * Keeps the keyboard of mode and swaps in engine type type.
	 */
	public static final int makeIMEModeByIME(int type, int mode) {
		return makeIMEMode(getKeyboardType(mode), type);
	}

	/**
	 * Example: 131074 & 0xFF0000 = 0x20000, and shifting right by 16 gives 2 (QWERTY).
	 */
	public static int getKeyboardType(int mode) {
		return (mode & IME_KEYBOARD_MASK) >> IME_OFFSET_KEYBOARD;
	}

	public static boolean isPhoneKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_PHONE)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_PHONE);
	}

	/**
	 * COMPACT_QWERTY (3) is not counted here; isCompactQwertyKeyboard tests it separately.
	 */
	public static boolean isQwertyKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_QWERTY)
				|| (getKeyboardType(mode) == IME_KEYBOARD_CUSTOM)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_QWERTY);
	}

	public static final boolean isSpKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_SP_PHONE)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_QWERTY);
	}

	public static boolean isCompactQwertyKeyboard(int mode) {
		return getKeyboardType(mode) == IME_KEYBOARD_COMPACT_QWERTY;
	}

	public static boolean isAnyKeyboard(int mode) {
		return getKeyboardType(mode) == IME_KEYBOARD_ANY;
	}

	/**
	 * Takes the low byte only, so a mode built from IME_TYPE_EDIT (-2) comes back as 254, not -2.
	 */
	public static final int getIMEType(int mode) {
		return mode & IME_TYPE_MASK;
	}

	/**
	 * Only the low 16 bits are tested: they must be above 0 and not 6. For example, 0x20001
	 * reduces to 1 and counts as on, while 0x20000 reduces to 0 and counts as off.
	 */
	public static final boolean isPredictionOn(int param) {
		param = param & 0xFFFF;

		return (param > IME_PREDICTION_NONE) && (param != 6);
	}

	/**
	 * True for every non-negative mode; only negative values, such as one built from
	 * IME_TYPE_EDIT, are false.
	 */
	public static final boolean isAlphabetMode(int mode) {
		return mode >= IME_MODE_RAW;
	}

	public static final boolean isVoiceInputType(int imeType) {
		return imeType == IME_TYPE_VOICE;
	}

	/**
	 * Compares against engine types 0 (RAW) and 1 (ENGLISH), so pass an engine type, for example
	 * getIMEType(mode).
	 */
	public static final boolean isLatinIME(int mode) {
		return (mode >= IME_TYPE_LATIN_START) && (mode <= IME_TYPE_LATIN_END);
	}

	/**
	 * Covers types 2 through 5, PINYIN to HANDWRITING_FULLSCREEN, which is wider than the 2..4
	 * range getNextIMEType cycles over.
	 */
	public static final boolean isChineseIME(int mode) {
		return (mode >= IME_TYPE_CHINESE_START) && (mode <= IME_TYPE_HANDWRITING_FULLSCREEN);
	}

	public static final boolean isEnglishIME(int mode) {
		return mode == IME_TYPE_ENGLISH;
	}

	public static final boolean isPinyinIME(int mode) {
		return mode == IME_TYPE_PINYIN;
	}

	public static final boolean isBihuaIME(int mode) {
		return mode == IME_TYPE_BIHUA;
	}

	public static final boolean isHandwritingIME(int mode) {
		return mode == IME_TYPE_HANDWRITING || mode == IME_TYPE_HANDWRITING_FULLSCREEN;
	}

	public static final boolean isDigitIME(int mode) {
		return mode == IME_TYPE_DIGIT;
	}

	public static final boolean supportHardKeyboard(int mode) {
		return mode == IME_TYPE_ENGLISH || mode == IME_TYPE_PINYIN
				|| mode == IME_TYPE_BIHUA;
	}

	public static final boolean hasCandidateCodeViewIMEType(int mode) {
		return mode == IME_TYPE_PINYIN ||
			   mode == IME_TYPE_ENGLISH ||
			   mode == IME_TYPE_DIGIT ||
			   mode == IME_TYPE_BIHUA ||
			   mode == IME_TYPE_RAW;
	}

	/**
	 * Finds the name in IME_NAMES and turns its index into a type: "PY" is index 4, giving 4 +
	 * (-2) = 2 (PINYIN). An unknown name, or null, returns IME_TYPE_RAW.
	 */
	public static final int getIMETypeByName(CharSequence name) {
		int i = 0;
		for (i = 0; i < IME_NAMES.length; i++) {
			if (IME_NAMES[i].equals(name))
				return i + IME_TYPE_MIN;
		}
		return IME_TYPE_RAW;
	}

	/**
	 * Inverse pair around IME_TYPE_MIN: type = index - 2 and index = type + 2.
	 */
	public static final int getIMETypeByIndex(int index) {
		return index + IME_TYPE_MIN;
	}

	public static final int getIMEIndexByType(int type) {
		return type - IME_TYPE_MIN;
	}

	public static final int getKeyboardTypeByIndex(int index) {
		return index + IME_KEYBOARD_MIN;
	}

	public static final int getKeyboardIndexByType(int type) {
		return type - IME_KEYBOARD_MIN;
	}

	/**
	 * Cycles within the group curType belongs to, so 1 (ENGLISH) goes to 0 and 4 wraps back to 2.
	 * Types outside both groups, including 5 and the negative ones, give 0 (RAW).
	 */
	public static final int getNextIMEType(int curType) {
		int nextType = 0;
		if (curType >= IME_TYPE_LATIN_START && curType <= IME_TYPE_LATIN_END)
			nextType = getNextIMEType(curType, IME_TYPE_LATIN_START,
					IME_TYPE_LATIN_END);
		else if (curType >= IME_TYPE_CHINESE_START && curType <= IME_TYPE_CHINESE_END)
			nextType = getNextIMEType(curType, IME_TYPE_CHINESE_START,
					IME_TYPE_CHINESE_END);
		return nextType;
	}

	/**
	 * Index 0 maps to type 0 (RAW) and index 1 to ENGLISH, offset from IME_TYPE_LATIN_START.
	 */
	public static final int getIMEEngineTypeByIndex(int index) {
		int nextType = 0;
		nextType = index + IME_TYPE_LATIN_START;
		return nextType;
	}

	/**
	 * Wraps within the inclusive range: with start 2 and end 4, cur 3 gives (3+1-2) % 3 + 2 = 4,
	 * and cur 4 gives (4+1-2) % 3 + 2 = 2.
	 */
	public static final int getNextIMEType(int curType, int startType, int endType) {
		return ((curType + 1 - startType)) % (endType - startType + 1) + startType;
	}

	/**
	 * Names only the EN and PY phone and QWERTY modes; any other mode gets a fixed placeholder
	 * string.
	 */
	public static String getModeText(int mode) {
		String text;
		switch (mode) {
		case IME_MODE_EN_PHONE:
			text = "IME_MODE_EN_PHONE";
			break;
		case IME_MODE_PY_PHONE:
			text = "IME_MODE_PY_PHONE";
			break;
		case IME_MODE_EN_QWERTY:
			text = "IME_MODE_EN_QWERTY";
			break;
		case IME_MODE_PY_QWERTY:
			text = "IME_MODE_PY_QWERTY";
			break;
		default:
			text = "Oooooooooooooops!!!!!!!!!!";
		}
		return text;
	}

	/**
	 * Names eight types; VOICE, NONE and any other value return "UNKNOW".
	 */
	public static String getIMETypeText(int type) {
		String text;
		switch (type) {
		case IME_TYPE_DIGIT:
			text = "IME_TYPE_DIGIT";
			break;
		case IME_TYPE_EDIT:
			text = "IME_TYPE_EDIT";
			break;
		case IME_TYPE_ENGLISH:
			text = "IME_TYPE_ENGLISH";
			break;
		case IME_TYPE_HANDWRITING:
			text = "IME_TYPE_HANDWRITING";
			break;
		case IME_TYPE_HANDWRITING_FULLSCREEN:
			text = "IME_TYPE_HANDWRITING_FULLSCREEN";
			break;
		case IME_TYPE_PINYIN:
			text = "IME_TYPE_PINYIN";
			break;
		case IME_TYPE_BIHUA:
			text = "IME_TYPE_BIHUA";
			break;
		case IME_TYPE_RAW:
			text = "IME_TYPE_RAW";
			break;
		default:
			text = "UNKNOW";
		}
		return text;
	}

	/**
	 * Lazily builds the singleton under the class lock: the constructor runs native_setup,
	 * openDictionary extracts files and calls open, then stroke names are loaded. The context is
	 * used only on the first call; later calls return the existing instance whatever context they
	 * pass.
	 */
	public static synchronized IMEInterface getInstance(Context context) {
		if (mIMEInterface == null) {
			mIMEInterface = new IMEInterface();
			DictionaryManager.openDictionary(context, mIMEInterface);
			getStrokeType(context);
		}
		return mIMEInterface;
	}

	private static void getStrokeType(Context context) {
		mStrokeArray = context.getResources().getStringArray(R.array.stroke_type);
	}

	/**
	 * Frees the native engine through release() and clears the singleton, so the next getInstance
	 * runs native setup, extraction and open again.
	 */
	public static synchronized void releaseInstance() {
		if (mIMEInterface != null) {
			mIMEInterface.release();
		}
		mIMEInterface = null;
	}

	/**
	 * native_setup runs before anything else touches the engine. mSogouIMEComposingSource is
	 * already non-null here because instance field initialisers run before the constructor body.
	 */
	private IMEInterface() {
		native_setup();
		mComposingSource = mSogouIMEComposingSource;
	}

	/**
	 * Sends 1 when large-screen mode is on, otherwise 2, together with Environment.FRACTION_BASE.
	 */
	public void setDeviceParams() {
		setDeviceParamsNative(Environment.LARGE_SCREEN_MODE_ENABLE ? 1 : 2,
				Environment.FRACTION_BASE);
	}

	public void setPool(StringPool pool) {
		mStringPool = pool;
	}

	public void setCapacity(int capacity) {
		mCapacity = capacity;
	}

	/**
	 * Forwards to the engine only when isPredictionOn accepts the value's low 16 bits; otherwise
	 * it returns 0 without a native call.
	 */
	public final int setMode(int mode) {
		return isPredictionOn(mode) ? setModeNative(mode) : 0;
	}

	/**
	 * Sends one key and returns the stored status. It also resets mLocalOffset to 0, so the next
	 * page step counts from the start of the cached list.
	 */
	public int handleInput(int output, int limit) {
		int tmpStatus = handleInputNative(output, limit);
		// KEYCODE_FIRSTPAGE leaves the stored status unchanged, though the local offset is still
		// reset.
		if (output != KeyCode.KEYCODE_FIRSTPAGE)
			mStatus = tmpStatus;

		mLocalOffset = 0;
		return mStatus;
	}

	/**
	 * Same as the two-argument form but also passes the touch position; each coordinate is
	 * truncated to a short, so values outside -32768..32767 wrap.
	 */
	public int handleInput(int output, int limit, int relativeX, int relativeY) {
		int tmpStatus = handleInputNative(output, limit, (short) relativeX,
				(short) relativeY);
		if (output != KeyCode.KEYCODE_FIRSTPAGE)
			mStatus = tmpStatus;

		mLocalOffset = 0;
		return mStatus;
	}

	/**
	 * Sends a whole char sequence at once; unlike the int overloads it stores the status every
	 * time and leaves mLocalOffset alone.
	 */
	public int handleInput(char[] codes, int limit) {
		mStatus = handleInputNative(codes, limit);
		return mStatus;
	}

	/**
	 * Re-runs the engine on its current input and asks for first-page, code, word and composing
	 * data (71 = 64|4|2|1).
	 */
	public int refresh() {
		return handleInput(KeyCode.KEYCODE_REFRESH, IME_COMPOSING_DONE);
	}

	public int refreshCandidates() {
		return refreshCandidatesNative();
	}

	/**
	 * Packs need into the upper 16 bits over IME_COMPOSING_TEXT: need 2 gives (2 << 16) | 1 =
	 * 131073.
	 */
	public int refreshComposing(int need) {
		mStatus = handleInputNative(KeyCode.KEYCODE_REFRESH, (need << 16) | IME_COMPOSING_TEXT);
		return mStatus;
	}

	/**
	 * Same request as refreshComposing, but mStatus keeps its previous value.
	 */
	public void refreshComposingWithoutStatus(int need) {
		handleInputNative(KeyCode.KEYCODE_REFRESH, (need << 16) | IME_COMPOSING_TEXT);
	}

	/**
	 * Steps the engine forward one page at a time, adding pageSize to mLocalOffset each step,
	 * until the offset reaches the end of the cached list. A step whose status has neither the
	 * word bit nor the page bit stops paging, and then nothing is appended. If the list was
	 * already at mCapacity, the first pageSize entries go back to the pool and the offset shifts
	 * down by the same amount. One page is then fetched and appended, and the number collected
	 * from the front is returned.
	 */
	public int handlePageDown(List<CharSequence> cands, int pageSize) {
		boolean garbage = cands.size() >= mCapacity;
		boolean enough = false;
		int status;
		int collect = 0;

		do {
			status = handleInputNative(KeyCode.KEYCODE_PAGEDOWN, IME_PARAM_NONE);
			if ((status & (IME_CANDIDATE_WORD | IME_CANDIDATE_PAGE)) != 0) {
				mLocalOffset += pageSize;
			} else {
				garbage = false;
				enough = true;
				break;
			}
		} while (mLocalOffset < cands.size());

		// Example: capacity 64, pageSize 8, 64 cached and offset 56. One step moves the offset to
		// 64 and ends the loop, the first 8 entries are collected, the offset becomes 56 again,
		// and 8 is returned.
		if (garbage) {
			collect = pageSize;
			mStringPool.collectGarbage(cands, 0, pageSize);
			mLocalOffset -= collect;
		}

		if (!enough) {
			int count = getCandidatesNative(mOutputChars, MAX_WORD_LENGTH,
					pageSize, IME_TYPE_PINYIN);
			splitCandidates(mOutputChars, count, cands, cands.size());
		}

		// Uses the status of the last step, so the null end marker is also added when paging
		// stopped early.
		if ((status & IME_LAST_PAGE) != 0) {
			addNullCand(cands);
		}

		return collect;
	}

	/**
	 * Mirror of handlePageDown: pages back while mLocalOffset stays non-negative, recycles the
	 * tail when the list has more than mCapacity - pageSize entries, and inserts the new page at
	 * index 0. No null marker is added at this end.
	 */
	public int handlePageUp(List<CharSequence> cands, int pageSize) {
		boolean garbage = cands.size() > mCapacity - pageSize;
		boolean enough = false;
		int collect;

		do {
			int status = handleInputNative(KeyCode.KEYCODE_PAGEUP, IME_PARAM_NONE);
			if ((status & (IME_CANDIDATE_WORD | IME_CANDIDATE_PAGE)) != 0) {
				mLocalOffset -= pageSize;
			} else {
				garbage = false;
				enough = true;
				break;
			}
		} while (mLocalOffset >= 0);

		collect = 0;
		if (garbage) {
			collect = pageSize;
			// Rounds the size up to a multiple of pageSize, then steps back one page; the bit
			// trick rounds correctly when pageSize is a power of two. Example: 60 entries with
			// pageSize 8 gives (67 & ~7) - 8 = 56, so entries 56 to 60 are collected.
			int end = ((cands.size() + collect - 1) & ~(collect - 1)) - collect;
			mStringPool.collectGarbage(cands, end, cands.size());
			mLocalOffset += collect;
		}

		if (!enough) {
			int count = getCandidatesNative(mOutputChars, MAX_WORD_LENGTH,
					pageSize, IME_TYPE_PINYIN);
			splitCandidates(mOutputChars, count, cands, 0);
		}
		return collect;
	}

	/**
	 * Returns the internal mOutputBytes array itself after the engine fills it, so the next call
	 * overwrites what callers hold.
	 */
	public byte[] getWordData() {
		getWordData(mOutputBytes);
		return mOutputBytes;
	}

	private native void getWordData(byte[] output);

	/**
	 * Replaces the builder's content with the engine's raw input; an empty or failed read returns
	 * -1 and leaves the builder empty.
	 */
	public int getInputText(StringBuilder output) {
		output.setLength(0);
		int length = getInputTextNative(mOutputChars);
		if (length <= 0)
			length = -1;
		else
			output.append(mOutputChars, 0, length);
		return length;
	}

	private native int getInputTextNative(char[] output);

	/**
	 * Appends each input char as a short without clearing data; a non-positive length appends
	 * nothing and is returned unchanged.
	 */
	public int getInputText(ArrayList<Short> data) {
		int length = getInputTextNative(mOutputChars);
		for (int i = 0; i < length; ++i) {
			data.add((short) mOutputChars[i]);
		}
		return length;
	}

	/**
	 * Appends a char, x, y triple for each input char, so 3 chars yield 9 entries. When the three
	 * native lengths disagree, nothing is appended and 0 is returned.
	 */
	public int getInputTextWithPos(ArrayList<Short> data) {
		int length = getInputTextNative(mOutputChars);
		int lengthX = getInputTextRelativeXNative(mOutputPosX);
		int lengthY = getInputTextRelativeYNative(mOutputPosY);
		if ((length != lengthX) || (length != lengthY)) {
			length = 0;
		} else {
			for (int i = 0; i < length; ++i) {
				data.add((short) mOutputChars[i]);
				data.add(mOutputPosX[i]);
				data.add(mOutputPosY[i]);
			}
		}
		return length;
	}

	private native int getInputTextRelativeXNative(short[] output);

	private native int getInputTextRelativeYNative(short[] output);

	/**
	 * Same contract as getInputText(StringBuilder), but for the uncommitted text: -1 and an empty
	 * builder when there is none.
	 */
	public int getUnCommittedText(StringBuilder output) {
		output.setLength(0);
		int length = getUnCommittedText(mOutputChars);
		if (length <= 0)
			length = -1;
		else
			output.append(mOutputChars, 0, length);
		return length;
	}

	public void getNextSuggestKey_EN(char[] nextPos) {
		getNextSuggestKeyEN(nextPos);
	}

	private native void getNextSuggestKeyEN(char[] nextPos);

	/**
	 * Returns -1 without asking the engine when there is no input; otherwise passes the current
	 * input text to the native lookup.
	 */
	public int getNextSuggestKey_Pinyin(char[] nextPos, byte[] flag) {
		int res = -1;
		int length = getInputTextNative(mOutputChars);
		if (length > 0) {
			res = getNextSuggestKeyPinyin(mOutputChars, nextPos, flag);
		}
		return res;
	}

	private native int getNextSuggestKeyPinyin(char[] data, char[] nextPos,
			byte[] flag);

	/**
	 * Appends up to pageSize codes of at most MAX_CODE_LENGTH chars each. A null end marker
	 * follows when the page is short or mStatus carries IME_LAST_PAGE; with zero codes no marker
	 * is added.
	 */
	private int appendCandidateCodes(List<CharSequence> codes, int pageSize) {
		int count;

		count = getCandidatesNative(mOutputChars, MAX_CODE_LENGTH, pageSize,
				IME_CANDIDATE_CODE);
		splitCandidates(mOutputChars, count, codes, codes.size());
		if (count > 0 && (count < pageSize || (mStatus & IME_LAST_PAGE) != 0)) {
			addNullCand(codes);
		}
		return count;
	}

	/**
	 * Same as appendCandidateCodes, for words of up to MAX_WORD_LENGTH chars, using the status
	 * from the last handleInput to decide on the end marker.
	 */
	private int appendCandidateWords(List<CharSequence> cands, int pageSize) {
		int count;

		count = getCandidatesNative(mOutputChars, MAX_WORD_LENGTH, pageSize,
				IME_TYPE_PINYIN);
		splitCandidates(mOutputChars, count, cands, cands.size());
		if (count > 0 && (count < pageSize || (mStatus & IME_LAST_PAGE) != 0)) {
			addNullCand(cands);
		}

		return count;
	}

	/**
	 * Offers the whole raw input as one candidate at index 0, followed by a null marker; the
	 * return value is the text length, not a candidate count.
	 */
	private int appendCandidateDigits(List<CharSequence> cands, int pageSize) {
		StringBuilder composing = new StringBuilder();
		int count = getInputText(composing);
		if (count > 0) {
			cands.add(0, composing.toString());
			addNullCand(cands);
		}

		return count;
	}

	/**
	 * Appends every stroke name plus a null marker and returns the name count; getInstance must
	 * have run first, or mStrokeArray is null.
	 */
	private int appendCandidateStroke(List<CharSequence> bihua, int pageSize) {
		for (String s : mStrokeArray) {
			bihua.add(s);
		}

		addNullCand(bihua);
		return mStrokeArray.length;
	}

	public String getCellUpdateDate() {
		return EMPTY_TEXT;
	}

	/**
	 * Word candidates are the only source that pages: addTail maps to handlePageDown, addHead to
	 * handlePageUp, and remove hands entries back to the pool.
	 */
	public CandidatesInfo.CandidatesSource mWordSource = new CandidatesInfo.CandidatesSource() {

		@Override
		public int insert(List<CharSequence> cands, int mode, int pageSize) {
			return appendCandidateWords(cands, pageSize);
		}

		@Override
		public int remove(List<CharSequence> cands, int mode, int dropSize) {
			return mStringPool.collectGarbage(cands, mode, dropSize);
		}

		@Override
		public int addTail(List<CharSequence> cands, int pageSize) {
			return handlePageDown(cands, pageSize);
		}

		@Override
		public int addHead(List<CharSequence> cands, int pageSize) {
			return handlePageUp(cands, pageSize);
		}
	};

	/**
	 * Code candidates are refilled in one go: insert first passes the whole list to the pool's
	 * collectGarbage and then appends a page, while both paging calls return 0.
	 */
	public CandidatesInfo.CandidatesSource mCodeSource = new CandidatesInfo.CandidatesSource() {

		@Override
		public int insert(List<CharSequence> cands, int mode, int pageSize) {
			mStringPool.collectGarbage(cands);
			return appendCandidateCodes(cands, pageSize);
		}

		@Override
		public int remove(List<CharSequence> cands, int mode, int dropSize) {
			return mStringPool.collectGarbage(cands, mode, dropSize);
		}

		@Override
		public int addTail(List<CharSequence> cands, int maxCands) {
			return 0;
		}

		@Override
		public int addHead(List<CharSequence> cands, int maxCands) {
			return 0;
		}
	};

	/**
	 * Digit candidates never page; insert offers the raw input as one candidate.
	 */
	public CandidatesInfo.CandidatesSource mDigitSource = new CandidatesInfo.CandidatesSource() {

		@Override
		public int addHead(List<CharSequence> cands, int numPageLines) {
			return 0;
		}

		@Override
		public int addTail(List<CharSequence> cands, int numPageLines) {
			return 0;
		}

		@Override
		public int insert(List<CharSequence> cands, int mode, int pageSize) {
			return appendCandidateDigits(cands, pageSize);
		}

		@Override
		public int remove(List<CharSequence> cands, int mode, int dropSize) {
			return mStringPool.collectGarbage(cands, mode, dropSize);
		}
	};

	/**
	 * Stroke candidates form a fixed list: insert passes the list to collectGarbage, then appends
	 * every stroke name.
	 */
	public CandidatesInfo.CandidatesSource mStrokeSource = new CandidatesInfo.CandidatesSource() {

		@Override
		public int insert(List<CharSequence> cands, int mode, int pageSize) {
			mStringPool.collectGarbage(cands);
			return appendCandidateStroke(cands, pageSize);
		}

		@Override
		public int remove(List<CharSequence> cands, int mode, int dropSize) {
			return mStringPool.collectGarbage(cands, mode, dropSize);
		}

		@Override
		public int addTail(List<CharSequence> cands, int maxCands) {
			return 0;
		}

		@Override
		public int addHead(List<CharSequence> cands, int maxCands) {
			return 0;
		}
	};

	/**
	 * Committed text takes priority: when mStatus has the committed bit, the engine text goes into
	 * commited and composing is emptied; otherwise the composing bit sends it into composing and
	 * empties commited. With neither bit set, both builders keep their content.
	 */
	private void updateComposingText(StringBuilder composing, StringBuilder commited) {
		if ((mStatus & IME_COMMITTED_TEXT) != 0) {
			updateComposing(commited);
			composing.setLength(0);
		} else if ((mStatus & IME_COMPOSING_TEXT) != 0) {
			updateComposing(composing);
			commited.setLength(0);
		}
	}

	/**
	 * Clears buf first, so a non-positive native length leaves it empty; which builder receives
	 * the text is decided by the caller's status check.
	 */
	private void updateComposing(StringBuilder buf) {
		buf.setLength(0);
		int length = getComposingTextNative(mOutputChars, MAX_COMPOSING_LENGTH);
		if (length > 0) {
			buf.append(mOutputChars, 0, length);
		}
	}

	/**
	 * Clears buf, copies the native length of chars and returns that length, which may be 0 or
	 * negative when there is nothing.
	 */
	public int updateCommitWordPinyin(StringBuilder buf) {
		buf.setLength(0);
		int length = getCommitWordPinyinNative(mOutputChars, MAX_COMMITPINYIN_LENGTH);
		if (length > 0) {
			buf.append(mOutputChars, 0, length);
		}
		return length;
	}

	/**
	 * Reads text, cursor, committed length and input offset from the engine; setCursor has no
	 * effect here.
	 */
	public ComposingInfo.ComposingSource mSogouIMEComposingSource = new ComposingInfo.ComposingSource() {

		@Override
		public void updateText(StringBuilder composing, StringBuilder commited) {
			updateComposingText(composing, commited);
		}

		@Override
		public int getCommittedLength() {
			return getComposingInfo(IME_INFO_COMMITTED_LENGTH);
		}

		@Override
		public int getCursor() {
			return getComposingInfo(IME_INFO_CURSOR_POSITION);
		}

		@Override
		public void setCursor(int pos) {
		}

		@Override
		public boolean isComposingFull() {
			return isComposingFullNative() == 1;
		}

		public int getOffset() {
			return getComposingInfo(IME_INFO_OFFSET_INPUT_LENGTH);
		}
	};

	/**
	 * Shows the raw input as the composing text and leaves commited as it was; cursor, committed
	 * length and offset are fixed at 0.
	 */
	public ComposingInfo.ComposingSource mComposingSourceDigits = new ComposingInfo.ComposingSource() {

		@Override
		public int getCommittedLength() {
			return 0;
		}

		@Override
		public int getCursor() {
			return 0;
		}

		@Override
		public boolean isComposingFull() {
			return isComposingFullNative() == 1;
		}

		@Override
		public void setCursor(int pos) {
		}

		@Override
		public void updateText(StringBuilder composing, StringBuilder commited) {
			getInputText(composing);
		}

		public int getOffset() {
			return 0;
		}
	};

	/**
	 * Shows mHWCommitedData as the composing text and reports its length as both cursor and
	 * committed length; both builders are cleared first, so null data shows as empty.
	 */
	public ComposingInfo.ComposingSource mHWComposingSource = new ComposingInfo.ComposingSource() {

		@Override
		public void updateText(StringBuilder composing, StringBuilder commited) {
			composing.setLength(0);
			commited.setLength(0);
			if (mHWCommitedData != null) {
				composing.append(mHWCommitedData);
			}
		}

		@Override
		public int getCommittedLength() {
			return mHWCommitedData == null ? 0 : mHWCommitedData.length();
		}

		@Override
		public int getCursor() {
			return mHWCommitedData == null ? 0 : mHWCommitedData.length();
		}

		@Override
		public void setCursor(int pos) {
		}

		@Override
		public boolean isComposingFull() {
			return isComposingFullNative() == 1;
		}

		public int getOffset() {
			return 0;
		}
	};

	/**
	 * Clears the Java-side status along with the engine state, so status-driven code sees no bits
	 * until the next handleInput.
	 */
	public void reset() {
		mStatus = IMEInterface.IME_PARAM_NONE;
		resetNative();
	}

	/**
	 * Null marks the end of the candidates; the appenders add it on a short or last page.
	 */
	private void addNullCand(List<CharSequence> cands) {
		cands.add(null);
	}

	/**
	 * Reads count '\0'-separated strings and inserts them at end, end+1 and so on, advancing p by
	 * each word's length plus its terminator. Example: "ab\0c\0" with count 2 inserts "ab", then
	 * "c", as p goes 0, 3, 5. A null from the pool inserts EMPTY_TEXT, and an
	 * IndexOutOfBoundsException, such as one from an end beyond the list size, stops the loop
	 * while keeping the words inserted so far.
	 */
	private void splitCandidates(char[] candidates, int count,
			List<CharSequence> cands, int end) {
		int p = 0;
		int len = 0;
		for (int i = 0; i < count; i++) {
			try {
				StringBuilder word = mStringPool.allocStringCompact(candidates, p);
				if (word != null) {
					len = word.length() + 1;
					cands.add(end + i, word);
				} else {
					cands.add(end + i, EMPTY_TEXT);
				}
				p += len;
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
	}

	/**
	 * A negative native index returns -1 without touching the builders; otherwise both builders
	 * are refilled and the index is returned.
	 */
	public int getKeyCorrectResult(StringBuilder pinyinString, StringBuilder hanziString) {
		int index = getKeyCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);
		if (index >= 0 && mOutputChars != null) {
			splitCorrectResult(mOutputChars, pinyinString, hanziString);
		} else {
			index = -1;
		}
		return index;
	}

	/**
	 * Same contract as getKeyCorrectResult, using the engine's position-based result.
	 */
	public int getPosCorrectResult(StringBuilder pinyinString, StringBuilder hanziString) {
		int index = getPosCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);
		if (index >= 0 && mOutputChars != null) {
			splitCorrectResult(mOutputChars, pinyinString, hanziString);
		} else {
			index = -1;
		}
		return index;
	}

	// The result is "pinyin,hanzi", terminated by '\0'.
	private void splitCorrectResult(char[] outputChars, StringBuilder pinyinString, StringBuilder hanziString) {
		pinyinString.setLength(0);
		hanziString.setLength(0);
		// Example: "abc,XYZ" gives pinyin "abc" and hanzi "XYZ". Only the first comma switches
		// sides and later commas are dropped; reading stops at '\0' or after
		// MAX_CORRECT_RESULT_LENGTH chars.
		boolean hanziStart = false;
		for (int i = 0; i < MAX_CORRECT_RESULT_LENGTH && outputChars[i] != '\0'; i++) {
			if (outputChars[i] == ',') {
				hanziStart = true;
			} else if (hanziStart) {
				hanziString.append(outputChars[i]);
			} else {
				pinyinString.append(outputChars[i]);
			}
		}
	}

	/**
	 * Writes only when DEBUG is true.
	 */
	private static void LOGD(String info) {
		if (DEBUG)
			Log.d(TAG, info);
	}

	/**
	 * Fills output in the '\0'-separated layout that splitCandidates parses and returns the number
	 * of candidates.
	 */
	private native int getCandidatesNative(char[] output, int strMaxLen,
			int candMaxCount, int prediction);

	private native int getCommitWordPinyinNative(char[] output, int limit);

	private native int refreshCandidatesNative();

	private native int getComposingTextNative(char[] output, int limit);

	private native int handleInputNative(int onputChar, int need);

	private native int handleInputNative(int onputChar, int need, short relativeX, short relativeY);

	private native int handleInputNative(char[] data, int need);

	private native int setModeNative(int mode);

	private final native void native_setup();

	private final native void native_finalize();

	private native void resetNative();

	public native synchronized void init();

	public native synchronized void release(boolean onExit);

	public native int open(String userPath, String cellPath, String dataPath);

	public native int open(String userPath, String cellPath, String dataPath,
			FileDescriptor[] fds, long[] offsets, long[] lengths);

	public native void release();

	public native int associate(String source);

	public native int buildCellDict(byte[][] data, int count, int type, int flag,
			String name, byte[] output);

	public native int getCandidateInfo(int type, int index);

	public native int getCandidateProbableNumNative();

	public native int getComposingInfo(int type);

	public native int learnWord(String pinyin, String word, int unit);

	public native int learnWord(byte[] code);

	public native int getUnCommittedText(char[] output);

	public native int getUnCommittedLengthNative();

	public native synchronized void saveUserDict();

	public native int getHaveCoreMijiInfo();

	public native int getScelInfo(byte[] data, char[] scelId);

	public native String getResultElementInfo(int info);

	public native int getResultElementType(int num, int id);

	public native String getTextPinyin(String text);

	public native String getCoreVersion();

	public native int isComposingFullNative();

	public native void loadBigramDict();

	public native void releaseBigramDict();

	public native boolean importPosCorrectUsrInfoNative(short[] usrInfo,
			int outputLength, int score, int fixDegree, int coarseDegree);
	
	
	public native void setClientPackageName(String name);

	public native boolean isLastPage();

	/**
	 * Frees the native state when the object is garbage-collected.
	 */
	@Override
	protected void finalize() {
		native_finalize();
	}

	/**
	 * The native call fills mCaFirstWord and returns a count, and the word ends at its first '\0'.
	 * An empty word, or no terminator in all 64 chars, returns -1 and leaves the builder
	 * untouched; otherwise the builder is replaced and the count is returned.
	 */
	public int getFirstCandBeforeCaAdjust(StringBuilder CaFirstWord) {
		int length = -1;
		int count = getFirstCandBeforeCaAdjust(mCaFirstWord);
		for (int i = 0; i < mCaFirstWord.length; ++i) {
			if (mCaFirstWord[i] == '\0') {
				length = i;
				break;
			}
		}
		if (length <= 0) {
			length = -1;
		} else {
			CaFirstWord.setLength(0);
			CaFirstWord.append(mCaFirstWord, 0, length);
			return count;
		}
		return -1;
	}

	/**
	 * Any non-zero native answer counts as adjusted.
	 */
	public boolean isContextAwareAdjust(int index) {
		int result = isContextAwareAdjustCandidate(index);
		return result != 0;
	}

	public native int getFirstCandBeforeCaAdjust(char[] outputChars);

	public native int isContextAwareAdjustCandidate(int index);
	
	private native int getPosCorrectResultNative(char[] output, int strMaxLen);
	
	private native int getKeyCorrectResultNative(char[] output, int strMaxLen);
	
	public native int invalidateCommitWordPinyinNative();

	public native int setParameter(int type, int value);

	public native int setHardHBEnable(boolean enable);

	public native int deleteWord(int selected);

	public native boolean restorLastWord();

	public native void endSuccessiveInput();

	public native void selectDoubleInputSchemeNative(int type);

	public native void setDeviceParamsNative(int largeScreen, int base);

	public native int getCloudCacheResult(byte[] inputBytes,
			int cloudUploadLen, char[] outputChars);

	public native int cloudPredict(byte[] outputCloudBytes, int cloudDownLen,
			char[] outputCloudChars);

	public native int getCloudParameter(byte[] cloudInputBytes, int length);

	/**
	 * Only a native value of exactly 1 gives true.
	 */
	public boolean haveCoreMijiInfo() {
		return getHaveCoreMijiInfo() == 1;
	}

	/**
	 * Cloud buffers stay null until initCloudInput, and destroyCloudInput nulls them again; the
	 * getters hand out these arrays and lists directly.
	 */
	private byte[] mCloudInputBytes = null; 
    public byte[] mCloudOutputBytes = null;

	public final int MAX_CLOUD_INPUT_LENGTH = 512;
    public final int MAX_CLOUD_OUTPUT_LENGTH = 512;	
	
	private char[] mOutputCloudChars = null;
	
	private List<CharSequence> mCloudWord = null;
	private List<Boolean> mCloudCorrect = null;

	/**
	 * Result codes from the native cloud calls: getFreedomCloudStream stops only on IME_NO_CLOUD,
	 * while getCloudStream accepts only IME_OK.
	 */
	public final int IME_NO_CLOUD = -4;
    public final int IME_OK = 0;
    public final int IME_ERROR = -1;

	/**
	 * Does nothing without the singleton; otherwise allocates each missing buffer once (512 bytes
	 * each way and 1024 chars for decoded results) and switches the engine's cloud parameter on.
	 */
	public void initCloudInput(){
		if(mIMEInterface!=null){
			if(mCloudInputBytes==null){
				mCloudInputBytes = new byte[MAX_CLOUD_INPUT_LENGTH];
			}
			
			if(mCloudOutputBytes==null){
				mCloudOutputBytes = new byte[MAX_CLOUD_OUTPUT_LENGTH];
			}
			
			if(mOutputCloudChars==null){
	            mOutputCloudChars = new char[MAX_COMPOSING_LENGTH * 2];
			}		
			
			if(mCloudWord==null){
				mCloudWord = new ArrayList<CharSequence>();
			}	
			
			if(mCloudCorrect==null){
				mCloudCorrect = new ArrayList<Boolean>();
			}	
			
			setParameter(IME_PARAM_CLOUD, 1);		
		}
	}
	
	/**
	 * Drops every cloud buffer and switches the cloud parameter off; the getters return null until
	 * initCloudInput runs again.
	 */
	public void destroyCloudInput(){
		if(mIMEInterface!=null){
			if(mCloudInputBytes!=null){
				mCloudInputBytes = null;
			}
			
			if(mCloudOutputBytes!=null){
				mCloudOutputBytes = null;
			}
			
			if(mOutputCloudChars!=null){
	            mOutputCloudChars = null;
			}		
			
			if(mCloudWord!=null){
				mCloudWord = null;
			}	
			
			if(mCloudCorrect!=null){
				mCloudCorrect = null;
			}
			
			setParameter(IME_PARAM_CLOUD, 0);		
		}
	}
	
	/**
	 * Asks the engine for a cached result for the pending upload. The decoded chars hold a count,
	 * then that many flag chars, then that many '\0'-terminated words; for example, count 2 puts
	 * the flags at positions 1-2 and the words from position 3. Returns true only when at least
	 * one word was read.
	 */
	public boolean getCloudCacheResult(){
		int result = 0;
		boolean outCome = false;
		int pos = 0;
		int count = 0;
		boolean isSuccess = false;
		
		// Needs the singleton and an mCloudUploadLen above 0, left by a prior stream call.
		if(mIMEInterface!=null&&mOutputChars!=null){
			if(mOutputCloudChars==null){
				initCloudInput();
			}
			
			if(mCloudUploadLen>0){
				result = getCloudCacheResult(mCloudInputBytes, mCloudUploadLen, mOutputCloudChars);
				if(result==0){
					count = mOutputCloudChars[pos++];
					if(splitCloudCorrectData(mCloudCorrect, mOutputCloudChars, count, pos)){
						pos+=count;
						outCome = splitCloudResult(mCloudWord, mOutputCloudChars, count, pos);
						if(outCome){
							isSuccess = true;
						}
					}
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Asks the engine to write a request into mCloudInputBytes and reads its length from the first
	 * two bytes, low byte first: bytes 0x10 and 0x01 give 16 + 256 = 272. The length is capped at
	 * 512, and true means there is something to upload.
	 */
	public boolean getFreedomCloudStream(){
		int result = 0;
		boolean isHaveStream = false;
		long tempLen = 0;
		
		if(mIMEInterface==null){
			return isHaveStream;
		}
		
		if(mCloudInputBytes==null){
			initCloudInput();
		}
		
		result = getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH);
		
		// Only IME_NO_CLOUD stops here; any other result still has its header read.
		if(result==IME_NO_CLOUD){
			return isHaveStream;
		}
		
		tempLen = (mCloudInputBytes[0]&0xff)+((mCloudInputBytes[1]&0xff)<<8);
		
		mCloudUploadLen = (int)tempLen;	
		
		mCloudUploadLen = mCloudUploadLen<=MAX_CLOUD_INPUT_LENGTH ? mCloudUploadLen : MAX_CLOUD_INPUT_LENGTH;
		
		if(mCloudUploadLen>0){
			isHaveStream = true;
		}
		
		return isHaveStream;
	}
	
	/**
	 * Decodes a downloaded response; the caller fills mCloudOutputBytes and sets mCloudDownLen >=
	 * 0 first. The length is capped at 512, exactly that many bytes are copied into a fresh array
	 * for the engine, and the result is split into flags and words in the same layout as
	 * getCloudCacheResult.
	 */
	public boolean getCloudResult(){
		boolean outCome = false;
		int pos = 0;
		int count = 0;
		int result = 0;
		boolean isSuccess = false;
		
		if(mIMEInterface==null || mCloudDownLen<0){
			return isSuccess;
		}
		
		if(mCloudOutputBytes==null || mOutputCloudChars ==null){
			initCloudInput();
		}
		
		mCloudDownLen = mCloudDownLen<=MAX_CLOUD_OUTPUT_LENGTH ? mCloudDownLen : MAX_CLOUD_OUTPUT_LENGTH;
		byte[] downloadData = new byte[mCloudDownLen];
		System.arraycopy(mCloudOutputBytes, 0, downloadData, 0, mCloudDownLen);
		result = cloudPredict(downloadData, mCloudDownLen, mOutputCloudChars);
		
		if(result==0){
			count = mOutputCloudChars[pos++];
			if(!splitCloudCorrectData(mCloudCorrect, mOutputCloudChars, count, pos)){
				return isSuccess;
			}
			pos+=count;
			outCome = splitCloudResult(mCloudWord, mOutputCloudChars, count, pos);
			if(outCome){
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Replaces correct with one flag per candidate, true when the char at that position is above
	 * 0; count 0 gives an empty list and still returns true.
	 */
	private boolean splitCloudCorrectData(List<Boolean> correct, char[] cloudChars, int count, int pos){
		boolean result = false;
		int i = 0;
		
		if(correct==null || cloudChars==null ||  count<0){
			return result;
		}
		
		correct.clear();
		
		for(i=0;i<count;i++){
			if(cloudChars[pos++]>0){
				correct.add(true);
			}
			else{
				correct.add(false);
			}
		}

		return true;
	}
	
	/**
	 * Replaces word with up to count strings, each read up to its '\0'. Scanning stops at index
	 * MAX_CLOUD_INPUT_LENGTH, so a string with no terminator before that point is not added, and
	 * empty strings are skipped. Returns true when any word was added.
	 */
	private boolean splitCloudResult(List<CharSequence> word, char[] cloudChars, int count, int pos){
		boolean result = false;
		int i = 0;
		int j = 0;
		
		if(word==null || cloudChars==null || count<0){
			return result;
		}
		
		word.clear();
		
		for(i=0;i<count;i++){
			int len = 0;
			StringBuilder strInfo = new StringBuilder(MAX_CLOUD_INPUT_LENGTH);
			for(j=pos;j<MAX_CLOUD_INPUT_LENGTH;j++){
				if(cloudChars[j]==0){
					// a word only counts once its terminator is found
					if(len>0){
						word.add(strInfo);
					}
					j++;
					pos = j;
					break;
				}
				strInfo.append(cloudChars[j]);
				len++;
			}
		}
		
		if(word.size()>0){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Marks the download as consumed (-1) and empties the decoded word and flag lists; the upload
	 * length and the buffers are kept.
	 */
	public void resetCloudInput(){
		if(mIMEInterface!=null){
			mCloudDownLen = -1;
			if(mCloudWord!=null){
				mCloudWord.clear();
			}
			if(mCloudCorrect!=null){
				mCloudCorrect.clear();
			}
		}
		
	}
	
	/**
	 * Same as getFreedomCloudStream, except that any result other than IME_OK sets mCloudUploadLen
	 * to -1 and reports no stream.
	 */
	public boolean getCloudStream(){
		int result = 0;
		boolean isHaveStream = false;
		long tempLen = 0;
		
		if(mIMEInterface==null){
			return isHaveStream;
		}
		
		if(mCloudInputBytes==null){
			initCloudInput();
		}
		
		result = getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH);
	
		if(result!=IME_OK){
			mCloudUploadLen = -1;
			return isHaveStream;
		}
		
		tempLen = (mCloudInputBytes[0]&0xff)+((mCloudInputBytes[1]&0xff)<<8);
		
		mCloudUploadLen = (int)tempLen;	
		
		mCloudUploadLen = mCloudUploadLen<=MAX_CLOUD_INPUT_LENGTH ? mCloudUploadLen : MAX_CLOUD_INPUT_LENGTH;
		
		if(mCloudUploadLen>0){
			isHaveStream = true;
		}
		
		return isHaveStream;
	}
	
	public byte[] getmCloudInputBytes(){
		return mCloudInputBytes;
	}
	
	public byte[] getCloudOutputBytes(){
		return mCloudOutputBytes;
	}
	
	public List<CharSequence> getCloudWord(){
		return mCloudWord;
	}
	
	public List<Boolean> getCloudCorrect(){
		return mCloudCorrect;
	}
	
	/**
	 * Asks the engine for entry key. The reply holds a 32-bit value split over char 0 (low 16
	 * bits) and char 1 (high 16 bits), followed by one '\0'-terminated word from char 2; for
	 * example, 0x0005 and 0x0001 give 5 + 65536 = 65541. The value is inserted as text ahead of
	 * the word, so success means the list holds exactly two entries.
	 */
	public boolean getCloudWhiteDogInfo(int key){
		boolean isWhiteDog = false;
		int offset = 0;
		int result = 0;
		
		// Returns false before initCloudInput has run, while the char buffer is still null.
		if(mIMEInterface==null || mOutputCloudChars==null){
			return isWhiteDog;
		}
		
		if(key<0){
			return isWhiteDog;
		}
		
		result = getCloudWhiteDogInfo(key, mOutputCloudChars);
		
		if(result==0){
			offset = (mOutputCloudChars[0])+((mOutputCloudChars[1]<<16)&0xffff0000);
			boolean outCome = splitCloudResult(mCloudWord, mOutputCloudChars, 1, 2);
			mCloudWord.add(0, String.valueOf(offset));
			if(outCome && mCloudWord.size()==2){
				isWhiteDog = true;
			}
		}
		
		return isWhiteDog;
	}
	
	/**
	 * Overwrites the stored status directly, changing what the status-driven appenders and
	 * composing source see next.
	 */
	public void setStatus(int status){
		this.mStatus = status;
	}

	/**
	 * Writes a heap dump to the given path; an IOException is printed, not thrown.
	 */
	public static void dumpFile(String file){
		try {
			Debug.dumpHprofData(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wrappers that expose native calls with caller-supplied buffers; unlike handleInput they
	 * leave mStatus and mLocalOffset unchanged.
	 */
	public int getCandidatesNativePublic(char[] output, int strMaxLen,
			int candMaxCount, int prediction){
		return getCandidatesNative(output,strMaxLen,candMaxCount,prediction);
	}

	public void getComposingTextNativePublic(char[] output, int limit){
		getComposingTextNative(output,limit);
	}

	public int handleInputNativePublic(int onputChar, int need){
		return handleInputNative(onputChar,need);
	}

	public  void splitCandidatesPublic(char[] candidates, int count,
									   List<CharSequence> cands, int end){
		splitCandidates(candidates,count,cands,end);
	}

	/**
	 * The native length is discarded.
	 */
	public void getInputTextNativePublic(char[] output){
		getInputTextNative(output);
	}

	public void resetNativePublic(){
		resetNative();
	}

	public void setdouleinputtype(int type){
		selectDoubleInputSchemeNative(type);
	}
	
	public native int getCloudWhiteDogInfo(int key, char[] outputCloudChars);
}
