/*
 * Sends requests to the configured server through one shared HttpClients object, then turns each
 * reply into result codes and parsed data. Every request method sets a URL, opens the connection
 * and passes the response code to checkResponse. On HTTP 200, checkResponse saves the reply to a
 * temp file and parses it with the shared XMLHandler. It then copies the handler's messages,
 * words, theme widgets, recommendations and advertisement into fields that the getters return.
 * Word events from parsing and size events from the transfer are sent to every registered
 * WordDownloadListener. mConnectFlag ties the calls together: requests set it, and disConnect
 * clears it to mark a request as cancelled.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sohu.inputmethod.settings.NetWorkSettingInfoManager;
import com.sohu.inputmethod.shotdict.DatabaseService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds one HTTP client, one SAX parser and one handler, so requests and parses on the same object
 * share their state and should not overlap.
 */
public class InternetConnection{

    private final static String TAG = "InternetConnection";
    private final static boolean DEBUG = false;

    /**
     * Status codes from the public methods; checkResponse can also return a raw HTTP code such as
     * 404, and HTTP codes start at 100, so they never clash with these values.
     */
    public static final int INTERNET_CONNECTION_INVALID = -1;
    public static final int INTERNET_CONNECTION_FAIL = 0;

    public static final int NEED_UPGRADE_SOFTWARE = 1;
    public static final int UPGRADE_SOFTWARE_SUCCESS = 2;
    public static final int UPGRADE_SOFTWARE_FAIL = 3;
    public static final int UPGRADE_DICTIONARY_SUCCESS = 4;
    public static final int UPGRADE_DICTIONARY_FAIL = 5;
    public static final int DOWNLOADING = 6;
    public static final int INTERNET_CONNECTION_SUCCESS = 7;
    public static final int REGISTER_SUCCESS = 8;
    public static final int REGISTER_FAIL = 9;
    public static final int LOGIN_SUCCESS = 10;
    public static final int LOGIN_FAIL = 11;
    public static final int UPLOAD_SUCCESS = 12;
    public static final int UPLOAD_FAIL = 13;
    public static final int UPLOAD_PARTIAL = 14;
    public static final int USER_DICTIONARY_UPLOADED = 15;
    public static final int DOWNLOAD_USER_DICT_FAIL = 16;
    public static final int DOWNLOAD_USER_DICT_SUCCESS = 17;
    public static final int INTERNET_CONNECTION_CANCELED = 18;
    public static final int NO_NEED_TO_UPGRADE_SOFTWARE = 19;
    public static final int USER_DICIONARY_ERROR = 20;
    public static final int USER_PC_DICT_MERGE_ERROR = 21;
    public static final int USER_PC_DICT_MERGE_SUCCESS = 22;
    public static final int USER_DICT_NO_EXIST=23;
	public static final int DOWNLOAD_FILE_SUCCESS = 24;
	public static final int DOWNLOAD_FILE_FAIL = 25;
	public static final int NEED_DOWNLOAD_THEME_RECOMMEND = 26;
	public static final int NO_NEED_DOWNLOAD_THEME_RECOMMEND = 27;
	public static final int NEED_DOWNLOAD_THEME_ADVERTISEMENT = 28;
	public static final int NO_NEED_DOWNLOAD_THEME_ADVERTISEMENT = 29;
	//词库匹配
	public static final int UPGRADE_DICTIONARY_VAIN=30;
	public static final int NO_NEW_THEME_WIDGET_RES = 31;
	public static final int CONN_TIMEOUT = 33;
	public static final int SERVER_BUSY = 32;
    /**
     * Set to true when a request starts and false on success or by disConnect; checkResponse
     * treats false as a cancel.
     */
    private boolean mConnectFlag;
    private HttpClients mHc;
    private int mCategory;
    private XMLHandler mHandler;
    private ArrayList<ThemeWidget> themeWidgetList;
    private ArrayList<ThemeRecommend> themeRecommends;
    private ThemeAdvertisement themeAdvertisement;
    private HashMap<String, String> message;
    private HashMap<String, ArrayList<String>> wordList;
    /**
     * Static, so any code can see it; true only while checkResponse is rewriting the
     * hot-dictionary table.
     */
    public static boolean isWriteDBWordList = false;
    
