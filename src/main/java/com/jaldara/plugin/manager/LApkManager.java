/*
 * Caches one DexClassLoader per plugin path, so every bind of the same file shares the classes
 * already loaded. After clearApk drops them all, the next request builds a fresh loader that reads
 * the file again.
 */
package com.jaldara.plugin.manager;

import android.content.Context;

import com.jaldara.sdk.dynamic.utils.IOUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * 插件类加载器管理：每个插件文件一个 ClassLoader
 */
public class LApkManager {

    private static final Map<String, ClassLoader> classLoaders = new HashMap<String, ClassLoader>();

    public static synchronized ClassLoader getClassLoader(Context context, String apkPath) {
        ClassLoader classLoader = classLoaders.get(apkPath);
        if (classLoader == null) {
            File dexDir = new File(IOUtils.getLoadPath(context));
            dexDir.mkdirs();
            // The parent is the host app's loader, so framework types such as Service resolve to
            // the same classes the host uses.
            classLoader = new DexClassLoader(apkPath, dexDir.getAbsolutePath(), null, context.getClassLoader());
            classLoaders.put(apkPath, classLoader);
        }
        return classLoader;
    }

    /**
     * 丢弃已加载的插件，下次绑定时重新加载
     */
    public static synchronized void clearApk() {
        classLoaders.clear();
    }
}
