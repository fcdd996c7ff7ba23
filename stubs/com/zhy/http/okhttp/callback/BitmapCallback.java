// Stand-in for okhttputils (com.zhy.http.okhttp.callback.BitmapCallback): a small replacement
// with only the members this app uses.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

/**
 * Decodes the response body into a Bitmap for {@code onResponse}.
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
