/*
 * Handles clicks in the skin dialog. The gallery button reports a selection through the dialog
 * callback, and the thumbnail ids choose a stored skin. The previous and next buttons step the
 * dialog's pageIndex through 0 to 3, wrapping at both ends, and redraw the page with a slide
 * animation.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * スキンダイアログのクリックリスナー
 * 
 */
final class SkinDialogClickListener implements OnClickListener {

    /**
     * スキンダイアログのフラグメント
     */
    private SkinDialogFragment owner;

    /**
     * コンストラクタ。
     * 
     * @param instance　スキンダイアログのフラグメント
     */
    SkinDialogClickListener(SkinDialogFragment instance) {
        owner = instance;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // 押されたボタンに応じた処理を行います
            switch (view.getId()) {
            case R.id.dialog_skin_btn_gallery:
                owner.getActivity();
                // ギャラリーから任意のスキンを選択します
                if (owner.callback != null) {
                    // Passes 0 instead of a drawable id and leaves the dialog open.
                    owner.callback.onSkinSelected(0, "SkinListDialog");
                }
                break;
            case R.id.dialog_skin_image_button_01:
            case R.id.dialog_skin_image_button_02:
            case R.id.dialog_skin_image_button_03:
            case R.id.dialog_skin_image_button_04:
                // 内部に保存されたスキンを選択します
                owner.selectSkin(view.getId());
                break;
            case R.id.dialog_skin_btn_prev:
                // ページを一つ戻します
                if (owner.pageIndex > 0) {
                    owner.pageIndex--;
                    owner.updatePageLayout(true, false);
                } else {
                    // Wraps from the first page to the last, e.g. prev on page 0 shows page 3.
                    owner.pageIndex = 3;
                    owner.updatePageLayout(true, false);
                }
                break;
            case R.id.dialog_skin_btn_next:
                // ページを一つ進めます
                if (owner.pageIndex < 3) {
                    owner.pageIndex++;
                    // The second flag selects the left-flick animation, the same one a leftward
                    // swipe in onTouch uses, so the button and the gesture animate alike.
                    owner.updatePageLayout(true, true);
                } else {
                    owner.pageIndex = 0;
                    owner.updatePageLayout(true, true);
                }
                break;
            default:
                break;
            }

        }
    }
}
