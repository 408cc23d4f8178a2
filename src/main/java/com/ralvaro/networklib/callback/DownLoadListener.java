/*
 * Callbacks for download start, finish, error and progress updates.
 */
package com.ralvaro.networklib.callback;

public interface DownLoadListener {
    void onDownLoadStart();
    void onDownLoadFinish();
    void onDownLoadError();
    void downloadProgress(double progress);
}
