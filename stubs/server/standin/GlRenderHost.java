package standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Host part (named in robolectric.properties): Robolectric has no OpenGL, so a GLSurfaceView's GL
 * thread never gets a surface and its renderer is never called. Here each GLSurfaceView gets a render
 * thread that does what the GL thread does while the view is in a window and not paused (surface
 * created, again after each time the view was out of its window, its size whenever the view's size
 * changes, a frame every 20 ms), against a GL10 that draws nowhere, so a captured frame is blank.
 * A renderer's exception is thrown on the main looper.
 */
@Implements(GLSurfaceView.class)
public class GlRenderHost extends ShadowSurfaceView {
    private static final List<Thread> threads = new ArrayList<>();
    private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> method.getReturnType().isPrimitive()
                    && method.getReturnType() != void.class ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);

    @RealObject
    private GLSurfaceView view;
    private volatile boolean paused;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        Thread thread = new Thread(() -> render(renderer), "GLThread-host");
        thread.setDaemon(true);
        synchronized (threads) {
            threads.add(thread);
        }
        thread.start();
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }

    private void render(GLSurfaceView.Renderer renderer) {
        boolean hasSurface = false;
        int width = -1;
        int height = -1;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                boolean attached = view.isAttachedToWindow();
                if (!attached) {
                    // the surface goes with the window; attached again, it is created again
                    hasSurface = false;
                    width = -1;
                    height = -1;
                }
                if (attached && !paused) {
                    if (!hasSurface) {
                        renderer.onSurfaceCreated(NO_GL, null);
                        hasSurface = true;
                    }
                    if (view.getWidth() != width || view.getHeight() != height) {
                        width = view.getWidth();
                        height = view.getHeight();
                        renderer.onSurfaceChanged(NO_GL, width, height);
                    }
                    renderer.onDrawFrame(NO_GL);
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // stopped by reset()
        } catch (RuntimeException | Error e) {
            // a renderer's failure fails the test whose main looper runs next, as it ends the app
            new Handler(Looper.getMainLooper()).post(() -> {
                throw e;
            });
        }
    }

    @Resetter
    public static void reset() {
        synchronized (threads) {
            for (Thread thread : threads) thread.interrupt();
            threads.clear();
        }
    }
}
