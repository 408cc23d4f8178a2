/*
 * Stand-in for Android_CN_OAID's DeviceID, which no registry here serves: a client id made once
 * for the install, kept in the app's preferences, and handed out as its MD5.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public final class DeviceID {
    private static String clientId;

    private DeviceID() {
    }

    public static void register(Application application) {
        SharedPreferences sp = application.getSharedPreferences("oaid", Application.MODE_PRIVATE);
        clientId = sp.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            sp.edit().putString("client_id", clientId).apply();
        }
    }

    public static String getClientIdMD5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(clientId.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
