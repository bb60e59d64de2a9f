/*
 * Runs one countdown for the whole app on a daemon thread and broadcasts a timeout when the
 * countdown runs out. start stores the interval and launches the polling thread, which takes
 * UPDATE_INTERVAL milliseconds off the remaining time on each step. resetTimer puts the full
 * interval back, and stopTimer clears the set flag and interrupts the thread. The state is kept in
 * static fields that both the caller's thread and the polling thread read and write.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.hh.services.Globals;

import android.content.Intent;

public class InactiveTimer {

	private static InactiveTimer _instance;
	private static long _currentTimer;

	private static Thread _timeoutThread = null;
	private static boolean _isSet, _isRinging;
	private static long _taskScreenTimeoutInterval;

	private InactiveTimer() {
		_isSet = false;
		_isRinging = false;
	}

	public static InactiveTimer getInstance() {
		if (_instance == null) {
			_instance = new InactiveTimer();
		}
		return _instance;
	}

	/**
	 * A second start while the timer is set is logged and changes nothing.
	 */
	public void start(long timeoutValue) {
		if (_isSet) {
			Globals.LogException(new Exception("Inactive timer was started multiple times"));
		}
		else {
			_taskScreenTimeoutInterval = timeoutValue;
			_currentTimer	= _taskScreenTimeoutInterval;
			_isSet 			= true;
			_isRinging  	= false;

			_timeoutThread  = new Thread() {
				@Override
				public void run() {
					doTimerPolling();
				}
			};

			_timeoutThread.setPriority(Thread.MIN_PRIORITY); // lowest
			_timeoutThread.setDaemon(true);
			_timeoutThread.start();
		}
	}

	private void doTimerPolling() {
		try {
			//keep polling while the timer is set and has time left
			while(_isSet && _currentTimer > 0) {
				//sleep 2 seconds
				Thread.sleep(Config.UPDATE_INTERVAL);
				synchronized (InactiveTimer.class) {
					// The decrement uses the same class lock as resetTimer, so a reset is not
					// undone by a step running at the same time. For example, an interval of 10000
					// runs out after five steps of 2000 if no reset comes in between.
					_currentTimer -= Config.UPDATE_INTERVAL;
				}
				Globals.LogMessage("Inactive time left: " + _currentTimer);
			}

			// If stopTimer cleared the flag during the countdown, no broadcast is sent.
			if(_isSet) {
				Globals.LogMessage("Timeout broadcast sent");
				//send out a system wide notification
				Intent timeoutIntent = new Intent();
				timeoutIntent.setAction(Config.INTENT_TIMEOUT);
				OxfordCleaningApp.getAppContext().sendBroadcast(timeoutIntent);
				_isRinging = true;
			}
			else {
				Globals.LogMessage("Timeout was disabled: " + _currentTimer);
			}

			// Clearing the flag here lets start be called again after a timeout.
			_isSet = false;
		}
		catch(InterruptedException exception) {
			// stopTimer interrupts the sleep and ends up here; it has already cleared the flags.
			Plugin.getLogger().error("Inactivity timer interrupted", exception);
		}
	}

	public void resetTimer() {
		synchronized (InactiveTimer.class){
			if(_isSet) {
				//timer will be active only if it was set and the interval is positive
				if(_taskScreenTimeoutInterval > 0) {
					Globals.LogMessage("Resetting timer");
					_currentTimer = _taskScreenTimeoutInterval;
					_isRinging = false;
				}
			}
		}
	}

	public void stopTimer() {
		_isSet = false;
		_isRinging = false;
		if (_timeoutThread != null) {
			_timeoutThread.interrupt();
		}
	}

	public boolean isSet() {
		return _isSet;
	}

	public boolean isRinging() {
		return _isRinging;
	}
}
