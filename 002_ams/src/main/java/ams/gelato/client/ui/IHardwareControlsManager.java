/*
 * Contract for reserving physical device buttons and routing their use to a listener. Control
 * codes are grouped by hundreds (0x64 is 100, 0xc8 is 200, 0x12c is 300), and actions are click,
 * down and up.
 */
package ams.gelato.client.ui;

public interface IHardwareControlsManager
{
	public static final int CTL_BACK = 0x000;
	public static final int CTL_CAMERA = 0x001;
	
	public static final int CTL_SCAN_LEFT = 0x0064;
	public static final int CTL_SCAN_RIGHT = 0x0065;
	public static final int CTL_SCAN_MIDDLE = 0x0066;
	
	public static final int CTL_VOLUME_UP = 0x00c8;
	public static final int CTL_VOLUME_DOWN = 0x00c9;
	public static final int CTL_VOLUME_MUTE = 0x00ca;
	
	public static final int CTL_APP_1 = 0x012c;
	public static final int CTL_APP_2 = 0x012d;
	public static final int CTL_APP_3 = 0x012e;
	
	/**
	 * Action codes passed as the second argument of onHardwareControlUsed.
	 */
	public static final int ACTION_CLICK = 0x000;
	public static final int ACTION_DOWN = 0x001;
	public static final int ACTION_UP = 0x002;
	
	/**
	 * Zero and positive values report success; negative values report failure.
	 */
	public static final int ERROR_OK = 0x000;
	public static final int ERROR_OK_CLICK_ONLY = 0x001;
	public static final int ERROR_NOT_AVAILABLE = -0x002;
	public static final int ERROR_IN_USE = -0x001;
	
	public int[] getControlsAvailable();
	
	/**
	 * The same listener object is passed to releaseControlInput to give a control back.
	 */
	public int captureControlInput(int control, IHardwareControlListener listener);
	public int releaseControlInput(int control, IHardwareControlListener listener);	
}
