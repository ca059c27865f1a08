/*
 * Builds Apache HttpClient instances for the SDK and answers network questions on Android.
 * getHttpClient assembles a pooled, thread-safe client from getHttpParams and attaches one shared
 * retry handler. Its timeouts come from static fields, which setTimeOutParams can change
 * beforehand. abortRequest and shutdown release a request or a client's connections.
 * isHaveInternet and getProxyConfig read the active network from ConnectivityManager, and
 * getProxyConfig returns the system proxy only when the active network is not Wi-Fi.
 */
package com.quatetor.sdk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.quatetor.sdk.android.dtl.AmtProxyInfo;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/** 
 * @ClassName :HttpUtils 
 * @Description:http协议相关工具类
 */
public class HttpUtils {
	
	public static final String CHARSET_ENCODING = "UTF-8";
	/**
	 * Connect and read timeouts in milliseconds. setTimeOutParams changes them for clients that
	 * getHttpClient builds afterwards, not for clients that already exist.
	 */
	private static int CONN_TIMEOUT = 5000;
	private static int SOCKET_TIMEOUT = 4000;
    public static DefaultHttpClient getHttpClient() {

    	/*添加https支持*/
 		SchemeRegistry schReg = new SchemeRegistry();
 		// Plain HTTP is registered on port 80 and HTTPS on 443 with the default SSL socket
 		// factory.
 		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
 		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
 		// The thread-safe manager pools connections, so one client can serve several threads.
 		// getHttpParams is called again below, so the manager and the client each get their own
 		// parameter object with the same values.
 		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(getHttpParams(), schReg); 
 		
 		DefaultHttpClient httpclient = new DefaultHttpClient(conMgr,
 				getHttpParams());

 		// user agent
 		httpclient.getParams().setParameter("http.useragent",
 				"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
 		// Not use the expect-continue handshake
 		httpclient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
 		// request char set handler
 		httpclient.getParams().setParameter("http.protocol.content-charset", CHARSET_ENCODING);
 		// cookie策略: 浏览器兼容
 		httpclient.getParams().setParameter("http.protocol.cookie-policy","compatibility");
 		
 		//设置请求失败时的重试处理
 		httpclient.setHttpRequestRetryHandler(requestRetryHandler);

 		// Each call creates a new client with its own pool; pass it to shutdown when it is
 		// finished so that the pooled connections are released.
 		return httpclient;
    }

	 private static HttpParams getHttpParams() {
		
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET_ENCODING);
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 设置浏览器兼容性
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		// 从连接池中取连接的超时时间
		ConnManagerParams.setTimeout(params, 2000);

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
		// 请求超时
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		
		return params;
	}

	public static void abortRequest(final HttpRequestBase hrb) {
		// Does nothing for a null request or for one that has already been aborted.
		if (null != hrb && !hrb.isAborted()) {
			hrb.abort();
		}
	}
	
	/**
	 * 关闭client。
	 * @param client
	 */
    public static void shutdown(final HttpClient client){
		if(null != client){
			//The conn manager may have multiple conn from site. Need shutdown or it will cause conn leak.
			client.getConnectionManager().shutdown();
		}
    }

    /**
     * One handler instance is shared by every client that getHttpClient returns.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException exception, int executionCount,HttpContext context) {
        	boolean flag = false;
        	// executionCount is 1 after the first failure. Failures 1 and 2 may therefore be
        	// retried, and the third failure ends the request, giving at most three attempts in
        	// total.
        	AmtUtil.log("HttpUtils","executionCount:"+executionCount,"i");
            // 如果重试次数达到3次,则不再重试   
            if (executionCount < 3) {
                // 如果服务器丢掉了连接,那么就重试
                if (exception instanceof NoHttpResponseException) {
                	// The server closed the connection without replying. This case is retried
                	// whatever the request method, so POST and PUT are retried as well; SSL
                	// handshake failures are never retried.
                	flag = true;
                } else if (!(exception instanceof SSLHandshakeException)) {
                	// 不要重试SSL握手异常; 只重试幂等请求
                	HttpRequest request = (HttpRequest) context.getAttribute("http.request");
                	// Requests without a body, such as GET, HEAD and DELETE, count as idempotent.
                	// Requests that carry an entity are retried only in the no-response case
                	// above.
                	boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                	if (idempotent) {
                		flag = true;
                	}
                }
            }
            return flag;
        }
    };
    
    /**
     * 是否联网
     * @param context
     * @return
     */
    public static boolean isHaveInternet(Context context) {   
        // Returns false when there is no active network or when any exception occurs, including
        // one caused by a null context.
        boolean retValue = false;
        try{
	        ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);              
	        NetworkInfo info = manger.getActiveNetworkInfo();   
	        if(info!=null)
	        retValue = info.isConnected(); 
        }catch(Exception e)
        {
        	// 出现异常时视为未联网
        }
        return retValue;   
    }     
    
    public static AmtProxyInfo getProxyConfig(Context context) {
        AmtProxyInfo pi = null;
        if (context != null) {                 
            String proxy_host = null;
        	int proxy_port = -1;
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();    
            // 非WIFI网络时取系统代理
            if (null == info || info.getType() != ConnectivityManager.TYPE_WIFI) {
            	String proxyHostTmp = Proxy.getHost(context);
                // 判断是否是WAP连接
                if (!TextUtils.isEmpty(proxyHostTmp)) {
                	proxy_host = proxyHostTmp;
                	// The port is read only when a proxy host exists.
                	proxy_port = Proxy.getPort(context);
                }
            }
        
            AmtUtil.log("HttpUtils", String.format("proxy_host=%s,proxy_port=%s", proxy_host,proxy_port), "d");
            // A proxy object is built only when both a host and a non-negative port were found; on
            // Wi-Fi the host stays null, so the result is null.
            if(!TextUtils.isEmpty(proxy_host) && proxy_port>=0){
            	pi = new AmtProxyInfo();
            	pi.setProxyHost(proxy_host);
            	pi.setProxyPort(proxy_port);
            }
        }
        
        return pi;
    }
    
    /**
	 * 设置连接超时和响应超时的参数
	 * @param connectTimeOut
	 * @param socketTimeOut
	 */
	public static void setTimeOutParams(int connectTimeOut,int socketTimeOut){
		// The values are not range-checked here; HttpClient treats 0 as an infinite timeout.
		CONN_TIMEOUT = connectTimeOut;
		SOCKET_TIMEOUT = socketTimeOut;
	}
}
