/*
 * Declares a print service whose Print overloads take a printable, a job identifier and a handler
 * that receives an Exception when the job finishes; longer overloads add a driver and an interrupt
 * flag.
 */
package ams.gelato.client.printing;

public interface IPrinterManager {
	public interface PrintJobFinishHandler {
		void onPrintFinished(Exception error);
	}
	
	int getPrintJobTimeoutSec();

	void setPrintJobTimeoutSec(int value);

	void Print(IPrintable rpt, Object printJobUid, PrintJobFinishHandler finishHandler);

	void Print(IPrinterDriver driver, IPrintable rpt, Object printJobUid, PrintJobFinishHandler finishHandler);

	void Print(IPrinterDriver driver, IPrintable rpt, Object printJobUid, PrintJobFinishHandler finishHandler, boolean interruptRunningJob);

}
