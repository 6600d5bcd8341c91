/*
 * Tests the core update offered by the server config. With an updatePath, init downloads the
 * version 5 core from SdkServer, installs it and has LApkManager load it afresh. On Wi-Fi this
 * happens at once; on mobile data only after a dialog titled 热更提示. Without a download the bundled
 * version 2 stays installed, which the tests check through the installed jar's Version-Code. A
 * refused forced update, or a failed download, finishes the Activity and never answers init.
 */
package com.jaldara.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import com.jaldara.plugin.manager.LApkManager;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.dynamic.utils.IOUtils;
import com.jaldara.sdk.service.MzwService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HotUpdateTest extends GameTestBase {

    private void offerUpdate(int force) throws Exception {
        // force 1 makes refusing the update end the game, and 0 lets init go on with the bundled
        // core. The URL points at the server's own jar.
        server.setConfig("{\"force\":" + force + ",\"updatePath\":\"" + server.host() + "/core/mzw.jar\"}");
        server.setPlugin(coreJar(5));
    }

    private AlertDialog awaitDialog(String title) throws InterruptedException {
        // Matches on the title because other dialogs, such as the progress dialog, may be the
        // latest one first.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog askOnMobileData(int force) throws Exception {
        offerUpdate(force);
        // Set before init, which reads the network type when deciding whether to ask.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MzwSdkController.getInstance().init(activity, MzwSdkController.ORIENTATION_VERTICAL, initCallback);
        return awaitDialog("热更提示");
    }

    @Test
    public void onWifiTheNewCoreIsDownloadedInstalledAndLoadedAfresh() throws Exception {
        offerUpdate(0);
        // Taken before init so that assertNotSame can show the cached loader was cleared and a new
        // one built for the replaced file.
        ClassLoader before = LApkManager.getClassLoader(activity, IOUtils.getDestPath(activity));

        assertEquals("1 mzw sdk init success", initAndWait());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
        assertEquals(5, MzwSDKManagerUtils.getSDKVersion(activity));
        assertNotSame(before, LApkManager.getClassLoader(activity, IOUtils.getDestPath(activity)));
    }

    @Test
    public void aDebugBuildTakesTheUpdateOnlyWithTheTestAppKey() throws Exception {
        offerUpdate(0);
        // Debuggable with the default key keeps the core at 2; only after the meta-data key
        // becomes YOUR_TEST_APP_KEY does it reach 5.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("1 mzw sdk init success", initAndWait());
        assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));

        // Destroy and clear so the second init starts from nothing, like a second launch.
        MzwSdkController.getInstance().destory();
        results.clear();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(MzwSDKManagerUtils.APP_KEY, "YOUR_TEST_APP_KEY");
        assertEquals("1 mzw sdk init success", initAndWait());
        assertEquals(5, MzwSDKManagerUtils.getSDKVersion(activity));
    }

    @Test
    public void onMobileDataTheGameIsAskedFirst() throws Exception {
        askOnMobileData(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !results.isEmpty());
        assertEquals("1 mzw sdk init success", last());
        assertEquals(5, MzwSDKManagerUtils.getSDKVersion(activity));
    }

    @Test
    public void quittingAnOptionalUpdateGoesOnWithTheBundledCore() throws Exception {
        askOnMobileData(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !results.isEmpty());
        assertEquals("1 mzw sdk init success", last());
        assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));
    }

    @Test
    public void quittingAForcedUpdateFinishesTheGame() throws Exception {
        askOnMobileData(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing);
        // No init result: the game ends before the SDK answers.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndFinishesTheGame() throws Exception {
        offerUpdate(0);
        // No plugin bytes on the server, so the download fails.
        server.setPlugin(null);
        MzwSdkController.getInstance().init(activity, MzwSdkController.ORIENTATION_VERTICAL, initCallback);

        awaitDialog("错误提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertTrue(results.isEmpty());
    }

    @Test
    public void aForcedAppUpdateIsHandedToTheCore() throws Exception {
        // An app update with force_update 1 is passed on whole: the core gets this answer as
        // updateJson, and initJson stays null.
        String config = "{\"force\":0,\"needupdate\":{\"force_update\":1}}";
        server.setConfig(config);
        MzwSdkController.getInstance().init(activity, MzwSdkController.ORIENTATION_VERTICAL, initCallback);

        await(() -> MzwService.created != null && MzwService.created.updateJson != null);
        assertEquals(config, MzwService.created.updateJson);
        assertNull(MzwService.created.initJson);
    }
}
