/*
 * Login screen: a scanned or typed user code is trimmed and sent to the binder's startLogin.
 * Success opens LocationActivity and finishes this screen; failure goes to WhineAndLog with the
 * wait dialog removed. The scanner listens only between onResume and onPause, and a scan submits
 * straight away.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.Plugin;
import ams.cleaning.oxford.loader.ContentLoaderAdapter;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.BarcodeType;
import ams.gelato.client.IScanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class LoginActivity extends BaseActivity implements
		IScanner.ScannerListener {

	IScanner _scanner;

	EditText userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_in_scan);

		userName = (EditText) findViewById(R.id.editText1);
		// Unfocusable until the keyboard is turned on, so scans fill it without the soft keyboard
		// appearing.
		userName.setFocusable(false);
		userName.setFocusableInTouchMode(false);

		userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The Done action or an Enter key-down submits; the event is read only for
				// IME_NULL, where it is present.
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
	}

	@Override
	public void onPause() {
		super.onPause();
		_scanner.StopRead();
		_scanner.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		_scanner.addListener(this);
		try {
			_scanner.StartRead();
		} catch (Throwable e) {
			Globals.LogException(e);
		}

		// Each time this screen resumes, including after logout or end of shift, the stored
		// session data is cleared.
		SaveState.clearData();
	}

	@Override
	public void ActivateForm() {
		super.ActivateForm();
	}

	public void onClick(View v) {
		// Whitespace-only input is ignored before any dialog or request is made.
		if (userName.getText().toString().trim().length() == 0) {
			return;
		}
		hideKeyboard();
		safeShowDialog(R.string.dialog_wait_message);

		_binder.startLogin(userName.getText().toString().trim(),
				new ContentLoaderAdapter() {
					public void onComplete() {

						safeRemoveDialog(R.string.dialog_wait_message);
						Intent myIntent;

						// Scanning stops before LocationActivity starts, so its first scan is not
						// delivered here as well.
						_scanner.StopRead();
						_scanner
								.removeListener(LoginActivity.this);

						myIntent = new Intent(LoginActivity.this,
								LocationActivity.class);

						startActivity(myIntent);
						finish();
					}

					public void onFailure(Exception e) {
						safeRemoveDialog(R.string.dialog_wait_message);
						WhineAndLog(e);
					}
				});
	}

	@Override
	public void OnBarcodeScanned(BarcodeType barcodeType, String barcodeBuffer) {

		Globals.LogMessage("Login scanned " + barcodeBuffer);
		userName.setText(barcodeBuffer);
		hideKeyboard();
		Globals.Beep();
		// A scan submits immediately, with no confirmation step.
		onClick(null);

	}

	public void onClickKeyboard(View v) {
		super.onClickKeyboard(v);
		// Reads the flag after super has toggled it, so the field becomes focusable only while the
		// keyboard is shown.
		userName.setFocusable(keyBoardEnabled);
		userName.setFocusableInTouchMode(keyBoardEnabled);
		userName.requestFocus();
	}

}
