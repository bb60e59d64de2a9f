/*
 * Grid adapter that shows SelectItems as label-plus-icon cells and marks one position as selected
 * by swapping that cell's icon for its selected variant. setItems replaces the list under a lock
 * on the adapter, and getView reads it under the same lock. setItems and toggleSelected both call
 * notifyDataSetChanged so the grid redraws.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.R;
import ams.gelato.types.Guid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PictureTasksAdapter extends BaseAdapter {

    private Context _context;
    /**
     * Defaults to 0, so the first cell shows its selected icon until another position is chosen.
     */
    private int _selectedPosition;
    private List<SelectItems> _values;

    // Constructor
    public PictureTasksAdapter(Context c) {
        _context = c;
    }

    public PictureTasksAdapter(Context c, List<SelectItems> values) {
        _context = c;
        setItems(values);
    }

    public List<SelectItems> getItems() {
        return _values;
    }

    public int getSelectedItem() {
        return _selectedPosition;
    }

    public void setSelectedItem(int position) {
        _selectedPosition = position;
    }

    /**
     * Requires items to be set and the selected position to lie within the list.
     */
    public Guid getSelectedItemId() {
        return _values.get(_selectedPosition).id;
    }

    public void setItems(List<SelectItems> values) {
        synchronized (this) {
            _values = values;
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        // With no list, no view is built and null is returned; getCount returns 0 in that case.
        if (_values == null) {
            grid = null;
        } else {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                // A fresh cell is inflated only when no recycled view is passed in; otherwise the
                // recycled view is refilled below.
                grid = inflater.inflate(R.layout.grid_item, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_label);
                ImageView imageView = (ImageView) grid
                        .findViewById(R.id.grid_item_image);
                synchronized (this) {
                    // A position at or past the list's size yields null rather than a cell.
                    if (position >= _values.size()) {
                        grid = null;
                    } else {
                        textView.setText(_values.get(position).label);
                        // Example: with _selectedPosition 2, cell 2 gets sel_resId and every other
                        // cell gets resId.
                        if (position != _selectedPosition) {
                            imageView.setImageResource(_values
                                    .get(position).resId);
                        } else {
                            imageView.setImageResource(_values
                                    .get(position).sel_resId);
                        }
                    }
                }
            } else {
                grid = convertView;
                synchronized (this) {
                    TextView textView = (TextView) grid
                            .findViewById(R.id.grid_item_label);
                    textView.setText(_values.get(position).label);
                    ImageView imageView = (ImageView) grid
                            .findViewById(R.id.grid_item_image);
                    if (position != _selectedPosition) {
                        imageView.setImageResource(_values
                                .get(position).resId);
                    } else {
                        imageView.setImageResource(_values
                                .get(position).sel_resId);
                    }
                }
            }
        }
        return grid;
    }

    public int getCount() {
        return _values == null ? 0 : _values.size();
    }

    /**
     * Sets the selection and redraws, so the previously selected cell goes back to its normal
     * icon; returns the new position.
     */
    public int toggleSelected(int position) {
        _selectedPosition = position;
        notifyDataSetChanged();
        return _selectedPosition;
    }

    public Object getItem(int position) {
        return _values.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
}
