/*
 * Stand-in for OkGo's Request, which no registry here serves: runs the call on OkHttp's threads
 * and reports to the callback on the main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public void execute(Callback<T> callback) {
        MAIN.post(() -> callback.onStart(this));
        Call call = CLIENT.newCall(new okhttp3.Request.Builder().url(url).tag(tag).build());
        new Thread(() -> callback.run(call, MAIN)).start();
    }
}
