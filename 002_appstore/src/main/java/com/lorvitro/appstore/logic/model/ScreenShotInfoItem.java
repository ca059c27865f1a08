package com.lorvitro.appstore.logic.model;

import java.io.Serializable;

/**
 * One screenshot of an app: its thumbnail and full-size image urls. Serializable, since it
 * travels inside an AppInfoItem.
 */
public class ScreenShotInfoItem implements Serializable {
	/**
	 * Keep fixed while the fields stay the same, so items serialized earlier still read back.
	 */
	private static final long serialVersionUID = 1L;
	private String thumbnailUrl;
	private String originalUrl;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
}
