/*
 * Binder stub the core reports gift code results through; the game implements only onResult.
 */
package com.jaldara.sdk.core.callback;

import com.jaldara.sdk.service.IMzwPostGiftCodeCallback;

public abstract class MzwPostGiftCodeCallback extends IMzwPostGiftCodeCallback.Stub {
    @Override
    public abstract void onResult(int code, String message);
}
