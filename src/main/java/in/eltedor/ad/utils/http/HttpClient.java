/*
 * Sends JSON POST requests through one OkHttp client and returns the decrypted response text. The
 * constructor builds that client. Its TLS trust manager first checks that the server's leaf
 * certificate is within its validity period, then passes the chain to the platform's default trust
 * manager. Host names are checked by the platform's default verifier. post serializes the map to
 * JSON, encrypts it with VpnUtils, sends it, and decrypts a 200 response using the same gzip flag
 * and app id. Redirects are not followed, and every timeout is 15 seconds.
 */
package in.eltedor.ad.utils.http;

import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http client
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Sent as the User-Agent header on every request, so OkHttp does not add its own default
     * value.
     */
    private final String userAgent = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Assigned once in the constructor and reused by every post call.
     */
    private OkHttpClient httpClient = null;

    public HttpClient() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            // The first manager it returns is cast to X509TrustManager.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            TrustManager[] tm = new TrustManager[1];
            tm[0] = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // An empty or null chain or auth type is rejected with
                    // IllegalArgumentException before any certificate is examined.
                    if (chain == null || chain.length == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }
                    if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }
                    try {
                        // Only the leaf certificate is checked against the current time. Any
                        // failure is rethrown as a CertificateException, so an expired certificate
                        // fails here before the system check runs.
                        chain[0].checkValidity();
                    } catch (Exception ex) {
                        // 抛出证书错误异常或者其他错误
                        throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted.");
                    }
                    // the chain must also be trusted by the system
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

            };
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tm, new SecureRandom());
            SSLSocketFactory sf = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sf);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to the platform's default verifier, so the server certificate must
                    // match the requested host name.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            // Because redirects are off, a 3xx reply reaches post as a non-200 status, and post
            // returns an empty string.
            httpClient = builder.retryOnConnectionFailure(true).followSslRedirects(false).followRedirects(false)
                    .connectTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
        } catch (Exception e) {
            // Any setup failure is rethrown as an unchecked exception. A constructed HttpClient
            // therefore always holds a built OkHttpClient.
            throw new RuntimeException(e);
        }
    }

    public String post(String url, Map<String, Object> data) {
        // Uses app id 1 for both encryption and decryption.
        return post(url, data, 1);
    }

    /**
     * Returns null for a null or non-http URL and on any exception. Returns an empty string for a
     * non-200 status, and otherwise the decrypted body.
     */
    public String post(String url, Map<String, Object> data, int appId) {
        String content = null;
        Request request;
        Response response;
        String responseBody;
        try {
            LogUtil.e(TAG, "url = " + url);
            LogUtil.e(TAG, "sendDataPost params==" + data);
            if (null == url || !url.startsWith("http")) {
                return null;
            }
            Request.Builder builder = new Request.Builder().removeHeader("User-Agent").
                    addHeader("User-Agent", userAgent).addHeader("Connection", "close").url(url);
            // With a null map, no body is attached and the builder keeps OkHttp's default GET
            // method.
            if (null != data) {
                String postData = JsonUtils.mapToJsonComplexKeys(data);
                // The same literal "?gzip" test is repeated for decryption, so request and
                // response use one mode. "…/api?gzip" turns the flag on, while "…/api?a=1&gzip"
                // does not.
                postData = VpnUtils.encryptTextWithMode(postData, (url.contains("?gzip")), appId);
                RequestBody body = RequestBody.create(jsonMediaType, postData);
                builder = builder.post(body);
            }
            request = builder.build();
            response = httpClient.newCall(request).execute();
            if (response != null) {
                int statusCode = response.code();
                LogUtil.e(TAG, "statusCode: " + statusCode + ",url:" + url);
                if (statusCode != 200) {
                    response.close(); // help avoid connection leak
                    return "";
                }
                // string() reads the whole body into memory and must run before the response is
                // closed.
                responseBody = response.body().string();
                response.close(); // help avoid connection leak
                // content is assigned only here. An exception at any earlier step, or inside
                // decryption, therefore returns null from the catch block.
                content = VpnUtils.decryptTextWithMode(responseBody, (url.contains("?gzip")), appId);
            }
            return content;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception = " + e.toString());
            e.printStackTrace();
            return content;
        }
    }

}
