package com.android.inputmethod.seemore;

/**
 * One two-digit code of the numeric-code input and the pinyin it stands for: firstPy after an
 * initial, secondPy in the cases the rules name, siglePy when it stands alone.
 */
public class PinYin {
    /**
     * Stored as given; nothing checks it is 1, 0 or -1 to match mIsInitial.
     */
    private final int mNumber;
    private final int mIsInitial;
    /**
     * Strings are kept as given, null included; the object never changes after construction.
     */
    private final String mFirstPy;
    private final String mSecondPy;
    private final String mSiglePy;

    /** isInitial: 1 for an initial, 0 for a final, -1 for a single-digit code. */
    public PinYin(int number, int isInitial, String firstPy, String secondPy, String siglePy) {
        mNumber = number;
        mIsInitial = isInitial;
        mFirstPy = firstPy;
        mSecondPy = secondPy;
        mSiglePy = siglePy;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getIsInitial() {
        return mIsInitial;
    }

    public String getFirstPy() {
        return mFirstPy;
    }

    public String getSecondPy() {
        return mSecondPy;
    }

    public String getSiglePy() {
        return mSiglePy;
    }
}
