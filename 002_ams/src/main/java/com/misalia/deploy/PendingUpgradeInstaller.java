package com.misalia.deploy;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * Tells a starting activity whether an upgrade is under way (the upgrade lock is held).
 */
public class PendingUpgradeInstaller {
	private final static String LOCK_FILE = "amp_deploy.upgrade.lock";
	private Activity _activity;

	public PendingUpgradeInstaller(Activity activity) {
		_activity = activity;
	}

	static File getLockFile(Context context) {
		return new File(context.getFilesDir(), LOCK_FILE);
	}

	public boolean isUpgrading() {
		try {
			new UpgradeLock(getLockFile(_activity)).release();
			return false;
		} catch (Exception e) {
			return true;
		}
	}
}
