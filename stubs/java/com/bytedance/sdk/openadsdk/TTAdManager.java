/*
 * Stand-in for the Pangle ads SDK's TTAdManager, which no registry here serves.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
