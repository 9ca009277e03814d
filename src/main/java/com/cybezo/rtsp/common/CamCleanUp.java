/*
 * Declares a cleanup callback plus LastCCU, a one-slot static array used as a shared mutable
 * holder.
 */
package com.cybezo.rtsp.common;

public interface CamCleanUp {
    CamCleanUp[] LastCCU= new CamCleanUp[1];

    void cleanup();
}
