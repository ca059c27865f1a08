/*
 * Runs a background update of a hot-word dictionary for the input method. A caller obtains the
 * shared instance, and then either calls startUpdate directly or calls checkAutoUpdate, which
 * schedules it on a timer. A worker thread first sends a GET asking whether a newer release
 * exists. Only when the answer says none is needed does it POST encrypted usage statistics and
 * receive a word list. Each reply is saved to a temporary XML file, parsed with SAX, and its words
 * are written to a database table. The worker's final state is posted to a main-thread Handler,
 * which shows the result as a status-bar notification. Timestamps persisted through Settings
 * throttle how often updates run.
 */
package com.sohu.inputmethod.shotdict;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.inputmethod.seemore.R;
import com.android.inputmethod.seemore.Settings;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.UpgradeDictionary;
import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

/**
 * Holds one process-wide instance, counted by getInstance and releaseInstance. The worker thread,
 * the timer and the last-built cookie time are static, so they are shared across every instance
 * that ever exists.
 */
public class HotDictUpdate {
    public static final String ASSETS_ROOT_DIR = "";
    public static final String APP_ROOT = "/data/data/com.android.inputmethod.seemore/";
    public static final String CELL_BIN_PATH = "/data/data/com.android.inputmethod.seemore/files/.dict/";
    public static final String CONTACTS_DICT_FILE = "/data/data/com.android.inputmethod.seemore/files/dict/sgim_cm.bin";
    public static final int CONTACTS_DICT_INDEX = 767;
    public static final String CELL_DICT_FILE = "chengyusuyu.scel";
    public static final String CELL_SUBFIX = ".scel";
    public static final String CELL_DICT_SCAN_PATH_SD = "/sdcard/seemore/scel/";
    public static final int MAX_CELL_BIN_SIZE = 2 * 1024 * 1024;
    public static final int INFO_BUFFER_LENGTH = 2600;
    public static final int DEFAULT_OFFSET_SIZE = 500 * 1024;
    public static final int SAVE_FILE_FAILED = 1;
    public static final int SAVE_FILE_SUCCESS = 0;
    public static final String RESOLUTION_SEPRATOR = "x";
    
    public static final int INTERNET_CONNECTION_INVALID = -1;
    public static final int INTERNET_CONNECTION_FAIL = 0;
    public static final int INTERNET_CONNECTION_CANCELED = 18;
    public static final int NEED_UPGRADE_SOFTWARE = 1;
    public static final int NO_NEED_TO_UPGRADE_SOFTWARE = 19;
    public static final int NOTIFY_ID = 1;
    
    /**
     * Filled by getProxy before each client is built; both stay empty on Wi-Fi.
     */
    private static int mProxyPort = 0;
    private static String mProxyHost = null;
    
    /**
     * Set true just before each request and cleared only after a reply is fully parsed;
     * checkResponse reports a cancel whenever it finds the flag false.
     */
    private boolean mConnectFlag;
    /**
     * True only while checkResponse is rewriting the hot-word table, so other code can see that
     * the write is in progress.
     */
    public static boolean isWriteDBWordList = false;
    
    private static String mCurSoftwareVersion = "2.0";
    /**
     * Overwritten by every getEncryptData call and sent as a request header. A header therefore
     * carries the time from the most recent encryption call made before it was set.
     */
    private static String mCurGetCookieTime;
    public static final String KEY1 = "KEY1_PLACEHOLDER";
    private static int FUZZY_SELECT_ALL = 0x0FFF;
    /**
     * At most one live worker; startUpdate and checkIsUpdating both test isAlive on it.
     */
    private static DictThread mDictThread = null;
    /**
     * Non-null only while a delayed check is pending; the task clears it when it finishes, so a
     * later checkAutoUpdate can schedule again.
     */
    private static Timer mUpdateDicTimer = null;
    private static HotDictUpdate mHotDictUpdate = null;
    private static int mRefCount = 0;
    
    /**
     * 1000*60*60*24*7 is 604,800,000, computed in int arithmetic before widening to long, so a
     * larger interval must keep the product under 2,147,483,647.
     */
    public static final long UPDATE_DICT_INTERVAL = 1000*60*60*24*7;//7 days interval
    public static final long UPDATE_DICT_FAIL_INTERVAL = 1000*60*60;//1 hour interval
    private static final int UPDATE_DICT_DELAY = 10*1000;//10 seconds delay
    
    private static final int MSG_SHOW_PROCESSDIALOG = 0;
    private static final int MSG_REMOVE_PROCESSDIALOG = 1;
    private static final int MSG_DOWNLOAD_NEW_SOFTWARE_TIP = -10;
    
