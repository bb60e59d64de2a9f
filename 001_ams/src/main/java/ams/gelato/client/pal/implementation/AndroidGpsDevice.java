package ams.gelato.client.pal.implementation;

import ams.gelato.client.IGpsDevice;
import ams.gelato.types.GpsFix;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import unnamed.BaseGpsDevice;

/**
 * Android-backed GPS device. Its fields are package-visible so that GpsLocationListener and
 * GpsStatusListener can read and update them directly.
 */
public final class AndroidGpsDevice extends BaseGpsDevice {
	LocationManager locationManager;
	private LocationListener locationListener = null;
	private GpsStatus.Listener statusListener = null;
	private float minDistance = 1.0f;

	/**
	 * Age limit in milliseconds, for example 30000 = 30 s. GpsLocationListener compares it with
	 * the gap between two fix times, and GpsStatusListener compares it with the fix's age against
	 * the wall clock.
	 */
	int maxFixAge = 30000;

	/**
	 * Cleared when a one-shot network request is issued and set again when a network fix arrives,
	 * so only one fallback request is pending at a time.
	 */
	boolean networkFallback = true;

	public AndroidGpsDevice(LocationManager locationManager) {
		// Keep a reference to the provided location manager so 
		// we can do things like listen to and query for
		// location updates
		this.locationManager = locationManager;

		// Initialise the enabled flag for the device based
		// on whether or not Android says it's enabled
		gpsEnabled = (this.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER));

		// If the device is enabled, we'll initialise the
		// status to searching (since we don't actually
		// *know* the current status)
		if (gpsEnabled) {
			// GPS_EVENT_STARTED stands for "searching"; GpsStatusListener sets 0 when GPS stops.
			setFixStatus(GpsStatus.GPS_EVENT_STARTED);
		}

		// See if there is a known location
		setLastFix(toGpsFix(this.locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER)));
	}

	private int getMaxFixAge() {
		// Returns the age used as criteria for falling back to
		// network location if required
		return (maxFixAge);
	}

	/**
	 * Returns null for a null location. Altitude decides the shape, so a location with speed but
	 * no altitude loses its speed.
	 */
	static GpsFix toGpsFix(Location loc) {
		GpsFix ret = null;

		if (loc != null) {
			boolean hasAltitude = loc.hasAltitude();
			boolean hasSpeed = loc.hasSpeed();

			if (!hasAltitude) {
				// 2D basic position (a fix holds speed only with altitude)
				ret = new GpsFix(new java.util.Date(loc.getTime()),
						loc.getLongitude(), loc.getLatitude(), loc.getAccuracy());
			} else if (hasAltitude && !hasSpeed) {
				// Position and altitude
				ret = new GpsFix(new java.util.Date(loc.getTime()),
						loc.getLongitude(), loc.getLatitude(),
						(float) loc.getAltitude(), loc.getAccuracy());
			} else if (hasAltitude && hasSpeed) {
				// Position, altitude and speed
				ret = new GpsFix(new java.util.Date(loc.getTime()),
						loc.getLongitude(), loc.getLatitude(),
						(float) loc.getAltitude(), loc.getSpeed(),
						loc.getAccuracy());
			}
		}

		return (ret);
	}

	/**
	 * Does nothing; gpsEnabled follows only the provider state that Android reports.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
	}

	private void setMaxFixAge(int maxFixAge) {
		// Set the age used as criteria for falling
		// back to network location if required
		this.maxFixAge = maxFixAge;
	}

	@Override
	public synchronized final void addFixUpdateListener(IGpsDevice.IFixListener l) {
		// Set up the location listeners if they aren't already available
		if (locationListener == null) {
			// Listeners are created once and reused, so the same instances are unregistered in
			// removeFixUpdateListener.
			locationListener = new GpsLocationListener(this);
		}
		if (statusListener == null) {
			statusListener = new GpsStatusListener(this);
		}

		// Register the location listeners
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				10000,
				minDistance,
				locationListener);
		// Location updates still flow without status events, but network fallback is started only
		// from satellite status events.
		try {
			locationManager.addGpsStatusListener(statusListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is gone from API 31 on: no status events
		}

		super.addFixUpdateListener(l);
	}

	/**
	 * Unregisters both system listeners on any removal, whatever fix listeners remain; the next
	 * add registers them again.
	 */
	@Override
	public synchronized final void removeFixUpdateListener(IGpsDevice.IFixListener l) {
		// Unregister the location listeners
		locationManager.removeUpdates(locationListener);
		try {
			locationManager.removeGpsStatusListener(statusListener);
		} catch (UnsupportedOperationException e) {
		}

		super.removeFixUpdateListener(l);
	}
}
