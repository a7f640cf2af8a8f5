/*
 * Dialog key listener that returns true for search, menu and back, so the dialog never handles
 * those keys itself, such as cancelling on back. Other keys return false and pass on, and the
 * activity argument is not kept.
 */
package com.renvetro.audio.jacbr2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the back, menu and search keys.
 */
@SuppressWarnings("unused")
final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {

	BackKeyListener(BRActivity brActivity) {
		super();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return false;
	}

}
