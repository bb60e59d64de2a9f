/*
 * Declares the builder interface for a printout, with methods that add text, offsets, page breaks,
 * raw data, barcodes, boxes and lines, each returning the new IReportItem, and getItems to walk
 * the items added.
 */
package ams.gelato.client.printing;

import ams.gelato.BarcodeType;

import java.util.Iterator;

public interface IPrintout {
	public Iterator<IReportItem> getItems();

	public IReportItem Add(String text);

	public IReportItem Add(String text, boolean bold);

	/**
	 * Printout applies the size and bold flag to a fresh Font and keeps the Courier New face
	 * unless the four-argument overload sets one.
	 */
	public IReportItem Add(String text, int size, boolean bold);

	public IReportItem Add(String text, IReportItem.FontTypeEnum fontType, int size, boolean bold);

	public IReportItem AddRelativeOffset(double dx, double dy);

	public IReportItem AddAbsoluteOffset(double x, double y);

	public IReportItem AddPageBreak();

    public IReportItem AddRawData(String data);

    public IReportItem AddBarcode(BarcodeType symbology, String content, double barcodeHeight);

    public IReportItem AddVerticalBarcode(BarcodeType symbology, String content, double barcodeHeight);
	
	public IReportItem AddBox(double offsetLR, double offsetTB, double toRight, double toBottom, double thickness);
	
	public IReportItem AddLine(double offsetLR, double offsetTB, double toRight, double toBottom, double thickness);
}