    /**
     * Path where each valid reply body is saved, and the file the parseXxxXml methods read back
     * later.
     */
    private String mReceiveXMLTempFile;
    private Context mContext;
    private SAXParser mSaxparser;
    private int mDownLoadSize;

    /**
     * When true, prepareDownloadFile and downloadFile open the connection at mStartOffset instead
     * of 0.
     */
    private boolean mUsingBreakTransfer;

    private int mStartOffset;

    /**
     * Raw HashSet of WordDownloadListener objects, guarded by synchronizing on the set itself.
     */
    private Set mDownloadListeners;
    private XMLReader mXR;

    /**
     * One item built from a themewidget element; bm is never set in this class.
     */
    public class ThemeWidget {
        public String showname;
        public String ssfurl;
        public String picurl;
        public Bitmap bm;
    }
    
    /**
     * Built from a themerecommend element; the source is the XMLHandler that parsed it.
     */
    public class ThemeRecommend extends EventObject {
        public String showName;
        public String author;
        public String squarePicUrl;
        public String candidatePicUrl;
        public String ssfUrl;

        private ThemeRecommend(Object source) {
            super(source);
        }
    }
    
    /**
     * Built from a themeadvertisement element; a reply keeps only the last one it contains.
     */
    public class ThemeAdvertisement extends EventObject {
        public String adName;
        public String picUrl;
        public String adUrl;

        private ThemeAdvertisement(Object source) {
            super(source);
        }
    }
    
    /**
     * One word from a word element, with its pinyin and index attributes, sent to listeners as
     * soon as it is parsed.
     */
    public class WordPair extends EventObject {
        public String pinyin;
        public String word;
        public int index;

        private WordPair(Object source) {
            super(source);
        }
    }

    /**
     * Size event passed to listeners; getSize and setSize read and write the outer class's
     * mDownLoadSize.
     */
    public class DownloadEvent extends EventObject {

        private int mDownloadSize;
        private int mTotalSize;

        public DownloadEvent(Object source) {
            super(source);
        }

        public int getSize() {
            return mDownLoadSize;
        }

        public void setSize(int s) {
            mDownLoadSize = s;
        }

        public int getTotalSize() {
            return mTotalSize;
        }

        public void setTotalSize(int s) {
            mTotalSize = s;
        }
    }

    /**
     * Callbacks for progress and word parsing; onFirstWord and onLastWord bracket each root
     * element that contains at least one word.
     */
    public interface WordDownloadListener extends EventListener {
        public void onDownload(DownloadEvent de);

        public void onWordComing(WordPair wp);

        public void onFirstWord();

        public void onLastWord();
    }

    public boolean getConnectFlag() {
        return mConnectFlag;
    }

    public void setBreakTransferFlag(boolean flag) {
        mUsingBreakTransfer = flag;
    }

    public void setBreakTransferStartOffset(int offset) {
        mStartOffset = offset;
    }
    
    /**
     * SAX callbacks fill scratch fields from the start tags, gather text, and build result objects
     * at the end tags. reset must run before each parse to start with empty results.
     */
    public class XMLHandler extends DefaultHandler {

        private final static String TAG = "XMLHandler";
        private final static boolean DEBUG = false;

        
        /**
         * Marks whether the current root has produced a word yet, so onFirstWord fires once and
         * onLastWord fires only if a word came.
         */
        private boolean hasNewWord = false;
        private String currentKey;
        private String currentIndex;
        /**
         * Text of every word element, in document order; the same list object goes into mWordList
         * under the key "text".
         */
        private ArrayList<String> mResultList = new ArrayList<String>();
        /**
         * Only ever holds the key "text" after a parse.
         */
        private HashMap<String, ArrayList<String>> mWordList = new HashMap<String, ArrayList<String>>();
        /**
         * Text of each element other than word, root and the theme tags, keyed by element name; a
         * repeated name keeps the last value.
         */
        private HashMap<String, String> mMessages = new HashMap<String, String>();
        /**
         * Text of the element being parsed; it is emptied at every end tag.
         */
        private StringBuffer currentValue = new StringBuffer();
        private ArrayList<ThemeWidget> mThemeWidgetList = new ArrayList<ThemeWidget>();
        private ArrayList<ThemeRecommend> mThemeRecommendList = new ArrayList<ThemeRecommend>();

