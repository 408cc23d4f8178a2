package com.ralvaro.networklib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ralvaro.common.utils.SpUtil;

import java.io.File;
import java.util.List;

public class InstallUtil {
    /**
     * Request code for the unknown-sources settings screen started in startInstallO; its result
     * arrives in that Activity's onActivityResult.
     */
    public static final int INSTALL_CODE_Q = 4883;

    private InstallUtil() {
    }

    /**
     * check app is installed
     *
     * @param context     context
     * @param packageName packageName
     * @return true or false
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // An app counts as installed only if it has a launch Intent, so an installed package with
        // no launcher entry reports false.
        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (localIntent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * install app
     *
     * @param context
     * @param path
     */
    public static void install(Context context, String path) {
        // O and later go through the permission check, N through FileProvider, and older versions
        // use a raw file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstallO(context, path);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startInstallN(context, path);
        } else {
            startInstall(context, path);
        }
    }


    /**
     * Unlike install, the O branch here skips the permission check and returns the same Intent as
     * N.
     */
    public static Intent getInstallIntent(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getInstallOIntent(context, path);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getInstallN(context, path);
        } else {
            return getInstall(context, path);
        }
    }

    /**
     * NEW_TASK lets this start from a non-Activity context.
     */
    private static void startInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent getInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void startInstallN(Context context, String path) {
        // The authority must match a FileProvider declared as <package>.ADProvider, and the path
        // must fall under its configured roots, or getUriForFile throws IllegalArgumentException.
        Uri data = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".ADProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this grant the installer cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static Intent getInstallN(Context context, String path) {
        Uri data = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".ADProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }

    private static void startInstallO(Context context, String path) {
        Log.e("ll", "startInstallO Start mPath=" + path);
        // canRequestPackageInstalls reports whether the user allowed this app to install packages;
        // when it does, the N path runs directly.
        boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        if (!hasInstallPermission) {
            // Only an Activity can show the dialog and receive a result, so other contexts open
            // settings directly with NEW_TASK and get no result.
            if (context instanceof Activity) {
                Log.e("ll", "startInstallO 1 instanceof Activity");
                try {
                    final Activity mAct = (Activity) context;
                    final String mPath = path;
                    AlertDialog alertDialog = new AlertDialog.Builder(mAct)
                            .setCancelable(false)
                            .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    mIntent.setData(Uri.fromParts("package", mAct.getPackageName(), null));
                                    // The path is stored before settings opens; this class never
                                    // reads it back.
                                    new SpUtil(mAct).setStringValue("startInstallO", mPath);
                                    mAct.startActivityForResult(mIntent, INSTALL_CODE_Q);
                                }
                            }).show();
                } catch (Exception e) {
                    // Any exception while building or showing the dialog is logged, and the
                    // install does not proceed.
                    e.printStackTrace();
                    Log.e("ll", "startInstallO failed");
                }

            } else {
                Log.e("ll", "startInstallO not instanceof Activity");
                Intent mIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new SpUtil(context).setStringValue("startInstallO", path);
                context.startActivity(mIntent);
            }
        } else {
            startInstallN(context, path);
        }
    }

    private static Intent getInstallOIntent(Context context, String path) {
        return getInstallN(context, path);
    }

    /**
     * Prefers the launcher activity found by getAppOpenIntentByPackageName and falls back to the
     * package's launch Intent; if both are null, nothing starts.
     */
    public static void start(Context context, String packageName) {
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Queries every launcher activity on the device and takes the first whose package matches.
     * Returns null when none matches, otherwise an explicit Intent with NEW_TASK and
     * RESET_TASK_IF_NEEDED.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String pkgName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List <ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(pkgName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(pkgName, mainAct));
        return intent;
    }

    /**
     * Returns the given context when it already belongs to packageName, a context for the other
     * package with its code included, or null when that package is not found.
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = context;
        if (!context.getPackageName().equals(packageName)) {
            try {
                pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                pkgContext = null;
            }
        }
        return pkgContext;
    }
}
