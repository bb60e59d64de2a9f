package ams.cleaning.oxford.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ams.cleaning.oxford.Config;
import ams.cleaning.oxford.OxfordCleaningApp;
import ams.gaf.oxford.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensResourcesTest
{
	@Test
	public void previewShowsThePictureFileAndTheScreensLayoutsInflate() throws Exception
	{
		// the manifest's application, debuggable (the Factory.debugSetup path)
		assertTrue(RuntimeEnvironment.getApplication() instanceof OxfordCleaningApp);
		assertTrue((OxfordCleaningApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class)
				.putExtra(Config.BUNDLE_PREVIEW_IMAGE, picture.getPath());
		Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView)).getDrawable();
		assertEquals(20, shown.getBitmap().getWidth()); // the 40x20 file, decoded at half size
		assertEquals(10, shown.getBitmap().getHeight());

		int[] layouts = { R.layout.log_in_scan, R.layout.location_scan, R.layout.about, R.layout.activity_select_tasks,
				R.layout.custom_gridview, R.layout.grid_item, R.layout.activity_select_pictures,
				R.layout.activity_select_inspections, R.layout.check_inspec_item };
		for (int layout : layouts)
		{
			assertNotNull(LayoutInflater.from(preview).inflate(layout, null));
		}
		Menu menu = new PopupMenu(preview, preview.findViewById(R.id.imageView)).getMenu();
		preview.getMenuInflater().inflate(R.menu.onoffline, menu);
		assertEquals(R.id.menu_online, menu.getItem(0).getItemId());
		assertEquals(R.id.menu_offline, menu.getItem(1).getItemId());
	}
}
