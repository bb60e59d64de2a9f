/*
 * Builds a printout as an in-memory list of ReportItem objects kept in the order they are added.
 * Each add method creates an item of one ReportItemType, fills only the fields that kind uses,
 * appends it and returns it so the caller can still change it. getItems hands these same items out
 * through the IReportItem interface.
 */
package ams.gelato.client.printing;

import ams.gelato.BarcodeType;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements an abstraction representing printout generated for subsequent printing or processing in a different way.
 */
public class Printout implements IPrintout {

    /**
     * Kept in insertion order; nothing in this class removes or reorders items.
     */
    private List<ReportItem> _items = new ArrayList<ReportItem>();

    /**
     * Copies the list before iterating, so items added later do not show up in a running
     * iteration, and a remove through the iterator leaves this printout unchanged; the items
     * themselves are shared, not copied.
     */
    public Iterator<IReportItem> getItems() {
    	ArrayList<IReportItem> result = new ArrayList<IReportItem>(_items.size());
    	for (ReportItem i : _items) result.add(i);
    	return result.iterator();
    }

	/**
	 * Not declared in IPrintout, so a caller needs a Printout reference to add an image.
	 */
	public ReportItem Add(Bitmap bitmap) {
		ReportItem item = new ReportItem(ReportItemType.Image);
		item.Image = bitmap;
		_items.add(item);
		return item;
	}

	public ReportItem Add(String text) {
		ReportItem item = new ReportItem(ReportItemType.Text);
		item.Text = text;
		_items.add(item);
		return item;
	}

	/**
	 * The other font settings keep the Font defaults, so Add("Total", true) gives bold Courier New
	 * at size 9 in black.
	 */
	public ReportItem Add(String text, boolean bold) {
		ReportItem item = new ReportItem(ReportItemType.Text);
		item.TextFont.Bold = bold;
		item.Text = text;
		_items.add(item);
		return item;
	}

	public ReportItem Add(String text, int size, boolean bold) {
		ReportItem item = new ReportItem(ReportItemType.Text);
		item.TextFont.Bold = bold;
		item.TextFont.Size = size;
		item.Text = text;
		_items.add(item);
		return item;
	}

	public ReportItem Add(String text, IReportItem.FontTypeEnum fontType, int size,
			boolean bold) {
		ReportItem item = new ReportItem(ReportItemType.Text);
		item.TextFont.Bold = bold;
		item.TextFont.FontType = fontType;
		item.TextFont.Size = size;
		item.Text = text;
		_items.add(item);
		return item;
	}

	public ReportItem AddAbsoluteOffset(double x, double y) {
		ReportItem item = new ReportItem(ReportItemType.AbsoluteOffset);
		item.X = x;
		item.Y = y;
		_items.add(item);
		return item;
	}

	/**
	 * Stores the height in DY and the content in Text; AddVerticalBarcode fills the same fields
	 * and differs only in item type.
	 */
	public ReportItem AddBarcode(BarcodeType symbology, String content,
			double barcodeHeight) {
		ReportItem item = new ReportItem(ReportItemType.Barcode);
		item.Text = content;
		item.DY = barcodeHeight;
		item.BarcodeSymbology = symbology;
		_items.add(item);
		return item;
	}

	/**
	 * Stores offsetLR in X, offsetTB in Y, toRight in DX, toBottom in DY and thickness in W;
	 * AddLine uses exactly the same mapping.
	 */
	public ReportItem AddBox(double offsetLR, double offsetTB, double toRight,
			double toBottom, double thickness) {
		ReportItem item = new ReportItem(ReportItemType.Box);
		item.X = offsetLR;
		item.Y = offsetTB;
		item.DX = toRight;
		item.DY = toBottom;
		item.W = thickness;
		_items.add(item);
		return item;
	}

	public ReportItem AddLine(double offsetLR, double offsetTB, double toRight,
			double toBottom, double thickness) {
		ReportItem item = new ReportItem(ReportItemType.Line);
		item.X = offsetLR;
		item.Y = offsetTB;
		item.DX = toRight;
		item.DY = toBottom;
		item.W = thickness;
		_items.add(item);
		return item;
	}

	public ReportItem AddPageBreak() {
		ReportItem item = new ReportItem(ReportItemType.PageBreak);
		_items.add(item);
		return item;
	}

	public ReportItem AddRawData(String data) {
		ReportItem item = new ReportItem(ReportItemType.Raw);
		item.Text = data;
		_items.add(item);
		return item;
	}

	public ReportItem AddRelativeOffset(double x, double y) {
		ReportItem item = new ReportItem(ReportItemType.RelativeOffset);
		item.X = x;
		item.Y = y;
		_items.add(item);
		return item;
	}

	public ReportItem AddVerticalBarcode(BarcodeType symbology,
			String content, double barcodeHeight) {
		ReportItem item = new ReportItem(ReportItemType.BarcodeVertical);
		item.Text = content;
		item.DY = barcodeHeight;
		item.BarcodeSymbology = symbology;
		_items.add(item);
		return item;
	}

}
