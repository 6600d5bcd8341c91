/*
 * Walks once through a game's whole use of the SDK and prints each answer: init, login, a pay
 * order, a gift code, then logout and destory. Every call needs the successful init before it, and
 * destory comes last because later calls do nothing.
 */
package com.jaldara.sdk.example;

import com.jaldara.sdk.core.GameTestBase;
import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

import org.junit.Test;

/**
 * Example game, run under Robolectric (the Android host here) against the stand-ins in stubs/:
 * GameTestBase makes the game's Activity on a connected device, starts the server stand-in and writes
 * data/.systemhost. Not one of the tests: README.md tells how to run it.
 */
public class ExampleGame extends GameTestBase {

    @Test
    public void play() throws Exception {
        MzwSdkController sdk = MzwSdkController.getInstance();
        // initAndWait idles the main looper until init answers; the later calls answer without
        // waiting.
        System.out.println("init: " + initAndWait());

        sdk.doLogin(new MzwLoignCallback() {
            @Override
            public void onResult(int code, String message) {
                System.out.println("login: " + code + " " + message);
            }
        });

        MzwOrder order = new MzwOrder();
        order.setOrderId("order-1001");
        order.setProductName("60 钻石");
        // 600 in cents, per MzwOrder.
        order.setMoney(600);
        sdk.doPay(order, new MzwPayCallback() {
            @Override
            public void onResult(int code, String message) {
                System.out.println("pay: " + code + " " + message);
            }
        });

        sdk.doPostGiftCode("WELCOME2026", new MzwPostGiftCodeCallback() {
            @Override
            public void onResult(int code, String message) {
                System.out.println("gift code: " + code + " " + message);
            }
        });

        // Logout has no callback. destory unbinds the core, and stopGame calls it again after
        // this.
        sdk.doLogout();
        sdk.destory();
        System.out.println("logout and destory done");
    }
}
