package com.misalia.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ams.gelato.client.RuntimeActivity;
import ams.gelato.client.RuntimeApplication;
import ams.gelato.client.SetupActivity;
import ams.gelato.client.UEH;
import ams.gelato.client.UpdateService;

import com.misalia.deploy.server.DeployServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeApplication.class)
public class DeployTest {
	private final Thread.UncaughtExceptionHandler _savedDefault = Thread.getDefaultUncaughtExceptionHandler();
	private final Context _ctx = RuntimeEnvironment.getApplication();

	@After
	public void restoreHandlers() {
		Thread.setDefaultUncaughtExceptionHandler(_savedDefault);
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		boolean result = false;
		for (int i = 0; i < 200 && !(result = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(result);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) _ctx.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void crashOnMainThreadStartsSetupWithAutostartAndChains() throws Exception {
		final Throwable[] passedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		Robolectric.buildActivity(RuntimeActivity.class).create();

		Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(ueh instanceof UEH);
		RuntimeException crash = new RuntimeException("boom");
		ueh.uncaughtException(Thread.currentThread(), crash);

		assertSame(crash, passedOn[0]);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(SetupActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(started[0].getBooleanExtra("INTENT_EXTRA_AUTOSTART", false));
	}

	@Test
	public void setupShowsSettingsAndSendsLogsAsZip() throws Exception {
		Files.write(new File(_ctx.getFilesDir(), "gelato.log").toPath(), "line one".getBytes());
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertNotNull(activity.findPreference(DataSynchronizer.PREF_SERVER_URL));
		Preference sendLogs = activity.findPreference(SetupActivity.KEY_SEND_LOGS);
		assertEquals(activity.getString(R.string.settings_send_logs), sendLogs.getTitle());

		sendLogs.getOnPreferenceClickListener().onPreferenceClick(sendLogs);
		final Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (ZipFile z = new ZipFile(zip.getPath())) {
			assertArrayEquals("line one".getBytes(), z.getInputStream(z.getEntry("gelato.log")).readAllBytes());
		}
	}

	@Test
	public void runtimeActivityStartSetsHourlyUpdateAlarm() {
		RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class).create().get();
		assertFalse(activity.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(UpdateService.UPGRADE_CHECK_SCHEDULE, alarm.getIntervalMs());
		assertEquals(UpdateService.ACTION_UPGRADE_SYNC, shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void runtimeActivityFinishesWhileUpgradeLockHeld() throws Exception {
		UpgradeLock lock = new UpgradeLock(PendingUpgradeInstaller.getLockFile(_ctx));
		try {
			assertTrue(Robolectric.buildActivity(RuntimeActivity.class).create().get().isFinishing());
		} finally {
			lock.release();
		}
	}

	@Test
	public void forceShutdownFinishesWithResultOk() {
		Intent i = new Intent(RuntimeActivity.ACTION_FORCE_SHUTDOWN);
		RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class, i).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// also when the request reaches a running activity.
		activity = Robolectric.buildActivity(RuntimeActivity.class).create().newIntent(i).get();
		assertTrue(activity.isFinishing() && activity.isExternalShutdown());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	private SharedPreferences upgradeSync(String serverUrl, String awaitedKey) throws Exception {
		// the deploy server is set on the settings screen; UpdateService copies it into amp_deploy.
		PreferenceManager.getDefaultSharedPreferences(_ctx).edit().putString(DataSynchronizer.PREF_SERVER_URL, serverUrl).commit();
		Intent i = new Intent(_ctx, UpdateService.class).setAction(UpdateService.ACTION_UPGRADE_SYNC);
		Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
		SharedPreferences prefs = _ctx.getSharedPreferences("amp_deploy", Context.MODE_MULTI_PROCESS);
		waitFor(() -> prefs.contains(awaitedKey));
		return prefs;
	}

	@Test
	public void upgradeSyncRetrievesComponentAndRecordsTime() throws Exception {
		File served = Files.createTempDirectory("deploy").toFile();
		byte[] core = "new core".getBytes();
		Files.write(new File(served, "ams.gelato.client.core.apk").toPath(), core);
		DeployServer server = new DeployServer(served, 0);
		try {
			SharedPreferences prefs = upgradeSync("http://127.0.0.1:" + server.getPort(), "amp_deploy.last_sync_result");
			assertTrue(prefs.getBoolean("amp_deploy.last_sync_result", false));
			assertTrue(prefs.getString("amp_deploy.last_sync_time", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertArrayEquals(core, Files.readAllBytes(new File(_ctx.getFilesDir(), "gelato/ams.gelato.client.core.apk").toPath()));
			assertTrue(alarms().getScheduledAlarms().isEmpty());
			// the server answers 304 for what the app holds already.
			assertFalse(new DataSynchronizer(_ctx, prefs).tryRetrieveUpdates());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerReschedulesOnce() throws Exception {
		DeployServer server = new DeployServer(Files.createTempDirectory("deploy").toFile(), 0);
		server.stop();
		SharedPreferences prefs = upgradeSync("http://127.0.0.1:" + server.getPort(), "amp_deploy.last_sync_result");
		assertFalse(prefs.getBoolean("amp_deploy.last_sync_result", true));
		assertFalse(prefs.contains("amp_deploy.last_sync_time"));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(0, scheduled.get(0).getIntervalMs());
		long due = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(due > UpdateService.UPGRADE_CHECK_RE_SCHEDULE - 60000 && due <= UpdateService.UPGRADE_CHECK_RE_SCHEDULE);

		// the retry succeeds: the regular hourly schedule is back.
		server = new DeployServer(Files.createTempDirectory("deploy").toFile(), 0);
		try {
			upgradeSync("http://127.0.0.1:" + server.getPort(), "amp_deploy.last_sync_time");
			scheduled = alarms().getScheduledAlarms();
			assertEquals(1, scheduled.size());
			assertEquals(UpdateService.UPGRADE_CHECK_SCHEDULE, scheduled.get(0).getIntervalMs());
		} finally {
			server.stop();
		}
	}

	@Test
	public void upgradeSyncServiceStopsOnlyWhenTheSyncIsDone() throws Exception {
		DeployServer server = new DeployServer(Files.createTempDirectory("deploy").toFile(), 0);
		try {
			PreferenceManager.getDefaultSharedPreferences(_ctx).edit().putString(DataSynchronizer.PREF_SERVER_URL, "http://127.0.0.1:" + server.getPort()).commit();
			Intent i = new Intent(_ctx, UpdateService.class).setAction(UpdateService.ACTION_UPGRADE_SYNC);
			UpdateService service = Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1).get();
			waitFor(() -> shadowOf(service).isStoppedBySelf());
			assertTrue(_ctx.getSharedPreferences("amp_deploy", Context.MODE_MULTI_PROCESS).contains("amp_deploy.last_sync_result"));
		} finally {
			server.stop();
		}
	}
}
