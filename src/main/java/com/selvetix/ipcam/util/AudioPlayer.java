/*
 * Plays 16-bit mono PCM at 8000 Hz. The constructor builds a streaming AudioTrack. open() starts
 * the track and a worker thread that pulls audio for the current channel from
 * NativeCalls.readAudioPCM and writes it to the track. close() sets a flag that ends the loop.
 * changeChannel() switches the source without restarting the thread.
 */
package com.selvetix.ipcam.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selvetix.ipcam.NativeCalls;

/**
 * Very simple audio player.
 */
public class AudioPlayer {
    public static final String TAG = "AudioPlayer";
    Context context;
    private int minBufferSize;
    /**
     * Static, so close() on any instance ends the loop of every instance's thread. Volatile, so
     * the worker sees the change.
     */
    private static volatile boolean isStop;
    private AudioTrack audioTrack = null;
    private int sampleRate = 8000;
    private int mId;

    public AudioPlayer(Context context) {
        isStop = false;
        this.context = context;

        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM);
    }

    public void open(int channel)
    {
        mId = channel;
        isStop = false;

        audioTrack.flush();
        audioTrack.play();

        new Thread(playRunnable).start();
    }

    public void changeChannel(int channel) {
        mId = channel;
    }

    public void close()
    {
        isStop = true;
    }

    Runnable playRunnable = new Runnable() {
        int nRet = 0;

        @Override
        public void run() {
            while (!isStop) {
                byte[] aacAData = new byte[32000];
                int viewdataLength = NativeCalls.readAudioPCM(mId, aacAData);
                // A count of zero or less means no data yet, and the loop sleeps 5 ms instead of
                // spinning.
                if (viewdataLength > 0) {
                    nRet = audioTrack.write(aacAData, 0, viewdataLength);
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Discards data still queued in the track once the loop ends.
            audioTrack.flush();
        }
    };
}
