package org.videolan.libvlc;

/**
 * Stand-in for the old libvlc Java API's EventHandler (not served): only named as a field type,
 * never used.
 */
public class EventHandler {
}
