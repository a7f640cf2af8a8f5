/*
 * Shows a list of device names as rows, each with a label, a progress bar and a background, sized
 * through ViewSizes with the adapter's alpha value. Counts, lookups and additions all go through
 * the list passed at construction, which the adapter shares with its caller. One row can be marked
 * through setSelectedPosition, which shows that row's progress bar. Positions at or past the list
 * size produce an invisible placeholder row.
 */
package com.renvetro.audio.jacbr2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.audio.view.util.ViewSizes;

import java.util.Collection;
import java.util.List;

public final class DeviceListAdapter extends ArrayAdapter {
    private List items;
    private LayoutInflater layoutInflater;
    private float alpha = 1.0f;
    /**
     * -1 matches no position, so no row shows its progress bar until one is selected.
     */
    private int selectedPosition = -1;
    private ListView listView = null;

    public DeviceListAdapter(Context context, int resource, List items) {
        super(context, R.layout.row_device_list, items);
        // The context must be an Activity, since its layout inflater is taken here; any other
        // context fails with a ClassCastException.
        this.layoutInflater = ((Activity) context).getLayoutInflater();
        this.items = items;
    }

    /**
     * Affects only rows bound after the call, because getView applies alpha each time a row is
     * bound.
     */
    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public final void addAll(Collection collection) {
        // Appends to the backing list without calling notifyDataSetChanged, so the list redraws
        // only when the caller triggers it.
        this.items.addAll(collection);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // With 3 items, positions 0 to 2 return an item and position 3 returns null instead of
        // throwing.
        if (this.items.size() > position) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder viewHolder;
        if (position < this.items.size()) {
            if (convertView == null) {
                viewHolder = new RowViewHolder();
                convertView = this.layoutInflater.inflate(R.layout.row_device_list, null);
                viewHolder.layout = convertView.findViewById(R.id.row_device_list_txt_layout);
                viewHolder.label = (TextView) convertView.findViewById(R.id.row_device_list_textview);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_device_list_progress);
                viewHolder.background = (ImageView) convertView.findViewById(R.id.row_device_list_bg);
                convertView.setTag(viewHolder);
                ViewSizes.DeviceRow.apply(convertView, this.alpha);
                ViewSizes.DeviceRow.apply(viewHolder.layout, this.alpha);
                ViewSizes.DeviceRow.apply(viewHolder.background, this.alpha);
                ViewSizes.DeviceText.apply(viewHolder.label, this.alpha);
                ViewSizes.DeviceProgress.apply(viewHolder.progressBar, this.alpha);
            } else {
                viewHolder = (RowViewHolder) convertView.getTag();
                // Recycled rows are sized again because alpha may have changed since the row was
                // first built.
                ViewSizes.DeviceRow.apply(convertView, this.alpha);
                ViewSizes.DeviceRow.apply(viewHolder.layout, this.alpha);
                ViewSizes.DeviceRow.apply(viewHolder.background, this.alpha);
                ViewSizes.DeviceText.apply(viewHolder.label, this.alpha);
                ViewSizes.DeviceProgress.apply(viewHolder.progressBar, this.alpha);
            }
            // Items are cast to String, so the list must hold only strings or nulls; a null leaves
            // the recycled label's old text in place.
            String label = (String) this.items.get(position);
            if (label != null) {
                viewHolder.label.setText(label);
            }
            if (position == this.selectedPosition) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.row_device_list, null);
            }
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
