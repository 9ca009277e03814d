package org.magiclen.gcmclient;

/**
 * State of the device list screen for push handling: whether the screen is up, and whether the
 * dialog offering to open a pushed device was already shown (mainStart).
 */
public class MainListStatus {
    private boolean status;
    public boolean mainStart;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStart(boolean start) {
        this.mainStart = start;
    }
}
