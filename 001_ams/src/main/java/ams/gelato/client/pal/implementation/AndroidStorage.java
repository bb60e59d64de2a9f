/*
 * Resolves directories on an Android device from the Context given at construction. Cache, private
 * files and app-specific external files come straight from the Context. The public and SD-card
 * lookups first check whether external storage is mounted and whether it is removable. Checked
 * exceptions are rethrown unchecked through sneakyThrow, so callers see no throws clause.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ILogger;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.StorageLocator;

final class AndroidStorage
	implements StorageLocator {
	private static ILogger log = PlatformFactory.instance
			.getLogger("ams.gelato.StorageManager");

	private Context context;

	public AndroidStorage(final Context context) {
		this.context = context;
	}

	@Override
	public final File getCacheDirectory() {
		return context.getCacheDir();
	}

	@Override
	public final File getFilesDirectory() {
		return context.getFilesDir();
	}

	@Override
	public final File getExternalFilesDirectory() {
		return context.getExternalFilesDir(null);
	}

	@Override
	public final File getPublicStorageDirectory() {
		// Mounted storage that is not removable (API 9 and up) is returned directly; otherwise the
		// parent folder of an app-private file is used. Unmounted storage falls back to
		// getFilesDir.
		File publicFixed = null;
		String path = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (Build.VERSION.SDK_INT >= 9
					&& !Environment.isExternalStorageRemovable()) {
				publicFixed = Environment.getExternalStorageDirectory();
			} else {

                try {

					// The directory of a freshly created app file serves as the fixed public path
					FileOutputStream test = null;
					try {
						String fileName = "sm_test.bin";
						// Opening the file creates it in the app's private files folder, and
						// cutting its path at the last separator gives that folder; for example, a
						// path ending in /files/sm_test.bin becomes one ending in /files.
						test = context.openFileOutput(fileName,
								Context.MODE_PRIVATE);
						path = context.getFileStreamPath(fileName)
								.getPath();
						int lastSlash = path.lastIndexOf(File.separator);

						path = path.substring(0, lastSlash);
						publicFixed = new File(path);
					} catch (Exception e) {
						throw new Exception(
								"Cannot detect public fixed path", e);
					} finally {
						if (test != null) {
							test.close();
						}
					}

				} catch (Exception e) {
					throw sneakyThrow(e);
                }
			}

		} else {
			log.warn("No public storage available; defaulting to private storage.");

			publicFixed = context.getFilesDir();

		}
		return publicFixed;
	}

	@Override
	public final File getSdCardDirectory() {
		// Returns mounted storage only when it is removable, or any mounted storage below API 9.
		// On API 9 and up, fixed storage always ends in an exception whose message depends on the
		// API level. Unmounted storage falls back to getFilesDir.
		File sdCard = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (Build.VERSION.SDK_INT >= 9
					&& !Environment.isExternalStorageRemovable()) {

                try {

					if (Build.VERSION.SDK_INT < 11) {
						throw new Exception(
								"No removable storage available.");
					} else {

						if (Build.VERSION.SDK_INT > 15) {
							throw new Exception(
									"Android API Level 16 and above are not supported yet.");
						} else {

							throw new Exception(
									"This OS version does not provide SD-Card access.");
						}

					}

				} catch (Exception e) {
					throw sneakyThrow(e);
                }
			} else {
				sdCard = Environment.getExternalStorageDirectory();
			}
		} else {
			log.warn("No public storage available; defaulting to private storage.");
			sdCard = context.getFilesDir();

		}
		return sdCard;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
