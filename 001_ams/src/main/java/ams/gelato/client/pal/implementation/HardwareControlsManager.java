/*
 * Translates Android key codes into control IDs and passes each key event to the listeners
 * registered for that control. captureControlInput and releaseControlInput add and remove
 * listeners in a map from control ID to a Vector. notifyControlUsed looks up the translated
 * control in that map and calls each listener in turn. The map and each Vector are locked on their
 * own objects.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ui.IHardwareControlListener;
import ams.gelato.client.ui.IHardwareControlsManager;

import android.os.Build;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class HardwareControlsManager implements IHardwareControlsManager {
	/**
	 * Boxed control ID to Vector of listeners; a Vector stays in the map after its last listener
	 * is released.
	 */
	private HashMap listenersByControl;

	/**
	 * Raw key code to control ID, consulted only for keys the fixed switch in notifyControlUsed
	 * does not handle; empty except on the Honeywell dblack product.
	 */
	private HashMap controlRemap;

	public HardwareControlsManager() {

		this.listenersByControl = new HashMap();
		this.controlRemap = new HashMap();
		if (Build.BRAND.equals("Honeywell") && Build.PRODUCT.equals("dblack")) {
			// Handle remapping of Honeywell device controls
			this.controlRemap.put(new Integer(148), new Integer(CTL_SCAN_MIDDLE));
			this.controlRemap.put(new Integer(87), new Integer(CTL_SCAN_LEFT));
			this.controlRemap.put(new Integer(88), new Integer(CTL_SCAN_RIGHT));
		}
	}

	public final synchronized int captureControlInput(int control,
			IHardwareControlListener listener) {
		Vector listenerColl;
		// Lookup and insert share one map lock so two threads capturing the same new control
		// cannot each create their own Vector.
		synchronized (listenersByControl) {
			listenerColl = (Vector) listenersByControl
					.get(new Integer(control));

			if (listenerColl == null) {
				listenerColl = new Vector();
				listenersByControl.put(new Integer(control), listenerColl);
			}
		}

		synchronized (listenerColl) {
			// A listener is stored once per control, so capturing twice and releasing once removes
			// it.
			if (!listenerColl.contains(listener))
				listenerColl.add(listener);
		}

		// CTL_BACK is reported as click-only; any other control returns ERROR_OK.
		switch (control) {
		case CTL_BACK:
			return (ERROR_OK_CLICK_ONLY);
		default:
			return (ERROR_OK);
		}
	}


	/**
	 * Returns false on every path; keys outside the switch and the remap table return before any
	 * listener is called.
	 */
	public final boolean notifyControlUsed(int Key, int Action) {
		// Translate the Android key code into a control ID
		switch (Key) {
		case KeyEvent.KEYCODE_BACK:
			Key = CTL_BACK;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			Key = CTL_VOLUME_UP;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Key = CTL_VOLUME_DOWN;
			break;
		case KeyEvent.KEYCODE_CAMERA:
			Key = CTL_CAMERA;
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			Key = CTL_VOLUME_MUTE;
			break;
		default:
			// Is there a mapping we should be applying?
			Integer remappedKey = (Integer) this.controlRemap.get(new Integer(Key));

			if (remappedKey != null) {
				// Yes, so assign the new key
				Key = remappedKey.intValue();
			} else {
				// No control for this key
				return (false);
			}
			break;
		}

		// Translate the action into a control event
		switch (Action) {
		// Action -1 becomes 2, ACTION_UP becomes 1, and anything else becomes 0, so a volume-up
		// release reaches listeners as (CTL_VOLUME_UP, 1).
		case -1:
			Action = 2;
			break;
		case KeyEvent.ACTION_UP:
			Action = 1;
			break;
		default:
			Action = 0;
			break;
		}

		// Find out who is listening to this control
		Vector eventQueue;
		synchronized (listenersByControl) {
			eventQueue = (Vector) listenersByControl.get(new Integer(Key));
		}

		if (eventQueue != null) {
			// Listeners run while this Vector is locked, so another thread's capture or release
			// for this control waits; one listener's exception does not stop the rest.
			synchronized (eventQueue) {
				Iterator eventEnum = eventQueue.iterator();

				while (eventEnum.hasNext()) {
					IHardwareControlListener l = (IHardwareControlListener) eventEnum
							.next();
					try {
						l.onHardwareControlUsed(Key, Action);
					} catch (Exception ex) {
						// Swallow this, nothing can be done
					}
				}
			}
		}

		return (false);
	}

	public final int[] getControlsAvailable() {
		if (android.os.Build.MODEL.equals("ET1")) {
			int[] ET1Controls = { CTL_APP_1, CTL_APP_2, CTL_APP_3, CTL_SCAN_LEFT, CTL_SCAN_RIGHT, CTL_VOLUME_UP, CTL_VOLUME_DOWN, CTL_BACK };
			return ET1Controls;

		} else if (Build.BRAND.equals("Honeywell")
				&& Build.PRODUCT.equals("dblack")) {
			int[] CN50Controls = { CTL_VOLUME_UP, CTL_VOLUME_DOWN, CTL_BACK, // Basic
					CTL_SCAN_LEFT, CTL_SCAN_MIDDLE, CTL_SCAN_RIGHT // Programmable
			};
			return CN50Controls;
		} else {
			int[] DefaultControls = { CTL_VOLUME_UP, CTL_VOLUME_DOWN, CTL_BACK };
			return DefaultControls;
		}
	}

	public final synchronized int releaseControlInput(int control,
			IHardwareControlListener listener) {
		Vector listenerColl;
		synchronized (listenersByControl) {
			listenerColl = (Vector) listenersByControl
					.get(new Integer(control));
		}

		if (listenerColl != null) {
			synchronized (listenerColl) {
				// Releasing an unknown control or listener changes nothing and still reports
				// ERROR_OK.
				listenerColl.remove(listener);
			}
		}

		return (ERROR_OK);
	}
}
