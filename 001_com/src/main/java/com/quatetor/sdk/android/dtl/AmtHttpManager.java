/*
 * Builds one HTTP request (POST, GET or PUT) when constructed, sends it with a UTF-8 JSON body or
 * a multipart form, and turns the reply into a String, an InputStream or an AmtException. For an
 * upload, addFilePart must run before sendHttpRequest so that multipartEntity exists when the send
 * attaches it. sendHttpRequest sets headers and the body, then hands off to processRequest.
 * processRequest builds a new client for each pass, runs the request, parses the reply and shuts
 * the client down. On a timeout it loops back through retryConn, which shares connCount and the
 * cancel flag with it.
 */
package com.quatetor.sdk.android.dtl;

import android.text.TextUtils;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AmtHttpManager {
	
	private static final String TAG = "AmtHttpManager";
	/**
	 * Fixed multipart boundary, used both by the MultipartEntity and by the Content-Type header,
	 * so the two always match.
	 */
	private static final String BOUNDARY = "WebKitFormBoundaryuwYcfA2AIgxqIxA0";
	/**
	 * Times are in milliseconds. A connect may take up to 5 s, a silent socket read fails after 3
	 * s, and the wait for a pooled connection is capped at 2 s.
	 */
	private static final int	HTTP_CONNECTION_TIMEOUT = 5000;
	private static final int	HTTP_SOCKET_TIMEOUT = 3000;
	private static final int	CONNECTION_MANAGER_TIMEOUT = 2000;
	private static final int	HTTP_RETRY_TIME = 3;
	
	private MultipartEntity 			multipartEntity = null;
	private HttpRequestBase 			request = null;				//for processing
	/**
	 * Counts only the top-level timeout retries made by retryConn. It is separate from the
	 * executionCount that the client passes to requestRetryHandler.
	 */
	private int							connCount = 0;
	private AmtProxyInfo 				proxyInfo = null;
	/**
	 * Checked only in processRequest's catch block, where a true value stops further timeout
	 * retries.
	 */
	private boolean						mIsCancle = false;
	/**
	 * Retry policy inside a single execute. For example, executionCount 1 with
	 * NoHttpResponseException returns true, while executionCount 3 returns false for any
	 * exception. For other IOExceptions, a GET is retried because it carries no entity, but a POST
	 * or PUT is not.
	 */
	private HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
									HttpContext context) {
			if (executionCount >= HTTP_RETRY_TIME) {// 超过最大次数,不再重试
				return false;
			}
			if (exception instanceof NoHttpResponseException) {// 服务器没响应,可能是服务器断开了socket,重试
				return true;
			}
			if (exception instanceof SSLHandshakeException) {// SSL握手验证不会重试
				return false;
			}
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			// 如果请求被认为是幂等的,那么就重试
			if (idempotent) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * The request object is created once here and reused by every send on this instance. An
	 * unknown method code throws UnsupportedOperationException out of the constructor.
	 */
	public AmtHttpManager(int requestMethod, String action, AmtProxyInfo proxy){
		this.request = setHTTPRequest(requestMethod,
				action);
		this.connCount = 0;
		this.proxyInfo = proxy;
	}
	
	/**
	 * Resets the retry counter first, so each send gets its own retry budget. For an upload, post
	 * is the shared request cast to HttpPost; for any other type it stays null and is not used.
	 */
	public Object sendHttpRequest(String jsonRequest, int processorType) {
		connCount = 0;
		HttpPost post = null;
		if (AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType) {
			this.request.addHeader(new BasicHeader("Content-Type",
					"multipart/form-data"));
		}else if(processorType == AmtConstants.RESPONSE_DATA_TYPE_STRING || AmtConstants.RESPONSE_DATA_TYPE_STREAM == processorType){
			this.request.addHeader(new BasicHeader("Content-Type",
					"application/json"));
		}
		this.request.addHeader(new BasicHeader("Accept-Charset", "UTF-8"));
			
		// POST and PUT get the JSON as a UTF-8 string body; GET carries none. For an upload this
		// body is replaced below only when multipartEntity is non-null.
		if(request instanceof HttpEntityEnclosingRequestBase){
			StringEntity entity;
			try {
				entity = new StringEntity(jsonRequest,
									HTTP.UTF_8); //解决中文乱码问题  
				((HttpEntityEnclosingRequestBase)request).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				AmtUtil.log(TAG, "error:" + e.getMessage(), "e");
			}
		}
		
		// For an upload, the JSON travels as a form part named "params" next to the file parts
		// added earlier by addFilePart.
		if(AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType){
			try {
				StringBody stringBody = new StringBody(jsonRequest,Charset.forName("UTF-8"));
				post = (HttpPost)request;
				if(multipartEntity != null){
					multipartEntity.addPart("params",stringBody);
					post.setEntity(multipartEntity);
				}			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		   
			// Appends the boundary to the first Content-Type value unless one is already there.
			// For example, "multipart/form-data" becomes "multipart/form-data;boundary=" plus
			// BOUNDARY. setHeader then replaces every existing Content-Type header with that
			// single value.
			Header[] headers =  post.getHeaders("Content-Type");
			if(headers != null && headers.length != 0){
				String contentType = headers[0].getValue();
				if(contentType.indexOf("boundary=") == -1){
					contentType += (";boundary="+BOUNDARY);
				}
				post.setHeader("Content-Type",contentType);
			}
				
		}
				
		return processRequest(post, processorType);	
		
	}
	
	/**
	 * The result is one of three things: the raw response String (string or upload types), a
	 * ByteArrayInputStream (stream type), or an AmtException describing the failure. It never
	 * throws to the caller.
	 */
	private Object processRequest(HttpPost post, int processorType){
		DefaultHttpClient httpClient = null;
		String result = null;
		InputStream isResult = null;
		Object processResult = null;
		
		try {
			int responseCode = 0;
			
			// A fresh client and connection manager are made on every pass, so nothing is pooled
			// across calls. The finally block shuts them down again.
			httpClient = getHttpClient();
			if (this.proxyInfo != null && !TextUtils.isEmpty(this.proxyInfo.getProxyHost())){
				HttpHost proxy = new HttpHost(this.proxyInfo.getProxyHost(), this.proxyInfo.getProxyPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);	//setting proxy
			}
			
			HttpResponse httpResponse = null;
			// An upload executes the HttpPost that holds the multipart entity. All other types
			// execute the shared request directly.
			if(AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType){
			   httpResponse = httpClient.execute(post);
			}else{
				httpResponse = httpClient.execute(this.request);
			}		
			
			if (httpResponse != null){
				responseCode = httpResponse.getStatusLine().getStatusCode();
				
				//handle response
				if(httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_OK
					&& httpResponse.getStatusLine().getStatusCode() < HttpStatus.SC_MULTIPLE_CHOICES){
					
					// Only 2xx replies have their entity read. Text replies are decoded as UTF-8.
					if (null != httpResponse.getEntity()){
						if (AmtConstants.RESPONSE_DATA_TYPE_STRING == processorType
								|| AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType) {
							result = EntityUtils.toString(
									httpResponse.getEntity(), HTTP.UTF_8);
							AmtUtil.log(TAG, "Result:" + result, "i");
						}else if(AmtConstants.RESPONSE_DATA_TYPE_STREAM == processorType){
							String transferEncoding = AmtUtil.getFirstHeaderValue("Transfer-Encoding", httpResponse);
							
							// chunked 传输或 image/jpeg 内容按字节流返回
							String contentType = AmtUtil.getFirstHeaderValue("Content-Type", httpResponse);
							// A chunked or image/jpeg reply is fully buffered into memory and
							// returned as a stream. Any other stream-type reply is read as text
							// and goes through the JSON checks below.
							if ("chunked".equals(transferEncoding) || "image/jpeg".equals(contentType)) {  
								byte[] bytes  = EntityUtils.toByteArray(httpResponse.getEntity());
								isResult = new ByteArrayInputStream(bytes);
							}else{
								result = EntityUtils.toString(
										httpResponse.getEntity(), HTTP.UTF_8);										
								AmtUtil.log(TAG, "Result:" + result, "i");
							}
					
						}
						
					}					
					
				} else {
					abortRequest(this.request);
				}
				
				//handle result
				if (HttpStatus.SC_OK == responseCode){
					if (null != result){
						AmtObject amtObject = new AmtObject();
						Map<String, Object> resultTable = amtObject.parsetohashData(result);
						
						// An empty or unparsable map means the body was not the expected JSON
						// object.
						if (resultTable != null && resultTable.size() > 0){
							String resultFlag = (String) resultTable.get("result");
							// The "result" field must be "success" or "S". A stream-type request
							// whose text reply passes this check still gets an AmtException, since
							// only string and upload types return the text.
							if ("success".equals(resultFlag) || "S".equals(resultFlag)){
								if (AmtConstants.RESPONSE_DATA_TYPE_STRING == processorType
										|| AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType) {
									processResult = result;
								} else {
									processResult = new AmtException(
											"error, unknown response data type");
								}
							}else{
								// Error text is chosen in this order: "resultDes", then "MSG",
								// then a generic message. For MSG, both a null value and the
								// literal string "null" become "operation fail".
								if (resultTable.containsKey("resultDes")){
									Object resultDesc = resultTable.get("resultDes");
									String errorDesc = resultDesc != null ? resultDesc.toString() : "failed";
									processResult = new AmtException(errorDesc);
								}else if (resultTable.containsKey("MSG")){
									Object errorMsg = resultTable.get("MSG");
									String errorDesc = (errorMsg == null 
											|| "null".equals(errorMsg.toString())) ? 
													"operation fail" : errorMsg.toString();
									processResult = new AmtException(errorDesc);
								}else{
									processResult = new AmtException("request fail, unknown error");
								}
							}						
							
						}else{
							processResult = new AmtException("Bad response, the format of response result is not correct");
						}
					}else{
						// No text was read, so a buffered stream is the only valid result.
						// Reaching this point with neither means the 200 reply had no usable
						// entity.
						if (isResult != null) {
							processResult = isResult;
						}else{
							processResult = new AmtException("Bad response, the format of response result is not correct");
						}
						
					}
				} else {
					processResult = new AmtException("request fail, error code:"+responseCode);
				}
			}else{
				processResult = new AmtException("request fail, unknown error");
				
				return processResult;
			}
		}catch(Exception e){
			//a cancelled request is not retried
			if (!this.mIsCancle
					&& (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException)) {
				// Timeouts lead to a recursive call. The inner pass builds its own client, and
				// this pass's finally still runs after it returns.
				return retryConn(post, processorType);
			}else if(e instanceof InterruptedException || e instanceof SocketException){
				if (AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE == processorType) {
					AmtUtil.log(TAG, "upload fail, request might be canceled",
							"e");
					processResult = new AmtException("upload fail, request might be canceled");
				}else{
					processResult = new AmtException("connection exception");
				}
			}else{
				processResult = new AmtException("connection exception");
			}
		}finally{		
			// Runs on every exit, including early returns and after a recursive retry, so each
			// pass's client is shut down.
			abortRequest(this.request);
			shutdown(httpClient);			
		}
		
		return processResult;
	}
	
	/**
	 * Retries only on connect or socket timeouts, after the client's own retry handler has given
	 * up. The counter, set to 0 by each send, allows two extra passes, so one send makes at most
	 * three top-level attempts.
	 */
	private Object retryConn(HttpPost post, int processorType) {
		++connCount;
		if (connCount < HTTP_RETRY_TIME) {
			return processRequest( post, processorType);
		} else {
			// 连接出异常
			AmtUtil.log(TAG, "connection exception", "e");
			return new AmtException("connection exception");
		}
	}
	
	/**
	 * Always replaces any earlier multipart entity, even when the lists are null. In that case, or
	 * when the sizes differ, the entity is left empty and no error is reported. Each file becomes
	 * a part named by the matching ID at the same index.
	 */
	public void addFilePart(List<String> fileIDs, List<String> paths){
        multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,BOUNDARY, Charset.forName("UTF-8"));
        if (fileIDs == null || paths == null) {
            return;
        } 
            
        int i = fileIDs.size();
        int j = paths.size();
            
        if(i != j) return;
            
        for(int k = 0; k < i; k++){
            File file = new File(paths.get(k));
            FileBody filebody = new FileBody(file);
            multipartEntity.addPart(fileIDs.get(k), filebody);
        }
	}
	
	/**
	 * Parts are named after each file's own name. A blank name is still added, and only an
	 * AmtException is returned to flag it; null means every name was present or the list was null.
	 */
	public AmtException addFilePart(List<String> uploadFilesList){
        multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,BOUNDARY, Charset.forName("UTF-8"));
        AmtException amtException = null;
        if(uploadFilesList != null){        
	        int i = uploadFilesList.size();           
	        for(int k = 0; k < i; k++){
	            File file = new File(uploadFilesList.get(k));
	            FileBody filebody = new FileBody(file);
	            AmtUtil.log(TAG, "filename=" + filebody.getFilename(), "e");
	            multipartEntity.addPart(filebody.getFilename(), filebody);
	            if (filebody.getFilename() == null || TextUtils.isEmpty(filebody.getFilename())) {
	            	amtException = new AmtException("文件名不能为空！");
				}
	        }
        }
        
        return amtException;
	}
	
	/**
	 * Called twice per client, once for the connection manager and once for the client, so the two
	 * get separate parameter objects.
	 */
	private HttpParams getHttpParams(){
		HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;" +
                "en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML," +
                "like Gecko) Version/4.0 Mobile Safari/533.1");
        
        ConnManagerParams.setTimeout(params, CONNECTION_MANAGER_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT);
        
        return params;
	}
	
	/**
	 * Registers plain sockets on port 80 and SSL sockets on port 443 for the two schemes.
	 */
	private DefaultHttpClient getHttpClient(){
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
         
        ClientConnectionManager conManager = new ThreadSafeClientConnManager(getHttpParams(), schemeRegistry);

        DefaultHttpClient httpclient =new DefaultHttpClient(conManager, getHttpParams());
        
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0(Linux;U;Android 2.2.1;" +
        		"en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML," +
                "like Gecko) Version/4.0 Mobile Safari/533.1");
        // Client-level setting that overrides the expect-continue true set in getHttpParams.
        // Requests therefore go out without the Expect: 100-continue handshake.
        httpclient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
        httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
        // 设置cookie策略
        httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
                CookiePolicy.BROWSER_COMPATIBILITY);
        
        //设置重试机制
        httpclient.setHttpRequestRetryHandler(requestRetryHandler);
        
        return httpclient;
        
	}

    private void abortRequest(HttpRequestBase request) {
        if (request != null && request.isAborted() ) {
            request.abort();
        }
    }
    
	/**
	 * Closing the connection manager releases every connection this client opened. This is needed
	 * because each pass creates a new manager.
	 */
	private void shutdown(HttpClient httpClient){
		 if (httpClient != null) {
			 httpClient.getConnectionManager().shutdown();
		 }
	}
	
	/**
	 * Maps the method codes from AmtConstants to request classes and logs the target URI.
	 */
	private HttpRequestBase setHTTPRequest(int serviceMethod,
			String uri) {
		AmtUtil.log(TAG, "uri:"+uri, "i");
		HttpRequestBase request = null;
		switch (serviceMethod) {
		case AmtConstants.POST:
			request = new HttpPost(uri);
			break;
		case AmtConstants.GET:
			request = new HttpGet(uri);
			break;
		case AmtConstants.PUT:
			request = new HttpPut(uri);
			break;
		default:
			throw new UnsupportedOperationException();
		}

		return request;
	}

	/**
	 * Returns the same request instance that every send on this object executes.
	 */
	public HttpRequestBase getRequest() {
		return this.request;
	}

	/**
	 * Only blocks timeout retries that start after the flag is set. It does not stop a pass that
	 * is already running.
	 */
	public void setmIsCancle(boolean mIsCancle) {
		this.mIsCancle = mIsCancle;
	}
	
}
