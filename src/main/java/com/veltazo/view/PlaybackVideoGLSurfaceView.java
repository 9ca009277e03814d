/*
 * A GLSurfaceView that plays a stream through a DecoderChannel and draws the newest decoded frame
 * on the renderer thread. The decoder hands frames to drawBitmap(Bitmap), which stores them under
 * lock; onDrawFrame draws that frame under the same lock and takes a snapshot of the capture
 * flags. Callers request a capture with drawBitmap(String, boolean), which saves an image file, or
 * with screenShot(), which keeps the image in screenShotBitmap; the pixels are read back after the
 * lock is released. isSetUp turns true on the first frame drawn after setDataSource, setInit(true)
 * or pbvglReconnect has marked the view initialized.
 */
package com.veltazo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.veltazo.widget.Widget;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that plays its stream on the decoder's channel given by its video id and draws the
 * latest decoded frame.
 */
public class PlaybackVideoGLSurfaceView extends GLSurfaceView {
	private static String TAG = "VS/PlaybackVideoGLSurfaceView";

	private int mID = 0;

	private boolean isInitialized = false;
	private boolean isSetUp = false;

	/**
	 * Guards frame, channel, isBigSizeImage and the capture flags between callers and the renderer
	 * thread; the same object is given to the DecoderChannel.
	 */
	public Object lock = new Object();

	private Context context;

	private Renderer videoRenderer = null;

	private boolean isCapture = false;
	private boolean isScreenShot = false;

	private int mWidth = 0;
	private int mHeight = 0;

	private Bitmap screenShotBitmap;

	private String channel = null;
	private boolean isBigSizeImage = false;
	private boolean mIsHQ;

	/**
	 * Static, so the size and id from the last surface change stay readable from outside any
	 * instance.
	 */
	public static int old_mWidth;
	public static int old_mHeight;
	public static int old_ID;

	public int mDecodeCount = 0;
	private Bitmap frame = null;
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * constructor's context here; each decoded frame arrives through drawBitmap(Bitmap).
	 */
	private final DecoderChannel stream = new DecoderChannel(getContext(), lock, this::drawBitmap);

	public PlaybackVideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.e(TAG, "created");
		videoRenderer = new Renderer();
		this.setRenderer(videoRenderer);
		this.context = context;
	}

	public Renderer getVideoRenderer() {
		return this.videoRenderer;
	}

	public void setVideoID(int id) {
		this.mID = id;
		// -1 is mapped to channel 0.
		if (mID == -1)
			mID = 0;
	}

	public int getVideoID() {
		return this.mID;
	}

	public boolean isSetUp() {
		return isSetUp;
	}

	public void setInit(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}

	public void pbvglReconnect(String ipaddr, String user, String upwd,
			boolean isHQ) {
		mIsHQ = isHQ;
		isInitialized = true;
	}

	/**
	 * Opens the stream and waits for the connection: 0 when it plays, 401 when the login is
	 * refused, -999 when it fails otherwise; 0 once the view is freed (it reports nothing).
	 */
	public int setDataSource(String path, String user, String password,
			boolean isHQ, int mNewPTZChannelNo) {
		Log.i(TAG, "setDataSource path: " + path + " id: " + this.mID);

		mIsHQ = isHQ;
		this.isInitialized = true;

		return stream.open(mID, path, user, password, mNewPTZChannelNo);
	}

	public void setCoordinate(float x, float y) {
	}

	public void deAlloc() {
		if (this.isInitialized) {
			this.isInitialized = false;
		}
		stream.close();
	}

	/** A decoded frame: counted, and drawn from the next onDrawFrame on. */
	public void drawBitmap(Bitmap bitmap) {
		synchronized (lock) {
			frame = bitmap;
		}
		mDecodeCount++;
	}

	public void drawBitmap(String channel, boolean isBigSize) {
		synchronized (lock) {
			this.channel = channel;
			this.isBigSizeImage = isBigSize;
			isCapture = true;
		}
	}

	public void setScale(float x, float y) {
	}

	public void screenShot() {
		synchronized (lock) {
			isScreenShot = true;
			isCapture = true;
		}
	}

	class Renderer implements GLSurfaceView.Renderer {
		private Renderer() {
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DecoderChannel.setUp(gl);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			mWidth = width;
			mHeight = height;
			gl.glViewport(0, 0, width, height);
			old_mWidth = mWidth;
			old_mHeight = mHeight;
			old_ID = mID;
		}

		public void onDrawFrame(GL10 gl) {
			if (isInitialized == true) {
				isSetUp = true;
			}

			boolean capture;
			boolean toScreenShot;
			synchronized (lock) {
				DecoderChannel.draw(gl, frame);
				// Flags are copied and cleared inside the lock, so a request made during the pixel
				// read is kept for the next frame; isScreenShot is cleared only together with a
				// capture.
				capture = isCapture;
				toScreenShot = isScreenShot;
				isCapture = false;
				if (capture)
					isScreenShot = false;
			}

			// A capture is saved; a screen shot is kept as screenShotBitmap.
			if (capture) {
				// Calls the renderer's buffer-to-bitmap conversion, not the outer method of the
				// same name.
				Bitmap shot = screenShot(DecoderChannel.read(gl, mWidth, mHeight), mWidth, mHeight);
				if (toScreenShot) {
					screenShotBitmap = shot;
				} else {
					writeToSD(shot, mWidth, mHeight);
				}
			}
		}

		private void writeToSD(Bitmap shotBmp, int w, int h) {
			// An empty channel name saves under this fixed name with the big-size flag true.
			String filename = "vendorcam";

			// save file to sdcard
			if (channel.equals(""))
				Widget.createImageFile(context, filename, shotBmp, true, w, h);
			else
				Widget.createImageFile(context, channel, shotBmp,
						isBigSizeImage, w, h);
		}

		// get bitmap from byte buffer
		private Bitmap screenShot(final ByteBuffer mBuffer, final int width,
				final int height) {
			int pixelsBuffer[] = new int[width * height];
			mBuffer.asIntBuffer().get(pixelsBuffer);
			Bitmap mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			// The buffer rows run bottom to top, so the offset starts at the last row and the
			// stride is negative: for a 4x3 image the offset is 8 and bitmap row 0 takes ints
			// 8..11.
			mBitmap.setPixels(pixelsBuffer, width * height - width, -width, 0,
					0, width, height);
			short sBuffer[] = new short[width * height];
			ShortBuffer sb = ShortBuffer.wrap(sBuffer);
			mBitmap.copyPixelsToBuffer(sb);

			// Making created bitmap (from OpenGL points) compatible with
			// Android bitmap by swapping the red and blue channels
			for (int i = 0; i < width * height; ++i) {
				short v = sBuffer[i];
				// In each RGB 565 pixel the low five bits move to the top and the top five to the
				// bottom, keeping the six middle green bits; 0x001F becomes 0xF800.
				sBuffer[i] = (short) (((v & 0x1f) << 11)
						| (v & 0x7e0)
						| ((v & 0xf800) >> 11));
			}

			sb.rewind();
			mBitmap.copyPixelsFromBuffer(sb);
			return mBitmap;
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	public void invalidate() {
		super.invalidate();
		// Each invalidate also puts the surface back below the window.
		this.setZOrderOnTop(false);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

}
