package com.veltazo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvetix.ipcam.NativeCalls;
import com.veltazo.widget.Widget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * openGLES. Plays its stream on the decoder's channel given by its video id and draws the latest
 * decoded frame.
 */
public class VideoGLSurfaceView extends GLSurfaceView {

	private static String TAG = "VS/VideoGLSurfaceView";

	private Renderer renderer;

	private boolean mIsHQ;
	/** video id. */
	private int mID = 0;
	private boolean isInitialized = false;
	private boolean isSetUp = false;
	public Object lock = new Object();
	private boolean isCapture = false;
	private Context context;
	private int mWidth = 0;
	private int mHeight = 0;
	private String channel = null;
	private boolean isBigSizeImage = false;

    public int mDecodeCount = 0;
	private Bitmap frame = null;
	private Bitmap screenShotBitmap;
	private boolean isScreenShot = false;
	/** The connection result: 1 while connecting, then 0 or the failure code. */
	private int result;

	/** Frames and the connection result of this view's channel, from the decoder. */
	private final BroadcastReceiver decoder = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (intent.getIntExtra("channel", -1) != mID) return;
			if (NativeCalls.NotificationGotDecodedVideo.equals(action)) {
				drawBitmap((Bitmap) intent.getParcelableExtra("message"));
				return;
			}
			synchronized (lock) {
				result = NativeCalls.NotificationRtspOpenConnectionSuccess.equals(action) ? 0
						: NativeCalls.NotificationRtspOpenConnectionUNAUTHORIZED.equals(action) ? 401 : -999;
				lock.notifyAll();
			}
		}
	};

    public VideoGLSurfaceView(Context context, AttributeSet arg1) {
		super(context, arg1);
		Log.e(TAG, "created");
		renderer = new Renderer();
		setRenderer(renderer);
		this.context = context;
	}

	public VideoGLSurfaceView(Context context) {
		super(context);
		Log.e(TAG, "created");
		renderer = new Renderer();
		setRenderer(renderer);
		this.context = context;
	}

	public void resetRender() {
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	public void setVideoID(int id) {
		
		mID = id;
		
		// VideoView starts with mID = -1, so an id that was never set is stored as 0.
		if(mID == -1) {
			mID = 0;
		}
	}
	
	public int getVideoID() {
		return mID;
	}
	
	public boolean isSetUp() {
		return isSetUp;
	}

	/**
	 * Opens the stream and waits for the connection: 0 when it plays, 401 when the login is
	 * refused, -999 when it fails otherwise (or the view is freed first).
	 */
	public int setDataSource(String path, String user, String pd, boolean isHQ, int nPort) {
		mIsHQ = isHQ;
		
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);

		// Setting the flag lets the next onDrawFrame mark the view as set up.
		isInitialized = true;

		IntentFilter filter = new IntentFilter(NativeCalls.NotificationGotDecodedVideo);
		filter.addAction(NativeCalls.NotificationRtspOpenConnectionSuccess);
		filter.addAction(NativeCalls.NotificationRtspOpenConnectionUNAUTHORIZED);
		filter.addAction(NativeCalls.NotificationRtspOpenConnectionTimeOut);
		filter.addAction(NativeCalls.NotificationRtspOpenConnectionInvalidData);
		LocalBroadcastManager.getInstance(context).registerReceiver(decoder, filter);
		synchronized (lock) {
			result = 1;
			NativeCalls.startStreaming(mID, path, user, pd, nPort, false);
			try {
				while (result == 1 && isInitialized) lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return result == 1 ? -999 : result;
		}
	}

	public void setInit(boolean isInit) {
		isInitialized = isInit;
	}

	public void deAlloc() {
		// Only isInitialized is cleared. isSetUp stays true once it has been reached.
		if (isInitialized) {
			isInitialized = false;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(decoder);
		NativeCalls.stopStreaming();
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void drawBitmap(String name, boolean isBig) {
		isCapture = true;
		channel = name;
		isBigSizeImage = isBig;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);		
	}
	
	public void invalidate() {
		super.invalidate();
		// Keeps the GL surface below the window, so sibling overlays stay visible after a redraw.
		setZOrderOnTop(false); 
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void setCoordinate(float x, float y) {}	
	
	public void setScale(float scaleW, float scaleH) {}
		
	/** Keeps the picture shown as screenShotBitmap at the next onDrawFrame. */
	public void screenShot() {
		isScreenShot = true;
		isCapture = true;
	}
	
	/** A decoded frame: counted, and drawn from the next onDrawFrame on. */
	public void drawBitmap(Bitmap b) {
		synchronized (lock) {
			frame = b;
		}
		mDecodeCount++;
	}

	private class Renderer implements GLSurfaceView.Renderer {
		private final int[] texture = new int[1];

		public void onDrawFrame(GL10 gl) {
			if (isInitialized) {
				// No shown code sets isSetUp back to false.
				isSetUp = true;
			}

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			synchronized (lock) {
				if (frame != null) {
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frame, 0);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				}
			}

			if (isCapture) {
				isCapture = false;
				ByteBuffer buf = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
				gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
				Bitmap shot = screenShot(buf, mWidth, mHeight);
				if (isScreenShot) {
					screenShotBitmap = shot;
					isScreenShot = false;
				} else {
					writeToSD(shot, mWidth, mHeight);
				}
			}

		}

		/** The frame is one texture over the whole surface, its first row at the top. */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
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

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			mWidth = width;
			mHeight = height;
			gl.glViewport(0, 0, width, height);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_PROJECTION);
		}
		
		private Bitmap screenShot(ByteBuffer buf, int w, int h) {
			// buf must hold at least w*h ints, or the get below throws BufferUnderflowException.
			int[] bitmapBuffer = new int[w * h];
			// Read data from buffer.
			buf.asIntBuffer().get(bitmapBuffer);

			// Rows are written bottom-up to flip the image vertically.
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			// With w=4 and h=3, the offset is 8 and the stride is -4, so bitmap rows 0, 1 and 2
			// take buffer indices 8, 4 and 0.
			bmp.setPixels(bitmapBuffer, w * h - w, -w, 0, 0, w, h);

			short sBuffer[] = new short[w * h];
			ShortBuffer sb = ShortBuffer.wrap(sBuffer);
			bmp.copyPixelsToBuffer(sb);

			// Making created bitmap (from OpenGL points) compatible with
			// Android bitmap
			for (int i = 0; i < w * h; ++i) {
				short v = sBuffer[i];
				// Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps the 6-bit middle field,
				// so 0x001F becomes 0xF800. The 0xf800 mask drops the sign bits added when the
				// short is widened.
				sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
			}
			sb.rewind();
			bmp.copyPixelsFromBuffer(sb);
			
			return bmp;
		}

		private FloatBuffer floats(float... f) {
			FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			b.put(f).position(0);
			return b;
		}

		private void writeToSD(Bitmap bmp, int w, int h) {
			if (channel.equals("")) {
				// use default folder.
				Widget.createImageFile(context, "messoa", bmp, true, w, h);
			} else {
				Widget.createImageFile(context, channel, bmp, isBigSizeImage, w, h);
			}
		}

	}
	
}
