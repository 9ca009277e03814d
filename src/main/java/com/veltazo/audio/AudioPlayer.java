/*
 * Wraps one 8000 Hz mono 16-bit PCM AudioTrack in streaming mode, built in the constructor.
 * Callers start it with open(), stop it with close() and free it with delete(); after release()
 * the track cannot be played again.
 */
package com.veltazo.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	private AudioTrack audioTrack = null;
	private int sampleRate = 8000;
	private int minBufferSize;
	public static final String TAG = "VS/AudioPlayer";
	private static boolean isStop;
	Context context;
	private Thread playThread;

	public AudioPlayer(Context context) {
		isStop = false;
		
		this.context = context;
		// getMinBufferSize gives the smallest buffer in bytes for this rate, channel and encoding,
		// and the track is created with exactly that size.
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
				AudioTrack.MODE_STREAM);
	}

	public void open(int id) {
		isStop = false;
		// flush drops any queued samples before play() resumes output.
		audioTrack.flush();
		try {
			audioTrack.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setID(int id) {
		audioTrack.flush();
	}

	public void close() {
		isStop = true;
		try {
			// stop() throws IllegalStateException on an uninitialized track; catching it keeps
			// close() from throwing.
			audioTrack.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void delete() {
		isStop = true;
		audioTrack.release();
	}
}
