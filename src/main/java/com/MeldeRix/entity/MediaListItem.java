package com.MeldeRix.entity;

import android.graphics.Bitmap;

/**
 * One local image or video of the media list.
 */
public class MediaListItem {
	public Bitmap bmp;
	public String fileName;
	public String description;
	public boolean isVideo;
	public boolean isSelected;
	public boolean isShowDelete;

	/**
	 * Returns the same value as the public fileName field.
	 */
	public String getFileName() {
		return fileName;
	}
}
