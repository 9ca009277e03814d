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
	private volatile boolean isCapture = false;
	private Context context;
	private int mWidth = 0;
	private int mHeight = 0;
	private String channel = null;
	private boolean isBigSizeImage = false;

    public int mDecodeCount = 0;
	private Bitmap frame = null;
	private final DecoderChannel stream = new DecoderChannel(getContext(), lock, this::drawBitmap);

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
	 * refused, -999 when it fails otherwise; 0 once the view is freed (it reports nothing).
	 */
	public int setDataSource(String path, String user, String pd, boolean isHQ, int nPort) {
		mIsHQ = isHQ;
		
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);
		System.out.println("kkkkkkkk  nPort " + nPort);

		// Setting the flag lets the next onDrawFrame mark the view as set up.
		isInitialized = true;

		return stream.open(mID, path, user, pd, nPort);
	}

	public void setInit(boolean isInit) {
		isInitialized = isInit;
	}

	public void deAlloc() {
		// Only isInitialized is cleared. isSetUp stays true once it has been reached.
		if (isInitialized) {
			isInitialized = false;
		}
		stream.close();
	}

	public void drawBitmap(String name, boolean isBig) {
		channel = name;
		isBigSizeImage = isBig;
		isCapture = true;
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
		
	public void screenShot() {
	}
	
	/** A decoded frame: counted, and drawn from the next onDrawFrame on. */
	public void drawBitmap(Bitmap b) {
		synchronized (lock) {
			frame = b;
		}
		mDecodeCount++;
	}

	private class Renderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			if (isInitialized) {
				// No shown code sets isSetUp back to false.
				isSetUp = true;
			}

			synchronized (lock) {
				DecoderChannel.draw(gl, frame);
			}

			if (isCapture) {
				isCapture = false;
				writeToSD(screenShot(DecoderChannel.read(gl, mWidth, mHeight), mWidth, mHeight), mWidth, mHeight);
			}

		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DecoderChannel.setUp(gl);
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
