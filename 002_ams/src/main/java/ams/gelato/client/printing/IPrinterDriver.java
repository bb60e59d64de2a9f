/*
 * Declares what a printer driver offers: turning a printout into bytes or printing it, plus
 * connection settings such as timeouts and port numbers.
 */
package ams.gelato.client.printing;

public interface IPrinterDriver {
	
	byte[] ProcessPrintout(IPrintout printout) throws Exception;

	void PerformPrintout(IPrintout printout) throws Exception;

	String getDevicePinCode();

	String getPrinterAddressPrefix();

	boolean getIsSelfConnecting();

	int getMaximalHandheldPortNumber();

	int getConnectTimeout();

	int getNameRecoveryTimeout();

	int getRequiredHandheldPortNumber();

	void setRequiredHandheldPortNumber(int value);

}
