/*
 * Declares one callback, closeAudio, with no behaviour of its own.
 */
package com.cybezo.rtsp.common;

public interface AudioControll {
    void closeAudio();
}
