/*
 * Binder stub the core reports pay results through; the game implements only onResult.
 */
package com.jaldara.sdk.core.callback;

import com.jaldara.sdk.service.IMzwPayCallback;

public abstract class MzwPayCallback extends IMzwPayCallback.Stub {
    @Override
    public abstract void onResult(int code, String message);
}
