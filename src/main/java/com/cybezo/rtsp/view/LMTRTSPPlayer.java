/*
 * A SurfaceView that plays a stream URL through an Android MediaPlayer subclass and draws the
 * video onto its own surface. initPlayer2 must run first: it creates the player and registers the
 * surface callbacks. playMRL then sets the source and prepares it asynchronously; once prepared,
 * it sizes any attached seek and progress bars, starts playback and binds the surface. The
 * MediaPlayerUtil overrides, the error and completion listeners and VideoEventHandler all write
 * mPlayState and forward each change to the single LMTPlayerListener. A static field LP holds an
 * instance set by the constructors and playMRL; Get hands it out once, and releasePlayer clears
 * it.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVlcUtil;

public class LMTRTSPPlayer extends SurfaceView implements SurfaceHolder.Callback, IVideoPlayer {

    private Context mContext = null;
    private String TAG = "test";

    private final static int VideoSizeChanged = -1;
    private final static int SURFACE_SIZE = 1;
    private SurfaceHolder mSurfaceHolder;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceAlign;
    /**
     * Shared across all instances: each constructor overwrites it, playMRL restores it only when
     * null, and Get and releasePlayer clear it. onPrepared starts playback only while it is
     * non-null.
     */
    static LMTRTSPPlayer LP;
    private org.videolan.libvlc.EventHandler mEventHandler;
    /**
     * Starts at -1 and otherwise holds the code of the last reported state.
     */
    private int mPlayState = -1;
    private long mTime;
    private Activity mActivity = null;
    private boolean isHide = true;

    private LMTPlayerListener mLMTPlayerListener;

    /**
     * Both handlers are built during construction, so they bind to the looper of the thread that
     * creates the view.
     */
    private final VideoPlayerHandler mHandler = new VideoPlayerHandler(this);
    private final VideoEventHandler mVideoEventHandler = new VideoEventHandler(this);

    SoundPool soundPool;
    int streamId = 0;
    int soundId = -1;
    float pitch2 = 1.0f;

    public LMTRTSPPlayer(Context context) {
        super(context);
        // Creation time in milliseconds, used only to tag log lines so instances can be told
        // apart.
        id = System.currentTimeMillis();
        LP = this;
    }

    public LMTRTSPPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        id = System.currentTimeMillis();
        LP = this;
    }

    public LMTRTSPPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        id = System.currentTimeMillis();
        LP = this;
    }

    /**
     * Hands out the static instance once: the field is cleared on read, so a second call returns
     * null until a constructor or playMRL sets it again. Clearing it also stops a still-pending
     * onPrepared from starting playback.
     */
    static public LMTRTSPPlayer Get(){
        Log.d("DevSPPlayer", "Get Static Instance");
        LMTRTSPPlayer Result = LP;
        LP = null;
        return Result;
    }

    public void initPlayer2(final Context mContext){
        Log.d("DevRTSPlayer", "init Player 2");

        // Places the surface behind the window's own views but above any other media surface in
        // the window.
        this.setZOrderOnTop(false);
        this.setZOrderMediaOverlay(true);

        this.mContext = mContext;
        mSurfaceHolder = getHolder();
        // Registers surfaceCreated, surfaceChanged and surfaceDestroyed so the player's display
        // follows the surface lifecycle.
        mSurfaceHolder.addCallback(this);
        this.setKeepScreenOn(true);

        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);

        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, pixelFormat);
        // Alignment mask for the buffer width: RGBX_8888 has 4 bytes per pixel, so 16 / 4 - 1 = 3,
        // and changeSurfaceSize rounds widths up to a multiple of 4.
        mSurfaceAlign = 16 / pixelFormat.bytesPerPixel - 1;

        mPlayState = -1;
        /**
         * 初始化播放器
         */
        try {
            // playMRL, play, pause and the accessors all act on this one instance, so this method
            // must run before playMRL.
            mediaPlayer = new MediaPlayerUtil();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // encountered error
                    mPlayState = 266;

                    // The released object stays in mediaPlayer, so this view cannot play again
                    // until initPlayer2 creates a new player.
                    Log.d("DevRTPlayer", "Error, release");
                    releasePlayer();
                    if (mLMTPlayerListener != null){
                        mLMTPlayerListener.onEncounteredError();
                    }

                    return false;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MediaPlayerUtil mediaPlayer;

    public void setSeekerBar(SeekBar seekBar){
        mSeekBar = seekBar;
    }

    SeekBar mSeekBar;

    public void setProgressBar(ProgressBar prog){
        mProgress_overlay_bar = prog;
    }

    public ProgressBar mProgress_overlay_bar;

    long id = 0;

    /**
     * Computes preCount / 112 * 10 in integer math and returns it only when it reaches 26000;
     * otherwise it returns the raw value. Example: 300000 gives 2678 * 10 = 26780, which is
     * returned, while 100000 gives 8920, below the threshold, so 100000 is returned.
     */
    int recount(int preCount){
        int sub = (((int)(preCount / 112)) * 10);
        if (sub < 26000){
            return preCount;
        }
        else{
            return sub;
        }
    }

    /**
     * The player must be idle, either new or reset after completion; otherwise setDataSource
     * throws, and the outer catch only logs it.
     */
    public void playMRL(String path, final LMTPlayerListener lmtPlayerListener, final boolean isMute){

        Log.d("DevLMTRMRL", id + " MRL play url :" + path);
        try {

            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();


            // Stored before preparation finishes so every callback below, including the start
            // inside onPrepared, can notify it.
            mLMTPlayerListener = lmtPlayerListener;

            if (LMTRTSPPlayer.LP == null){
                LMTRTSPPlayer.LP = LMTRTSPPlayer.this;
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Once surfaceDestroyed, Get or releasePlayer has nulled either field, the
                    // prepared player is left prepared but never started.
                    if (mSurfaceHolder != null && LP != null) {

                        // Both bars get the same recounted maximum that getLength reports.
                        int Length = recount((int)mp.getDuration());
                        if (mSeekBar != null){
                            mSeekBar.setMax(Length);
                        }

                        if (LMTRTSPPlayer.this.mProgress_overlay_bar != null){
                            LMTRTSPPlayer.this.mProgress_overlay_bar.setMax(Length);
                        }

                        // Goes through the MediaPlayerUtil override, which records the playing
                        // state and fires onPlaying before the mute and display steps below.
                        mediaPlayer.start();

                        int duration = (int) mediaPlayer.getDuration();
                        // Remembered so that play() re-applies silence on later resumes.
                        mCloseAudio = isMute;

                        if (mCloseAudio == true){
                            mediaPlayer.setVolume(0, 0);
                        }

                        try {
                            // The surface is bound after start; an IllegalStateException here is
                            // logged and not rethrown.
                            mediaPlayer.setDisplay(mSurfaceHolder);
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Logger.e("MediaPlayerEndReached");
                                Log.d("DevPlayer", "Player End Reached");
                                // Returns the player to idle, so playMRL can set a new source on
                                // it; play() alone then throws, and that exception is only logged.
                                mp.reset();
                                // end reached
                                mPlayState = 265;
                                if (mLMTPlayerListener != null){
                                    mLMTPlayerListener.onEndReached();
                                }
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            Logger.e("playMRL Exception" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Routes the player's own start, stop and pause through state bookkeeping, so the public
     * wrappers and internal calls such as onPrepared and releasePlayer all report changes the same
     * way.
     */
    class MediaPlayerUtil extends MediaPlayer {
        private boolean isPause = false;

        @Override
        public void reset() {
            super.reset();
        }

        @Override
        public void start() throws IllegalStateException {
            super.start();
            Log.d("DevPlayer", "start");
            Logger.e("MediaPlayerPlaying");

            // playing
            mPlayState = 260;

            if (mLMTPlayerListener != null)
                mLMTPlayerListener.onPlaying();
        }

        @Override
        public void stop() throws IllegalStateException {
            super.stop();
            Log.d("DevPlayer", "stop");
            // stopped
            mPlayState = 262;
            Logger.e("MediaPlayerStopped");
            if (mLMTPlayerListener != null)
                mLMTPlayerListener.onStopped();
        }

        @Override
        public void pause() throws IllegalStateException {
            super.pause();

            Logger.e("MediaPlayerPaused");
            // paused
            mPlayState = 261;
            if (mLMTPlayerListener != null)
                mLMTPlayerListener.onPaused();

        }
    }


    /**
     * Stops only when playing, which fires onStopped through MediaPlayerUtil. Exceptions from
     * isPlaying or stop are logged, so release still runs.
     */
    public void releasePlayer() {

        if (mediaPlayer != null) {
            Log.d("DevMediaPlayer", id + " releasePlayer");
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            mediaPlayer.release();
        }
        // Cleared even when there was no player; since the field is static, no pending onPrepared
        // on any instance will start afterwards.
        LP = null;
    }

    /**
     * Resumes through MediaPlayerUtil.start, which records the playing state and fires onPlaying.
     * When mCloseAudio is set, volume is zeroed first. An IllegalStateException, for example after
     * the completion reset, is logged.
     */
    public void play(){

        try {
            if (mCloseAudio == true){
                mediaPlayer.setVolume(0, 0);
            }


            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pauses while playing, so the pause override and onPaused fire once per actual pause.
     */
    public void pause(){
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Fits the video into the measured view size while keeping its aspect ratio, sets the surface
     * buffer to the video's own size and resizes the view to the fitted box. Example: a 1920x1080
     * video in a 1080x1920 view gives f = 0.5625, below 1.78, so the height becomes 1080 / 1.78,
     * about 607, and the view is laid out at 1080x607.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Dimensions are stored even when the area is 0 or 1, but layout is skipped; this also
        // avoids dividing by a zero height.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float mVideoAspectRatio;
        mVideoAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
        float f = (float) w / (float) h;
        if (f < mVideoAspectRatio) {
            h = (int) (w / mVideoAspectRatio);
        } else {
            w = (int) (h * mVideoAspectRatio);
        }

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }else{
            Toast.makeText(mContext, "Holder was null!!!", Toast.LENGTH_SHORT).show();
        }

        ViewGroup.LayoutParams lp;
        // Requires the view to already have layout parameters from its parent; only width and
        // height are replaced.
        lp = this.getLayoutParams();
        lp.width = w;
        lp.height = h;

        this.setLayoutParams(lp);
        this.setZOrderOnTop(false);
        this.setZOrderMediaOverlay(true);

        invalidate();
    }

    /**
     * Runs on a SURFACE_SIZE message to VideoPlayerHandler and does nothing until setSize has
     * stored positive video dimensions. The cast requires the view to sit in a RelativeLayout.
     */
    public void changeSurfaceSize() {

        // set display size
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();


            // The view keeps its current on-screen size; only the buffer below changes.
            lp.width = getWidth();

            lp.height = getHeight();

            int width = mVideoWidth;
            int height = mVideoHeight;


            // align the buffer width to the pixel format
            int newWidth = width + mSurfaceAlign;
            // Rounds the width up to a multiple of mSurfaceAlign + 1: with mask 3, 1918 + 3 =
            // 1921, and 1921 & ~3 = 1920.
            newWidth = newWidth & ~mSurfaceAlign;
            mSurfaceHolder.setFixedSize(newWidth, height);


            this.setLayoutParams(lp);
            invalidate();
        }
    }

    /**
     * Set from playMRL's isMute argument and from setVolme, and read only by play and onPrepared
     * to zero the volume.
     */
    private boolean mCloseAudio = false;

    /**
     * Silences immediately without touching mCloseAudio, and with no null or state check.
     */
    public void mute() {
        mediaPlayer.setVolume(0, 0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = null;
    }

    public void eventHardwareAccelerationError() {
        Log.e(TAG, "Error with hardware acceleration");
        Toast.makeText(mContext, "Error with hardware acceleration", Toast.LENGTH_LONG).show();

    }

    /**
     * Only width and height are forwarded, as a message, so setSize runs on the handler's looper
     * thread rather than the caller's.
     */
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        Message msg = Message.obtain(mVideoEventHandler, VideoSizeChanged, width, height);
        msg.sendToTarget();
    }

    /**
     * Returns -1 on ICS or later or for a null surface, and 0 for a zero-area request. Otherwise
     * it applies the requested format (when hal is non-zero) and size to this view's holder and
     * returns SURFACE_SIZE.
     */
    public int configureSurface(Surface surface, int width, int height, int hal) {
        Log.d("", "configureSurface: width = " + width + ", height = " + height);
        if (LibVlcUtil.isICSOrLater() || surface == null) {
            return -1;
        }
        if (width * height == 0)
            return 0;
        if (hal != 0) {
            mSurfaceHolder.setFormat(hal);
        }
        mSurfaceHolder.setFixedSize(width, height);
        return SURFACE_SIZE;
    }

    public interface LMTPlayerListener{
        void onPlaying();
        void onEndReached();
        void onStopped();
        void onEncounteredError();
        void onPaused();
    }

    public int getState(){
        return mPlayState;
    }

    /**
     * Static, with a weak reference, so queued messages don't keep the view alive; messages are
     * dropped once the view is collected.
     */
    private static class VideoPlayerHandler extends Handler {
        private WeakReference<LMTRTSPPlayer> mOwner;

        public VideoPlayerHandler(LMTRTSPPlayer owner) {
            mOwner = new WeakReference<LMTRTSPPlayer>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LMTRTSPPlayer player = mOwner.get();
            if (player == null) // owner view already collected
                return;
            if (msg.what == SURFACE_SIZE) {
                player.changeSurfaceSize();
            }
        }
    }

    /**
     * An inner class: it reaches the view's fields through its outer instance and uses player only
     * to call releasePlayer. Size messages go to setSize; other messages carry an int state code
     * under the bundle key event.
     */
    private class VideoEventHandler extends Handler {
        private WeakReference<LMTRTSPPlayer> mOwner;

        public VideoEventHandler(LMTRTSPPlayer owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LMTRTSPPlayer player = mOwner.get();

            if (msg.what == VideoSizeChanged) {
                setSize(msg.arg1, msg.arg2);
            } else {
                Bundle b = msg.getData();
                switch (b.getInt("event")) {
                    case 260:    { // playing
                        Logger.e("MediaPlayerPlaying");
                        mPlayState = 260;
                        if (mLMTPlayerListener != null)
                            mLMTPlayerListener.onPlaying();
                        break;
                    }
                    case 266: // encountered error
                        Logger.e("MediaPlayerEncounteredError");
                        mPlayState = 266;
                        // The state is set before release here, so the listener is told only after
                        // the player is freed.
                        player.releasePlayer();
                        if (mLMTPlayerListener != null)
                            mLMTPlayerListener.onEncounteredError();

                        break;
                    case 265:    { // end reached
                        Logger.e("MediaPlayerEndReached");
                        // Release comes before the state is set; if the player was still playing,
                        // releasePlayer's stop writes the stopped state and fires onStopped, and
                        // this line then overwrites that state.
                        player.releasePlayer();
                        mPlayState = 265;
                        if (mLMTPlayerListener != null)
                            mLMTPlayerListener.onEndReached();
                        break;
                    }
                    case 261: { // paused
                        Logger.e("MediaPlayerPaused");

                        mPlayState = 261;
                        if (mLMTPlayerListener != null)
                            mLMTPlayerListener.onPaused();
                        break;
                    }
                    case 262: { // stopped
                        mPlayState = 262;
                        Logger.e("MediaPlayerStopped");
                        if (mLMTPlayerListener != null)
                            mLMTPlayerListener.onStopped();
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }



    /**
     * Current position in milliseconds; 0 when there is no player or the call throws
     * IllegalStateException.
     */
    public long getTime(){
        try{
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

    }catch (IllegalStateException e){}

        return 0;
    }

    /**
     * The duration passed through recount, so it matches the seek bar maximum set in onPrepared; 0
     * when there is no player or the call throws.
     */
    public long getLength(){

        try {
            if (mediaPlayer != null) {
                return recount(mediaPlayer.getDuration());
            }
        }catch (IllegalStateException e){
        }

        return 0;
    }

    /**
     * Same value as getTime, narrowed to int.
     */
    public int getPosition(){

        try {
            if (mediaPlayer != null) {
                return (int) mediaPlayer.getCurrentPosition();
            }
        }catch (IllegalStateException e){
        }

        return 0;

    }

    /**
     * Takes milliseconds, not a fraction; behaves the same as setTime.
     */
    public void setPosition(int time){
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(time);
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTime(int time){
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(time);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Any positive level clears the mute flag and zero or below sets it, which decides whether
     * play() later re-silences. The level goes to both channels.
     */
    public void setVolme(float vol){
        if (vol > 0){
            mCloseAudio = false;
        }
        else{
            mCloseAudio = true;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(vol, vol);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Zeroes the volume but leaves mCloseAudio as is; the player keeps the silence until setVolme
     * raises the level.
     */
    public void setMute(){
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(0, 0);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    public int getVolume(){
        return 0;
    }


    public boolean isPlayReleased(){
        return mediaPlayer != null;
    }

}
