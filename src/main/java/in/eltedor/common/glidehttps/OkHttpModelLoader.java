/*
 * Connects OkHttp to Glide's model-loader mechanism for GlideUrl models. Glide registers the
 * nested factory. Its build method creates a loader bound to one OkHttpClient, and each
 * getResourceFetcher call hands out a new OkHttpStreamFetcher for the requested URL. Factories
 * made with the no-argument constructor all share one lazily created client, so every loader they
 * build uses the same OkHttpClient instance.
 */
package in.eltedor.common.glidehttps;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 继承父ModelLoader,用来加载{@link java.io.InputStream}类型的数据
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;
    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are passed along, but buildFetcher does not use them, so the full
        // resource is downloaded.
        return buildFetcher(model,width,height);
    }
    public DataFetcher<InputStream> buildFetcher(GlideUrl url, int width, int height){
        return new OkHttpStreamFetcher(client, url);
    }
    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private  OkHttpClient client;
        /**
         * The field must be volatile for the double-checked locking in getSharedClient. Without
         * it, another thread could see a non-null reference to a client that is not fully
         * constructed.
         */
        private  static volatile OkHttpClient sharedClient;
        private static OkHttpClient getSharedClient() {
            //双重检查锁定
            if (sharedClient == null) {
                synchronized (OkHttpModelLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }
        public OkHttpModelLoaderFactory() {
            // Delegates to the one-argument constructor, so every default factory gets the same
            // shared client.
            this(getSharedClient());
        }

        public OkHttpModelLoaderFactory(OkHttpClient client) {
            this.client = client;
        }
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpModelLoader(client);
        }
        @Override
        public void teardown() {}
    }
}
