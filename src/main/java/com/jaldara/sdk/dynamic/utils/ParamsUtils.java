/*
 * Builds the request the SDK sends to its server: game and device fields, an MD5 signature over
 * the url and fields, and a URL-encoded query string. Tests see the query carry appkey,
 * packagename, sdkversion and a 32 hex-digit key.
 */
package com.jaldara.sdk.dynamic.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ParamsUtils {

    /**
     * 服务器需要知道的游戏与设备信息
     */
    public static HashMap<String, String> getGeneralParams(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appkey", MzwSDKManagerUtils.getAppKey(activity));
        params.put("packagename", activity.getPackageName());
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            params.put("versioncode", String.valueOf(info.versionCode));
            params.put("versionname", String.valueOf(info.versionName));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 将要加载的核心插件版本
        params.put("sdkversion", String.valueOf(Math.max(MzwSDKManagerUtils.getAssetsVersion(activity), MzwSDKManagerUtils.getSDKVersion(activity))));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * 对 url 与按名排序的参数签名（MD5）
     */
    public static String initGeneralKey(String url, HashMap<String, String> params) throws Throwable {
        StringBuilder sb = new StringBuilder(url);
        // TreeMap sorts by name, so the signature does not depend on HashMap order. Every pair,
        // including the last, ends with '&', as in url a=1&b=2&.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder key = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros and prints a negative byte as two unsigned hex digits, so
            // the key is always 32 characters.
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    public static String encodeParams(HashMap<String, String> params) throws Throwable {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in HashMap order, unlike the signature. A null value makes URLEncoder
        // throw, and the exception reaches the caller.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