    private Context mParentCtx;
    private SAXParser mSaxparser;
    private InternetConnection.XMLHandler mHandler;
    /**
     * Scratch file for the raw reply; checkResponse deletes it after a successful parse.
     */
    private String mReceiveXMLTempFile = APP_ROOT + "messagetmp.xml";
    private HttpPost mPost;
    private HttpGet mGet;
    private ProgressDialog mProgressDialogWeb;
    private static final int TIMEOUT = 20000;

    private String mServerUrl = "http://ime.update.example/UpdateServlet?cmd=keyupdate&d=";//update dic url
    private String mSoftwareServerUrl = "http://ime.update.example/UpdateServlet?cmd=softwareupdate&requestfrom="; // software update url
    private int size;
    /**
     * Holds SizeListener objects; handleSizeChanged copies the set under its lock before notifying
     * them.
     */
    private Set listeners;
    /**
     * Key/value pairs from the last parsed reply, such as updateurl, html and date.
     */
    private HashMap<String, String> message;
    /**
     * Lists from the last parsed reply; the "text" list is the new hot words.
     */
    private HashMap<String, ArrayList<String>> wordList;
    private HttpResponse mResponse;
    private HttpClient mHc;
    private char[] mCellInfoBuffer = new char[INFO_BUFFER_LENGTH];
    public static class SogouHttpHeader{
        public static final String SOGOU_TYPE = "SOGOU_TYPE";
        public static final String SOGOU_COOKIE = "S-COOKIE";
        public static final String SOGOU_PLATFORM = "SOGOU_PLATFORM";
        public static final String SOGOU_VERSION = "SOGOU_VERSION";
        public static final String SOGOU_BIULDTIME = "SOGOU_BIULDID";
    };
    
