/*
 * Item handler for the source list dialog. It maps the tapped index to a remote key from SOURCE1
 * to SOURCE7, sends it through the fragment tagged "remocon", and then dismisses the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;

import com.renvetro.audio.bluetooth.common.RemoteKey;

final class SourceSelectListener implements DialogInterface.OnClickListener {

	private SourceListDialog callingActivity;

	SourceSelectListener(SourceListDialog sourceListDialog) {
		this.callingActivity = sourceListDialog;
	}

	/** (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The fragment is looked up in the dialog's fragment manager. If it is not found, no key
		// is sent, but the dialog still closes.
		RemoconFragment remocon = (RemoconFragment) (callingActivity
				.getFragmentManager())
				.findFragmentByTag("remocon");
		if (remocon != null) {
			// Index 0 maps to SOURCE1 and each next index to the next key, up to 6 for SOURCE7.
			// Any other index sends nothing.
			if( which == 0 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE1);
			}else if( which == 1 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE2);
			}else if( which == 2 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE3);
			}else if( which == 3 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE4);
			}else if( which == 4 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE5);
			}else if( which == 5 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE6);
			}else if( which == 6 ){
				remocon.sendRemoconKey(RemoteKey.SOURCE7);
			}
		}
		
		dialog.dismiss();
	}

}
