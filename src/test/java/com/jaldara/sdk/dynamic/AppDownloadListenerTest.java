/*
 * Tests the dialogs AppDownloadListener shows while a game update package downloads, driving its
 * UpdateListener methods directly. Progress shows in a ProgressDialog whose cancel button finishes
 * the game. Completion opens the installer on a content URI served by AppDownloadProvider. An
 * error shows a dialog titled 错误提示 whose button finishes the game. The listener posts its UI work,
 * so each step idles the main looper before checking.
 */
package com.jaldara.sdk.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jaldara.sdk.common.utils.FileManagerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadListenerTest {

    private Activity activity;
    private AppDownloadListener listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new AppDownloadListener(activity);
    }

    @Test
    public void cancellingTheDownloadFinishesTheGame() {
        listener.onStart();
        // 512 of 1024 shows as 50, so the dialog counts in percent.
        listener.onProgress(512, 1024);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(50, dialog.getProgress());

        // The negative button dismisses the dialog and finishes the Activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCompleteDownloadOpensTheInstaller() throws Exception {
        // The provider serves only this path, so these bytes must come back through the intent's
        // URI.
        FileOutputStream apk = new FileOutputStream(FileManagerUtils.getAppDownloadPath(activity));
        apk.write("apk".getBytes("UTF-8"));
        apk.close();
        listener.onStart();
        listener.onComplete();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // the installer gets a content URI that it may read, not a file URI
        assertEquals("content", intent.getData().getScheme());
        // Without the read grant the installer could not open the provider's URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads through the content resolver, which reaches AppDownloadProvider.openFile.
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getContentResolver().openInputStream(intent.getData()), "UTF-8"));
        assertEquals("apk", reader.readLine());
        reader.close();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Completion also closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndFinishesTheGame() {
        listener.onStart();
        listener.onError();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误提示", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
