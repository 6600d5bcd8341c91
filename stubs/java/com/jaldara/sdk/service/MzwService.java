/*
 * STAND-IN for the SDK core plugin (its sign-in and billing service), which cannot be had here.
 * A plain Service whose binder implements IMzwService: it records init, update and logout, answers
 * login with a stand-in account, pay always unpaid and a gift code as not redeemed.
 * Robolectric cannot run dex, so it sits on the test class path and the plugin class loader finds it
 * through its parent.
 */
package com.jaldara.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class MzwService extends Service {

    /** the service that was created last, for the game's tests to look at */
    public static volatile MzwService created;

    public volatile String initJson;
    public volatile int screenOrientation;
    public volatile String updateJson;
    public volatile boolean loggedOut;
    public volatile MzwOrder order;
    public volatile String giftCode;
    public volatile boolean destroyed;

    private final IMzwService.Stub binder = new IMzwService.Stub() {
        @Override
        public void doInit(String json, int orientation) {
            initJson = json;
            screenOrientation = orientation;
        }

        @Override
        public void doUpdateAuto(String json) {
            updateJson = json;
        }

        @Override
        public void doLogin(IMzwLoignCallback callBack) throws RemoteException {
            callBack.onResult(1, "stand-in account of " + getPackageName());
        }

        @Override
        public void doLogout() {
            loggedOut = true;
        }

        @Override
        public void doPay(MzwOrder mzwOrder, IMzwPayCallback callBack) throws RemoteException {
            order = mzwOrder;
            callBack.onResult(0, "order " + mzwOrder.getOrderId() + " unpaid");
        }

        @Override
        public void doPostGiftCode(String code, IMzwPostGiftCodeCallback callBack) throws RemoteException {
            giftCode = code;
            callBack.onResult(0, "gift code " + code + " not redeemed");
        }
    };

    @Override
    public void onCreate() {
        created = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }
}
