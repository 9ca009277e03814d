/*
 * Reuses the live camera layout but supplies a plain ImageView, so setOnTouchImageViewTapListener
 * does nothing.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.widget.ImageView;

public class LmtLiveMultiCameraView extends LmtLiveCameraView {
    public LmtLiveMultiCameraView(Context context) {
        super(context);
    }

    @Override
    ImageView getImageView(Context context){
        return new ImageView(context);
    }

}
