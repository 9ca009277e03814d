package org.videolan.libvlc;

import android.view.Surface;

/**
 * Stand-in for the old libvlc Java API's IVideoPlayer (not served): the surface callbacks a video
 * view offers to the player.
 */
public interface IVideoPlayer {
    void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
