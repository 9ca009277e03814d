/*
 * Connects the Java side to a native streaming library. The static block loads the shared
 * libraries. The native methods start, steer and query RTSP streaming, archive export, seeking,
 * the speaker and audio reads. The static methods turn connection results, archive completion and
 * decoded frames into local broadcasts. Each one gets its context from
 * LMTApplication.getAppContext(), so that must return a context before any of them runs.
 */
package com.selvetix.ipcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybezo.rtsp.LMTApplication;

import java.io.ByteArrayOutputStream;

public class NativeCalls {
	static {
		// Loads the prebuilt libraries before native-lib, in this order. A missing library makes
		// System.loadLibrary throw UnsatisfiedLinkError, which fails class initialization, so
		// every later use of NativeCalls fails too.
		System.loadLibrary("avutil-55");
		System.loadLibrary("swresample-2");
		System.loadLibrary("avcodec-57");
		System.loadLibrary("swscale-4");
		System.loadLibrary("avformat-57");
		System.loadLibrary("avfilter-6");

		System.loadLibrary("native-lib");
	}

	/**
	 * Action strings of the broadcasts sent below. A receiver gets them only if its IntentFilter
	 * uses the same string.
	 */
	public static final String NotificationAvsArchiveCompleted = "NotificationAvsArchiveCompleted";
	public static final String NotificationGotDecodedVideo = "NotificationGotDecodedVideo";
	public static final String NotificationRtspOpenConnectionUNAUTHORIZED = "NotificationRtspOpenConnectionUNAUTHORIZED";
	public static final String NotificationRtspOpenConnectionTimeOut = "NotificationRtspOpenConnectionTimeOut";
	public static final String NotificationRtspOpenConnectionSuccess = "NotificationRtspOpenConnectionSuccess";
	public static final String NotificationRtspOpenConnectionInvalidData= "NotificationRtspOpenConnectionInvalidData";

	public native static void startArchive(String startUTCTime,
                                           String endUTCTime, double aeCodec_SpeedRatio);

	public native static void startStreaming(int channel, String urlServer, String user, String password,
                                             int rtspPort, boolean bHaveAudio);
	public native static void pauseStreaming();
	public native static void resumeStreaming();
	public native static void stopStreaming();
	public native static void appendStreaming(int channel, String url);

	public native static boolean startSpeaker(int channel);
	public native static void stopSpeaker();

	public native static void startSeekStreaming(int percent);
	public native static void stopSeekStreaming();
	public native static void fastForwardStreaming();
	public native static void rewindStreaming();

	public native static double getCurrentSeconds();
	public native static double getCurrentDownloadSeconds();
	public native static double getCurrentDownloadProgress();
    public native static int getChannelState();
    public native static int getChannelSpecialState();
	public native static float getChannelSpeed();

    /**
     * Fills audioData and returns a count. AudioPlayer writes that many bytes to its track when
     * the count is above zero, and treats anything else as no data yet.
     */
    public native static int readAudioPCM(int channel, byte[] audioData);

	public native static float getArchiveProgress();
	public native static double getChannelCurrentDownloadProgress(int channel);

	/**
	 * Broadcasts the success action with the channel as an int extra. The next three methods do
	 * the same with their own action string.
	 */
	public static void selvetix_rtspOpenConnectionSuccess(int channel) {
		final Intent i = new Intent(NotificationRtspOpenConnectionSuccess);
		i.putExtra("channel", channel);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}

	public static void selvetix_rtspOpenConnectionUNAUTHORIZED(int channel) {
		final Intent i = new Intent(NotificationRtspOpenConnectionUNAUTHORIZED);
		i.putExtra("channel", channel);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}

	public static void selvetix_rtspOpenConnectionTimeOut(int channel) {
		final Intent i = new Intent(NotificationRtspOpenConnectionTimeOut);
		i.putExtra("channel", channel);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}

	public static void selvetix_rtspOpenConnectionInvalidData(int channel) {
		final Intent i = new Intent(NotificationRtspOpenConnectionInvalidData);
		i.putExtra("channel", channel);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}

	/**
	 * Sends the progress as a float extra named "progress". There is no channel extra.
	 */
	public static void selvetix_AvsArchiveCompleted(String filePath, float codecProgress) {
		final Intent i = new Intent(NotificationAvsArchiveCompleted);
		i.putExtra("progress", codecProgress);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}

	/**
	 * frameBytes must hold an NV21 frame of width*height*3/2 bytes, for example 460800 bytes for
	 * 640x480.
	 */
	public static void gotDecodedVideo(int channel, byte[] frameBytes, int width, int height) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		YuvImage yuvImage = new YuvImage(frameBytes, ImageFormat.NV21, width, height, null);
		// Encodes the full frame as JPEG at quality 60, then decodes it to a Bitmap that can
		// travel as an intent extra. If decoding fails, btm is null and the extra is null.
		yuvImage.compressToJpeg(new Rect(0, 0, width, height), 60, baos);
		byte[] jdata = baos.toByteArray();
		Bitmap btm = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);

		final Intent i = new Intent(NotificationGotDecodedVideo);
		// Receivers read the frame under "message" and the channel under "channel".
		i.putExtra("message", btm);
		i.putExtra("channel", channel);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LMTApplication.getAppContext());
		lbm.sendBroadcast(i);
	}
}
