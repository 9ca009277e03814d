package com.veltazo.interfaces;

/**
 * Type of the PTZ control views. Nothing calls PTZControl through this type, so it declares no
 * members.
 */
public interface IPTZControl {
}
