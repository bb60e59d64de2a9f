/*
 * Creates the CameraScanner on the main thread, ending getInstance's wait.
 */
package ams.gelato.client.pal.implementation;

final class ScannerStarter implements Runnable
{
	
	@Override
	public final void run()
	{
		CameraScanner.instance = new CameraScanner();
	}
}
