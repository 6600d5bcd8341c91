/*
 * A string counts as empty after trimming, so "   " and " null " do too.
 */
package com.jaldara.sdk.common.utils;

public class StringManagerUtils {

    /**
     * 是否为空：null、空串，或 JSON 的 null（optString 得到 "null"）
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }
}
