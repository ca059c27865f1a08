package com.sohu.inputmethod.internet;

import android.content.Context;

/** The hot-word dictionary upgrade, and the usage counts that its requests carry. */
public class UpgradeDictionary {

    /** Usage counts gathered since the last successful upload. */
    public static class StatisticsData {
        private static StatisticsData sInstance;

        public int hotdictPageShowCounts;

        public static synchronized StatisticsData getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new StatisticsData();
            }
            return sInstance;
        }

        /** The counts as the text of an upload. */
        public String getData() {
            return "hotdict_page_show=" + hotdictPageShowCounts;
        }

        public void resetData() {
            hotdictPageShowCounts = 0;
        }
    }
}
