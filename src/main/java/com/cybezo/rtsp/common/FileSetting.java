/*
 * Opens an output file in a fixed folder under the public Downloads directory and posts a
 * notification titled with the file name. The constructor reads the notification channel id from
 * the application object, and on API 26 and up also the NotificationChannel itself. stream() and
 * notification() are independent of each other; both use the filename given to the constructor.
 */
package com.cybezo.rtsp.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileSetting {
    String filename;
    String chanelId;
    Context context;
    File sdImageMainDirectory;
    NotificationChannel channel;
    public FileSetting(Context context, String filename){
        this.context = context;
        this.filename = filename;
        // Throws ClassCastException unless the application class is LMTApplication.
        chanelId = ((LMTApplication)context.getApplicationContext()).getChannelId();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = ((LMTApplication)context.getApplicationContext()).getChannel();
        }
    };
    public OutputStream stream() throws IOException {
        OutputStream outputStream = null;
        // The app-specific Downloads directory only feeds the log line; the file itself goes to
        // the public Downloads folder.
        File filepath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File destDir =new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+"店家防護"+File.separator);
        // mkdir creates only the last folder level; if the folder cannot be created, the
        // FileOutputStream below throws.
        if(!destDir.exists()){
            destDir.mkdir();
        }
        Log.d("HsuFile", "save in ["+destDir.getAbsolutePath()+"] exist:"+filepath.exists());
        Log.d("HsuFile", "save as ["+filename+"]");
        sdImageMainDirectory = new File(destDir,filename);
        // Truncates any existing file of the same name; the caller owns the returned stream and
        // must close it.
        outputStream = new FileOutputStream(sdImageMainDirectory);
        return outputStream;
    }
    public void notification () {
        notification("下載完成");
    }
    public void notification (String text) {
        Log.d("HsuDownload", "click " + Build.VERSION.SDK_INT);
        filename.contains("png");

        // No content intent is set, so the notification carries no tap action. DEFAULT_ALL
        // requests the default sound, vibration and lights.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, chanelId)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setContentTitle(filename)
                        .setContentText(text)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(null)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        // From API 26 a notification is shown only on a registered channel, so the channel is
        // created first; creating an existing channel is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager notificationManager = context.getApplicationContext().getSystemService(NotificationManager.class);
            Log.d("HsuDownload", "click 1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(channel);
            }
            // Uses the fixed id 1, so each call replaces the previous notification posted this
            // way.
            notificationManager.notify(1, builder.build());
            Log.d("HsuDownload", "click 2");
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(1, builder.build());
            Log.d("HsuDownload", "click 3");
        }
    }
}
