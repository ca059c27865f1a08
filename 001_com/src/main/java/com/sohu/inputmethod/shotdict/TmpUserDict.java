/*
 * Keeps a file of fixed-size word records in the app's files directory behind one shared instance.
 * The constructor opens the file for appending, writePinyinWord appends each record, and
 * learnAllWord reads them back in TMPUserWordSize chunks, hands each to IMEInterface, then saves
 * the user dictionary. deleteAllWord empties the file by deleting and recreating it, and
 * releaseInstance closes the stream and deletes the file.
 */
package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.util.Log;

import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TmpUserDict {
	// 每条临时用户词记录的字节数
	public static final int TMPUserWordSize = 816;
	private Context mContext;
	private File mTmpUserDictFile; // 用户词库文件
	private FileOutputStream mFileOutputStream;
	private String mTmpUserDictFilePath;
	private byte[] mWordData;

	private static TmpUserDict sTmpUserDict;
	/**
	 * Set only by the constructor, so it stays null until getInstance has run once.
	 */
	public static String FILES_DIR;

	/**
	 * The context from the first call is kept; contexts passed in later calls are ignored while
	 * the instance exists.
	 */
	public static synchronized TmpUserDict getInstance(Context context) {
		if (sTmpUserDict == null) {
			sTmpUserDict = new TmpUserDict(context);
		}
		return sTmpUserDict;
	}

	public static synchronized void releaseInstance() {
		if (sTmpUserDict != null) {
			sTmpUserDict.release();
		}
		sTmpUserDict = null;
	}

	private void release() {
		mContext = null;
		try {
			if (mFileOutputStream != null)
				mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Deleting here drops any records not yet learned, so learnAllWord has to run before
		// releaseInstance to keep them.
		if (mTmpUserDictFile != null)
			mTmpUserDictFile.delete();
		mTmpUserDictFile = null;
		mWordData = null;
	}

	private TmpUserDict(Context context) {
		
		mContext = context;
		FILES_DIR = mContext.getFilesDir().getAbsolutePath();
		mTmpUserDictFilePath = mContext.getFilesDir() + "/usrdict2";
		Log.d("TmpUserDict", "filePath:" + mTmpUserDictFilePath);
		mTmpUserDictFile = new File(mTmpUserDictFilePath);
		mWordData = new byte[TMPUserWordSize];
		if (mTmpUserDictFile.exists() == false) {
			try {
				mTmpUserDictFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Append mode keeps records from earlier sessions, so learnAllWord sees them too.
			mFileOutputStream = new FileOutputStream(mTmpUserDictFile, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteOldTmpUsrDictFile(){
		// Relies on FILES_DIR, so getInstance must have run first; otherwise the path is built
		// from null.
		File oldTmpUserDictFile = new File(FILES_DIR + "/usrdict");
        if(oldTmpUserDictFile.exists())oldTmpUserDictFile.delete();
	}
	
	/**
	 * 保存当前文字
	 * 
	 * @param wordData
	 *            词条数据
	 */
	public void writePinyinWord(byte[] wordData) {
		try {
			if (mFileOutputStream != null) {
				// Callers should pass exactly TMPUserWordSize bytes so the fixed-size reads in
				// learnAllWord stay aligned.
				mFileOutputStream.write(wordData);
				mFileOutputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllWord() {
		try {
			if (mFileOutputStream != null)
				mFileOutputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (mTmpUserDictFile != null)
			mTmpUserDictFile.delete();
		// A fresh File at the same path, followed by createNewFile, leaves an empty file for the
		// new append stream.
		mTmpUserDictFile = new File(mTmpUserDictFilePath);
		try {
			mTmpUserDictFile.createNewFile();
			mFileOutputStream = new FileOutputStream(mTmpUserDictFile, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void learnAllWord() {
		if (mTmpUserDictFile == null || mTmpUserDictFile.exists() == false)
			return;
		try {
			FileInputStream in = new FileInputStream(
					mTmpUserDictFile);
			while (in.read(mWordData) != -1) {
				// 输入法学习一次词
				IMEInterface.getInstance(mContext).learnWord(mWordData);
			}
			// Saved once after the whole file is learned, not after each record.
			IMEInterface.getInstance(mContext).saveUserDict();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
