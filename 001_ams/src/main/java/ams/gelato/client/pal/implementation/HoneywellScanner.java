/*
 * Wraps a Honeywell DecodeManager as the platform's barcode scanner and keeps one live instance in
 * a static field. getInstance builds that instance on the UI thread: directly when called there,
 * otherwise by posting a ScannerCreator and waiting. StartRead creates the decoder with a
 * DecodeHandler bound to this scanner, enables the requested symbologies and captures the three
 * scan keys. A key press starts a timed decode and a key release cancels it. Found barcodes pass
 * through onBarcodeFound, which stores the latest result and posts a BarcodeNotifier to the root
 * view. StopRead undoes StartRead.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.EventManager;
import ams.gelato.GelatoException;
import ams.gelato.client.Core;
import ams.gelato.client.ILogger;
import ams.gelato.client.IScanner;
import ams.gelato.client.ui.IHardwareControlListener;
import ams.gelato.client.ui.IHardwareControlsManager;

import android.os.Handler;
import android.os.Looper;

import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.SymbologyConfigs;

import unnamed.LoggerFactory;

final class HoneywellScanner implements Core.ActivityStateChangeListener, IScanner, IHardwareControlListener
{
	/**
	 * Current scanner; written by getInstance or by ScannerCreator on the UI thread, and polled by
	 * getInstance until set.
	 */
	static HoneywellScanner instance;

	/**
	 * Package-private, so code outside this package obtains the scanner only through getInstance.
	 */
	HoneywellScanner() {}

	/**
	 * Created lazily by StartRead and released and nulled by StopRead; key events assume StartRead
	 * ran first.
	 */
	DecodeManager decodeManager = null;
	SymbologyConfigs symbologyConfigs = null;
	EventManager listeners = new EventManager(ScannerListener.class);
	/**
	 * Latest decoded result, read and written under this instance's lock; Unknown and null until
	 * the first barcode.
	 */
	BarcodeType scannedType = BarcodeType.Unknown;
	String scannedText = null;
	private static final int decodeTimeoutMs = 5000;
	/**
	 * Set by startDecoding and cleared by stopDecoding, so a repeated key-down while a decode is
	 * running does not call doDecode again.
	 */
	private boolean decoding = false;
	ILogger logger = LoggerFactory.getLogger("ams.gelato.client.pal.scanner");
	/**
	 * Passed to the DecodeManager when StartRead creates it.
	 */
	private Handler handler = new DecodeHandler(this);

	// 52 means the barcode type has no matching decoder symbology
	private static int toSymbologyCode(BarcodeType barcodeType)
	{
		// Several types share one code: Composite_AB and Composite_C both give 7, MicroQR and
		// QRCode give 17, and the three RSS types give 18, so configureSymbologies cannot enable
		// them separately.
		int result = 52;

		switch(barcodeType)
		{
			case Aztec: result = 0; break;
			case AusPostal: result = 25; break;
			case CanPostal: result = 24; break;
			case Chinese_2OF5: result = 38; break;
			case CODABAR: result = 1; break;
			case Code_11: result = 2; break;
			case Code_128: result = 3; break;
			case Code_39: result = 4; break;
			case Code_93: result = 6; break;
			case Composite_AB: result = 7; break;
			case Composite_C: result = 7; break;
			case DataMatrix: result = 8; break;
			case DutchPostal: result = 30; break;
			case EAN_13: result = 10; break;
			case EAN_8: result = 9; break;
			case I2OF5: result = 11; break;
			case JapPostal: result = 28; break;
			case Korean_3OF5: result = 39; break;
			case MAXICODE: result = 12; break;
			case MicroPDF: result = 13; break;
			case MicroQR: result = 17; break;
			case MSI: result = 31; break;
			case PDF_417: result = 15; break;
			case QRCode: result = 17; break;
			case RSS_14: result = 18; break;
			case RSS_EXP: result = 18; break;
			case RSS_LIM: result = 18; break;
			case TLC39: result = 32; break;
			case TriOptic_39: result = 33; break;
			case UPC_A: result = 19; break;
			case UPC_E0: result = 20; break;
			case UPC_E1: result = 21; break;
			case US4State: result = 44; break;
			case USPostNET: result = 51; break;
			case D2OF5: result = 26; break;

			default:
				result = 52;
		}

		return result;
	}

	/**
	 * Maps a decoder code back to a type; a shared code yields one representative, e.g.
	 * Composite_C becomes 7 and then Composite_AB, and RSS_LIM becomes 18 and then RSS_14. Codes
	 * with no type, codes above 51 and negative bytes give Unknown.
	 */
	static BarcodeType getBarcodeType(byte type)
	{
		switch (type)
		{
			case 0: return BarcodeType.Aztec;
			case 1: return BarcodeType.CODABAR;
			case 2: return BarcodeType.Code_11;
			case 3: return BarcodeType.Code_128;
			case 4: return BarcodeType.Code_39;
			case 5: return BarcodeType.Unknown;
			case 6: return BarcodeType.Code_93;
			case 7: return BarcodeType.Composite_AB;
			case 8: return BarcodeType.DataMatrix;
			case 9: return BarcodeType.EAN_8;
			case 10: return BarcodeType.EAN_13;
			case 11: return BarcodeType.I2OF5;
			case 12: return BarcodeType.MAXICODE;
			case 13: return BarcodeType.MicroPDF;
			case 14: return BarcodeType.Unknown;
			case 15: return BarcodeType.PDF_417;
			case 16: return BarcodeType.Unknown;
			case 17: return BarcodeType.QRCode;
			case 18: return BarcodeType.RSS_14;
			case 19: return BarcodeType.UPC_A;
			case 20: return BarcodeType.UPC_E0;
			case 21: return BarcodeType.UPC_E1;
			case 22: return BarcodeType.Unknown;
			case 23: return BarcodeType.Unknown;
			case 24: return BarcodeType.CanPostal;
			case 25: return BarcodeType.AusPostal;
			case 26: return BarcodeType.D2OF5;
			case 27: return BarcodeType.Unknown;
			case 28: return BarcodeType.JapPostal;
			case 29: return BarcodeType.Unknown;
			case 30: return BarcodeType.DutchPostal;
			case 31: return BarcodeType.MSI;
			case 32: return BarcodeType.TLC39;
			case 33: return BarcodeType.TriOptic_39;
			case 34: return BarcodeType.Unknown;
			case 35: return BarcodeType.Unknown;
			case 36: return BarcodeType.Unknown;
			case 37: return BarcodeType.Unknown;
			case 38: return BarcodeType.Chinese_2OF5;
			case 39: return BarcodeType.Korean_3OF5;
			case 40: return BarcodeType.Unknown;
			case 41: return BarcodeType.Unknown;
			case 42: return BarcodeType.Unknown;
			case 43: return BarcodeType.Unknown;
			case 44: return BarcodeType.US4State;
			case 45: return BarcodeType.Unknown;
			case 46: return BarcodeType.Unknown;
			case 47: return BarcodeType.Unknown;
			case 48: return BarcodeType.Unknown;
			case 49: return BarcodeType.Unknown;
			case 50: return BarcodeType.Unknown;
			case 51: return BarcodeType.USPostNET;

			default: return BarcodeType.Unknown;
		}
	}

	void onBarcodeFound(BarcodeType type, String text)
	{
		// The lock keeps type and text from being seen half-updated by getScannedText and
		// getScannedType.
		synchronized(this)
		{
			scannedType = type;
			scannedText = text;
		}

		// Posting to the root view moves listener notification onto the UI thread; this happens
		// outside the lock.
		Core.instance.rootView.post(new BarcodeNotifier(this, type, text));
	}

	// symbology code 100 addresses all symbologies at once
	private void configureSymbologies(BarcodeType[] symbologies) throws Exception
	{
		// Requires decodeManager to exist, as StartRead ensures. Example: {Code_128, Unknown}
		// disables all, enables code 3 and counts 1. With {Unknown} or an empty array the count
		// stays 0, so everything is re-enabled and a warning logged. A duplicate entry is enabled
		// and counted twice.
		if(symbologies != null)
		{
			decodeManager.disableSymbology(100);

			int enabledSymbologies = 0;

			for(BarcodeType barcodeType : symbologies)
			{
				int symbologyCode = toSymbologyCode(barcodeType);

				if(symbologyCode != 52)
				{
					enabledSymbologies++;

					decodeManager.enableSymbology(symbologyCode);
				}
			}

			if(enabledSymbologies == 0)
			{
				decodeManager.enableSymbology(100);

				logger.warn("No valid symbologies to configure scanner; enabled ALL symbologies.");
			}
		}
		else
			decodeManager.enableSymbology(100);
	}

	/**
	 * Fails when Core or its root view is missing. Any previous instance is stopped first, so its
	 * scan keys and decoder are released before a new scanner replaces it.
	 */
	public static synchronized IScanner getInstance()
	{
		if(Core.instance == null)
			throw new GelatoException("Core is not initialized.");

		if(Core.instance.rootView == null)
			throw new GelatoException("Root view is not set.");

		if(instance != null)
			instance.StopRead();

		// Cleared before posting so the wait loop below waits for the new instance rather than
		// returning the old one.
		instance = null;

		// On the main thread the scanner is built in place; posting and then sleeping here would
		// block the very thread that must run the creator.
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread()))
			instance = new HoneywellScanner();
		else
		{
			Core.instance.rootView.post(new ScannerCreator()); // Scanner needs to be created on UI thread

			// Blocks the caller in 200 ms steps until the UI thread runs the creator; interrupts
			// are swallowed and waiting continues.
			while(instance == null)
			{
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException e){}
			}
		}

		return instance;
	}

	private synchronized void startDecoding()
	{
		try
		{
			// If doDecode throws, the flag is not set and the error is only logged.
			if(!decoding)
				decodeManager.doDecode(decodeTimeoutMs);

			decoding = true;
		}
		catch(Exception e)
		{
			logger.error("Honeywell scanner error (start)", e);
		}
	}

	private synchronized void stopDecoding()
	{
		try
		{
			// As with startDecoding, a throwing cancelDecode leaves the flag unchanged and is only
			// logged.
			if(decoding)
				decodeManager.cancelDecode();

			decoding = false;
		}
		catch(Exception e)
		{
			logger.error("Honeywell scanner error (stop)", e);
		}
	}

	@Override
	public final void StartRead()
	{
		// A null list enables all symbologies.
		StartRead(null);
	}

	@Override
	public final void StartRead(BarcodeType[] symbologies)
	{
		synchronized(this)
		{
			// The decoder is kept across StartRead calls until StopRead releases it; only the
			// symbology set is re-applied on each call.
			if(decodeManager == null)
			{
				decodeManager = new DecodeManager(Core.instance.getContext(), handler);
			}

			try
			{
				configureSymbologies(symbologies);
			}
			catch(Exception e)
			{
				// On this failure the activity listener and the scan keys are not registered.
				throw new GelatoException("Failed to configure decoder", e);
			}

			Core.instance.addActivityStateChangeListener(this);
		}

		// Key capture runs outside the lock; a NullPointerException here is reported as a missing
		// root view, and any other failure is wrapped.
		try
		{
			PlatformFactory.instance.getHardwareControlsManager().captureControlInput(IHardwareControlsManager.CTL_SCAN_LEFT, this);
			PlatformFactory.instance.getHardwareControlsManager().captureControlInput(IHardwareControlsManager.CTL_SCAN_MIDDLE, this);
			PlatformFactory.instance.getHardwareControlsManager().captureControlInput(IHardwareControlsManager.CTL_SCAN_RIGHT, this);
		}
		catch(NullPointerException e)
		{
			throw new GelatoException("Root view is not set.");
		}
		catch (Exception e)
		{
			throw new GelatoException("Unable to attach to key events", e);
		}
	}

	@Override
	public final void StopRead()
	{
		// Key release runs outside the try, so a failure here reaches the caller and the decoder
		// below is not released.
		PlatformFactory.instance.getHardwareControlsManager().releaseControlInput(IHardwareControlsManager.CTL_SCAN_LEFT, this);
		PlatformFactory.instance.getHardwareControlsManager().releaseControlInput(IHardwareControlsManager.CTL_SCAN_MIDDLE, this);
		PlatformFactory.instance.getHardwareControlsManager().releaseControlInput(IHardwareControlsManager.CTL_SCAN_RIGHT, this);

		try
		{
			synchronized(this)
			{
				if(decodeManager != null)
				{
					// Cancels any running decode before releasing the decoder; nulling it makes
					// the next StartRead build a fresh one.
					stopDecoding();
					decodeManager.release();
					decodeManager = null;
				}
			}

			Core.instance.removeActivityStateChangeListener(this);
			// Failures in listener removal or in clearing the key listener on the current
			// activity's decor view are only logged.
			Core.instance.getCurrentActivity().getWindow().getDecorView().setOnKeyListener(null);
		}
		catch(Exception e)
		{
			logger.error("Honeywell scanner error (StopRead)", e);
		}
    }

	@Override
	public final void addListener(ScannerListener listener)
	{
		listeners.addListener(listener);
	}

	@Override
	public final void removeListener(ScannerListener listener)
	{
		listeners.removeListener(listener);
	}

	@Override
	public final String getScannedText()
	{
		synchronized(this){return scannedText;}
	}

	@Override
	public final BarcodeType getScannedType()
	{
		synchronized(this){return scannedType;}
	}

	/**
	 * Both activity callbacks are empty, so pausing or resuming the activity neither starts nor
	 * stops decoding.
	 */
	@Override
	public final void onActivityResumed(){}

	@Override
	public final void onActivityPaused(){}

	@Override
	public final boolean onHardwareControlUsed(int keyCode, int event)
	{
		// Returns true only for key-down and key-up on the three scan keys; other keys and events
		// are reported as not consumed.
		boolean result = true;

		switch(keyCode)
		{
			case IHardwareControlsManager.CTL_SCAN_LEFT:
			case IHardwareControlsManager.CTL_SCAN_RIGHT:
			case IHardwareControlsManager.CTL_SCAN_MIDDLE:
			{
				if(event == IHardwareControlsManager.ACTION_DOWN)
				{
					startDecoding();
					break;
				}

				if(event == IHardwareControlsManager.ACTION_UP)
				{
					stopDecoding();
					break;
				}

				// any other event falls through and is not consumed
			}

			default:
				result = false;
		}

		return result;
	}
}
