/*
 * Builds and shows a scrollable page at runtime from a hotdict XML file, fetched either from the
 * local cache path or through a dictionary-update request posted to BackgroundService. The XML is
 * parsed on worker threads. A depth-first walk creates one Android view per supported element and
 * records it in hashMap, so each child can find its parent's view and attach itself. Worker
 * threads never touch the displayed page directly: they post Messages to handler, which runs on
 * the main thread and swaps the built view into the ScrollView, sets downloaded bitmaps or shows
 * the large-image popup. Download results arrive through onWindowStop. Every worker thread is
 * recorded in threads so that onStop can interrupt them.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.ForegroundWindowListener;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.UpgradeDictionary;
import com.sohu.inputmethod.shotdict.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Acts as the pull-to-refresh listener, as the touch listener that outlines tapped images, and as
 * the foreground-window listener that receives the download result code in onWindowStop.
 */
public class SettingHotdictXmlActivity extends Activity implements RefreshableView.RefreshListener,
        View.OnTouchListener, ForegroundWindowListener {
    private static final String TAG = "SettingHotdictXmlActivity";

    /**
     * Gates LOGD; with the constant set to true, every LOGD call writes to the log.
     */
    private static final boolean DEBUG = true;

    /**
     * Created in onCreate; it is used only to call showHotdictPage on a worker thread after the
     * cached file has been opened.
     */
    private InternetConnection mIC;

    /**
     * Posted by onWindowStop with arg1 holding the InternetConnection result code and obj holding
     * the view built from it, which may be an error view.
     */
    private static final int MSG_DISPLAY_INTERNET_HOTDICT = 101;

    /**
     * The handler rebuilds the error view itself on the main thread, so any obj attached to this
     * message (onRefresh attaches a string) is ignored.
     */
    private static final int MSG_ERROR_NETWORK = 102;

    /**
     * Sent by TimerTaskForPopup from the Timer thread, so that the popup is built on the main
     * thread.
     */
    private static final int MSG_SHOW_BIGIMG = 103;

    /**
     * Carries the share button in obj and two bitmaps in the data Bundle under KEY_DEFAULT_IMG and
     * KEY_PRESSED_IMG.
     */
    private static final int MSG_PROCESS_IMAGEBUTTON_NETWORK = 104;

    /**
     * Sent when either share image failed to load; the button then falls back to a bundled
     * selector.
     */
    private static final int MSG_PROCESS_IMAGEBUTTON_LOCAL = 105;

    /**
     * Posted from the onCreate worker thread with the view parsed from the cached file.
     */
    private static final int MSG_DISPLAY_CACHED_HOTDICT = 106;

    /**
     * Posted by ImageCallbackImpl with the image view in obj and the loaded bitmap, possibly null,
     * under KEY_SET_IMG.
     */
    private static final int MSG_SET_IMG = 107;

    private RefreshableView mRefreshableView;

    /**
     * Replaced in onCreate by the display's metrics; every dp-to-px conversion in the parsing
     * methods multiplies by this value.
     */
    private float density = 1.0F;

    /**
     * Screen width and height default to 320x480 until onCreate reads the real metrics; they are
     * only passed on to BigImgWindow.
     */
    private int screenWidth = 320;

    private int screenHeight = 480;

    /**
     * Hosts the generated page; displayHotdictPage removes its current child before adding the new
     * one.
     */
    private ScrollView sv;

    /**
     * One loader shared by image views, share buttons and BigImgWindow, so they all go through the
     * same loadBitmap entry points.
     */
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * Created once in onCreate at full width and height and reused for every large-image view;
     * onKeyDown dismisses it on back.
     */
    private PopupWindow pw;

    /**
     * currentImg and bigImg are written by the action_bigimg click handler and read later by
     * showBigImg, so the most recent click decides which image opens.
     */
    private String currentImg = null;

    private String bigImg = null;

    /**
     * Maps each XML element to the view made for it. Every process method stores its own entry
     * before attaching, because children look up their parent with getParentNode. Elements with no
     * handler get no entry, so views built for their children are never attached.
     */
    private Map<Element, View> hashMap = new HashMap<Element, View>();
    
    /**
     * Bundle keys for the two share-button bitmaps and for the MSG_SET_IMG bitmap.
     */
    private final String KEY_DEFAULT_IMG = "1";
    
    private final String KEY_PRESSED_IMG = "2";

    private final String KEY_SET_IMG = "3";// set_img

    /**
     * Either created fresh by sendHotdictRequest or taken from a request already pending in
     * BackgroundService.
     */
    private UpgradeDictionary mUpgrade;

    private Request mRequest;

    /**
     * Worker threads add themselves here, including threads started while parsing on another
     * worker, and onStop iterates the list; the copy-on-write list lets it iterate over a snapshot
     * while adds happen.
     */
    private List<Thread> threads = new CopyOnWriteArrayList<Thread>();

    /**
     * Set in sendHotdictRequest and read on a worker thread in getHotdictView to pick between two
     * failure texts.
     */
    private boolean isWifi = false;

    /**
     * Delay in milliseconds before the first page or error message is delivered, both in onCreate
     * and in onRefresh.
     */
    private final static int WAITING_TIME = 500;

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there; this is the
     * only place the displayed page, button backgrounds and image bitmaps are changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_DISPLAY_INTERNET_HOTDICT: // Display the internet hotdict
                {
                    // NEED_UPGRADE_SOFTWARE on an internet result means a newer app release
                    // exists. The upgrade dialog is shown instead of the page, and only the cancel
                    // button goes on to show a page, an error view asking to update.
                    if (msg.arg1 == InternetConnection.NEED_UPGRADE_SOFTWARE) {// the software has a new
                        // release
                        mRefreshableView.finishRefresh();
                        // The dialog object comes from SettingManager; only its message and its
                        // two buttons are set here.
                        AlertDialog tipsDialog = SettingManager.getInstance(
                                SettingHotdictXmlActivity.this)
                                .getAlertDialog(SettingHotdictXmlActivity.this);
                        tipsDialog.setMessage(getString(R.string.msg_new_sw));
                        // Choosing upgrade opens the update dialog and displays no page; the
                        // refresh indicator was already finished above.
                        tipsDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getString(R.string.btn_upgrade_sw),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {// 立即更新
                                        new SoftwareUpdateDialog(
                                                SettingHotdictXmlActivity.this).show();
                                    }
                                });
                        tipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.btn_upgrade_sw_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {// 取消
                                        // 显示出错的语句.
                                        View view = generateOpeartionErrorView(getString(R.string.operation_error_not_update_apk));
                                        TextView tv = (TextView) view
                                                .findViewById(R.id.tv_error_tip);
                                        tv.setText(getString(R.string.operation_error_tip_update));
                                        // msg still has what MSG_DISPLAY_INTERNET_HOTDICT and arg1
                                        // NEED_UPGRADE_SOFTWARE, which matches neither toast code,
                                        // so the error page appears without a toast.
                                        displayHotdictPage(msg, view);
                                    }
                                });
                        tipsDialog.show();
                        break;
                    }
                    // obj is null when parsing found no top-level LinearLayout; displayHotdictPage
                    // is then skipped, and finishRefresh is not called on this path.
                    if (msg.obj != null && msg.obj instanceof View) {
                        displayHotdictPage(msg, (View) msg.obj);
                    }
                }
                    break;
                case MSG_ERROR_NETWORK: {// network unavailable, using the
                    // cached xml file
                    View view = getHotdictView(msg);
                    displayHotdictPage(msg, view);
                }
                    break;
                case MSG_SHOW_BIGIMG: {
                    showBigImg();
                }
                    break;

                case MSG_PROCESS_IMAGEBUTTON_NETWORK: {
                    if (msg.obj != null && msg.obj instanceof ImageButton) {
                        ImageButton ib = (ImageButton) msg.obj;
                        // States are matched in the order added, so the pressed and focused
                        // entries must precede the enabled-only entry, which would otherwise match
                        // first and hide the pressed image.
                        StateListDrawable sld = new StateListDrawable();
                        Bitmap bm1 = (Bitmap) msg.getData().getParcelable(KEY_DEFAULT_IMG);
                        Bitmap bm2 = (Bitmap) msg.getData().getParcelable(KEY_PRESSED_IMG);
                        Drawable dw1 = new BitmapDrawable(bm1);
                        Drawable dw2 = new BitmapDrawable(bm2);
                        sld.addState(new int[] {
                                android.R.attr.state_enabled, android.R.attr.state_pressed
                        }, dw2);
                        sld.addState(new int[] {
                                android.R.attr.state_enabled, android.R.attr.state_focused
                        }, dw2);
                        sld.addState(new int[] {
                            android.R.attr.state_enabled
                        }, dw1);
                        ib.setBackgroundDrawable(sld);
                        // The button was created INVISIBLE in processImageButton and is revealed
                        // only once it has a background.
                        ib.setVisibility(View.VISIBLE);
                    }
                }
                    break;
                case MSG_PROCESS_IMAGEBUTTON_LOCAL: {
                    if (msg.obj != null && msg.obj instanceof ImageButton) {
                        ImageButton ib = (ImageButton) msg.obj;
                        // Fallback path: a bundled selector replaces the downloaded pair.
                        ib.setBackgroundResource(R.drawable.selector_share);
                        ib.setVisibility(View.VISIBLE);
                    }
                }
                    break;
                case MSG_DISPLAY_CACHED_HOTDICT: // Display the local hotdict
                {
                    if (msg.obj != null && msg.obj instanceof View) {
                        displayHotdictPage(msg, (View) msg.obj);
                    }
                }
                    break;
                case MSG_SET_IMG: {
                    // A null bitmap means the load failed; the placeholder is temp_no_img_b for
                    // img size "2" and temp_no_img_s for anything else.
                    Bitmap bitmap = (Bitmap) msg.getData().getParcelable(KEY_SET_IMG);
                    HotdictImageView imageViewByTag = (HotdictImageView) msg.obj;
                    if (imageViewByTag != null) {
                        if (bitmap != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                        } else {
                            int resId = R.drawable.temp_no_img_s;
                            String imgSize = imageViewByTag.getImgSize();
                            if ("2".equals(imgSize)) {
                                resId = R.drawable.temp_no_img_b;
                            }
                            imageViewByTag.setImageResource(resId);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the screen metrics, puts the view into the refreshing state, then loads the page from
     * the cached file when it exists, shows the network error when there is no network, and
     * otherwise posts the download request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotdict_xml_show);

        // The connection helper is bound to Environment.MESSAGE_FILE_PATH; getHotdictView later
        // uses it from a worker thread.
        mIC = new InternetConnection(this, Environment.MESSAGE_FILE_PATH);
        mRefreshableView = (RefreshableView) findViewById(R.id.refresh);
        // Registering the listener routes pull gestures to onRefresh.
        mRefreshableView.setRefreshListener(this);
        sv = (ScrollView) findViewById(R.id.sv);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // These metrics must be read before any parsing, since every dp value and BigImgWindow
        // depend on them.
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pw = new PopupWindow(this);
        pw.setWidth(-1);// MATCH_PARENT
        pw.setHeight(-1);// MATCH_PARENT
        
        // While getRefreshing returns true, onRefresh ignores pulls, so no second load can start
        // during this first one; displayHotdictPage later finishes the refresh.
        mRefreshableView.setRefreshEnabled(false);
        mRefreshableView.setRefreshing(true);
        
        // The same fixed path is read again by getHotdictView, so this check only decides which
        // path runs.
        final File cacheFile = new File("/data/data/com.android.inputmethod.seemore/hotdict/hotdict.xml");
        // The cache is preferred even when a network is available, so a fresh download on this
        // screen happens only through onRefresh or when no cached file exists.
        if (cacheFile.exists()) { // the local cached xml file
            LOGD("loading cached hotdict.xml");
            final Message msg = handler.obtainMessage();
            msg.what = MSG_DISPLAY_CACHED_HOTDICT;
            // arg1 is set to UPGRADE_DICTIONARY_SUCCESS here, but only internet results show the
            // success toast, so a cached load shows no toast.
            msg.arg1 = InternetConnection.UPGRADE_DICTIONARY_SUCCESS;
            // Parsing can be slow, so it runs on a worker thread; the finished view travels in
            // msg.obj and is delivered after WAITING_TIME (500 ms).
            Thread thread = new Thread() {
                public void run() {
                    View view = getHotdictView(msg);
                    msg.obj = view;
                    handler.sendMessageDelayed(msg, WAITING_TIME);
                }
            };
            threads.add(thread);
            thread.start();
        } else {
            // With neither a cached file nor a network, only the error page is shown.
            if (!Environment.isNetworkAvailable(this)) {
                handler.sendEmptyMessageDelayed(MSG_ERROR_NETWORK, WAITING_TIME);
            } else { // get the novel data from the internet
                LOGD("loading internet hotdict.xml");
                sendHotdictRequest();
            }
        }
        
    }

    /**
     * 发送热词的请求.
     */
    private void sendHotdictRequest() {
        //判断是否是wifi
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // This records whether wifi is switched on, not whether it is the active connection;
        // getHotdictView uses it to pick the UPGRADE_DICTIONARY_FAIL error text.
        isWifi = wm.isWifiEnabled();

        // A DICT_UPDATE request is posted only when none is queued. Otherwise the pending request
        // is adopted and its listener moved to this window, so a second download is never started.
        if (BackgroundService.getInstance(SettingHotdictXmlActivity.this).findRequest(Request.DICT_UPDATE) == -1) {
            // New path: a work process and a DICT_UPDATE request are built, bound to each other
            // and queued in BackgroundService.
            mUpgrade = new UpgradeDictionary(this);
            // Registers this activity as the work process's window listener, so that the
            // ForegroundWindowListener callbacks in this class are bound to it.
            mUpgrade.setForegroundWindow(this);
            mRequest = Request.Builder.build(Request.DICT_UPDATE, null, null, null, mUpgrade,
                    false);
            mUpgrade.bindRequest(mRequest); // 将request 和 work process绑定在一起

            int pos = BackgroundService.getInstance(this)
                    .postRequest(1, mRequest);
            // A positive queue position only triggers a log line naming the request type that is
            // currently running.
            if (pos > 0) {
                int type = BackgroundService.getInstance(this).getBackgroundRunningRequestType();
                LOGD("[[sendHotdictRequest]] The running request type = "
                        + Request.getTypeString(type));
            }
        } else {
            // Adopt path: if getRequest returns null, nothing is attached and no new request is
            // posted.
            mRequest = BackgroundService.getInstance(this).getRequest(Request.DICT_UPDATE);
            LOGD("find the request " + mRequest);
            if (mRequest != null) {
                mUpgrade = (UpgradeDictionary) mRequest.getWorkProcess();
                // 将状态提示展现和当前UI绑定
                mRequest.setForegroundWindowListener(this);
                mRequest.setForeground(); // 挂靠在该实例上
                // 不需要再发送请求了。
            }
        }
    }

    /**
     * according to the Element type to generate corresponding view
     */
    public View generateLinearLayout(Element element) {
        // Returns a LinearLayout whose subtree has already been filled by depthTravel. The view is
        // stored in hashMap first so that its direct children can attach to it.
        LinearLayout ll = new LinearLayout(this);
        if (element.getNodeName().equals("LinearLayout")) { // the LinearLayout
            // type has
            // highest priority
            boolean setBackground = false;
            NamedNodeMap nnm = element.getAttributes();
            // Both layout_width and layout_height are required here: getNamedItem returns null for
            // a missing attribute, and the getNodeValue call then throws; getHotdictView catches
            // that and shows the XML error page.
            int width = ValueUtil.getLayout_Length(nnm.getNamedItem("android:layout_width")
                    .getNodeValue(), density);
            int height = ValueUtil.getLayout_Length(nnm.getNamedItem("android:layout_height")
                    .getNodeValue(), density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

            ll.setLayoutParams(params);
            // Only id, background and orientation are read from the attributes; any other
            // attribute on the root is ignored.
            for (int i = 0; i < nnm.getLength(); i++) {
                String nodeName = nnm.item(i).getNodeName();
                String nodeValue = nnm.item(i).getNodeValue();
                if (nodeName.equals("android:id")) {
                    ll.setId(ValueUtil.convertStringToInt(nodeValue));
                } else if (nodeName.equals("android:background")) {
                    ll.setBackgroundColor(ValueUtil.getColor(nodeValue));
                    setBackground = true;
                } else if (nodeName.equals("android:orientation")) {
                    ll.setOrientation(ValueUtil.getLinearLayoutOrientation(nodeValue));
                }
            }
            // Without a background attribute, the root is painted black.
            if (!setBackground) {
                ll.setBackgroundColor(Color.BLACK);
            }
        } else { // the element is not a LinearLayout:
            // use default LinearLayout layout
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            ll.setLayoutParams(params);
            ll.setBackgroundColor(Color.BLACK);
            ll.setOrientation(LinearLayout.VERTICAL);
        }
        // The entry must exist before depthTravel runs, or children of this element would find no
        // parent view.
        hashMap.put(element, ll);

        depthTravel(element);
        return ll;
    }

    /**
     * parse the hotdict XML and build the view from its first LinearLayout
     */
    public View parseXML(InputStream is) throws ParserConfigurationException, SAXException,
            IOException {
        // Parsing uses the DOM API, so the whole file is loaded into memory before any view is
        // built.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the downloaded file must not declare a DTD or external entities
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        // Building the tree can throw SAXException or IOException; callers turn these into the XML
        // error page.
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(is);
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getChildNodes();
        Element rootOfView = null;
        // Only direct children of the document element are searched, and the first LinearLayout
        // wins; any later ones are ignored and null is returned when there is none.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tmp_node = nodes.item(i);
            String node_name = tmp_node.getNodeName();
            if ((tmp_node instanceof Element) && (node_name.equals("LinearLayout"))) {
                rootOfView = (Element) tmp_node;
                break;
            }
        }
        View view = null;
        if (rootOfView != null) {
            view = generateLinearLayout(rootOfView);
        }
        return view;
    }

    /**
     * the depth-first traversal algorithm
     */
    public void depthTravel(Element element) {
        // Pre-order walk: each child's view is created and attached before its own children are
        // visited, which is what makes the parent lookup in hashMap succeed one level down.
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tmp_node = nodes.item(i);
            // Text and comment nodes are skipped by this instanceof test.
            if (tmp_node instanceof Element) {
                String node_name = tmp_node.getNodeName();
                // Nested LinearLayout elements are not in this chain, so they get no view, and
                // their children are built but stay unattached.
                if (node_name.equals("RelativeLayout")) {
                    processRelativeLayout((Element) tmp_node);
                } else if (node_name.equals("ImageView")) {
                    processImageView((Element) tmp_node);
                } else if (node_name.equals("TextView")) {
                    processTextView((Element) tmp_node);
                } else if (node_name.equals("View")) {
                    processView((Element) tmp_node);
                } else if (node_name.equals("ImageButton")) {
                    processImageButton((Element) tmp_node);
                } else if (node_name.equals("AutoLineBreakView")) {
                    processAutoLineBreakView((Element) tmp_node);
                }
                // Recursion happens for every element, even unrecognised ones, so their subtrees
                // are still walked.
                depthTravel((Element) tmp_node);
            }
        }
    }

    public void processImageButton(Element element) {
        // The button starts INVISIBLE and only becomes visible once the handler gives it a
        // background.
        final ImageButton ib = new ImageButton(this);
        hashMap.put(element, ib);
        ib.setVisibility(View.INVISIBLE);

        final NamedNodeMap nnm = element.getAttributes();

        // Only id and the share action are handled; the image URLs are looked up directly from the
        // same attribute map.
        for (int i = 0; i < nnm.getLength(); i++) {
            final String nodeName = nnm.item(i).getNodeName();
            final String nodeValue = nnm.item(i).getNodeValue();
            if (nodeName.equals("android:id")) {
                ib.setId(ValueUtil.convertStringToInt(nodeValue));
            } else if (nodeName.equals("sogouime:action_share")) { // 分享
                // Missing default or pressed image attributes leave the URL null.
                String defaultImg = null;
                String pressedImg = null;
                Node tmp = nnm.getNamedItem("sogouime:default_img");
                if (tmp != null) {
                    defaultImg = tmp.getNodeValue();
                }
                tmp = nnm.getNamedItem("sogouime:pressed_img");
                if (tmp != null) {
                    pressedImg = tmp.getNodeValue();
                }
                final String img1 = defaultImg;
                final String img2 = pressedImg;

                // Both images are fetched off the main thread. Only when both load is the network
                // pair used; if either fails, the local selector is applied instead.
                Thread thread = new Thread() {
                    public void run() {
                        Bitmap bmDefault = imageLoader.loadBitmap(img1, true);
                        Bitmap bmPressed = imageLoader.loadBitmap(img2, true);
                        if (bmDefault != null && bmPressed != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROCESS_IMAGEBUTTON_NETWORK;
                            msg.obj = ib;
                            msg.getData().putParcelable(KEY_DEFAULT_IMG, bmDefault);
                            msg.getData().putParcelable(KEY_PRESSED_IMG, bmPressed);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROCESS_IMAGEBUTTON_LOCAL;
                            msg.obj = ib;
                            handler.sendMessage(msg);
                        }
                    }
                };
                threads.add(thread);
                thread.start();
                // The share action's attribute value is the text passed on when the button is
                // clicked, optionally after a confirmation dialog.
                ib.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        processDialogShow(nnm, "sogouime:action_share", nodeValue);
                    }
                });
            }
        }

        // The button attaches only when its parent element produced a ViewGroup; layout comes from
        // getLayoutParams.
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(ib, getLayoutParams(element));
        }
    }

    public void processView(Element element) {
        // A plain view; only its background colour is read, with no id, so it cannot be a target
        // of relative rules.
        View view = new View(this);
        hashMap.put(element, view);
        NamedNodeMap nnm = element.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            String nodeName = nnm.item(i).getNodeName();
            String nodeValue = nnm.item(i).getNodeValue();
            if (nodeName.equals("android:background")) {
                view.setBackgroundColor(ValueUtil.getColor(nodeValue));
            }
        }
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(view, getLayoutParams(element));
        }
    }

    public void processTextView(Element element) {
        final TextView tv = new TextView(this);
        hashMap.put(element, tv);

        final NamedNodeMap nnm = element.getAttributes();
        // The text has to be set before the attribute loop, because the www and download branches
        // wrap the current text in a link; a missing text attribute leaves a warning string as the
        // link text.
        Node node_text = nnm.getNamedItem("android:text");
        if (node_text != null) {
            tv.setText(node_text.getNodeValue());
        } else {
            tv.setText("Warning: Please add the attr 'text'");
        }

        // Attributes are applied in NamedNodeMap order; for each attribute name only one branch
        // applies.
        for (int i = 0; i < nnm.getLength(); i++) {
            final String nodeName = nnm.item(i).getNodeName();
            final String nodeValue = nnm.item(i).getNodeValue();
            if (nodeName.equals("android:id")) {
                tv.setId(ValueUtil.convertStringToInt(nodeValue));
            } else if (nodeName.equals("android:textSize")) {
                tv.setTextSize(ValueUtil.getTextSize(nodeValue));
            } else if (nodeName.equals("android:textColor")) {
                tv.setTextColor(ValueUtil.getColor(nodeValue));
            } else if (nodeName.equals("android:textStyle")) {
                // The text style sets the typeface style; a value containing "bold" also turns on
                // fake bold on the paint.
                tv.setTypeface(null, ValueUtil.getTextStyle(nodeValue));
                if (nodeValue != null && nodeValue.contains("bold"))
                    tv.getPaint().setFakeBoldText(true);
            } else if (nodeName.equals("sogouime:action_www")) {// 打开网页
                // Example: text T and action value V give the HTML <a
                // href="makeUrlLegal(V)">T</a>, shown underlined as a link.
                String link = "<a href=\"" + HotdictUtil.makeUrlLegal(nodeValue) + "\">"
                        + tv.getText() + "</a>";
                tv.setText(Html.fromHtml(link));

                // With dialog_show "1", a click goes through processDialogShow and its
                // confirmation dialog; otherwise LinkMovementMethod lets the link itself open.
                Node node = nnm.getNamedItem("sogouime:dialog_show");
                if (node != null && node.getNodeValue().equals("1")) {
                    tv.setOnClickListener(new TextView.OnClickListener() {
                        public void onClick(View v) {
                            processDialogShow(nnm, "sogouime:action_www", nodeValue);
                        }
                    });
                } else {
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (nodeName.equals("sogouime:action_download")) {// 打开直接下载
                // adding the underline line
                String link = "<a href=\"" + HotdictUtil.makeUrlLegal(nodeValue) + "\">"
                        + tv.getText() + "</a>";
                tv.setText(Html.fromHtml(link));

                // The same confirmation choice as for the www action, with the download action
                // type passed through.
                Node node = nnm.getNamedItem("sogouime:dialog_show");
                if (node != null && node.getNodeValue().equals("1")) {
                    tv.setOnClickListener(new TextView.OnClickListener() {
                        public void onClick(View v) {
                            processDialogShow(nnm, "sogouime:action_download", nodeValue);
                        }
                    });
                } else {
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (nodeName.equals("android:textColorLink")) {
                tv.setLinkTextColor(ValueUtil.getColor(nodeValue));
            } else if (nodeName.equals("sogouime:bg_color")) {
                // A rectangle filled with the bg_color value; the corner radius is the parsed
                // float of bg_corner_radius, not scaled by density, or 0 when it is absent.
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColor(ValueUtil.getColor(nodeValue));

                Node node = nnm.getNamedItem("sogouime:bg_corner_radius");
                if (node != null) {
                    gd.setCornerRadius(ValueUtil.convertFromStringToFloat(node.getNodeValue()));
                } else {// default value
                    gd.setCornerRadius(0);
                }
                // set rounded corner to TextView
                tv.setBackgroundDrawable(gd);
            } else if (nodeName.equals("sogouime:padding")) {
                // setPadding takes left, top, right, bottom, so the array is indexed as top,
                // bottom, left, right; for example {1,2,3,4} gives left 3, top 1, right 4, bottom
                // 2.
                int[] paddings = ValueUtil.getPadding(nodeValue, density);
                tv.setPadding(paddings[2], paddings[0], paddings[3], paddings[1]);
            }
        }
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(tv, getLayoutParams(element));
        }
    }

    public void processRelativeLayout(Element element) {
        // Reads only id and background; unlike the root LinearLayout, it gets no default colour.
        RelativeLayout rll = new RelativeLayout(this);
        hashMap.put(element, rll);
        NamedNodeMap nnm = element.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            String nodeName = nnm.item(i).getNodeName();
            String nodeValue = nnm.item(i).getNodeValue();
            if (nodeName.equals("android:id")) {
                rll.setId(ValueUtil.convertStringToInt(nodeValue));
            } else if (nodeName.equals("android:background")) {
                rll.setBackgroundColor(ValueUtil.getColor(nodeValue));
            }
        }
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(rll, getLayoutParams(element));
        }
    }

    public void processAutoLineBreakView(Element element) {
        // No attributes are read; getLayoutParams gives its children plain RelativeLayout params
        // without margins or rules.
        AutoLineBreakView rll = new AutoLineBreakView(this);
        hashMap.put(element, rll);
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(rll, getLayoutParams(element));
        }
    }

    public void processDialogShow(NamedNodeMap nnm, final String actionType,
            final String nodeValue) {
        // dialog_show "1" shows a confirmation dialog, with title and content defaulting to empty
        // strings; OK runs the action and Cancel does nothing. Any other value, or no value, runs
        // the action at once.
        Node node = nnm.getNamedItem("sogouime:dialog_show");
        if (node != null && node.getNodeValue().equals("1")) {
            String title = "";
            String content = "";
            node = nnm.getNamedItem("sogouime:dialog_title");
            if (node != null) {
                title = node.getNodeValue();
            }
            node = nnm.getNamedItem("sogouime:dialog_content");
            if (node != null) {
                content = node.getNodeValue();
            }
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(actionType, nodeValue);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel), null).show();
        } else {
            startActivity(actionType, nodeValue);
        }
    }

    /**
     * Overloads Activity.startActivity by signature. The www and download actions both open the
     * normalised URL with ACTION_VIEW; share sends the value as plain text through a chooser.
     * Other action types do nothing.
     */
    private void startActivity(String actionType, String nodeValue) {
        if (actionType.equals("sogouime:action_www")
                || actionType.equals("sogouime:action_download")) {// 打开网页或者直接下载
            String s = HotdictUtil.makeUrlLegal(nodeValue);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            startActivity(intent);
        } else if (actionType.equals("sogouime:action_share")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, nodeValue);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.hotdict_share)));

            // the share button is clicked
            UpgradeDictionary.StatisticsData.getInstance(this).hotdictPageShowCounts++;
        }
    }

    public void setHotdictImageViewRequireSize(HotdictImageView iv, NamedNodeMap nnm) {
        // A missing width or height attribute leaves 0.
        int w = 0;
        int h = 0;
        Node node = nnm.getNamedItem("android:layout_width");
        if (node != null) {
            String width = node.getNodeValue();
            w = ValueUtil.getLayout_Length(width, density);
        }
        node = nnm.getNamedItem("android:layout_height");
        if (node != null) {
            String height = node.getNodeValue();
            h = ValueUtil.getLayout_Length(height, density);
        }

        // FILL_PARENT (-1) and WRAP_CONTENT (-2) give no usable size, so 100 dp is used instead;
        // at density 1.5, that is 150 px.
        if (w == ViewGroup.LayoutParams.FILL_PARENT || w == ViewGroup.LayoutParams.WRAP_CONTENT) {
            w = (int) (100 * density);
        }
        if (h == ViewGroup.LayoutParams.FILL_PARENT || h == ViewGroup.LayoutParams.WRAP_CONTENT) {
            h = (int) (100 * density);
        }
        iv.setRequireSize(w, h);
    }
    
    public void processImageView(Element element) {
        // The view is registered before any attribute is read, so its XML children can find it as
        // a parent.
        HotdictImageView iv = new HotdictImageView(this);
        hashMap.put(element, iv);
        
        final NamedNodeMap nnm = element.getAttributes();
        
        // The tag is later read back as currentImg when the large image is opened; without an
        // android:tag attribute it is an empty string.
        final Node node_tag = nnm.getNamedItem("android:tag");
        if (node_tag != null) {
            iv.setTag(node_tag.getNodeValue());
        } else {
            iv.setTag("");
        }
        
        // img_size "1", or no attribute, sets size "1" and computes a required size; "2" sets size
        // "2" without one; any other value sets neither.
        Node nodeImgSize = nnm.getNamedItem("sogouime:img_size");
        if (nodeImgSize != null) {
            String imgSize = nodeImgSize.getNodeValue();
            if ("1".equals(imgSize)) {
                iv.setImgSize("1");
                setHotdictImageViewRequireSize(iv, nnm);
            } else if("2".equals(imgSize)) {
                iv.setImgSize("2");
            }
        } else {
            iv.setImgSize("1");
            setHotdictImageViewRequireSize(iv, nnm);
        }
        
        // Returns an already cached bitmap at once, or null, in which case the callback later
        // posts MSG_SET_IMG with the result.
        final Bitmap cachedImage = imageLoader.loadBitmap(iv, new ImageCallbackImpl());
        if (cachedImage != null) {
            iv.setImageBitmap(cachedImage);
        } else {
            // While waiting, the loading drawable is loading_b for size "2" and loading_s
            // otherwise.
            int resId = R.drawable.loading_s;
            String imgSize = iv.getImgSize();
            if ("2".equals(imgSize)) {
                resId = R.drawable.loading_b;
            }
            iv.setImageResource(resId);
        }
        
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        for (int i = 0; i < nnm.getLength(); i++) {
            final String nodeName = nnm.item(i).getNodeName();
            final String nodeValue = nnm.item(i).getNodeValue();
            if (nodeName.equals("android:id")) {
                iv.setId(ValueUtil.convertStringToInt(nodeValue));
            } else if (nodeName.equals("sogouime:action_www")) {// 打开网页
                // The touch listener only draws the outline and returns false, so the click
                // listener still fires.
                iv.setOnTouchListener(this);

                iv.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        processDialogShow(nnm, "sogouime:action_www", nodeValue);
                    }
                });
            } else if (nodeName.equals("sogouime:action_download")) {// 打开直接下载
                iv.setOnTouchListener(this);
                iv.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        processDialogShow(nnm, "sogouime:action_download", nodeValue);
                    }
                });
            } else if (nodeName.equals("sogouime:action_bigimg")) {// 原始大图
                // Clicking records the image pair, then a Timer fires after 100 ms and posts
                // MSG_SHOW_BIGIMG, so the popup is built on the main thread.
                iv.setOnTouchListener(this);
                iv.setOnClickListener(new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        currentImg = (String) v.getTag();
                        bigImg = nodeValue;
                        Timer timer = new Timer();
                        timer.schedule(new TimerTaskForPopup(), 100);
                    }
                });
            } else if (nodeName.equals("sogouime:padding")) {
                int[] paddings = ValueUtil.getPadding(nodeValue, density);
                iv.setPadding(paddings[2], paddings[0], paddings[3], paddings[1]);
            } else if (nodeName.equals("sogouime:shape_stroke_width")) {
                iv.setShapeStrokeWidth(nodeValue);
                Node tmp = nnm.getNamedItem("sogouime:shape_stroke_color");
                if (tmp != null) {
                    iv.setShapeStrokeColor(tmp.getNodeValue());
                }
                tmp = nnm.getNamedItem("sogouime:shape_corner_radius");
                if (tmp != null) {
                    iv.setShapeCornerRadius(tmp.getNodeValue());
                }
            }
        }
        // Attaches to the parent element's view when that view is a ViewGroup.
        View view_parent = hashMap.get(element.getParentNode());
        if (view_parent != null && view_parent instanceof ViewGroup) {
            ((ViewGroup) view_parent).addView(iv, getLayoutParams(element));
        }
    }

    public ViewGroup.LayoutParams getLayoutParams(Element element) {
        // Picks the params class from the parent view's type. AutoLineBreakView is tested first,
        // so its children get RelativeLayout params with no margins or rules. Returns null when
        // the parent is none of the three types or has no view.
        ViewGroup.LayoutParams params = null;
        View view_parent = hashMap.get(element.getParentNode());
        NamedNodeMap nnm = element.getAttributes();
        // Both size attributes are required; a missing one throws, and getHotdictView turns that
        // into the XML error page.
        String width_value = nnm.getNamedItem("android:layout_width").getNodeValue();
        String height_value = nnm.getNamedItem("android:layout_height").getNodeValue();
        if (view_parent instanceof AutoLineBreakView) {
            params = new RelativeLayout.LayoutParams(ValueUtil.getLayout_Length(width_value,
                    density), ValueUtil.getLayout_Length(height_value, density));
        } else if (view_parent instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ValueUtil.getLayout_Length(width_value,
                    density), ValueUtil.getLayout_Length(height_value, density));
            processRelativeLayoutParams(nnm, (RelativeLayout.LayoutParams) params);
        } else if (view_parent instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(ValueUtil.getLayout_Length(width_value, density),
                    ValueUtil.getLayout_Length(height_value, density));
            processLinearLayoutParams(nnm, (LinearLayout.LayoutParams) params);
        }
        return params;
    }

    public void processLinearLayoutParams(NamedNodeMap nnm, LinearLayout.LayoutParams ll_lp) {
        Node node;
        // The shorthand margin is applied first, so per-side values override it. Example: margin
        // 4dp plus marginTop 8dp at density 2 gives left 8, top 16, right 8, bottom 8 px.
        node = nnm.getNamedItem("android:layout_margin");
        if (node != null) {
            int value = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
            ll_lp.setMargins(value, value, value, value);
        }
        node = nnm.getNamedItem("android:layout_marginBottom");
        if (node != null) {
            ll_lp.bottomMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginLeft");
        if (node != null) {
            ll_lp.leftMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginRight");
        if (node != null) {
            ll_lp.rightMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginTop");
        if (node != null) {
            ll_lp.topMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
    }

    public void processRelativeLayoutParams(NamedNodeMap nnm,
            RelativeLayout.LayoutParams rll_lp) {
        Node node;
        // Margins follow the same order as in processLinearLayoutParams: the shorthand first, then
        // per-side overrides.
        node = nnm.getNamedItem("android:layout_margin");
        if (node != null) {
            int value = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
            rll_lp.setMargins(value, value, value, value);
        }
        node = nnm.getNamedItem("android:layout_marginBottom");
        if (node != null) {
            rll_lp.bottomMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginLeft");
        if (node != null) {
            rll_lp.leftMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginRight");
        if (node != null) {
            rll_lp.rightMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        node = nnm.getNamedItem("android:layout_marginTop");
        if (node != null) {
            rll_lp.topMargin = ValueUtil.convertFromDPorDIPorPXtoPX(node.getNodeValue(), density);
        }
        // Anchor rules turn the referenced id string into an int with the same converter that
        // android:id uses, so a reference resolves when both strings match.
        node = nnm.getNamedItem("android:layout_above");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ABOVE, ValueUtil.convertStringToInt(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignBaseline");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_BASELINE, ValueUtil.convertStringToInt(node
                    .getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignBottom");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_BOTTOM, ValueUtil.convertStringToInt(node
                    .getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignLeft");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_LEFT, ValueUtil.convertStringToInt(node
                    .getNodeValue()));
        }
        // Parent and centre rules take their value from convertBoolForRelativeLayout instead of an
        // id.
        node = nnm.getNamedItem("android:layout_alignParentBottom");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignParentLeft");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignParentRight");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignParentTop");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignRight");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_RIGHT, ValueUtil.convertStringToInt(node
                    .getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_alignTop");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.ALIGN_TOP, ValueUtil
                    .convertStringToInt(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_below");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.BELOW, ValueUtil
                    .convertStringToInt(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_centerHorizontal");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_centerInParent");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.CENTER_IN_PARENT, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_centerVertical");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.CENTER_VERTICAL, ValueUtil
                    .convertBoolForRelativeLayout(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_toLeftOf");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.LEFT_OF, ValueUtil
                    .convertStringToInt(node.getNodeValue()));
        }
        node = nnm.getNamedItem("android:layout_toRightOf");
        if (node != null) {
            rll_lp.addRule(RelativeLayout.RIGHT_OF, ValueUtil
                    .convertStringToInt(node.getNodeValue()));
        }
    }

    public void showBigImg() {
        // Passes the shared popup, the image pair from the last click, the screen size, the
        // density and the shared loader to the window.
        new BigImgWindow(this, sv, pw, currentImg, bigImg, screenWidth, screenHeight, density,
                imageLoader);
    }

    public void onRefresh(RefreshableView view) {
        // Ignored while a load is in progress. Otherwise it sets the refreshing state, then either
        // posts the network error or sends the request.
        if (!mRefreshableView.getRefreshing()) {
            mRefreshableView.setRefreshing(true);
            if (!Environment.isNetworkAvailable(SettingHotdictXmlActivity.this)) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_ERROR_NETWORK;
                // The string in obj is not read; the handler builds the net error view itself.
                msg.obj = getString(R.string.operation_error_net);
                handler.sendMessageDelayed(msg, WAITING_TIME);
            } else {
                sendHotdictRequest();
            }
        }
    }

    private class TimerTaskForPopup extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only hands off to the handler.
            handler.sendEmptyMessage(MSG_SHOW_BIGIMG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open large-image popup and consumes the key; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// back
            if (pw != null && pw.isShowing()) {
                pw.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ImageCallbackImpl implements ImageLoader.ImageCallback {
        /**
         * May be called off the main thread, so the bitmap goes through the handler rather than
         * straight to the view.
         */
        public void imageLoaded(HotdictImageView iv, Bitmap bitmap) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_IMG;
            msg.obj = iv;
            msg.getData().putParcelable(KEY_SET_IMG, bitmap);
            handler.sendMessage(msg);
        }
    }

    /**
     * get the internet hotdict view
     */
    private View getHotdictView(Message msg) {
        // Runs on worker threads for the cached and internet paths and on the main thread for
        // MSG_ERROR_NETWORK. Each case returns a view, an error view or, for an unknown what, an
        // empty View.
        View view = null;
        if (msg.what == MSG_ERROR_NETWORK) {// no network, or network unavailable
            view = generateOpeartionErrorView(getString(R.string.operation_error_net));
        } else if (msg.what == MSG_DISPLAY_INTERNET_HOTDICT || msg.what == MSG_DISPLAY_CACHED_HOTDICT) {
            // On the internet path, CONN_TIMEOUT, SERVER_BUSY and UPGRADE_DICTIONARY_FAIL each
            // produce an error view instead of parsing; any other result code, and every cached
            // load, falls through to reading the cached file.
            if (msg.what == MSG_DISPLAY_INTERNET_HOTDICT && msg.arg1 == InternetConnection.CONN_TIMEOUT) {// download failure:time out
                view = generateOpeartionErrorView(getString(R.string.operation_error_net_timeout));
            } else if (msg.what == MSG_DISPLAY_INTERNET_HOTDICT && msg.arg1 == InternetConnection.SERVER_BUSY) {// the server is busy
                view = generateOpeartionErrorView(getString(R.string.operation_error_net_busy));
            } else if (msg.what == MSG_DISPLAY_INTERNET_HOTDICT
                    && msg.arg1 == InternetConnection.UPGRADE_DICTIONARY_FAIL) {
                if (isWifi) {
                    view = generateOpeartionErrorView(getString(R.string.operation_error_net_wifi));
                } else {
                    view = generateOpeartionErrorView(getString(R.string.operation_error_net_transport));
                }
            } else {
                InputStream is = null;
                try {
                    is = new FileInputStream(new File("/data/data/com.android.inputmethod.seemore/hotdict/hotdict.xml"));
                    // Reached only once the cached file has been opened; it clears the
                    // SettingManager download flag and counts a page show before parsing.
                    SettingManager.getInstance(this).setIsDownloadHotdict(false);

                    // show hotdict page
                    UpgradeDictionary.StatisticsData.getInstance(this).hotdictPageShowCounts++;
                    Thread thread = new Thread() { // in order to accelerate,
                        // a thread is used. NO
                        // relation to the view.
                        public void run() {
                            // showHotdictPage runs on its own thread so that it does not hold up
                            // parsing.
                            mIC.showHotdictPage();
                        };
                    };
                    threads.add(thread);
                    thread.start();
                } catch (FileNotFoundException e) {
                    // 显示出错的语句.
                    view = generateOpeartionErrorView(getString(R.string.operation_error_xml));
                }
                if (is != null) {
                    try {
                        long timeStart = System.currentTimeMillis();
                        // Any exception during parsing or view building, including a missing
                        // required attribute, replaces the page with the XML error view.
                        view = parseXML(is);
                        LOGD("Parsing XML has consumed time (ms)= " + (System.currentTimeMillis() - timeStart));
                        is.close();
                    } catch (Exception e) {// (ParserConfigurationException,
                        // SAXException, IOException) *
                        // 返回的xml文件有错误
                        view = generateOpeartionErrorView(getString(R.string.operation_error_xml));
                    }
                }
            }
        } else {
            view = generateOpeartionErrorView(null);
        }
        return view;
    }

    /**
     * A null message gives an empty View. The operation_error_xml text, matched by string
     * equality, builds a three-part message linking to the hotdict web page; any other message
     * fills only the first text view.
     */
    private View generateOpeartionErrorView(String message) {
        View view;
        if (message == null) {
            view = new View(this);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.operation_error, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_error_content_begin);
            if (message.equals(getString(R.string.operation_error_xml))) {
                tv.setText(getString(R.string.operation_error_xml_begin));

                String webpage = SettingManager.getInstance(SettingHotdictXmlActivity.this)
                        .getHotdictWebUrl();
                TextView tvMiddle = (TextView) view.findViewById(R.id.tv_error_content_middle);
                // The stored URL is normalised the same way as link attributes before being put
                // into the anchor.
                webpage = HotdictUtil.makeUrlLegal(webpage);
                tvMiddle.setText(Html.fromHtml("&nbsp;<a href=\"" + webpage + "\">"
                        + getString(R.string.operation_error_xml_middle) + "</a>&nbsp;"));
                tvMiddle.setMovementMethod(LinkMovementMethod.getInstance());

                TextView tvEnd = (TextView) view.findViewById(R.id.tv_error_content_end);
                tvEnd.setText(getString(R.string.operation_error_xml_end));
            } else {
                tv.setText(message);
            }
        }
        return view;
    }

    private void displayHotdictPage(Message msg, View view) {
        // The refresh time is recorded whenever this runs, even when view is null and nothing is
        // shown.
        SettingManager.getInstance(this).setRefreshHotdictTime(Long.toString(System.currentTimeMillis()));
        // display new hotdict or cached hotdict
        if (view != null) {
            // The old page is removed first, so the scroll view only ever holds the latest page.
            sv.removeAllViews();
            sv.addView(view);

            // Toast tips
            if (msg.what == MSG_DISPLAY_INTERNET_HOTDICT) {
                // UPGRADE_DICTIONARY_SUCCESS shows the success toast and UPGRADE_DICTIONARY_VAIN
                // the nothing-new toast; other codes show no toast.
                if (msg.arg1 == InternetConnection.UPGRADE_DICTIONARY_SUCCESS) {
                    Toast.makeText(this, getString(R.string.refresh_hotdict_success), Toast.LENGTH_LONG).show();
                } else if (msg.arg1 == InternetConnection.UPGRADE_DICTIONARY_VAIN) { // file is
                    // no
                    // need
                    // to update
                    Toast.makeText(this, getString(R.string.refresh_hotdict_vain), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Always reached, so every displayHotdictPage call ends the refreshing state.
        mRefreshableView.finishRefresh();
    }

    private void LOGD(String msg) {
        if (DEBUG) {
            Log.d(TAG, "## " + msg);
        }
    }

    @Override
    public void onWindowCreate() {
    }

    @Override
    public void onWindowStart() {
    }

    @Override
    public void onWindowResume() {
    }
    
    /**
     * Ends the refreshing state when the download window is hidden; the other window callbacks do
     * nothing.
     */
    @Override
    public void onWindowHide() {
        if (mRefreshableView != null) {
            mRefreshableView.finishRefresh();
        }
    }
    
    @Override
    public void onWindowStop(final int result) {
        // The download result code becomes arg1; getHotdictView maps timeout, busy and failure
        // codes to error pages and anything else to a parse of the cached file.
        final Message msg = handler.obtainMessage();
        msg.what = MSG_DISPLAY_INTERNET_HOTDICT;
        msg.arg1 = result;
        // in order to accelerate, a thread is used.
        Thread thread = new Thread() {
            public void run() {
                View view = getHotdictView(msg);
                msg.obj = view;
                handler.sendMessage(msg);
                
            };
        };
        threads.add(thread);
        thread.start();
    }

    @Override
    public void onWindowDestory() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // DOWN and MOVE draw an outlined rectangle from the view's stroke settings; UP, CANCEL and
        // OUTSIDE remove it. Returning false leaves click handling to the view.
        if (v instanceof HotdictImageView) {
            int action = me.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadius(ValueUtil.convertFromStringToFloat(((HotdictImageView) v)
                        .getShapeCornerRadius()));
                gd.setStroke(ValueUtil.convertFromDPorDIPorPXtoPX(((HotdictImageView) v)
                        .getShapeStrokeWidth(), density), ValueUtil
                        .getColor(((HotdictImageView) v).getShapeStrokeColor()));
                v.setBackgroundDrawable(gd);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                v.setBackgroundDrawable(null);
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop all running threads
        for (Thread thread : threads) {
            if (thread != null) {
                LOGD("thread.isAlive()" + thread.isAlive());
                thread.interrupt();
            }
        }
    }
    
    /**
     * Treats the string as epoch milliseconds and formats it with the default time zone. Null
     * input gives null, and a non-numeric value such as "abc" raises NumberFormatException, which
     * is caught, so null is returned.
     */
    public static String formatTime(String time) {
        if (time == null)
            return null;

        String timestring = null;
        try {
            timestring = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Long.valueOf(time));
        } catch (NumberFormatException e) {
        } catch (IllegalArgumentException e) {
        }

        return timestring;
    }
}
