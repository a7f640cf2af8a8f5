/*
 * Handles taps and swipes in the skin dialog. Image buttons select a skin by view ID. The prev and
 * next buttons step pageIndex within 0 to 3 without wrapping, while a horizontal swipe wrapping
 * past either end. The gallery button dismisses the dialog. onPress records the starting X that
 * onCancel compares against.
 */
package com.renvetro.audio.jacbr2;

import android.view.MotionEvent;
import android.view.View;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.view.util.CustomTouchListener;

final class SkinDialogTouchListener implements CustomTouchListener {

	private SkinDialogFragment skinDialog;

	SkinDialogTouchListener(SkinDialogFragment skinDialogFragment) {
		skinDialog = skinDialogFragment;
	}

	@Override
	public final void onClick(View v) {
		// A null view is ignored.
		if(v!=null){
			switch (v.getId()) {
			case R.id.dialog_skin_image_button_01:
			case R.id.dialog_skin_image_button_02:
			case R.id.dialog_skin_image_button_03:
			case R.id.dialog_skin_image_button_04:
			case R.id.dialog_skin_image_button_05:
			case R.id.dialog_skin_image_button_06:
			case R.id.dialog_skin_image_button_07:
			case R.id.dialog_skin_image_button_08:
				skinDialog.selectSkin(v.getId());
				break;
			case R.id.dialog_skin_btn_prev:
				// The buttons stop at the ends: prev does nothing on page 0 and next does nothing
				// on page 3.
				if (skinDialog.pageIndex > 0) {
					skinDialog.pageIndex--;
					skinDialog.updatePageLayout(true, false);
				}
				break;
			case R.id.dialog_skin_btn_next:
				if (skinDialog.pageIndex < 3) {
					skinDialog.pageIndex++;
					// The second argument is true when moving forward and false when moving back.
					skinDialog.updatePageLayout(true, true);
				}
				break;
			case R.id.dialog_skin_btn_gallery:
				skinDialog.dismissSkinDialog();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void onPress(final View view, final MotionEvent ev) {
		//タッチされた座標を設定
		skinDialog.touchDownX = ev.getX();
	}

    @Override
    public final void onCancel(final android.view.View view, MotionEvent ev) {
		//タッチ座標とアクションバンド移動を判別
		DebugLog.trace();
    	DebugLog.trace();
    	DebugLog.trace();
    	// The threshold uses integer division. For example, a root width of 800 means the finger
    	// must move more than 100 px; shorter moves change nothing.
    	if(Math.abs(skinDialog.touchDownX - ev.getX()) > skinDialog.rootView.getWidth() / 8){
			//左右どちらに動かしたか
    		if(skinDialog.touchDownX - ev.getX() > 0){
    			//左にスワイプ->Nextに対応
    			if(skinDialog.pageIndex < 3){
    				skinDialog.pageIndex++;
    				skinDialog.updatePageLayout(true, true);
    			}else{
    				skinDialog.pageIndex = 0;
	    			skinDialog.updatePageLayout(true, true);
    			}
    			
    		}else{
    			//右にスワイプ-->Prevに対応
    			if(skinDialog.pageIndex > 0){
    				skinDialog.pageIndex--;
    				skinDialog.updatePageLayout(true, false);
    			}else{
    				skinDialog.pageIndex = 3;
	    			skinDialog.updatePageLayout(true, false);
    			}
    		}
    	}	
    }

}
