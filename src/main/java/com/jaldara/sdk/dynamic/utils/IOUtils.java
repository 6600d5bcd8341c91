/*
 * File helpers for the update pipeline: stream copying, copying a bundled core file into app
 * storage, and fixed paths under the app's files directory. in2out is the shared copier and always
 * closes both streams. writeToFile and copyCore wrap it, creating the parent directory first and
 * deleting the destination on failure so no partial file is left. The path getters return
 * locations under mzwres/updates or jaldara/download.
 */
package com.jaldara.sdk.dynamic.utils;

import android.app.Activity;
import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    /**
     * The same name is looked up first as an asset and then as a raw resource.
     */
    public static String CORE_NAME = "olsdk_core";

    /**
     * Copies in 1024-byte chunks until end of stream, then closes the output before the input,
     * even on failure, so callers must not reuse either stream; errors are printed and rethrown.
     */
    public static void in2out(InputStream ins, OutputStream os) throws IOException {
        try {
            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = ins.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * If opening src fails, os is still null and nothing is deleted, so an existing dest survives;
     * dest is removed only once it was opened.
     */
    public static void writeToFile(String src,String dest) throws Throwable {
        InputStream ins = null;
        FileOutputStream os = null;
        try {
            ins = new FileInputStream(src);
            File outFile = new File(dest);
            File dir = outFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            os = new FileOutputStream(dest);
            in2out(ins, os);
        } catch (Throwable t) {
            closeCloseable(ins);
            // a half-written plugin must not stay behind
            if (os != null) {
                new File(dest).delete();
            }
            throw t;
        }
    }

    /**
     * Errors are printed, not thrown; if the copy fails, the destination jar is deleted.
     */
    public static void copyCore(Activity activity) {
        InputStream ins;
        try {
            ins = activity.getAssets().open(CORE_NAME);
        } catch (Throwable t) {
            // fall back to the raw resource when the asset is missing
            try {
                // getIdentifier returns 0 for an unknown name, openRawResource then throws, and
                // the method returns without copying.
                int id = activity.getResources().getIdentifier(CORE_NAME, "raw", activity.getPackageName());
                ins = activity.getResources().openRawResource(id);
            } catch (Throwable t1) {
                t1.printStackTrace();
                return;
            }
        }

        try {
            String dest = getDestPath(activity);
            File file = new File(dest);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream os = new FileOutputStream(dest);
            in2out(ins, os);
        } catch (Throwable t) {
            t.printStackTrace();
            closeCloseable(ins);
            new File(getDestPath(activity)).delete();
        }
    }


    /**
     * The download directory is created only when its parent jaldara is absent; the returned value
     * is the apk file path inside it.
     */
    public static String getDownloadPath(Context activity) {
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/jaldara/download");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.mkdirs();
        }
        return activity.getFilesDir().getAbsolutePath() + "/jaldara/download/jaldara.apk";
    }

    public static String getTempPath(Context activity) {
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.mkdirs();
        }
        // temp.patch sits in mzwres/updates, and the mkdirs call leaves a temp directory beside
        // it.
        return activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp.patch";
    }

    public static String getDestPath(Context activity) {
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.mkdirs();
        }
        return activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/mzw.jar";
    }

    /**
     * Returns a directory path rather than a file, and doesn't create the dexes directory itself.
     */
    public static String getLoadPath(Context activity) {
        File file = new File(activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.mkdirs();
        }
        return activity.getFilesDir().getAbsolutePath() + "/mzwres/updates/dexes";
    }

    /**
     * Null is a no-op and close errors are ignored.
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
