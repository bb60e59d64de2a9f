package unnamed;

import ams.gelato.client.pal.implementation.CameraScanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the camera scanner: shows its preview on the scanner's surface and hands single
 * preview frames to the decoder (DecodeThread.DECODE_FRAME with width, height and the NV21 bytes).
 */
public final class CameraManager
{
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private Handler autoFocusHandler;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera c)
		{
			Handler handler;
			synchronized (CameraManager.this)
			{
				handler = previewHandler;
				previewHandler = null;
			}
			if (handler != null && data != null)
			{
				Camera.Size size = c.getParameters().getPreviewSize();
				handler.obtainMessage(DecodeThread.DECODE_FRAME, size.width, size.height, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera c)
		{
			Handler handler;
			synchronized (CameraManager.this)
			{
				handler = autoFocusHandler;
				autoFocusHandler = null;
			}
			if (handler != null)
				handler.sendEmptyMessageDelayed(CameraScanner.AUTO_FOCUS, AUTOFOCUS_INTERVAL_MS);
		}
	};

	public CameraManager(Context context)
	{
		this.context = context;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException
	{
		if (camera == null)
		{
			camera = Camera.open();
			if (camera == null)
				throw new IOException("No camera");
		}
		camera.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver()
	{
		if (camera != null)
		{
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview()
	{
		if (camera != null && !previewing)
		{
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview()
	{
		if (camera != null && previewing)
		{
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
		autoFocusHandler = null;
	}

	/** The next preview frame goes to the handler (once). */
	public synchronized void requestPreviewFrame(Handler handler)
	{
		if (camera != null && previewing)
		{
			previewHandler = handler;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Focuses once; the handler gets CameraScanner.AUTO_FOCUS a little later to ask again. */
	public synchronized void requestAutoFocus(Handler handler)
	{
		if (camera != null && previewing)
		{
			autoFocusHandler = handler;
			try
			{
				camera.autoFocus(autoFocusCallback);
			}
			catch (RuntimeException e)
			{
				// a camera without autofocus
			}
		}
	}

	/**
	 * The part of the screen to hold the barcode in: a centred band, 7/8 of the width and 3/8 of the
	 * height. The back camera's picture is turned to the screen's rotation (degrees).
	 */
	public synchronized Rect getFramingRect(int rotation)
	{
		if (camera != null)
			camera.setDisplayOrientation((360 + 90 - rotation) % 360);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels * 7 / 8, height = metrics.heightPixels * 3 / 8;
		int left = (metrics.widthPixels - width) / 2, top = (metrics.heightPixels - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
