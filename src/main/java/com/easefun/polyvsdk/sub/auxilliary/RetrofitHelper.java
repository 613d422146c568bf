/*
 * Keeps one PolyvGoApi built on the server set in PolyvSDKClient, or on the default base URL when
 * that server is null. init must run before getPolyvGoApi, which returns null until then.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import retrofit2.Retrofit;

/**
 * 截图服务的Retrofit，地址取自PolyvSDKClient的服务器设置
 */
public final class RetrofitHelper {
    private static final String BASE_URL = "https://player.polyv.net/";
    private static String baseUrl;
    private static PolyvGoApi polyvGoApi;

    private RetrofitHelper() {
    }

    /**
     * Builds the service, again only when the server setting has changed since.
     */
    public static synchronized void init(Context context) {
        String server = PolyvSDKClient.getInstance().getServer();
        // Retrofit requires a base URL that ends in "/", so one is added when missing: ".../api"
        // becomes ".../api/".
        String url = server == null ? BASE_URL : server.endsWith("/") ? server : server + "/";
        // Rebuilds only on first use or when the server has changed; both methods synchronize on
        // the class, so callers see a whole update.
        if (polyvGoApi == null || !url.equals(baseUrl)) {
            polyvGoApi = new Retrofit.Builder().baseUrl(url).build().create(PolyvGoApi.class);
            baseUrl = url;
        }
    }

    public static synchronized PolyvGoApi getPolyvGoApi() {
        return polyvGoApi;
    }
}
