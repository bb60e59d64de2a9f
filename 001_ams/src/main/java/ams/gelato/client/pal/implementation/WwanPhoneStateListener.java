/*
 * Mirrors Android telephony callbacks for call, data, registration, roaming and signal state into
 * this listener's fields and the shared WwanAdapter, logging what it sees. Each tracked value has
 * a matching "known" flag, so the first callback records and logs the starting value and later
 * callbacks act only on real changes. Data connection changes set the adapter's connectionState
 * and schedule an internet check before notifying the adapter, and later changes also request DNS.
 * A change of registered operator schedules another check. Signal strength is bucketed into the
 * adapter's signalLevel, and the adapter is notified only when the bucket moves.
 */
package ams.gelato.client.pal.implementation;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import ams.gelato.client.Config;

final class WwanPhoneStateListener extends PhoneStateListener {
    /**
     * Adapter that owns the logger, connectionState and signalLevel; every callback below writes
     * into it or calls its scheduling and notify methods.
     */
    final WwanAdapter monitor;
    /**
     * Starts at -1, outside the ServiceState state constants, so the first reported state always
     * counts as a change and is logged.
     */
    int serviceState = -1;
    /**
     * MCC/MNC of the current registration, null while unregistered; it only means something once
     * operatorKnown is true.
     */
    String operatorNumeric = null;
    boolean operatorKnown = false;
    boolean manualSelection = false;
    boolean manualSelectionKnown = false;
    boolean roaming = false;
    boolean roamingKnown = false;
    boolean callBusy = false;
    boolean callStateKnown = false;
    boolean dataOn = false;
    boolean dataStateKnown = false;

    WwanPhoneStateListener(final WwanAdapter monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        // Ringing and offhook both count as busy; only idle counts as ready.
        final boolean iscall = state != TelephonyManager.CALL_STATE_IDLE;
        if (this.callStateKnown) {
            if (iscall != this.callBusy) {
                this.callBusy = iscall;
                this.monitor.logger.info("Call state is now " + (iscall ? "busy" : "ready"));
            }
        } else {
            this.callBusy = iscall;
            this.callStateKnown = true;
            this.monitor.logger.info("Call state is " + (iscall ? "busy" : "ready"));
        }
    }

    @Override
    public final void onDataConnectionStateChanged(final int state, final int networktype) {
        // Only DATA_CONNECTED counts as on, so connecting, suspended and disconnected all count as
        // off.
        final boolean hasdata = state == TelephonyManager.DATA_CONNECTED;
        if (this.dataStateKnown) {
            // A repeated report of the same on/off state returns here, so duplicates never request
            // DNS, schedule a check or notify.
            if (this.dataOn == hasdata) return;
            this.dataOn = hasdata;
            this.monitor.logger.info("Data connection is " + (this.dataOn ? "on" : "off"));
            if (hasdata) {
                this.monitor.logger.info("Network type is " + WwanAdapter.toString(networktype));
            }
            // connection state: 0 while data is on, 2 while it is off
            this.monitor.connectionState = hasdata ? 0 : 2;
            // DNS is re-requested only on a real change after the first report, not on the initial
            // one.
            this.monitor.requestDns();
            this.monitor.scheduleInternetCheck();
        } else {
            // First report: record the state without a DNS request, and schedule an internet check
            // only if data is already up.
            this.dataOn = hasdata;
            this.dataStateKnown = true;
            this.monitor.logger.info("Data connection is " + (this.dataOn ? "on" : "off"));
            if (hasdata) {
                this.monitor.logger.info("Network type is " + WwanAdapter.toString(networktype));
            }
            this.monitor.connectionState = hasdata ? 0 : 2;
            if (hasdata) {
                this.monitor.scheduleInternetCheck();
            }
        }
        // Reached on the first report and on every real change.
        this.monitor.notifyConnectionChanged();
    }

