/*
 * Contract for telling an implementer one boolean flag through isME.
 */
package com.cybezo.rtsp.common;

public interface SetME {
    public void isME(boolean isMe);
}
