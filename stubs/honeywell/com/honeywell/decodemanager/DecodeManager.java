/*
 * Stand-in for the Honeywell imager SDK (com.honeywell.decodemanager), a device library that cannot be
 * had off the device: only the members the Gelato scanner uses. There is no imager here: a test or run
 * holds a barcode in front of it with present(codeId, text). doDecode answers through the handler as
 * the SDK does: what 4096 with a DecodeResult when the presented barcode's symbology is enabled, else
 * 4097 (no read) once the timeout has passed; 4098 tells that the decoder is ready for its settings.
 */
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.util.HashSet;
import java.util.Set;

public class DecodeManager
{
	private static final int DECODE_RESULT = 4096, DECODE_FAIL = 4097, READY = 4098, ALL = 100;

	private static DecodeResult presented;

	private final Handler handler;
	private final Set<Integer> enabled = new HashSet<Integer>();

	/** Puts a barcode in front of the imager (text null takes it away). */
	public static synchronized void present(byte codeId, String text)
	{
		presented = null;
		if (text != null)
		{
			presented = new DecodeResult();
			presented.codeId = codeId;
			presented.barcodeData = text;
		}
	}

	private static synchronized DecodeResult presented()
	{
		return presented;
	}

	public DecodeManager(Context context, Handler handler)
	{
		this.handler = handler;
		enabled.add(ALL);
		handler.sendEmptyMessage(READY);
	}

	public void doDecode(int timeoutMs)
	{
		DecodeResult result = presented();
		if (result != null && (enabled.contains(ALL) || enabled.contains((int) result.codeId)))
			handler.obtainMessage(DECODE_RESULT, result).sendToTarget();
		else
			handler.sendEmptyMessageDelayed(DECODE_FAIL, timeoutMs);
	}

	public void cancelDecode()
	{
		handler.removeMessages(DECODE_FAIL);
	}

	public void release()
	{
		cancelDecode();
	}

	public void enableSymbology(int code)
	{
		enabled.add(code);
	}

	public void disableSymbology(int code)
	{
		if (code == ALL)
			enabled.clear();
		else
			enabled.remove(code);
	}

	public void setSymbologyConfigs(SymbologyConfigs configs)
	{
	}
}
