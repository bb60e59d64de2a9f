package ams.gelato.client.pal.implementation;

import ams.gelato.IFramework;
import ams.gelato.Version;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.Factory;
import ams.gelato.plugin.IPlugin;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static ams.cleaning.oxford.AppRun.set;
import static org.robolectric.Shadows.shadowOf;

/** Starts the framework the way the app does (Factory over Core) with a static plugin and the given settings. */
final class Framework {
    static Factory factory;
    static Activity activity;
    static IFramework framework;

    public static final class TestPlugin implements IPlugin {
        public String getName() { return "Test"; }
        public Version getVersion() { return new Version(); }
        public byte[] saveState() { return null; }
        public void restoreState(byte[] state) {}
        public void initialize(IFramework f) { framework = f; }
        public void initializeUi(ViewGroup root) {}
        public Object getInstance(Class<?> c) { return null; }
        public Object getInstance(Class<?> c, Object... args) { return null; }
    }

    /** settings: XML sections added to the app's Gelato.config. */
    static IFramework start(String settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        factory = new Factory(app);
        factory.debugSetup();
        File config = new File(factory.getGelatoDirectory(), "Gelato.config");
        String xml = new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8");
        try (FileWriter w = new FileWriter(config)) {
            w.write(xml.replace("</configuration>", settings + "</configuration>"));
        }
        // settings and device objects are kept in statics; each test starts them afresh
        for (String f : new String[] { "scanner", "gpsDevice", "toolbarManager", "hardwareControlsManager" })
            set(PlatformFactory.class, PlatformFactory.instance, f, null);
        set(ConnectionParameters.class, null, "basePort", 0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // as the app's screens
        factory.load();
        factory.setRootView((ViewGroup) activity.findViewById(android.R.id.content));
        factory.initialize(new Class<?>[] { TestPlugin.class });
        return framework;
    }

    /** Lets the UI thread run what other threads posted, until done says so (at most ~10 s). */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
