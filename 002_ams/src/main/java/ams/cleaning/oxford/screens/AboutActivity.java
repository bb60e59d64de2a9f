/*
 * Shows a read-only screen with the app version, Gelato version, device ID and a privacy policy
 * link, and closes itself from the back key or its own back button.
 */
package ams.cleaning.oxford.screens;

import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView aboutInfo = (TextView) findViewById(R.id.about_text);
		// Html.fromHtml turns the bold labels and br tags into styled text, so each value appears
		// on its own line after its label.
		aboutInfo.setText(Html
				.fromHtml("<b>Version</b></t> "
						+ Globals.AppVersion()
						+ "<br/><b>Gelato</b></t> "
						+ Globals.GelatoVersion()
						+ "<br/><b>Device ID: </b></t> "
						+ Globals.GetDeviceID()
						+ "<br/><b>Privacy Policy: </b></t>  <a href='http://vendor.example/privacypolicy.html'>Link</a>"));
	}

	@Override
	public void onBackPressed() {
		// Overrides the base class, whose back key only shows a cannot-go-back dialog; this screen
		// simply finishes and returns to the one below.
		this.finish();
	}

	public void onClick_back(View v) {
		this.finish();
	}

}
