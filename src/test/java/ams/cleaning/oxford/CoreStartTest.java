package ams.cleaning.oxford;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ams.gelato.IFramework;
import ams.gelato.client.IConfiguration;
import ams.gelato.client.IDeviceManager;
import ams.gelato.client.ILogger;
import ams.gelato.client.pal.implementation.PluginLoader;
import ams.gelato.plugin.Probe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: InitActivity's start of the framework loads the Oxford plugin and a packaged one, and serves them. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest
{
	@Test
	public void initFactoryLoadsThePluginsAndServesThem() throws Exception
	{
		OxfordCleaningApp app = (OxfordCleaningApp) RuntimeEnvironment.getApplication();
		File plugins = new File(app.getFilesDir(), "plugin");
		plugins.mkdirs();
		Files.write(new File(plugins, "Probe.apk").toPath(), new byte[] { 0 });
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		app.initFactory((ViewGroup) activity.findViewById(android.R.id.content));

		assertNotNull(Plugin.getLogger());
		assertNotNull(Plugin.getConnection());
		assertNotNull(Plugin.getPrintManager());
		assertNotNull(Plugin.getScanner());
		IFramework framework = Probe.framework;
		assertNotNull(framework);
		assertEquals("from Probe", Plugin.getFramework().getInstance(StringBuilder.class).toString());

		IConfiguration config = (IConfiguration) framework.getInstance(IConfiguration.class);
		assertEquals("127.0.0.1", config.getParameter("Communications", "ServerIPAddress", ""));
		((ILogger) framework.getInstance(ILogger.class, "ams.cleaning.probe")).info("plugin logger");
		String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "application.log.txt").toPath()), "UTF-8");
		assertTrue(log.contains("ams.cleaning.probe plugin logger"));
		// the id is kept for the process once computed
		assertTrue(((IDeviceManager) framework.getInstance(IDeviceManager.class)).getDeviceId().matches("AN:\\w+"));
	}

	@Test
	public void pluginsLoadedAgainReplaceTheOnesServedBefore() throws Exception
	{
		OxfordCleaningApp app = (OxfordCleaningApp) RuntimeEnvironment.getApplication();
		File probe = new File(app.getFilesDir(), "plugin/Probe.apk");
		probe.getParentFile().mkdirs();
		Files.write(probe.toPath(), new byte[] { 0 });
		app.initFactory((ViewGroup) Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content));

		PluginLoader loader = new PluginLoader(getClass().getClassLoader(), null);
		loader.loadPlugins();
		assertEquals("from Probe", loader.getInstance(StringBuilder.class).toString());
		probe.delete();
		loader.loadPlugins();
		assertNull(loader.getInstance(StringBuilder.class));
	}
}
