/*
 * Lets the user photograph each selected repair task and manage those photos. The task list
 * arrives as an intent extra and fills a grid, and the grid's selected cell decides which pictures
 * the image strip shows. Photos come from the camera intent, and the output Uri is kept in fileUri
 * across recreation. The picture list starts as a copy of SaveState's list and is written back
 * only on Done, so Cancel drops additions and deletions. A long press starts a one-second counter
 * in mRunnable, and releasing the finger after the counter reaches Config.PIC_DELETE_TIMEOUT
 * removes that picture.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.ApplicationException;
import ams.cleaning.oxford.Config;
import ams.cleaning.oxford.PictureTasksAdapter;
import ams.cleaning.oxford.SelectItems;
import ams.cleaning.oxford.TaskPicture;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.types.DateTime;
import ams.gelato.types.Guid;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectPicturesActivity extends BaseActivity {
		
	GridView tasksGridView;
	LinearLayout llImages;
	private List<TaskPicture> picturesList;
	TextView tvUserName;
	TextView tvTime;	
	List<SelectItems> selectedTasks;
	Handler timerHandler = new Handler();	
	private Uri fileUri;
	/**
	 * Counts seconds of continued hold after a long click; every qualifying finger release sets it
	 * back to 0.
	 */
	int mCounter=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pictures);
		
		// The key must match the one SelectTasksActivity uses when it puts the ArrayList of
		// checked repair tasks; the cast is unchecked.
		selectedTasks = (List<SelectItems>)getIntent().getExtras().get("ams.cleaning.oxford.tasksList");
		
		tasksGridView = (GridView)findViewById(R.id.grid_panel1);
        initItems();
        
        // Copying into a new ArrayList keeps adds and removes local until onClickDone stores the
        // list back into SaveState.
        picturesList = new ArrayList<TaskPicture>(SaveState.getTaskPics());
		tvUserName = (TextView)findViewById(R.id.textView1);
		tvTime = (TextView)findViewById(R.id.textView2);
        
        timerHandler.postDelayed(timerRunnable, 0);
        llImages = (LinearLayout) findViewById(R.id.gridImages);
        
        // mHandler drives the delete-hold counter and is created here, before any image exists
        // whose listeners could post to it.
        mHandler = new Handler();
        // Restoring fileUri lets onActivityResult still find the photo path if the activity was
        // recreated while the camera app was open.
        if (savedInstanceState != null)
        	fileUri = savedInstanceState.getParcelable("fileUri");
	}

	final Runnable timerRunnable = new Runnable() {
    	public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm MM/dd/yy", Globals.locale);
    		tvTime.setText(sdf.format(DateTime.now().getDate()));
    		timerHandler.postDelayed(this, 500);
    	}
	};
	
	@Override
	protected void onDestroy() {
		timerHandler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	
	@Override
	public void ActivateForm() {
		super.ActivateForm();
		
		tvUserName.setText(SaveState.getUserName());
		// Each activation rebuilds the strip for the currently selected task.
		showProperImages();
	}

	public void initItems() 
    {
    	tasksGridView.setAdapter(new PictureTasksAdapter(this));
        PictureTasksAdapter adapter = (PictureTasksAdapter)tasksGridView.getAdapter();
        adapter.setItems(selectedTasks);
        // The grid starts on the task SaveState remembers as last, or on the first cell when that
        // task is not in the list.
        adapter.setSelectedItem(getLastPosition(selectedTasks, SaveState.getLastTask()));
        
        tasksGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v,
        		int position, long id) {
        		PictureTasksAdapter adapter = (PictureTasksAdapter)parent.getAdapter();
	    		int selected = adapter.getSelectedItem();
        		adapter.toggleSelected(position);
        		// The strip is rebuilt only when a different cell was tapped; tapping the already
        		// selected cell still calls toggleSelected but reloads no images.
        		if (selected != position)
        			showProperImages();
        		}
        });
    }
	
	public int getLastPosition(List<SelectItems> items, Guid id)
	{
		for (int i=0; i<items.size(); i++)
			if (items.get(i).id.equals(id))
				return i;
		
		// Falls back to 0 both when no id matches and when items is empty; for example, an id
		// absent from three items gives 0.
		return 0;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
         super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
             if (resultCode == RESULT_OK) {
            	 
            	 // The new picture is tied to the task selected in the grid at the time the camera
            	 // returns, and to the file path set in onClickAdd.
            	 TaskPicture currentPic = new TaskPicture(((PictureTasksAdapter)tasksGridView.getAdapter()).getSelectedItemId(), fileUri.getPath()); 
            	 picturesList.add(currentPic);
            	 showProperImages(); 
            	 
             } else if (resultCode == RESULT_CANCELED) {
            	 Toast.makeText(getApplicationContext(),"Image capture was cancelled", Toast.LENGTH_SHORT).show();
             } else {
            	 Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image",Toast.LENGTH_SHORT).show();
             }
         }
	}

	private void showProperImages()
	{
		// Clearing first keeps images of the previously selected task from staying in the strip.
		llImages.removeAllViews(); 
		
		Guid id = ((PictureTasksAdapter)tasksGridView.getAdapter()).getSelectedItemId();
		for (TaskPicture tPic : picturesList)
		{
			// Only pictures of the selected task are shown; with two pictures for task A and one
			// for task B, selecting A shows two images.
			if (tPic.getId().equals(id)) 
				showImage(tPic);
		}
		
		llImages.invalidate();
	}
	
	public void showImage(TaskPicture tPic)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 8 decodes at one eighth of the width and height, so one sixty-fourth of
		// the pixels, which keeps thumbnail memory small.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(tPic.getLocation(), options);
		// decodeFile gives null when the file cannot be read or decoded; that picture is reported
		// and left out of the strip.
		if (bitmap == null)
			this.WhineAndLog(new ApplicationException( "Unexpected error occuring during loading of pictures"));
		else
		{
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
			int padding = getResources().getDimensionPixelOffset(R.dimen.gallery_padding);
			imageView.setPadding(padding, padding, padding, padding);
			// The tag carries the TaskPicture so the click and touch listeners can get it back
			// from the view they receive.
			imageView.setTag(tPic);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(SelectPicturesActivity.this, PreviewPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ams.cleaning.oxford.previewImage", ((TaskPicture)v.getTag()).getLocation());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Setting mDown marks a hold in progress, and posting mRunnable starts the
					// per-second counter at once.
					mDown = true;
					mHandler.post(mRunnable);
					Toast.makeText(getApplicationContext(),"Continue holding for 3 seconds to delete", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					boolean rv = false;
					// All other touch actions return false, so the view's own click and long-click
					// handling still runs.
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						if(mDown) // the minimum time for a "long click" was not reached before the finger was lifted
						{
							// Clearing mDown also ends mRunnable's chain, because it reposts only
							// while mDown is true.
							mDown = false;
							mCounter = 0;
							rv = true;
						} else if(mCounter >= Config.PIC_DELETE_TIMEOUT) {
							mCounter = 0;
							TaskPicture deletedPic = (TaskPicture) v.getTag(); 
							// The picture is removed only from the local list; the strip is then
							// rebuilt without it.
							picturesList.remove(deletedPic);
							showProperImages();
							rv = true;
						}
					}
					return rv;
				}
			});
			llImages.addView(imageView);
		}
			
	}
	
	private boolean mDown;
    private Handler mHandler;
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mDown) {
                // With a timeout of 3, the runs at 0 s, 1 s and 2 s raise the counter to 3, and
                // the run at 3 s shows the warning and stops.
                if(mCounter==Config.PIC_DELETE_TIMEOUT){
                    Toast.makeText(getApplicationContext(),"Image will be deleted!", Toast.LENGTH_SHORT).show();
                    mDown=false;
                }else{
                    mCounter++;
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };
	
	public void onClickAdd(View view)
	{
		// fileUri is stored before launching so onActivityResult knows where the camera was asked
		// to write.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create a file to save the image
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	
	public void onClickDone(View view)
	{
		// Only Done writes the edited list back to SaveState.
		SaveState.setTaskPics(picturesList);
		finish();
	}
	
	public void onClickCancel(View view)
	{
		// Leaving without setTaskPics means photos taken or deleted during this visit are not
		// recorded in SaveState.
		finish();
	}	
}
