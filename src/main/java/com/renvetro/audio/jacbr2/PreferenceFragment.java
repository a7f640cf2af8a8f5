/*
 * Shows the preference list: onCreateView inflates the layout and finds the ListView, then
 * onActivityCreated builds four rows, reads the stored auto-connection flag and app name from the
 * activity's PreferenceStore, and attaches the adapter and a click listener. The rows are added in
 * a fixed order: auto connection, app, policy, version. PreferenceItemClickListener and
 * refreshAppName both address rows by that index, so reordering the adds breaks them. The
 * package-private adapter, settings and activity fields are read by the click listener, so they
 * are set before it is attached.
 */
package com.renvetro.audio.jacbr2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.connection.SpModel;
import com.renvetro.audio.bluetooth.params.PreferenceStore;

import java.util.ArrayList;

// PreferenceFragment : Preference screen
public final class PreferenceFragment extends Fragment {
    private View rootView = null;                       // Fragment view
    private PreferenceItem autoConnectionItem = null; // AUTO_CONNECTION
    private PreferenceItem appItem = null;            // APP
    private PreferenceItem versionItem = null;        // VERSION
    private PreferenceItem policyItem = null;         // POLICY
    private ArrayList      items = null;
    SettingAdapter   adapter = null;
    private ListView listView = null;           // preference_list
    PreferenceStore    settings = null;

    BRActivity activity = null;

    public final boolean showRemocon() {
        // Passes SpModel.SP_NOTHING to the activity and returns its answer; activity is null until
        // onActivityCreated has run.
        return activity.showRemocon(SpModel.SP_NOTHING);
    }

    // onActivityCreated : Build the preference rows and bind them to the list
    public final void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must be a BRActivity, otherwise this cast throws.
        activity = (BRActivity)getActivity();
        settings = activity.getPreferences();

        // Create the items added to the ListView.
        items = new ArrayList();
        // Only this row is built with true, and index 0 is the row the click listener toggles and
        // saves under AUTOCONNECTION.
        autoConnectionItem = new PreferenceItem(R.string.row_preference_auto_connection, true);
        items.add(autoConnectionItem);
        appItem = new PreferenceItem(R.string.row_preference_app, false);

        // With no stored APPNAME the row falls back to the placeholder subtitle resource;
        // refreshAppName repeats the same choice later.
        String appName = settings.getString("APPNAME");
        if (appName != null) {
            appItem.setSubtitle(appName);
        } else {
            appItem.setSubtitleResId(R.string.row_preference_app_sub);
        }
        items.add(appItem);
        policyItem = new PreferenceItem(R.string.row_preference_policy, false);
        items.add(policyItem);
        versionItem = new PreferenceItem(R.string.row_preference_version, false);
        items.add(versionItem);

        adapter = new SettingAdapter(getActivity(), R.layout.row_preference_checkbox, items);

        // Reflect the stored AUTO_CONNECTION setting.
        adapter.setCheckState(0, settings.getBoolean(
                "AUTOCONNECTION"));
        // listView was found in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated; row 0's saved check state is already on the adapter, so the first
        // draw shows it.
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        // The listener keeps this fragment so it can reach settings, adapter and activity when a
        // row is tapped.
        listView.setOnItemClickListener(new PreferenceItemClickListener(this));
    }

    // Create the View.
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Inflate the preference layout */
        rootView = inflater.inflate(R.layout.preference, null);
        /* Preference list (ListView) */
        listView = (ListView) rootView.findViewById(R.id.preference_list);
        rootView.findViewById(R.id.preference_title);

        return rootView;
    }

    public final void refreshAppName() {
        // items is null before onActivityCreated and index 1 is the app row, so nothing happens
        // until the list exists.
        if ((items == null) || (items.size() <= 1)) {
            return;
        }

        String appName = settings.getString("APPNAME");
        if (appName != null) {
            ((PreferenceItem)items.get(1)).setSubtitle(appName);
        } else {
            ((PreferenceItem)items.get(1)).setSubtitleResId(R.string.row_preference_app_sub);
        }
        // The subtitle is changed in place on the adapter's list, so notifying the adapter makes
        // the ListView redraw the row.
        adapter.notifyDataSetChanged();

    }

}
