/*
 * Tests drive AppDownloadListener through onStart and onProgress, then onComplete or onError.
 */
package com.jaldara.sdk.dynamic;

/**
 * 下载进度监听
 */
public interface UpdateListener {
    void onStart();

    void onProgress(long progress, long max);

    void onError();

    void onStop();

    void onComplete();
}
