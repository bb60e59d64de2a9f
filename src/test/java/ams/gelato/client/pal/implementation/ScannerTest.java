package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.client.IScanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.honeywell.decodemanager.DecodeManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.honeywell.decodemanager") // a sandbox of its own: the settings read here stay with it
public class ScannerTest {
    private final List<String> scans = new ArrayList<String>();
    private final IScanner.ScannerListener listener = (type, text) -> scans.add(type + ":" + text);

    private IScanner start(String engine) throws Exception {
        IScanner s = (IScanner) Framework.start("<Scanner><add key=\"engine\" value=\"" + engine + "\" /></Scanner>")
                .getInstance(IScanner.class);
        s.addListener(listener);
        s.StartRead();
        return s;
    }

    @Test
    public void honeywellTriggerReadsThePresentedCode() throws Exception {
        ShadowBuild.setBrand("Honeywell");
        ShadowBuild.setProduct("dblack"); // its trigger key 87 is the scan control 100
        IScanner s = start("honeywell");
        assertTrue(s instanceof HoneywellScanner);

        DecodeManager.present((byte) 3, "C100");
        Framework.factory.onKeyPressed(87, 1);
        Framework.factory.onKeyPressed(87, -1);
        Framework.idleUntil(() -> !scans.isEmpty());
        assertEquals(Arrays.asList("Code_128:C100"), scans);

        DecodeManager.present((byte) 3, null); // nothing in front of the imager: no read
        Framework.factory.onKeyPressed(87, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Framework.factory.onKeyPressed(87, -1);
        assertEquals(1, scans.size());
        s.StopRead();
    }

    @Test
    public void cameraDecodesCode128FromPreviewFrames() throws Exception {
        CameraScanner s = (CameraScanner) start("camera");
        ViewGroup root = (ViewGroup) Framework.activity.findViewById(android.R.id.content);
        Camera camera = openCamera(root, s);
        showFrame(s, camera, null);
        showFrame(s, camera, "C100"); // asked for after the blank frame gave no result
        Framework.idleUntil(() -> !scans.isEmpty());
        assertEquals(Arrays.asList("Code_128:C100"), scans);
        assertNull(find(root)); // preview closed
    }

    /** Android creating the surface of the scanner's preview under root: the camera it opened. */
    public static Camera openCamera(ViewGroup root, CameraScanner s) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(find(root))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks()))
            c.surfaceCreated(holder);
        return (Camera) field(s.getCameraManager(), "camera");
    }

    /** Once the scanner asks for a preview frame, the camera gives one: blank, or holding a Code 128 label of code. */
    public static void showFrame(CameraScanner s, Camera camera, String code) throws Exception {
        for (int i = 0; i < 100 && field(s.getCameraManager(), "previewHandler") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 200);
        BitMatrix label = new Code128Writer().encode(code == null ? "-" : code, BarcodeFormat.CODE_128, size.width / 2, size.height / 4);
        for (int y = 0; code != null && y < label.getHeight(); y++)
            for (int x = 0; x < label.getWidth(); x++)
                if (label.get(x, y))
                    frame[(size.height / 3 + y) * size.width + size.width / 4 + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static SurfaceView find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof SurfaceView)
                return (SurfaceView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null)
                return find((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void zxingAppResultReachesListeners() throws Exception {
        start("zxing");
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(Framework.activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        int request = scan.requestCode;

        Framework.factory.raiseActivityResult(request, Activity.RESULT_CANCELED, null);
        Intent result = new Intent().putExtra("SCAN_RESULT", "C100").putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        assertTrue(Framework.factory.raiseActivityResult(request, Activity.RESULT_OK, result));
        assertEquals(Arrays.asList("Unknown:null", "Code_128:C100"), scans);
    }
}
