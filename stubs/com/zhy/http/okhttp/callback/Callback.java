// Stand-in for okhttputils (com.zhy.http.okhttp.callback.Callback): a small replacement with
// only the members this app uses.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result handler of one request. {@link #parseNetworkResponse} runs on OkHttp's thread;
 * {@link #onError} and {@link #onResponse} run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
