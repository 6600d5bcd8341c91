/*
 * Drives SDK startup and the calls made after it. init checks connectivity, then a pooled worker
 * loads config and either downloads a new core plugin package or goes straight to binding the
 * plugin's service. The binding targets the package stored at IOUtils.getDestPath.
 * serviceConnection marks the SDK ready, saves initJson and runs either auto-update or init on the
 * remote service. Login, logout, pay and gift-code requests reach that service only while isInit
 * is true. The static cancelUpdate flag, shared by stop and the download loop, lets a running
 * download be abandoned.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.jaldara.plugin.LPluginOpener;
import com.jaldara.plugin.manager.LApkManager;
import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.common.utils.StringManagerUtils;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.dynamic.SDKPluginUpdateListener;
import com.jaldara.sdk.dynamic.utils.HttpUtils;
import com.jaldara.sdk.dynamic.utils.IOUtils;
import com.jaldara.sdk.service.IMzwService;
import com.jaldara.sdk.service.MzwOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内部控制器
 */
public class InnerController {

    private static String TAG = InnerController.class.getSimpleName();

    /**
     * Remote interface assigned in onServiceConnected; it is only dereferenced behind isInit,
     * which is set right after the assignment.
     */
    private static IMzwService mzwService;
    /**
     * True from onServiceConnected until disconnection or unBindService; every forwarding method
     * checks it and does nothing at all when it is false, without invoking any callback.
     */
    private static boolean isInit;
    /**
     * Set once a bind request is issued, so unBindService unbinds at most once per bind.
     */
    private static boolean isBound;

    private List<String> outPackageNamePlugins;
    private List<String> outActivityNamePlugins;

    /**
     * Compared with 1 in isForce; when forced, declining the non-Wi-Fi update stops updates and
     * finishes the game activity instead of continuing with the current plugin.
     */
    private int force;
    /**
     * Download URL for the plugin package; when StringManagerUtils.isNull reports it empty, no
     * download happens and the locally stored or bundled plugin is bound.
     */
    private String updatePath;
    private Activity gameMainActivity;
    /**
     * When 1, a successful connection calls doUpdateAuto instead of doInit, and initCallback is
     * not invoked from the connection handler.
     */
    private int force_update;

    /**
     * If still empty when the service connects, init is reported as failed with code 0.
     */
    private String initJson = "";

    /**
     * Shared by stop, the download loop and the post-download branch; each download resets it to
     * false before starting.
     */
    private static AtomicBoolean cancelUpdate = new AtomicBoolean(false);
    /**
     * Cached pool that runs config loading and confirmed downloads off the UI thread.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private int mScreenorientation = MzwSdkController.ORIENTATION_VERTICAL;

    /**
     * Stored only when the network check passes; onServiceConnected uses it to report the init
     * outcome.
     */
    private MzwInitCallback initCallback;

    public String getInitJson() {
        return initJson;
    }

    public void setInitJson(String initJson) {
        this.initJson = initJson;
    }

