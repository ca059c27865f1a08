/*
 * Holds the section and key names of theme INI files, theme image file names and layout defaults,
 * together with file helpers. One instance is created lazily by getInstance and keeps the first
 * Context it is given; modifyFontSize uses that Context to read localized font names. The helpers
 * do not depend on one another: copyFile copies bytes, BM2File writes a bitmap as PNG,
 * modifyCandsINI rewrites one key inside one INI section through a temporary file, and renameFile
 * moves a file over any existing target. The file helpers return false on failure.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.android.inputmethod.seemore.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CustomThemeManager {
	
	// debug for theme
	private static final String TAG = "CustomThemeManager";
	private static final boolean DEBUG = false;
	
	private static void LOGD(String s) {
	}

	private static void LOGE(String s) {
	}
	
	private static final String PARSER_SPLITER = ",";
	private static final String COLOR_SECTION = "TEXT_COLOR";
	private static final String PINYIN_COLOR = "pinyin_color";
	private static final String ZHONGWEN_COLOR = "zhongwen_color";
	private static final String ZHONGWEN_FIRST_COLOR = "zhongwen_first_color";
	private static final String COLOR_DEFAULT_THEME = "0662B9"; // blue
	private static final String COLOR_FIRST_DEFAULT_THEME = "FF0000"; // red
	private static final String COLOR_COMPOSING_THEME = "18627B"; // 深蓝
	/**
	 * Number of hex digits in an RRGGBB value; every color constant here has exactly this length.
	 */
	private static final int LENGTH_RGB_COLOR = 6;
	private static final String DISPLAY_SECTION = "Display";
	private static final String THEME_CUSTOM_BUTTONS = "custom";
	private static final String THEME_CUSTOM_BUTTONS_COUNT = "_cnt";
	private static final String THEME_BUTTONS_DISPLAY = "_display";
	private static final String THEME_BUTTONS_ALIGN = "_align";
	private static final String THEME_BUTTON_NOT_DISPLAY = "0";
	/**
	 * Alignment codes 0, 1 and 2; getButtonAlignMode reduces a pair of them to one.
	 */
	private static final int BUTTON_ALIGN_CENTER = 0;
	private static final int BUTTON_ALIGN_LEFT_OR_TOP = BUTTON_ALIGN_CENTER + 1;
	private static final int BUTTON_ALIGN_RIGHT_OR_BOTTOM = BUTTON_ALIGN_LEFT_OR_TOP + 1;
	/**
	 * Each keyboard and candidate key below has a primary name and a _BACKUP name. The plain names
	 * layout_horizontal, layout_vertical and pic are backups for the keyboard but primaries for
	 * the candidate area.
	 */
	private static final String KEYBOARD_SECTION = "Scheme_V2";
	private static final String KEYBOARD_SECTION_BACKUP = "Scheme_V1";
	private static final String KEYBOARD_HORIZONTAL = "zhongwen_layout_horizontal";
	private static final String KEYBOARD_HORIZONTAL_BACKUP = "layout_horizontal";
	private static final String KEYBOARD_VERTICAL = "zhongwen_layout_vertical";
	private static final String KEYBOARD_VERTICAL_BACKUP = "layout_vertical";
	private static final String KEYBOARD_RESOURCE_PIC = "zhongwen_pic";
	private static final String KEYBOARD_RESOURCE_PIC_BACKUP = "pic";
	public static final String CANDIDATE_SECTION = "Scheme_H1";
	public static final String CANDIDATE_SECTION_BACKUP = "Scheme_H2";
	private static final String CANDIDATE_HORIZONTAL = "layout_horizontal";
	private static final String CANDIDATE_HORIZONTAL_BACKUP = "pinyin_layout_horizontal";
	private static final String CANDIDATE_VERTICAL = "layout_vertical";
	private static final String CANDIDATE_VERTICAL_BACKUP = "pinyin_layout_vertical";
	public static final String CANDIDATE_RESOURCE_PIC = "pic";
	public static final String CANDIDATE_RESOURCE_PIC_BACKUP = "pinyin_pic";
	private static final String CANDIDATE_TRANSCOLOR = "transparent_color";
	private static final String CANDIDATE_TRANSCOLOR_ENABLE = "transparent_color_enable";
	private static final String PINYIN_MARGE = "pinyin_marge";
	private static final String ZHONGWEN_MARGE = "zhongwen_marge";
	private static final String FONT_SIZE = "font_size";
	private static final String FONT_CH = "font_ch";
	
	private static final String KEYBOARD_BG = "bg.png";
	private static final String KEYBOARD_BG_VOICE = "bg_voice.png";
	private static final String KEYBOARD_BG1 = "bg1.png";
	private static final String POPUP_BG = "popup.png";
	private static final String POPUP_BG_QWERTY = "popup_qwerty.png";
	private static final String POPUP_BG_CANDS = "popup_cands.png";
	private static final String POPUP_BG_CANDS_CODE = "popup_cands_code.png";
	private static final String CANDIDATE_BG = "candidate_bg.png";
	private static final String CANDIDATE_BG_LAND = "candidate_bg_land.png";
	private static final String FLAOT_FUNCTION_BG = "float_function_bg.png";
	
	private static final float DEFAULT_POPUP_WIDTH = 0.1f;
	private static final float DEFAULT_CANDIDATE_VIEW_CONTAINER_HEIGHT = 0.175f;
	
	private static final String CANDIDATE_BG_DEFAULT = "candidate_bg_default.png";
	/**
	 * Same file as FLAOT_FUNCTION_BG except for the leading slash.
	 */
	private static final String KEYBOARD_FLAOT_FUNCTION_BG = "/float_function_bg.png";
	
	private static final String COLOR_SINGLE_LINE_KEY = "579AD9";
	private static final String[] DRAW_SINGLE_LINE_KEYS = {
			"key",
			"key_qwerty",
			"usersym",
			"key1"
	};
	/**
	 * Eleven button names, while THEME_BUTTON_ALIGN_NUMS is ten.
	 */
	private static final String[] THEME_BUTTONS = {
		"cn_en",
		"biaodian",
		"quan_ban",
		"quan_shuang",
		"fan_jian",
		"softkeyboard",
		"menu",
		"sogousearch",
		"pageup",
		"pagedown",
		"passport"
	};
	private static final int THEME_BUTTON_ALIGN_NUMS = 10;
	private static final int THEME_LAYOUT_PARAMS_NUMS = 3;
	private static final int THEME_MARGIN_PARAMS_NUMS = 4;
	
	private static final int DEFAULT_THEME_POPUP_BORDER_SIZE = 2;
	private static final int DEFAULT_THEME_FONT_SIZE = 16;

	/**
	 * Only getInstance assigns this, on the first call; the Context passed on any later call is
	 * ignored.
	 */
	private static CustomThemeManager gIns = null;
	
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * 10/64 evaluates to 0.15625. Unlike the static defaults above, these two are per-instance
	 * fields.
	 */
	private float DEFAULT_TEXT_AREA_HEIGHT = (10/64.0f);
	private float DEFAULT_CANDIDATE_AREA_HEIGHT = 0.11f;
	
	public static CustomThemeManager getInstance(Context context) {
		if (gIns == null) {
			gIns = new CustomThemeManager(context);
		}
		
		return gIns;
	}
	
	private CustomThemeManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Three color strings, in the six-digit form used by the color constants.
	 */
	private class CustomDisplay {
		public String color_zhongwen;
		public String color_zhongwen_first;
		public String color_pinyin;
	}
	private CustomDisplay mCustomDisplay;
	
	/**
	 * Only three pairs are recognised: (0,0) gives center, (1,0) gives left or top, and (0,2)
	 * gives right or bottom. Every other pair, for example (2,2) or (1,2), falls back to center.
	 */
	private int getButtonAlignMode(int align1, int align2) {
		int ret = BUTTON_ALIGN_CENTER;
		if (align1 == BUTTON_ALIGN_CENTER && align2 == BUTTON_ALIGN_CENTER) {
			ret = BUTTON_ALIGN_CENTER;
		} else if (align1 == BUTTON_ALIGN_LEFT_OR_TOP && align2 == BUTTON_ALIGN_CENTER) {
			ret = BUTTON_ALIGN_LEFT_OR_TOP;
		} else if (align1 == BUTTON_ALIGN_CENTER && align2 == BUTTON_ALIGN_RIGHT_OR_BOTTOM) {
			ret = BUTTON_ALIGN_RIGHT_OR_BOTTOM;
		}
		
		return ret;
	}
	
	private class CustomButton {
		public String pic;
		public String align;
		
		public CustomButton(String pic, String align) {
			this.pic = pic;
			this.align = align;
		}
	}
	
	/**
	 * Holds a theme's layout arrays, margins, bitmaps and font and line metrics. The int fields
	 * start at 0 because the constructor sets only the references.
	 */
	private class CustomTheme {
		public String section;
		public String name;

		public int[] layout_horizon;
		public int[] layout_vertical;
		public Rect pinyin_margin;
		public Rect zhongwen_margin;
		
		public Bitmap bm;
		public Bitmap bm_land;
		public int fontSize;
		
		public int pinyinHeight;
		public int zhongwenHeight;
		public int textTopLine;
		public int textBottomLine;
		
		public CustomTheme() {
			section = null;
			bm = null;
			bm_land = null;
			name = null;
			
			layout_horizon = null;
			layout_vertical = null;
			pinyin_margin = null;
			zhongwen_margin = null;			
		}
		
		/**
		 * Drops the references to bm, the layout arrays and the margins. bm_land, name, section
		 * and the int metrics keep their values.
		 */
		public void release() {
			bm = null;
			layout_horizon = null;
			layout_vertical = null;
			pinyin_margin = null;
			zhongwen_margin = null;
		}
	}
	
	/**
	 * Returns false without touching the destination when the source is missing or is not a
	 * regular file. Any exception during the copy also yields false.
	 */
	public boolean copyFile(String sourcePath, String destPath) {
		File sourceFile = new File(sourcePath);
		if(!(sourceFile.exists() && sourceFile.isFile()))
			return false;
		File destFile = new File(destPath);
		FileInputStream fin = null;
		FileOutputStream fos = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bos = null;
		try {
			fin = new FileInputStream(sourceFile);
			// Opening the destination creates or truncates it before any byte has been read.
			fos = new FileOutputStream(destFile);
			bin = new BufferedInputStream(fin);
			bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[8192];
			int len = 0;
			while((len = bin.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The flush pushes buffered bytes out before true is returned. The finally block then
			// closes the buffered wrappers and the raw streams in turn, and each close failure is
			// swallowed.
			bos.flush();
			return true;

		} catch (Exception e) {
			return false;
		} finally {
			try { if (bin != null) bin.close(); } catch (Exception e1) { /**/  }
			try { if (bos != null) bos.close(); } catch (Exception e1) { /**/  }
			try { if (fin != null) fin.close(); } catch (Exception e1) { /**/  }
			try { if (fos != null) fos.close(); } catch (Exception e1) { /**/  }
		}
		
	}
	
	/**
	 * Writes the bitmap as PNG, overwriting bmPath. PNG is lossless, so the quality value 100 has
	 * no effect on the output. An exception leads to the final false.
	 */
	private boolean BM2File(Bitmap bm, String bmPath) {
		boolean bRet = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bmPath);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
 			return bRet;
		} catch (Exception e) {
		} finally {
			try {
				fos.close();
			} catch (Exception e2) {
				
			}
		}
		
		return false;
	}
	/**
	 * Copies the INI file line by line to a temporary file, changing only the first line in
	 * section [header] that contains key= into key=value. It then deletes the original and renames
	 * the temporary file over it. If the key never appears in that section, the file is rewritten
	 * unchanged and no line is added. Example: under [Scheme_H1], pic=old.png becomes pic=new.png
	 * for key pic.
	 */
	private boolean modifyCandsINI(String iniPath, String header, String key, String value) {
		boolean bRet = true;
		LOGE(" >>>>>[modifyCandsINI]  ini = " + iniPath);
		LOGE(" >>>>>[modifyCandsINI]  section = " + header);
		LOGE(" >>>>>[modifyCandsINI]  key = " + key);
		LOGE(" >>>>>[modifyCandsINI]  value = " + value);
		
		if (iniPath == null || key == null || value == null) {
			return false;
		}
		
		// Empty strings are rejected as well, so every argument must have at least one character.
		if (!(iniPath.length() != 0 && key.length() != 0 
			&& header.length() != 0 && value.length() != 0))
			return false;
		
		// The temporary file sits beside the original with an underscore appended, e.g.
		// theme.ini_.
		String tmpPath = iniPath + "_";
		InputStreamReader reader = null;
		BufferedReader bufReader = null;
		OutputStreamWriter writer = null;
		BufferedWriter bufWriter = null;
		try {
			
			reader = new InputStreamReader(new FileInputStream(iniPath));
			writer = new OutputStreamWriter(new FileOutputStream(tmpPath));
			bufReader = new BufferedReader(reader);
			bufWriter = new BufferedWriter(writer);
			String lineText;
			boolean bNeedModify = false;
			while((lineText = bufReader.readLine()) != null) {
				// Each header starts a section; ours must match the whole line exactly, with no
				// surrounding spaces.
				if(lineText.startsWith("[")) {
					bufWriter.write(lineText, 0, lineText.length());
					bufWriter.newLine();
					bNeedModify = lineText.equals("[" + header +"]");
				} else if(bNeedModify && lineText.contains(key + "=")) {
					lineText = key + "=" + value;
					// Clearing the flag limits the change to one line per section until another
					// header re-enables it.
					bNeedModify = false;
					bufWriter.write(lineText, 0, lineText.length());
					bufWriter.newLine();
				} else {
					bufWriter.write(lineText, 0, lineText.length());
					bufWriter.newLine();
				}
			}
			
			File org = new File(iniPath);
			File tmp = new File(tmpPath);
			// True only if both files exist and the delete and the rename both succeed.
			bRet = (org.exists() && tmp.exists() && org.delete() && tmp.renameTo(new File(iniPath)));
			return bRet;
			
		} catch (Exception e) {
			
		} finally {
			try {
				if (bufReader != null) bufReader.close();
				if (bufWriter != null) bufWriter.close();
				if (reader != null) reader.close();
				if (writer != null) writer.close();
			} catch (Exception e) {
				
			}
		}
		
		return false;
	}
	
	/**
	 * Tests the name against localized font names from string resources in a fixed order; the
	 * first one it contains decides the result, 6, 4 or 2. A name matching none of them gives 0.
	 */
	private int modifyFontSize(String fontName) {
		int fontSize = 0;
		if(fontName.contains(mContext.getString(R.string.theme_font_weiruanyahei))) {
			fontSize = 6;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_fangzhengshuti))) {
			fontSize = 4;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_fangzhengyaoti))) {
			fontSize = 2;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_huawenfangsong))) {
			fontSize = 4;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_huawenkaiti))) {
			fontSize = 4;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_huawensongti))) {
			fontSize = 4;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_huawenzhongsong))) {
			fontSize = 4;
		} else if(fontName.contains(mContext.getString(R.string.theme_font_huawenxihei))) {
			fontSize = 6;
		}
		
		return fontSize;
	}
	
	/**
	 * Deletes an existing destination first and ignores the result of that delete. The return
	 * value is the result of renameTo alone.
	 */
	private boolean renameFile(String srcName, String desName) {
		boolean bRet = false;
		
		File src = new File(srcName);
		File des = new File(desName);
		if (des.exists()) {
			des.delete();
		}
		bRet = src.renameTo(new File(desName));
		
		return bRet;
	}
}
