/*
 * Tests MzwSdkController's game-facing calls against SdkServer and the MzwService core it binds.
 * Init copies the bundled version 2 core unless a newer one is installed, saves the server's
 * config beside it, and binds the core with that config and the orientation. It answers on the
 * main thread. Login, logout, pay and gift codes reach the core through the binding, and after
 * destory they go nowhere.
 */
package com.jaldara.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;
import com.jaldara.sdk.service.MzwService;

import org.junit.Test;
public class MzwSdkControllerTest extends GameTestBase {

    private final MzwSdkController sdk = MzwSdkController.getInstance();

    private final MzwLoignCallback loginCallback = new MzwLoignCallback() {
        @Override
        public void onResult(int code, String message) {
            results.add(code + " " + message);
        }
    };

    @Test
    public void initCopiesBundledCoreBindsItAndAnswersOnMainThread() throws Exception {
        boolean[] onMainThread = new boolean[1];
        // Records the thread the callback ran on, read after await has idled the main looper.
        sdk.init(activity, MzwSdkController.ORIENTATION_HORIZONTAL, (code, message) -> {
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            results.add(code + " " + message);
        });
        await(() -> !results.isEmpty());

        assertEquals("1 mzw sdk init success", results.get(0));
        assertTrue(onMainThread[0]);
        assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));
        assertEquals(CONFIG, FileManagerUtils.readFile(FileManagerUtils.getInitConfigSavePath(activity)));
        assertEquals(CONFIG, MzwService.created.initJson);
        assertEquals(MzwSdkController.ORIENTATION_HORIZONTAL, MzwService.created.screenOrientation);
        String query = server.lastQuery;
        // The query carries the general params, flag=simplify and the 32-digit MD5 key. sdkversion
        // is 2 because only the bundled core exists when init asks.
        assertTrue(query, query.contains("appkey=YOUR_APP_KEY") && query.contains("packagename=com.jaldara.sdk")
                && query.contains("sdkversion=2") && query.contains("flag=simplify") && query.matches(".*key=[0-9a-f]{32}.*"));
    }

    @Test
    public void bundledCoreReplacesAnOlderInstalledOneButNotANewer() throws Exception {
        // Version 1 is older than the bundled 2, so init replaces it; version 9 later is newer and
        // is kept.
        installCore(1);
        assertEquals("1 mzw sdk init success", initAndWait());
        assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));

        sdk.destory();
        results.clear();
        installCore(9);
        assertEquals("1 mzw sdk init success", initAndWait());
        assertEquals(9, MzwSDKManagerUtils.getSDKVersion(activity));
    }

    @Test
    public void initWithoutNetworkAnswersAtOnce() {
        // With no active network, init answers synchronously without binding, so no await is
        // needed and no core is created.
        connectivity.setActiveNetworkInfo(null);
        sdk.init(activity, MzwSdkController.ORIENTATION_VERTICAL, initCallback);
        assertEquals("0 未检测到网络，请重试！", last());
        assertNull(MzwService.created);
    }

    @Test
    public void initFailsWhenTheServerIsDown() throws Exception {
        // A stopped server gives the failure code 0.
        server.stop();
        assertEquals("0 mzw sdk init failed", initAndWait());
    }

    @Test
    public void initFailsOnAnEmptyAnswer() throws Exception {
        // An empty body fails init just as a stopped server does.
        server.setConfig("");
        assertEquals("0 mzw sdk init failed", initAndWait());
    }

    @Test
    public void loginIsAnsweredByTheCore() throws Exception {
        initAndWait();
        sdk.doLogin(loginCallback);
        // Login answers through the binding before doLogin returns, so last() is read without
        // await.
        assertEquals("1 stand-in account of com.jaldara.sdk", last());
    }

    @Test
    public void logoutReachesTheCore() throws Exception {
        initAndWait();
        sdk.doLogout();
        assertTrue(MzwService.created.loggedOut);
    }

    @Test
    public void payReachesTheCoreAndStaysUnpaid() throws Exception {
        initAndWait();
        MzwOrder order = new MzwOrder();
        order.setOrderId("game-order-7");
        // 600 cents in MzwOrder's unit; the core leaves the order unpaid and answers 0.
        order.setMoney(600);
        sdk.doPay(order, new MzwPayCallback() {
            @Override
            public void onResult(int code, String message) {
                results.add(code + " " + message);
            }
        });
        assertEquals("game-order-7", MzwService.created.order.getOrderId());
        assertEquals("0 order game-order-7 unpaid", last());
    }

    @Test
    public void giftCodeReachesTheCore() throws Exception {
        initAndWait();
        sdk.doPostGiftCode("GIFT-42", new MzwPostGiftCodeCallback() {
            @Override
            public void onResult(int code, String message) {
                results.add(code + " " + message);
            }
        });
        assertEquals("GIFT-42", MzwService.created.giftCode);
        assertEquals("0 gift code GIFT-42 not redeemed", last());
    }

    @Test
    public void destoryUnbindsTheCoreAndLaterCallsDoNothing() throws Exception {
        initAndWait();
        MzwService core = MzwService.created;
        sdk.destory();
        // destory unbinds, which calls onDestroy on the core instance.
        assertTrue(core.destroyed);

        sdk.doLogout();
        sdk.doLogin(loginCallback);
        assertFalse(core.loggedOut);
        // Only init's result: login after destory gets no answer.
        assertEquals(1, results.size());
    }
}
