package ams.gelato.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.misalia.deploy.R;

import java.util.Map;

/**
 * The deploy settings screen; also brought up by UEH after a crash (INTENT_EXTRA_AUTOSTART),
 * where it collects the logs for a fault report straight away.
 */
public class SetupActivity extends PreferenceActivity implements LogCollector.ILogCollectorHandler {
	public final static String INTENT_EXTRA_AUTOSTART = "INTENT_EXTRA_AUTOSTART";
	public final static String KEY_SEND_LOGS = "amp_deploy.send_logs";
	private ProgressDialog _progress;
	private LogCollector.TemporaryFileLock _logs;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.PreferencesTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		findPreference(KEY_SEND_LOGS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendLogs();
				return true;
			}
		});

		if (savedInstanceState == null && getIntent().getBooleanExtra(INTENT_EXTRA_AUTOSTART, false)) {
			sendLogs();
		}
	}

	@SuppressWarnings("deprecation")
	private void sendLogs() {
		_progress = ProgressDialog.show(this, null, getString(R.string.collecting_logs_), true);
		new LogCollector(this, this).execute();
	}

	@Override
	public void onLogCollectionDone(LogCollector.TemporaryFileLock result) {
		if (_progress != null) {
			_progress.dismiss();
			_progress = null;
		}
		if (result == null) {
			Toast.makeText(this, R.string.toast_log_colection_error, Toast.LENGTH_LONG).show();
			return;
		}

		// keep the zip file while the activity lives.
		_logs = result;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("application/zip");
		send.putExtra(Intent.EXTRA_STREAM, result.getUri());
		startActivity(Intent.createChooser(send, getString(R.string.settings_send_logs)));
	}

	/**
	 * Copies the values set on the settings screen into the deploy preferences where they differ.
	 */
	public static void testCopyPreferences(SharedPreferences target, Context context) {
		SharedPreferences source = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> targetValues = target.getAll();
		SharedPreferences.Editor e = target.edit();
		boolean changed = false;
		for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
			Object value = entry.getValue();
			if (value == null || value.equals(targetValues.get(entry.getKey()))) {
				continue;
			}
			changed = true;
			if (value instanceof Boolean) {
				e.putBoolean(entry.getKey(), (Boolean) value);
			} else {
				e.putString(entry.getKey(), value.toString());
			}
		}
		if (changed) {
			e.commit();
		}
	}
}
