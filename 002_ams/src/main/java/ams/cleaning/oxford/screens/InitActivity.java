/*
 * Launch screen with no layout: it initializes the factory on the content view, starts the
 * background service, tries to connect using the user code from SaveState, opens LoginActivity and
 * then always finishes. A failed connection is only logged, so login still opens; any other
 * failure shows a toast and skips login.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.OxfordCleaningApp;
import ams.cleaning.oxford.Plugin;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Initialization screen
 *
 */
public class InitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Init factory library
			OxfordCleaningApp.getInstance().initFactory(
					(ViewGroup) findViewById(android.R.id.content));
			// Start background services
			OxfordCleaningApp.getInstance().getBackgroundService()
					.startService(this);
			// Connect
			try {
				Globals.Logger().debug(
						"Connecting as '" + SaveState.getUserCode() + "'");
				// The connection id is a fixed prefix followed by a colon and the stored user
				// code.
				Plugin.getConnection().connect(
						"<APP_ID>:"
								+ SaveState.getUserCode());
			} catch (Exception e) {
				Plugin.getLogger().error("Failed to connect", e);
			}

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} catch (Throwable e) {
			Toast.makeText(this, "Oxford Cleaning: Failed to start",
					Toast.LENGTH_SHORT).show();
		} finally {
			// Runs on success and failure alike, so this screen never stays on the back stack.
			this.finish();
		}

	}

}
