/*
 * Contract for a barcode scanner. Reads are started, optionally limited to given barcode types,
 * and stopped. The scanned text and type can be queried, and listeners receive each scan.
 */
package ams.gelato.client;

import ams.gelato.BarcodeType;
import ams.gelato.GelatoException;

import java.util.EventListener;

public interface IScanner {
    public interface ScannerListener extends EventListener {
        public void OnBarcodeScanned(BarcodeType type, String data);
    }

    public String getScannedText();
    
    public BarcodeType getScannedType();
    
    public void StartRead() throws GelatoException;
    
    public void StartRead(BarcodeType[] barcodeTypes) throws GelatoException;
    
    public void StopRead();

	public void addListener(ScannerListener listener);

	public void removeListener(ScannerListener listener);
}
