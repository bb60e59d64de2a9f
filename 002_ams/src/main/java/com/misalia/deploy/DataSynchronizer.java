package com.misalia.deploy;

import android.content.Context;
import android.content.SharedPreferences;

import ams.gelato.client.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Retrieves newer Gelato component packages (core, Cello) from the deploy server named in
 * amp_deploy.server_url into the gelato directory, with HTTP conditional GETs (ETag), under
 * the upgrade lock; records amp_deploy.last_sync_time.
 */
public class DataSynchronizer {
	public final static String PREF_SERVER_URL = "amp_deploy.server_url";
	private Context _context;
	private SharedPreferences _preferences;

	public DataSynchronizer(Context context, SharedPreferences preferences) {
		_context = context;
		_preferences = preferences;
	}

	public boolean tryRetrieveUpdates() throws DataSynchronizerException {
		String server = _preferences.getString(PREF_SERVER_URL, "");
		if (server.length() == 0) {
			throw new DataSynchronizerException(false, _context.getString(R.string.ds_invalid), null);
		}

		UpgradeLock lock;
		try {
			lock = new UpgradeLock(PendingUpgradeInstaller.getLockFile(_context));
		} catch (Exception e) {
			throw new DataSynchronizerException(true, e.getMessage(), e);
		}
		try {
			Factory factory = new Factory(_context);
			boolean result = retrieve(server, factory.getGelatoPackageFile());
			result |= retrieve(server, factory.getGafPackageFile());

			SimpleDateFormat d = new SimpleDateFormat(_context.getString(R.string.date_time_format));
			_preferences.edit().putString("amp_deploy.last_sync_time", d.format(new Date())).commit();
			return result;

		} finally {
			lock.release();
		}
	}

	private boolean retrieve(String server, File target) throws DataSynchronizerException {
		String etagKey = "amp_deploy.etag." + target.getName();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/" + target.getName()).openConnection();
			try {
				String etag = _preferences.getString(etagKey, null);
				if (etag != null && target.exists()) {
					c.setRequestProperty("If-None-Match", etag);
				}
				int code = c.getResponseCode();
				if (code == HttpURLConnection.HTTP_NOT_MODIFIED || code == HttpURLConnection.HTTP_NOT_FOUND) {
					return false;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					throw new DataSynchronizerException(false, _context.getString(R.string.ds_invalid) + " (" + code + ")", null);
				}

				target.getParentFile().mkdirs();
				File part = new File(target.getPath() + ".part");
				InputStream is = c.getInputStream();
				OutputStream os = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[32768];
					int cnt;
					while ((cnt = is.read(buffer)) > 0) {
						os.write(buffer, 0, cnt);
					}
				} finally {
					os.close();
					is.close();
				}
				if (!part.renameTo(target)) {
					throw new IOException("Cannot replace " + target);
				}
				_preferences.edit().putString(etagKey, c.getHeaderField("ETag")).commit();
				return true;

			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			throw new DataSynchronizerException(true, _context.getString(R.string.ds_unreachable), e);
		}
	}
}