    public boolean isForce() {
        return force == 1;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    public Activity getGameMainActivity() {
        return gameMainActivity;
    }

    public void setGameMainActivity(Activity mainActivity) {
        this.gameMainActivity = mainActivity;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public List<String> getOutPackageNamePlugins() {
        return outPackageNamePlugins;
    }

    public void setOutPackageNamePlugins(List<String> outPackageNamePlugins) {
        this.outPackageNamePlugins = outPackageNamePlugins;
    }

    public List<String> getOutActivityNamePlugins() {
        return outActivityNamePlugins;
    }

    public void setOutActivityNamePlugins(List<String> outActivityNamePlugins) {
        this.outActivityNamePlugins = outActivityNamePlugins;
    }

    private InnerController() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen once even across threads.
     */
    private static class InnerControllerHolder {
        private static final InnerController INSTANCE = new InnerController();
    }

    public static InnerController getInstance() {
        return InnerControllerHolder.INSTANCE;
    }

    /**
     * Stores the activity and orientation for the later steps. With no connected network the
     * callback gets code 0 at once and nothing else runs. Otherwise the config request is queued
     * and the final result arrives later through serviceConnection. A failed submission is
     * rethrown as RuntimeException.
     */
    public void init(Activity act, int screenOrientation, MzwInitCallback callback) {
        this.gameMainActivity = act;
        this.mScreenorientation = screenOrientation;
        if (isNetworkAvailable(act)) {
            try {
                this.initCallback = callback;
                executor.execute(new InitConfigRequestRunable());
            } catch (Throwable e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw init exception...");
                throw new RuntimeException(e);
            }
        } else {
            callback.onResult(0, "未检测到网络，请重试！");
        }
    }

    private void doUpdateAuto() {
        if (isInit) {
            try {
                mzwService.doUpdateAuto(initJson);
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doUpdateAuto exception...");
                e.printStackTrace();
            }
        }
    }

    private void doInit() {
        if (isInit) {
            try {
                mzwService.doInit(initJson, this.mScreenorientation);
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doInit exception...");
                e.printStackTrace();
            }
        }
    }

    /**
     * A failing remote call reports code 0 to the caller's callback; when isInit is false the
     * callback is never called.
     */
    public void doLogin(MzwLoignCallback callBack) {
        if (isInit) {
            try {
                mzwService.doLogin(callBack);
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doLogin exception...");
                e.printStackTrace();
                callBack.onResult(0, "mzw sdk login failed");
            }
        }
    }

    public void doLogout() {
        if (isInit) {
            try {
                mzwService.doLogout();
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doLogout exception...");
                e.printStackTrace();
            }
        }
    }

    public void doPay(MzwOrder order, MzwPayCallback callBack) {
        if (isInit) {
            try {
                mzwService.doPay(order, callBack);
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doPay exception...");
                e.printStackTrace();
                callBack.onResult(0, "mzw sdk pay failed");
            }
        }
    }

    public void doPostGiftCode(String code, MzwPostGiftCodeCallback callBack) {
        if (isInit) {
            try {
                mzwService.doPostGiftCode(code, callBack);
            } catch (RemoteException e) {
                Log.i("MZW_LOG_TAG", TAG + " mzw doPostGiftCode exception...");
                e.printStackTrace();
                callBack.onResult(0, "mzw sdk gift code failed");
            }
        }
    }

    /**
     * Unbinding also clears isInit, so later calls are ignored until a new init connects again.
     */
    public void destory() {
        unBindService();
    }

    private class InitConfigRequestRunable implements Runnable {

        @Override
        public void run() {
            // Config is loaded synchronously on this worker before the update decision below.
            HttpUtils.loadConfig(gameMainActivity);
            // 有更新地址时，测试应用或非调试模式下走插件更新
            if (!StringManagerUtils.isNull(updatePath) && (MzwSDKManagerUtils.getAppKey(gameMainActivity).equals("YOUR_TEST_APP_KEY")
                            || !MzwSDKManagerUtils.isDebug(gameMainActivity))) {
                updateSDKPlugin();
            } else {
                // No download here: the plugin at the dest path, copied from the bundle if needed,
                // is bound directly.
                callSDKPlugin();
            }
        }
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only a CONNECTED active network counts; a network still connecting, or no active network
        // (null info), gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.getState() == NetworkInfo.State.CONNECTED);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // Losing the connection turns all forwarding calls into no-ops; isBound stays true, so
            // destory still unbinds.
            isInit = false;
            Log.i("MZW_LOG_TAG", TAG + " client service disconnected...");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mzwService = IMzwService.Stub.asInterface(service);
            isInit = true;
            Log.i("MZW_LOG_TAG", TAG + " client service connected...");
            // An empty initJson counts as failed init even though the service itself is connected.
            if (TextUtils.isEmpty(initJson)) {
                if (initCallback != null) {
                    initCallback.onResult(0, "mzw sdk init failed");
                }
            } else {
                // Config is written to its save path before either branch runs.
                String path = FileManagerUtils.getInitConfigSavePath(gameMainActivity);
                FileManagerUtils.writeFile(path, initJson);
                // Force-update mode hands control to the service's auto-update and leaves
                // initCallback unanswered here; otherwise init runs and success is reported with
                // code 1.
                if (getForce_update() == 1) {
                    doUpdateAuto();
                } else {
                    doInit();
                    if (initCallback != null) {
                        initCallback.onResult(1, "mzw sdk init success");
                    }
                }
            }
        }
    };

    /**
     * Binds the service class inside the plugin package at the dest path, with the intent
     * restricted to the host package. isBound is set right after the request, whether or not a
     * connection ever arrives.
     */
    private void bindService() {
        Intent intent = new Intent();
        intent.setAction("com.jaldara.sdk.service.MzwService");
        intent.setPackage(gameMainActivity.getPackageName());

        String apkSavePath = IOUtils.getDestPath(gameMainActivity);

        LPluginOpener.bindService(gameMainActivity, apkSavePath, "com.jaldara.sdk.service.MzwService", intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    private void unBindService() {
        if (isBound) {
            LPluginOpener.unBindService(gameMainActivity, serviceConnection);
            isBound = false;
            isInit = false;
        }
    }

    /**
     * Shown on the UI thread when an update exists but Wi-Fi is off. Confirming downloads on the
     * executor. Declining either stops and finishes the activity (forced update) or binds the
     * current plugin. The dialog is not cancelable, so one of the two buttons must be chosen.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(gameMainActivity);
        builder.setTitle("热更提示");
        builder.setMessage("有部分内容需要更新，当前为非WIFI网络，是否确认更新？");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                executor.execute(new DownloadPluginRunable());
            }
        });
        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isForce()) {
                    stop();
                    dialog.dismiss();
                    gameMainActivity.finish();
                } else {
                    callSDKPlugin();
                }
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Copies the bundled core to the dest path when none exists there or when the bundled version
     * is higher. For example, assets 5 against SDK 4 copies, while 4 against 4 keeps the existing
     * file. Then binds the service.
     */
    public void callSDKPlugin() {
        String dest = IOUtils.getDestPath(gameMainActivity);
        File f = new File(dest);
        int assetsVersion = MzwSDKManagerUtils.getAssetsVersion(gameMainActivity);
        int sdkVersion = MzwSDKManagerUtils.getSDKVersion(gameMainActivity);
        if (!f.exists() || assetsVersion > sdkVersion) {
            IOUtils.copyCore(gameMainActivity);
        }
        bindService();
    }

    /**
     * On Wi-Fi the download runs on the calling thread, the config worker. Otherwise the dialog is
     * posted to the UI thread, and the button chosen there continues the flow.
     */
    public void updateSDKPlugin() {
        if (HttpUtils.isWifiEnable(gameMainActivity)) {
            downloadPluginFile(new SDKPluginUpdateListener(gameMainActivity));
        } else {
            gameMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog();
                }
            });
        }
    }

