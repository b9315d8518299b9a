/*
 * Wraps one OkHttp client that sends GET, form POST and JSON POST requests with a chosen
 * User-Agent, and handles 301, 302 and 307 redirects itself instead of letting OkHttp follow them.
 * Each request method loads the cookies for the URL from the client's cookie jar and writes them
 * into an explicit Cookie header. After the response, it parses the Set-Cookie headers back into
 * the jar through receiveHeaders. getLoginUrl turns a relative Location into an absolute URL
 * before it is returned or followed. The redirect counter and lastJumpUrl are instance fields
 * shared by every call on the same object.
 */
package com.net.test.net;

import android.content.Context;

import com.net.test.common.util.Log;

import java.io.IOException;
import java.net.CookieStore;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PublicOkHttp {
	
	private String tag = "PublicOkHttp";
	/**
	 * User agent sent whenever userAgentType is not 1.
	 */
	private String defult = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	/**
	 * Counts the redirects of the request being followed and is reset when that request ends, so
	 * a request redirected 20 times returns null.
	 */
	private int count302 = 0;
    private int limit302 = 20;
	/**
	 * Content type for sendJson bodies; its utf-8 charset is used to encode the JSON string.
	 */
	private MediaType  JSON = MediaType.parse("application/json; charset=utf-8");
	private okhttp3.OkHttpClient client = null;
	/**
	 * Set only by sendDataGetC to the URL that produced a non-redirect response, so after a
	 * followed chain it holds the last URL fetched.
	 */
	public String lastJumpUrl = null;
	private CookieStore responstCookie = null;
	private Context context = null;
	
	@SuppressWarnings("deprecation")
	public PublicOkHttp(Context context){
		// This must be assigned before the builder below creates the PersistentCookieJar, because
		// that jar's field initializer reads context.
		this.context = context;
		try {
			// platform trust store used to verify the server certificate chain
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust anchors; the
			// first manager returned is cast to X509TrustManager.
			trustManagerFactory.init((KeyStore) null);
			final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			// Wraps the platform manager: it rejects an empty chain or authType, checks the leaf
			// certificate's validity dates, then hands the whole chain to the system manager.
			final TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
						// These argument checks throw IllegalArgumentException, not
						// CertificateException.
						if (chain == null || chain.length == 0) {  
		                    throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used"); 
		                }  
		                if (authType == null || authType.length() == 0) {  
		                    throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");  
		                }  
		                // Only chain[0] is date-checked here, and any failure is replaced by a
		                // CertificateException with a fixed message, without the original cause.
		                try {  
		                    // check whether certificate is valid  
		                	chain[0].checkValidity();  
		                } catch (Exception e) {  
		                    throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted."); 
		                }  
		                // Chain validation against the system anchors; its CertificateException
		                // propagates unchanged.
		                systemTrustManager.checkServerTrusted(chain, authType);
				}
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return systemTrustManager.getAcceptedIssuers();
				}
			}};
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			// Without key managers, no client certificate is offered.
			sslContext.init(null, trustManagers, new SecureRandom());
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
           
            // The one-argument sslSocketFactory is deprecated in OkHttp, which is why the
            // constructor suppresses deprecation warnings.
            builder.sslSocketFactory(sslSocketFactory);
            // Automatic redirects are off so the send methods receive the 3xx response and its
            // Location header; each timeout is 10 seconds.
            client = builder.retryOnConnectionFailure(true)
            		.followSslRedirects(false)
            		.followRedirects(false)
            		.connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
            		.writeTimeout(10,  TimeUnit.SECONDS)
            		.readTimeout(10, TimeUnit.SECONDS)
            		.cookieJar(new PersistentCookieJar())
            		.build();
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so the constructor either yields a working
            // client or throws.
            throw new RuntimeException(e);
        }
		
	}
	
	/**
	 * A non-static inner class, so it can reach the enclosing context when it creates its
	 * PersistentCookieStore.
	 */
	private class PersistentCookieJar implements okhttp3.CookieJar{
		
		private final PersistentCookieStore cookieStore = new PersistentCookieStore(context);

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			// A null or empty list is ignored; otherwise each cookie is added separately under the
			// response URL.
			if (cookies != null && cookies.size() > 0) {  
	            for (Cookie item : cookies) {
					cookieStore.add(url, item);
				}  
	        }  
			
		}
		
		 @Override  
	     public List<Cookie> loadForRequest(HttpUrl url) {
			 return cookieStore.get(url);
		 }  
		
	}
	
	public String sendDataGetC(String url){
		// Defaults: no extra headers, redirects followed, and user agent type 0, which selects the
		// default agent.
		return sendDataGetC(url, null, false, 0);
	}
	
	public String sendDataGetC(String url, boolean isReturnwhenJump){
		return sendDataGetC(url, null, isReturnwhenJump, 0);
	}
	
	public String sendDataGetC(String url, Map<String,String> head){
		return sendDataGetC(url, head, false, 0);
	}
	
	/**
	 * userAgentType == 1 selects the "G3WLAN" user agent; any other value uses the default one. When
	 * isReturnwhenJump is true, the first redirect target is returned instead of being followed.
	 * The method returns null for a non-http URL, an IOException, or hitting the redirect cap.
	 */
	public String sendDataGetC(String url, Map<String,String> head, boolean isReturnwhenJump, int userAgentType){
        // Flow: validate the URL, attach stored cookies and caller headers, execute synchronously,
        // save response cookies, then either follow or return a redirect or read the body.
        try{
            Log.e(tag, "url = " + url);
            String data = null;
            String userAgent = userAgentType==1 ? "G3WLAN" : defult;
            okhttp3.Response response = null;
            Request.Builder headers = new Request.Builder();
            
            
            // A null URL, or one not starting with "http", returns null before any request; both
            // "http" and "https" pass.
            if(url == null || !url.startsWith("http")){
                return data;
            }

            // Built only to parse the string into an HttpUrl for the cookie lookup; a malformed
            // URL throws IllegalArgumentException here, which the IOException handler does not
            // catch.
            final Request base = new Request.Builder().url(url).build();
            Log.e(tag, "url----->" + base.url());
            List<Cookie> listRequestCookies = client.cookieJar().loadForRequest(base.url());
            if(!listRequestCookies.isEmpty()){
            	// header() sets the value, but the caller's headers below use addHeader, so a
            	// "Cookie" key in head adds a second Cookie header.
            	headers.header("Cookie", cookieHeader(listRequestCookies));
            }
            
           
            if(head != null && head.size() > 0){
                Iterator<String> iterator = head.keySet().iterator();
                String key;
                while(iterator.hasNext()){
                    key = iterator.next();
                    headers.addHeader(key, head.get(key));
                }
            }
            // Removing and then adding User-Agent means any User-Agent in head is replaced by the
            // chosen agent.
            Request request = headers.url(url)
            		.removeHeader("User-Agent")
	            	.addHeader("User-Agent", userAgent)
            		.build();
            Call call = client.newCall(request);
            
            // Blocks the calling thread until the response headers arrive.
            response = call.execute();
           
            if(response != null){
                // Cookies are saved before any redirect is followed, so the next hop can send
                // cookies set by this response.
                receiveHeaders(response.headers(), request);
                 
                
                final int code = response.code();
                Log.e(tag, "code = " + code);
                    String location = response.header("Location");
                    Headers headersall = response.headers();
                    for(String name : headersall.names()) {
                    	  Log.e(tag, name + " : " + headersall.get(name));
                    }
                    Log.e(tag, "location = " + location);
                    // Only these three codes with a non-empty Location count as a redirect; 303,
                    // 308, or a missing Location fall to the body branch.
                    if((code == 302 || code == 301 || code ==307) && location!= null && location.length() > 0){
                        // The redirect body is never read, so closing here releases the connection
                        // before the recursive call.
                        response.close();
                        if(!location.startsWith("http")){
                            location = getLoginUrl(location, url);
                        }

                        // The recursive call increments the same field, so it counts the hops of
                        // the whole chain.
                        count302++;
                        if(isReturnwhenJump){
                            count302 = 0;
                            return location;
                        }else{
                            if(count302 >= limit302){
                                count302 = 0;
                                return null;
                            }
                            // Each hop reuses the same head map and user agent and reloads cookies
                            // for the new URL.
                            String neturl = sendDataGetC(location, head, isReturnwhenJump, userAgentType);
                            return neturl;
                        }
                    }else {
                        lastJumpUrl = url;
                        count302 = 0;
                        // string() reads the whole body into memory and closes the response.
                        data = response.body().string();
                        return data;
                    }
                
            }
            return data;
        }catch (IOException e){
            // The counter is reset so a failure partway through a chain does not carry its count
            // into the next call.
            count302 = 0;
            String data = null;
            Log.e(tag, "IOException = "+e.toString());
            e.printStackTrace();
            return data;
        }
    }
	
	public String sendDataPostC(String url, FormBody formBody, int userAgentType){
    	// Defaults to following the redirect.
    	return sendDataPostC(url, formBody, false, userAgentType);
    }
    
    /**
     * When is302 is true, the redirect target is returned unfollowed. Otherwise it is fetched with
     * a plain GET that uses the default user agent and ignores userAgentType.
     */
    public String sendDataPostC(String url, FormBody formBody, boolean is302, int userAgentType){

        
        try{
            String data = null;
            Log.e(tag, "url = "+url);
            // Same guard as sendDataGetC: null or non-"http" URLs return null without sending.
            if(url == null || !url.startsWith("http")){
                return data;
            }
            String userAgent = userAgentType==1 ? "G3WLAN" : defult;
            
            Request.Builder headers = new Request.Builder();
            Request base = new Request.Builder().url(url).build();
            // Stored cookies are sent as an explicit header, as in sendDataGetC.
            List<Cookie> cookies = client.cookieJar().loadForRequest(base.url());
            if(!cookies.isEmpty()){
            	headers.header("Cookie", cookieHeader(cookies));
            }
            
            Request request = headers.post(formBody)
            		.removeHeader("User-Agent")
	            	.addHeader("User-Agent", userAgent)
            		.url(url)
            		.build();
            
            Call call = client.newCall(request);
            final Response response = call.execute();
            
            if(response != null){
                receiveHeaders(response.headers(), request);
                
                final int code = response.code();
                Log.e(tag, "code=" + code);
                final String location = response.header("Location");
                // Uses the same redirect test as sendDataGetC, but without a counter of its own.
                if((code == 302 || code ==301 || code ==307) && location!= null && location.length() > 0){
                        response.close();
                        String location_ = location;
                        if(!location.startsWith("http")){
                            location_ = getLoginUrl(location, url);
                        }
                        if(is302){
                            return location_;
                        }
                        // The follow-up goes through sendDataGetC, so the chain is capped by that
                        // shared counter and lastJumpUrl is set there.
                        String neturl = sendDataGetC(location_);
                        return neturl;
                }else{
                    data = response.body().string();
                    return data;
                }
            }
        }catch (Exception e){
            String data = null;
            Log.e(tag, "IOException = "+e.toString());
            e.printStackTrace();
            return data;
        }
        // Reached only if execute returned null.
        return null;

    }
    
    
    
    /**
     * Posts a JSON string with the default user agent and does not handle redirects: it returns
     * the body on 200, "" on any other code, and null on IOException.
     */
    public String sendJson(String url, String json){
        try{
            Log.e(tag, "url = " + url);
            Log.e(tag, "sendDataPost params=="+json);
            String data = null;
            okhttp3.Response response = null;
            String userAgent = defult;
            
            
            Request.Builder headers = new Request.Builder();
            final Request base = new Request.Builder().url(url).build();
            List<Cookie> cookies = client.cookieJar().loadForRequest(base.url());
            if(!cookies.isEmpty()){
                headers.header("Cookie", cookieHeader(cookies));
            }
            
            // RequestBody.create encodes the string with the charset from the media type.
            Request request = headers.post(RequestBody.create(JSON, json))
            		.removeHeader("User-Agent")
	            	.addHeader("User-Agent", userAgent)
            		.url(url)
            		.build();
            Call call = client.newCall(request);
            response = call.execute();
            if(response != null){
                receiveHeaders(response.headers(), request);
                
                final int code = response.code();
                Log.e(tag, "net statusCode "+code);
                // Only 200 counts as success; 201, 204 or a 3xx response all return "".
                if(code== 200){
                    data = response.body().string();
                    Log.e("response data:", data);
                }else{
                    response.close();
                    return "";
                }
            }

            return data;
        }catch (IOException e){
            String data = null;
            Log.e(tag, "IOException = "+e.toString());
            e.printStackTrace();
            return data;
        }
    }
    
    /**
     * Joins the cookies as name=value pairs in list order, e.g. [a=1, b=2] gives "a=1; b=2",
     * leaving out attributes such as path and expiry.
     */
    private String cookieHeader(List<Cookie> cookies) {  
        StringBuilder cookieHeader = new StringBuilder();  
        for (int i = 0, size = cookies.size(); i < size; i++) {  
            if (i > 0) {  
                cookieHeader.append("; ");  
            }  
            Cookie cookie = cookies.get(i);  
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());  
        }  
        return cookieHeader.toString();  
    }
    
    private void receiveHeaders(Headers h, Request r) throws IOException {
		// The client built in the constructor always has a PersistentCookieJar, so this check
		// passes for it.
		if (client.cookieJar() != CookieJar.NO_COOKIES) {
			// Every Set-Cookie header is parsed relative to the request URL; OkHttp drops cookies
			// whose domain does not match that URL.
			List<Cookie> cookies = Cookie.parseAll(r.url(), h);
			if (!cookies.isEmpty()) {
				/**
				 * 保存Cookie
				 */
				client.cookieJar().saveFromResponse(r.url(), cookies);
			}
		}
	}
    
    /**
     * Adds each map entry as a URL-encoded form field in the map's iteration order; a null map
     * throws NullPointerException at keySet().
     */
    public FormBody getBody(Map<String, String> map){
        FormBody.Builder formBuilder = new FormBody.Builder();
        Iterator<String> iterator = map.keySet().iterator();
        String key;
        while(iterator.hasNext()){
            key = iterator.next();
            Log.e(tag, "key = " + key);
            formBuilder.add(key, map.get(key));
        }
        return formBuilder.build();
    }
    
    /**
     * Resolves a Location value against the requesting URL by string slicing: it splits off the
     * scheme, strips the query, then uses the leading characters of the Location to choose how
     * much of the path to keep.
     */
    public String getLoginUrl(String locationUrl, String parentUrl){

        if(locationUrl != null && locationUrl.length()>0 && parentUrl!= null && parentUrl.length()>0){
            int number = parentUrl.indexOf("://");
            String strShemeUrl = parentUrl.substring(0, number+3);
            String strAddressUrl = parentUrl.substring(number+3);

            // The query is cut off first so that "?" and "/" searches only see the host and path.
            if(strAddressUrl.contains("?")){
                strAddressUrl = strAddressUrl.substring(0, strAddressUrl.indexOf("?"));
            }
            if(!locationUrl.startsWith("http")){
                String retUrl;
                if(locationUrl.startsWith("/")){
                    if(strAddressUrl.contains("/")){
                        String strFatherUrl = strAddressUrl.substring(0, strAddressUrl.indexOf("/"));
                        retUrl = strShemeUrl+strFatherUrl + locationUrl;
                    }else{
                        retUrl = strShemeUrl + strAddressUrl + locationUrl;
                    }
                }else if(locationUrl.startsWith("../")){
                    if(strAddressUrl.lastIndexOf("/") != -1){
                        String strFatherUrl = strAddressUrl.substring(0, strAddressUrl.lastIndexOf("/"));
                        if(strFatherUrl.lastIndexOf("/") != -1){
                            strFatherUrl = strFatherUrl.substring(0, strFatherUrl.lastIndexOf("/"));
                        }
                        retUrl = strShemeUrl + strFatherUrl +locationUrl.substring(2);
                    }else{
                        retUrl = strShemeUrl + strAddressUrl +locationUrl.substring(2);
                    }

                }else if(locationUrl.startsWith("./")){
                    if(strAddressUrl.lastIndexOf("/") != -1){
                        String strFatherUrl = strAddressUrl.substring(0, strAddressUrl.lastIndexOf("/"));
                        retUrl = strShemeUrl + strFatherUrl+locationUrl.substring(1);
                    }else{
                        retUrl = strShemeUrl + strAddressUrl +locationUrl.substring(1);
                    }
                }else if(locationUrl.startsWith("?")){
                	// A query-only Location is appended to the parent's host and path, with the
                	// parent's own query already removed.
                	retUrl = strShemeUrl + strAddressUrl +locationUrl;
                }else{
                    if(strAddressUrl.lastIndexOf("/") != -1){
                        String strFatherUrl = strAddressUrl.substring(0, strAddressUrl.lastIndexOf("/"));
                        retUrl = strShemeUrl+strFatherUrl+"/"+locationUrl;
                    }else{
                        retUrl = strShemeUrl+strAddressUrl+"/"+locationUrl;
                    }
                }
                return retUrl;
            }
            // An absolute Location is returned unchanged.
            return locationUrl;
        }
        // Returns null if either argument is null or empty.
        return null;

    }
	
}
