package com.android.inputmethod.seemore;

/**
 * Implemented by views that show scroll arrows and must refresh them.
 */
interface ArrowUpdater {
    /**
     * Updates the arrow status.
     */
    public void updateArrowStatus();
}
