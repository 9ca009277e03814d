package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the video screens: error dialogs and texts, the zoom switch of the video
 * views, device reachability, time texts and snapshot files.
 */
public class Widget {
    public static final String TAG = "VS/Widget";

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 5000;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static volatile boolean zoomable = false;

    /** Asks the VM to collect garbage; posted after screens are left and run by the video views. */
    public static final Runnable GarbageCollector = new Runnable() {
        public void run() {
            System.gc();
        }
    };

    public static void setZoomable(boolean isZoomable) {
        zoomable = isZoomable;
    }

    public static boolean isZoomable() {
        return zoomable;
    }

    /**
     * A dialog showing msg with an OK button.
     */
    public static AlertDialog createErrorDialog(Context context, String msg) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Text for a response code reported by a video view (RTSP status codes), -999 for a failed
     * connection and 1000 for a stream whose data stopped.
     */
    public static String getResponse(int code) {
        switch (code) {
            case -999:
                return "Connection failed";
            case 1000:
                return "The video stream stopped";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            case 408:
                return "Request Timeout";
            case 454:
                return "Session Not Found";
            case 461:
                return "Unsupported Transport";
            case 500:
                return "Internal Server Error";
            case 501:
                return "Not Implemented";
            case 503:
                return "Service Unavailable";
            default:
                return "Error code " + code;
        }
    }

    /**
     * The host as typed by the user, reduced to an address: blanks, a leading scheme and anything
     * from the first '/' on are dropped, and a name is resolved to its IPv4 address. A name that
     * can't be resolved is returned as it is.
     */
    public static String getIPFormat(String host) {
        if (host == null) {
            return "";
        }
        String address = host.trim();
        int scheme = address.indexOf("://");
        if (scheme >= 0) {
            address = address.substring(scheme + 3);
        }
        int slash = address.indexOf('/');
        if (slash >= 0) {
            address = address.substring(0, slash);
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            if (inetAddress instanceof Inet4Address) {
                return inetAddress.getHostAddress();
            }
        } catch (Exception e) {
            Log.e(TAG, "getIPFormat: " + address, e);
        }
        return address;
    }

    /**
     * True when an NVR answers its device description (GET /device_info.xml) with 200 OK.
     */
    public static boolean isNVRAvaiable(String host, String httpPort) {
        return getResponseCode("http://" + host + ":" + httpPort + "/device_info.xml") == HttpURLConnection.HTTP_OK;
    }

    /**
     * True when a web server answers on the camera's HTTP port (a camera asking for a login
     * answers too).
     */
    public static boolean isMessoaAvaiable(String host, String httpPort) {
        return getResponseCode("http://" + host + ":" + httpPort + "/") > 0;
    }

    private static int getResponseCode(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            return connection.getResponseCode();
        } catch (Exception e) {
            Log.e(TAG, "no answer from " + url, e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The current time as shown in a live view's title. */
    public static String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /** calendar's time as shown in a playback view's title. */
    public static String getFormatedTimeString(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Saves a snapshot as a JPEG file in the folder name under the pictures folder of external
     * storage, scaled to w x h when those are given. Returns the file, or null when it could not
     * be written.
     */
    public static File createImageFile(Context context, String name, Bitmap bitmap, boolean isBigSize, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "createImageFile: can't make " + folder);
            return null;
        }
        Bitmap image = bitmap;
        if (w > 0 && h > 0 && (bitmap.getWidth() != w || bitmap.getHeight() != h)) {
            image = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            Log.i(TAG, "snapshot " + (isBigSize ? "(main stream) " : "(sub stream) ") + file);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "createImageFile: " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, "createImageFile: close", e);
                }
            }
        }
    }
}
