/*
 * Reads what the host app declares about itself and which core plugin version is present. A core
 * jar's version, whether bundled in assets or installed at IOUtils.getDestPath, is the integer in
 * the Version-Code attribute of its manifest. Any failure along the way yields 0, so the two
 * versions can be compared with max without special cases: a missing file, no manifest, or a
 * missing or non-numeric attribute.
 */
package com.jaldara.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaldara.sdk.dynamic.utils.IOUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class MzwSDKManagerUtils {

    /**
     * AndroidManifest.xml 中 AppKey 的 meta-data 名
     */
    public static final String APP_KEY = "MZW_APPKEY";

    /**
     * 核心插件 jar 的 MANIFEST.MF 中记录版本号的属性
     */
    public static final String CORE_VERSION = "Version-Code";

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key written in meta-data as a number comes back as a number object, not a String,
            // hence String.valueOf.
            if (info.metaData != null && info.metaData.get(APP_KEY) != null) {
                return String.valueOf(info.metaData.get(APP_KEY));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * assets 中自带的核心插件版本，没有时为 0
     */
    public static int getAssetsVersion(Context context) {
        try {
            return getCoreVersion(context.getAssets().open(IOUtils.CORE_NAME));
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * 已安装的核心插件版本，没有时为 0
     */
    public static int getSDKVersion(Context context) {
        try {
            return getCoreVersion(new FileInputStream(IOUtils.getDestPath(context)));
        } catch (Throwable t) {
            return 0;
        }
    }

    private static int getCoreVersion(InputStream ins) {
        JarInputStream jar = null;
        try {
            jar = new JarInputStream(ins);
            Manifest manifest = jar.getManifest();
            // Example: Version-Code 5 gives 5, and " 5 " is trimmed first. A blank value or the
            // text null gives 0.
            String version = manifest == null ? null : manifest.getMainAttributes().getValue(CORE_VERSION);
            return StringManagerUtils.isNull(version) ? 0 : Integer.parseInt(version.trim());
        } catch (Throwable t) {
            return 0;
        } finally {
            // Closing ins as well covers the case where the JarInputStream constructor threw and
            // jar is still null.
            IOUtils.closeCloseable(jar);
            IOUtils.closeCloseable(ins);
        }
    }
}
