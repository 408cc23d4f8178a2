/*
 * Stand-in for the Pangle ads SDK's TTNativeExpressAd, which no registry here serves: render()
 * answers with one solid placeholder view of the slot's size.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    /**
     * The interval is ignored here, whereas in the Pangle SDK it sets how often a carousel banner
     * switches ads.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Renders on the main thread after the caller has set its listener. */
    public void render() {
        TTAdNative.MAIN.post(() -> {
            if (listener == null) return;
            float density = context.getResources().getDisplayMetrics().density;
            View view = new View(context);
            view.setBackgroundColor(Color.parseColor("#FF8A65"));
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    adSlot.expressWidth > 0 ? (int) (adSlot.expressWidth * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    adSlot.expressHeight > 0 ? (int) (adSlot.expressHeight * density) : (int) (120 * density)));
            listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
            listener.onAdShow(view, 1);
        });
    }

    public void destroy() {
        listener = null;
    }
}
