package com.veltazo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvetix.ipcam.NativeCalls;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The decoder channel a GL view plays (VideoGLSurfaceView, PlaybackVideoGLSurfaceView): opens the
 * stream, waits for the connection and hands each decoded frame to the view; the view's renderer
 * draws the frame as one texture over the whole surface, its first row at the top.
 */
final class DecoderChannel {

	interface Frames {
		void drawBitmap(Bitmap b);
	}

	private final Context context;
	private final Object lock;
	private final Frames view;
	private int channel;
	/** Set by close: a channel closed before it opens never opens. */
	private boolean closed;
	/** The connection result: 1 while connecting, then 0 or the failure code. */
	private int result;

	/** Frames and the connection result of this channel, from the decoder. */
	private final BroadcastReceiver decoder = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (intent.getIntExtra("channel", -1) != channel) return;
			if (NativeCalls.NotificationGotDecodedVideo.equals(action)) {
				view.drawBitmap((Bitmap) intent.getParcelableExtra("message"));
				return;
			}
			synchronized (lock) {
				result = NativeCalls.NotificationRtspOpenConnectionSuccess.equals(action) ? 0
						: NativeCalls.NotificationRtspOpenConnectionUNAUTHORIZED.equals(action) ? 401 : -999;
				lock.notifyAll();
			}
		}
	};

	DecoderChannel(Context context, Object lock, Frames view) {
		this.context = context;
		this.lock = lock;
		this.view = view;
	}

	/**
	 * Opens the stream on the channel and waits for the connection: 0 when it plays, 401 when the
	 * login is refused, -999 when it fails otherwise. A channel closed (its view freed) reports
	 * nothing (0), and one closed before it opens starts nothing.
	 */
	int open(int ch, String path, String user, String password, int port) {
		synchronized (lock) {
			if (closed) return 0;
			channel = ch;
			IntentFilter filter = new IntentFilter(NativeCalls.NotificationGotDecodedVideo);
			filter.addAction(NativeCalls.NotificationRtspOpenConnectionSuccess);
			filter.addAction(NativeCalls.NotificationRtspOpenConnectionUNAUTHORIZED);
			filter.addAction(NativeCalls.NotificationRtspOpenConnectionTimeOut);
			filter.addAction(NativeCalls.NotificationRtspOpenConnectionInvalidData);
			LocalBroadcastManager.getInstance(context).registerReceiver(decoder, filter);
			result = 1;
			NativeCalls.startStreaming(ch, path, user, password, port, false);
			try {
				while (result == 1 && !closed) lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return closed ? 0 : result == 1 ? -999 : result;
		}
	}

	void close() {
		synchronized (lock) {
			closed = true;
			lock.notifyAll();
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(decoder);
		NativeCalls.stopStreaming();
	}

	static void setUp(GL10 gl) {
		int[] texture = new int[1];
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floats(-1, -1, 1, -1, -1, 1, 1, 1));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floats(0, 1, 1, 1, 0, 0, 1, 0));
	}

	/** Clears the surface and draws the frame, if there is one yet. */
	static void draw(GL10 gl, Bitmap frame) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (frame != null) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frame, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	/** The surface's pixels, RGBA. */
	static ByteBuffer read(GL10 gl, int w, int h) {
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
		return buf;
	}

	private static FloatBuffer floats(float... f) {
		FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(f).position(0);
		return b;
	}
}
