package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.AppRun;
import ams.cleaning.oxford.Plugin;
import ams.cleaning.oxford.loader.ContentLoaderService;
import ams.gelato.client.pal.implementation.CameraScanner;
import ams.gelato.client.pal.implementation.ScannerTest;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.honeywell.decodemanager.DecodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: logging in and picking a location by scanning, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the settings read here (server port, scanner engine) stay with it
@Config(instrumentedPackages = { "oxford.server", "com.honeywell.decodemanager" })
public class ScanLoginTest {
    private Application app;

    /** Starts the app with the scanner engine set and returns the login screen it reaches. */
    private ActivityController<LoginActivity> start(String engine) throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.startServer();
        AppRun.settings("<Scanner><add key=\"engine\" value=\"" + engine + "\" /></Scanner>");
        Robolectric.buildActivity(InitActivity.class).setup();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContentLoaderService.class),
                Robolectric.buildService(ContentLoaderService.class).create().get().onBind(null));
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The screen the app went on to (not the ZXing app), waiting for it at most tenths / 10 s. */
    private Class<?> next(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; )
                if (n.getComponent() != null)
                    return Class.forName(n.getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return null;
    }

    private static void trigger(Activity screen, String code) {
        DecodeManager.present((byte) 3, code); // a Code 128 label in front of the imager
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 87));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 87));
    }

    @Test
    public void honeywellTriggerLogsInAndPicksTheLocation() throws Exception {
        ShadowBuild.setBrand("Honeywell");
        ShadowBuild.setProduct("dblack");
        LoginActivity login = start("honeywell").get();
        trigger(login, "C100");
        assertEquals(LocationActivity.class, next(150));

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        trigger(location, "L1");
        assertEquals(SelectTasksActivity.class, next(150));
    }

    @Test
    public void cameraFrameWithTheUserCodeLogsIn() throws Exception {
        LoginActivity login = start("camera").get();
        CameraScanner scanner = (CameraScanner) Plugin.getScanner();
        Camera camera = ScannerTest.openCamera((ViewGroup) login.findViewById(android.R.id.content), scanner);
        ScannerTest.showFrame(scanner, camera, null);
        ScannerTest.showFrame(scanner, camera, "C100"); // asked for: the blank frame gave no result
        assertEquals(LocationActivity.class, next(150));
    }

    /** The SCAN intent the login screen started is answered: the screen, stopped under the ZXing app, comes back as Android brings it. */
    private static void answer(ActivityController<LoginActivity> login, int result, Intent data) {
        ShadowActivity.IntentForResult scan = shadowOf(login.get()).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        login.pause().stop().restart();
        shadowOf(login.get()).receiveResult(scan.intent, result, data);
        login.resume();
    }

    @Test
    public void zxingScanResultLogsInAndACancelledScanChangesNothing() throws Exception {
        ActivityController<LoginActivity> login = start("zxing");
        answer(login, Activity.RESULT_CANCELED, null);
        assertNull(next(5));
        assertEquals("", ((EditText) login.get().findViewById(ams.gaf.oxford.R.id.editText1)).getText().toString());

        answer(login, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C100").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals(LocationActivity.class, next(150));
    }
}
