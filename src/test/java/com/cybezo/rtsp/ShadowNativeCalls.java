package com.cybezo.rtsp;

import com.selvetix.ipcam.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host's part for tests that leave the LIVE tab (which stops its streams through NativeCalls) but
 * play no camera: NativeCalls loads no decoder libraries, and its native calls do nothing.
 */
@Implements(NativeCalls.class)
public class ShadowNativeCalls {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
