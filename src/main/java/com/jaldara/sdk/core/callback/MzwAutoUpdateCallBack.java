/*
 * Binder stub base for the auto-update callback; subclasses receive the new version code and a
 * message.
 */
package com.jaldara.sdk.core.callback;

import com.jaldara.sdk.service.IMzwAutoUpdateCallBack;

public abstract class MzwAutoUpdateCallBack extends IMzwAutoUpdateCallBack.Stub {
    @Override
    public abstract void onResult(int newVersionCode, String message);
}
