/*
 * The kinds of report item; ReportItem.ItemType holds one of them.
 */
package ams.gelato.client.printing;

public enum ReportItemType {
    Raw,
    Text,
    RelativeOffset,
    AbsoluteOffset,
    Image,
    Barcode,
    BarcodeVertical,
    Line,
    Box,
    PageBreak
}
