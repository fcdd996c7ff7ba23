package com.jalsatix.gulidaka.system.callback;

import com.zhy.http.okhttp.callback.StringCallback;

/**
 * Common base of the app's request callbacks: the raw response body is handed to
 * {@code onResponse(String, int)} on the main thread, errors to {@code onError(Call, Exception, int)}.
 */
public abstract class ResultStringCallBack extends StringCallback {
}
