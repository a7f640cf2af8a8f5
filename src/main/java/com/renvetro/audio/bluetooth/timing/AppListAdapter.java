/*
 * Backs a list of AppInfo rows, each showing label, package name and icon through a recycled
 * AppViewHolder. items is the list currently shown, and AppListFilter replaces it when a filter is
 * published. originalItems stays null until the first filter run, which snapshots items into it.
 * getCount, getItem and getView all read items, so they reflect the latest filter.
 */
package com.renvetro.audio.bluetooth.timing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.jacbr2.R;

import java.util.Collection;
import java.util.List;

public final class AppListAdapter extends ArrayAdapter implements Filterable {
    List<AppInfo> items;
    List<AppInfo> originalItems;
    private LayoutInflater inflater;

    public AppListAdapter(Context context, int textViewResourceId, List items) {
        super(context, R.id.row_app_list_imageview, items);
        // context must be an Activity, since it is cast to get the inflater.
        inflater = ((Activity) context).getLayoutInflater();
        this.items = items;
    }

    public final void addAll(Collection collection) {
        items.addAll(collection);
    }

    public final int getCount() {
        return items.size();
    }

    public final Filter getFilter() {
        return new AppListFilter(this);
    }

    public final Object getItem(int position) {
        Object item = null;
        // Positions at or past the end give null rather than throwing.
        if (items.size() > position) {
            item = items.get(position);
        }
        return item;
    }

    public final long getItemId(int position) {
        // Ids equal positions, so the same app can get a different id after filtering.
        return position;
    }

    public final View getView(int position, View rowView, ViewGroup parent) {

        // Positions beyond items get an inflated but invisible row.
        if (position < items.size()) {
            AppViewHolder holder;
            // A new row stores its three child views in a holder tag, so recycled rows skip
            // findViewById.
            if (rowView == null) {
                holder = new AppViewHolder();
                rowView = inflater.inflate(R.layout.row_app_list, null);
                holder.titleView = (TextView) rowView.findViewById(R.id.row_app_list_textview);
                holder.subtitleView = (TextView) rowView.findViewById(R.id.row_app_list_sub_textview);
                holder.iconView = (ImageView) rowView.findViewById(R.id.row_app_list_imageview);
                rowView.setTag(holder);
            } else {
                holder = (AppViewHolder) rowView.getTag();
            }
            AppInfo object = items.get(position);
            if (object != null) {
                holder.titleView.setText(object.label);
                holder.subtitleView.setText(object.packageName);
                holder.iconView.setImageDrawable(object.icon);
            } else {
                DebugLog.warn();
            }
        } else {
            if (rowView == null)
                rowView = inflater.inflate(R.layout.row_app_list, null);
            rowView.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }
}
