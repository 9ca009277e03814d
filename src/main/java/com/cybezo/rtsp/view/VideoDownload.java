/*
 * Downloads a video URL to a file through FileSetting on background threads. A static map keyed by
 * URL, locked on the map itself, records which URLs are in flight and is shared by every instance.
 * This lets a rebound button find the running job and attach itself to it. A tap checks storage
 * permissions and reserves the URL. A starter thread then creates a DownLoadRun and runs it on its
 * own thread, which writes the file, notifies, restores the button on the UI thread and frees the
 * URL.
 */
package com.cybezo.rtsp.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.FileSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class VideoDownload extends LMTButton {
    DownLoadClick click=null;
    int READ_EXTERNAL_STORAGEpermission = 0;
    int WRITE_EXTERNAL_STORAGEpermission = 0;
    int REQUEST_WRITE_EXTERNAL_STORAGEpermission=10;
    /**
     * A URL maps to null between the tap that reserves it and the starter thread storing the
     * runner, so lookups must allow a null value.
     */
    static HashMap<String,DownLoadRun>DownloadThreadMap=new HashMap<String, DownLoadRun>();
    public VideoDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.download);
    }

    /**
     * Call this each time the button is bound to a URL. If that URL is already in the map, the
     * label shows the in-progress text, and the new listener attaches this button to the running
     * job so the job's completion resets this button.
     */
    public void setDownloadClick(String url,String filename){


        boolean running;
        synchronized (DownloadThreadMap) {
            running=DownloadThreadMap.containsKey(url);
        }
        if(running){
            this.setText("下載中");
        }else {
            click = new DownLoadClick(url, filename);
        }
        click = new DownLoadClick(url,filename);
        click.setText(this);
        this.setOnClickListener(click);
    }

    class DownLoadClick implements OnClickListener, Runnable {
        VideoDownload text; String url; String fileName;
        DownLoadClick(String u, String f) { url = u; fileName = f; }

        /**
         * Besides keeping the button, this hands it to any job already running for the same URL,
         * so the job updates whichever view currently shows that URL.
         */
        public void setText(VideoDownload t) {
            text=t;
            DownLoadRun r;
            synchronized (DownloadThreadMap) {
                r=DownloadThreadMap.get(url);
            }
            if(r!=null)
                r.setText(t);
        }

        public void run() {

        }
        @Override
        public void onClick(View v) {


                // Both read and write storage must be granted before a download starts; otherwise
                // only the write permission is requested and the tap does nothing more.
                READ_EXTERNAL_STORAGEpermission = ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                WRITE_EXTERNAL_STORAGEpermission=ActivityCompat.checkSelfPermission(getContext().getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.d("AppJpgViewer", "download click "+(READ_EXTERNAL_STORAGEpermission==PackageManager.PERMISSION_GRANTED)+"/"+(WRITE_EXTERNAL_STORAGEpermission==PackageManager.PERMISSION_GRANTED) );


            if(READ_EXTERNAL_STORAGEpermission == PackageManager.PERMISSION_GRANTED&&WRITE_EXTERNAL_STORAGEpermission==PackageManager.PERMISSION_GRANTED){
                Log.d("AppJpgViewer", "save file permission get");

                // The check and the insert happen under one lock, so two taps, even from different
                // buttons, cannot both start the same URL.
                synchronized (DownloadThreadMap) {
                    if(DownloadThreadMap.containsKey(url))
                        return;
                    DownloadThreadMap.put(url,null);
                }
                // The URL is registered above before the task starts; disabling the button here
                // also stops repeat taps from this button in the meantime.
                text.setClickable(false);
                text.setText("下載中");
                // The starter thread prepares a Looper, builds the runner and replaces the null
                // map entry with it before the download thread starts.
                Thread starter=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        DownLoadRun t= new DownLoadRun(url,fileName+".mp4");
                        t.setText(text);
                        synchronized (DownloadThreadMap) {
                            DownloadThreadMap.put(url,t);
                        }
                        Thread th=new Thread(t);
                        th.start();
                    }
                });
                starter.start();

            }else {
                ((Activity)getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGEpermission);
            }


        }
    }

    public void clearButton() {

    }


    /**
     * Performs the GET, copies the body into the FileSetting stream and notifies the outcome, then
     * resets the button and unregisters the URL.
     */
    class DownLoadRun implements Runnable {
        VideoDownload text;
        String url,fileName;
        FileSetting fs;
        /**
         * The name passed in already carries the .mp4 suffix; this FileSetting supplies the output
         * stream and both notifications.
         */
        DownLoadRun(String u, String f) { url = u; fileName = f; fs=new FileSetting(getContext(),f);}

        public void setText(VideoDownload t) { text=t; }

        public void run() {
            //get videofile
            HttpURLConnection c=null;
            InputStream is=null;
            OutputStream fi=null;
            try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                //GET Connection status
                if(c.getResponseCode()==HttpURLConnection.HTTP_OK){
                    Log.d("AppVideoDownload", "Connection : 200");
                    is = c.getInputStream();
                    fi = fs.stream();

                    // The body is copied 32 bytes at a time with a flush after each write; the
                    // running total is used only for the log.
                    byte[] temp=new byte[32];
                    long videoFilezise = 0;
                    int i=0;
                    while((i=is.read(temp))!=-1){
                        fi.write(temp,0,i);
                        videoFilezise+=i;
                        fi.flush();
                    }
                    Log.d("AppVideoDownload", "VideoFileSize : " + videoFilezise);
                    fi.close();
                    is.close();
                } else throw new IOException("HTTP " + c.getResponseCode());

                c.disconnect();
                //notification
                fs.notification();
            } catch (IOException e) {
                e.printStackTrace();
                fs.notification("下載失敗");
            } finally {
                // These release whatever an exception left open; each close has its own guard so
                // one failure does not skip the others.
                try { if(fi!=null) fi.close(); } catch (IOException ignored) {}
                try { if(is!=null) is.close(); } catch (IOException ignored) {}
                if(c!=null) c.disconnect();
            }
                // This runs after both success and failure. The label and clickability are
                // restored on the UI thread because this code runs on a background thread, and the
                // cast needs the view's context to be an Activity.
                if(text!=null)
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                text.setText("下載");
                                text.setClickable(true);

                        }
                    });
                //remove thread
                synchronized (DownloadThreadMap) {
                    // Removing the URL last lets a later tap, or a new setDownloadClick, start
                    // that download again.
                    DownloadThreadMap.remove(url);
                }


        }
    }
}
