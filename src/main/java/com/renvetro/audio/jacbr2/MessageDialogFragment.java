/*
 * Shows an alert dialog whose title, message and up to three button labels come as string resource
 * ids in the fragment arguments. Clicks and dismissal are reported to the activity's
 * DialogCallbacks under the name MsgDialog. Arguments are read in onCreate, and the dialog is
 * built from them in onCreateDialog. Each button gets its own listener object that calls back
 * through this fragment's listener and messageId fields.
 */
package com.renvetro.audio.jacbr2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvetro.audio.bluetooth.common.DebugLog;

public final class MessageDialogFragment extends DialogFragment {
    DialogCallbacks listener;
    int messageId = 0;
    private int negativeId = 0;
    private int neutralId = 0;
    private int positiveId = 0;
    private int titleId = 0;

    public final void notifyDismissed() {
        onDismiss(getDialog());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            int id = args.getInt("msg_id");
            int tid = args.getInt("title_id");
            int pid = args.getInt("positive_id");
            int nid = args.getInt("negative_id");
            int eid = args.getInt("neutral_id");
            // A missing key reads as 0, which leaves the field at its default of 0, marking that
            // item as not set.
            if (id != 0) {
                this.messageId = id;
                DebugLog.info();
            }
            if (tid != 0) {
                this.titleId = tid;
            }
            if (pid != 0) {
                this.positiveId = pid;
            }
            if (nid != 0) {
                this.negativeId = nid;
            }
            if (eid != 0) {
                this.neutralId = eid;
            }
        } else {
            DebugLog.info();
        }
        // The hosting activity must be a BRActivity, or this cast fails.
        this.listener = ((BRActivity) getActivity()).getDialogCallbacks();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // titleId is used even when it is 0, so callers must always supply title_id.
        builder.setCancelable(true).setTitle(getActivity().getString(this.titleId));
        // With no positive label a close button is used; a neutral button appears only when a
        // negative one does.
        if (this.positiveId == 0) {
            builder.setPositiveButton(R.string.button_err_close, new MessagePositiveListener(this));
        } else {
            builder.setPositiveButton(this.positiveId, new MessageConfirmListener(this));
            if (this.negativeId != 0) {
                builder.setNegativeButton(this.negativeId, new MessageNegativeListener(this));
                if (this.neutralId != 0) {
                    builder.setNeutralButton(this.neutralId, new MessageNeutralListener(this));
                }
            }
        }
        if (this.messageId != 0) {
            builder.setMessage(this.messageId);
        }
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            this.listener.onDialogDismissed(this.messageId, "MsgDialog");
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // An already shown dialog with the same tag has its dismiss callback run before the new
        // one is added.
        Fragment dialog = manager.findFragmentByTag(tag);
        if (dialog != null) {
            DebugLog.info();
            ((MessageDialogFragment) dialog).notifyDismissed();
        }
        super.show(manager, tag);
    }
}
