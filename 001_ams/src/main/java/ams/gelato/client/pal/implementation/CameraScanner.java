/*
 * Runs camera-based barcode scanning as an Android Handler. StartRead lays a full-screen preview
 * surface and viewfinder over the root view, and once the surface exists initCamera opens the
 * camera, starts a decode thread and begins requesting preview frames. Decode outcomes arrive in
 * handleMessage: a failure requests the next frame, and a success maps the format to a
 * BarcodeType, records it, stops decoding and posts a ScanNotifier to the root view. stopDecoding
 * tears a scan down after a result, StopRead, an inactivity timeout, a camera start failure or an
 * activity pause or resume, and it removes the views through a CLOSEVIEWS message. The Handler has
 * to be created on the main thread, which getInstance arranges.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.BarcodeType;
import ams.gelato.EventManager;
import ams.gelato.GelatoException;
import ams.gelato.client.Core;
import ams.gelato.client.ILogger;
import ams.gelato.client.IScanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.BeepManager;
import unnamed.CameraManager;
import unnamed.DecodeThread;
import unnamed.InactivityTimer;
import unnamed.LoggerFactory;
import unnamed.ScanFormat;
import unnamed.ScanResult;
import unnamed.ViewfinderView;

/**
 * Camera scanner
 */
public final class CameraScanner extends Handler implements Core.ActivityStateChangeListener, IScanner, SurfaceHolder.Callback
{
	/**
	 * Latest instance built by getInstance or ScannerStarter; getInstance nulls it first and, off
	 * the main thread, polls it until ScannerStarter sets it again.
	 */
	static CameraScanner							instance;
	
	/**
	 * Registered ScannerListener objects; add/removeListener change it directly and each
	 * ScanNotifier is handed this scanner.
	 */
	EventManager									listeners						= new EventManager(IScanner.ScannerListener.class);
	/**
	 * Last scan result, read and written only under synchronized(this) because the getters may run
	 * on a different thread than onBarcodeFound; Unknown with null text also marks a failed camera
	 * start.
	 */
	private BarcodeType								scannedType						= BarcodeType.Unknown;
	private String									scannedText						= null;
	/**
	 * True from StartRead until stopDecoding; a second StartRead while it is true throws.
	 */
	private boolean									active							= false;
	private ILogger									logger							= LoggerFactory.getLogger("ams.gelato.client.pal.scanner");
	
	/**
	 * Message what codes for this Handler; handleMessage switches on them.
	 */
	public static final int							AUTO_FOCUS						= 100;
	public static final int							INACTIVITY_TIMEOUT				= 101;
	public static final int							ONBEEP							= 102;
	public static final int							DECODE_SUCCEEDED				= 110;
	public static final int							DECODE_FAILED					= 111;
	public static final int							CLOSEVIEWS						= 120;
	
	private CameraManager							cameraManager;
	/**
	 * Reset by StartRead and surfaceDestroyed and set by the first surfaceCreated, so initCamera
	 * runs once per surface.
	 */
	private boolean									bHasSurface;								// Has the surface been created yet?
	private InactivityTimer							inactivityTimer;
	/**
	 * SUCCESS after init or a decode, PREVIEW while frames are being requested, DONE after
	 * stopDecoding; restartPreview and AUTO_FOCUS act only in SUCCESS or PREVIEW.
	 */
	private ScanPhase								state;
	private BeepManager								beepManager;
	private Collection								allowedFormats;							// Formats to recognize.
	private String									characterSet;
	private DecodeThread							decodeThread;
	
	private FrameLayout								container;
	private ViewfinderView							overlayView;								// Layered over the camera preview.
	private SurfaceView								surfaceView;
	private Display									display;
	/**
	 * Rotation last applied to the framing rect; -1 matches no Surface.ROTATION_* value, so the
	 * first updateRotation always applies one.
	 */
	private int										lastRotation;
	
	CameraScanner()
	{
	}
	
