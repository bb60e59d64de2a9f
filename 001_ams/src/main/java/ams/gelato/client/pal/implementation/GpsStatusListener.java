package ams.gelato.client.pal.implementation;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Date;

final class GpsStatusListener implements GpsStatus.Listener {
	final AndroidGpsDevice device;

	GpsStatusListener(AndroidGpsDevice device) {
		this.device = device;
	}

	@Override
	public final void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			device.setFixStatus(GpsStatus.GPS_EVENT_STARTED);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			// 0 marks GPS as stopped.
			device.setFixStatus(0);
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// Wall-clock age of the last fix. A fix recorded 45 s ago against 30000 ms triggers
			// the fallback.
			long delta = (new Date().getTime() - device.getLastFix()
					.getRecordedTime().getTime());

			// Is this fix significantly old?
			if ((delta > device.maxFixAge)
					&& device.networkFallback
					&& device.locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// This means that we have been waiting
				// a while for a fix, so we'll fire up
				// the network based fix as a fallback
				// measure while GPS searches
				device.locationManager.requestSingleUpdate(
						LocationManager.NETWORK_PROVIDER,
						new GpsLocationListener(device), null);
				// Stops further satellite events from issuing more requests until a network fix
				// arrives.
				device.networkFallback = false;
			}
			break;
		}
	}
}
