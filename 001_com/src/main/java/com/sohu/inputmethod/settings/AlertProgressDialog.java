package com.sohu.inputmethod.settings;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog of the settings and update screens. */
public class AlertProgressDialog extends ProgressDialog {
    /**
     * Adds nothing to ProgressDialog; only the constructor is passed on.
     */
    public AlertProgressDialog(Context context) {
        super(context);
    }
}
