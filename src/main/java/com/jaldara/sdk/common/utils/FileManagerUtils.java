/*
 * File helpers for UTF-8 text and for the paths where the SDK keeps files. Reads and writes
 * swallow every error and print its trace. A missing or unreadable file therefore gives null, and
 * a failed write gives no sign at all.
 */
package com.jaldara.sdk.common.utils;

import android.content.Context;

import com.jaldara.sdk.dynamic.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileManagerUtils {

    /**
     * 读取文件内容，文件不存在时返回 null
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            IOUtils.in2out(new FileInputStream(file), os);
            return os.toString("UTF-8");
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static void writeFile(String path, String content) {
        try {
            // getAbsoluteFile comes first because a bare relative name has no parent, and
            // getParentFile would return null.
            File dir = new File(path).getAbsoluteFile().getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            IOUtils.in2out(new ByteArrayInputStream(content.getBytes("UTF-8")), new FileOutputStream(path));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 初始化配置保存在插件旁
     */
    public static String getInitConfigSavePath(Context context) {
        // Places the config in the installed core's directory: a/b.jar gives a/init_config.json.
        return new File(IOUtils.getDestPath(context)).getParent() + "/init_config.json";
    }

    public static String getAppDownloadPath(Context context) {
        return IOUtils.getDownloadPath(context);
    }
}
