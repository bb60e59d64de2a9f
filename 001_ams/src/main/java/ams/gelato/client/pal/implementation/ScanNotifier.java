/*
 * Captures one scan result so it can run later as a Runnable; run announces the barcode type and
 * text to the host scanner's registered listeners.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.client.IScanner;

final class ScanNotifier implements Runnable {
	private final CameraScanner host;
	private final BarcodeType type;
	private final String text;

	ScanNotifier(final CameraScanner host, final BarcodeType type, final String text) {
		this.host = host;
		this.type = type;
		this.text = text;
	}

	@Override
	public final void run() {
		((IScanner.ScannerListener) host.listeners.announce())
				.OnBarcodeScanned(type, text);
	}
}
