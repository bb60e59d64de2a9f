package ams.cleaning.oxford.screens;

import static ams.cleaning.oxford.AppRun.await;
import static ams.cleaning.oxford.AppRun.click;
import static ams.cleaning.oxford.AppRun.current;
import static ams.cleaning.oxford.AppRun.launch;
import static ams.cleaning.oxford.AppRun.next;
import static ams.cleaning.oxford.AppRun.screen;
import static ams.cleaning.oxford.AppRun.server;
import static ams.cleaning.oxford.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ams.cleaning.oxford.AppRun;
import ams.cleaning.oxford.Plugin;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.types.Guid;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 7: the app's start, log in, location, log off, about and link state, from InitActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of their own (the client reads the server port once per sandbox), shared by the app flow tests
@Config(instrumentedPackages = { "oxford.server", "ams.cleaning.oxford.screens" })
public class LoginFlowsTest {

	private static Activity logIn(String code) throws Exception {
		assertEquals(LoginActivity.class, launch().getClass());
		type(code);
		click("Log in");
		return next();
	}

	@Test
	public void launchReachesLoginWithTheSessionConnected() throws Exception {
		assertEquals(LoginActivity.class, launch().getClass());
		assertTrue(await(Globals::Connected));
	}

	@Test
	public void logInByCodeLoadsTheUsersBuildingUnknownCodesAreRefused() throws Exception {
		launch();
		type("  ");
		click("Log in");
		Thread.sleep(300);
		AppRun.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		type("x999");
		click("Log in");
		assertTrue(screen(), await(() -> screen().contains("Incorrect user code.")));
		type("c100");
		click("Log in");
		assertEquals(LocationActivity.class, next().getClass());
		assertEquals("Carla Cleaner", SaveState.getUserName());
		assertEquals(new Guid("a1000000-0000-4000-8000-000000000001"), SaveState.getBuildingID());
		assertEquals(2, SaveState.getLocations().size());
		assertEquals("Mop floor", SaveState.getTasks("TTPATROL").get(1).getName());
		assertEquals(AppRun.TIMEOUT_SECONDS * 1000L, (long) SaveState.getTimeoutValue());
		assertTrue(await(() -> server.hasSession("APP-ID-PLACEHOLDER:C100")));
	}

	@Test
	public void locationByCodeOpensTheTasksUnknownShowsIncorrectLocation() throws Exception {
		logIn("C100");
		type("L9");
		click("OK");
		assertTrue(screen(), await(() -> screen().contains("Incorrect location code.")));
		type("l2");
		click("OK");
		assertEquals(SelectTasksActivity.class, next().getClass());
		assertEquals(new Guid("c2000000-0000-4000-8000-000000000002"), SaveState.getLocationPicked());
		click("Done"); // nothing selected: back to the location (the task screen's timer stops)
		assertEquals(LocationActivity.class, next().getClass());
	}

	@Test
	public void logOffReconnectsForNoUser() throws Exception {
		logIn("C100");
		assertTrue(await(() -> server.hasSession("APP-ID-PLACEHOLDER:C100")));
		click("Log off");
		assertEquals(LoginActivity.class, next().getClass());
		assertEquals("", SaveState.getUserCode());
		assertTrue(await(() -> server.hasSession("APP-ID-PLACEHOLDER:") && !server.hasSession("APP-ID-PLACEHOLDER:C100")));
	}

	@Test
	public void aboutShowsTheVersionsAndDeviceIdTheMenuTheLink() throws Exception {
		launch();
		assertTrue(await(Globals::Connected));
		Menu menu = new PopupMenu(current.get(), null).getMenu();
		current.get().onCreateOptionsMenu(menu);
		current.get().onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(0).isVisible());
		assertFalse(menu.getItem(1).isVisible());
		Plugin.getConnection().disconnect(); // the link goes down
		assertTrue(await(() -> !Globals.Connected()));
		current.get().onPrepareOptionsMenu(menu);
		assertFalse(menu.getItem(0).isVisible());
		assertTrue(menu.getItem(1).isVisible());
		click("About");
		assertEquals(AboutActivity.class, next().getClass());
		assertTrue(screen(), screen().matches("(?s).*Version 1\\.0.*Gelato 3\\.5\\.3\\.5 \\(1241b\\).*Device ID: +AN:\\w+.*"));
	}
}
