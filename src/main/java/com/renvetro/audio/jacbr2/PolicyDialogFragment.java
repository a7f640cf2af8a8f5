/*
 * Shows the usage policy text in an alert dialog and reports accept, decline, cancel and dismiss
 * events to the activity's DialogCallbacks under the name PolicyDialog. The boolean preference
 * argument selects a read-only form with a single close button; otherwise the dialog offers accept
 * and decline. Only one instance per tag is shown at a time.
 */
package com.renvetro.audio.jacbr2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;

public final class PolicyDialogFragment extends DialogFragment {
    DialogCallbacks listener;
    private boolean preferenceOnly = false;

    public final void notifyDismissed() {
        onDismiss(getDialog());
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with the back key, is reported the same way as a
        // decline.
        if (this.listener != null) {
            this.listener.onPolicyCancelled("PolicyDialog");
        }
        super.onCancel(dialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listener = ((BRActivity) getActivity()).getDialogCallbacks();
        Bundle args = getArguments();
        if (args != null) {
            // A missing preference key reads as false, which gives the accept and decline form.
            this.preferenceOnly = args.getBoolean("preference");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.use_policy, null);
        ((TextView) view.findViewById(R.id.policy_text)).setText(R.string.eula_message);
        if (this.preferenceOnly) {
            builder.setCancelable(true).setTitle(getActivity().getString(R.string.title_policy)).setView(view).setPositiveButton(R.string.button_policy_close, new PolicyCloseListener(this));
        } else {
            builder.setCancelable(true).setTitle(getActivity().getString(R.string.title_policy)).setView(view).setPositiveButton(R.string.button_policy_accept, new PolicyAcceptListener(this)).setNegativeButton(R.string.button_policy_unaccept, new PolicyDeclineListener(this));
        }
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Every dismissal, including one after accept or decline, reaches onDialogDismissed, which
        // advances screenState only when it is POLICY_START.
        if (this.listener != null) {
            this.listener.onDialogDismissed(0, "PolicyDialog");
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // If a fragment with this tag already exists the request is only logged, so repeated calls
        // do not stack duplicate policy dialogs.
        if (manager.findFragmentByTag(tag) != null) {
            DebugLog.info();
        } else {
            super.show(manager, tag);
        }
    }
}
