/*
 * Stand-in for OkGo's Progress, which no registry here serves.
 */
package com.lzy.okgo.model;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public int status = NONE;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;

    public Progress copy() {
        Progress copy = new Progress();
        copy.status = status;
        copy.totalSize = totalSize;
        copy.currentSize = currentSize;
        // Only copies get a fraction. OkGo's own Progress also keeps speed, url and file names.
        copy.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
        return copy;
    }
}
