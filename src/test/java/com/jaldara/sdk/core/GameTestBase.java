/*
 * Shared setup for the SDK tests under Robolectric: each test gets a fresh Activity on Wi-Fi, an
 * SdkServer answering with CONFIG, and a results list that callbacks append "code message" to. The
 * SDK controller and InnerController are singletons that outlive a test. startGame therefore
 * resets InnerController's saved config and MzwService.created, and stopGame destroys the
 * controller before stopping the server. Callbacks arrive through main-looper posts, so tests wait
 * with await, which idles that looper, rather than reading results at once.
 */
package com.jaldara.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.dynamic.utils.IOUtils;
import com.jaldara.sdk.service.MzwService;
import com.jaldara.sdk.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** The game's side: an Activity on a connected device, the server stand-in, and the callbacks' results. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * force 0 lets a refused update pass and a null updatePath offers none. Tests compare the
     * saved config file and the core's initJson to this exact text.
     */
    protected static final String CONFIG = "{\"force\":0,\"updatePath\":null,\"outplugin_package\":[\"com.game.pay\"]}";

    protected Activity activity;
    protected ShadowConnectivityManager connectivity;
    protected SdkServer server;
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected final MzwInitCallback initCallback = (code, message) -> results.add(code + " " + message);

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server = new SdkServer();
        server.setConfig(CONFIG);
        server.writeHostFile();
        // the shell is a singleton that keeps the last config, as in one game process
        InnerController inner = InnerController.getInstance();
        inner.setInitJson("");
        inner.setUpdatePath("");
        inner.setForce(0);
        inner.setForce_update(0);
        MzwService.created = null;
    }

    @After
    public void stopGame() {
        MzwSdkController.getInstance().destory();
        server.stop();
    }

    protected void setNetwork(int type) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** runs the main looper until the condition holds, as the game's UI thread would */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds overall; the 10 ms sleep lets background work such as the server request and
        // downloads advance between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected String initAndWait() throws InterruptedException {
        MzwSdkController.getInstance().init(activity, MzwSdkController.ORIENTATION_HORIZONTAL, initCallback);
        await(() -> !results.isEmpty());
        // Only the first entry, which is init's answer; later entries come from other calls.
        return results.get(0);
    }

    protected String last() {
        return results.get(results.size() - 1);
    }

    /**
     * A jar holding nothing but a manifest with Version-Code, which is all getCoreVersion reads;
     * coreJar(5) reads back as 5.
     */
    protected static byte[] coreJar(int version) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Version-Code", String.valueOf(version));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new JarOutputStream(bytes, manifest).close();
        return bytes.toByteArray();
    }

    protected void installCore(int version) throws Exception {
        // Overwrites whatever core sits at the SDK's install path, so init sees an earlier install
        // of that version.
        try (FileOutputStream os = new FileOutputStream(IOUtils.getDestPath(activity))) {
            os.write(coreJar(version));
        }
    }
}
