/*
 * Keeps a sliding window of input-method candidates that a CandidatesSource fills in page-sized
 * chunks, and tracks page boundaries as global candidate indices. mCandidatesList holds the loaded
 * window, and mGlobalOffset is the global index of its first entry, so a global index i maps to
 * list position i - mGlobalOffset. Callers append page starts to mPageStart, then use preparePage
 * to load more candidates from the source before reading through getCandidate. A null entry at the
 * list's tail marks the end of the source's data, which fixes the total count. An optional
 * CandidatesFilter is given the list after each load and then answers getCandidate in its place.
 */
package com.sohu.inputmethod.shotdict;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class CandidatesInfo {
    @SuppressWarnings("unused")
    private static final String TAG = "CandidatesInfo";

    private static final int CANDIDATES_CAPACITY = 32;
    private static final int MAX_CANDS = 16;

    /**
     * Loaded window only; its first element has global index mGlobalOffset.
     */
    public List<CharSequence> mCandidatesList;
    /**
     * Integer.MAX_VALUE means the total is still unknown; it is replaced once the end of the data
     * is seen or a full list is set directly.
     */
    private int mTotalCandsNum = Integer.MAX_VALUE;

    private CandidatesSource mSource;
    private CandidatesFilter mFilter;

    /**
     * Global start index of each page, always seeded with 0; page p is fully known only once entry
     * p + 1 exists.
     */
    public Vector<Integer> mPageStart = new Vector<Integer>();
    public Vector<Float> mCandMargin = new Vector<Float>();

    public int mGlobalOffset;
    public boolean mInDigitMode = false;
    /**
     * Set when the last load ended at the source's null end marker or left the list empty, which
     * stops preparePage from asking for more.
     */
    private boolean noNextPage = false;
    /**
     * Passed to the source as the number of candidates to fetch per load.
     */
    private int mMaxPageSize;

    public static interface CandidatesSource {
        int insert(List<CharSequence> candidates, int position, int offset);

        int addTail(List<CharSequence> candidates, int offset);

        int addHead(List<CharSequence> candidates, int offset);

        int remove(List<CharSequence> candidates, int position, int count);
    };

    public static interface CandidatesFilter {
        void setCandidates(List<CharSequence> candidates);

        CharSequence getCandidate(int i);
    };

    public CandidatesInfo() {
        this(MAX_CANDS);
    }

    public CandidatesInfo(int maxPageSize) {
        mMaxPageSize = maxPageSize;
        mCandidatesList = new LinkedList<CharSequence>();
        reset();
    }

    public void setFilter(CandidatesFilter filter) {
        mFilter = filter;
    }

    public void setSource(CandidatesSource source) {
        // Reset runs while the old source is still attached, so that source gets its remove call
        // before being replaced.
        reset();
        mSource = source;
    }

    public void reset() {
        resetCandidates();
    }

    public boolean isCandidatesListEmpty() {
        return (mCandidatesList.size() == 0);
    }

    public void resetCandidates() {
        if (mSource != null) {
            // Hands the whole loaded range back to the source before the list is cleared and the
            // source detached.
            mSource.remove(mCandidatesList, 0, mCandidatesList.size());
            mSource = null;
        }
        mCandidatesList.clear();
        mTotalCandsNum = Integer.MAX_VALUE;
        noNextPage = false;
        resetPages();
    }

    public void resetPages() {
        mGlobalOffset = 0;
        mPageStart.clear();
        mPageStart.add(0);
        mCandMargin.clear();
    }

    public void setTotalNum(int n) {
        mTotalCandsNum = n;
    }

    public void addCandidates(List<CharSequence> candidates) {
        mCandidatesList.addAll(candidates);
    }

    public CandidatesInfo setCandidates(List<CharSequence> candidates) {
        resetCandidates();
        mCandidatesList.addAll(candidates);
        mTotalCandsNum = mCandidatesList.size();
        return this;
    }

    public CandidatesInfo setCandidates(List<CharSequence> cands, List<CharSequence> preCands) {
        resetCandidates();
        mCandidatesList.addAll(cands);
        mCandidatesList.addAll(preCands);
        mTotalCandsNum = mCandidatesList.size();
        return this;
    }

    public int getGlobalOffset() {
        return mGlobalOffset;
    }

    public int getCandidateSize() {
        // Global index one past the last loaded candidate; for example offset 16 with 20 loaded
        // entries gives 36.
        return mCandidatesList.size() + mGlobalOffset;
    }

    /**
     * Needs entry page + 1 in mPageStart, otherwise Vector.elementAt throws.
     */
    public int getPageSize(int page) {
        return (mPageStart.elementAt(page + 1)
                - mPageStart.elementAt(page));
    }

    public CharSequence getCandidate(int index) {
        // Converts the global index to a window position; indices outside the loaded window give
        // null instead of throwing.
        index -= mGlobalOffset;
        if (index >= 0 && index < mCandidatesList.size()) {
            if (mFilter != null) {
                return mFilter.getCandidate(index);
            } else {
                return mCandidatesList.get(index);
            }
        } else {
            return null;
        }
    }

    /**
     * Consumes the source's end marker: when the last entry is null it is removed and the total
     * becomes the global count of what is loaded.
     */
    private void checkTotalNum() {
        int lastIndex = mCandidatesList.size() - 1;
        // judge whether it is lastpage
        if(lastIndex >= 0 && mCandidatesList.get(lastIndex) != null) {
            noNextPage = false;
        } else {
            noNextPage = true;
        }
        if (lastIndex >= 0 && mCandidatesList.get(lastIndex) == null) {
            mCandidatesList.remove(lastIndex);
            mTotalCandsNum = getCandidateSize();
        }
    }

    private void getCandidatesForCache() {
        if (mSource != null) {
            // Appends at the list's end without moving mGlobalOffset, so the window only grows
            // here.
            mSource.insert(mCandidatesList, mCandidatesList.size(), mMaxPageSize);
            checkTotalNum();
            if (mFilter != null) {
                mFilter.setCandidates(mCandidatesList);
            }
        }
    }

    private boolean getCandidatesForward() {
        if (mSource != null) {
            // The returned count is added to the offset, so it must equal the number of entries
            // dropped from the head for global indices to stay aligned.
            mGlobalOffset += mSource.addTail(mCandidatesList, mMaxPageSize);
            checkTotalNum();
            if (mFilter != null) {
                mFilter.setCandidates(mCandidatesList);
            }
        }

        return true;
    }

    private boolean getCandidatesBackward() {
        if (mSource != null) {
            // The returned count is taken as the number of entries put in front, so the first
            // loaded entry's global index moves back by that much.
            mGlobalOffset -= mSource.addHead(mCandidatesList, mMaxPageSize);
            if (mFilter != null) {
                mFilter.setCandidates(mCandidatesList);
            }
        }

        return true;
    }

    public boolean pageReady(int page) {
        return (page >= 0 && page < mPageStart.size() - 1);
    }

    public boolean inPage(int index, int page) {
        if (mPageStart.size() <= page + 1) {
            return false;
        }

        return (index >= mPageStart.elementAt(page) && index < mPageStart.elementAt(page + 1));
    }

    /**
     * With both page edges known, slides the window backward when the page starts before it or
     * forward when the page ends past it. For the last known start it loads forward only when
     * fewer than a page remain after that start and more data exists; for example page size 16,
     * offset 0, 20 loaded and start 16 gives 16 > 4, so it loads and returns whether 16 is now
     * below the loaded size.
     */
    public boolean preparePage(int page, boolean fifo) {
        if (page < 0 || page >= mPageStart.size()) {
            return false;
        }

        if (mPageStart.size() > page + 1) {
            if (mPageStart.elementAt(page) < mGlobalOffset) {
                getCandidatesBackward();
            } else if (mPageStart.elementAt(page + 1) > getCandidateSize()) {
                getCandidatesForward();
            }
        } else {
            if (mPageStart.elementAt(page) > getCandidateSize() - mMaxPageSize
                    && !noNextPage) {
                getCandidatesForward();
                return (mPageStart.elementAt(page) < getCandidateSize());
            }
        }

        return true;
    }

    /**
     * Grow-only variant: it never slides the window and only appends through
     * getCandidatesForCache. It returns true when the page's end is known or at least a page of
     * candidates follows its start; otherwise it loads, then returns false only if the start is
     * still past the loaded data.
     */
    public boolean preparePage(int page) {
        if (page < 0) {
            return false;
        }
        if (mPageStart.size() <= page) {
            return false;
        } else if (mPageStart.size() > page + 1) { 
            return true;
        } else {
            // For example size 20 and start 16 leave 4 < 16, so a load is needed.
            if (getCandidateSize() - mPageStart.elementAt(page) >= mMaxPageSize) {
                return true;
            } else { // load into cache
                getCandidatesForCache();
                if (mPageStart.elementAt(page) >= getCandidateSize()) {
                    return false;
                } else if (!noNextPage) {
                    return true;
                } else { // last page, may be less than mMaxPageSize.
                    return true;
                }
            }
        }
    }

    public int getCurrentPageSize(int currentPage) {
        if (mPageStart.size() <= currentPage + 1)
            return 0;
        else
            return mPageStart.elementAt(currentPage + 1) - mPageStart.elementAt(currentPage);
    }

    public int getCurrentPageStart(int currentPage) {
        // When not even the page's start is known this reports the total count, which stays
        // Integer.MAX_VALUE until the end has been seen.
        return mPageStart.size() < currentPage + 1 ? mTotalCandsNum : mPageStart
                .elementAt(currentPage);
    }

    public boolean pageForwardable(int currentPage) {
        // True only when the next page's start is known and lies below the total, so an unknown
        // total allows paging on.
        return mPageStart.size() <= currentPage + 1 ? false : mPageStart.elementAt(currentPage + 1) < mTotalCandsNum;
    }

    public boolean pageBackwardable(int currentPage) {
        return currentPage > 0;
    }
}
