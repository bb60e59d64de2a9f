package unnamed;

import com.google.zxing.Result;

/**
 * A barcode decoded from a camera preview frame: its text and format.
 */
public final class ScanResult
{
	private final String text;
	private final ScanFormat format;

	ScanResult(Result result)
	{
		text = result.getText();
		format = ScanFormat.valueOf(result.getBarcodeFormat().name());
	}

	public String getText()
	{
		return text;
	}

	public ScanFormat getFormat()
	{
		return format;
	}
}
