/*
 * Plays 16-bit mono PCM at 8000 Hz through a streaming AudioTrack, with a background thread that
 * keeps the track playing until the isStop flag is set. open() starts the track and the thread,
 * close() sets the flag so the thread flushes and stops the track, and delete() waits for the
 * thread before releasing the track.
 */
package com.veltazo.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class PlaybackAudioPlayer {
	private AudioTrack audioTrack = null;
	private int sampleRate = 8000;
	private int minBufferSize;
	public static final String TAG = "VS/PlaybackAudioPlayer";
	/**
	 * Volatile so the play thread sees writes made by close() and delete() on other threads;
	 * static, so one close() ends the loop of every instance.
	 */
	private static volatile boolean isStop;
	Context context;
	private Thread playThread;

	public PlaybackAudioPlayer(Context context, int ch, int sr) {
		isStop = false;
		this.context = context;

		minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
				AudioTrack.MODE_STREAM);
	}

	public void open(int id) {
		isStop = false;
		audioTrack.flush();
		audioTrack.play();

		// open() starts a play thread unless one is still running; it polls isStop every 10 ms.
		if (playThread != null && playThread.isAlive()) {
			return;
		}
		playThread = new Thread(playRunnable);
		// Maximum priority is only a scheduling hint to the VM.
		playThread.setPriority(Thread.MAX_PRIORITY);
		playThread.start();
	}

	public void setID(int id) {
		audioTrack.flush();
		Log.e(TAG, "setID end");
	}

	public void close() {

		isStop = true;
	}

	public void delete() {
		isStop = true;
		if (playThread != null) {
			try {
				// Waiting lets the runnable flush and stop the track before release(); if
				// interrupted, the interrupt flag is restored and release still runs.
				playThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		audioTrack.release();
	}

	Runnable playRunnable = new Runnable() {

		@Override
		public void run() {
			while (!isStop) {
				if (isStop) {
					break;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "end play sound runnable");
			// A later open() clears the flag itself, so it is not ended by the same close().
			audioTrack.flush();
			audioTrack.stop();
		}
	};
}
