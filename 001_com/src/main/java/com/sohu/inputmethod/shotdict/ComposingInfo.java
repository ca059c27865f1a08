/*
 * Mirrors the composing text, committed text, committed length and cursor of a ComposingSource,
 * which fills the two public StringBuilders in place during update. update compares the composing
 * length before and after that refresh and reports the transition as one of the STATE_ constants.
 * Without a source update reports STATE_EMPTY.
 */
package com.sohu.inputmethod.shotdict;

public class ComposingInfo {
    private ComposingSource mSource;

    private static final String TAG = "ComposingInfo";
    public static final int STATE_EMPTY = 0;
    public static final int STATE_BEING_EMPTY = 1;
    public static final int STATE_BEING_AVAIL = 2;
    public static final int STATE_AVAIL = 3;
    public static final int STATE_ALL_DIGIT = 4;
    /**
     * Display labels indexed by the first four state values.
     */
    private static final String[] STATE_TEXT = { "Empty", "-> Empty", "-> Avail", "Avail" };

    public static interface ComposingSource {
        public void updateText(StringBuilder composingText,StringBuilder committedText);

        public int getCommittedLength();

        public int getCursor();

        public void setCursor(int curpos);

        boolean isComposingFull();
    };

    public StringBuilder mComposingText = new StringBuilder();

    public StringBuilder mCommittedText = new StringBuilder();

    private int mCommittedLength;

    private int mCursor;

    public boolean isComposingFull() {
        if (mSource == null)
            return false;
        else
            return mSource.isComposingFull();
    }
    
    /**
     * True only for non-empty composing text made of digits and apostrophes, such as "12'3"; "a1"
     * gives false.
     */
    public boolean isDigit() {
        if(isEmpty()) {
            return false;
        }
        for(int i = 0; i < mComposingText.length(); ++i) {
            if(((mComposingText.charAt(i) >= '0' || mComposingText.charAt(i) == '\'') 
                    && mComposingText.charAt(i) <= '9') == false) {
                return false;
            }
        }
        return true;
    }

    public CharSequence getComposingText() {
        return mComposingText;
    }

    public CharSequence getCommittedText() {
        return mCommittedText;
    }

    public int getCommittedLength() {
        return mCommittedLength;
    }

    public int getCursor() {
        return mCursor;
    }

    public boolean isEmpty() {
        return (mComposingText.length() == 0);
    }

    public void setSource(ComposingSource source) {
        mSource = source;
    }

    public void setComposingText(CharSequence text) {
        mComposingText.setLength(0);
        mComposingText.append(text);
    }

    public void setCursor(int curpos) {
        // Requires a source; the local mCursor keeps its old value until the next update.
        mSource.setCursor(curpos);
    }

    /**
     * Clears only the local copies; the source is neither told nor detached.
     */
    public void reset() {
        mCommittedLength = 0;
        mCursor = 0;
        mComposingText.setLength(0);
        mCommittedText.setLength(0);
    }

    public int update() {
        if (mSource != null) {
            mCommittedLength = mSource.getCommittedLength();
            mCursor = mSource.getCursor();
            
            // The old length is taken before the source rewrites the buffer, so "" to "ni" yields
            // STATE_BEING_AVAIL and "ni" to "" yields STATE_BEING_EMPTY.
            int oldLength = mComposingText.length();
            mSource.updateText(mComposingText, mCommittedText);

            int newLength = mComposingText.length();
            // The digit check comes first, so all-digit text reports STATE_ALL_DIGIT even when it
            // has just appeared.
            if (isDigit()) {
                return STATE_ALL_DIGIT;
            } else {
                if (newLength > 0) {
                    return oldLength > 0 ? STATE_AVAIL : STATE_BEING_AVAIL;
                } else {
                    return oldLength > 0 ? STATE_BEING_EMPTY : STATE_EMPTY;
                }
            }
        } else {
            return STATE_EMPTY;
        }
    }

}
