/*
 * Posted by getInstance to build the scanner singleton on the UI thread.
 */
package ams.gelato.client.pal.implementation;

final class ScannerCreator implements Runnable
{
	@Override
	public final void run()
	{
		HoneywellScanner.instance = new HoneywellScanner();
	}
}
