/*
 * Fetches the bytes behind a GlideUrl over OkHttp for Glide. loadData runs a blocking request that
 * carries the URL's headers and throws an IOException on a response outside the 2xx range.
 * Otherwise it returns the body as a stream wrapped together with its declared length. The stream
 * and response body are kept in fields so cleanup can close them after Glide finishes reading. The
 * URL's cache key serves as the fetcher id, and cancel does nothing.
 */
package in.eltedor.common.glidehttps;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于okhttp 3处理GlideUrl加载
 */
public class OkHttpStreamFetcher implements DataFetcher {
    private final OkHttpClient client;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;
    @Override
    public Object loadData(Priority priority)throws Exception {
        return openStream(priority);
    }

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    public InputStream openStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        //添加头消息
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        // execute() blocks the calling thread until the response headers arrive.
        Response response = client.newCall(request).execute();
        // The body is stored before the status check, so cleanup can still close it when the
        // IOException below is thrown.
        responseBody = response.body();

        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // OkHttp reports -1 here when the response declares no length, and that value is passed
        // into the wrapper unchanged.
        long contentLength = responseBody.contentLength();
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);

        return stream;
    }

    @Override
    public void cleanup() {
        // The stream is closed first. An IOException from it is swallowed, so the response body
        // below is still closed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        // Glide keys its caches by this id, so two GlideUrls with the same cache key share cached
        // results.
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        //Cleanup does all the work here
    }

}
