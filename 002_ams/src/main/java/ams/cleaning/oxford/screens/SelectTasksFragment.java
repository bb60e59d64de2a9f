/*
 * Shows a grid of selectable task items whose list and selection flags are passed in through
 * setItems and setSelected before the view is built, because onCreateView calls initItems, which
 * hands both to a new GridImageAdapter. Tapping a cell toggles its selection and records the task
 * id through SaveState, while getSelected reads the adapter's selection list back.
 */
package ams.cleaning.oxford.screens;

import ams.cleaning.oxford.GridImageAdapter;
import ams.cleaning.oxford.SelectItems;
import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

public class SelectTasksFragment extends Fragment {
	
	GridView gridView; 
	List<Boolean> _dirty;
	List<SelectItems> _items;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.custom_gridview, container,
				false);
		gridView = (GridView) rootView.findViewById(R.id.grid_panel1);
		
		initItems();
		
		return rootView;
	}
	
	/**
	 * Needs gridView to be set first, so calling this before onCreateView fails on a null grid.
	 */
	public void initItems(){
		gridView.setAdapter(new GridImageAdapter(getActivity()));
		
		
		GridImageAdapter adapter = ((GridImageAdapter) gridView.getAdapter());
		adapter.setItems(_items);
		adapter.setSelectedItems(_dirty);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				GridImageAdapter adapter = ((GridImageAdapter) parent
						.getAdapter());
				// The returned value is the new state: a newly selected task becomes the last
				// task, and a deselected one goes to updateTaskPics.
				boolean selected = adapter.toggleSelected(position);
				if (selected)
					SaveState.setLastTask(((SelectItems) adapter
							.getItem(position)).id);
				else
					SaveState
							.updateTaskPics(((SelectItems) adapter
									.getItem(position)).id);
				TextView textView = (TextView) v
						.findViewById(R.id.grid_item_label);
				Globals.LogMessage(textView.getText().toString()
						+ " has selected " + selected);
			}
		});
	}
	
	public List<Boolean> getSelected(){
		GridImageAdapter adapter = ((GridImageAdapter) gridView.getAdapter());
		adapter.notifyDataSetChanged();
		return adapter.getSelectedItems();
	}
	
	/**
	 * Stored only; the adapter receives it on the next initItems call.
	 */
	public void setSelected(List<Boolean> dirty){
		_dirty = dirty;
	}
	
	public void setItems(List<SelectItems> items){
		_items = items;
	}
	
}
