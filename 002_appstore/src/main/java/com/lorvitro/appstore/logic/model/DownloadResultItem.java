package com.lorvitro.appstore.logic.model;

/**
 * The file that a finished or interrupted download wrote.
 */
public class DownloadResultItem {
	private final String filePath;

	/**
	 * The path is kept as given; nothing here checks that the file exists.
	 */
	public DownloadResultItem(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
