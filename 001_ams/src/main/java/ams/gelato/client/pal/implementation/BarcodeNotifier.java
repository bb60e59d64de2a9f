/*
 * Runnable that passes one barcode's type and text to the Honeywell scanner's listeners by calling
 * OnBarcodeScanned on what its listener manager's announce() returns.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.client.IScanner;

final class BarcodeNotifier implements Runnable
{
	final HoneywellScanner		scanner;
	private final BarcodeType	type;
	private final String		data;
	
	BarcodeNotifier(HoneywellScanner scanner, BarcodeType type, String data)
	{
		this.scanner = scanner;
		this.type = type;
		this.data = data;
	}
	
	@Override
	public final void run()
	{
		((IScanner.ScannerListener)this.scanner.listeners.announce()).OnBarcodeScanned(this.type, this.data);
	}
	
}
