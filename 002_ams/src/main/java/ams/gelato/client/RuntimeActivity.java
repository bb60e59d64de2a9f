package ams.gelato.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.misalia.deploy.PendingUpgradeInstaller;

public class RuntimeActivity extends Activity {
	public final static String ACTION_FORCE_SHUTDOWN = "ams.gelato.FORCE_SHUTDOWN";
	private final static String TAG = "ams.gelato.client.main";
	private PendingUpgradeInstaller _upgradeInstaller;
	private boolean _externalShutdown;

	public RuntimeActivity() {
		Thread.setDefaultUncaughtExceptionHandler(new UEH(this, Thread.getDefaultUncaughtExceptionHandler()));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate; " + (isDebugMode() ? "DEBUG" : "PROD"));
		Intent i = getIntent();
		if (ACTION_FORCE_SHUTDOWN.equals(i.getAction())) {
			// external shutdown request: die, return code 'OK'.
			ComponentName cn = getCallingActivity();
			if (cn != null) {
				Log.i(TAG, "External request to close activity from " + cn.flattenToString());
				
			} else {
				Log.i(TAG, "External request to close activity from unknown");
			}
			setResult(Activity.RESULT_OK);
			finish();
			
		} else {
			Debug.dumpFileList(this);
			UpdateService.setAutoUpdateRepeat(this);
			
			_externalShutdown = false;
			_upgradeInstaller = new PendingUpgradeInstaller(this);
			if (_upgradeInstaller.isUpgrading()) {
				// finish while an upgrade is pending.
				finish();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		_externalShutdown = false;
		if (intent != null) {
			if (ACTION_FORCE_SHUTDOWN.equals(intent.getAction())) {
				ComponentName cn = getCallingActivity();
				if (cn != null) {
					Log.i(TAG, "External request to close activity from " + cn.flattenToString());
					
				} else {
					Log.i(TAG, "External request to close activity from unknown");
				}
				_externalShutdown = true;
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	public void setRuntimeStatus(boolean status) {
		SharedPreferences sp = getSharedPreferences("amp_deploy", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("amp_deploy.runstat", status);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			e.apply();

		} else {
			e.commit();
		}
	}

	public boolean isExternalShutdown() {
		return _externalShutdown;
	}
	
	public boolean isDebugMode() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
