/*
 * Declares one callback that takes the id of a camera to preselect.
 */
package com.cybezo.rtsp.common;

public interface CamStartLive {
    void startLive(String preSelectCameraId);
}
