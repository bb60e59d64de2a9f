/*
 * Screen that takes a location or equipment code, either scanned or typed. whichItem selects the
 * mode: false (the default) means location. Two image buttons switch the mode and dim the inactive
 * one to half alpha. The scanner listens from onResume to onPause, and a scan fills the field and
 * submits it. Submitting sends the trimmed text to the binder's startLocation or startEquipment.
 * Success opens SelectTasksActivity or SelectInspectionsActivity respectively and finishes this
 * screen; failure goes to WhineAndLog. End shift returns to login.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.Plugin;
import ams.cleaning.oxford.loader.ContentLoaderAdapter;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gelato.BarcodeType;
import ams.gelato.client.IScanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class LocationActivity extends BaseActivity implements
		IScanner.ScannerListener {

	IScanner _scanner;

	EditText itemName;
	Boolean whichItem = false;

	ImageView location_image;
	ImageView equipment_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_scan);

		itemName = (EditText) findViewById(R.id.editText1);
		// The field stays unfocusable until the keyboard button turns the keyboard on, so scans
		// fill it without a soft keyboard appearing.
		itemName.setFocusable(false);
		itemName.setFocusableInTouchMode(false);

		itemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Submits on the Done action, or on Enter key-down reported as IME_NULL. The event
				// is read only in the IME_NULL case, since for editor actions it can be null.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (actionId == EditorInfo.IME_NULL
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					onClick(null);
					handled = true;
				}
				return handled;
			}
		});

		_scanner = Plugin.getScanner();
		location_image = (ImageView) findViewById(R.id.location_image);
		equipment_image = (ImageView) findViewById(R.id.equipment_image);
		// The starting alphas match whichItem being false, with the location image active.
		equipment_image.setAlpha(0.5f);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scanner stops reading and loses this listener while the screen is not in front;
		// onResume restores both.
		_scanner.StopRead();
		_scanner.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		_scanner.addListener(this);
		try {
			// A failed StartRead is only logged, so the screen stays usable by typing.
			_scanner.StartRead();
		} catch (Throwable e) {
			Globals.LogException(e);
		}
	}

	@Override
	public void ActivateForm() {
		super.ActivateForm();
	}

	public void onClick(View v) {
		// Blank input does nothing; for example "  " trims to length 0 and returns before any
		// dialog is shown.
		if (itemName.getText().toString().trim().length() == 0) {
			return;
		}
		hideKeyboard();
		safeShowDialog(R.string.dialog_wait_message);
		if (whichItem) {
			_binder.startEquipment(itemName.getText().toString().trim(),
					new ContentLoaderAdapter() {
						public void onComplete() {

							safeRemoveDialog(R.string.dialog_wait_message);
							Intent myIntent;

							// The scanner is stopped and this listener removed before the next
							// screen starts, so a late scan cannot submit again; onPause repeats
							// both calls.
							_scanner.StopRead();
							_scanner
									.removeListener(LocationActivity.this);

							myIntent = new Intent(LocationActivity.this,
									SelectInspectionsActivity.class);

							startActivity(myIntent);
							finish();

						}

						public void onFailure(Exception e) {
							safeRemoveDialog(R.string.dialog_wait_message);
							WhineAndLog(e);
						}
					});

		} else {

			_binder.startLocation(itemName.getText().toString().trim(),
					new ContentLoaderAdapter() {
						public void onComplete() {

							safeRemoveDialog(R.string.dialog_wait_message);
							Intent myIntent;

							_scanner.StopRead();
							_scanner
									.removeListener(LocationActivity.this);

							myIntent = new Intent(LocationActivity.this,
									SelectTasksActivity.class);

							startActivity(myIntent);
							finish();

						}

						public void onFailure(Exception e) {
							safeRemoveDialog(R.string.dialog_wait_message);
							WhineAndLog(e);
						}
					});

		}
	}

	/**
	 * Ends the shift through the binder; success returns to login and finishes this screen, while
	 * failure follows the same path as a failed submit.
	 */
	public void onClickEndShift(View v) {
		safeShowDialog(R.string.dialog_wait_message);

		_binder.startEndShift(new ContentLoaderAdapter() {
			public void onComplete() {

				safeRemoveDialog(R.string.dialog_wait_message);
				Intent myIntent;
				// Done so that the first scan doesn't mess with the
				// EditText for login

				_scanner.StopRead();
				_scanner
						.removeListener(LocationActivity.this);

				myIntent = new Intent(LocationActivity.this,
						LoginActivity.class);

				startActivity(myIntent);
				finish();

			}

			public void onFailure(Exception e) {
				safeRemoveDialog(R.string.dialog_wait_message);
				WhineAndLog(e);
			}
		});
	}

	public void OnBarcodeScanned(BarcodeType barcodeType, String barcodeBuffer) {

		Globals.LogMessage("Location scanned " + barcodeBuffer);
		// Filling the field first lets onClick read the scanned value, and the trim there drops
		// surrounding whitespace.
		itemName.setText(barcodeBuffer);
		hideKeyboard();
		Globals.Beep();
		onClick(null);
	}

	public void onClickKeyboard(View v) {
		super.onClickKeyboard(v);
		// Reads keyBoardEnabled after super has flipped it, so the field is focusable only while
		// the keyboard is on.
		itemName.setFocusable(keyBoardEnabled);
		itemName.setFocusableInTouchMode(keyBoardEnabled);
		itemName.requestFocus();
	}

	public void onClick_location(View v) {

		// Switches to location mode; the next submit calls startLocation.
		whichItem = false;
		location_image.setAlpha(1f);
		equipment_image.setAlpha(0.5f);
		itemName.setHint(R.string.location_hint);
	}

	public void onClick_equipment(View v) {
		// Switches to equipment mode; the next submit calls startEquipment.
		whichItem = true;
		location_image.setAlpha(0.5f);
		equipment_image.setAlpha(1f);
		itemName.setHint(R.string.equipment_hint);
	}

}
