/*
 * Declares the enums for font, image and colour choices and the Font settings class used by text
 * items.
 */
package ams.gelato.client.printing;

public interface IReportItem {

	public enum FontTypeEnum { LinePrinter, CourierNew, Helvetica, TimesNewRoman, Baskerville };

	public enum ImageTypeEnum { Monochrome, Color };

	public enum ColorEnum { Black, Cyan, Magenta, Blue, Yellow, Green, Red };

	class Font {
		public boolean Bold;
		public FontTypeEnum FontType;
		public int Size;
		public ColorEnum Color;

		/**
		 * Defaults are not bold, Courier New, size 9 and black.
		 */
		public Font(){
			Bold = false;
			FontType = FontTypeEnum.CourierNew;
			Size = 9;
			Color = ColorEnum.Black;
		}
	}

}
