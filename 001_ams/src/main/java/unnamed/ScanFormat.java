package unnamed;

import com.google.zxing.BarcodeFormat;

/**
 * Barcode formats the camera scanner decodes; each is the zxing format of the same name.
 */
public enum ScanFormat
{
	UPC_A, UPC_E, EAN_8, EAN_13, CODABAR, CODE_39, ITF, CODE_93, CODE_128, PDF_417, MAXICODE, DATA_MATRIX,
	QR_CODE, RSS_14, RSS_EXPANDED, AZTEC;

	BarcodeFormat toZxing()
	{
		return BarcodeFormat.valueOf(name());
	}
}
