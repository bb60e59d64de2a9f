package unnamed;

import ams.gelato.client.pal.implementation.CameraScanner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes camera preview frames with zxing off the UI thread. Each frame (DECODE_FRAME) is answered
 * to the scanner with DECODE_SUCCEEDED and a ScanResult, or DECODE_FAILED when it holds no barcode. The thread
 * ends after a barcode is read.
 */
public final class DecodeThread extends Thread
{
	public static final int DECODE_FRAME = 1;

	private final CameraScanner scanner;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final ViewfinderView viewfinder;
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(CameraScanner scanner, Collection formats, String characterSet, ViewfinderView viewfinder)
	{
		this.scanner = scanner;
		this.viewfinder = viewfinder;
		setDaemon(true);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (formats != null && !formats.isEmpty())
		{
			EnumSet<com.google.zxing.BarcodeFormat> possible = EnumSet.noneOf(com.google.zxing.BarcodeFormat.class);
			for (Object format : formats)
				possible.add(((ScanFormat) format).toZxing());
			hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
		}
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	public Handler getHandler()
	{
		try
		{
			ready.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				if (message.what == DECODE_FRAME)
					decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		ready.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height)
	{
		Result result = null;
		try
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		}
		catch (ReaderException e)
		{
			// no barcode in this frame
		}
		catch (RuntimeException e)
		{
			// a frame of another size than announced
		}
		finally
		{
			reader.reset();
		}

		if (result != null)
		{
			Message.obtain(scanner, CameraScanner.DECODE_SUCCEEDED, new ScanResult(result)).sendToTarget();
			Looper.myLooper().quit();
		}
		else
		{
			Message.obtain(scanner, CameraScanner.DECODE_FAILED).sendToTarget();
			viewfinder.postInvalidate();
		}
	}
}
