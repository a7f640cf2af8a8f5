package com.renvetro.audio.jacbr2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

// PreferenceItemClickListener : Implementation of processing when touched the item
final class PreferenceItemClickListener implements AdapterView.OnItemClickListener {
    private PreferenceFragment fragment = null;
    PreferenceItemClickListener(PreferenceFragment fragment) {
        this.fragment = fragment;
    }
    // onItemClick : Implementation of processing when touched
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The checkbox can be null; only the auto connection case uses it, and it checks first.
        CheckBox cb = (CheckBox) view.findViewById(R.id.row_preference_check_box);

        // Positions follow the order in which PreferenceFragment.onActivityCreated adds the rows.
        switch (position) {
        case 0: // AUTO_CONNECTION
            if (cb != null) {
                // Toggle the checkbox.
                cb.setChecked(!cb.isChecked());

                // Preserve the setting for auto connection
                fragment.settings.putBoolean("AUTOCONNECTION", cb.isChecked());
                // The adapter mirrors the stored "AUTOCONNECTION" value, so the row keeps its
                // state when it is redrawn.
                fragment.adapter.setCheckState(position, cb.isChecked());
            }
            break;
        case 1: // APP
            fragment.activity.showAppListPreference();
            break;
        case 2: // POLICY
            fragment.activity.showPolicyDialog(true);
            break;
        case 3: // VERSION
        default:
            break;
        }
    }
}
