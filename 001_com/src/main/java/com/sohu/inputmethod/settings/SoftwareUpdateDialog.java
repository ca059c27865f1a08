/*
 * Runs a software update check and download through BackgroundService and mirrors its progress in
 * dialogs. show first requires the system setting that allows installing apps from unknown
 * sources, then checkRequest either queues a new SOFTWARE_UPDATE request backed by a
 * SoftwareUpdateController or reattaches to the one already queued. Transfer callbacks from the
 * controller and window callbacks from the request are all turned into messages for mHandler, so
 * each dialog change happens in handleMessage on the handler's thread. On FINISHED the progress
 * dialog is replaced by a result dialog, which for an available upgrade can launch the package
 * installer on the downloaded APK.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.ForegroundWindowListener;
import com.sohu.inputmethod.internet.HttpClients;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.SoftwareUpdateController;
import com.sohu.inputmethod.shotdict.Environment;

import java.io.File;

/**
 * 
 * Software update dialog.
 *
 */
public class SoftwareUpdateDialog implements ForegroundWindowListener {
    private static final String TAG = "SoftwareUpdateDialog";
    private static final boolean DEBUG = false;
    
    /**
     * Handler message codes; createMessage drops any still-queued message with the same code
     * before a new one is sent.
     */
    private static final int DIALOG_SHOW = 0;
    private static final int DIALOG_DISMISS = 1;
    private static final int STARTDOWNLOAD = 2;
    private static final int DOWNLOADING = 3;
    private static final int FINISHDOWNLOAD = 4;
    private static final int FINISHED = 5;
    private static final int INIT_DIALOG = 6;
    private static final int NOTIFY_FINISH = 7;
    private Context mContext = null;
    private SoftwareUpdateController mController;
    private AlertDialog mTipsDialog;
    private AlertProgressDialog mProgressDialog;
    /**
     * Fraction of the download last reported to the dialog, from 0 to 1, used to throttle
     * DOWNLOADING messages.
     */
    private double mProgress;
    /**
     * A new request reaches this object through the controller's setForegroundWindow, a reattached
     * one through setForegroundWindowListener.
     */
    private Request mRequest;//for maintain current dialog
    /**
     * OnClick Listener for Null.
     */
    private DialogInterface.OnClickListener mNULLClickListener = new DialogInterface.OnClickListener() {

        // Used for buttons that only close their dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            
        }};    
    public SoftwareUpdateDialog(Context context) {
        mContext = context;
        // Turns transfer callbacks into handler messages; progress is sent only when the fraction
        // rises more than 5 percent above the last report, e.g. with max 1000 and a last report of
        // 0.10, size 150 is skipped and size 160 is sent.
        mTransferListener = new HttpClients.Interfaces.TransferListener() {
            @Override
            public void onTransfer(int size, int max) {
                double pro = ((double) size) / ((double) max); 
                if (pro > mProgress + 0.05) {
                    mHandler.sendMessage(createMessage(DOWNLOADING, size, max));
                    mProgress = ((double) size) / ((double) max); 
                }
            }
            @Override
            public void onFinishTransfer(int size, int max) {
                // The final size is sent regardless of the 5 percent threshold.
                mHandler.sendMessage(createMessage(FINISHDOWNLOAD, size, max));
            }
            @Override
            public void onStartTransfer(int max) {
                // The maximum travels in arg1, and mProgress restarts at 0 for a fresh throttle.
                mHandler.sendMessage(createMessage(STARTDOWNLOAD, max, 0));
                mProgress = 0;
            }};
            
    }
    
    public void show() {
        //If unknown sources are not allowed, show a warning dialog.
        if(Settings.Secure.getInt(mContext.getContentResolver(),Settings.Secure.INSTALL_NON_MARKET_APPS,0) == 1){
            checkRequest();
        } else {
            AlertDialog alertDialog = SettingManager.getInstance(mContext).getAlertDialog(mContext);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.ok), mNULLClickListener);
            alertDialog.setTitle(mContext.getResources().getString(R.string.title_update_software));
            alertDialog.setIcon(R.drawable.logo);
            alertDialog.setMessage(mContext.getString(R.string.msg_install_warning));
            alertDialog.show();
        }
    }
    private void checkRequest() {
        // No SOFTWARE_UPDATE request queued yet: builds a new controller and request; otherwise
        // reattaches to the running one.
        if (BackgroundService.getInstance(mContext).findRequest(Request.SOFTWARE_UPDATE) == -1) {
            // To initialize the progress dialog
            initProgressDialog();
        
            // To initialize the controller
            initController();
        
            // To initialize the request.
            mRequest = Request.Builder.build(Request.SOFTWARE_UPDATE, 
                                             null, 
                                             null, 
                                             null, 
                                             mController, 
                                             null, 
                                             false);
            
            // The dialog is shown only when postRequest returns a position above 0; for zero or a
            // negative result nothing is displayed here.
            int pos = BackgroundService.getInstance(mContext).postRequest(
                        1, mRequest);
            if (pos > 0) {
                mHandler.sendEmptyMessage(DIALOG_SHOW);
            }
        } else {
            LOGD("[[checkRequest]] find the request in the queue, will switch the process to foreground");
            
            mRequest = BackgroundService.getInstance(mContext).
                                            getRequest(Request.SOFTWARE_UPDATE);
        
            if (mRequest != null) {
                // The running controller gets this object's listener so its further progress
                // reaches this dialog.
                mController = (SoftwareUpdateController) mRequest.getWorkProcess();
                if (mController != null) {
                    mController.setOnSoftwareUpdateListener(mTransferListener);
                }
            
                // To initialize the progress dialog
                initProgressDialog();
                
                // Registering as foreground listener before setForeground lets the window
                // callbacks below drive the dialogs for the existing request.
                mRequest.setForegroundWindowListener(this);
                mRequest.setForeground();
            }
        }
    }
    private void initProgressDialog() {
        // Built once and reused by later calls, including INIT_DIALOG messages; it ignores the
        // back key, and its Cancel button asks the controller to cancel the work.
        if(mProgressDialog == null) {
            mProgressDialog = SettingManager.getInstance(mContext).getAlertProgressDialog(mContext);
            mProgressDialog.setTitle(mContext.getString(R.string.title_update_software));
            mProgressDialog.setIcon(R.drawable.logo);
            mProgressDialog.setMessage(mContext.getString(R.string.msg_software_downloading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButo) {
                            mController.cancel();
                        }});
        }
    }
    private void initController(){
        mController = new SoftwareUpdateController(mContext);
        mController.setForegroundWindow(this);
        mController.setOnSoftwareUpdateListener(mTransferListener);
    }
    @Override
    public void onWindowCreate() {
        mHandler.sendEmptyMessage(INIT_DIALOG);
    }
    @Override
    public void onWindowDestory() {
    }
    @Override
    public void onWindowHide() {
        mHandler.sendEmptyMessage(DIALOG_DISMISS);
    }
    /**
     * INIT_DIALOG is queued before DIALOG_SHOW and the handler runs them in order, so the dialog
     * exists by the time it is shown.
     */
    @Override
    public void onWindowResume() {
        mHandler.sendEmptyMessage(INIT_DIALOG);
        mHandler.sendEmptyMessage(DIALOG_SHOW);
    }
    @Override
    public void onWindowStart() {
        mHandler.sendEmptyMessage(DIALOG_SHOW);
    }
    @Override
    public void onWindowStop(int result) {
        // The result code travels in arg1 to the FINISHED case.
        mHandler.sendMessage(createMessage(FINISHED, result, 0));
    }
    
    private HttpClients.Interfaces.TransferListener mTransferListener;
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_SHOW:
                    // Totals come from the controller so a reattached dialog starts at the current
                    // progress; with a total of 0 the bar keeps its previous values.
                    int total = mController.getTotalSize();
                    int download = mController.getDownloadSize();
                    if (total != 0) {
                        mProgressDialog.setMax(total);
                        mProgressDialog.setProgress(download);
                    }
                    mProgressDialog.show();
                    break;
                case STARTDOWNLOAD:
                    mProgressDialog.setMax(msg.arg1);
                    break;
                case DOWNLOADING:
                    // Size in arg1 and maximum in arg2, as packed by createMessage.
                    mProgressDialog.setProgress(msg.arg1);
                    mProgressDialog.setMax(msg.arg2);
                    
                    break;
                case FINISHDOWNLOAD:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case FINISHED:
                    //Only report the result while the progress dialog is showing.
                    if (mProgressDialog == null || !mProgressDialog.isShowing() ) {
                        break;
                    }
                    
                    //Dismiss the progress dialog At First.
                    mProgressDialog.dismiss();
                    // The result dialog comes from SettingManager, and in every branch its single
                    // OK-labelled button is set as the negative button.
                    mTipsDialog = SettingManager.getInstance(mContext).getAlertDialog(mContext);
                    mTipsDialog.setTitle(R.string.title_update_software);
                    
                    // NEED_UPGRADE_SOFTWARE offers to install the downloaded APK;
                    // NO_NEED_TO_UPGRADE_SOFTWARE shows the controller's content text; any other
                    // value shows the network failure message.
                    if (msg.arg1 == InternetConnection.NEED_UPGRADE_SOFTWARE) {
                        mTipsDialog.setMessage(mContext.getString(R.string.msg_newsw_available));
                        mTipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.ok), 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Records the upgrade time, then hands the file at
                                        // Environment.APK_FILE_PATH to whichever activity handles
                                        // the package archive MIME type, normally the system
                                        // installer.
                                        SettingManager.getInstance(mContext).setLastUpgradeSoftwareTime();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        
                                        File upgradeFile = new File( Environment.APK_FILE_PATH);
                                        intent.setDataAndType(Uri.fromFile(upgradeFile), "application/vnd.android.package-archive");
                                        mContext.startActivity(intent);

                                    }
                                });
                    } else if (msg.arg1 == InternetConnection.NO_NEED_TO_UPGRADE_SOFTWARE) {
                        // The message text is whatever content the controller holds.
                        mTipsDialog.setMessage(mController.getContent());
                        mTipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.ok),mNULLClickListener);
                    } else if (msg.arg1 == InternetConnection.INTERNET_CONNECTION_FAIL){
                        mTipsDialog.setMessage(mContext.getString(R.string.msg_internet_fail));
                        mTipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.ok),mNULLClickListener);
                    } else {
                        mTipsDialog.setMessage(mContext.getString(R.string.msg_internet_fail));
                        mTipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.ok),mNULLClickListener);
                    } 
                    mTipsDialog.show();
                    break;
                case DIALOG_DISMISS:
                    // Hides whichever dialogs are showing; the progress dialog stays allocated, so
                    // a later DIALOG_SHOW can show it again.
                    if (mTipsDialog != null && mTipsDialog.isShowing() ) {
                        mTipsDialog.dismiss();
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case INIT_DIALOG:
                    initProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };
           
    private Message createMessage(int what, int size, int max) {
        // Removing queued messages with the same code means a burst of updates leaves only the
        // newest pending, e.g. two DOWNLOADING updates sent before the handler runs cause a single
        // setProgress.
        mHandler.removeMessages(what);
        
        // For STARTDOWNLOAD and FINISHED the caller puts its only value in size and 0 in max.
        Message msg = mHandler.obtainMessage(what, size, max);
        if (msg != null) {
            return msg;
        }
        
        msg = new Message();
        msg.what = what;
        msg.arg1 = size;
        msg.arg2 = max;
                
        return msg;
    }  
    
    /**
     * The body is empty, so LOGD calls produce no output.
     */
    private static void LOGD(String log) {
    }
}
