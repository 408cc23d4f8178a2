/*
 * Wraps SmartRefreshLayout so that touch interception, and with it pull-to-refresh, stays off
 * until enableRefresh(true) is called. While it is off, every touch goes straight to the child
 * views.
 */
package com.ralvaro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MyRefreshLayout extends SmartRefreshLayout {

    private boolean needRefresh = false;//是否需要开启下拉刷新

    public MyRefreshLayout(Context context) {
        super(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableRefresh(boolean isRefresh){
        needRefresh = isRefresh;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // needRefresh starts false, so nothing is intercepted until enableRefresh turns it on.
        if (!needRefresh) {
            return false;//返回false会将事件交给子view处理
        }
        return super.onInterceptTouchEvent(ev);
    }
}
