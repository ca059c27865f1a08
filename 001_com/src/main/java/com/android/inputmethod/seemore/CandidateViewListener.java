/*
 * Callbacks for four directional gestures and for clicking a choice identified by an integer id.
 */
package com.android.inputmethod.seemore;

public interface CandidateViewListener {
    public void onToLeftGesture();

    public void onToRightGesture();

    public void onToTopGesture();

    public void onToBottomGesture();

    public void onClickChoice(int choiceId);
}
