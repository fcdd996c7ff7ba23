/*
 * Configures the process-wide HTTP client once at application start, so every request sent through
 * OkHttpUtils shares one in-memory cookie store for as long as the process lives.
 */
package com.jalsatix.gulidaka.system;

import android.app.Application;

import com.zhy.http.okhttp.OkHttpUtils;

import java.net.CookieManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class GuliApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //保存cookie，使验证码、短信验证码和注册使用同一个session
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(new CookieManager()))
                .build();
        OkHttpUtils.initClient(client);
    }
}