        /**
         * Scratch values taken from the last theme start tag and read again when that element
         * ends.
         */
        private String showName;
        private String ssfUrl;
        private String squarePicUrl;

        private String author;
        private String candidatePicUrl;
        private ThemeAdvertisement mThemeAdvertisement;
        
        private String adName;
        private String adPicUrl;
        private String adUrl;

        
        
        /**
         * The argument is not used.
         */
        public XMLHandler(int categoryXML) {
            super();
        }

        // External entities in server responses are never resolved
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        /**
         * Adds the characters to currentValue but drops every newline, so multi-line text is
         * joined with no break.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            for (int index = start; index < start + length; index++) {
                if (ch[index] != '\n') {
                    currentValue.append(ch[index]);
                }
            }
        }

        /**
         * Builds the result for the element that just closed from the attributes kept at its start
         * tag and the text gathered since then.
         */
        public void endElement(String uri, String localName, String name) throws SAXException {
            LOGD("uri = " + uri + "  localName = " + localName + " name = " + name);
            super.endElement(uri, localName, name);
            
            if (localName.equals("word")) {
                if (!hasNewWord) {
                    LOGD("First Word Comes");
                    hasNewWord = true;
                    onFirstWord();
                }
                WordPair wp = new WordPair(this);
                wp.pinyin = currentKey;
                // Integer.parseInt throws NumberFormatException if the index attribute is missing
                // or not a number, and this stops the parse.
                wp.index = Integer.parseInt(currentIndex);
                wp.word = currentValue.toString();
                // The word is stored before listeners are called, so the word list holds it even
                // if a listener throws.
                mResultList.add(wp.word);
                onWordComing(wp);
            } else if (localName.equals("themewidget")) {

                ThemeWidget tw = new ThemeWidget();

                tw.showname = showName;
                tw.picurl = squarePicUrl;
                tw.ssfurl = ssfUrl;
                mThemeWidgetList.add(tw);
            } else if (localName.equals("themerecommend")) {
            	
                ThemeRecommend themeRecommend = new ThemeRecommend(this);

                themeRecommend.showName = showName;
                themeRecommend.author = author;
                themeRecommend.squarePicUrl = squarePicUrl;
                themeRecommend.candidatePicUrl = candidatePicUrl;
                themeRecommend.ssfUrl = ssfUrl;
                mThemeRecommendList.add(themeRecommend);
            } else if(localName.equals("themeadvertisement")){
            	mThemeAdvertisement = new ThemeAdvertisement(this);
            	mThemeAdvertisement.adName = adName;
            	mThemeAdvertisement.picUrl = adPicUrl;
            	mThemeAdvertisement.adUrl = adUrl;
            	
            } else if (localName.equals("text")) {
                // The same list object is stored, so words that close after the text element are
                // still added to it.
                mMessages.put(localName, currentValue.toString());
                mWordList.put(localName, mResultList);
            } else if (!localName.equals("root")) {
                mMessages.put(localName, currentValue.toString());
            } else {
                // Closing root ends one batch of words; with no word seen, listeners get neither
                // the first-word nor the last-word call.
                if (hasNewWord) {
                    onLastWord();
                }
            }
            // Emptied so the next element does not take this element's text.
            currentValue.delete(0, currentValue.length());
        }

        /**
         * Takes attributes into the scratch fields; attributes that are missing come back null and
         * are copied as null.
         */
        public void startElement(String uri, String localName, String name, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, name, attributes);
            LOGD("uri = " + uri + "  localName = " + localName + " name = " + name);
            if (localName.equals("word")) {
                currentKey = attributes.getValue("pinyin");
                currentIndex = attributes.getValue("index");
            } else if (localName.equals("themewidget")) {
                showName = attributes.getValue("showname");
                ssfUrl = attributes.getValue("ssfdownloadurl");
                squarePicUrl = attributes.getValue("picdownloadurl");
            } else if (localName.equals("themerecommend")) {
            	
                showName = attributes.getValue("show_name");
                author = attributes.getValue("author");
                squarePicUrl = attributes.getValue("preview_square_pic_url");
                candidatePicUrl = attributes.getValue("preview_candidate_pic_url");
                ssfUrl = attributes.getValue("ssf_download_url");
            } else if (localName.equals("themeadvertisement")) {
            	
                adName = attributes.getValue("ad_name");
                adPicUrl = attributes.getValue("pic_download_url");
                adUrl = attributes.getValue("ad_url");
                
            } else if (localName.equals("root")) {
                // A new root starts a new batch and drops messages from an earlier root in the
                // same parse.
                hasNewWord = false;
                mMessages.clear();
            }
        }

