package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Laid over the camera preview: darkens the screen outside the framing rectangle, where the barcode
 * is to be held, and draws a red line across its middle.
 */
public final class ViewfinderView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect framingRect;
	private CameraManager cameraManager;

	public ViewfinderView(Context context)
	{
		super(context);
	}

	public void setCameraManager(CameraManager cameraManager)
	{
		this.cameraManager = cameraManager;
	}

	public void setFramingRect(Rect rect)
	{
		framingRect = rect;
		invalidate();
	}

	public void drawViewfinder()
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Rect frame = framingRect;
		if (frame == null && cameraManager != null)
			frame = framingRect = cameraManager.getFramingRect(0);
		if (frame == null)
			return;
		int width = getWidth(), height = getHeight();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		paint.setColor(Color.RED);
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
	}
}
