/*
 * Binder stub the core calls back through; the game implements only onResult.
 */
package com.jaldara.sdk.core.callback;

import com.jaldara.sdk.service.IMzwLoignCallback;

public abstract class MzwLoignCallback extends IMzwLoignCallback.Stub {
    @Override
    public abstract void onResult(int code, String message);
}
