package ams.gelato.client;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.misalia.deploy.DataSynchronizer;
import com.misalia.deploy.DataSynchronizerException;
import com.misalia.deploy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateService extends IntentService {
	private final static String TAG = "ams.gelato.client.setup";

	public final static long UPGRADE_CHECK_RE_SCHEDULE = 1000 * 60 * 15;					// 15 minutes
	public final static long UPGRADE_CHECK_SCHEDULE = UPGRADE_CHECK_RE_SCHEDULE * 4;	// every hour
	public final static String ACTION_UPGRADE = "ams.gelato.UPGRADE";
	public final static String ACTION_UPGRADE_SYNC = "ams.gelato.UPGRADESYNC";
	private SharedPreferences _preferences;
	
	public UpdateService() {
		super("");
	}
	
	public UpdateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Debug.dumpFileList(this);
		
		_preferences = getSharedPreferences("amp_deploy", Context.MODE_MULTI_PROCESS);
		SetupActivity.testCopyPreferences(_preferences, this);
		if (ACTION_UPGRADE_SYNC.equals(intent.getAction())) {
			Log.i(TAG, "Timer triggered upgrade check (s)");
			// the handler waits for the worker thread, which stops the service explicitly once it is done.
			final Service service = this;
			Thread t = new Thread() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e){
						}

						// the previous sync failed: set up the regular schedule again (before this sync records its time).
						if (!_preferences.getBoolean("amp_deploy.last_sync_result", true)) {
							setAutoUpdateRepeat(service);
						}

						DataSynchronizer sync = new DataSynchronizer(service, _preferences);
						boolean result = sync.tryRetrieveUpdates();  
						
						if (result) {
							Log.i(TAG, "Successfully got updates");
							
						} else {
							Log.i(TAG, "No updates available");

						}
						
						// update preferences to default status
						SharedPreferences.Editor ed = _preferences.edit();
						ed.putBoolean("amp_deploy.last_sync_result", true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							ed.apply();

						} else {
							ed.commit();
						}
						
						
					} catch (DataSynchronizerException e) {
						Log.e(TAG, "Cannot retrieve updates", e);
						if (e.isRecoverable) {
							rescheduleOnce();
						}
						
						// update preferences to error status
						SharedPreferences.Editor ed = _preferences.edit();
						ed.putBoolean("amp_deploy.last_sync_result", false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							ed.apply();

						} else {
							ed.commit();
						}

					} catch (Exception e) {
						Log.e(TAG, "Cannot retrieve updates (G)", e);
					}

					service.stopSelf();
				}
			};
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	private static PendingIntent getIntentForSchedulling(Context context) {
		return PendingIntent.getService(
				context, 
				0, 
				new Intent(context, UpdateService.class).setAction(UpdateService.ACTION_UPGRADE_SYNC), 
				PendingIntent.FLAG_IMMUTABLE);
	}
	
	private void rescheduleOnce() {
		// try to reschedule update service if it fails.
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		manager.set(
			AlarmManager.RTC_WAKEUP, 
			System.currentTimeMillis() + UpdateService.UPGRADE_CHECK_RE_SCHEDULE, 
			UpdateService.getIntentForSchedulling(this));
		Log.i(TAG, "Scheduled update retrieval set.");
	}

	public static void setAutoUpdateRepeat(Context context) {
		boolean shouldSetAutoUpdate = true;
		
		// don't schedule if the last sync is recent enough.
		SharedPreferences preferences = context.getSharedPreferences("amp_deploy", Context.MODE_MULTI_PROCESS);
		String lastTime = preferences.getString("amp_deploy.last_sync_time", "");
		if (lastTime.length() > 0) {
			SimpleDateFormat d = new SimpleDateFormat(context.getString(R.string.date_time_format));
			try {
				Date last = d.parse(lastTime);
				if ((System.currentTimeMillis() - last.getTime()) < UpdateService.UPGRADE_CHECK_SCHEDULE) {
					shouldSetAutoUpdate = false;
				}
				
			} catch (ParseException e) {
				Log.e(TAG, "Failed to read last sync time", e);
				// schedule update.
			}
			
		}
		
		if (shouldSetAutoUpdate) {
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			manager.setInexactRepeating(
					AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis() + UpdateService.UPGRADE_CHECK_SCHEDULE, 
					UpdateService.UPGRADE_CHECK_SCHEDULE,
					getIntentForSchedulling(context));
			Log.i(TAG, "Automatic update retrieval set.");
		}
	}
}
