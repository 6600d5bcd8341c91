/*
 * Turns download events for an app package into UI. Each callback hops to the activity's UI
 * thread, where one reused progress dialog is shown or updated, an error dialog replaces it on
 * failure, and on completion an install intent is launched. The two dialog fields are shared state
 * touched only on the UI thread, so the callbacks may arrive from any thread. Cancelling the
 * download or confirming the error finishes the activity.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.core.InnerController;

import java.io.File;

public class AppDownloadListener implements UpdateListener {
    /**
     * Created lazily on first show and set back to null on dismiss, so a later onStart builds a
     * fresh dialog.
     */
    private ProgressDialog updateProgressDialog;
    private Dialog updateErrorDialog;

    private Activity mainActivity;

    public AppDownloadListener(Activity activty) {
        this.mainActivity = activty;
    }

    /**
     * Each tick reapplies the whole configuration and only calls show when the dialog isn't
     * already visible, so repeated calls update it in place; precent is on a 0–100 scale matching
     * setMax(100).
     */
    private void showProgressDialog(String message, int precent) {
        if (updateProgressDialog == null) {
            updateProgressDialog = new ProgressDialog(mainActivity);
        }
        updateProgressDialog.setTitle("下载进度");
        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgressDialog.setIndeterminate(false);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setMessage(message);
        updateProgressDialog.setProgress(precent);
        updateProgressDialog.setMax(100);
        // Cancel stops the download through the controller, closes the dialog, tells the user to
        // continue next time, and finishes the activity.
        updateProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InnerController.stop();
                dismissProgressDialog();
                Toast.makeText(mainActivity, "已取消下载，请下次继续下载！", Toast.LENGTH_SHORT).show();
                mainActivity.finish();
            }
        });
        if (!updateProgressDialog.isShowing()) {
            updateProgressDialog.show();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was created but is
     * hidden is kept for reuse.
     */
    private void dismissProgressDialog() {
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
            updateProgressDialog = null;
        }
    }

    /**
     * The error dialog is built once and kept, so repeated errors reuse it; the progress dialog is
     * closed first so the two don't stack.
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
                showProgressDialog("准备下载...", 0);
            }
        });
    }

    @Override
    public void onProgress(long progress, long max) {
        // Example: 512000 of 2048000 bytes gives 0.25 × 100 = 25. With max 0 the double division
        // gives NaN when progress is 0 (cast to 0) or Infinity otherwise (cast to
        // Integer.MAX_VALUE).
        final int precent = (int) (progress / (double) max * 100);
        // Sizes are formatted on the calling thread and captured as finals for the runnable.
        final String progressText = Formatter.formatFileSize(mainActivity, progress);
        final String sizeText = Formatter.formatFileSize(mainActivity, max);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("下载进度(" + progressText + "/" + sizeText + ")", precent);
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
                Toast.makeText(mainActivity, "下载完成，跳转安装！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("content://" + mainActivity.getPackageName() + ".download/" + new File(FileManagerUtils.getAppDownloadPath(mainActivity)).getName()), "application/vnd.android.package-archive");
                // The read grant lets the installer that handles the intent open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(intent);
            }
        });
    }
}
