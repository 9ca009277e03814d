/*
 * Receives broadcast intents carrying a channel number and either shows an error message on that
 * channel's camera view or queues a decoded video frame for it. Frames are stored per channel in
 * chanelMap. For each channel at most one BmpPush, kept in runnerMap, drains that queue on a
 * background thread and posts each bitmap to the view's ImageView on the UI thread. Every read and
 * change of both maps happens while holding the chanelMap lock, so onReceive and a finishing
 * BmpPush agree on whether a new runner must start. Views are looked up in ViewMap by the
 * channel's string form on each use.
 */
package com.cybezo.rtsp.braodcastreciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.LmtLiveCameraView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoReceiver extends BroadcastReceiver implements ImageViewContainer {
    Activity act;
    /**
     * Creation time in milliseconds; it is only written to the log to tell receiver instances
     * apart.
     */
    long id = 0;
    /**
     * Pending frames per channel. An entry is created on the channel's first frame and afterwards
     * only cleared, never removed, so BmpPush can call chanelMap.get(channel) without getting
     * null.
     */
    HashMap<Integer, ArrayList<Bitmap>> chanelMap = new HashMap<>();
    /**
     * The active BmpPush per channel. Its entry exists from the first queued frame until that
     * runner finds its queue empty and removes itself.
     */
    HashMap<Integer, Runnable> runnerMap = new HashMap<>();
    public VideoReceiver(Activity act) {
        this.act = act;
        id = System.currentTimeMillis();
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // -2 is used when the intent has no channel extra; BmpPush never pushes frames for a
        // negative channel.
        int CH = intent.getIntExtra("channel", -2);
        // May be null when no view is registered for the channel; each error case then returns
        // without showing anything.
        LmtLiveCameraView viewContainer = ViewMap.get(CH+"");
        switch (intent.getAction()) {
            case "NotificationRtspOpenConnectionSuccess":
                Log.e("HsuVBR", "NotificationRtspOpenConnectionSuccess "+id+" "+this.hashCode());
                break;
            case "NotificationRtspOpenConnectionUNAUTHORIZED": {
                Log.e("HsuVBR", "NotificationRtspOpenConnectionUNAUTHORIZED: "+CH);
                if (viewContainer == null) {
                    return;
                }
                viewContainer.errorText.setText(LMTSession.sharedSession(context).getErrorMesg("H205"));
                viewContainer.errorText.setVisibility(View.VISIBLE);
                break;
            } case "NotificationRtspOpenConnectionTimeOut": {
                Log.e("HsuVBR", "NotificationRtspOpenConnectionTimeOut:" + CH);
                if (viewContainer == null) {
                    return;
                }
                viewContainer.errorText.setText(LMTSession.sharedSession(context).getErrorMesg("H202"));
                viewContainer.errorText.setVisibility(View.VISIBLE);
                break;
            } case "NotificationRtspOpenConnectionInvalidData": {
                Log.e("HsuVBR", "NotificationRtspOpenConnectionInvalidData:");
                if (viewContainer == null) {
                    return;
                }
                // The message text comes from the shared LMTSession using a fixed code, the same
                // one the time-out case uses.
                viewContainer.errorText.setText(LMTSession.sharedSession(context).getErrorMesg("H202"));
                viewContainer.errorText.setVisibility(View.VISIBLE);
                break;
            } case "NotificationAvsArchiveCompleted": {
                Log.e("HsuVBR", "NotificationAvsArchiveCompleted:");
                break;
            } case "NotificationGotDecodedVideo": {

                final Bitmap bmp = (Bitmap) intent.getParcelableExtra("message");
                // Frames for a channel without a view are dropped rather than queued.
                if (ViewMap.get(CH+"") == null) {
                    return;
                }
                // Holding the lock across the add and the runner check means a finishing BmpPush
                // either sees this frame and restarts itself, or has already removed its runnerMap
                // entry, so a new runner is started here.
                synchronized (chanelMap) {
                    if (chanelMap.get(CH) == null) {
                        chanelMap.put(CH,new ArrayList<>());
                    }
                    ArrayList<Bitmap> bmps = chanelMap.get(CH);
                    bmps.add(bmp);
                    // A runner starts only if the channel has none; every frame, including those
                    // after the measuring window, is then counted on the current runner.
                    if (runnerMap.get(CH) == null) {
                        runnerMap.put(CH, new BmpPush(CH));
                        new Thread(runnerMap.get(CH)).start();
                    }
                    ((BmpPush)runnerMap.get(CH)).count();
                }
                break;
            } default:
                break;
        }
    }

    /**
     * Drains one channel's frame queue onto its ImageView, pacing frames by the rate measured when
     * it first runs.
     */
    class BmpPush implements  Runnable {
        /**
         * Creation time, only used in the log line when the runner stops.
         */
        long pid = 0;
        ImageView mImageView1;
        int channel;
        Bitmap bmp;
        /**
         * Set on the first run, so a restarted thread skips the measuring window.
         */
        boolean check = false;
        /**
         * Frames per second from the measuring window; 15 applies only until the window ends.
         */
        int frame = 15;
        int frameCount = 0;
        BmpPush (int ch) {
            channel = ch;
            pid = System.currentTimeMillis();
        }
        void count () {
            frameCount++;
        }
        /**
         * The channel's entry must exist; onReceive creates it before starting the runner.
         */
        private int queued () {
            synchronized (chanelMap) {
                return chanelMap.get(channel).size();
            }
        }
        /**
         * Removes the oldest frame and shows it, so the queue must be non-empty, which run checks
         * first. A NullPointerException from a missing view is caught in run's main loop.
         */
        void push () {
            mImageView1 = ImageViewContainer.ViewMap.get(channel+"").video;
            final ImageView view = mImageView1;
            final Bitmap frameBmp;
            synchronized (chanelMap) {
                bmp = chanelMap.get(channel).get(0);
                chanelMap.get(channel).remove(0);
                // Copied to a final local because the bmp field is overwritten by the next push,
                // possibly before the UI thread runs the posted task.
                frameBmp = bmp;
            }
            // ImageView may only be changed on the UI thread, so the update is posted to the
            // Activity.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(frameBmp);
                }
            });
        }
        @Override
        public void run() {
            if (!check) {
                // measure the incoming frame rate during the first 3 seconds
                check = true;
                // For 3000 ms, queued frames are shown as they arrive, polling every 10 ms, while
                // onReceive keeps counting them.
                long msecond  = System.currentTimeMillis();
                while (System.currentTimeMillis()-msecond<3000) {
                    try {Thread.sleep(10);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    if (channel >= 0
                            && queued() > 0
                            && ViewMap.get(channel+"") != null) {
                        push();
                    }
                }
                // Integer frames per second: 47 frames counted in the window gives 47 / 3 = 15.
                frame = frameCount / 3;
                // Waiting 250 ms, and another 250 ms if nothing is queued, gives a short gap in
                // arrivals time to fill before the loop below can find the queue empty.
                try {Thread.sleep(250);
                } catch (InterruptedException e) {e.printStackTrace();}
                if (channel >= 0
                        && queued() == 0) {
                    try {Thread.sleep(250);
                    } catch (InterruptedException e) {e.printStackTrace();}
                }
            }
            while (channel >= 0
                    && queued() > 0) {
                // When the channel's view is gone, pending frames are discarded and the runner
                // returns.
                if (ViewMap.get(channel + "") == null) {
                    synchronized (chanelMap) {
                        chanelMap.get(channel).clear();
                    }
                    return;
                }
                try {
                    push();
                    // While the queue is empty this waits up to 20 × 264 = 5280 ms for more
                    // frames; once a frame is queued, the remaining iterations add no delay.
                    for (int i=0; i<20; i++) {
                        if (queued() == 0) {
                            try {Thread.sleep(264);
                            } catch (InterruptedException e) {e.printStackTrace();}
                        }
                    }
                    // Pacing: 22 ms per frame at 24 fps or more, 44 ms from 18 to 23, and 66 ms
                    // below 18. With the measured 15 fps each frame waits 66 ms.
                    try {Thread.sleep(22);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    if (frame < 24) {
                        try {Thread.sleep(22);
                        } catch (InterruptedException e) {e.printStackTrace();}
                    }
                    if (frame < 18) {
                        try {Thread.sleep(22);
                        } catch (InterruptedException e) {e.printStackTrace();}
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Under the lock, a frame queued after the loop ended restarts this same runner on a
            // new thread. Otherwise the entry is removed, so the next frame in onReceive starts a
            // fresh BmpPush.
            synchronized (chanelMap) {
                if (channel >= 0 && chanelMap.get(channel).size() > 0) {
                    new Thread(this).start();
                    return;
                }
                Log.d("HsuVR", "stop push image  ["+pid+"]");
                runnerMap.remove(channel);
            }
        }
    }
}
