/*
 * Base for the app's screens, giving each the same lifecycle wiring. Every onResume registers a
 * broadcast receiver, binds the app factory to the content view and binds to ContentLoaderService;
 * onPause undoes the receiver and the binding. When the service connects, the binder is stored and
 * ActivateForm starts a loop that keeps the online/offline menu current while the screen is in the
 * foreground. Dialogs go through a DialogController that is paused in onPause and flushed in
 * onPostResume. The class also routes hardware keys to the app, handles logout and errors, toggles
 * the soft keyboard and builds camera file paths.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.ApplicationException;
import ams.cleaning.oxford.BaseDialogFragment;
import ams.cleaning.oxford.Config;
import ams.cleaning.oxford.DialogController;
import ams.cleaning.oxford.InactiveTimer;
import ams.cleaning.oxford.OxfordCleaningApp;
import ams.cleaning.oxford.loader.ContentLoaderAdapter;
import ams.cleaning.oxford.loader.ContentLoaderBinder;
import ams.cleaning.oxford.loader.ContentLoaderService;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements
		ServiceConnection, BaseDialogFragment.OnDialogDoneListener {

	/**
	 * Intent extra key built from this class name; startActivity sets it on intents whose target
	 * is outside this package or has no component.
	 */
	public static final String USE_DEFAULT_START_ACTIVITY = BaseActivity.class
			.getName() + ".useDefaultStartActivity";

	/**
	 * Both the connection-changed and timeout actions are registered, but only "TimeoutOccured"
	 * leads to any work here.
	 */
	private BroadcastReceiver _eventReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("TimeoutOccured".equals(action)) {
				timeoutOccured();
			}
		}
	};
	/**
	 * Holds this activity; it is paused in onPause and asked to show pending dialogs in
	 * onPostResume.
	 */
	private DialogController _dialogController = new DialogController(this);

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the click handlers that
	 * use it dereference it without a check, so they rely on the service having connected.
	 */
	public ContentLoaderBinder _binder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of the saved bundle, so the framework restores no saved fragment
		// state. mHandler must exist before onActivityResult or the status loop post to it.
		super.onCreate(null);
		mHandler = new Handler();
		Globals.Logger().verbose("onCreate " + this.getClass().getName());
	}

	public ContentLoaderBinder getContentLoaderBinder() {
		return _binder;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Config.INTENT_ACTION_CONNECTION_CHANGED);
		intentFilter.addAction("TimeoutOccured");
		// Registered here and unregistered in onPause, so every registration is paired with
		// exactly one removal.
		registerReceiver(_eventReceiver, intentFilter);
		// the screens start their scanner in onResume: on this screen
		OxfordCleaningApp.getInstance().bindToFactory((ViewGroup) findViewById(android.R.id.content));
		Intent intent = new Intent(this, ContentLoaderService.class);
		// Binding again on each resume means each new connection calls onServiceConnected, which
		// restarts the status loop through ActivateForm.
		bindService(intent, this, Context.BIND_AUTO_CREATE);
		_dialogController.setPaused(false);
		// The status loop reschedules itself only while this flag is true.
		inForeground = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Binds the factory a second time once resume has fully finished.
		OxfordCleaningApp.getInstance().bindToFactory(
				(ViewGroup) findViewById(android.R.id.content));
		// Dialogs requested while the screen was paused are shown only now, after the activity is
		// fully resumed.
		_dialogController.displayPendingDialogs();
	}

	@Override
	protected void onPause() {
		// The controller is paused before anything else, so dialogs requested during teardown are
		// held rather than shown on a stopping activity.
		_dialogController.setPaused(true);
		unregisterReceiver(_eventReceiver);
		unbindService(this);
		inForeground = false;
		super.onPause();
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		_binder = (ContentLoaderBinder) service;
		this.ActivateForm();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		_binder = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.onoffline, menu);
		return true;
	}

	/**
	 * Static, so the keyboard state is shared by all screens; a keyboard turned on in one screen
	 * still counts as on in the next.
	 */
	protected static boolean keyBoardEnabled = false;

	private boolean inForeground;

	@Override
	public synchronized void startActivity(Intent intent) {
		if (!isFinishing()) {
			ComponentName cmp = intent.getComponent();
			if (cmp != null) {
				String cmpPackage = cmp.getPackageName();

				String appPackage = this.getPackageName();
				if (!TextUtils.equals(cmpPackage, appPackage)) {
					intent.putExtra(USE_DEFAULT_START_ACTIVITY, true);
				}
			} else {
				intent.putExtra(USE_DEFAULT_START_ACTIVITY, true);
			}
			if (intent.getBooleanExtra(USE_DEFAULT_START_ACTIVITY, false)) {
				super.startActivity(intent);
			} else {
				super.startActivity(intent);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Globals.Logger().debug("Save state in bundle");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {

		Globals.Logger().debug("onDestroy " + this.getClass().getName());

		super.onDestroy();
	}

	/**
	 * These four methods delegate to the DialogController, so dialogs are always keyed by the
	 * string resource id passed in.
	 */
	public void safeShowDialog(int id) {
		_dialogController.safeShowDialog(id);
	}

	public void safeShowDialog(int id, Bundle state) {
		_dialogController.safeShowDialog(id, state);
	}

	public void safeRemoveDialog(int id) {
		_dialogController.safeRemoveDialog(id);
	}
	
	public boolean isDialogFragmentShowing(int id, Bundle state)
	{
		return _dialogController.isDialogFragmentShowing(id, state);
	}

	/**
	 * Stops the inactivity timer before opening the about screen.
	 */
	public void onClick_about(View v) {
		// Stop the timer
		InactiveTimer.getInstance().stopTimer();
		// ---- Start about activity and do nothing else -----

		Intent intent_about = new Intent(this, AboutActivity.class);
		startActivity(intent_about);
	}

	/**
	 * ApplicationException messages are shown as they are in the invalid-error dialog. Any other
	 * throwable shows the generic whine-and-log text, and closing that dialog logs the user out
	 * through onDialogDone.
	 */
	public void WhineAndLog(Throwable e) {
		Globals.LogException(e);

		String message = getString(R.string.dialog_whine_and_log_message);

		if (e instanceof ApplicationException) {
			message = e.getMessage();
			Bundle data = new Bundle();
			data.putString(getString(R.string.bundle_whine_message), message);
			safeShowDialog(R.string.dialog_invalid_error, data);
		} else {
			Bundle data = new Bundle();
			data.putString(getString(R.string.bundle_whine_message), message);
			safeShowDialog(R.string.dialog_whine_and_log_message, data);
		}

	}

	/**
	 * Only the generic error dialog triggers a logout, whichever button closed it; every other
	 * dialog id is ignored here.
	 */
	public void onDialogDone(int id, int which, Bundle arguments) {

		if (id == R.string.dialog_whine_and_log_message) {
			onClickLogout(null);
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key never navigates from these screens; it only shows the cannot-go-back
		// dialog.
		safeShowDialog(R.string.dialog_cannot_go_back_message);
	}

// Make Activity update and refresh itself on demand
	  private Handler mHandler;

	  /**
	   * Each run invalidates the menu, so onPrepareOptionsMenu reads Globals.Connected again, and
	   * then reposts itself after Config.CON_UPDATE_INTERVAL. Once onPause clears inForeground,
	   * the next run does not repost and the chain stops.
	   */
	  Runnable mStatusChecker = new Runnable() {
	      @Override 
	      public void run() {
	    	  

	        	invalidateOptionsMenu();
	        if(inForeground)
	        {
	        mHandler.postDelayed(mStatusChecker, Config.CON_UPDATE_INTERVAL);
	        }

	      }
	  };

	  public void ActivateForm()
	  {
		  mStatusChecker.run(); 
	  }
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show/Hide menu items based on if application is Online or Offline
		Globals.LogMessage("Connection status: " + Globals.Connected());
		if (Globals.Connected()) {
			// Relies on item order in R.menu.onoffline: index 0 is shown while connected and index
			// 1 while offline, so exactly one of the two is visible.
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Allows the ability to assign multiple menu item to do the same thing
		switch (item.getItemId()) {
		// The online and offline items only refresh the menu; about is consumed with no action.
		// Login, location and new each open their screen through the overridden startActivity.
		case R.id.menu_online:
		case R.id.menu_offline:
			invalidateOptionsMenu();
			break;
		case R.id.about:
			break;
		case R.id.login:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.location:
			Intent locationIntent = new Intent(this, LocationActivity.class);
			startActivity(locationIntent);
			break;
		case R.id.neww:
			Intent tasksIntent = new Intent(this, SelectTasksActivity.class);
			startActivity(tasksIntent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void timeoutOccured() {
		Globals.LogMessage("Timeout occured");
	}

	/**
	 * Stops the timer and shows the wait dialog until startLogoff reports back. Success opens the
	 * login screen. On failure, a non-ApplicationException shows the generic error dialog, and
	 * closing that dialog calls this method again.
	 */
	public void onClickLogout(View v) {
		// Stop Timer
		InactiveTimer.getInstance().stopTimer();

		safeShowDialog(R.string.dialog_wait_message);

		_binder.startLogoff(new ContentLoaderAdapter() {
			public void onComplete() {

				safeRemoveDialog(R.string.dialog_wait_message);
				Intent myIntent;
				myIntent = new Intent(BaseActivity.this, LoginActivity.class);
				startActivity(myIntent);

			}

			public void onFailure(Exception e) {
				safeRemoveDialog(R.string.dialog_wait_message);
				WhineAndLog(e);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// raised once resumed, when the screen listens to its scanner again
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// Exceptions from the factory are logged here so they do not escape the posted
					// runnable.
					OxfordCleaningApp.getInstance()._factory.raiseActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					Globals.LogException(e);
				}
			}
		});
	}

	/** Record key events on the key down event. */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// fall back to the scan code when no key code is reported
		int code = (keyCode == 0) ? e.getScanCode() : keyCode;

		// The key count changes by +1 on key down and by -1 on key up. A true result means the app
		// consumed the key, so the framework's default handling is skipped.
		if (OxfordCleaningApp.getInstance().setKeyPressed(code, 1)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, e);
		}
	}

	/** Record key events on the key up event. */
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		// Uses the same scan-code fallback as onKeyDown, so the matching down and up events report
		// the same code.
		int code = (keyCode == 0) ? e.getScanCode() : keyCode;

		if (OxfordCleaningApp.getInstance().setKeyPressed(code, -1)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, e);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void onClickKeyboard(View v) {
		if (!keyBoardEnabled) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard open even for fields that are not focusable.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			((Button) findViewById(R.id.sip))
					.setBackgroundResource(R.drawable.sip_pressed);
		} else {
			hideKeyboard();
			((Button) findViewById(R.id.sip))
					.setBackgroundResource(R.drawable.sip);
		}
		// The flag is flipped last, so subclasses that read keyBoardEnabled after calling super
		// see the new state.
		keyBoardEnabled = (!keyBoardEnabled);
	}

	// **********************************************************
	// *************** Handle image capturing *******************

	protected static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	protected static final int MEDIA_TYPE_IMAGE = 1;
	private static final String IMAGE_DIRECTORY_NAME = "OxfordCleaning";

	/**
	 * Creating file uri to store image
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Wraps the File from getOutputMediaFile, which is null when the directory cannot be made
		// or the type is not MEDIA_TYPE_IMAGE.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image file
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs creates any missing parent folders under the public Pictures directory as
			// well.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile;
		// Only MEDIA_TYPE_IMAGE (1) is handled; the name is IMG_, then the yyyyMMdd_HHmmss
		// timestamp, then .jpg.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}
	
	

}
