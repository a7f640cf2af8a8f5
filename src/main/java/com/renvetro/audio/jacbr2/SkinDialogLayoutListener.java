/*
 * One-shot layout listener for the skin dialog. Once the dialog is laid out, it calls adjustLayout
 * and then removes itself with the method that fits the API level, so later layout passes do not
 * repeat the adjustment.
 */
package com.renvetro.audio.jacbr2;

import android.os.Build;
import android.view.ViewTreeObserver;

final class SkinDialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	@SuppressWarnings("deprecation")
	private SkinDialogFragment skinDialog;

	SkinDialogLayoutListener(SkinDialogFragment skinDialogFragment) {
		this.skinDialog = skinDialogFragment;
	}

	/** (非 Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		skinDialog.adjustLayout();

		// rootView must already be set when this runs, since the observer is taken from it.
		final ViewTreeObserver viewTreeObserver = skinDialog.rootView
				.getViewTreeObserver();
		// SDK 16 higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SkinDialogFragment.removeLayoutListener(viewTreeObserver, this);
		} else {
			// SDK 16 lower
			SkinDialogFragment.removeLegacyLayoutListener(viewTreeObserver, this);
		}
	}
}
