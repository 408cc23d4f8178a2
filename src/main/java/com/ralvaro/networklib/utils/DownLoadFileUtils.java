/*
 * Downloads an APK for a Creative with OkGo and launches the installer when the file arrives. A
 * later caller for the same app, channel and URL joins the running download instead of starting
 * another. Two static maps hold the shared state: downLoadMap records the URL in progress per app
 * name and channel, and downLoadListenerMap holds the waiting listeners per app name, channel and
 * URL. downloadFile registers through updateCreative, and the OkGo callback fans each event out to
 * the registered listeners. Success or error then clears both entries, so the next request starts
 * fresh.
 */
package com.ralvaro.networklib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.ralvaro.common.utils.Utils;
import com.ralvaro.networklib.callback.DownLoadListener;
import com.ralvaro.networklib.model.Creative;
import com.ralvaro.networklib.model.CreativeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFileUtils {
    /**
     * Reassigned on every customLocalStoragePath call.
     */
    private static String mSDPath;//本地缓存路径
    /**
     * Key is app name, underscore, channel id; value is the URL being downloaded under that key.
     * An entry here means a download for that key is running.
     */
    private static Map <String, String> downLoadMap = new HashMap<>();
    /**
     * Key is app name, channel id and URL joined with no separator; value is every listener
     * waiting on that download. Its key format differs from downLoadMap, so both must be built
     * from the same creative.
     */
    private static Map <String, List<DownLoadListener>> downLoadListenerMap = new HashMap<>();

    static volatile int channel_id = 0;
    private static String mClassifyPath = null; //分类路径

    /**
     * Returns null when either path is empty; otherwise moves the file with File.renameTo and
     * returns a File for the new path.
     */
    private static File renameFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return null;
        }
        if (TextUtils.isEmpty(newPath)) {
            return null;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
        return newFile;
    }

    /**
     * Appends the listener to the list under this creative's key, creating the list on first use;
     * adding the same listener twice makes it notified twice.
     */
    private static void saveDownLoadListener(Creative creative, DownLoadListener listener) {
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            downLoadListenerMap.get(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url()).add(listener);
        } else {
            List <DownLoadListener> listeners = new ArrayList<>();
            listeners.add(listener);
            downLoadListenerMap.put(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url(), listeners);
        }
    }

    /**
     * Drops both map entries, so a later request for the same app and channel starts a new
     * download instead of joining this one.
     */
    private static void clearCreative(Creative creative) {
        if (downLoadMap.containsKey(creative.getApp_name() + "_" + creative.getChannel_id())) {
            downLoadMap.remove(creative.getApp_name() + "_" + creative.getChannel_id());
        }
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            downLoadListenerMap.remove(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url());
        }
    }

    /**
     * Returns true after adding the listener to a running download with the same app name, channel
     * and URL. Returns false after recording a new entry, which tells the caller to start the
     * download. A different URL under a taken key appends s to the creative's app name and
     * retries: for example, app Foo on channel 3 with URL B, while Foo_3 holds URL A, moves to
     * Foos_3. The callbacks later read this changed name, so their keys match.
     */
    private static boolean updateCreative(Creative creative, DownLoadListener downLoadListener) {
        if (downLoadMap.containsKey(creative.getApp_name() + "_" + creative.getChannel_id())) {
            if (downLoadMap.get(creative.getApp_name() + "_" + creative.getChannel_id()).equals(creative.getDownload_url())) {
                saveDownLoadListener(creative, downLoadListener);
                return true;
            } else {
                creative.setApp_name(creative.getApp_name() + "s");
                return updateCreative(creative, downLoadListener);
            }
        } else {
            downLoadMap.put(creative.getApp_name() + "_" + creative.getChannel_id(), creative.getDownload_url());
            saveDownLoadListener(creative, downLoadListener);
            return false;
        }
    }

    /**
     * Notifies each listener registered for this download and skips null entries; once the key is
     * cleared nothing is sent. The three dispatch methods below use the same lookup.
     */
    private static void downLoadListenerOnStart(Creative creative) {
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            List <DownLoadListener> listeners = downLoadListenerMap.get(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url());
            for (DownLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onDownLoadStart();
                }
            }
        }
    }

    private static void downLoadListenerOnFinish(Creative creative) {
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            List <DownLoadListener> listeners = downLoadListenerMap.get(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url());
            for (DownLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onDownLoadFinish();
                }
            }
        }
    }

    private static void downLoadListenerOnError(Creative creative) {
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            List <DownLoadListener> listeners = downLoadListenerMap.get(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url());
            for (DownLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onDownLoadError();
                }
            }
        }
    }

    private static void downLoadListenerDownloadProgress(Creative creative, double progress) {
        if (downLoadListenerMap.containsKey(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url())) {
            List <DownLoadListener> listeners = downLoadListenerMap.get(creative.getApp_name() + creative.getChannel_id() + creative.getDownload_url());
            for (DownLoadListener listener : listeners) {
                if (listener != null) {
                    listener.downloadProgress(progress);
                }
            }
        }
    }

    /**
     * Joins a running download or starts a new one. The listener may be null, since dispatch skips
     * null entries, and the context supplies both the cache path and the installer launch.
     */
    public static void downloadFile(final CreativeBean creativeBean, final DownLoadListener downLoadListener, final Context context) {
        Log.e("ll", "downloadFile start ");
        final Creative creative = creativeBean.getData().getCreative();
        // True means the listener now rides on an existing request, so no second request is made.
        if (updateCreative(creative, downLoadListener)) {
            Log.e("ll", "downloadFile 2 ");
            return;
        }
        // Final name is the package name with dots removed, an underscore, and the channel id, or
        // 0 when it is empty; for example, com.example.app with no channel becomes
        // comexampleapp_0.apk.
        String local_name = creative.getPackage_name().replace(".", "") + "_" + (TextUtils.isEmpty(creative.getChannel_id()) ? "0" : creative.getChannel_id())
                + ".apk";
        File apkFile = new File(customLocalStoragePath("apk", context) + local_name);
        // The download lands under a timestamp name and is renamed only on success, so a failed
        // download never occupies the final name.
        String tempName = System.currentTimeMillis() + ".apk";


        ++channel_id;
        GetRequest <File> request = OkGo.get(creative.getDownload_url());
        request.tag("");
        request.execute(new FileCallback(customLocalStoragePath("apk", context), tempName) {
            @Override
            public void onStart(Request <File, ? extends Request> request) {
                super.onStart(request);
                downLoadListenerOnStart(creative);
            }

            @Override
            public void onSuccess(Response <File> response) {
                // The rename must happen before install, because the installer is given the final
                // name.
                renameFile(response.body().getAbsolutePath(), response.body().getParent() + "/" + local_name);
                downLoadListenerOnFinish(creative);
                InstallUtil.install(context, response.body().getParent() + "/" + local_name);
                // Cleared last, because the listener dispatch above looks entries up by the same
                // key.
                clearCreative(creative);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response <File> response) {
                super.onError(response);
                downLoadListenerOnError(creative);
                // Clearing after the error dispatch lets a later call for this app and channel
                // start a new download.
                clearCreative(creative);
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // fraction runs from 0 to 1 and is passed on to the listeners unscaled.
                float progress_fraction = progress.fraction;
                Log.e("ll", "downloadFile downloadProgress  progress= " + progress_fraction);
                downLoadListenerDownloadProgress(creative, progress_fraction);
            }
        });
    }

    /**
     * Maps an OkGo Progress status to a display label and returns an empty string for any other
     * status. LOADING shows the speed divided by 1024 twice, so 3145728 becomes 3.0 before
     * Utils.format2 formats it.
     */
    static String getDownLoadStatusInfo(int status, long speed) {
        String downloadInfo = "";
        switch (status) {
            case Progress.WAITING:
                downloadInfo = "等待下载";
                break;
            case Progress.LOADING:
                downloadInfo = "正在下载(" + Utils.format2(speed / 1024.0 / 1024.0) + "MB/S)";
                break;
            case Progress.PAUSE:
                downloadInfo = "暂停";
                break;
            case Progress.ERROR:
                downloadInfo = "下载失败";
                break;
            case Progress.FINISH:
                downloadInfo = "下载完成";
                break;
        }
        return downloadInfo;
    }

    //通过手机路径创建一个保存文件的文件夹
    public static  String customLocalStoragePath(String folderName,  Context context){
        // Returns the external cache dir plus folderName with a trailing slash, so callers append
        // a file name directly, and creates any folder that is absent. Both static path fields are
        // overwritten on every call.
        mSDPath = context.getExternalCacheDir().getAbsolutePath();

        File mCacheFile = new File(mSDPath);

        mClassifyPath = mSDPath + "/" + folderName +"/";

        File mClassifyCacheFile = new File(mClassifyPath);

        if (!mCacheFile.exists()){//如果根文件夹不存在，创建一个，再在根文件里创建子文件夹
            mCacheFile.mkdirs();
            System.out.println("文件夹创建成功");
        }
        if (!mClassifyCacheFile.exists()){//根文件存在，创建子文件
            mClassifyCacheFile.mkdirs();
            System.out.println("文件夹创建成功");
        }

        return mClassifyPath;
    }
}
