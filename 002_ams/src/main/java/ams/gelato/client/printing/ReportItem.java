/*
 * Holds one printout element as public fields whose meaning depends on ItemType, as Printout fills
 * them.
 */
package ams.gelato.client.printing;

import ams.gelato.BarcodeType;

import android.graphics.Bitmap;

public class ReportItem implements IReportItem {

	public ReportItemType ItemType;
	public String Text;
	public Bitmap Image;
	public BarcodeType BarcodeSymbology;
	public double X;
	public double Y;
	public double W;
	public double DX;
	public double DY;
	public Font TextFont;

	public ReportItem(ReportItemType itemType)
	{
		ItemType = itemType;
		Text = null;
		Image = null;
		X = 0;
		Y = 0;
		DX = 0;
		DY = 0;
		BarcodeSymbology = BarcodeType.Code_128;
		// Only Text items get a Font; for every other type TextFont is null, so code that reads it
		// must check ItemType first.
		TextFont = (itemType == ReportItemType.Text ? new Font() : null);
	}
}