        public HashMap<String, ArrayList<String>> getWordList() {
            return mWordList;
        }

        public HashMap<String, String> getMessage() {
            return mMessages;
        }

        public ArrayList<ThemeWidget> getThemeWidgetList() {
            return mThemeWidgetList;
        }
        
        public ArrayList<ThemeRecommend> getThemeRecommends() {
        	return mThemeRecommendList;
        }
        
        public ThemeAdvertisement getThemeAdvertisement() {
        	return mThemeAdvertisement;
        }
        /**
         * Makes new collections instead of clearing the old ones, so lists and maps that callers
         * got from an earlier parse stay as they were.
         */
        private void reset() {
            mResultList = new ArrayList<String>();
            mWordList = new HashMap<String, ArrayList<String>>();
            mMessages = new HashMap<String, String>();
            currentValue = new StringBuffer();
            
            mThemeWidgetList = new ArrayList<ThemeWidget>();
            mThemeRecommendList = new ArrayList<ThemeRecommend>();
            mThemeAdvertisement = null;
        }

        private void LOGD(String s) {
            if (DEBUG) {
                Log.d(TAG, s);
            }
        }
        
    }

    /**
     * The XML handler, size-listener bridge and SAX parser are made once here and reused for every
     * request on this object.
     */
    public InternetConnection(Context context, String receiveTempFilePath) {

        mContext = context;
        mHc = new HttpClients(mContext);
        mHandler = new XMLHandler(mCategory);
        mReceiveXMLTempFile = receiveTempFilePath;
        mDownloadListeners = new HashSet();
        // Turns each HttpClients size event into a DownloadEvent and sends it to every
        // WordDownloadListener.
        mHc.addSizeListener(new HttpClients.SizeListener() {
                        
            public void onSizeChanged(HttpClients.SizeEvent s) {
                DownloadEvent de = new DownloadEvent(this);
                de.setSize(s.getSize());
                de.setTotalSize(s.getTotalSize());
                onDownload(de);
                LOGD("ssss");
                LOGD(String.valueOf(s.getSize()));
            }

        });

        // If the parser cannot be created, the exception is only printed and mSaxparser stays
        // null.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            mSaxparser = factory.newSAXParser();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
     
        
    /**
     * Lock on the set, as the dispatch methods copy it under the same lock.
     */
    public void addDownloadListener(WordDownloadListener dl) {
        synchronized (mDownloadListeners) {
            mDownloadListeners.add(dl);
        }
    }

    /**
     * 设置文件上传的监听
     * 
     * @param listener
     */
    public void setUploadListener(HttpClients.UploadListener listener) {
    	mHc.setUploadListener(listener);
    }

    /**
     * 设置文件下载的监听
     * 
     * @param listener
     */
    public void setDownloadListener(HttpClients.Interfaces.TransferListener listener) {
    	mHc.setDownloadListener(listener);
    }
    
    /**
     * The four dispatch methods copy the listener set under the lock and call the listeners
     * outside it. A listener can then add listeners during a callback without a
     * ConcurrentModificationException, and the lock is not held while listener code runs.
     */
    private void onDownload(DownloadEvent de) {
        Iterator iterator;
        synchronized (mDownloadListeners) {
            iterator = new HashSet(mDownloadListeners).iterator();
        }
        while (iterator.hasNext()) {
            WordDownloadListener dListener = (WordDownloadListener) iterator.next();
            dListener.onDownload(de);
        }
    }

    private void onWordComing(WordPair w) {
        Iterator iterator;
        synchronized (mDownloadListeners) {
            iterator = new HashSet(mDownloadListeners).iterator();
        }
        while (iterator.hasNext()) {
            WordDownloadListener dListener = (WordDownloadListener) iterator.next();
            dListener.onWordComing(w);
        }
    }

    private void onFirstWord() {
        Iterator iterator;
        synchronized (mDownloadListeners) {
            iterator = new HashSet(mDownloadListeners).iterator();
        }
        while (iterator.hasNext()) {
            WordDownloadListener dListener = (WordDownloadListener) iterator.next();
            dListener.onFirstWord();
        }
    }

    private void onLastWord() {
        Iterator iterator;
        synchronized (mDownloadListeners) {
            iterator = new HashSet(mDownloadListeners).iterator();
        }
        while (iterator.hasNext()) {
            WordDownloadListener dListener = (WordDownloadListener) iterator.next();
            dListener.onLastWord();
        }
    }

    /**
     * Returns the map saved by the last successful checkResponse, or null before one.
     */
    public HashMap<String, ArrayList<String>> getUpdatedWordList() {
        return wordList;
    }

    public HashMap<String, String> getMessages() {
        return message;
    }

    public ArrayList<ThemeWidget> getThemeWidgetList() {
        return themeWidgetList;
    }

    public ArrayList<ThemeRecommend> getThemeRecommends() {
        return themeRecommends;
    }
    public ThemeAdvertisement getThemeAdvertisements() {
        return themeAdvertisement;
    }

    /**
     * 用于提供给中断上传的功能.
     */
    public void interruptUpload(){
    	mHc.interruptUpload();
    }
    
    
    
    /**
     * 意见反馈
     * 
     * @return
     */
    public int feedBack(Map<String, String> uploadContextMap) {
        // Each of these wrappers picks a server address by slot number from
        // NetWorkSettingInfoManager and posts the given data through uploadContext.
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                2), uploadContextMap);
    }
    
    
    /**
     * 注册
     * 
     * @param uploadContextMap
     * @return
     */
    public int register(Map<String, String> uploadContextMap){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                0), uploadContextMap);
    }
    
    /**
     * 登录
     * 
     * @param uploadContextMap
     * @return
     */
    public int login(Map<String, String> uploadContextMap){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                1), uploadContextMap);
    }
    
    /**
     * 检查词库
     * 
     * @param uploadContextMap
     * @return
     */
    public int updateWords(String uploadContextMap) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                3), uploadContextMap);
    }
    public int updateSoftwareStatistic(String uploadData){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                7),uploadData);
    }
    public int sendFeedBackLogs(String logs){

        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                8), logs);
    }

    
    /**
     * These wrappers send a bodiless request to the address in the given slot; the reply is
     * handled by checkResponse.
     */
    public int showHotdictPage(){
        return processInternetByType(17);
    }
    
    /**
     * 外接webservice提供更多主题的url.
     */
    public int getMoreThemes(){
        return processInternetByType(10);
    }
    

    /**
     * 检查软件更新.
     */
    public int updateSoftware() {
        return processInternetByType(4);
    }
    
    /**
     * 请求软件下载地址.
     */
    public int downloadAPK(){
        return processInternetByType(13);
    }
    
    public int updateThemeWidget(){
        return processInternetByType(16);
    }
    
    public int getThemeRecommend(){
        return processInternetByType(14);
    }
    
    public int getThemeAdvertisement(){
        return processInternetByType(15);
    }
    
    /**
     * 发送KPI数据
     * 
     * @param data
     * @return
     */
    public int sendKpiData(String data) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                9), data);

    }

    /**
     * Sends a file to the address in slot 6 through the private uploadUserDictionary.
     */
    public int upMergePCDict(String filePath){
    	return uploadUserDictionary(filePath,NetWorkSettingInfoManager.getInstance(mContext).getURL(
                6));
    }
    
    
    /**
     * 上传语音文件
     * 
     * @param filepath 语音文件
     * @return
     */
    public int uploadVoiceFile(String filepath){
    	 return uploadUserDictionary(filepath,NetWorkSettingInfoManager.getInstance(mContext).getURL(12));
    }
    /**
     * 上传自定义词条
     * @param filepath
     * @return
     */
    public int uploadUserDictionary(String filepath) {
    	return uploadUserDictionary(filepath,NetWorkSettingInfoManager.getInstance(mContext).getURL(
                5));
    }
    /**
     * 上传文件
     * 
     * @param filepath
     * @param strURL
     * @return
     */
    private int uploadUserDictionary(String filepath,String strURL){
    	// Shared by all file uploads: with a path, the file must exist; a null path passes a null
    	// File to the client.
    	mConnectFlag = true;
    	File userDic = null;
    	if (filepath != null) {
    		userDic = new File(filepath);

    		// Returns before any network call, so mConnectFlag stays true.
    		if (!userDic.exists()) {
    			return USER_DICIONARY_ERROR;
    		}
    	}
    	
    	mHc.setURL(strURL);
    	mHc.openConnection(userDic);
    	return checkResponse(mHc.getResponseCode());
    }


    /**
     * 提交Context 到服务端 
     * 
     * @param strURL
     * @param uploadContextMap
     * @return
     */
    private int uploadContext(String strURL, Map<String, String> uploadContextMap) {
        // Posts a key/value map; the reply goes through checkResponse.
        mConnectFlag = true;

        mHc.setURL(strURL);
        mHc.openConnection(uploadContextMap);

        return checkResponse(mHc.getResponseCode());

    }
    /**
     * 提交Context 到服务端
     * 
     * @param strURL
     * @param uploadData
     * @return
     */
    private int uploadContext(String strURL, String uploadData) {
    				        // The same flow as the map version, but the body is a string.
    				        mConnectFlag = true;

        mHc.setURL(strURL);
        mHc.openConnection(uploadData);

        return checkResponse(mHc.getResponseCode());

    }
    
    /**
     * The slot number becomes the URL through NetWorkSettingInfoManager; offset 0 asks for the
     * whole resource.
     */
    private int processInternetByType(int connectionType){
        mConnectFlag = true;

        mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(
                connectionType));
        mHc.openConnection(0);
        return checkResponse(mHc.getResponseCode());
    }
    
    
    
    

    /**
     * Returns INTERNET_CONNECTION_CANCELED if disConnect ran before the check, and the raw code
     * for any non-200 reply. For a valid 200 reply it returns 200 itself (HttpStatus.SC_OK), not
     * INTERNET_CONNECTION_SUCCESS. INTERNET_CONNECTION_INVALID covers bad content, failed saving
     * or failed parsing. Every branch disconnects before the parse.
     */
    private int checkResponse(int responseCode){
        int result = responseCode;
        // A false flag here means disConnect or cancelDownload ran during the request.
        if (!mConnectFlag) {
            mHc.disConnect();
            result = INTERNET_CONNECTION_CANCELED;
        } else if (responseCode != HttpStatus.SC_OK) {
            mHc.disConnect();
        } else {
            // Check whether the response is valid
            if (mHc.isValidResponse() == false) {
                mHc.disConnect();
                result = INTERNET_CONNECTION_INVALID;
            } else if (mHc.receiveXMLFile(mReceiveXMLTempFile) != 0) {
                mHc.disConnect();
                result = INTERNET_CONNECTION_INVALID;
            } else {
                mHc.disConnect();
                // ReadXML
                try {
                    // Reset comes first so results from an earlier reply do not mix with this one.
                    mHandler.reset();
                    mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                    message = mHandler.getMessage();
                    wordList = mHandler.getWordList();
                    themeWidgetList = mHandler.getThemeWidgetList();
                    // The table is rewritten only when the reply had at least one word element; a
                    // reply with no words leaves the stored hot dictionary as it was.
                    if(this.wordList!=null&&this.wordList.containsKey("text")&&
                    		this.wordList.get("text")!=null&&this.wordList.get("text").size()!=0){
                    	//delete all old dbInfo and save new
                    	isWriteDBWordList = true;
                    	DatabaseService databaseService = new DatabaseService(mContext);
                    	databaseService.open();
                    	// The table is dropped and made again before the save, so old entries are
                    	// replaced, not merged.
                    	databaseService.dropHotdictTable();
                    	databaseService.createHotdictTable();
                    	databaseService.saveHotdictInfo(this.wordList.get("text"));
                    	databaseService.closeDatabase();
                    	databaseService.close();
                    	isWriteDBWordList = false;
                    }
                    themeRecommends = mHandler.getThemeRecommends();
                    themeAdvertisement = mHandler.getThemeAdvertisement();
                } catch (Exception e) {
					// An exception returns early and leaves mConnectFlag true; this includes a
					// database error and a bad word index.
					LOGD(e.toString());
                    e.printStackTrace();
                    result = INTERNET_CONNECTION_INVALID;
                    return result;
                }
                // Cleared only after a full success, so the next checkResponse runs its cancel
                // check again.
                mConnectFlag = false;
            }
        }

        return result;
    }

    /**
     * 打开下载连接并返回响应码。
     * 
     * @param url 下载的url
     * @param filepath 保存文件的地址
     * @return
     */
    public int prepareDownloadFile(String url, String filepath){
    	 // Only opens the request and reports the status; it does not read the body or disconnect,
    	 // so the caller must go on with the transfer or call disConnect.
    	 LOGD("=========> prepare downloadFile from server, url = " + url + "  to local path = " + filepath);
         mHc.setURL(url);
         // get request;
         if (!mUsingBreakTransfer)
             mHc.openConnection(0);
         else
             mHc.openConnection(mStartOffset);
         return mHc.getResponseCode();
    
    
    }
    
    /**
     * 将url的内容下载到filepath。
     * 
     * @param url
     * @param filepath
     * @return
     */
    public int downloadFile(String url, String filepath) {
        // Returns INTERNET_CONNECTION_FAIL (0) for any non-200 status. With a 200 it returns
        // DOWNLOAD_FILE_SUCCESS or DOWNLOAD_FILE_FAIL, based on whether HttpClients.downloadFile
        // returned 0.
        int result = INTERNET_CONNECTION_FAIL;

        LOGD("=========> downloadFile from server, url = " + url + "  to local path = " + filepath);

        mHc.setURL(url);
        // get request;
        HttpResponse response;
        // With break transfer on, the request starts at mStartOffset, and downloadFile is told to
        // resume the file at filepath.
        if (!mUsingBreakTransfer)
            response = mHc.openConnection(0);
        else
            response = mHc.openConnection(mStartOffset);
        // The response handle kept from openConnection is the one passed to downloadFile below.
        mHc.postRequest(null);

        int ret = mHc.getResponseCode();
        LOGD("retrurn status code = " + ret);
        if (ret == HttpStatus.SC_OK) {
            LOGD("[[downloadFile]] download file from local now, path = " + filepath);
            
            int ret1 = mHc.downloadFile(response, filepath, mUsingBreakTransfer);
            mHc.disConnect();
            result = (ret1 == 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL);
        }

        return result;
    }

    /**
     * Cancels the client's transfer, then clears mConnectFlag, so a checkResponse that has not yet
     * read the flag reports INTERNET_CONNECTION_CANCELED.
     */
    public void cancelDownload() {
        LOGD("cancelDownload");
        mHc.cancelDownload();
        this.disConnect();
    }

    /**
     * Clearing the flag before closing means a request in progress is reported as cancelled, not
     * as failed.
     */
    public void disConnect() {
        LOGD("disconnect");
        mConnectFlag = false;
        mHc.disConnect();
    }

    /**
     * Parses the reply left in the temp file by an earlier request, without a network call. It
     * returns null if the file is missing or parsing throws a SAXException or IOException.
     */
    public ArrayList<ThemeRecommend> parseThemeRecommendXml() {
        ArrayList<ThemeRecommend> resultList = null;
        try {
            File file = new File(mReceiveXMLTempFile);

            if (file.exists()) {
                mHandler.reset();
                // The same file is read and parsed again, and the message map is also replaced by
                // this parse.
                mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                message = mHandler.getMessage();
                themeRecommends = mHandler.getThemeRecommends();
                resultList = themeRecommends;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultList;
    }
    /**
     * Returns the last themeadvertisement element in the saved file, or null if there is none, the
     * file is missing or the parse fails.
     */
    public ThemeAdvertisement parseThemeAdvertisementsXml() {
    	ThemeAdvertisement result = null;
        try {
            File file = new File(mReceiveXMLTempFile);

            if (file.exists()) {
                mHandler.reset();
                mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                message = mHandler.getMessage();
                themeAdvertisement = mHandler.getThemeAdvertisement();
                result = themeAdvertisement;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The same flow for theme widgets; it updates themeWidgetList and the messages, and returns
     * null on a missing file or a parse error.
     */
    public ArrayList<ThemeWidget> parseThemeWidgetXml() {
        ArrayList<ThemeWidget> resultList = null;
        try {
            File file = new File(mReceiveXMLTempFile);

            if (file.exists()) {
                mHandler.reset();
                mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                message = mHandler.getMessage();
                themeWidgetList = mHandler.getThemeWidgetList();
                resultList = themeWidgetList;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    private void LOGD(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }
}
