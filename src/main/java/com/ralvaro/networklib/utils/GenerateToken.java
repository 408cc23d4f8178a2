/*
 * Builds a request signature. It appends version=v2 to an &-separated parameter string, sorts the
 * pairs, rejoins them each followed by &, appends key=<key> and returns the lowercase MD5.
 */
package com.ralvaro.networklib.utils;

import com.ralvaro.common.utils.Loge;
import com.ralvaro.common.utils.MD5Util;

/**
 * 获取签名
 */

public class GenerateToken {
    private static final String key = "YOUR_SIGN_KEY";
    private static final String version = "v2";


    public static String getToken(String params){
        params += "&version=" + version;
        String[] arr = params.split("&");

        int len = arr.length;
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                String temp;
                // Pairwise swap sort into ascending String order; for example, c=1&a=2 becomes
                // a=2&c=1&version=v2& before the key is added.
                if (arr[i].compareTo(arr[j]) > 0) {
                    temp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = temp;
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        for (String anArr : arr) {
            sb.append(anArr).append("&");
        }
        String value = sb.toString();
        Loge.Companion.out("value = " + value);
        value += "key=" + key;
        return MD5Util.MD5LowerCase(value).toLowerCase();
    }

}
