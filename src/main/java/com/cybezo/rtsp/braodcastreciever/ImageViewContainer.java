/*
 * Interface fields are static, so this one map is shared by every implementor.
 */
package com.cybezo.rtsp.braodcastreciever;

import com.cybezo.rtsp.view.LmtLiveCameraView;

import java.util.HashMap;

public interface ImageViewContainer {
    HashMap<String, LmtLiveCameraView> ViewMap = new HashMap<String, LmtLiveCameraView>();
}