	/**
	 * Maps the decoder's format to the public BarcodeType; any unlisted format yields Unknown,
	 * which onBarcodeFound gives no beep. UPC_E always comes back as UPC_E0, never UPC_E1.
	 */
	private static BarcodeType toBarcodeType(ScanFormat format)
	{
		BarcodeType type = BarcodeType.Unknown;
		switch (format)
		{
			case UPC_A:
				type = BarcodeType.UPC_A;
				break;
			case UPC_E:
				type = BarcodeType.UPC_E0;
				break;
			case EAN_8:
				type = BarcodeType.EAN_8;
				break;
			case EAN_13:
				type = BarcodeType.EAN_13;
				break;
			case CODABAR:
				type = BarcodeType.CODABAR;
				break;
			case CODE_39:
				type = BarcodeType.Code_39;
				break;
			case ITF:
				type = BarcodeType.I2OF5;
				break;
			case CODE_93:
				type = BarcodeType.Code_93;
				break;
			case CODE_128:
				type = BarcodeType.Code_128;
				break;
			case PDF_417:
				type = BarcodeType.PDF_417;
				break;
			case MAXICODE:
				type = BarcodeType.MAXICODE;
				break;
			case DATA_MATRIX:
				type = BarcodeType.DataMatrix;
				break;
			case QR_CODE:
				type = BarcodeType.QRCode;
				break;
			case RSS_14:
				type = BarcodeType.RSS_14;
				break;
			case RSS_EXPANDED:
				type = BarcodeType.RSS_EXP;
				break;
			case AZTEC:
				type = BarcodeType.Aztec;
				break;
			default:
				break;
		}
		return type;
	}
	
