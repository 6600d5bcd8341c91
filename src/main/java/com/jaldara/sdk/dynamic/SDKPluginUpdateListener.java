/*
 * Shows a plugin hot update's progress with the same dialog flow as the app download listener.
 * Progress ticks update one reused, non-cancelable dialog on the UI thread. A failure shows an
 * error dialog that is built once and finishes the activity when confirmed. Completion dismisses
 * the dialog and hands control to the controller to call the SDK plugin.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.Toast;

import com.jaldara.sdk.core.InnerController;

public class SDKPluginUpdateListener implements UpdateListener {
    private ProgressDialog updateProgressDialog;
    private Dialog updateErrorDialog;

    private Activity mainActivity;

    public SDKPluginUpdateListener(Activity activty) {
        this.mainActivity = activty;
    }

    /**
     * Unlike the app download listener there is no cancel button, and setCancelable(false) blocks
     * the back key, so the dialog stays until completion or an error.
     */
    private void showProgressDialog(String message, int precent) {
        if (updateProgressDialog == null) {
            updateProgressDialog = new ProgressDialog(mainActivity);
        }
        updateProgressDialog.setTitle("热更进度");
        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgressDialog.setIndeterminate(false);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setMessage(message);
        updateProgressDialog.setProgress(precent);
        updateProgressDialog.setMax(100);
        if (!updateProgressDialog.isShowing()) {
            updateProgressDialog.show();
        }
    }

    /**
     * Only a showing dialog is dismissed and released; a hidden one stays referenced and is reused
     * by the next call.
     */
    private void dismissProgressDialog() {
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
            updateProgressDialog = null;
        }
    }

    /**
     * Closes the progress dialog first, then shows the lazily built error dialog; confirming it
     * finishes the activity.
     */
    private void showErrorDialog() {
        dismissProgressDialog();
        if (updateErrorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle("错误提示");
            builder.setMessage("下载出错，请退出重试！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mainActivity.finish();
                }
            });

            updateErrorDialog = builder.create();
        }
        if (!updateErrorDialog.isShowing()) {
            updateErrorDialog.show();
        }
    }

    @Override
    public void onStart() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("准备下载更新...", 0);
            }
        });
    }

    @Override
    public void onProgress(long progress, long max) {
        // Same percentage math: 3145728 of 12582912 bytes gives 25; a max of 0 yields 0 or
        // Integer.MAX_VALUE after the cast.
        final int precent = (int) (progress / (double) max * 100);
        final String progressText = Formatter.formatFileSize(mainActivity, progress);
        final String sizeText = Formatter.formatFileSize(mainActivity, max);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("更新进度(" + progressText + "/" + sizeText + ")", precent);
            }
        });
    }

    @Override
    public void onError() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
            }
        });
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onComplete() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(mainActivity, "更新完成", Toast.LENGTH_SHORT).show();
                // Runs on the UI thread after the dialog is dismissed and the toast is posted.
                InnerController.getInstance().callSDKPlugin();
            }
        });
    }
}
