/*
 * Scans barcodes by launching the ZXing Barcode Scanner app through an Intent and reading its
 * reply. StartRead registers this object for activity results and starts the scan from the current
 * activity. onActivityResult picks out the reply by request code and converts the scanner's format
 * name to a BarcodeType. It then stores the result and announces it to listeners through the
 * EventManager. The last type and text stay readable through the getters.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.EventManager;
import ams.gelato.GelatoException;
import ams.gelato.client.Core;
import ams.gelato.client.IScanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

final class ZxingScanner implements Core.ActivityResultListener, IScanner {
	private EventManager listeners = new EventManager(ScannerListener.class);
	/**
	 * Set when no app answers the scan Intent; after that, a cancelled result is no longer
	 * reported to listeners.
	 */
	private boolean setupFailed = false;

	private BarcodeType scannedType = BarcodeType.Unknown;
	private String scannedText = null;

	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	private static final String SCAN_PACKAGE = "com.google.zxing.client.android";

	/**
	 * Masking keeps the low 16 bits, so the code stays within 0 to 65535.
	 */
	public final static int REQUEST_CODE = 981155699 & 0xffff; // FragmentActivity takes 16-bit request codes only

	public ZxingScanner() {
	}

	/**
	 * Maps a scanner format name to a BarcodeType; for example, "ITF" gives I2OF5 and "UPC_E"
	 * gives UPC_E0. Null, empty and unlisted names give Unknown.
	 */
	private static BarcodeType parseType(final String s) {
		BarcodeType scan = BarcodeType.Unknown;

		if (s != null && s.length() > 0) {

			if (s.equals("AZTEC")) {
				scan = BarcodeType.Aztec;
			} else if (s.equals("CODABAR")) {
				scan = BarcodeType.CODABAR;
			} else if (s.equals("CODE_39")) {
				scan = BarcodeType.Code_39;
			} else if (s.equals("CODE_93")) {
				scan = BarcodeType.Code_93;
			} else if (s.equals("CODE_128")) {
				scan = BarcodeType.Code_128;
			} else if (s.equals("DATA_MATRIX")) {
				scan = BarcodeType.DataMatrix;
			} else if (s.equals("EAN_8")) {
				scan = BarcodeType.EAN_8;
			} else if (s.equals("EAN_13")) {
				scan = BarcodeType.EAN_13;
			} else if (s.equals("ITF")) {
				scan = BarcodeType.I2OF5;
			} else if (s.equals("MAXICODE")) {
				scan = BarcodeType.MAXICODE;
			} else if (s.equals("PDF_417")) {
				scan = BarcodeType.PDF_417;
			} else if (s.equals("QR_CODE")) {
				scan = BarcodeType.QRCode;
			} else if (s.equals("RSS_14")) {
				scan = BarcodeType.RSS_14;
			} else if (s.equals("RSS_EXPANDED")) {
				scan = BarcodeType.RSS_EXP;
			} else if (s.equals("UPC_A")) {
				scan = BarcodeType.UPC_A;
			} else if (s.equals("UPC_E")) {
				scan = BarcodeType.UPC_E0;
			}

		}

		return scan;

	}

	/**
	 * Reverse of parseType, used to build the scan filter; UPC_E0 and UPC_E1 both become "UPC_E",
	 * and types without a name give null.
	 */
	private static String formatName(final BarcodeType type) {
		String format = null;

		switch (type) {
		case UPC_E0:
			format = "UPC_E";
			break;
		case UPC_E1:
			format = "UPC_E";
			break;
		case UPC_A:
			format = "UPC_A";
			break;
		case EAN_8:
			format = "EAN_8";
			break;
		case EAN_13:
			format = "EAN_13";
			break;
		case I2OF5:
			format = "ITF";
			break;
		case PDF_417:
			format = "PDF_417";
			break;
		case CODABAR:
			format = "CODABAR";
			break;
		case Code_93:
			format = "CODE_93";
			break;
		case Code_128:
			format = "CODE_128";
			break;
		case DataMatrix:
			format = "DATA_MATRIX";
			break;
		case MAXICODE:
			format = "MAXICODE";
			break;
		case QRCode:
			format = "QR_CODE";
			break;
		case Aztec:
			format = "AZTEC";
			break;
		case RSS_14:
			format = "RSS_14";
			break;
		case RSS_EXP:
			format = "RSS_EXPANDED";
			break;
		case Code_39:
			format = "CODE_39";
			break;
		default:
			format = null;
		}

		return format;
	}

	@Override
	public final void StartRead() {
		StartRead(null);
	}

	@Override
	public final void StartRead(final BarcodeType[] types) {
		final Activity a = Core.instance.getCurrentActivity();

		if (a == null) {
			throw new GelatoException(false,
					"Core state makes scanning not possible");
		}
		String filter = null;
		// Joins the format names with commas, so {QRCode, EAN_8} gives "QR_CODE,EAN_8". A null or
		// empty array leaves the filter null, and no SCAN_FORMATS extra is added.
		if (types != null && types.length > 0) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (BarcodeType t : types) {
				if (first == false) {
					sb.append(',');
				}
				final String name = formatName(t);
				if (name != null) {
					sb.append(name);
					first = false;
				}
			}
			filter = sb.toString();
		}
		final Intent intent = new Intent(SCAN_ACTION);
		// Setting the package limits the Intent to components of the scanner app.
		intent.setPackage(SCAN_PACKAGE);
		if (filter != null) {
			intent.putExtra("SCAN_FORMATS", filter);
		}
		// Registered before launching, so the listener is in place before any result can come
		// back.
		Core.instance.addActivityResultListener(this);
		try {
			a.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			setupFailed = true;
			throw new GelatoException("Scanning is not set up on this device"
					, e);
		}

	}

	@Override
	public final void StopRead() {
	}

	@Override
	public final boolean onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		boolean handled = false;
		// Returns true only for this scanner's request code and leaves other results to other
		// listeners. Result codes other than OK and CANCELED are claimed but not announced.
		if (REQUEST_CODE == requestCode) {
			handled = true;
			if (resultCode == Activity.RESULT_OK) {
				final String scanRes = data.getStringExtra("SCAN_RESULT");
				final String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				final BarcodeType type = parseType(format);
				notifyScanned(type, scanRes);
			} else if (resultCode == Activity.RESULT_CANCELED
					&& !setupFailed) {
				// A cancelled scan is announced as Unknown with null text.
				notifyScanned(BarcodeType.Unknown, null);
			}
		}

		return handled;

	}

	private void notifyScanned(final BarcodeType type,
			final String text) {
		// Type and text are written together under the lock, so the getters never see half of an
		// update; listeners are called after the lock is released.
		synchronized (this) {
			scannedType = type;
			scannedText = text;
		}
		((ScannerListener) listeners.announce()).OnBarcodeScanned(
				type, text);
	}

	@Override
	public void addListener(final ScannerListener l) {
		listeners.addListener(l);
	}

	@Override
	public String getScannedText() {
		synchronized (this) {
			return scannedText;
		}
	}

	@Override
	public BarcodeType getScannedType() {
		synchronized (this) {
			return scannedType;
		}
	}

	@Override
	public void removeListener(final ScannerListener l) {
		listeners.removeListener(l);
	}

}