    @Override
    public final void onServiceStateChanged(final ServiceState serviceState) {
        if (this.manualSelectionKnown) {
            final boolean isManual = serviceState.getIsManualSelection();
            if (isManual != this.manualSelection) {
                this.manualSelection = isManual;
                this.monitor.logger.warn("Network manual selection was changed to " + (this.manualSelection ? "on" : "off"));
            }
        } else {
            this.manualSelection = serviceState.getIsManualSelection();
            this.manualSelectionKnown = true;
            this.monitor.logger.info("Network manual selection is " + (this.manualSelection ? "on" : "off"));
        }

        // Once the operator is known, a switch between two MCC/MNC values schedules an internet
        // check, while losing registration (null) or gaining it from null only logs.
        if (this.operatorKnown) {
            final String numeric = serviceState.getOperatorNumeric();
            if (this.operatorNumeric != null) {
                if (numeric != null) {
                    if (!numeric.equals(this.operatorNumeric)) {
                        this.monitor.logger.info("Re-registered MCC/MNC " + this.operatorNumeric + "->" + numeric + " (" + serviceState.getOperatorAlphaLong() + ")");
                        this.operatorNumeric = numeric;
                        this.monitor.scheduleInternetCheck();
                    }
                } else {
                    this.operatorNumeric = null;
                    this.monitor.logger.info("Deregistered");
                }
            } else if (numeric != null) {
                this.operatorNumeric = numeric;
                this.monitor.logger.info("Registered to MCC/MNC=" + this.operatorNumeric + " (" + serviceState.getOperatorAlphaLong() + ")");
            }
        } else {
            this.operatorNumeric = serviceState.getOperatorNumeric();
            this.operatorKnown = true;
            if (this.operatorNumeric != null) {
                this.monitor.logger.info("Registered to MCC/MNC=" + this.operatorNumeric + " (" + serviceState.getOperatorAlphaLong() + ")");
            } else {
                this.monitor.logger.info("Not registered");
            }
        }

        if (this.roamingKnown) {
            final boolean roaming = serviceState.getRoaming();
            if (roaming != this.roaming) {
                this.roaming = roaming;
                this.monitor.logger.info(this.roaming ? "Roaming" : "Home network");
            }
        } else {
            this.roaming = serviceState.getRoaming();
            this.roamingKnown = true;
            this.monitor.logger.info(this.roaming ? "Roaming" : "Home network");
        }

        // Only the state code is compared, so other ServiceState fields changing alone do not
        // produce this debug line.
        final int state = serviceState.getState();
        if (state != this.serviceState) {
            this.serviceState = state;
            this.monitor.logger.debug("Connection state is " + serviceState.toString());
        }
    }

    @Override
    public final void onSignalStrengthsChanged(final SignalStrength strength) {
        // Yields the 27.007 RSSI, 0 to 31, or 99 when not known.
        final int rssi = strength.getGsmSignalStrength();
        final int old = this.monitor.signalLevel;
        if (Config.isDebugEnabled()) {
            this.monitor.logger.debug("RSSI (TS 27.007 8.5) = " + rssi);
        }
        // Map the RSSI value (99 = not known) to a level from -1 (unknown) to 5
        if (99 == rssi) {
            this.monitor.signalLevel = -1;
        } else {
            // Thresholds roughly double at each step: rssi 5 fails "< 4" and passes "< 8", giving
            // level 3, while rssi 20 falls through to level 5.
            if (rssi <= 0) {
                this.monitor.signalLevel = 0;
            } else if (rssi < 2) {
                this.monitor.signalLevel = 1;
            } else if (rssi < 4) {
                this.monitor.signalLevel = 2;
            } else if (rssi < 8) {
                this.monitor.signalLevel = 3;
            } else if (rssi < 16) {
                this.monitor.signalLevel = 4;
            } else {
                this.monitor.signalLevel = 5;
            }
        }
        // Moving from rssi 9 to 14 stays at level 4, so no notification is sent.
        if (old != this.monitor.signalLevel) {
            this.monitor.notifySignalChanged();
        }
    }
}
