// Stand-in for okhttputils (com.zhy.http.okhttp.callback.StringCallback): a small replacement
// with only the members this app uses.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the response body as a string to {@code onResponse}.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
