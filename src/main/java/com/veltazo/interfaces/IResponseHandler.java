package com.veltazo.interfaces;

/**
 * Receives the RTSP response codes of the video views of a screen. An id of -1 stands for the
 * single view of one-cut mode; 0 to 3 is the view's place in the current group of four.
 */
public interface IResponseHandler {

    void setResponseCode(int responseCode, int id);

    void authError(int responseCode, int id);
}
