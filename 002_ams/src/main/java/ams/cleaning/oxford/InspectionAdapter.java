/*
 * Shows a list of inspections, each row with a checkbox, and keeps the check states in a list of
 * booleans at the same indexes, all false at first. Each row's click listener flips its own entry
 * and updates the box. getSelectedItems, isSelected and hasAnySelectedItems read that list back.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InspectionAdapter extends ArrayAdapter<Inspection> {

	private List<Inspection> _values;
	private Context _context;
	private List<Boolean> _dirty ;

	public InspectionAdapter(Context context,
			int resource, int textViewResourceId,
			List<Inspection> values) {
		 
		super(context, resource,textViewResourceId, values);
		
		// The flag list is sized once here, so the item list must be non-null and must not grow
		// later, or getView would index past the flags.
		int size = values.size();

		//all un-checked from the start
		_dirty = new ArrayList<Boolean>(Collections.nCopies(size,false));
		_values = values;
		_context = context;
	}
	
	public List<Boolean> getSelectedItems(){
		return _dirty;
	}
	
	public boolean isSelected(int which){
		return _dirty.get(which);
	}
	
	//returns a view that maps the inspection items
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View grid;

   	    LayoutInflater  inflater = (LayoutInflater)_context.
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
          grid = inflater.inflate(R.layout.check_inspec_item, null); 
    	         
          synchronized (this) {
        	  //check box
        	  final CheckBox checkBox = ((CheckBox)grid.findViewById(R.id.checkbox));
        	  //text
        	  TextView textView = (TextView) grid.findViewById(R.id.text1);
        	  textView.setText(_values.get(position).toString());
        	  // setChecked does not fire the OnClickListener, so restoring the state here does not
        	  // flip it.
        	  checkBox.setChecked(_dirty.get(position));
        	  
        	  // The listener keeps the row's position, flips that entry and then matches the box
        	  // to the stored flag.
        	  checkBox.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	      _dirty.set(position,!_dirty.get(position));
        	      checkBox.setChecked(_dirty.get(position));
        	    }
        	  });
          }
        }
        else {
          grid = convertView;

          synchronized (this) {
        	//check box
        	  final CheckBox checkBox = ((CheckBox)grid.findViewById(R.id.checkbox));
        	  
        	  //text
              TextView textView = (TextView) grid.findViewById(R.id.text1);
        	  textView.setText(_values.get(position).toString());
        	  checkBox.setChecked(_dirty.get(position));
        	  
        	  // A recycled row gets a new listener that replaces the old one, so a click changes
        	  // the flag of the row's current position.
        	  checkBox.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	    	_dirty.set(position,!_dirty.get(position));
        	      checkBox.setChecked(_dirty.get(position));
        	    }
        	  });
          }
        }
       
         
        return grid;

	}
	
	
	/**
	 * Stops at the first checked entry; an empty list returns false.
	 */
	public boolean hasAnySelectedItems(){
		for(boolean isChecked:_dirty)
			if(isChecked)
				return true;
		return false;
	}

}
