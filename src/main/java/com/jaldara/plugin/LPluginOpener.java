/*
 * Runs a Service class from a plugin file inside the caller's own process instead of through the
 * system. The class comes from LApkManager's loader for that file. It is instantiated, given the
 * caller's context as its base, and driven through onCreate and onBind by hand. Both maps are
 * keyed by the game's ServiceConnection, so unBindService can call onUnbind with that bind's own
 * Intent and then onDestroy. Every access to the maps holds the class lock.
 */
package com.jaldara.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jaldara.plugin.manager.LApkManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 从插件文件中启动并绑定服务
 */
public class LPluginOpener {

    private static final Map<ServiceConnection, Service> services = new HashMap<ServiceConnection, Service>();
    private static final Map<ServiceConnection, Intent> intents = new HashMap<ServiceConnection, Intent>();

    public static synchronized void bindService(final Context context, String apkPath, final String serviceName, Intent intent, final ServiceConnection conn, int flags) {
        try {
            Class<?> clazz = LApkManager.getClassLoader(context, apkPath).loadClass(serviceName);
            final Service service = (Service) clazz.newInstance();
            // attachBaseContext is protected, so reflection is how the new Service gets its base
            // context before onCreate. Without it, the service's Context calls would have nothing
            // to delegate to.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(service, context);
            service.onCreate();
            final IBinder binder = service.onBind(intent);
            services.put(conn, service);
            intents.put(conn, intent);
            // 与系统一致，在主线程回调 onServiceConnected
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 已解绑的连接不再回调
                    synchronized (LPluginOpener.class) {
                        // Compares by identity: an unbind removes the entry and a newer bind on
                        // the same connection replaces it, so a stale post does nothing.
                        if (services.get(conn) != service) {
                            return;
                        }
                    }
                    conn.onServiceConnected(new ComponentName(context.getPackageName(), serviceName), binder);
                }
            });
        } catch (Throwable t) {
            Log.i("MZW_LOG_TAG", "LPluginOpener bind " + serviceName + " failed...");
            t.printStackTrace();
        }
    }

    public static synchronized void unBindService(Context context, ServiceConnection conn) {
        Service service = services.remove(conn);
        Intent intent = intents.remove(conn);
        if (service != null) {
            service.onUnbind(intent);
            service.onDestroy();
        }
    }
}
