/*
 * into() tags the view with a new token, downloads on the daemon pool, and shows the bitmap on the
 * main thread only while the token is current.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for Glide 4's RequestBuilder: into(view) fetches the image on a background thread,
 * decodes it and shows it on the main thread. A newer load into the same view replaces the older
 * one; a failed load leaves the view as it is.
 */
public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "glide-source");
            t.setDaemon(true);
            return t;
        }
    });

    /** The latest request for each view; touched on the main thread only. */
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<ImageView, Object>();

    private final String url;

    RequestBuilder(String url) {
        this.url = url;
    }

    public void into(final ImageView view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        final Object request = new Object();
        // Unlike Glide, nothing clears the view to a placeholder; the old image stays until
        // replaced.
        CURRENT.put(view, request);
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CURRENT.get(view) != request) {
                            return;
                        }
                        CURRENT.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String address) {
        try {
            byte[] data = download(address);
            // Full-size decode with no cache, so each call downloads again.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                Log.w(TAG, "Could not decode: " + address);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Load failed: " + address, e);
            return null;
        }
    }

    private static byte[] download(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
