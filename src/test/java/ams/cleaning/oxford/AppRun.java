package ams.cleaning.oxford;

import static org.robolectric.Shadows.shadowOf;

import ams.cleaning.oxford.loader.ContentLoaderService;
import ams.cleaning.oxford.screens.InitActivity;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.pal.implementation.PlatformFactory;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import oxford.server.OxfordServer;

/**
 * Test host: runs the app under Robolectric as Android would, against the OxfordServices stand-in on a free port.
 * Launches the manifest's launcher activity, starts the services it asks for and binds them, and brings up
 * each activity the app starts (pausing the one before, destroying it when it finished).
 */
public final class AppRun {
	public static OxfordServer server;
	public static ActivityController<? extends Activity> current;
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static ServiceController<ContentLoaderService> loader;

	/** Hand-held (task screen) timeout the stand-in answers, in seconds: its data file's, shortened for tests to wait for. */
	public static final int TIMEOUT_SECONDS = 6;

	/** Starts the stand-in once per sandbox and points the client's BasePort setting at it. */
	public static void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (server == null) {
			File data = new File(app.getCacheDir(), "oxford-data.txt");
			Files.write(data.toPath(), new String(Files.readAllBytes(OxfordServer.DATA.toPath()), StandardCharsets.UTF_8)
					.replaceFirst("(?m)^(hhconfig\\|[^|]*\\|)\\d+", "$1" + TIMEOUT_SECONDS).getBytes(StandardCharsets.UTF_8));
			// beacon every 2 s: a session without beacons would be dropped after 3 s
			server = new OxfordServer(data, OxfordServer.freeBasePort(), 2);
			server.start();
			settings("");
		}
		// as Android: unbinding a service keeps the connection's binder (no onServiceDisconnected)
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// the device: its IMEI readable, its Wi-Fi up, with the loopback address
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(info).setRssi(-55);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Writes Gelato.config with the server's BasePort and the given XML sections added, and has the client read
	 * its settings afresh (they are read once; the app's start copies the asset over this file afterwards).
	 */
	public static void settings(String sections) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlatformFactory.instance.setContext(app);
		PlatformFactory.register();
		File config = new File(app.getFilesDir(), "gelato/Gelato.config");
		config.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("Gelato.config")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replaceFirst("\"BasePort\" value=\"\\d+\"", "\"BasePort\" value=\"" + server.basePort + "\"")
					.replace("</configuration>", sections + "</configuration>");
			Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		set(ConnectionParameters.class, null, "basePort", 0);
		set(PlatformFactory.class, PlatformFactory.instance, "scanner", null);
		ConnectionParameters.loadParameters();
	}

	/** Sets a (private) field: the settings and device objects kept in statics. */
	public static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Launches InitActivity and returns the screen it leads to. */
	public static Activity launch() throws Exception {
		startServer();
		if (loader != null) {
			loader.destroy(); // the app's process before this one ends
		}
		stack.clear();
		current = Robolectric.buildActivity(InitActivity.class).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			loader = Robolectric.buildService(ContentLoaderService.class, service).create().startCommand(0, 1);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(loader.get(), ContentLoaderService.class), loader.get().onBind(service));
		}
		return next();
	}

	/** Waits (bounded) for the app to start an activity and brings it up. */
	public static Activity next() throws Exception {
		Intent intent = null;
		for (int i = 0; i < 400 && intent == null; i++) {
			idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(25);
			}
		}
		if (intent == null) {
			throw new AssertionError("no activity started from " + screen());
		}
		current.pause().stop();
		if (current.get().isFinishing()) {
			current.destroy();
		} else {
			stack.add(current);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// the intent crosses to the system and back as a parcel
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		intent.setExtrasClassLoader(type.getClassLoader());
		current = Robolectric.buildActivity(type, intent).setup();
		idle();
		return current.get();
	}

	/** The current activity has finished: the one below it comes back. */
	public static Activity back() {
		current.pause().stop().destroy();
		current = stack.remove(stack.size() - 1).restart().resume();
		idle();
		return current.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			idle();
			Thread.sleep(25);
		}
		return condition.call();
	}

	/** The current screen: its activity class and visible texts, then those of a dialog shown over it. */
	public static String screen() {
		List<String> texts = new ArrayList<String>();
		texts(current.get().getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == current.get()) {
			texts.add("| dialog:");
			texts(dialog.getWindow().getDecorView(), texts);
		}
		return current.get().getClass().getName() + " " + texts;
	}

	/** Types into the screen's editText1. */
	public static void type(String text) {
		((TextView) current.get().findViewById(ams.gaf.oxford.R.id.editText1)).setText(text);
	}

	/** Clicks the visible view showing the text (a button). */
	public static void click(String text) {
		View view = find(current.get().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " on " + screen());
		}
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
