package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.Config;
import ams.gaf.oxford.R;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one picture taken for a task (file named by Config.BUNDLE_PREVIEW_IMAGE)
 *
 */
public class PreviewPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_picture);
		
		String location = getIntent().getExtras().getString(Config.BUNDLE_PREVIEW_IMAGE);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(BitmapFactory.decodeFile(location, options));
	}

}
