/*
 * Shows a cancelable dialog that lists AppInfo entries from BRActivity.getAppList, with a search
 * box that filters them. If the activity has no list yet, the dialog opens with an empty adapter
 * and a spinner, and updateAppList later swaps in the loaded list. Arguments set the message text
 * ("msg_id") and whether a pick is saved as a preference or selected directly ("preference").
 * Dismissals through onDismiss are reported to the activity's DialogCallbacks, and showing under a
 * tag that already holds a dialog first dismisses the old one.
 */
package com.renvetro.audio.jacbr2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.timing.AppInfo;
import com.renvetro.audio.bluetooth.timing.AppListAdapter;

import java.util.ArrayList;

public final class AppListDialog extends DialogFragment {
    /**
     * Replaced on every list update; SearchTextWatcher filters through whichever adapter is
     * current.
     */
    AppListAdapter appAdapter = null;
    ListView appList;
    private ProgressBar progressBar;
    private EditText searchText;
    private TextView messageText;
    /**
     * Set in onCreate; while it is still null, onDismiss skips the report.
     */
    private DialogCallbacks controller;
    /**
     * Default message, which a non-zero "msg_id" argument replaces.
     */
    private int messageId = R.string.msg_app_shortcut_normal;
    private TextWatcher searchWatcher;

    // For Preference
    volatile boolean fromPreference;

    public AppListDialog() {
        super();
        progressBar = null;
        searchText = null;
        messageText = null;
        fromPreference = false;
        searchWatcher = new SearchTextWatcher(this);
    }

    /**
     * Request to dismiss of this.
     */
    public void dismissDialog() {
        // Calls onDismiss so the controller is told before the base class handles the dismissal.
        onDismiss(getDialog());
    }

    /**
     * Notifies about the update of application list.
     */
    public void updateAppList() {
        // appList and searchText are assigned in onCreateDialog, so this must run only after the
        // dialog view exists. A null list leaves the current adapter and spinner as they are.
        final BRActivity brActivity = (BRActivity) getActivity();
        ArrayList<AppInfo> list = brActivity.getAppList();
        if (list != null) {
            // The spinner is hidden only for a non-empty list, so an empty result keeps it
            // visible.
            if (list.size() > 0 && progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // A fresh adapter replaces the old one, so filtering done on the old adapter does not
            // carry over.
            appAdapter = new AppListAdapter(getActivity(), R.id.row_app_list_imageview, list);
            appList.setAdapter(appAdapter);
            searchText.requestFocus();
        }

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // Overrides the dialog window width to wrap its content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, messageId keeps the default and fromPreference stays false. A missing
        // "msg_id" reads as 0 and also keeps the default.
        Bundle arg = getArguments();
        if (arg != null) {
            int id = arg.getInt("msg_id");
            if (id != 0) {
                messageId = id;
            }
            fromPreference = arg.getBoolean("preference");
        }
        DebugLog.debug();
        controller = ((BRActivity) getActivity()).getDialogCallbacks();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cancel only closes the dialog window; that dismissal still reaches onDismiss through the
        // DialogFragment.
        builder.setCancelable(true)
                .setTitle(getActivity().getString(R.string.title_app_shortcut))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.app_list, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.app_list_progress);
        searchText = (EditText) view.findViewById(R.id.app_list_search_txt);
        appList = (ListView) view.findViewById(R.id.app_list);
        messageText = (TextView) view.findViewById(R.id.app_list_msg_txt);

        final BRActivity brActivity = (BRActivity) getActivity();
        ArrayList<AppInfo> list = brActivity.getAppList();
        // A null list means the apps are not loaded yet; an empty adapter keeps the list and
        // search usable until updateAppList supplies data.
        if (list != null) {
            appAdapter = new AppListAdapter(getActivity(), R.id.row_app_list_imageview, list);
        } else {
            appAdapter = new AppListAdapter(getActivity(), R.id.row_app_list_imageview, new ArrayList<AppInfo>());
        }
        appList.setAdapter(appAdapter);
        appList.setFadingEdgeLength(0);
        appList.setOnItemClickListener(new AppItemClickListener(this));
        appList.setScrollingCacheEnabled(false);
        // The spinner shows while the adapter is empty, and updateAppList hides it later.
        if (appAdapter.isEmpty() && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The watcher is created once in the constructor, so a recreated dialog view reuses the
        // same instance.
        searchText.addTextChangedListener(searchWatcher);
        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

        messageText.setText(messageId);

        builder.setView(view);

        Dialog dialog = builder.create();
        // ADJUST_NOTHING stops the layout from resizing when the keyboard opens, and STATE_HIDDEN
        // keeps the keyboard closed when the dialog appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        // Reports id 0 and the dialog's name before the base class dismisses the fragment.
        if (controller != null) {
            controller.onDialogDismissed(0, "AppListDialog");
        }
        super.onDismiss(dialog);
    }

    @Override public void show(FragmentManager manager, String tag) {
        // Any fragment already under this tag is dismissed first, so only one app list is shown
        // per tag.
        Fragment frag = manager.findFragmentByTag(tag);
        if (frag != null) {
            DebugLog.debug();
            ((AppListDialog) frag).dismissDialog();
        }
        super.show(manager, tag);
    }

}
