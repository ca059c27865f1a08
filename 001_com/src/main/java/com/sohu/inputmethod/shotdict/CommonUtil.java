/*
 * Static helpers for recognising and completing HTTP URLs, converting between time strings and
 * epoch milliseconds, parsing numbers with fallbacks, pulling values out of ping command output
 * and launching an APK install. The methods are independent of each other and hold no state.
 */
package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    public static final String VELOCITY_FOAMAT_0 = "0.000";

    public static final String DATE_FORMAT_0 = "yyyyMMdd";

    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATA_FORMAT_2 = "yyyy-MM-dd";

    public static final String DATE_FORMAT_3 = "ddHHmm";

    public static final String DATE_FORMAT_4 = "yyyyMMdd_HH-mm-ss";

    /**
     * Durations in milliseconds; for example DAY_INTERVAL is 86,400,000, which still fits in int
     * arithmetic before widening to long.
     */
    public static final long QUARTER_INTERVAL = 1000 * 60 * 15;

    public static final long HOUR_INTERVAL = 1000 * 60 * 60;

    public static final long DAY_INTERVAL = 1000 * 60 * 60 * 24;

    public static final long WEEK_INTERVAL = DAY_INTERVAL * 7;

    public static final long YEAR_INTERVAL = DAY_INTERVAL * 365;

    public static final String COMMA = ",";

    /**
     * 判断传入的字符串是否是URL
     * 
     * @param url
     * @return URL的HTTP开头字符串有4种形式：http:、https: 、http%3A%2F%2F、https%3A%2F%2F
     */
    public static boolean isLegalUrl(String url) {
        boolean Rstl = false;
        if (url != null) {
            url = url.trim();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Rstl = true;
            } else if (url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F")) {
                Rstl = true;
            }
        }
        return Rstl;
    }

    /**
     * 将输入的URL字符串转换为合法的URL字符串
     * 
     * @param url
     * @return 如果传入为空，则返回sogou首页url；否则根据输入传出相应的url
     */
    public static String makeUrlLegal(String url) {
        String Rstl;
        // A null input yields a fixed default home page URL.
        if (url == null) {
            Rstl = "http://www.sogou.com";
        } else {
            url = url.trim();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Rstl = url;
            } else if (url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F")) {
                Rstl = URLDecoder.decode(url);
            } else {
                //添加url前缀(http://)
                Rstl = "http://" + url;
            }

        }
        return Rstl;

    }

    public static Long convertTimeFromStringToLong(String dateFormat, String time) {
        Long Rstl = null;

        if (dateFormat != null && time != null) {
            dateFormat = dateFormat.trim();
            time = time.trim();

            // The trimmed input must be exactly as long as the pattern, so "yyyyMMdd" only accepts
            // 8-character strings; anything else returns null without parsing.
            if (dateFormat.length() == time.length()) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                try {
                    // SimpleDateFormat reads the time in the default time zone, and the result is
                    // epoch milliseconds.
                    Rstl = sdf.parse(time).getTime();
                } catch (ParseException pe) {
                    Rstl = null;
                }

            }
        }

        return Rstl;
    }

    public static String convertTimeFromLongtoString(String dateFormat, Long time) {
        String Rstl = null;

        if (dateFormat != null && time != null) {
            try {
                // An invalid pattern makes the SimpleDateFormat constructor throw
                // IllegalArgumentException, which is turned into a null result.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                Rstl = sdf.format(time);
            } catch (IllegalArgumentException e) {
                Rstl = null;
            }
        }

        return Rstl;
    }

    /**
     * 将字符串转换为Long
     * 
     * @param str
     * @return 返回的值若为null，则表示转换失败
     */
    public static Long parseStringToLong(String str) {
        Long Rstl = null;
        try {
            // Long.valueOf throws NumberFormatException for null, empty or non-numeric text, so
            // all of these come back as null.
            Rstl = Long.valueOf(str);
        } catch (NumberFormatException nfe) {
            Rstl = null;
        }
        return Rstl;

    }

    /***
     * 获取ping的Ip
     * 
     * @param str
     */
    public static String getPingIP(String str) {
        String regEx = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    public static String getPacketLoss(String str) {
        // For "3 packets transmitted, 3 received, 0% packet loss" this returns "0"; since both
        // digit parts are optional, "% packet loss" alone yields an empty string.
        String regEx = "(\\d*\\.?\\d*)\\%\\spacket\\sloss";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find() && matcher.groupCount() == 1) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static String getPingAVG(String str) {
        // Captures the second field of the rtt summary, so "rtt min/avg/max/mdev =
        // 0.1/0.2/0.3/0.04 ms" returns "0.2".
        String regEx = "rtt\\smin/avg/max/mdev\\s=\\s\\d*\\.?\\d*/(\\d*\\.?\\d*)/\\d*\\.?\\d*/\\d*\\.?\\d*";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find() && matcher.groupCount() == 1) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static void installAPK(Context cnt, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Starting an activity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cnt.startActivity(intent);
    }

    /**
     * Null or unparsable text gives the default; "12" gives 12 while "1.5" gives the default.
     */
    public static int convertStringtoInt(String temp, int defaultValu) {
        int Rstl = defaultValu;
        if (temp != null) {
            try {
                Rstl = Integer.valueOf(temp);
            } catch (Exception e) {
                Rstl = defaultValu;
            }
        }
        return Rstl;
    }
}
