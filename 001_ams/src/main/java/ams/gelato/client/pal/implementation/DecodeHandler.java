/*
 * Handles messages from the Honeywell decode manager for a HoneywellScanner: a decode result is
 * mapped to a BarcodeType and handed to the scanner, and a configuration-ready message applies the
 * scanner's stored symbology configs.
 */
package ams.gelato.client.pal.implementation;

import android.os.Handler;
import android.os.Message;

import com.honeywell.decodemanager.barcode.DecodeResult;

final class DecodeHandler extends Handler
{
	private HoneywellScanner	scanner;
	
	public DecodeHandler(HoneywellScanner scanner)
	{
		this.scanner = scanner;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 4096: // decoding finished with a result
				DecodeResult decodeResult = (DecodeResult) message.obj;
				// codeId becomes a BarcodeType through the scanner's mapping, and the data string
				// is passed on unchanged.
				this.scanner.onBarcodeFound(HoneywellScanner.getBarcodeType(decodeResult.codeId), decodeResult.barcodeData);
				break;
			case 4097:
				break;
			case 4098: // symbology configuration can be applied
				try
				{
					// Nothing is applied when no configs were stored; errors are logged, not
					// rethrown.
					if (this.scanner.symbologyConfigs != null)
					{
						this.scanner.decodeManager.setSymbologyConfigs(this.scanner.symbologyConfigs);
					}
				}
				catch (Exception e)
				{
					this.scanner.logger.error("Canot set Honeywell scanner symbology configuration", e);
				}
				break;
			default:
				// Unlisted codes go to the base Handler, which does nothing with them.
				super.handleMessage(message);
		}
	}
}
