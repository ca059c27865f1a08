/*
 * A proxy host and port; the host is null and the port 0 until they are set.
 */
package com.quatetor.sdk.android.dtl;

/**
 *@Description: 系统(WAP)代理的主机和端口
 *@FileName: AmtProxyInfo.java
 */
public class AmtProxyInfo {

	private String proxyHost;
	private int proxyPort;

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
}
