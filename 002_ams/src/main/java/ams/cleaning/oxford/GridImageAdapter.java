/*
 * Supplies the cells of a grid in which each position shows a label and one of two images, chosen
 * by a parallel list of selection flags. setItems replaces the items and resets every flag to
 * false, and toggleSelected flips one flag and refreshes the grid. getView builds or reuses a cell
 * and reads both lists under a lock on the adapter. It also shows a small camera icon when
 * SaveState reports pictures for the item's id. If there are no items or the position is past the
 * end, getView returns null.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.R;
import ams.gaf.oxford.hh.services.SaveState;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image Adapter (Grid) with selectable items,
 * addressed by their index (position).
 */
public class GridImageAdapter extends BaseAdapter {
    private Context                 _context;
    private List<SelectItems>       _values;
    /**
     * Selection flag for each item at the same index as _values; it is null whenever _values is
     * null.
     */
    private List<Boolean>           _dirty;

    public GridImageAdapter(Context c){
        _context = c;
    }

    public GridImageAdapter(Context context, List<SelectItems> Values) {
        _context = context;
        setItems(Values);
    }

    public List<SelectItems> getItems() {
        return _values;
    }

    /**
     * Returns the adapter's own list, so changes made through it change what getView draws.
     */
    public List<Boolean> getSelectedItems() {
        return _dirty;
    }

    /**
     * A null list is ignored. The list is indexed by item position in getView, so it needs one
     * entry per item.
     */
    public void setSelectedItems(List<Boolean> dirty) {
        if (dirty != null) {
            this._dirty = dirty;
        }
    }

    /*
     * Attention! By calling methods on adapter from non-UI thread does
     * not guarantee that users' changes would be immediately visible
     * in Grid View
     */
    public void setItems(List<SelectItems> values) {
        synchronized (this) {
            this._values = values;

            if (values == null) {
                this._dirty = null;
            }
            else {
                // A fresh list, for example [false, false, false] for three items, so earlier
                // selections never carry over to new items.
                _dirty = new ArrayList<Boolean>(Collections.nCopies(_values.size(),false));
            }
        }

        // Called outside the lock so the grid can redraw while the lists are not held.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null item list counts as an empty grid.
        return (_values == null) ? 0 :_values.size();
    }


    // called for every item in grid
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View              grid;
        LayoutInflater    inflater = (LayoutInflater)_context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // No items means no cell to return.
        if (_values == null){
            grid = null;
        }
        // if initial
        // set the resource to be displayed
        else if (convertView == null) {
            // Only a new view is inflated; the label and image views are looked up inside it.
            grid = inflater.inflate(R.layout.grid_item, null);

            TextView  textView = (TextView)grid.findViewById(R.id.grid_item_label);
            ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);

            synchronized (this) {
                // don't access dirty array out of bounds
                if (position >= _values.size()) {
                    grid = null;
                }
                else {
                    textView.setText(_values.get(position).label);

                    // An unselected cell shows resId and a selected one shows sel_resId.
                    if(!_dirty.get(position)) {
                        imageView.setImageResource(_values.get(position).resId);
                    }
                    else {
                        imageView.setImageResource(_values.get(position).sel_resId);
                    }

                    ImageView indicatorView = (ImageView)grid.findViewById(R.id.grid_item_indicator);
                    // The camera icon depends on whether SaveState holds pictures for this item's
                    // id.
                    if(SaveState.doesTaskHavePics(_values.get(position).id)){
                        indicatorView.setImageResource(R.drawable.camera_small);
                    }else{
                        //remove and free memory if not needed
                        indicatorView.setImageResource(0);
                    }
                }
            }
        }
        else {
            // The recycled path checks the flag list rather than _values, since both are set
            // together in setItems.
            if (_dirty == null) {
                grid = null;
            }
            else {
                // The recycled cell is reused, and all three views are set again so no content
                // from its previous position remains.
                grid = convertView;

                synchronized (this) {
                    // don't access dirty array out of bounds
                    if (position >= _dirty.size()) {
                        grid = null;
                    }
                    else {
                        TextView  textView = (TextView)grid.findViewById(R.id.grid_item_label);
                        textView.setText(_values.get(position).label);

                        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);
                        if(!_dirty.get(position)) {
                            imageView.setImageResource(_values.get(position).resId);
                        }
                        else {
                            imageView.setImageResource(_values.get(position).sel_resId);
                        }

                        ImageView indicatorView = (ImageView)grid.findViewById(R.id.grid_item_indicator);
                        if(SaveState.doesTaskHavePics(_values.get(position).id)){
                            indicatorView.setImageResource(R.drawable.camera_small);
                        }else{
                            //remove and free memory if not needed
                            indicatorView.setImageResource(0);
                        }
                    }

                }
            }
        }

        return grid;
    }


    @Override
    public Object getItem(int position) {
        return _values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


    /**
     * Toggles the selection of a cell and updates the UI.
     * No bounds checking.
     *
     * @return the new selection state
     */
    public boolean toggleSelected(int position) {
        // Flips the flag, for example from false to true, so the next redraw shows sel_resId;
        // notifyDataSetChanged starts that redraw.
        _dirty.set(position, !_dirty.get(position).booleanValue());
        notifyDataSetChanged();
        return _dirty.get(position).booleanValue();
    }
}
