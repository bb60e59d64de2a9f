/*
 * Turns a printout into one byte array of text commands, each starting with "! U1", for a line
 * printer. ProcessPrintout writes a country header, then walks the printout's items in order,
 * writing commands for text, monochrome images, cursor moves and barcodes, and ends with a
 * PRESENT-AT command. Text items choose their font from static font tables that the first
 * constructor call fills. Lengths given in millimetres are turned into printer dots by multiplying
 * by dotsPerMm and truncating. The other public methods return fixed connection settings.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.client.printing.IPrintout;
import ams.gelato.client.printing.IReportItem;
import ams.gelato.client.printing.ReportItem;

import android.graphics.Bitmap;

final class LinePrinterDriver implements ams.gelato.client.printing.IPrinterDriver
{
    /**
     * Multiplier from millimetres to dots; for example 2.5 mm gives 19.98, which the int casts
     * below truncate to 19 dots.
     */
    private static final double dotsPerMm = 7.9921259842519685;
    private static final double mmPerDot = 0.12512315270935961;

    private static int defaultFontId;
    private static int defaultFontSize;
    /**
     * Indexed as [fontId][sizeIndex]; an entry of 0 means the font has no size at that index. The
     * null value marks the tables as not yet filled.
     */
    private static int[][] fontSizes = null;
    /**
     * Indexed by fontId; slot 3 is never assigned and stays null.
     */
    private static String[] fontNames = null;
    /**
     * Font types missing from this map fall back to defaultFontId when text is printed.
     */
    private static java.util.HashMap<IReportItem.FontTypeEnum, Integer> fontIdsByType = new java.util.HashMap<IReportItem.FontTypeEnum, Integer>();

    
    public LinePrinterDriver()
    {
        // The tables are static, so only the first instance fills them and later instances reuse
        // them.
        if (fontSizes == null) initFontTables();           
    }
    
    
    /**
     * UPC_E0 and UPC_E1 both map to "UPCE", and any type without a case, including PDF_417 if it
     * reaches here, falls back to "128".
     */
    private static String barcodeSymbologyName(BarcodeType barcodeType)
    {
        switch (barcodeType)
        {
        case CODABAR: return "CODABAR";
        case Code_128: return "128";
        case Code_39: return "39";
        case Code_93: return "93";
        case EAN_13: return "EAN13";
        case EAN_8: return "EAN8";
        case I2OF5: return "I2OF5";
        case MSI: return "MSI";
        case UPC_A: return "UPCA";
        case UPC_E0: return "UPCE";
        case UPC_E1: return "UPCE";
        case USPostNET: return "POSTNET";
        default: return "128";
        }
    }
    
    
    /**
     * Every font id present in fontIdsByType, and the default id 0x07, has a nonzero size at index
     * 0. This lets the size search in ProcessPrintout always stop at index 0 or higher for those
     * fonts.
     */
    private static void initFontTables()
    {
        defaultFontId = 0x07;
        defaultFontSize = 0;

        fontNames = new String[8];
        
        fontSizes = new int[8][8];
        // A new int array already holds zeros, so this loop only restates that every size slot
        // starts empty.
        for (int i = fontSizes.length - 1; i >= 0; i--)
        {
            for (int j = fontSizes[i].length - 1; j >= 0; j--)
            {
                fontSizes[i][j] = 0;
            }
        }

        fontNames[0x00] = "Standard";
        
        fontIdsByType.put(IReportItem.FontTypeEnum.Helvetica, 0x00);
        fontSizes[0x00][0] = 9;  
		fontSizes[0x00][1] = 9;  
		fontSizes[0x00][2] = 18;  
		fontSizes[0x00][3] = 18;  
		fontSizes[0x00][4] = 18;  
	    fontSizes[0x00][5] = 36;
	    fontSizes[0x00][6] = 36;      
        
        fontNames[0x01] = "Script";
        fontSizes[0x01][0] = 18;
        
        fontNames[0x02] = "OCR-A";
        fontIdsByType.put(IReportItem.FontTypeEnum.LinePrinter, 0x02);
        fontSizes[0x02][0] = 12;
        fontSizes[0x02][1] = 24;
        
        fontNames[0x04] = "Unison";
        fontIdsByType.put(IReportItem.FontTypeEnum.CourierNew, 0x04);
        fontSizes[0x04][0] = 47;
        fontSizes[0x04][1] = 94;
        fontSizes[0x04][2] = 45;
        fontSizes[0x04][3] = 90;
        fontSizes[0x04][4] = 180;
        fontSizes[0x04][5] = 270;
        fontSizes[0x04][6] = 360;
        fontSizes[0x04][7] = 450;
        
        fontNames[0x05] = "Manhattan";
        fontIdsByType.put(IReportItem.FontTypeEnum.TimesNewRoman, 0x05);
        fontSizes[0x05][0] = 24;
        fontSizes[0x05][1] = 48;
        fontSizes[0x05][2] = 46;
        fontSizes[0x05][3] = 92; 
        
        fontNames[0x06] = "MICR";
        fontSizes[0x06][0] = 27;
        
        fontNames[0x07] = "Warwick";
        fontIdsByType.put(IReportItem.FontTypeEnum.Baskerville, 0x07);
        fontSizes[0x07][0] = 24;
        fontSizes[0x07][1] = 48;
    }
    
    
    /**
     * Packs the bitmap row by row into 1-bit pixels, most significant bit first, with a set bit
     * for a dark pixel. Each row is padded to whole bytes. For a 10-pixel-wide row, destLen is 2
     * bytes per row: pixels 0 to 7 fill the first byte, pixels 8 and 9 take bits 128 and 64 of the
     * second, and the flush after the row writes that partial byte.
     */
    private static byte[] bitmapToMonochromeBytes(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pixels1D = new int[w * h];
        bitmap.getPixels(pixels1D, 0, w, 0, 0, w, h);

        byte dat = 0;
        int bit = 128;
        int pos = 0;
        int destPos = 0;
        int destLen = w / 8;
        if (w % 8 != 0) destLen++;
        destLen *= h;
        byte[] dest = new byte[destLen];
        int r, g, b;
        double lum;
        int mono;
        for (int i = 0; i < h; i++)
        {
            int x = 0;
            for (; x < w; x++)
            {
                // The masks read only the red, green and blue bytes of each ARGB pixel, so alpha
                // is ignored and a transparent pixel counts by its colour alone.
                r = (pixels1D[pos] >> 16) & 255; g = (pixels1D[pos] >> 8) & 255; b = pixels1D[pos] & 255;
                // Weighted luminance from 0 to 255; pixels under 128 become set bits, so pure
                // black (0) prints and white (255) does not.
                lum = 0.299 * r + 0.587 * g + 0.114 * b;
                mono = (int)lum;

                if (mono < 128) dat |= (byte)bit;
                if (x % 8 == 7)
                {
                    dest[destPos] = dat; destPos++;
                    dat = 0; bit = 128;
                }
                else bit = bit >> 1;
                pos++;
            }
            // When the width is not a multiple of 8, x ends the row with a partly filled byte
            // still pending; without this flush it would merge into the next row's first byte.
            if (x % 8 != 0)
            {
                dest[destPos] = dat; destPos++;
                dat = 0; bit = 128;
            }
        }
        return dest;
    }
    
    
    /**
     * Uses the same packing as bitmapToMonochromeBytes, but reads from a caller-supplied ARGB
     * array, which must hold at least w*h entries in row-major order.
     */
    private static byte[] pixelsToMonochromeBytes(int[] pixels, int w, int h)
    {
        byte dat = 0;
        int bit = 128;
        int pos = 0;
        int destPos = 0;
        int destLen = w / 8;
        if (w % 8 != 0) destLen++;
        destLen *= h;
        byte[] dest = new byte[destLen];
        int r, g, b;
        double lum;
        int mono;
        for (int i = 0; i < h; i++)
        {
            int x = 0;
            for (; x < w; x++)
            {
                r = (pixels[pos] >> 16) & 255; g = (pixels[pos] >> 8) & 255; b = pixels[pos] & 255;
                lum = 0.299 * r + 0.587 * g + 0.114 * b;
                mono = (int)lum;

                if (mono < 128) dat |= (byte)bit;
                if (x % 8 == 7)
                {
                    dest[destPos] = dat; destPos++;
                    dat = 0; bit = 128;
                }
                else bit = bit >> 1;
                pos++;
            }
            if (x % 8 != 0)
            {
                dest[destPos] = dat; destPos++;
                dat = 0; bit = 128;
            }
        }

        return dest;
    }
    
    
    public void PerformPrintout(IPrintout printout)
    {
        // rethrow never returns normally; writing throw in front of the call lets the compiler
        // treat this method as ending here.
        throw rethrow(new Exception("Not implemented"));
    }
    
    
    @Override
    public byte[] ProcessPrintout(IPrintout printout)
    {       
        try
        {
            java.io.ByteArrayOutputStream outStream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream printerData = new java.io.DataOutputStream(outStream);

            // Header written once before any item; the PRESENT-AT command after the loop closes
            // the stream.
            printerData.writeBytes("! U1 COUNTRY USA\r\n");

            // Items run in printout order, and offset items move the print position for the items
            // after them. Items that are not ReportItem instances are skipped without output.
            for (java.util.Iterator i = printout.getItems(); i.hasNext();)
            {
                IReportItem item = (IReportItem)i.next();

                
                if (item instanceof ReportItem)
                {
                	ReportItem ri = (ReportItem)item;
                    switch(ri.ItemType)
                    {
                    // Box and Line items produce no output.
                    case Box:
                        break;
                    case Line:
                        break;
                    case Text:
                    	int fontId = defaultFontId;
                    	int fontSizeIdx = defaultFontSize;
                    	
                    	if (fontIdsByType.containsKey(ri.TextFont.FontType))
                    	{
                    		fontId = fontIdsByType.get(ri.TextFont.FontType);
                    	}
                    	// Sizes outside 0 to 7 keep the default index 0 with the chosen font.
                    	// Otherwise the loop steps down to the nearest defined size. For OCR-A (id
                    	// 2) and Size 3, slots 3 and 2 are 0, so index 1 with size 24 is used.
                    	if (ri.TextFont.Size >= 0 && ri.TextFont.Size < fontSizes[fontId].length)
                    	{
                    		for (fontSizeIdx = ri.TextFont.Size; fontSizeIdx >= 0; fontSizeIdx--)
                            {
                                if (fontSizes[fontId][fontSizeIdx] > 0)
                                    break;
                            }
                    		// Reached only when no slot at or below the requested index is
                    		// defined; printing then falls back to the default font and size.
                    		if (fontSizeIdx < 0)
                    		{
                    			fontId = defaultFontId;
                    			fontSizeIdx = defaultFontSize;
                    		}
                    	}
                    	
                        int fontSize = fontSizes[fontId][fontSizeIdx];
                        if (fontSize > 0)
                        {
                        	if (ri.TextFont.Bold)
                        		printerData.writeBytes("! U1 SETBOLD 2\r\n");                        		
                            		
                            printerData.writeBytes("! U1 SETLP ");
                            printerData.writeBytes(Integer.toString(fontId));
                            printerData.writeBytes(" ");
                            printerData.writeBytes(Integer.toString(fontSizeIdx));
                            printerData.writeBytes(" ");
                            printerData.writeBytes(Integer.toString(fontSize));
                            printerData.writeBytes("\r\n");

                            // writeBytes keeps only the low 8 bits of each character, so
                            // characters above 0xFF lose their high byte. No line ending follows
                            // the text.
                            printerData.writeBytes(ri.Text);

                            // Bold is switched back off after each item, so it never carries over
                            // to the next text item.
                            if (ri.TextFont.Bold)
                        		printerData.writeBytes("! U1 SETBOLD 0\r\n");                        		
                        }
                        break;
                    case Image:
                    	int imgRows = ri.Image.getHeight();
                    	
                    	byte[] imgData = bitmapToMonochromeBytes(ri.Image);

                        // The first number is bytes per row. For a 100x50 image each row packs
                        // into 13 bytes, so 650 / 50 gives 13. A zero-height image divides by zero
                        // here, and the catch below wraps that error.
                        printerData.writeBytes(String.format("! U1 CG %d %d 0 0 ", imgData.length / imgRows, imgRows));
                        printerData.write(imgData);
                        printerData.writeBytes("\r\n");                        
                        
                        int imgWidth = ri.Image.getWidth();
                    	int imgHeight = ri.Image.getHeight();
                    	

                    	// After the image, the position moves by the image's width and height in
                    	// pixels.
                    	printerData.writeBytes("! U1 RXY "); printerData.writeBytes(Integer.toString(imgWidth)); printerData.writeBytes(" "); printerData.writeBytes(Integer.toString(imgHeight));
                        
                        printerData.writeBytes("\r\n");
                        break;
                    
                    
                    case RelativeOffset:
                    	int offRelX = (int)(ri.X * dotsPerMm);
                    	int offRelY = (int)(ri.Y * dotsPerMm);
                    	// Chooses RXY, RX or RY depending on which axes are nonzero after
                    	// truncation. A move under one dot on both axes, such as 0.1 mm, truncates
                    	// to 0 and writes nothing.
                    	if (offRelX != 0)
                    	{
                    		if (offRelY != 0)
                    		{
		                    	printerData.writeBytes("! U1 RXY ");                    	
		                    	printerData.writeBytes(Integer.toString(offRelX)); printerData.writeBytes(" "); printerData.writeBytes(Integer.toString(offRelY));
		                    	printerData.writeBytes("\r\n");
                    		}
                    		else
                    		{
                    			printerData.writeBytes("! U1 RX ");
		                    	printerData.writeBytes(Integer.toString(offRelX));
		                    	printerData.writeBytes("\r\n");
                    		}
                    	}
                		else
                		{
                			if (offRelY != 0)
                			{
                				printerData.writeBytes("! U1 RY ");
		                    	printerData.writeBytes(Integer.toString(offRelY));
		                    	printerData.writeBytes("\r\n");
                			}
                		}
                        break;
                    	
                    
                    case AbsoluteOffset:
                    	int offAbsX = (int)(ri.X * dotsPerMm);
                    	int offAbsY = (int)(ri.Y * dotsPerMm);
                    	// A negative coordinate leaves that axis out of the command, and both
                    	// negative writes nothing. Truncation happens toward zero, so -0.1 mm
                    	// becomes 0 and still counts as a valid position.
                    	if (offAbsX >= 0)
                    	{
                    		if (offAbsY >= 0)
                    		{
		                    	printerData.writeBytes("! U1 XY ");                    	
		                    	printerData.writeBytes(Integer.toString(offAbsX)); printerData.writeBytes(" "); printerData.writeBytes(Integer.toString(offAbsY));
		                    	printerData.writeBytes("\r\n");
                    		}
                    		else
                    		{
                    			printerData.writeBytes("! U1 X ");
		                    	printerData.writeBytes(Integer.toString(offAbsX));
		                    	printerData.writeBytes("\r\n");
                    		}
                    	}
                		else
                		{
                			if (offAbsY >= 0)
                			{
                				printerData.writeBytes("! U1 Y ");
		                    	printerData.writeBytes(Integer.toString(offAbsY));
		                    	printerData.writeBytes("\r\n");
                			}
                		}
                        break;
                        

                    case Barcode:
                        
                        // PDF417 data goes on the lines after the BARCODE command and ends with an
                        // ENDPDF line; no height from DY is used for it.
                        if (ri.BarcodeSymbology == BarcodeType.PDF_417)
                        {
                            printerData.writeBytes("! U1 BARCODE PDF-417 0 0\r\n");
                            printerData.writeBytes(ri.Text);
                            printerData.writeBytes("\r\nENDPDF\r\n");
                        }
                        else
                        {
                            String symValue =  barcodeSymbologyName(ri.BarcodeSymbology);
                            // DY is a height in millimetres; 10 mm gives 79.92, which truncates to
                            // 79 dots.
                            int barcodeHeight = (int)(ri.DY * dotsPerMm);

                            printerData.writeBytes("! U1 BARCODE ");
                            printerData.writeBytes(symValue);
                            printerData.writeBytes(" 1 1 ");
                            printerData.writeBytes(Integer.toString(barcodeHeight));
                            printerData.writeBytes(" 0 0 ");
                            printerData.writeBytes(ri.Text);
                            printerData.writeBytes("\r\n");
                        }                            
                        break;            
                        
                    case BarcodeVertical:
                        // Builds the same command as the Barcode case, but with VBARCODE in place
                        // of BARCODE.
                        if (ri.BarcodeSymbology == BarcodeType.PDF_417)
                        {
                            printerData.writeBytes("! U1 VBARCODE PDF-417 0 0\r\n");
                            printerData.writeBytes(ri.Text);
                            printerData.writeBytes("\r\nENDPDF\r\n");
                        }
                        else
                        {
                            String symValue =  barcodeSymbologyName(ri.BarcodeSymbology);
                            int barcodeHeight = (int)(ri.DY * dotsPerMm);

                            printerData.writeBytes("! U1 VBARCODE ");
                            printerData.writeBytes(symValue);
                            printerData.writeBytes(" 1 1 ");
                            printerData.writeBytes(Integer.toString(barcodeHeight));
                            printerData.writeBytes(" 0 0 ");
                            printerData.writeBytes(ri.Text);
                            printerData.writeBytes("\r\n");
                        }                            
                        break;              
                    default:
                        break;
                    }
                }
            }


            printerData.writeBytes("! U1 PRESENT-AT\r\n");

            return outStream.toByteArray();
        }
        catch (Exception ex)
        {
            // Wrapping any failure, including IOException from the stream or a runtime error in
            // item handling, gives callers one message. rethrow lets it pass even though
            // ProcessPrintout declares no checked exception.
            throw rethrow(new Exception("Cannot process printout",ex));
        }
    }
    
    
    @Override
    public String getPrinterAddressPrefix()
    {
        // Regular expression that matches an address starting with either of two fixed hexadecimal
        // prefixes.
        return "(?:^00037A|^002258)";
    }
    
    
    @Override
    public boolean getIsSelfConnecting()
    {
    	return false;
    }
    
    
    /**
     * This getter and the ones after it return constants, and the port setter stores nothing,
     * because the driver keeps no connection state of its own.
     */
    public int getConnectTimeout()
    {
        return -1;
    }
    
    
    public int getNameRecoveryTimeout()
    {
    	return -1;
    }
    
    
    public int getRequiredHandheldPortNumber()
    {
    	return 0;
    }
    
    
    public void setRequiredHandheldPortNumber(int portNumber)
    {
    }
    
    
    public int getMaximalHandheldPortNumber()
    {
    	return 0;
    }
    
    
    public String getDevicePinCode()
    {
    	return "0000";
    }
    
    
    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so any Throwable is thrown as is while
        // callers only see a RuntimeException return type.
        throw (T) thrown;
    }
}
