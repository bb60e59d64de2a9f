package ams.gelato.client.pal.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ams.gelato.client.Factory;
import ams.gelato.client.IConfiguration;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.LoggerFactory;
import unnamed.ServiceLocator;

/** Issue 3: settings from Gelato.config, loggers to logcat and to a rolling file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoggingTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		new Factory(app).debugSetup();
		PlatformFactory.instance.setContext(app);
		PlatformFactory.register();
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void settingsAndLoggersComeFromGelatoConfig() throws Exception
	{
		IConfiguration config = ServiceLocator.instance.getConfigManager().getConfiguration();
		assertEquals("127.0.0.1", config.getParameter("Communications", "ServerIPAddress", ""));
		assertEquals(7100L, config.getParameter("Communications", "BasePort", 0L));
		assertEquals("WiFi", config.getParameter("Network", "Type", "none"));
		assertEquals(500L, config.getParameter("Communications", "TransportShutdownDelayMs", 500L));
		assertFalse(config.getParameter("Gelato", "debugMode", false));
		assertEquals("file", config.getElement("loggers\\appender", "application").get("type"));

		LoggerFactory.getLogger("ams.cleaning.settings").info("into the file");
		LoggerFactory.getLogger("ams.gelato.settings").warn("into logcat");
		assertTrue(read(new File(app.getExternalFilesDir(null), "application.log.txt")).contains("ams.cleaning.settings into the file"));
		assertEquals("into logcat", ShadowLog.getLogsForTag("ams.gelato.settings").get(0).msg);
	}

	@Test
	public void fileLogRollsIntoOneBackup() throws Exception
	{
		FileWriter w = new FileWriter(new File(app.getFilesDir(), "gelato/Gelato.config"));
		w.write("<configuration><loggers><logger name=\"*\" appender=\"roll\" level=\"verbose\"/>"
			+ "<appender name=\"roll\" type=\"file\" path=\"roll.log\" maximumFileSize=\"100\" maxSizeRollBackups=\"1\"/></loggers></configuration>");
		w.close();
		LoggerFactory.getLogger("ams.cleaning.roll").info("first entry of the rolling log");
		LoggerFactory.getLogger("ams.cleaning.roll").info("second entry of the rolling log");
		File log = new File(app.getExternalFilesDir(null), "roll.log");
		assertTrue(read(new File(log.getPath() + ".1")).contains("first entry"));
		assertTrue(read(log).contains("second entry"));
		assertFalse(read(log).contains("first entry"));
	}
}
