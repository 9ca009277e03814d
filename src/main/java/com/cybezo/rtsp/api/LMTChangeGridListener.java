/*
 * Callback interface with one method that receives two int values on a change.
 */
package com.cybezo.rtsp.api;

public interface LMTChangeGridListener {
	public void onChanged(int h, int v);
}
