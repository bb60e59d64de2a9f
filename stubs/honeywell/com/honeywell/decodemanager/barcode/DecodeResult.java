/*
 * Stand-in for the Honeywell imager SDK (com.honeywell.decodemanager), a device library that cannot be
 * had off the device: only the members the Gelato scanner uses. A decoded barcode: its symbology code
 * and its text.
 */
package com.honeywell.decodemanager.barcode;

public class DecodeResult
{
	public byte codeId;
	public String barcodeData;
}
