package ams.cleaning.oxford;

import ams.gaf.oxford.hh.services.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * README's start command (not a test: surefire's default run skips it): starts the OxfordServices stand-in,
 * launches the app's launcher activity in Robolectric as Android would and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of their own (the client reads the server port once per sandbox), shared by the app flow tests
@Config(instrumentedPackages = { "oxford.server", "ams.cleaning.oxford.screens" })
public class Start {
	@Test
	public void start() throws Exception {
		AppRun.launch();
		AppRun.await(Globals::Connected);
		System.out.println("Screen: " + AppRun.screen() + (Globals.Connected() ? " (session connected)" : " (offline)"));
	}
}
