/*
 * Renders each PreferenceItem of the settings list into one checkbox row layout. It switches
 * between a single-title form and a main-plus-subtitle form by toggling which text views are
 * visible. Check marks come from a separate array of nine flags that callers set by position
 * through setCheckState, so indices must match row positions. Rows are recycled through a
 * SettingViewHolder kept as the view tag, and the version row appends the app's version name from
 * the package manager.
 */
package com.renvetro.audio.jacbr2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.ArrayList;

public final class SettingAdapter extends ArrayAdapter<PreferenceItem> {
    private ArrayList<PreferenceItem> items;
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Indexed by list position; every entry starts false.
     */
    private boolean[] checkStates;

    public SettingAdapter(Context context, int textViewResourceId,
            ArrayList<PreferenceItem> objects) {
        // textViewResourceId is not used; the row layout is always row_preference_checkbox.
        super(context, R.layout.row_preference_checkbox, objects);
        checkStates = new boolean[9];
        this.items = objects;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

    }

    /**
     * Returns false and stores nothing for an index of 9 or more. This does not refresh the list,
     * so a visible row only changes when getView runs again.
     */
    public boolean setCheckState(int index, boolean state) {
        if (index < checkStates.length) {
            DebugLog.debug();
            checkStates[index] = state;
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder = null;

        // A position greater than the list size returns convertView unchanged, and so does a null
        // item below.
        if (items.size() < position) {
            return convertView;
        }
        PreferenceItem item = items.get(position);

        if (item == null) {
            return convertView;
        }
        DebugLog.verbose();

        if (convertView == null) {
            // This is not recycled yet, so do the assignments
            holder = new SettingViewHolder();
            // Every position, including 0 to 3, reaches the same default branch, so all rows share
            // one layout and one holder shape.
            switch (position) {
            case 0:
                /* fall through */
            case 1:
                /* fall through */
            case 2: /* fall through */
            case 3: /* fall through */
            default: {
                convertView = inflater.inflate(R.layout.row_preference_checkbox, null);
                TextView titleView = (TextView) convertView
                        .findViewById(R.id.row_preference_check_text);
                TextView preferenceView = (TextView) convertView
                        .findViewById(R.id.row_preference_text_main);
                TextView explanationView = (TextView) convertView
                        .findViewById(R.id.row_preference_text_sub);
                final CheckBox checkBox = (CheckBox) convertView
                        .findViewById(R.id.row_preference_check_box);
                holder.titleText = titleView;
                holder.mainText = preferenceView;
                holder.subText = explanationView;
                holder.checkBox = checkBox;
                convertView.setTag(holder);
                break;
            }
            } // switch()

        } else {
            // Instance previously created, reuse it.
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Subtitle rows show the main and sub text and hide the title; INVISIBLE views still take
        // up their space in the row.
        if (item.hasSubtitle()) {
            // In case that the Preference item has multi set form.(layout with
            // title)
            holder.mainText.setText(item.getTitleResId());
            holder.mainText.setVisibility(View.VISIBLE);

            // If string resource is specified as subtitle, use it
            if (item.getSubtitleResId() != 0) {
                holder.subText.setText(item.getSubtitleResId());
            } else {
                holder.subText.setText(item.getSubtitle());
            }
            holder.subText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.INVISIBLE);

        } else {
            // In case that the Preference item is normal data object
            // (List view with normal single text)

            if (holder != null && holder.titleText != null) {
                // The version row shows the app's version name after its label.
                if (item.getTitleResId() == R.string.row_preference_version) {
                    // The label is the version string resource, two spaces, then versionName. If
                    // the lookup fails, the title keeps whatever text the recycled view already
                    // held.
                    PackageManager pm = context.getPackageManager();
                    try {
                        PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                        String version = info.versionName;
                        holder.titleText.setText(context
                                .getString(R.string.row_preference_version)
                                + "  "
                                + version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.debug();
                    holder.titleText.setText(item.getTitleResId());
                }

            }
            // Visibility is set on every pass because a recycled view may come from a subtitle
            // row.
            holder.titleText.setVisibility(View.VISIBLE);
            holder.mainText.setVisibility(View.INVISIBLE);
            holder.subText.setVisibility(View.INVISIBLE);
        }

        // Set checkbox based on pref state
        if (item.hasCheckBox()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);

            // The box is display-only, neither clickable nor focusable, so taps go to the list row
            // and its state comes only from checkStates[position].
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(checkStates[position]);

        } else {
            // Rows without a box only hide it; its checked state stays as the recycled view had
            // it.
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);

        }
        return convertView;
    }

}
