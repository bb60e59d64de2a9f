/*
 * Shows the saved inspections as checkable rows, keeps a clock label ticking, and on Done sends
 * the checked inspections with the trimmed odometer and comment text through the inherited binder,
 * then opens the location screen. The adapter is built over the same list held in inspectionItems,
 * so the selection flags it returns are matched to inspections by index. Cancel opens the location
 * screen without sending anything.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.ApplicationException;
import ams.cleaning.oxford.Inspection;
import ams.cleaning.oxford.InspectionAdapter;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;
import ams.gelato.types.DateTime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectInspectionsActivity extends BaseActivity {

	ImageButton doneButton;
	ImageButton cancelButton;
	InspectionAdapter inspectionAdapter;
	List<Inspection> inspectionItems;
	TextView tvUserName;
	TextView tvTime;
	Handler timerHandler = new Handler();
	
	EditText odometerText; 
	EditText commentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_inspections);
		
		doneButton = (ImageButton)findViewById(R.id.button1);
		cancelButton = (ImageButton)findViewById(R.id.button4);
		tvUserName = (TextView)findViewById(R.id.textView1);
		tvTime = (TextView)findViewById(R.id.textView2);
		ListView lvInspection = (ListView) findViewById(R.id.listView1);
		inspectionItems = SaveState.getInspectionValues();
		inspectionAdapter = new InspectionAdapter(this, R.layout.check_inspec_item, R.id.text1, inspectionItems);
		lvInspection.setAdapter(inspectionAdapter);
        
		odometerText = (EditText)findViewById(R.id.editText1);
		commentText = (EditText)findViewById(R.id.editText2);
		
        // A zero delay runs the first clock update on the next message-loop pass; the runnable
        // then reposts itself every 500 ms until onDestroy removes it.
        timerHandler.postDelayed(timerRunnable, 0);
        TextView equip_selected = (TextView)findViewById(R.id.equip_text);
        equip_selected.setText("Equipment ID: " + SaveState.getEquipmentName());
	}
	
	@Override
	public void ActivateForm() {
		super.ActivateForm();
			
		tvUserName.setText(SaveState.getUserName());
	}
	
	final Runnable timerRunnable = new Runnable() {
    	public void run() {
            // The pattern is 12-hour time then date, formatted in Globals.locale; a new formatter
            // is built on every tick.
            SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm MM/dd/yy", Globals.locale);
    		tvTime.setText(sdf.format(DateTime.now().getDate()));
    		timerHandler.postDelayed(this, 500);
    	}
	};
	
	@Override
	protected void onDestroy() {
		// Removing the callbacks stops the self-reposting clock from writing to tvTime after the
		// activity is destroyed.
		timerHandler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	public void onClickDone(View view) {
		try {
			// Throwing here jumps to the catch below, so an empty selection is reported through
			// WhineAndLog and the screen stays open with nothing sent.
			if (!inspectionAdapter.hasAnySelectedItems())
				throw new ApplicationException(getString(R.string.exp_incorrect_inspection));
			
			List<Inspection> selected = new ArrayList<Inspection>();
			List<Boolean> checked = inspectionAdapter.getSelectedItems();
			// The flags are indexed like inspectionItems; for example, flags [false, true, true]
			// pick inspections 1 and 2.
			for (int i=0; i<checked.size(); i++)
			{
				if (checked.get(i)) {
					selected.add(inspectionItems.get(i));
				}
			}
			// Both text fields are trimmed, so input made only of spaces is sent as an empty
			// string.
			_binder.sendSelInspections(odometerText.getText().toString().trim(), 
					commentText.getText().toString().trim(), selected);
			
    		Intent intent = new Intent(this, LocationActivity.class);
    		startActivity(intent);
    		// Finishing removes this screen from the back stack, so pressing Back on the location
    		// screen does not return here.
    		finish(); 
		}
		catch (Exception ex) {
			WhineAndLog(ex);
		}
	}
	
	public void onClickCancel(View view) {
		Intent intent = new Intent(this, LocationActivity.class);
		startActivity(intent);
		finish();
	}
}
