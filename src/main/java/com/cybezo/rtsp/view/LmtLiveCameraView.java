/*
 * Builds a RelativeLayout that stacks a full-size image for the live picture, a centred loading
 * image, a small white label in the bottom-right corner, and a centred black error label that
 * starts invisible. Only the picture and error views are kept in public fields for callers to
 * update. checkAlive posts a CheckAlive request with an ip and port to a remote API and remembers
 * all three arguments, so reconnect can repeat the request later and depends on checkAlive having
 * run first. GetChanel hands out channel indexes in rotation.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvetix.common.TouchImageView;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class LmtLiveCameraView extends RelativeLayout implements LMT {

    public ImageView video;
    public TextView errorText;
    TouchImageView touchImageView;
    private final static int _PIXEL_PRE_DP = 5;

    /**
     * Shared by all views; GetChanel cycles it through 0 to 31.
     */
    public static int ChanelIndx;

    /**
     * Returns the current index, then advances it modulo 32: after returning 31, the next call
     * returns 0.
     */
    public static int GetChanel(){
        int Result = ChanelIndx;
        ChanelIndx += 1;
        ChanelIndx %= 32;
        return Result;
    }

    /**
     * Only the base view builds a TouchImageView; when a subclass supplies another view, the field
     * stays null and the listener is dropped.
     */
    public void setOnTouchImageViewTapListener(GestureDetector.OnDoubleTapListener listener){
        if (touchImageView != null){
            touchImageView.setOnDoubleTapListener(listener);
        }
    }

    /**
     * Called from the constructor before any subclass constructor body runs, so overrides must not
     * rely on subclass fields. This version also stores the view so a tap listener can be attached
     * later.
     */
    ImageView getImageView(Context context){
        touchImageView = new TouchImageView(context);
        return touchImageView;
    }

    public LmtLiveCameraView(Context context) {
        super(context);
        // 顯示直播影像

        ImageView videoView = getImageView(context);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches frames to fill the view without keeping their aspect ratio.
        videoView.setScaleType(ImageView.ScaleType.FIT_XY);
        video = videoView;
        addView(videoView);

        // Loading
        ImageView loadingView = new ImageView(context);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingLayoutParams);
        addView(loadingView);

        // channel number
        TextView channelNumberView = new TextView(context);
        LayoutParams channelNumberLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        channelNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        channelNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        float density = getResources().getDisplayMetrics().density;
        // 5 dp turned into pixels: at density 3.0 this gives 15, used as the margin here and
        // around the error label.
        int pixel = (int)(_PIXEL_PRE_DP * density);
        channelNumberLayoutParams.setMargins(0, 0, pixel, pixel);
        channelNumberView.setLayoutParams(channelNumberLayoutParams);
        channelNumberView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        addView(channelNumberView);

        // error
        TextView errorView = new TextView(context);
        LayoutParams errorLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorLayoutParams.setMargins(pixel,pixel,pixel,pixel);
        errorView.setLayoutParams(errorLayoutParams);
        errorView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorView.setVisibility(INVISIBLE);
        errorView.setBackgroundColor(Color.BLACK);
        // Padding is in raw pixels, unlike the dp-based margins above.
        errorView.setPadding(100, 30, 100, 30);
        errorText = errorView;
        addView(errorView);
    }

    String ip, port;
    LMTCustomJsonHttpResponseHandler2 responseHandler;

    /**
     * Resends the last checkAlive request with the stored ip, port and handler; the result arrives
     * asynchronously on that handler.
     */
    public void reconnect(){
        String ApiLocation = "https://service.example/store/api/app.php";
        AsyncHttpClient fc = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("func", "CheckAlive");
        rp.put("ip", ip);
        rp.put("port", port);
        fc.post(getContext(),ApiLocation, rp, responseHandler);
    }

    /**
     * The arguments are stored before posting so reconnect can resend them.
     */
    public void checkAlive(String _IP, String _Port, LMTCustomJsonHttpResponseHandler2 respHandler){


        this.ip = _IP;
        this.port = _Port;
        this.responseHandler = respHandler;

        String ApiLocation = "https://service.example/store/api/app.php";
        AsyncHttpClient fc = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("func", "CheckAlive");
        rp.put("ip", _IP);
        rp.put("port", _Port);

        Log.d("DevCheckAlive","in Session, " + _IP + " : " + _Port);
        fc.post(getContext(),ApiLocation, rp, respHandler);
    }
}