	/**
	 * Builds StartRead's format filter. Null input gives null, an empty array gives an empty list,
	 * and unlisted types are skipped. UPC_E0 and UPC_E1 both add UPC_E, so [UPC_E0, UPC_E1] yields
	 * [UPC_E, UPC_E].
	 */
	private static Collection toScanFormats(BarcodeType[] types)
	{
		Collection<ScanFormat> ret = null;
		if (types != null)
		{
			ret = new ArrayList<ScanFormat>();
			for (BarcodeType type : types)
			{
				switch (type)
				{
					case UPC_A:
						ret.add(ScanFormat.UPC_A);
						break;
					case UPC_E0:
					case UPC_E1:
						ret.add(ScanFormat.UPC_E);
						break;
					case EAN_8:
						ret.add(ScanFormat.EAN_8);
						break;
					case EAN_13:
						ret.add(ScanFormat.EAN_13);
						break;
					case CODABAR:
						ret.add(ScanFormat.CODABAR);
						break;
					case Code_39:
						ret.add(ScanFormat.CODE_39);
						break;
					case I2OF5:
						ret.add(ScanFormat.ITF);
						break;
					case Code_93:
						ret.add(ScanFormat.CODE_93);
						break;
					case Code_128:
						ret.add(ScanFormat.CODE_128);
						break;
					case PDF_417:
						ret.add(ScanFormat.PDF_417);
						break;
					case MAXICODE:
						ret.add(ScanFormat.MAXICODE);
						break;
					case DataMatrix:
						ret.add(ScanFormat.DATA_MATRIX);
						break;
					case QRCode:
						ret.add(ScanFormat.QR_CODE);
						break;
					case RSS_14:
						ret.add(ScanFormat.RSS_14);
						break;
					case RSS_EXP:
						ret.add(ScanFormat.RSS_EXPANDED);
						break;
					case Aztec:
						ret.add(ScanFormat.AZTEC);
						break;
					default:
						break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Barcode was successfully read
	 * 
	 * @param result Type of barcode and its contents
	 */
	private void handleDecodeResult(ScanResult result)
	{
		// Reports activity to the inactivity timer before the result is handled.
		inactivityTimer.onActivity();
		
		BarcodeType type = CameraScanner.toBarcodeType(result.getFormat());
		this.onBarcodeFound(type, result.getText());
	}
	
	private void onBarcodeFound(BarcodeType type, String data)
	{
		// Stored before stopDecoding and the post, so a listener that reads getScannedType or
		// getScannedText sees this result.
		synchronized (this)
		{
			this.scannedType = type;
			this.scannedText = data;
		}
		// Teardown runs before notification, so active is already false when listeners get the
		// chance to call StartRead again.
		this.stopDecoding();
		
		// Failures arrive as Unknown with null data and get no beep; the result is then posted as
		// a ScanNotifier to the root view's queue rather than delivered inline.
		if (type != BarcodeType.Unknown)
		{
			beepManager.playBeep();
		}
		
		// Callbacks
		
		Core.instance.rootView.post(new ScanNotifier(this, type, data));
	}
	
	/**
	 * Opens the camera on a ready surface and starts the decode loop. Registering the activity
	 * listener first means a pause or resume during setup tears it down. state is set to SUCCESS
	 * before restartPreview because that method does nothing in DONE or before any state is set.
	 * An IOException or RuntimeException is logged and reported as an Unknown/null result, which
	 * also runs stopDecoding.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			Core.instance.addActivityStateChangeListener(this);
			cameraManager.openDriver(surfaceHolder);
			// Applies the framing rect now; the restartPreview inside it is skipped because state
			// is still DONE or unset at this point.
			this.updateRotation();
			decodeThread = new DecodeThread(this, allowedFormats, characterSet, overlayView);
			decodeThread.start();
			state = ScanPhase.SUCCESS;
			// Start ourselves capturing previews and decoding.
			cameraManager.startPreview();
			this.restartPreview();
		}
		catch (IOException ioe)
		{
			logger.error("Camera init fault", ioe);
			this.onBarcodeFound(BarcodeType.Unknown, null);
		}
		catch (RuntimeException e)
		{
			logger.error("Unexpected error initializing camera", e);
			this.onBarcodeFound(BarcodeType.Unknown, null);
		}
	}
	
	/**
	 * Builds a fresh scanner whose Handler must bind to the main looper, since Handler() attaches
	 * to the creating thread's looper. Throws GelatoException without Core.instance or its
	 * rootView. On the main thread it constructs directly; elsewhere it posts ScannerStarter and
	 * sleeps in 200 ms steps, ignoring interrupts, until instance is set, so the caller waits as
	 * long as the main thread takes to run the post.
	 */
	public static synchronized CameraScanner getInstance()
	{
		// Cleared first so the polling loop below waits for the new object instead of returning
		// the old one.
		CameraScanner.instance = null;
		if (Core.instance == null)
		{
			throw new GelatoException("Core is not initialized.");
		}
		if (Core.instance.rootView == null)
		{
			throw new GelatoException("Root view is not set.");
		}
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread()))
		{
			CameraScanner.instance = new CameraScanner();
		}
		else
		{
			Core.instance.rootView.post(new ScannerStarter());
			while (CameraScanner.instance == null)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		return CameraScanner.instance;
	}
	
	/**
	 * Builds the full-screen container: a SurfaceView for the camera preview with the transparent
	 * ViewfinderView stacked above it, then adds it to the root view.
	 */
	private void attachViews()
	{
		Activity activity = Core.instance.getCurrentActivity();
		
		this.display = ((WindowManager) Core.instance.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.lastRotation = -1;
		
		this.container = new FrameLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		this.surfaceView = new SurfaceView(activity);
		this.surfaceView.setLayoutParams(params);
		this.container.addView(surfaceView);
		
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.overlayView = new ViewfinderView(activity);
		this.overlayView.setLayoutParams(params);
		this.overlayView.setBackgroundColor(Color.TRANSPARENT);
		this.container.addView(this.overlayView);
		
		// fullscreen
		Window window = Core.instance.getCurrentActivity().getWindow();
		// Sets full screen and clears the force-not-fullscreen flag; detachViews reverses both.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Low-profile system UI exists only from Honeycomb (API 11) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		Core.instance.rootView.addView(this.container);
	}
	
	/**
	 * Removes the container and restores the window flags; when container is already null it does
	 * nothing, so a repeated CLOSEVIEWS has no effect.
	 */
	private void detachViews()
	{
		if (this.container != null)
		{
			Core.instance.rootView.removeView(this.container);
			
			// Stop fullscreen
			Window window = Core.instance.getCurrentActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			this.container = null;
			this.surfaceView = null;
			this.overlayView = null;
		}
	}
	
	/**
	 * Sets the viewfinder's framing rect for the display rotation in degrees, e.g.
	 * Surface.ROTATION_90 asks the camera manager for its 90-degree rect, then restarts the
	 * preview. An unchanged rotation does nothing.
	 */
	private void updateRotation()
	{
		int rotation = this.display.getRotation();
		if (this.lastRotation != rotation)
		{
			switch (rotation)
			{
				case Surface.ROTATION_0: // Portrait orientation (normal)
					this.overlayView.setFramingRect(this.cameraManager.getFramingRect(0));
					break;
				case Surface.ROTATION_90: // Landscape orientation (rotated 90 degrees)
					this.overlayView.setFramingRect(this.cameraManager.getFramingRect(90));
					break;
				case Surface.ROTATION_180: // Portrait orientation (upside down)
					this.overlayView.setFramingRect(this.cameraManager.getFramingRect(180));
					break;
				case Surface.ROTATION_270: // Landscape orientation (rotated 270 degrees)
					this.overlayView.setFramingRect(this.cameraManager.getFramingRect(270));
					break;
				default:
					break;
			}
			this.lastRotation = rotation;
			this.restartPreview();
		}
	}
	
	/**
	 * Tears down a scan from any trigger and can run when the driver was never opened, as after a
	 * failed initCamera. state goes to DONE first so restartPreview and AUTO_FOCUS stop requesting
	 * frames and focus. View removal is sent as CLOSEVIEWS so it runs on this Handler's thread,
	 * not the caller's. The decode thread gets up to 500 ms to finish, and an interrupt is
	 * swallowed. Pending decode and timeout messages are then purged so none is handled after
	 * teardown; CLOSEVIEWS is left queued.
	 */
	private void stopDecoding()
	{
		state = ScanPhase.DONE;
		cameraManager.stopPreview();
		cameraManager.closeDriver(); // Close the camera and stop the preview.
		Core.instance.removeActivityStateChangeListener(this);
		
		Message.obtain(this, CameraScanner.CLOSEVIEWS).sendToTarget();
		
		try
		{
			if (decodeThread != null)
			{
				decodeThread.join(500);
			}
		}
		catch (InterruptedException e)
		{
			// do nothing
		}
		this.removeMessages(DECODE_SUCCEEDED);
		this.removeMessages(DECODE_FAILED);
		this.removeMessages(INACTIVITY_TIMEOUT);
		this.active = false;
	}
	
	/**
	 * Restart the preview, add callback
	 */
	private void restartPreview()
	{
		// In DONE or with no state yet, no frame or focus is requested; decodeThread must already
		// exist when this passes.
		if (state == ScanPhase.SUCCESS || state == ScanPhase.PREVIEW)
		{
			state = ScanPhase.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler());
			cameraManager.requestAutoFocus(this);
			overlayView.drawViewfinder();
		}
	}
	
	// IScanner implementation
	
	@Override
	public final void StartRead()
	{
		this.StartRead(null);
	}
	
	/**
	 * Starts a scan: throws if one is active, creates fresh timer, beep and camera managers,
	 * overlays the preview views on the root view and leaves camera start to surfaceCreated. A
	 * null typesToScan leaves allowedFormats null, as toScanFormats returns.
	 */
	@Override
	public final void StartRead(BarcodeType[] typesToScan)
	{
		if (this.active)
		{
			throw new GelatoException("Scanner is already active");
		}
		this.active = true;
		this.bHasSurface = false;
		this.inactivityTimer = new InactivityTimer(this);
		this.beepManager = new BeepManager();
		this.cameraManager = new CameraManager(Core.instance.getContext());
		
		Activity activity = Core.instance.getCurrentActivity();
		
		this.display = ((WindowManager) Core.instance.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.lastRotation = -1;
		
		this.container = new FrameLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		this.surfaceView = new SurfaceView(activity);
		this.surfaceView.setLayoutParams(params);
		this.container.addView(surfaceView);
		
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.overlayView = new ViewfinderView(activity);
		this.overlayView.setLayoutParams(params);
		this.overlayView.setBackgroundColor(Color.TRANSPARENT);
		this.container.addView(this.overlayView);
		
		// fullscreen
		Window window = Core.instance.getCurrentActivity().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		Core.instance.rootView.addView(this.container);
		
		overlayView.setCameraManager(cameraManager);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (bHasSurface)
		{
			// The surface already exists, so surfaceCreated() won't be called; init the camera here.
			this.initCamera(surfaceHolder);
		}
		else
		{
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			// Push buffers are required for camera preview surfaces before API 11 and ignored on
			// later versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		beepManager.prepare();
		
		allowedFormats = CameraScanner.toScanFormats(typesToScan);
		characterSet = null;
	}
	
	@Override
	public final void StopRead()
	{
		// Does nothing when no scan is running.
		if (this.active)
			this.stopDecoding();
	}
	
	@Override
	public final void addListener(ScannerListener listener)
	{
		this.listeners.addListener(listener);
	}
	
	@Override
	public final void removeListener(ScannerListener listener)
	{
		this.listeners.removeListener(listener);
	}
	
	@Override
	public final BarcodeType getScannedType()
	{
		synchronized (this)
		{
			return this.scannedType;
		}
	}
	
	@Override
	public final String getScannedText()
	{
		synchronized (this)
		{
			return this.scannedText;
		}
	}
	
	// ActivityStateChangeListener implementation
	
	@Override
	public final void onActivityResumed()
	{
		// Either activity state change ends the scan, closing the camera and removing the views.
		this.stopDecoding();
	}
	
	@Override
	public final void onActivityPaused()
	{
		this.stopDecoding();
	}
	
	/**
	 * Message handler
	 */
	@Override
	public final void handleMessage(Message message)
	{
		// Runs on the main looper (see getInstance). DECODE_SUCCEEDED carries a ScanResult in obj;
		// DECODE_FAILED asks for another frame, which keeps the decode loop going until a result,
		// timeout or stop.
		switch (message.what)
		{
			case INACTIVITY_TIMEOUT:
				this.stopDecoding();
				break;
			case DECODE_SUCCEEDED:
				// A valid barcode has been found, so give an indication of success and show the results.
				state = ScanPhase.SUCCESS;
				ScanResult result = (ScanResult) message.obj;
				this.handleDecodeResult(result);
				break;
			case DECODE_FAILED:
				// Nothing decoded, request the next preview frame
				state = ScanPhase.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler());
				break;
			case AUTO_FOCUS:
				if (state == ScanPhase.PREVIEW)
				{
					// Focus is re-requested only while previewing, so the focus loop ends once
					// state leaves PREVIEW.
					cameraManager.requestAutoFocus(this);
				}
				break;
			case CLOSEVIEWS:
				this.detachViews();
				break;
		}
		
	}
	
	// SurfaceHolder.Callback implementation
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// updateRotation acts only if the display rotation value changed since the last call.
		this.updateRotation();
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		// A null holder is only logged; initCamera still receives it, and any failure there is
		// caught.
		if (holder == null)
		{
			logger.error("surfaceCreated() provided a null surface");
		}
		if (!bHasSurface)
		{
			bHasSurface = true;
			try
			{
				this.initCamera(holder);
			}
			catch (Exception e)
			{
				// Reports an Unknown/null result, which stops decoding and posts a ScanNotifier.
				logger.error("Cannot initialize camera", e);
				this.onBarcodeFound(BarcodeType.Unknown, null);
			}
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		// Lets the next surfaceCreated initialize the camera again.
		bHasSurface = false;
	}
	
	// Getters/Setters
	
	public final CameraManager getCameraManager()
	{
		// Null until the first StartRead creates a CameraManager.
		return this.cameraManager;
	}
	
}
