/*
 * Dialog fragment that offers two input sources in a list. Selection goes to SourceSelectListener
 * and cancel goes to SourceCancelListener. Every dismissal is reported to the activity's
 * DialogCallbacks with ID 0 and the tag "SourceListDialog". show first dismisses any existing
 * fragment with the same tag.
 */
package com.renvetro.audio.jacbr2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.renvetro.audio.bluetooth.common.DebugLog;

import java.util.ArrayList;

public final class SourceListDialog extends DialogFragment {
	
	private ArrayList sourceNames = null;
	private DialogCallbacks controller = null;

	/**
	 * Calls onDismiss directly so the controller is notified the same way as on a normal
	 * dismissal.
	 */
	public final void dismissDialog() {
		onDismiss(getDialog());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 親のActivityからControllerを取得する(DialogFragmentはActivityのライフサイクルに従う)
		controller = ((BRActivity) getActivity()).getDialogCallbacks();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only two entries are added, so SourceSelectListener receives an index of 0 or 1 from
		// this list.
		sourceNames = new ArrayList<String>();
		sourceNames.add(this.getActivity().getString(R.string.button_key_source_1));
		sourceNames.add(this.getActivity().getString(R.string.button_key_source_2));

		ArrayAdapter adapter = null;
		if(sourceNames != null){
			adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.row_source_list, sourceNames);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTitle(getActivity().getString(R.string.title_source_select))
				.setAdapter(adapter, new SourceSelectListener(this)).setNegativeButton(android.R.string.cancel, new SourceCancelListener(this));
		return builder.create();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// With no controller the dialog is still dismissed; only the notification is skipped.
		if (controller != null) {
			controller.onDialogDismissed(0,
					"SourceListDialog");
		}
		super.onDismiss(dialog);
	}

	@Override
	public final void show(FragmentManager manager, String tag) {
		// An existing dialog with the same tag is dismissed first, so only one of them is shown at
		// a time.
		Fragment f = manager.findFragmentByTag(tag);
		if (f != null) {
			DebugLog.trace();
			((SourceListDialog) f).dismissDialog();
		}
		super.show(manager, tag);
	}
}
