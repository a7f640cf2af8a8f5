/*
 * Negative-button handler for the source list dialog. It only dismisses the dialog and does not
 * keep the dialog fragment passed to its constructor.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

final class SourceCancelListener implements DialogInterface.OnClickListener {

	SourceCancelListener(SourceListDialog sourceListDialog) {
	}

	/** (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
