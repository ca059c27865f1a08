package com.sohu.inputmethod.shotdict;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the builders that hold candidate words, and takes back those removed from a candidate
 * list so that the next words reuse them.
 */
public class StringPool {
    /**
     * Builders handed back by collectGarbage; the last one returned is reused first.
     */
    private final ArrayList<StringBuilder> mFree = new ArrayList<StringBuilder>();

    /**
     * A builder holding the chars of buf from off up to the next '\0' (or the buffer's end). An
     * offset past the buffer throws IndexOutOfBoundsException.
     */
    public StringBuilder allocStringCompact(char[] buf, int off) {
        // An empty buffer always throws, since no offset lies inside it.
        if (off < 0 || off >= buf.length) {
            throw new ArrayIndexOutOfBoundsException(off);
        }
        int end = off;
        while (end < buf.length && buf[end] != '\0') {
            end++;
        }
        StringBuilder sb = mFree.isEmpty() ? new StringBuilder() : mFree.remove(mFree.size() - 1);
        // A reused builder still holds its old word, so it is cleared first.
        sb.setLength(0);
        sb.append(buf, off, end - off);
        return sb;
    }

    /**
     * Removes up to count entries of list from start on, and returns how many were removed.
     */
    public int collectGarbage(List<CharSequence> list, int start, int count) {
        int end = Math.min(list.size(), start + count);
        if (start < 0 || start >= end) {
            return 0;
        }
        List<CharSequence> dropped = list.subList(start, end);
        for (CharSequence cs : dropped) {
            // Only builders go back to the pool. Callers must not keep a collected builder, since
            // the next word overwrites it.
            if (cs instanceof StringBuilder) {
                mFree.add((StringBuilder) cs);
            }
        }
        // Clearing the sublist removes those entries from list itself.
        dropped.clear();
        return end - start;
    }

    public int collectGarbage(List<CharSequence> list) {
        return collectGarbage(list, 0, list.size());
    }
}
