package ams.gelato.client.pal.implementation;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IDeviceManager;
import ams.gelato.client.ILogger;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import unnamed.LoggerFactory;

/**
 * The ID is cached in a static field, so it is worked out once per process and shared by all
 * instances.
 */
final class DeviceIdProvider implements IDeviceManager {
	private static final String ID_PREFIX = "AN:";
	private static String deviceId = null;
	private Context context;

	public DeviceIdProvider(Context context) {
		this.context = context;
	}

	@Override
	public final String getDeviceId() {
		if (deviceId == null) {
			ILogger log = null;
			if (ConnectionParameters.isDebugMode()) {
				log = LoggerFactory.getLogger("ams.gelato.client.ID");
			}

			if (log != null) {
				log.debug(Integer.toString(Build.VERSION.SDK_INT));
				log.debug(Build.BRAND);
				log.debug(Build.MANUFACTURER);
				log.debug(Build.PRODUCT);
				log.debug(Build.MODEL);
			}

			// On this model at SDK 17 the serial is skipped and the telephony ID is tried instead.
			if (Build.VERSION.SDK_INT == 17 && Build.MODEL.contains("CUBOT")) {
				// Skip the serial number on CUBOT devices running SDK 17
				deviceId = null;
			} else if (Build.VERSION.SDK_INT >= 9) {
				// Fetch serial number for 2.3+
				deviceId = Build.SERIAL;

				if (log != null) {
					log.debug("9+: " + deviceId);
				}
			}

			// An empty serial or "unknown" counts as no serial.
			if ((deviceId == null) || (deviceId.length() == 0)
					|| deviceId.equalsIgnoreCase("unknown")) {
				try {
					// Serial number failed, so try IMEI
					TelephonyManager telMgr = (TelephonyManager) (context
							.getSystemService(Context.TELEPHONY_SERVICE));
					// Any exception here, including a missing telephony service, leaves no ID.
					deviceId = telMgr.getDeviceId();

					if (log != null) {
						log.debug("T: " + deviceId);
					}
				} catch (Exception ex) {
					// Failed to read IMEI, we've got a rather dysfunctional
					// device
					deviceId = null;
				}
			}

			// Did we get an ID yet?
			if ((deviceId != null) && (deviceId.length() > 0)) {
				// Yes, so format it according to schema
				deviceId = ID_PREFIX + deviceId;
			} else {
				// No, so we don't have a valid ID
				deviceId = null;
			}
		}

		// A failed lookup is not cached, so every call retries and throws again.
		if (deviceId == null) {
			throw new GelatoException("Cannot retreive unique device ID");
		}

		return deviceId;
	}
}
