/*
 * Static helpers for a cache directory: recursive deletion, buffered file copying, image loading,
 * time formatting from epoch milliseconds and link normalisation. An image's cache file is named
 * after the last "/"-separated segment of its URL and lives under HOTDICT_DIR. Each loadImage
 * overload calls its matching loadCachedImg first. Only when that returns null does it call the
 * matching loadInternetImg, which saves the download under the same name so a later cached lookup
 * finds it. The sized variants decode through BitmapUtil with a requested size, and the unsized
 * ones decode with BitmapFactory directly.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;

import com.sohu.inputmethod.shotdict.StreamUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HotdictUtil {

    /**
     * Being a compile-time false constant, this makes LOGD write nothing.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = "hotdict Utility";
    /**
     * Paths are built by appending a file name directly to this string, so the trailing slash is
     * required.
     */
    public static final String HOTDICT_DIR = "/data/data/com.android.inputmethod.seemore/hotdict/";
    public static final String HOTDICT_FILENAME = "hotdict.xml";

    private static void LOGD(String text) {
        if (DEBUG)
            Log.d(TAG, text);
    }

    /**
     * Deletes a file, or deletes a directory after its contents. Children go first because
     * deleting a directory only succeeds once it is empty. Subdirectories are handled by recursion
     * and files are deleted in place. A path that is neither a file nor a directory, such as one
     * that does not exist, is left alone.
     */
    public static void deleteAbslutePath(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] subfiles = file.listFiles();
            for (File subfile : subfiles) {
                if (subfile != null && subfile.isDirectory())
                    deleteAbslutePath(subfile.getAbsolutePath());
                if (subfile != null && subfile.isFile())
                    subfile.delete();
            }
            file.delete();
        }
    }

    /**
     * Copies oldAbsolutePath to newAbsolutePath + newFileName, which are joined without a
     * separator, so "/a/b/" and "x.xml" give "/a/b/x.xml". It returns false on any null argument,
     * a missing source, a destination directory that cannot be made, a file that cannot be
     * created, or an I/O error. An existing destination file is truncated and overwritten.
     */
    public static boolean copyFile(String oldAbsolutePath, String newAbsolutePath, String newFileName) {
        if (oldAbsolutePath == null || newAbsolutePath == null || newFileName == null) {
            return false;
        }

        File oldfile = new File(oldAbsolutePath);
        if (!oldfile.exists()) {
            return false;
        }

        File newDir = new File(newAbsolutePath);
        if (!newDir.exists()) {
            boolean mkdirs = newDir.mkdirs();
            if (!mkdirs) {
                return false;
            }
        }

        File newFile = new File(newAbsolutePath + newFileName);
        // The destination is created up front so that a failed creation returns false before any
        // stream is opened.
        if (!newFile.exists()) {
            boolean createNewFile = false;
            try {
                createNewFile = newFile.createNewFile();
            } catch (IOException e) {
            }

            if (!createNewFile) {
                return false;
            }
        }

        long startTime = System.currentTimeMillis();

        //开始复制文件
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            byte[] b = new byte[1024];
            int len = 0;
            is = new FileInputStream(oldAbsolutePath);
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(newAbsolutePath + newFileName);
            bos = new BufferedOutputStream(fos);
            // Copies in 1 KB chunks. read returns -1 at the end of the source and may return fewer
            // than 1024 bytes for the last chunk, so only len bytes are written each time.
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.flush();
            bos.close();
            fos.close();
            bis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // These closes cover the exception paths, where the explicit closes inside the try are
            // skipped.
            StreamUtil.closeStream(bis);
            StreamUtil.closeStream(bos);
        }

        return true;
    }

    public static Bitmap loadCachedImg(String url, int requireSize) {
        if (null == url) return null;
        String[] split = url.split("/");
        if (split.length > 0) {
            String savaName = split[split.length - 1];
            File imageFile = new File(HOTDICT_DIR + savaName);
            return BitmapUtil.decodeFile(imageFile, requireSize);
        } else {
            return null;
        }
    }
    
    /**
     * Downloads url and writes the bytes to HOTDICT_DIR under the name loadCachedImg looks up,
     * then decodes the saved file. mkdir creates only the last directory level. A malformed URL or
     * any I/O failure returns null.
     */
    public static Bitmap loadInternetImg(String url, int requireSize) {
        if (null == url) return null;
        String[] split = url.split("/");
        if (split.length > 0) {
            String saveName = split[split.length - 1];
            try {
                URL url2 = new URL(url);
                InputStream is = null;
                BufferedInputStream bis = null;
                OutputStream fos = null;
                BufferedOutputStream bos = null;
                is = url2.openStream();
                bis = new BufferedInputStream(is);
                int len = 0;
                byte[] b = new byte[1024];
                File file = new File(HOTDICT_DIR);
                if (!file.exists()) {
                    file.mkdir();
                }
                File imageFile = new File(HOTDICT_DIR + saveName);
                fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream(fos);
                while ((len = bis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.flush();
                bos.close();
                fos.close();
                bis.close();
                is.close();
                return BitmapUtil.decodeFile(imageFile, requireSize);
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Cache first, network second: a download happens only when the cached lookup returns null.
     */
    public static Bitmap loadImage(String url, int requireSize) {
        Bitmap img = null;
        if (null == url) {
            img = null;
        } else {
            img = loadCachedImg(url, requireSize);
            if (null == img) {
                img = loadInternetImg(url, requireSize);
            }
        }
        return img;
    }

    /**
     * Unlike the sized overload, this one checks that the file exists and decodes it at full size.
     * A missing file or a failed decode gives null.
     */
    public static Bitmap loadCachedImg(String url) {
        if (null == url) return null;
        String[] split = url.split("/");
        if (split.length > 0) {
            String savaName = split[split.length - 1];
            InputStream is = null;
            Bitmap img = null;
            File imageFile = new File(HOTDICT_DIR + savaName);
            if (imageFile.exists()) {
                try {
                    is = new FileInputStream(imageFile);
                    img = android.graphics.BitmapFactory.decodeStream(is);
                    is.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                    img = null;
                }
            }
            return img;
        } else {
            return null;
        }
    }

    /**
     * Each chunk goes both to the cache file and to an in-memory buffer, so the bitmap is decoded
     * from memory without reading the file back.
     */
    public static Bitmap loadInternetImg(String url) {
        if (null == url) return null;
        String[] split = url.split("/");
        if (split.length > 0) {
            String saveName = split[split.length - 1];
            try {
                URL url2 = new URL(url);
                InputStream is = null;
                BufferedInputStream bis = null;
                OutputStream fos = null;
                BufferedOutputStream bos = null;
                ByteArrayOutputStream baos = null;
                baos = new ByteArrayOutputStream();
                is = url2.openStream();
                bis = new BufferedInputStream(is);
                int len = 0;
                byte[] b = new byte[1024];
                File file = new File(HOTDICT_DIR);
                if (!file.exists()) {
                    file.mkdir();
                }
                File imageFile = new File(HOTDICT_DIR + saveName);
                fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream(fos);
                while ((len = bis.read(b)) != -1) {
                    bos.write(b, 0, len);
                    baos.write(b, 0, len);
                }
                bos.flush();

                byte[] byteArray = baos.toByteArray();
                baos.close();
                bos.close();
                fos.close();
                bis.close();
                is.close();
                return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same cache-then-network order as the sized overload, but at full image size.
     */
    public static Bitmap loadImage(String url) {
        Bitmap img = null;
        if (null == url) {
            img = null;
        } else {
            img = loadCachedImg(url);
            if (null == img) {
                img = loadInternetImg(url);
            }
        }
        return img;
    }

    /**
     * Returns true whenever publishTime parses as a long, because formatTime returns null only for
     * null or unparsable input; "12345" gives true and "abc" gives false.
     */
    public static boolean isLongTime(String publishTime) {
        if (formatTime(publishTime) != null)
            return true;
        else
            return false;

    }

    /**
     * Parses the string as epoch milliseconds and formats it as yyyy-MM-dd HH:mm:ss in the default
     * time zone. "12x" returns null because Long.valueOf throws NumberFormatException, which is
     * swallowed.
     */
    public static String formatTime(String timeMillis) {
        String timeString = null ;
        long timeMillisL ;
        
        if (timeMillis == null)
            return null;
        else {
            try {
                timeMillisL = Long.valueOf(timeMillis);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeString = sdf.format(timeMillisL); 
            } catch (NumberFormatException e) {
            }  catch (IllegalArgumentException e) {
            }
            return timeString;
        }
    }

    /**
     * Same format as the String overload, without the parsing step.
     */
    public static String formatTime(long timeMillis) {

        String timeString = null ;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeString = sdf.format(timeMillis); 
        }  catch (IllegalArgumentException e) {
        }

        return timeString;
    }

    public static String makeUrlLegal(String url) {
        if (null == url) {
            return "http://www.homepage.example";
        } else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            } else {
                if (url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F")) {
                    return URLDecoder.decode(url);
                } else {
                    return ("http://" + url);
                }
            }
        }
    }

    // For pre-testing only: to get xml file from web
    public static void saveHotdictXmlForTest(Context context, String filename) {
        // Fetches the fixed XML and writes it to filename only on HTTP 200. Any other status, and
        // every caught exception, returns without telling the caller; the file is left as it was
        // unless the exception comes after writing has started.
        String urlStr = "http://203.0.113.42:8080/hotdict/hotdict_linebreak.xml";
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        File file = new File(HOTDICT_DIR);
        if (!file.exists()) {
            file.mkdir();
        }

        try {

            HttpGet get = new HttpGet(urlStr);
            // The same NetWorkSettingInfoManager instance supplies both the client parameters and
            // the request headers.
            HttpClient hc = new DefaultHttpClient(NetWorkSettingInfoManager.getInstance(context).getParams());

            NetWorkSettingInfoManager.getInstance(context).setHeader(get);

            HttpResponse response = hc.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = response.getEntity().getContent();
                bis = new BufferedInputStream(is);
                File localFile = new File(filename);
                if (!localFile.exists()) {
                    try {
                        localFile.createNewFile();
                    } catch (IOException e) {

                    }
                }
                fos = new FileOutputStream(localFile);
                byte[] buffer = new byte[1024];
                int readLength = 0;
                while ((readLength = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, readLength);
                }
                fos.close();
                bis.close();
                is.close();
            }

        } catch (FileNotFoundException e) {

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (org.apache.http.NoHttpResponseException e) {
            Log.d("##", "##  NoHttpResponseException ");
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            Log.d("##", "##  ConnectTimeoutException ");
        } catch (SocketTimeoutException e) {
            Log.d("##", "##  SocketTimeoutException ");
        } catch (InterruptedIOException e) {
            Log.d("##", "##  InterruptedIOException ");
        } catch (IOException e) {
            Log.d("##", "##  IOException ");
            e.printStackTrace();
        } 
    }

}
