/*
 * Contract for passing an LMTChangeGridListener into an implementing class.
 */
package com.cybezo.rtsp.common;

import com.cybezo.rtsp.api.LMTChangeGridListener;

public interface SetLMVChangeListener {
    public void setLMTChangeGridListener(LMTChangeGridListener listener);
}
