/*
 * Turns a printout into a PCL byte stream held in memory. ProcessPrintout opens a fresh buffer and
 * data stream in instance fields, writes reset and font setup sequences, then walks the report
 * items and maps each item's type, via getItemTypeCodes, to a switch case. The private helpers
 * append escape sequences through the shared output field, so they only work while ProcessPrintout
 * is running. Text items set size, typeface and weight before the text; absolute offsets move the
 * cursor; images become raster rows; page breaks and the end of the job emit form feeds. The
 * static lookup tables are shared by all instances.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.printing.IPrinterDriver;
import ams.gelato.client.printing.IPrintout;
import ams.gelato.client.printing.IReportItem;
import ams.gelato.client.printing.ReportItem;
import ams.gelato.client.printing.ReportItemType;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class PclPrinterDriver implements IPrinterDriver {

	/**
	 * Indexed by ReportItemType ordinal; a slot left at 0 matches no switch case, so items of that
	 * type are ignored.
	 */
	private static int[] itemTypeCodes;

	/**
	 * Maps a font enum to the PCL typeface number written as ESC(s<n>T.
	 */
	private static Map fontCodes = new HashMap();
	/**
	 * Maps relative sizes -3..5 to point sizes 6..24; for example, 0 maps to 10.
	 */
	private static Map sizeCodes = new HashMap();


	/**
	 * Non-null only during ProcessPrintout; the finally block resets both fields to null.
	 */
	private ByteArrayOutputStream buffer = null;
	private DataOutputStream output = null;

	public PclPrinterDriver() {
		
		// The tables are static, so they are filled only when empty, and later instances skip the
		// puts.
		if (fontCodes.size() == 0) {
			fontCodes.clear();
			fontCodes.put(IReportItem.FontTypeEnum.LinePrinter, 0);
			fontCodes.put(IReportItem.FontTypeEnum.CourierNew, 3);
			fontCodes.put(IReportItem.FontTypeEnum.Helvetica, 4);
			fontCodes.put(IReportItem.FontTypeEnum.TimesNewRoman, 5);
			fontCodes.put(IReportItem.FontTypeEnum.Baskerville, 39); 
		}		
		
		if (sizeCodes.size() == 0) {
			sizeCodes.clear();
			sizeCodes.put(-3, 6);
			sizeCodes.put(-2, 8);
			sizeCodes.put(-1, 9);
			sizeCodes.put(0, 10);
			sizeCodes.put(1, 11); 
			sizeCodes.put(2, 12);
			sizeCodes.put(3, 14);
			sizeCodes.put(4, 16);
			sizeCodes.put(5, 24);			
		}

	}

	private static void initTables() {
		
		if (fontCodes.size() == 0) {
			fontCodes.clear();
			fontCodes.put(IReportItem.FontTypeEnum.LinePrinter, 0);
			fontCodes.put(IReportItem.FontTypeEnum.CourierNew, 3);
			fontCodes.put(IReportItem.FontTypeEnum.Helvetica, 4);
			fontCodes.put(IReportItem.FontTypeEnum.TimesNewRoman, 5);
			fontCodes.put(IReportItem.FontTypeEnum.Baskerville, 39); 
		}		
		
		if (sizeCodes.size() == 0) {
			sizeCodes.clear();
			sizeCodes.put(-3, 6);
			sizeCodes.put(-2, 8);
			sizeCodes.put(-1, 9);
			sizeCodes.put(0, 10);
			sizeCodes.put(1, 11); 
			sizeCodes.put(2, 12);
			sizeCodes.put(3, 14);
			sizeCodes.put(4, 16);
			sizeCodes.put(5, 24);			
		}

	}	

	private void setFontSize(double size) {
		try {
			// The size is concatenated as a double, so 10 is sent as ESC(s10.0V.
			output.writeBytes("\033" + "(s" + size + "V");
		} catch (IOException e) {
			return;
		}
	}

	private void moveCursor(double x, double y) {
		try {
			// Both coordinates use Java's double formatting, so (100, 50) is sent as
			// ESC*p100.0x50.0Y.
			output.writeBytes("\033*p" + x + "x" + y + "Y");
		} catch (IOException e) {
			return;
		}
	}

	private void selectFontType(IReportItem.FontTypeEnum font) {
		try {
			fontCodes.get(font);
			if (fontCodes.get(font) != null){ // Do not modify font if the particular fonttype is not available
				output.writeBytes("\033" + "(s" + fontCodes.get(font) + "T");
			}
		} catch (IOException e) {
			return;
		}
	}

	private void printBitmap(Bitmap b) {
		try {
			// The resolution is set to 300 dpi, then raster graphics start at the current cursor
			// position.
			output.writeBytes("\033*t300R");
			output.writeBytes("\033*r1A");
			int pixColor, color = 0;
			int pixCount = -1;
			int imageWidth = b.getWidth();
			int imageHeight = b.getHeight();
			// Rows are packed at 1 bit per pixel and rounded up to whole bytes: a width of 20
			// needs 2 + 1 = 3 bytes.
			int byteCount = (imageWidth / 8);
			if ((imageWidth % 8) != 0) {
				byteCount += 1;
			}
			// Twice the row size leaves room for (count, byte) pairs.
			byte[] outBmp = new byte[byteCount * 2];
			byte[] outUncompressed = new byte[byteCount];
			int outBx = 0;
			for (int y = 0; y < imageHeight; y++) {
				// Each row is compressed on its own
				outBx = 0;
				pixCount = -1;
				color = 0;
				byte bx = 0;
				for (int x = 0; x < imageWidth; x++) {
					pixColor = b.getPixel(x, y);
					// -1 is opaque white (0xFFFFFFFF); every other pixel, even a near-white one,
					// sets its bit, most significant bit first.
					if (-1 != pixColor) {
						bx |= (1 << (7 - (x % 8)));
					}
					/* Compression */
					if ((x % 8) == 7 || (x + 1) == imageWidth) {
						// Once the pairs fill byteCount bytes, compression stops for the row, but
						// the uncompressed copy is still filled.
						if (outBx < byteCount) {
							if (pixCount >= 0) {
								if (bx == color) {
									// The count stores repeats beyond the first byte, so three
									// equal bytes encode as (2, byte).
									pixCount++;
								} else {
									// insert bytes
									outBmp[outBx++] = (byte)(pixCount & 0xFF);
									outBmp[outBx++] = (byte)color;
									pixCount = 0;
									color = bx;
								}
							} else {
								pixCount = 0;
								color = bx;
							}
							// A run is flushed when its count reaches 255, the largest value one
							// byte holds, or at the end of the row.
							if (pixCount == 255 || (x + 1) == imageWidth) {
								outBmp[outBx++] = (byte)(pixCount & 0xFF);
								outBmp[outBx++] = (byte)color;
								pixCount = -1;
								color = 0;
							}
						}
						// Store uncompressed data
						outUncompressed[(x / 8)] = bx;
						bx = 0;
					}
				}
				// For an all-white 80-pixel row, byteCount is 10 and a single pair (9, 0) gives
				// outBx 2, so ESC*b1m2W is sent with 2 bytes. If the pairs would be as long as the
				// raw row, the row is sent uncompressed in mode 0.
				if (outBx < byteCount) {
					output.writeBytes("\033*b1m" + outBx + "W");
					output.write(outBmp, 0, outBx);
				} else {
					output.writeBytes("\033*b0m" + byteCount + "W");
					output.write(outUncompressed);
				}
			}
			// End raster graphics
			output.writeBytes("\033*rC");
		} catch (IOException e) {
		}
	}

	private void setBold(boolean on) {
		try {
			if (on) {
				// Stroke weight 3 selects bold; 0 selects medium.
				output.writeBytes("\033(s3B");
			} else {
				output.writeBytes("\033(s0B");
			}
		} catch (IOException e) {
			return;
		}
	}

	public final int getRequiredHandheldPortNumber() {
		// Each connection property returns a fixed value, and the setter below ignores its
		// argument.
		return 0;
	}

	public final void setRequiredHandheldPortNumber(int RequiredHandheldPortNumber)
	{
	}

	@Override
	public final String getPrinterAddressPrefix()	{
		return null;
	}

	public final int getConnectTimeout() {
		return -1;
	}

	public final int getNameRecoveryTimeout() {
		return -1;
	}

	public final int getMaximalHandheldPortNumber() {
		return 0;
	}

	public final String getDevicePinCode()	{
		return null;
	}

	@Override
	public final boolean getIsSelfConnecting() {
		return false;
	}

	/* Methods */
	private static void fillFontCodes() {
		// Unlike the constructor, this clears the table and refills it unconditionally.
		fontCodes.clear();
		fontCodes.put(IReportItem.FontTypeEnum.LinePrinter, 0);
		fontCodes.put(IReportItem.FontTypeEnum.CourierNew, 3);
		fontCodes.put(IReportItem.FontTypeEnum.Helvetica, 4);
		fontCodes.put(IReportItem.FontTypeEnum.TimesNewRoman, 5);
		fontCodes.put(IReportItem.FontTypeEnum.Baskerville, 39); 
	}

	private static void fillSizeCodes() {
		sizeCodes.clear();
		sizeCodes.put(-3, 6);
		sizeCodes.put(-2, 8);
		sizeCodes.put(-1, 9);
		sizeCodes.put(0, 10);
		sizeCodes.put(1, 11); 
		sizeCodes.put(2, 12);
		sizeCodes.put(3, 14);
		sizeCodes.put(4, 16);
		sizeCodes.put(5, 24);
	}	

	private void newLine() {
		try {
			// A CR LF pair ends each text item.
			output.writeBytes("\r\n");
		} catch (IOException e) {
			return;
		}
	}

	private void formFeed() {
		try {
			output.writeBytes("\f");
		} catch (IOException e) {
			return;
		}
	}
	
	public final void PerformPrintout(IPrintout rep) { 		
		// Always throws; sneakyThrow lets a checked Exception escape without a throws clause.
		throw sneakyThrow(new Exception("Not implemented"));		
	}
	
	@Override
	public final byte[] ProcessPrintout(IPrintout report) {
		byte[] buf = null;
		try {
			buffer = new ByteArrayOutputStream();
			// A new stream is opened for each call; because the helpers write through these
			// fields, calls on the same instance must not overlap.
			output = new DataOutputStream(buffer);
			/* Reset */
			output.writeBytes("\033%-12345X");
			output.writeBytes("\033E");
			// Select primary font 
			output.writeBytes("\033(0U");
			output.writeBytes("\033(0P");
			output.writeBytes("\033(s12H"); // 12 chars per inch
			/* Print */
			for (Iterator ir = report.getItems(); ir.hasNext();) {
				Object o = ir.next(); // IReportItem

				// Items that are not ReportItem instances are skipped.
				if (o instanceof ReportItem) {
					ReportItem rtitem = (ReportItem)o;

					switch (getItemTypeCodes()[rtitem.ItemType.ordinal()]) {
					case 1: // Raw

						break;
					case 2: // Text
					{
						// Null or empty text writes nothing, not even font changes or a line
						// break.
						if (rtitem.Text == null || rtitem.Text.isEmpty())
							break;

						// Font
						setFontSize(rtitem.TextFont.Size);
						selectFontType(rtitem.TextFont.FontType);
						setBold(rtitem.TextFont.Bold);

						// Output text
						output.writeBytes(rtitem.Text);
						newLine();
					}
					break;
					case 3: // RelativeOffset

						break;
					case 4: // AbsoluteOffset
					{
						// Pos
						moveCursor(rtitem.X, rtitem.Y);
					}
					break;
					case 5: // Image					
						printBitmap(rtitem.Image);
						break;
					case 6: // Barcode

						break;
					case 7: // BarcodeVertical

						break;
					case 8: // Line

						break;
					case 9: // Box

						break;
					case 10: // PageBreak
						formFeed();
						break;
					}

				}
			}
			// A closing form feed is always appended, even when the last item was a page break.
			formFeed();
			output.close();
			buffer.size();
			buf = buffer.toByteArray();
		} catch (Exception e) {
			// Helper methods swallow their own IOExceptions, so only other failures reach this
			// point; they are rethrown unchecked with the cause attached.
			throw sneakyThrow(new Exception("Cannot process printout", e));
		} finally { 
			// Runs on success and on failure, so the instance holds no stream afterwards.
			try { 
				if (output != null) {
					output.close();
					output = null;
				}
				if (buffer != null) {
					buffer.close();
					buffer = null;
				}
			} catch (Exception e1) {
			}
		}
		return buf;
	}

	// Maps report item types to the codes used in the switch of ProcessPrintout
	private static int[] getItemTypeCodes() {
		if (itemTypeCodes == null) {
			int[] codes = new int[ReportItemType.values().length];
			// Each assignment is guarded, so a missing enum constant leaves its slot at 0.
			try { codes[ReportItemType.AbsoluteOffset.ordinal()] = 4; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Barcode.ordinal()] = 6; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.BarcodeVertical.ordinal()] = 7; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Box.ordinal()] = 9; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Image.ordinal()] = 5; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Line.ordinal()] = 8; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.PageBreak.ordinal()] = 10; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Raw.ordinal()] = 1; } catch (NoSuchFieldError e) { } 
			try { codes[ReportItemType.RelativeOffset.ordinal()] = 3; } catch (NoSuchFieldError e) { }
			try { codes[ReportItemType.Text.ordinal()] = 2; } catch (NoSuchFieldError e) { }
			itemTypeCodes = codes;
		}
		return itemTypeCodes;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
