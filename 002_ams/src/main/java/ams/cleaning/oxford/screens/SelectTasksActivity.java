/*
 * Tabbed task selection with three tabs keyed "patrol", "def" and "repair", each shown by a
 * SelectTasksFragment. ActivateForm loads each tab's task list once into the static masterList,
 * and masterSelList holds each tab's checked flags. saveCurrentContent copies the visible
 * fragment's flags into masterSelList before tab switches, state saves, sends and camera launches.
 * _currentTab (-1 for none, else 0, 1 or 2) tells saveCurrentContent which fragment to read. An
 * inactivity timer runs while the screen is used; on timeout or Done the selections are sent
 * through the binder and the location screen opens.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.InactiveTimer;
import ams.cleaning.oxford.ScreenServices;
import ams.cleaning.oxford.SelectItems;
import ams.cleaning.oxford.loader.ContentLoaderAdapter;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.types.DateTime;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectTasksActivity extends BaseActivity {

	ImageButton patrolButton;
	ImageButton exteriorButton;
	ImageButton repairButton;
	Button buttonCamera;
	TextView tvUserName;
	TextView tvTime;
	Handler timerHandler = new Handler();
	/**
	 * Static, so its value is shared by every instance of this activity; -1 makes
	 * saveCurrentContent read no fragment.
	 */
	private static int _currentTab = -1;
 
    private static HashMap<String, List<SelectItems>> masterList;
	private static HashMap<String, List<Boolean>> masterSelList;
	private String selValues = "selHashMap";
	private String selTab = "selTab";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tasks);

		patrolButton = (ImageButton)findViewById(R.id.button2);
		exteriorButton = (ImageButton)findViewById(R.id.button3);
		repairButton = (ImageButton)findViewById(R.id.button4);
		buttonCamera = (Button)findViewById(R.id.cameraButton);
		tvUserName = (TextView)findViewById(R.id.textView1);
		tvTime = (TextView)findViewById(R.id.textView2);
		timerHandler.postDelayed(timerRunnable, 0);
		
		// Both maps are replaced on every creation, so ActivateForm sees an empty masterList and
		// reloads the task lists.
		masterList = new HashMap<String, List<SelectItems>>();
		masterSelList = new HashMap<String, List<Boolean>>();
				
		if (savedInstanceState != null) {
			// onCreate() was called as a result of a resume
			Globals.Logger().debug("Resuming SelectTasksActivity");
			// The restored flags and tab let saveCurrentContent and the tab methods know what was
			// visible before recreation.
			masterSelList = (HashMap<String, List<Boolean>>) savedInstanceState.getSerializable(selValues);
			_currentTab = savedInstanceState.getInt(selTab);
		} else {
			// onCreate() was called as a result of a refresh or fresh start
			masterSelList.put("patrol", null);
			masterSelList.put("def", null);
			masterSelList.put("repair", null);

			_currentTab = -1;
		}
		
		// The timer is stopped during creation and started again by ActivateForm or onResume when
		// it is not set.
		InactiveTimer.getInstance().stopTimer();
    } 
    
	@Override
	public void ActivateForm() {
		super.ActivateForm();

		try {

			// Only the first activation loads lists and picks a tab; later activations keep the
			// lists and the current tab.
			if (masterList.size() == 0) {
				masterList.put("patrol", ScreenServices.getTasksList("patrol"));
				masterList.put("def", ScreenServices.getTasksList("def"));
				masterList.put("repair", ScreenServices.getTasksList("repair"));

				// Users who are not allowed get only the repair tab, with the patrol and exterior
				// buttons disabled.
				if (SaveState.getUserAllowed()) {
					gotoSelectPatrol(null);
				} else {
					patrolButton.setEnabled(false);
					exteriorButton.setEnabled(false);
					gotoSelectDeficiency(null);
				} 			
			}	

			tvUserName.setText(SaveState.getUserName());
			
	        if (!InactiveTimer.getInstance().isSet())
	        	InactiveTimer.getInstance().start(SaveState.getTimeoutValue());
		} catch( Throwable ex) {
				WhineAndLog(ex);
		}
	}

	final Runnable timerRunnable = new Runnable() {
    	public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm MM/dd/yy", Globals.locale);
    		tvTime.setText(sdf.format(DateTime.now().getDate()));
    		timerHandler.postDelayed(this, 500);
    	}
	};
    
    public void doneSelection(View view) {
    	InactiveTimer.getInstance().stopTimer();    	 
    	
    	sendData();	
    }

    public void refreshIcons() {
		patrolButton.setImageResource(R.drawable.tab_patrol_btn);
		exteriorButton.setImageResource(R.drawable.tab_building_btn);
		repairButton.setImageResource(R.drawable.tab_repair_btn);
		
		patrolButton.setBackgroundResource(R.drawable.tab_middle_back);
		exteriorButton.setBackgroundResource(R.drawable.tab_middle_back);
		repairButton.setBackgroundResource(R.drawable.tab_right_back);
    }
    
    public void gotoSelectPatrol(View view) 
	{ 
    	// The guard keeps a tap on the active tab from rebuilding its fragment.
    	if (_currentTab != 0) {
        	refreshIcons();
    		patrolButton.setImageResource(R.drawable.patrol_pressed);
	    	patrolButton.setBackgroundResource(R.drawable.bottom_pressed);
			changeTab("patrol");
    	}
	}

	public void gotoSelectExterior(View view) 
	{
		if (_currentTab != 1){ 	

			refreshIcons();
			exteriorButton.setImageResource(R.drawable.building_pressed);
	    	exteriorButton.setBackgroundResource(R.drawable.bottom_pressed);
			changeTab("def");
		}
	}

	public void gotoSelectDeficiency(View view) 
	{
		if (_currentTab != 2) {
			refreshIcons();
			// For users who are not allowed, supervisors see the repair tab relabelled as the
			// supervisor tab with the camera button shown, and other users keep the plain repair
			// icon.
			if (SaveState.getUserAllowed() != true) {
				if (SaveState.getUserType().equals("UTSUPERVISOR"))
				{
					patrolButton.setImageDrawable(null);
					exteriorButton.setImageDrawable(null);
					repairButton.setImageResource(R.drawable.tab_supervisor_btn);
					buttonCamera.setVisibility(View.VISIBLE);
				}
				else
					repairButton.setImageResource(R.drawable.tab_repair_btn);
				
			}
			else
				repairButton.setImageResource(R.drawable.repair_pressed);
	    	repairButton.setBackgroundResource(R.drawable.bottom_right_pressed);
			changeTab("repair");
		}
	}


	
    private void changeTab(String tabId)
	{
		FragmentManager fm = getFragmentManager();
		
		// Save content of current fragment
		saveCurrentContent(fm);
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		if ("patrol".equals(tabId)) {
			// A fragment still attached under this tag is kept, and only _currentTab is updated.
			if (fm.findFragmentByTag(tabId) == null)
			{
				SelectTasksFragment newFragment = new SelectTasksFragment();
				newFragment.setItems(masterList.get("patrol"));
				newFragment.setSelected(masterSelList.get("patrol"));
				fm.beginTransaction().replace(R.id.frame_container, newFragment, tabId).commit();
			}
			_currentTab = 0;
		}
		else if ("def".equals(tabId)) {
			if (fm.findFragmentByTag(tabId) == null)
			{
				SelectTasksFragment newFragment = new SelectTasksFragment();
				newFragment.setItems(masterList.get("def"));
				newFragment.setSelected(masterSelList.get("def"));
				fm.beginTransaction().replace(R.id.frame_container, newFragment, tabId).commit();
			}
			_currentTab = 1;
		}
		else if ("repair".equals(tabId)) {
			if (fm.findFragmentByTag(tabId) == null)
			{
				SelectTasksFragment newFragment = new SelectTasksFragment();
				newFragment.setItems(masterList.get("repair"));
				newFragment.setSelected(masterSelList.get("repair"));
				fm.beginTransaction().replace(R.id.frame_container, newFragment, tabId).commit();
			}
			_currentTab = 2;
		}

		// Running pending transactions now makes the new fragment findable by tag at once, so a
		// saveCurrentContent right after a switch reads it.
		fm.executePendingTransactions();
	}

	private void saveCurrentContent(FragmentManager fm){
		SelectTasksFragment currentFrag;
		// With _currentTab at -1 nothing is read, so the call is harmless before the first tab is
		// shown.
		if (_currentTab == 0 ) {
			currentFrag = (SelectTasksFragment) fm.findFragmentByTag("patrol");
			masterSelList.put("patrol", currentFrag.getSelected());
		}
		else if (_currentTab == 1 ) {
			currentFrag = (SelectTasksFragment) fm.findFragmentByTag("def");
			masterSelList.put("def", currentFrag.getSelected());
		}
		else if (_currentTab == 2 )	{
			currentFrag = (SelectTasksFragment) fm.findFragmentByTag("repair");
			masterSelList.put("repair", currentFrag.getSelected());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();	
        // If the timer fired while the screen was away, the selections are sent as soon as it
        // resumes.
        if (InactiveTimer.getInstance().isRinging()) {
        	InactiveTimer.getInstance().stopTimer();
        	timeoutOccured();
        } else {
        	if (!InactiveTimer.getInstance().isSet())
        		InactiveTimer.getInstance().start(SaveState.getTimeoutValue());
        }
        saveCurrentContent(getFragmentManager());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timerHandler.removeCallbacks(timerRunnable);
		InactiveTimer.getInstance().stopTimer();
	}

	@Override
	public void timeoutOccured() {
		Globals.Logger().debug("Timeout occured");
		InactiveTimer.getInstance().stopTimer();
		sendData();
	}
	
	@Override
	public void onUserInteraction() {
		// Any touch or key press restarts the inactivity countdown.
		InactiveTimer.getInstance().resetTimer();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Globals.Logger().debug("Pausing SelectTasksActivity");
		saveCurrentContent(getFragmentManager());
	    // Save the selections and the current tab
	    savedInstanceState.putSerializable(selValues, masterSelList);
	    // The tab index is saved with the flags so a recreated activity knows which fragment held
	    // them.
	    savedInstanceState.putInt(selTab, _currentTab);
	}
	
	public void sendData() {
		saveCurrentContent(getFragmentManager());
    	
    	// Supervisors wait for onComplete before leaving, with a wait dialog shown; other users
    	// send and leave at once.
    	if (SaveState.getUserType().equals("UTSUPERVISOR"))
    	{
    		safeShowDialog(R.string.dialog_wait_message);
    		_binder.sendSelSupTasks(masterList, masterSelList, new ContentLoaderAdapter() {
    			@Override
    			public void onComplete() {
    				safeRemoveDialog(R.string.dialog_wait_message);
    				Intent intent = new Intent(SelectTasksActivity.this, LocationActivity.class);
    				startActivity(intent);
    				finish();
    			}
    			@Override
    			public void onFailure(Exception ex) {
    				safeRemoveDialog(R.string.dialog_wait_message);
    				WhineAndLog(ex);
    			}
    		});
    	}
    	else
    	{
    		_binder.sendSelTasks(masterList, masterSelList);
    		Intent intent = new Intent(this, LocationActivity.class);
    		startActivity(intent);
    		finish();
    	}
	}

	/**
	 * For example, [false, true] gives false, and an empty list gives true.
	 */
	private boolean nothingSelected(List<Boolean> values) {
		for (int i=0; i < values.size(); i++){
			if (values.get(i)) return false;
		}
		return true;
	}
	
	public void onClickCamera(View view) {
		saveCurrentContent(getFragmentManager());
		
		// The repair flags are checked after saving, so checks made on the visible repair tab
		// count.
		if (nothingSelected(masterSelList.get("repair")))
			safeShowDialog(R.string.dialog_cannot_take_pictures);
		else {
			// The timer is stopped while pictures are taken; onResume starts it again on return.
			InactiveTimer.getInstance().stopTimer();    	
			
			Intent intent = new Intent(this, SelectPicturesActivity.class);
			ArrayList<SelectItems> selItems = new ArrayList<SelectItems> ();
				
			// Flags and tasks are matched by index; flags [true, false, true] over tasks A, B and
			// C send A and C.
			for (int i=0; i<masterList.get("repair").size(); i++)
			{
				if (masterSelList.get("repair").get(i)) {
					selItems.add(masterList.get("repair").get(i));
				}
			}
			intent.putExtra("ams.cleaning.oxford.tasksList", selItems);
			startActivity(intent);
		}
	}
}
