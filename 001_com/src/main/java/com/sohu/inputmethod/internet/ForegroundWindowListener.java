package com.sohu.inputmethod.internet;

/** The window that shows a request's progress while it runs in the foreground. */
public interface ForegroundWindowListener {
    /**
     * Nothing in this interface fixes the order these are called in.
     */
    void onWindowCreate();

    void onWindowStart();

    void onWindowResume();

    void onWindowHide();

    /** The request's work is done; result is its result code. */
    void onWindowStop(int result);

    void onWindowDestory();
}