    /**
     * Handler() with no looper binds to the thread that builds this instance. The worker's final
     * state arrives here through the listener, so notifications are posted from that thread.
     * MSG_SHOW_PROCESSDIALOG has the same value as INTERNET_CONNECTION_FAIL (0), so it falls into
     * that empty case.
     */
    public Handler mDictHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTERNET_CONNECTION_FAIL:
                    break;
                case INTERNET_CONNECTION_INVALID:
                    break;
                case MSG_REMOVE_PROCESSDIALOG:
                    break;
                case HttpStatus.SC_OK:
                	// On success with words, the summary holds the done text, up to three words
                	// joined by a separator, and then the total count. For example, with five
                	// words, length is capped to 3, separators follow only the first two, and 5 is
                	// appended as the total.
                	if(wordList != null && wordList.containsKey("text")
                			&& !wordList.get("text").isEmpty()){
                		StringBuilder message = new StringBuilder(mParentCtx.getString(R.string.update_dict_done));
                		message.append(",<B9><B2><B8><FC><D0><C2>");
                		ArrayList<String> array = wordList.get("text");
                		int length = array.size();
                		int count = 3;
                		if(length > count)
                		{
                			length = count;
                		}
                		for (int i = 0; i < length; i++) {
							message.append(array.get(i));
							if(i != length - 1)
							{
								message.append("<A1><A2>");
							}
						}
                		message.append(".." + "<B5><C8>" + array.size() + "<B8><F6><B4>\u02bb\u3863");
						notifyUpdateEnd(message.toString());
					}else{
						notifyUpdateEnd(mParentCtx.getString(R.string.update_dict_no_word));
					}
                    break;
                case MSG_DOWNLOAD_NEW_SOFTWARE_TIP:
                    break;    
                default:
                    // Any other state, such as INTERNET_CONNECTION_CANCELED (18) or an HTTP 404,
                    // is shown as a transport error.
                    notifyUpdateEnd(mParentCtx.getString(R.string.operation_error_net_transport));
                    break;
            }
        }
    };
    
    /**
     * Private so that getInstance is the only way to build it. The Context kept here is the one
     * given by the first caller.
     */
    private HotDictUpdate(Context parent) {
        mParentCtx = parent;
        // Runs on the constructing thread, so the file copy happens before the instance is
        // returned.
        copyAssetsFilesToSD();
        size = 0;
        // Replaces the "2.0" default with the fixed version string; that value goes into both the
        // cookie and the version header.
        mCurSoftwareVersion = getVersionName();
        mPost = new HttpPost();
        mGet = new HttpGet();
        listeners = new HashSet();
        mProgressDialogWeb = new ProgressDialog(mParentCtx);
        mProgressDialogWeb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialogWeb.setMessage(mParentCtx.getString(R.string.update_dict_loading));
        mProgressDialogWeb.setCancelable(false);
        mProgressDialogWeb.setCanceledOnTouchOutside(false);
        try {
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        // External entities are turned off before the parser is made. A parser that rejects
	        // these features is still used as it is.
	        try {
	            // do not resolve external entities in the server response
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {
	            // parser does not support these features
	        }
	        mSaxparser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
        // Initialises the Settings singleton, because every timestamp getter and setter below goes
        // through its static methods.
        com.android.inputmethod.seemore.Settings.getInstance(PreferenceManager.getDefaultSharedPreferences(parent), parent);
    }
    
    /**
     * Receives cumulative byte counts while a reply is being saved to disk.
     */
    public interface SizeListener extends EventListener {
        public void onSizeChanged(InternetConnection.DownloadEvent evt);
    }
    
    /**
     * Creates the instance on first use and counts each call. Every call must be matched by one
     * releaseInstance.
     */
    public static HotDictUpdate getInstance(Context c){
    	if(mHotDictUpdate == null){
    		mHotDictUpdate = new HotDictUpdate(c);
    	}
    	mRefCount++;
    	return mHotDictUpdate;
    }
    
    public static void releaseInstance(){
    	mRefCount--;
    	// The reference is dropped only when the count returns to exactly zero.
    	if(mRefCount == 0){
    		mHotDictUpdate = null;
    	}
    }
    
    /**
     * Creates the scan directory if needed. It then copies each .scel file found at the asset root
     * into that directory, skipping names already there, so files on the card are never
     * overwritten. Any exception stops the copy silently.
     */
    public void copyAssetsFilesToSD()
    {
    	File f = new File(CELL_DICT_SCAN_PATH_SD);
		if(!f.exists())
		{
			f.mkdirs();
		}
    	// The check is repeated because mkdirs may fail, in which case nothing is copied.
    	if(f.isDirectory() && f.exists())
		{
    		FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(CELL_SUBFIX);
				}
			};
        	String[] files1 = f.list(filter);
        	ArrayList<String> tmpFileList = new ArrayList<String>();
			// Existing names are collected first, so the asset loop can skip them.
			for (String filename : files1) {
				tmpFileList.add(filename);
			}
    		
			try {
	    		String[] files = mParentCtx.getAssets().list(ASSETS_ROOT_DIR);
	    	    
	    	    // ASSETS_ROOT_DIR is passed to list, so only top-level asset entries are scanned.
	    	    for (String filename : files) {
		    	    if(filename.endsWith(CELL_SUBFIX) 
		    	    		&& !tmpFileList.contains(filename))
		    	    {
		    	    	InputStream in = mParentCtx.getAssets().open(filename);
		    	    	ZipUtil.outputFile(in, CELL_DICT_SCAN_PATH_SD, filename);
		    	    	in.close();
		    	    }
	    	    }
			} catch (Exception e) {
			}
		}
    }
    
    /**
     * Posts the result text as both the ticker and the body. Tapping it opens SHotDictActivity,
     * and the auto-cancel flag removes it after the tap.
     */
    public void notifyUpdateEnd(String result) {
        // display the notification in the status bar
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) mParentCtx.getSystemService(ns);
        
        Intent intent = new Intent(mParentCtx, SHotDictActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(mParentCtx, 0, intent, 0);
        String tickerText = result;
        Notification notif = new Notification(R.drawable.download, tickerText,
                System.currentTimeMillis());
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        // set the notification info
        CharSequence contentTitle = mParentCtx.getString(R.string.update_dict_title); // message
        // title
        CharSequence contentText = tickerText; // message text
        notif.setLatestEventInfo(mParentCtx, contentTitle, contentText, contentIntent);
 
        // Use a unique number ID to start an "open URL intent", if that intent
        // is already pending on behalf of your application, then the info shown
        // here will be updated.
        int UNIQUE_ID = NOTIFY_ID;
        // A fixed ID means each new result replaces the previous notification, and clearNotify can
        // remove it.
        nm.notify(UNIQUE_ID, notif);
    }

    public void notifyUpdateStart() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) mParentCtx.getSystemService(ns);
        
        Intent intent = new Intent(mParentCtx, SHotDictActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(mParentCtx, 0, intent, 0);
    }
    
    /**
     * Removes the notification posted by notifyUpdateEnd, using the same ID.
     */
    public void clearNotify(){
        ((NotificationManager)mParentCtx.getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
    
    /**
     * Starts a worker only when none is running. A second call during an update just logs. The
     * listener forwards the final state to mDictHandler.
     */
    public void startUpdate(){
    	if(mDictThread != null && mDictThread.isAlive()){
    		Log.d(TAG, "Updating thread is existed");
    	}else{
    		Log.d(TAG, "startUpdate");
    		mDictThread = new DictThread();
    		mDictThread.onSetUpdateListener(new UpdateListener() {
				
				public void upgradeStatus(int state) {
					mDictHandler.sendEmptyMessage(state);
				}
			});
    		mDictThread.start();
    		notifyUpdateStart();
    	}
    }
    
    /**
     * Maps the GET outcome to a decision. A 200 reply with updateurl gives NEED_UPGRADE_SOFTWARE,
     * a 200 reply without it gives NO_NEED_TO_UPGRADE_SOFTWARE, 18 stays a cancel, and every other
     * code, including -1, becomes INTERNET_CONNECTION_FAIL.
     */
    public int checkSoftwareUpdate(){
    	int state = INTERNET_CONNECTION_FAIL;
    	int downloadState;
    	downloadState = updateSoftware();
    	switch(downloadState)
    	{
    	case HttpStatus.SC_OK:
    		if(message != null && message.containsKey("updateurl")){
    			state = NEED_UPGRADE_SOFTWARE;
    		}else{
    			state = NO_NEED_TO_UPGRADE_SOFTWARE;
    		}
			break;
    	case INTERNET_CONNECTION_CANCELED:
    		state = INTERNET_CONNECTION_CANCELED;
    		break;
    	default:
    		state = INTERNET_CONNECTION_FAIL;
    		break;
    	}
    	return state;
    }
    
    /**
     * Sends the release check as a GET and returns the status code as adjusted by checkResponse.
     */
    public int updateSoftware(){
        setSoftwareUrl();
        mConnectFlag = true;
        int responseCode;
        // A new client is built for each request, so the current proxy and timeouts from getParams
        // apply.
        mHc = new DefaultHttpClient(getParams());
        setSoftwareHeader(mGet);
        try{
            // A failed execute is only logged; getResponseCode then reads whatever mResponse
            // holds.
            mResponse = mHc.execute(mGet);
        }catch (ClientProtocolException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        responseCode = getResponseCode();
        responseCode = checkResponse(responseCode);
        return responseCode;
    }
    
    /**
     * Uploads the collected statistics in an encrypted POST body and receives the new word list.
     */
    private int autoUpgrade() {
    	// Read before the request and reset only after a 200 reply, so data from a failed upload
    	// is kept for the next attempt.
    	String uploadData = UpgradeDictionary.StatisticsData
				.getInstance(mParentCtx).getData();
        setUrl();
        int responseCode;
        mConnectFlag = true;
        mHc = new DefaultHttpClient(getParams());
        
        setHeader(mPost, uploadData);
        try{
            mResponse = mHc.execute(mPost);
        }catch (ClientProtocolException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        responseCode = getResponseCode();
        responseCode = checkResponse(responseCode);
        if(responseCode == HttpStatus.SC_OK)
        {
        	UpgradeDictionary.StatisticsData.getInstance(
        			mParentCtx).resetData();
        	// The date returned by the server is stored and, on the next run, appended to the
        	// dictionary request address by setUrl.
        	if(message != null && message.containsKey("html"))
        	{
        		setHotdictWebUrl(message.get("html"));
        	}
        	if(message != null && message.containsKey("date"))
        	{
        		setLastUpgradeDicTime(message.get("date"));
        	}
        	// This success time is what the timer task compares against the seven-day interval.
        	setLastUpgradeTimeSuccess(String.valueOf(System.currentTimeMillis()));
        }
        return responseCode;
    }

	public void setHotdictWebUrl(String hotdictWebUrl) {
		Settings.setUpdateDictUrl(hotdictWebUrl);
		Settings.writeBack();
	}
    
    public String getLastUpgradeDicTime(){
    	return Settings.getLastDictTime();
    }
    
    public void setLastUpgradeDicTime(String time){
    	Settings.setLastDictTime(time);
		Settings.writeBack();
    }
    
    public String getLastUpgradeTimeSuccess(){
		return Settings.getLastUpdateDateSuccess();
    }
    
    public void setLastUpgradeTimeSuccess(String time){
		Settings.setLastUpdateDateSuccess(time);
		Settings.writeBack();
    }
    
    public String getLastUpgradeTime(){
        return Settings.getLastUpdateDate();
    }
    
    public void setLastUpgradeTime(String time){
        Settings.setLastUpdateDate(time);
        Settings.writeBack();
    }
    
    /**
     * Removes spaces and tabs and turns newlines into '*', so the text parses as a URI. Both
     * requests get the same URI. On a syntax error, the requests keep their previous URI.
     */
    public void setSoftwareUrl() {
        String repString = mSoftwareServerUrl;
        try {
            repString = repString.replace(" ", "").replace("\n", "*").replace("\t", "");
            URI url = new URI(repString);
            // An aborted request is replaced with a new one before it is reused, because
            // disConnect aborts both after every reply.
            if (mPost.isAborted()) {
                mPost = new HttpPost();
            }
            if (mGet.isAborted()) {
                mGet = new HttpGet();
            }
            mPost.setURI(url);
            mGet.setURI(url);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    
    public void setUrl() {
        // Appends the stored dictionary date, so the server sees which list the client last
        // received.
        String repString = mServerUrl + getLastUpgradeDicTime();
        try {
            repString = repString.replace(" ", "").replace("\n", "*").replace("\t", "");
            URI url = new URI(repString);
            if (mPost.isAborted()) {
                mPost = new HttpPost();
            }
            if (mGet.isAborted()) {
                mGet = new HttpGet();
            }
            mPost.setURI(url);
            mGet.setURI(url);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Gives -1 when no response object exists.
     */
    public int getResponseCode() {
        int ret = -1;
        
        if(mResponse != null) {
            StatusLine sline = mResponse.getStatusLine();
            ret = sline.getStatusCode();
        }
        return ret;
    }
    
    /**
     * The order of checks matters. A cleared flag gives a cancel first. A missing expected header,
     * or a body that could not be saved, then gives -1. A non-200 code is returned unchanged. Only
     * a saved 200 reply is parsed. Every branch aborts both requests first.
     */
    private int checkResponse(int code) {
        if (!mConnectFlag) {
            disConnect();
            code = INTERNET_CONNECTION_CANCELED;
        } else if (!isValidResponse()) {
            disConnect();
            code = INTERNET_CONNECTION_INVALID;
        }else if(receiveXMLFile(mReceiveXMLTempFile) != 0){
        	disConnect();
        	code = INTERNET_CONNECTION_INVALID;
        }else if(code != HttpStatus.SC_OK){
        	disConnect();
        }else {
            disConnect();
            try {
                InternetConnection tc = new InternetConnection(mParentCtx, mReceiveXMLTempFile);
                mHandler = tc.new XMLHandler(0);
                mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                message = mHandler.getMessage();
                wordList = mHandler.getWordList();
                // The table is dropped and rebuilt from the new list. An absent or empty list
                // skips this, which leaves the previous words in place.
                if(wordList != null
                		&& wordList.containsKey("text")
                		&& wordList.get("text") != null
                		&& wordList.get("text").size() != 0)
                {
                	isWriteDBWordList = true;
                	DatabaseService databaseService = new DatabaseService(mParentCtx);
                	databaseService.open();
        	    	databaseService.dropHotdictTable();
        			databaseService.createHotdictTable();
        			databaseService.saveHotdictInfo(wordList.get("text"));
        			databaseService.closeDatabase();
        			databaseService.close();
        			isWriteDBWordList = false;
                }
                // The temporary file is deleted only after a successful parse.
                File messageFile = new File(mReceiveXMLTempFile);
                if(messageFile.exists())
                {
                	messageFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse or database error returns early, leaving mConnectFlag set.
                code = INTERNET_CONNECTION_INVALID;
                return code;
            }
            mConnectFlag = false;
        }
        return code;
    }
    
    /**
     * Aborts each request only if it is not already aborted, and is called from every branch of
     * checkResponse.
     */
    public void disConnect() {
        if (!mPost.isAborted()) {
            mPost.abort();
        }
        if (!mGet.isAborted()) {
            mGet.abort();
        }
    }
    
    /**
     * Gives true when there is no response at all, or when getHeaders for the type header is
     * non-null.
     */
    public boolean isValidResponse() {
        boolean ret = false;

        if ((mResponse == null) || (mResponse.getHeaders(SogouHttpHeader.SOGOU_TYPE) != null)) {
            ret = true;
        }
        return ret;
    }
    
    public int getDownloadSize() {
        // -1 when the reply gives no length, as in chunks
        return (int) mResponse.getEntity().getContentLength();
    }
    
    /**
     * Truncates the output file, then copies the body in 1 KB chunks, reporting progress after
     * each chunk. Any exception, including a null response, gives SAVE_FILE_FAILED (1) instead of
     * 0.
     */
    public int receiveXMLFile(String outFilePath){
    	int code = SAVE_FILE_SUCCESS;
    	try{
	        File f = new File(outFilePath);
	        if (!f.exists()) {
	            f.createNewFile();
	        }
	        FileOutputStream fos = new FileOutputStream(outFilePath, false);
	        InputStream is = mResponse.getEntity().getContent();
	        byte[] buf = new byte[1024];
	        int len = 0;
	        while (true) {
	            len = is.read(buf, 0, 1024);
	            if (len == -1)
	                break;
	            else {
	                this.size += len;
	                // size is set to zero only in the constructor, so the count reported to
	                // listeners adds up across downloads.
	                this.handleSizeChanged(size);
	                fos.write(buf, 0, len);
	                fos.flush();
	            }
	        }
	        fos.close();
	        is.close();
    	} catch (NullPointerException e) {
    		code = SAVE_FILE_FAILED;
    	} catch (IOException e) {
    		code = SAVE_FILE_FAILED;
    	} catch (Exception e) {
    		code = SAVE_FILE_FAILED;
		}
    	return code;
    }
    
    /**
     * Copies the listener set under its lock and notifies outside it. A listener can then add or
     * remove itself without breaking this loop.
     */
    private void handleSizeChanged(int size) {
        int tSize = getDownloadSize();
        HashSet h;
        synchronized (listeners) {
            h = new HashSet(listeners);
        }
        for (Iterator it = h.iterator(); it.hasNext();) {
            SizeListener dListener = (SizeListener) it.next();
            InternetConnection tc = new InternetConnection(mParentCtx, mReceiveXMLTempFile);
            InternetConnection.DownloadEvent se = tc.new DownloadEvent(this);
            // Each listener gets a fresh event holding the running byte count and the declared
            // total, which may be -1.
            se.setSize(size);
            se.setTotalSize(tSize);
            dListener.onSizeChanged(se);
        }
    }
    
    /**
     * Sets 20-second connect and read timeouts and an 8192-byte socket buffer, and adds the system
     * proxy when getProxy finds a usable one.
     */
    public HttpParams getParams() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
        // set socket buffer
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        // set Proxy host & port
        if (getProxy()) {
            HttpHost proxy = new HttpHost(mProxyHost, mProxyPort, "http");
            httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        return httpParameters;
    }
    
    /**
     * Returns true only when an active network exists and reports itself available.
     */
    public static boolean isConnectNetwork(Context c) {
        ConnectivityManager ConnMgr = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ConnMgr.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable())
                return true;
        }
        return false;
    }
    
    /**
     * With no active network, it returns false and leaves the proxy fields unchanged.
     */
    private boolean getProxy() {
        boolean valid = false;
        ConnectivityManager ConnMgr = (ConnectivityManager) mParentCtx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ConnMgr.getActiveNetworkInfo();
        if (info != null) {
            // Wi-Fi clears the proxy; other network types take the system default host and port.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                mProxyHost = null;
                mProxyPort = 0;
            } else {
                mProxyHost = Proxy.getDefaultHost();
                mProxyPort = Proxy.getDefaultPort();
            }
            // A proxy is used only when the host is non-empty and the port is nonzero.
            valid = !TextUtils.isEmpty(mProxyHost) && mProxyPort != 0;
        }
        return valid;
    }
    
	/**
	 * Sets the encrypted cookie first, because building it updates mCurGetCookieTime, which the
	 * last header then carries.
	 */
	public void setSoftwareHeader(HttpGet get) {
        String cookie = getS_COOKIE();
        get.setHeader(SogouHttpHeader.SOGOU_COOKIE, cookie);
        get.setHeader("Content-Type", "text/plain"); 
        get.setHeader("Accept", "*/*");
        get.setHeader(SogouHttpHeader.SOGOU_PLATFORM, "Android");
        get.setHeader(SogouHttpHeader.SOGOU_VERSION, mCurSoftwareVersion);
        get.setHeader(SogouHttpHeader.SOGOU_BIULDTIME, mCurGetCookieTime);
    }
	
    /**
     * Sends the same headers as the GET and attaches the encrypted upload as the body. The cast to
     * HttpPost means any other request type gets headers but no body, and the exception is only
     * logged.
     */
    public void setHeader(HttpRequestBase post, String uploadData) {
        String cookie = getS_COOKIE();
        post.setHeader(SogouHttpHeader.SOGOU_COOKIE, cookie);
        post.setHeader("Content-Type", "text/plain"); 
        post.setHeader("Accept", "*/*");
        post.setHeader(SogouHttpHeader.SOGOU_PLATFORM, "Android");
        post.setHeader(SogouHttpHeader.SOGOU_VERSION, mCurSoftwareVersion);
        post.setHeader(SogouHttpHeader.SOGOU_BIULDTIME, mCurGetCookieTime);
        
        try {
        	// The entity length comes from available(), the number of characters left in the
        	// encrypted string.
        	StringBufferInputStream fis = new StringBufferInputStream(getEncryptData(uploadData));
        	InputStreamEntity entity = new InputStreamEntity(fis, fis.available());
        	((HttpPost) post).setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds lettered key=value pairs: client version, build time, OS level, resolution, model,
     * channel, device ID and subscriber ID. The whole string is then encrypted.
     */
    public String getS_COOKIE() {
        StringBuilder sb = new StringBuilder();
        sb.append("a=").append("2.0");
        sb.append("&b=").append("SogouInput");
        sb.append("&c=").append(mCurSoftwareVersion);
        sb.append("&d=").append(mParentCtx.getString(R.string.build_time));
        sb.append("&e=").append("Android");
        sb.append("&f=").append(getPlatformName());
        sb.append("&g=").append("zh_CN");
        sb.append("&h=").append(getSysResolution());
        sb.append("&i=").append(getPhoneType());
        sb.append("&j=").append(getChannel());
        sb.append("&k=").append(getIMEI(mParentCtx));
        sb.append("&l=").append(getIMSI(mParentCtx));
        sb.append("&m=").append("460");
        sb.append("&n=").append("00");
        sb.append("&o=").append("");
        sb.append("&p=");
        // This call resets mCurGetCookieTime, so a header set afterwards carries the cookie's
        // timestamp.
        return getEncryptData(sb.toString());
    }
    
    /**
     * Returns a fixed string; the constructor copies it into mCurSoftwareVersion.
     */
    public static String getVersionName() {
        return "1.6.0";
    }
    
    public static String getPlatformName() {
        return android.os.Build.VERSION.SDK;
    }
    
    public static String getPhoneType() {
        return android.os.Build.MODEL;
    }
    
    public String getChannel() {
        String cid = mParentCtx.getString(R.string.sogou_cid);
        return cid;
    }
    
    public static String getIMEI(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        String myIMEI = tm.getDeviceId();
        return myIMEI;
    }
    
    /**
     * Returns a fixed fallback string when the subscriber ID is null.
     */
    public static String getIMSI(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        String myIMSI = tm.getSubscriberId();
        if (myIMSI == null) {
            myIMSI = "310260000000000";
        }
        return myIMSI;
    }
    
    /**
     * Always lists the shorter-in-portrait dimension first. For example, landscape metrics of 800
     * wide and 480 high give "480x800", the same as portrait.
     */
    public String getSysResolution() {
        Configuration conf = mParentCtx.getResources().getConfiguration();
        DisplayMetrics disMetrics = mParentCtx.getResources().getDisplayMetrics();
        if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
            return Integer.toString(disMetrics.heightPixels) + RESOLUTION_SEPRATOR + Integer.toString(disMetrics.widthPixels);
        }else{
            return Integer.toString(disMetrics.widthPixels) + RESOLUTION_SEPRATOR + Integer.toString(disMetrics.heightPixels);
        }
    }
    
    /**
     * Masks the source with an MD5 prefix, compresses it, encrypts it with a time-derived key,
     * wraps it with the timestamp and a random number, encrypts again with KEY1, and
     * Base64-encodes the result. It returns null if any step throws.
     */
    private static String getEncryptData(String src) {
        String s = null;
        try{
	        String rand = getRadom();
	        // This side effect updates the shared timestamp that later goes into the headers.
	        mCurGetCookieTime = getCurTime();
	        String rand_mask = SettingManager.EncryptUtil.getMD5Data(
	                (mCurGetCookieTime + rand + src).getBytes()).substring(0, 10);
	        String sKey2 = SettingManager.EncryptUtil.getMD5Data(
	                (mCurGetCookieTime + rand + KEY1).getBytes());
	        // Keeps only the last 16 characters of the MD5 string as the inner key.
	        String sKey2Used = sKey2.substring(sKey2.length() - 16, sKey2.length());
	        byte[] data_mask = (src + "|" + rand_mask).getBytes("UTF-8");
	        byte[] raw_data_zip_byte = SettingManager.EncryptUtil.zip(data_mask);
	        byte[] dataEncrptByKey2 = SettingManager.EncryptUtil.Encrypt2Bytes(raw_data_zip_byte, sKey2Used);
	        String base64_data = SettingManager.EncryptUtil.base64Encode(dataEncrptByKey2);
	        // The outer layer carries the time and random value in plain form, separated by '|',
	        // beside the Base64 payload, so a receiver holding KEY1 can rebuild the inner key.
	        byte[] upload_data_byte = SettingManager.EncryptUtil.Encrypt2Bytes((mCurGetCookieTime + "|" + rand
	                + "|" + base64_data).getBytes("UTF-8"), KEY1);
	        s = SettingManager.EncryptUtil.base64Encode(upload_data_byte);
        }catch (Exception e){
        	
        }
        return s;
    }
    
    /**
     * Takes a non-negative random int modulo 99999 and adds 10000. For example, 123456 gives
     * 23457, and 23457 + 10000 gives 33457.
     */
    private static String getRadom() {
        return String.valueOf((Math.abs(new Random().nextInt())) % 99999 + 10000);
    }
    
    /**
     * Joins year, month, day, hour, minute and second without padding or separators, using
     * Calendar's zero-based month. So month index 3 and day 5 give "35".
     */
    private static String getCurTime() {
        Calendar cl = Calendar.getInstance();
        StringBuilder time = new StringBuilder();
        time.append(cl.get(Calendar.YEAR)).append(cl.get(Calendar.MONTH))
                .append(cl.get(Calendar.DAY_OF_MONTH))
                .append(cl.get(Calendar.HOUR_OF_DAY))
                .append(cl.get(Calendar.MINUTE)).append(cl.get(Calendar.SECOND));
        return time.toString();
    }
    
    /**
     * Runs one full update cycle off the main thread and reports its final state through
     * mListener, which must be set before start.
     */
    private final class DictThread extends Thread{
    	UpdateListener mListener;
    	public DictThread(){
    		
    	}
    	public void onSetUpdateListener(UpdateListener listener){
    		mListener = listener;
    	}
    	
    	/**
    	 * Only when no new release is needed does it fetch the dictionary. Otherwise it reports
    	 * INTERNET_CONNECTION_INVALID, which the handler ignores. In both cases it finally stores
    	 * the attempt time, which checkAutoUpdate uses for its one-hour throttle.
    	 */
    	public void run(){
    		int state;
    		state = checkSoftwareUpdate();
    		if(state == NO_NEED_TO_UPGRADE_SOFTWARE)
    		{
	    		mDictHandler.sendEmptyMessage(MSG_SHOW_PROCESSDIALOG);
	    		state = autoUpgrade();
	    		mListener.upgradeStatus(state);
    		}else{
        		mDictHandler.sendEmptyMessage(MSG_SHOW_PROCESSDIALOG);
        		mListener.upgradeStatus(INTERNET_CONNECTION_INVALID);
    		}
    		//clear count flag which a user can not trigger update 1hr   
          setLastUpgradeTime(String.valueOf(System.currentTimeMillis()));
    	}
    }
    
    /**
     * Cancels a pending delayed check and clears the reference, so checkAutoUpdate can schedule a
     * new one.
     */
    public static void cancelUpdateDictTimer(){
    	if(mUpdateDicTimer != null){
    		Log.d(TAG, "cancel update schedule");
    		mUpdateDicTimer.cancel();
    		mUpdateDicTimer = null;
    	}
    }
    
    public static boolean checkIsUpdating(){
    	return mDictThread != null && mDictThread.isAlive();
    }
    
    static final String TAG = "HotDictUpdate";
    
    /**
     * Runs only when a network is up and auto update is enabled. It returns early within one hour
     * of the last attempt. Otherwise it schedules a single check for 10 seconds later, unless one
     * is already pending.
     */
    public void checkAutoUpdate(){
    	if(isConnectNetwork(mParentCtx)){
    		Log.d(TAG, "checkAutoUpdate");
	    	if(Settings.getAutoUpdateEnable()){
	    		String lastUpdateTimeStr = getLastUpgradeTime();
	    		if(lastUpdateTimeStr != null && lastUpdateTimeStr != ""){
	    			// For example, a last attempt at time T and a call at T + 30 minutes return
	    			// here, while a call at T + 2 hours goes on to schedule.
	    			long nextUpdateTime = Long.parseLong(lastUpdateTimeStr) + UPDATE_DICT_FAIL_INTERVAL;
	    			if(System.currentTimeMillis() < nextUpdateTime){
	    				Log.d(TAG, "return UPDATE_DICT_FAIL_INTERVAL");
	    				return;
	    			}
	    		}
	    		if(mUpdateDicTimer == null){
	    			mUpdateDicTimer = new Timer();
	    			TimerTask updateDictTask = new TimerTask() {
						public void run() {
		    				String lastUpdateTimeStrSuccess = getLastUpgradeTimeSuccess();
		    	    		// A missing success time means no update has ever succeeded, so the
		    	    		// update starts at once.
		    	    		if(lastUpdateTimeStrSuccess != null && lastUpdateTimeStrSuccess != ""){
		    	    			long lastUpdateTimeLongSuccess = Long.parseLong(lastUpdateTimeStrSuccess);
		    	    			long curTime = System.currentTimeMillis();
		    	    			// The update starts only when seven days have passed since the
		    	    			// last success; otherwise the task just ends.
		    	    			long nextUpdateTime = lastUpdateTimeLongSuccess + UPDATE_DICT_INTERVAL;
								if(curTime >= nextUpdateTime){
									startUpdate();
		    	    			}
							}else{
								startUpdate();
							}
		    	    		// Cleared after each run, so the next checkAutoUpdate creates a new
		    	    		// Timer.
		    	    		mUpdateDicTimer = null;
						}
					};
					Log.d(TAG, "start update schedule");
	    			mUpdateDicTimer.schedule(updateDictTask, UPDATE_DICT_DELAY);
	    		}
	    	}
    	}
    }

}
