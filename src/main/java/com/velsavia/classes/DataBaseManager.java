/*
 * Runs HTTP POST requests on short-lived daemon threads and reports each outcome through
 * HasOnResponseHandler. Every overload builds a new client with getNewHttpClient, escapes spaces
 * with encodeURL, sets a 10-second connection timeout and executes one post. A 200 status goes to
 * onResponse, any other status goes to onResponseError with that code, and an exception goes to
 * onResponseError(-1). Overloads taking an Activity deliver these callbacks on its UI thread
 * through runOnUiThread; the URL-only overloads call the handler directly on the worker thread.
 */
package com.velsavia.classes;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.protocol.HTTP;

public class DataBaseManager
{
	/**
	 * onResponse gets a 200 response whose entity is still unread. onResponseError gets the
	 * non-200 status code, or -1 when the request or a callback threw. If onResponse throws,
	 * onResponseError(-1) follows it for the same request.
	 */
	public interface HasOnResponseHandler
	{
		void onResponse(HttpResponse response) throws IllegalStateException, IOException;
		void onResponseError(int errorCode) throws IllegalStateException, IOException;
	}
	
	/**
	 * Sends a POST with no body, so any parameters must already be in urlStr's query string. A
	 * null responseFunc means the outcome is dropped.
	 */
	public static void sendRequest(final Activity senderActivity, final String urlStr, final HasOnResponseHandler responseFunc)
	{
		final Thread connectionThread = new Thread()
		{
            public void run()
            {
            	// Looper.prepare() gives this thread a message queue. Its looper is quit just before
            	// Looper.loop() at the end, so the loop returns and the thread ends with the request.
            	Looper.prepare();
                
            	// Encode
            	final String encodedUrlStr = encodeURL(urlStr); 
            	
            	Log.w("DataBaseManager", "getNewHttpClient() start");
            	HttpClient client = getNewHttpClient();
            	Log.w("DataBaseManager", "getNewHttpClient() end");
            	
            	// Limits only the time to establish the connection to 10000 ms; waiting for
            	// response data is governed by the client's other settings.
            	HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
            	
            	try{

            		HttpPost post = new HttpPost(
            				encodedUrlStr);
            		Log.w("DataBaseManager", "client.execute(post) start");
            		final HttpResponse response = client.execute(post);
        			Log.w("DataBaseManager", "client.execute(post) end");
                    
        			// The response crosses threads here: the handler reads it on the UI thread
        			// after this worker has moved on.
        			senderActivity.runOnUiThread(new Runnable() {
        				public void run() {
        					try {
        						if (responseFunc != null)
        						{
        							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        								responseFunc.onResponseError(response.getStatusLine().getStatusCode());
        							else
        								responseFunc.onResponse(response);
        						}
        					}
        					catch (Exception e) {
        						Log.w("DataBaseManager", e);
        						try {
        							// This code is already on the UI thread, so the -1 callback is
        							// queued as a separate message and runs after the current
        							// runnable returns.
        							senderActivity.runOnUiThread(new Runnable() {
        								public void run() {
        									try {
        										responseFunc.onResponseError(-1);
        									}
        									catch (Exception e) {}
        								}
        							});
        						} catch (Exception x) {}
        					}
        				}
        			});


            	} catch (Exception ex) {
            		Log.w("DataBaseManager", ex);
					try {
						// Reached when building or executing the request failed, for example on a
						// connect timeout. When no handler was given, the inner catch swallows the
						// resulting NullPointerException.
						senderActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									responseFunc.onResponseError(-1);
								}
		        				catch (Exception e) {}
							}
						});
					} catch (Exception e) {}

            	}

                Looper.myLooper().quit();
                Looper.loop(); 
            }
		};
		connectionThread.setDaemon(true);
		connectionThread.start();
	}
	
	
	/**
	 * Fire-and-forget form: posts to urlStr on a worker thread and ignores the outcome.
	 */
	public static void sendRequest(String urlStr)
	{
		DataBaseManager.sendRequest(urlStr, null);
	}
	
	/**
	 * Same flow as the Activity overload, but the handler runs on the worker thread itself, so it
	 * must not touch views directly.
	 */
	public static void sendRequest(final String urlStr, final HasOnResponseHandler responseFunc)
	{
		final Thread connectionThread = new Thread()
		{
            public void run()
            {
            	Looper.prepare();
                
            	// Encode
            	final String encodedUrlStr = encodeURL(urlStr); 
            	
            	Log.w("DataBaseManager", "getNewHttpClient() start");
            	HttpClient client = getNewHttpClient();
            	Log.w("DataBaseManager", "getNewHttpClient() end");
            	
            	HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
            	
            	try{

            		HttpPost post = new HttpPost(
            				encodedUrlStr);
            		Log.w("DataBaseManager", "client.execute(post) start");
            		final HttpResponse response = client.execute(post);
        			Log.w("DataBaseManager", "client.execute(post) end");
                    
        			try {
						if (responseFunc != null)
						{
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
								responseFunc.onResponseError(response.getStatusLine().getStatusCode());
							else
								responseFunc.onResponse(response);
						}
					}
					catch (Exception e) {
						// The handler threw; the follow-up onResponseError(-1) runs inline on this
						// same worker thread.
						Log.w("DataBaseManager", e);
						try {
							responseFunc.onResponseError(-1);
						}
	    				catch (Exception x) {}
					}
            	} catch (Exception ex) {
            		Log.w("DataBaseManager", ex);
					try {
						responseFunc.onResponseError(-1);
					}
    				catch (Exception e) {}
            	}

                Looper.myLooper().quit();
                Looper.loop(); 
            }
		};
		connectionThread.setDaemon(true);
		connectionThread.start();
	}
	
	
	public static void sendRequest(final Activity senderActivity, final String urlStr)
	{
		DataBaseManager.sendRequest(senderActivity, urlStr, null);
	}
	
	/** POST request
	 * 
	 * @param senderActivity - we search the main ui thread in run on ui thread
	 * @param url
	 * @param params
	 * @param responseFunc=onResponse , append on response method
	 */
    public static void sendRequest(final Activity senderActivity, final String url, final List<NameValuePair> params, final HasOnResponseHandler responseFunc)
    {
    	// Creating & execute the longer (data) http request in different thread
    	final Thread connectionThread = new Thread()
    	{
            @SuppressWarnings("unchecked")
			public void run()
            {
            	Looper.prepare(); //For Preparing Message Pool for the child Thread

            	try
            	{ 
            		// Creating http client
            		HttpClient client = getNewHttpClient();
                    // Encode
                	final String encodedUrlStr = encodeURL(url); 
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
                    HttpPost httppost = new HttpPost(encodedUrlStr);
                    // Sends params as a UTF-8 application/x-www-form-urlencoded body, e.g. name="a
                    // b" and id="7" become name=a+b&id=7; only the URL goes through encodeURL.
                    httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    // Execute HTTP Post Request

                    final HttpResponse response = client.execute(httppost);
                    
             	   	// Pass the response on to the ui thread
    				senderActivity.runOnUiThread(new Runnable() {
	       				 public void run() {
	       					 
	                    	try{

	                    		// responseFunc is required here: with no null check, a null
	                    		// handler ends in the catch below and nothing is reported.
	                    		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
								{
	                    			responseFunc.onResponseError(response.getStatusLine().getStatusCode());
								}
								else
								{
									responseFunc.onResponse(response);
								}
	                    	 	
	                        }catch(Exception e){
	                        	 Log.w("DataBaseManager", e);
								try {
									senderActivity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												responseFunc.onResponseError(-1);
											}
					        				catch (Exception e) {}
										}
									});

								} catch (Exception x) {
								}
	                        }
	
	       				 }
	       			});					
                    
				}catch(Exception e){
					// Covers failures before the UI hop, such as building the form body or
					// executing the post, all reported as -1.
					try {
						Log.w("DataBaseManager", e);
						senderActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									responseFunc.onResponseError(-1);
								}
		        				catch (Exception e) {}
							}
						});
						
					} catch (Exception ex) {
					}
                }
            	
                Looper.myLooper().quit();
                Looper.loop(); //Loop in the message queue
    	   }
       };
       
       connectionThread.setDaemon(true);
       connectionThread.start();
    } 
    
    /**
     * Builds a new client with its own thread-safe connection manager on every call, so
     * connections are not shared between requests. "http" maps to port 80 with plain sockets and
     * "https" to port 443 with browser-compatible host name matching. If that setup throws, a
     * DefaultHttpClient with library defaults is returned, so a client always comes back.
     */
    static HttpClient getNewHttpClient()
    {
    	HttpClient res;
    	try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            res = new DefaultHttpClient(ccm, params);
    	} catch (Exception e) {
    		res = new DefaultHttpClient();
    	}
		return res;
    }
    
	/**
	 * Escapes only spaces: "a b?x=1 2" becomes "a%20b?x=1%202"; every other character passes
	 * through unchanged. A null url throws NullPointerException.
	 */
	static String encodeURL(String url)
	{
		return url.replace(" ", "%20");
	}

}
