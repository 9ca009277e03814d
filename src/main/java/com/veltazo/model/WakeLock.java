/*
 * Declares an empty WakeLock class with no fields or methods.
 */
package com.veltazo.model;

public class WakeLock {
	
}
