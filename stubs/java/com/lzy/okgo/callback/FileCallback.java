/*
 * Stand-in for OkGo's FileCallback, which no registry here serves: writes the answer's body to
 * destFileDir/destFileName, telling its progress.
 */
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

public abstract class FileCallback extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public void run(Call call, Handler main) {
        File file = new File(destFileDir, destFileName);
        try (okhttp3.Response answer = call.execute()) {
            if (!answer.isSuccessful()) {
                throw new java.io.IOException("HTTP " + answer.code());
            }
            ResponseBody body = answer.body();
            Progress progress = new Progress();
            progress.totalSize = body.contentLength();
            progress.status = Progress.LOADING;
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    Progress now = progress.copy();
                    main.post(() -> downloadProgress(now));
                }
            }
            progress.status = Progress.FINISH;
            main.post(() -> {
                onSuccess(new Response<>(file));
                onFinish();
            });
        } catch (Exception e) {
            file.delete();
            main.post(() -> {
                // Unlike OkGo's own error Response, this one holds only a null body and no
                // exception, so getException() is not available here.
                onError(new Response<>(null));
                onFinish();
            });
        }
    }
}
