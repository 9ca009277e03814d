/*
 * Abstract base declaring setToOne and setToAll, with an empty check.
 */
package com.cybezo.rtsp.listener;

public abstract class SettingtoAll {

	public void check(){
		
	};
	
	
	abstract void setToOne();
	
	abstract void setToAll();
	
}
