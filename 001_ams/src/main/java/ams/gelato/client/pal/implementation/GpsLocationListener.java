package ams.gelato.client.pal.implementation;

import ams.gelato.types.GpsFix;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Handles regular GPS updates and also the one-shot network fixes requested by GpsStatusListener.
 */
final class GpsLocationListener implements LocationListener {
	final AndroidGpsDevice device;

	GpsLocationListener(AndroidGpsDevice device) {
		this.device = device;
	}

	@Override
	public final void onLocationChanged(Location loc) {
		// A network fix has arrived, so the network
		// fallback may be requested again
		if (loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
			// Re-arms the network fallback.
			device.networkFallback = true;
		}

		GpsFix fix = device.lastFix;

		// Replace the current fix if the new one is no more
		// than 10 m less accurate, the current one has no
		// accuracy, or the current one is too old
		if (fix == null) {
			device.setLastFix(AndroidGpsDevice.toGpsFix(loc));
		} else {
			// Example: with a current fix of 5 m, a 14 m fix replaces it, while a 15 m fix does so
			// only once the fix times differ by more than maxFixAge.
			if ((fix.hasAccuracy()
					&& ((loc.getAccuracy() < fix.getAccuracy_M() + 10.0)))
					|| (!fix.hasAccuracy())
					|| ((loc.getTime() - fix.getRecordedTime().getTime()) > device
							.maxFixAge)) {
				device.setLastFix(AndroidGpsDevice.toGpsFix(loc));
			}
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		// Track when the GPS source is disabled
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			// Only GPS provider events change gpsEnabled.
			device.gpsEnabled = false;
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		// Track when the GPS source is enabled again
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			device.gpsEnabled = true;
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