    /**
     * Only raises the flag. The download loop notices it between reads, and the later branch then
     * reports onStop instead of installing.
     */
    public static void stop() {
        cancelUpdate.set(true);
    }

    /**
     * Streams updatePath into a temp file and copies it over the dest path only when no error
     * occurred and no cancel was requested, then clears LApkManager's cached package. With a
     * listener, callbacks run onStart, onProgress per chunk, then one of onError, onStop or
     * onComplete.
     */
    private void downloadPluginFile(SDKPluginUpdateListener updateListener) {
        cancelUpdate.set(false);
        if (null != updateListener) {
            updateListener.onStart();
        }

        boolean hasError = false;
        InputStream is = null;
        FileOutputStream fos = null;
        String tempPath = IOUtils.getTempPath(gameMainActivity);
        String dest = IOUtils.getDestPath(gameMainActivity);
        try {
            URL url = new URL(updatePath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length, so total passed to
            // onProgress can be -1.
            long total = conn.getContentLength();
            fos = new FileOutputStream(tempPath);
            long progress = 0;
            byte[] buffer = new byte[1024];
            int len = 0;
            // Cancel is checked before each read of up to 1024 bytes, so a stop takes effect
            // within one chunk; a 3000-byte body read in full chunks reports progress 1024, 2048,
            // 3000.
            while (!cancelUpdate.get() && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                progress += len;
                if (null != updateListener && !cancelUpdate.get()) {
                    updateListener.onProgress(progress, total);
                }
            }
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
        } finally {
            // Both streams are closed before the result is judged, so the temp file is fully
            // flushed before any copy.
            IOUtils.closeCloseable(fos);
            IOUtils.closeCloseable(is);
        }
        if (null != updateListener && hasError) {
            updateListener.onError();
        } else {
            try {
                if (cancelUpdate.get()) {
                    if (null != updateListener) {
                        updateListener.onStop();
                    }
                } else {
                    // Only a finished, uncancelled download replaces the plugin at dest.
                    IOUtils.writeToFile(tempPath, dest);
                    LApkManager.clearApk();
                    if (null != updateListener) {
                        updateListener.onComplete();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (null != updateListener) {
                    updateListener.onError();
                }
            }
        }
    }

    /**
     * Queued by the dialog's confirm button, so the blocking download runs on the pool rather than
     * the UI thread.
     */
    private class DownloadPluginRunable implements Runnable {

        @Override
        public void run() {
            downloadPluginFile(new SDKPluginUpdateListener(gameMainActivity));
        }
    }
}
