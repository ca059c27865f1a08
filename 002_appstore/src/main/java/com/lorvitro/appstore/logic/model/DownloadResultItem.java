package com.lorvitro.appstore.logic.model;

/**
 * How a download ended (FusionCode.DOWNLOAD_SUCCESS, DOWNLOAD_FAILED or DOWNLOAD_INTERRUPTED)
 * and the file it wrote.
 */
public class DownloadResultItem {
	private final int result;
	private final String filePath;

	public DownloadResultItem(int result, String filePath) {
		this.result = result;
		this.filePath = filePath;
	}

	public int getResult() {
		return result;
	}

	public String getFilePath() {
		return filePath;
	}
}
