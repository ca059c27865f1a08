/*
 * Wraps ProgressDialog so that title, message and indeterminate mode are set and the dialog is
 * shown in one call.
 */
package com.lorvitro.appstore.logic.download;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示progress dialog
 */
public class Progress extends ProgressDialog {
    public Progress(Context context) {
        super(context);
    }

    public void showProgress(CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        this.setTitle(title);
        this.setMessage(message);
        this.setIndeterminate(indeterminate);
        this.setCancelable(false);
        this.show();
    }
}
