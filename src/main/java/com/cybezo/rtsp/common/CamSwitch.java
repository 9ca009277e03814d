/*
 * Declares one callback that receives the id of the camera to switch to.
 */
package com.cybezo.rtsp.common;

public interface CamSwitch {
    void callSwitch(String newCameraId);
}
