package ams.gelato;

/**
 * Barcode symbologies known to the scanners.
 */
public enum BarcodeType
{
	Unknown, Aztec, AusPostal, CanPostal, Chinese_2OF5, CODABAR, Code_11, Code_128, Code_39, Code_93,
	Composite_AB, Composite_C, DataMatrix, DutchPostal, EAN_13, EAN_8, I2OF5, JapPostal, Korean_3OF5,
	MAXICODE, MicroPDF, MicroQR, MSI, PDF_417, QRCode, RSS_14, RSS_EXP, RSS_LIM, TLC39, TriOptic_39,
	UPC_A, UPC_E0, UPC_E1, US4State, USPostNET, D2OF5
}
