package ams.cleaning.oxford.screens;

import static ams.cleaning.oxford.AppRun.await;
import static ams.cleaning.oxford.AppRun.back;
import static ams.cleaning.oxford.AppRun.click;
import static ams.cleaning.oxford.AppRun.current;
import static ams.cleaning.oxford.AppRun.launch;
import static ams.cleaning.oxford.AppRun.next;
import static ams.cleaning.oxford.AppRun.server;
import static ams.cleaning.oxford.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ams.cleaning.oxford.AppRun;
import ams.cleaning.oxford.InactiveTimer;
import ams.cleaning.oxford.genresponses.Response;
import ams.cleaning.oxford.genresponses.ResponseCode;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.gaf.oxford.common.model.generated.CelloDtoBase;
import ams.gaf.oxford.common.model.generated.OxfordTask;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.types.Guid;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 8: tasks, supervisor pictures, equipment inspection, end of shift, from InitActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of their own (the client reads the server port once per sandbox), shared by the app flow tests
@Config(instrumentedPackages = { "oxford.server", "ams.cleaning.oxford.screens" })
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

	private static List<String> sent(String method) {
		return server.delivered.stream().filter(line -> line.startsWith(method + "|")).collect(Collectors.toList());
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

	@Test
	public void supervisorSendsRepairTasksWithTheirPictures() throws Exception {
		logInAt("S200", "L1");
		select("repair", 0, 1); // Fix door, Replace light: the last one is the task pictures go to
		click("Pictures");
		assertEquals(SelectPicturesActivity.class, next().getClass());
		for (int shot = 0; shot < 2; shot++) {
			click("Add");
			Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// the camera app writes the picture where it was asked to, and answers OK
			Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
			shadowOf(current.get()).receiveResult(camera, Activity.RESULT_OK, null);
		}
		LinearLayout images = (LinearLayout) current.get().findViewById(R.id.gridImages);
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).performClick();
		assertEquals(PreviewPictureActivity.class, next().getClass());
		assertTrue(((ImageView) current.get().findViewById(R.id.imageView)).getDrawable() != null);
		current.get().onBackPressed();
		assertEquals(SelectPicturesActivity.class, back().getClass());
		// hold the picture 3 s, then lift the finger
		View held = images.getChildAt(1);
		held.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		held.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(1, images.getChildCount());
		click("Done");
		assertEquals(SelectTasksActivity.class, back().getClass());
		click("Done");
		assertEquals(LocationActivity.class, next().getClass());

		assertTrue(server.delivered.toString(), await(() -> sent("SendPicture").size() > 0));
		Thread.sleep(300);
		String[] tasks = sent("SendSupervisorTasksV2").get(0).split("\\|");
		assertTrue(tasks[3], delivered("SendSupervisorTasksV2|S200|" + L1 + "|[e4000000-0000-4000-8000-000000000004, e8000000-0000-4000-8000-000000000008]|" + tasks[4]));
		String workOrder = tasks[4].substring(1, tasks[4].length() - 1).split(", ")[1]; // that of Replace light
		assertEquals(1, sent("SendPicture").size());
		assertTrue(sent("SendPicture").get(0), sent("SendPicture").get(0).matches("SendPicture\\|\\|" + workOrder + "\\|\\|\\d+ bytes"));
	}

	@Test
	public void equipmentInspectionIsSentUnknownEquipmentRefused() throws Exception {
		launch();
		type("C100");
		click("Log in");
		assertEquals(LocationActivity.class, next().getClass());
		current.get().findViewById(R.id.equipment_image).performClick();
		type("E9"); // another building's
		click("OK");
		assertTrue(AppRun.screen(), await(() -> AppRun.screen().contains("Incorrect equipment code.")));
		type("e1");
		click("OK");
		assertEquals(SelectInspectionsActivity.class, next().getClass());
		ListView list = (ListView) current.get().findViewById(R.id.listView1);
		for (int i = 0; i < 2; i++) { // Check brakes, Check tyres
			list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox).performClick();
		}
		((TextView) current.get().findViewById(R.id.editText1)).setText("12345");
		((TextView) current.get().findViewById(R.id.editText2)).setText("tyres worn");
		current.get().findViewById(R.id.button1).performClick();
		assertEquals(LocationActivity.class, next().getClass());
		assertTrue(server.delivered.toString(), delivered("SendEquipmentInspection|C100|d1000000-0000-4000-8000-000000000001"
				+ "|[e7000000-0000-4000-8000-000000000007, e5000000-0000-4000-8000-000000000005]|12345 tyres worn"));
	}

	@Test
	public void endOfShiftIsSentAndClearsTheUser() throws Exception {
		launch();
		type("C100");
		click("Log in");
		assertEquals(LocationActivity.class, next().getClass());
		click("End shift");
		assertEquals(LoginActivity.class, next().getClass());
		assertTrue(server.delivered.toString(), delivered("SendEndOfShift|C100"));
		assertEquals("", SaveState.getUserCode());
		assertNull(SaveState.getLocations());
		assertNull(SaveState.getEquipments());
	}

	@Test
	public void recreatedPicturesScreenTakesThePhotoSentDownsampledAndClosedScreensStopTheirClocks() throws Exception {
		SelectTasksActivity tasks = (SelectTasksActivity) logInAt("S200", "L1");
		server.delivered.clear();
		select("repair", 0);
		click("Pictures");
		SelectPicturesActivity pictures = (SelectPicturesActivity) next();
		click("Add");
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 480; y++) {
				photo.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(photo, "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		current.recreate(); // while the camera app is in front
		shadowOf(current.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((LinearLayout) current.get().findViewById(R.id.gridImages)).getChildCount());
		SelectPicturesActivity recreated = (SelectPicturesActivity) current.get();
		click("Done");
		back();
		click("Done");
		assertEquals(LocationActivity.class, next().getClass());
		assertTrue(server.delivered.toString(), await(() -> sent("SendPicture").size() > 0));
		int bytes = Integer.parseInt(sent("SendPicture").get(0).replaceAll(".*\\|(\\d+) bytes", "$1"));
		assertTrue(bytes + " bytes", bytes < 640 * 480 / 16); // sides a quarter of the photo's

		current.get().findViewById(R.id.equipment_image).performClick();
		type("E1");
		click("OK");
		SelectInspectionsActivity inspections = (SelectInspectionsActivity) next();
		inspections.onClickCancel(null);
		assertEquals(LocationActivity.class, next().getClass());
		assertFalse(tasks.timerHandler.hasCallbacks(tasks.timerRunnable));
		assertFalse(pictures.timerHandler.hasCallbacks(pictures.timerRunnable));
		assertFalse(recreated.timerHandler.hasCallbacks(recreated.timerRunnable));
		assertFalse(inspections.timerHandler.hasCallbacks(inspections.timerRunnable));
	}

	@Test
	public void aRestartedInactivityTimerRunsItsFullTimeAndTasksSharingAnOrderSort() throws Exception {
		launch();
		InactiveTimer timer = InactiveTimer.getInstance();
		timer.stopTimer();
		timer.start(4000);
		Thread.sleep(1000);
		timer.stopTimer();
		timer.start(4000);
		Thread.sleep(3000); // the first start's thread, had it gone on, would have counted down with this one
		assertTrue(timer.isSet());
		assertFalse(timer.isRinging());
		timer.stopTimer();

		ObservableList<OxfordTask> many = new ObservableList<OxfordTask>();
		for (int i = 0; i < 32; i++) {
			many.add(new OxfordTask(1 + i % 2, "Task " + i, 0, "TTPATROL", new CelloDtoBase(Guid.newGuid())));
		}
		SaveState.setTasksResponse(new TasksResponse(many, new Response(ResponseCode.OK)));
		List<OxfordTask> sorted = SaveState.getTasks("TTPATROL");
		assertEquals("Task 0", sorted.get(0).getName());
		assertEquals("Task 30", sorted.get(15).getName());
		assertEquals("Task 1", sorted.get(16).getName());
	}
}
