package com.MeldeRix.entity;

/**
 * Callback for a selection change, carrying the chosen channel number and its url.
 */
public interface CanvasSelecterListener {
	/**
	 * @param channel
	 * @param url
	 */
	void selectChange(int channel,String url);
	
}
