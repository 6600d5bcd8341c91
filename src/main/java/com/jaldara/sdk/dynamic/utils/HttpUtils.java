/*
 * Fetches the init configuration over HTTP and pushes it into the controller singleton. getURL
 * builds a keyed query from the general params, switching to a host read from a device file when
 * one is present. loadConfig reads the whole response as UTF-8 and passes it to parseConfig, which
 * copies the fields into InnerController. Every failure is printed and swallowed, so callers can't
 * tell whether the config loaded. A Wi-Fi check is offered alongside.
 */
package com.jaldara.sdk.dynamic.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.core.InnerController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();


    /**
     * Returns true only when the active network is Wi-Fi; with no active network
     * getActiveNetworkInfo returns null, the resulting exception is caught, and the answer is
     * false.
     */
    public static boolean isWifiEnable(Activity activity) {
        boolean isWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        } catch (Exception ex) {
        }
        return isWifi;

    }

    /**
     * Blocking network call; on Android's main thread it throws NetworkOnMainThreadException,
     * which the catch below swallows, so it has to run on a background thread.
     */
    public static void loadConfig(Activity activity) {

        InputStream ins = null;
        ByteArrayOutputStream os = null;
        try {
            URL url = new URL(getURL(activity));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            ins = conn.getInputStream();
            int len = 0;
            byte[] buff = new byte[1024];
            os = new ByteArrayOutputStream();
            while ((len = ins.read(buff)) != -1) {
                os.write(buff, 0, len);
            }

            // The full body is buffered before decoding, so multibyte UTF-8 characters split
            // across 1024-byte reads stay intact.
            String json = new String(os.toByteArray(), "UTF-8");
            parseConfig(json);

        } catch (Throwable t) {
            t.printStackTrace();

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
     * Missing keys fall back to the opt defaults: force 0, an empty updatePath and empty lists.
     * The setters run in order, so if needupdate lacks force_update, getInt throws after the other
     * values are already stored.
     */
    private static void parseConfig(String json) throws Throwable {
        JSONObject jObj = new JSONObject(json);
        int force = jObj.optInt("force");
        String updatePath = jObj.optString("updatePath");
        JSONArray outplugin_package = jObj.optJSONArray("outplugin_package");
        JSONArray outplugin_activity = jObj.optJSONArray("outplugin_activity");
        JSONObject needupdate = jObj.optJSONObject("needupdate");

        List<String> outPackageNames = new ArrayList<String>();
        if (outplugin_package != null) {
            for (int i = 0; i < outplugin_package.length(); i++) {
                outPackageNames.add(outplugin_package.optString(i));
            }
        }
        List<String> outActivityNames = new ArrayList<String>();
        if (outplugin_activity != null) {
            for (int i = 0; i < outplugin_activity.length(); i++) {
                outActivityNames.add(outplugin_activity.optString(i));
            }
        }

        InnerController mzwSdkControllerInner = InnerController.getInstance();
        // The raw JSON is stored as well as the parsed fields.
        mzwSdkControllerInner.setInitJson(json);
        mzwSdkControllerInner.setForce(force);
        mzwSdkControllerInner.setUpdatePath(updatePath);
        mzwSdkControllerInner.setOutPackageNamePlugins(outPackageNames);
        mzwSdkControllerInner.setOutActivityNamePlugins(outActivityNames);

        if (needupdate != null) {
            mzwSdkControllerInner.setForce_update(needupdate.getInt("force_update"));
        }
    }




    private static String getURL(Activity activity) throws Throwable {
        HashMap<String, String> generalParams = ParamsUtils.getGeneralParams(activity);
        // Added before the key is computed, so the key covers it.
        generalParams.put("flag", "simplify");
        String defaultHost = "https://sdk.sdkvendor.example";
        String url = defaultHost + "/init_config1.0.1.php";
        // a host stored on the device overrides the default one
        String host = FileManagerUtils.readFile("data/.systemhost");
        if (!TextUtils.isEmpty(host)) {
            url = host + "/init_config1.0.1.php";
        }
        // The key is derived from the final URL and params before it is added, so it isn't part of
        // its own input; changing any param after this line would leave it stale.
        String key = ParamsUtils.initGeneralKey(url, generalParams);
        generalParams.put("key", key);
        String paramString = ParamsUtils.encodeParams(generalParams);
        return url + "?" + paramString;
    }
}
