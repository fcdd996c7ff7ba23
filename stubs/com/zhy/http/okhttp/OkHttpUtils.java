// Stand-in for okhttputils (hongyangAndroid/okhttputils, com.zhy.http.okhttp): a small
// replacement with only the members this app uses.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of every server call: {@code OkHttpUtils.post().url(u).addParams(k, v).build().execute(cb)}.
 * All calls share one OkHttpClient, so its cookie jar keeps the server session.
 */
public class OkHttpUtils {

    private static OkHttpClient sClient;

    /**
     * Sets the client used by all later calls (the Application passes one with a cookie jar).
     */
    public static void initClient(OkHttpClient client) {
        // Every call replaces the client; okhttputils keeps the first one.
        sClient = client;
    }

    /**
     * The shared client; a plain default client when {@link #initClient} was never called.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
