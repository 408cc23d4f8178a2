/*
 * Stand-in for the Pangle ads SDK's TTAdSdk, which no registry here serves: hands out the
 * ad manager.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
