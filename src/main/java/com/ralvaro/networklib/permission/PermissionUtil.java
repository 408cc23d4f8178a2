/*
 * Requests storage read/write and phone-state permissions through RxPermissions and maps the
 * combined result onto a success or denied callback.
 */
package com.ralvaro.networklib.permission;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

public class PermissionUtil {

    public interface OnPermissionRequestListener {
        void success();
        void denied();
    }

    public static void requestIOPermission(FragmentActivity activity, final OnPermissionRequestListener listener) {
        RxPermissions mRxPermissions = new RxPermissions(activity);
        // requestEachCombined merges the three results into one Permission, so granted is true
        // only when all three are granted; any denial calls denied().
        mRxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        listener.success();
                    } else {
                        listener.denied();
                    }
                });
    }

}
