package ams.cleaning.oxford.screens;

import static ams.cleaning.oxford.AppRun.await;
import static ams.cleaning.oxford.AppRun.click;
import static ams.cleaning.oxford.AppRun.current;
import static ams.cleaning.oxford.AppRun.launch;
import static ams.cleaning.oxford.AppRun.next;
import static ams.cleaning.oxford.AppRun.server;
import static ams.cleaning.oxford.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ams.gaf.oxford.R;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 8: tasks, supervisor pictures, equipment inspection, end of shift, from InitActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "oxford.server")
public class TasksFlowsTest {
	private static final String L1 = "c1000000-0000-4000-8000-000000000001";

	private static Activity logInAt(String user, String location) throws Exception {
		launch();
		type(user);
		click("Log in");
		assertEquals(LocationActivity.class, next().getClass());
		type(location);
		click("OK");
		return next();
	}

	/** Taps the grid items of the tab at the positions. */
	private static void select(String tab, int... positions) {
		GridView grid = ((SelectTasksFragment) current.get().getFragmentManager().findFragmentByTag(tab)).gridView;
		for (int position : positions) {
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		}
	}

	private static boolean delivered(String line) throws Exception {
		return await(() -> server.delivered.stream().anyMatch(line::equalsIgnoreCase));
	}

	@Test
	public void cleanersTasksAreSentOnDoneAndWhenTheTimeoutElapses() throws Exception {
		assertEquals(SelectTasksActivity.class, logInAt("C100", "L1").getClass());
		select("patrol", 0, 1);
		current.get().findViewById(R.id.button3).performClick();
		select("def", 0);
		click("Done");
		assertEquals(LocationActivity.class, next().getClass());
		assertTrue(server.delivered.toString(), delivered("SendPatrolTasks|C100|" + L1 + "|[e1000000-0000-4000-8000-000000000001, e2000000-0000-4000-8000-000000000002]"));
		assertTrue(server.delivered.toString(), delivered("SendExteriorTasks|C100|" + L1 + "|[e3000000-0000-4000-8000-000000000003]"));

		type("L1");
		click("OK");
		assertEquals(SelectTasksActivity.class, next().getClass());
		select("patrol", 1);
		server.delivered.clear();
		assertEquals(LocationActivity.class, next().getClass()); // nothing touched till the timeout
		assertTrue(server.delivered.toString(), delivered("SendPatrolTasks|C100|" + L1 + "|[e2000000-0000-4000-8000-000000000002]"));
	}
}
