/*
 * Shows a four-page dialog of skin thumbnails and stores the chosen skin number in preferences.
 * onCreateDialog inflates the layout, opens the page holding the current skin and wires the
 * gallery, page and thumbnail controls. Two frames of four thumbnails alternate: the first serves
 * pages 0 and 2, the second pages 1 and 3, and their images are swapped per page. Page changes,
 * from the buttons or a horizontal swipe on the root, update pageIndex and call updatePageLayout.
 * A thumbnail choice goes through selectSkin, which saves the setting, notifies the activity
 * callback and closes the dialog.
 */
package com.renvetro.audio.jacbr2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.params.PreferenceStore;
import com.renvetro.audio.view.util.CustomButton;
import com.renvetro.audio.view.util.CustomTouchListener;
import com.renvetro.audio.view.util.ViewScale;

/**
 * スキンギャラリーを表示します
 * 
 */
public final class SkinDialogFragment extends DialogFragment implements OnTouchListener {

    /**
     * コールバック
     */
    DialogCallbacks callback;

    /**
     * ルートView
     */
    View rootView = null;

    /**
     * タイトルView
     */
    TextView titleView = null;

    /**
     * ギャラリーボタン
     */
    ImageButton galleryButton = null;

    /**
     * ページ１のフレーム
     */
    private View firstPageLayout = null;

    /**
     * ページ２のフレーム
     */
    private View secondPageLayout = null;

    /**
     * ページ１の上段レイアウト
     */
    View skinTopLayout1 = null;

    /**
     * ページ１の下段レイアウト
     */
    View skinBottomLayout1 = null;

    /**
     * ページ２の上段レイアウト
     */
    View skinTopLayout2 = null;

    /**
     * ページ２の下段レイアウト
     */
    View skinBottomLayout2 = null;

    /**
     * スキンボタン1
     */
    CustomButton thumbButton1 = null;

    /**
     * スキンボタン2
     */
    CustomButton thumbButton2 = null;

    /**
     * スキンボタン3
     */
    CustomButton thumbButton3 = null;

    /**
     * スキンボタン4
     */
    CustomButton thumbButton4 = null;

    /**
     * スキンボタン5
     */
    CustomButton thumbButton5 = null;

    /**
     * スキンボタン6
     */
    CustomButton thumbButton6 = null;

    /**
     * スキンボタン7
     */
    CustomButton thumbButton7 = null;

    /**
     * スキンボタン8
     */
    CustomButton thumbButton8 = null;

    /**
     * ページナビゲーション
     */
    ImageButton prevButton = null;
    /**
     * Shares the click listener with prevButton; both move pageIndex by one and wrap between 0 and
     * 3.
     */
    ImageButton nextButton = null;

    /**
     * ページインジケータ
     */
    ImageView pageIcon = null;

    /**
     * ページインデクス0-3
     */
    int pageIndex = 0;

    /**
     * ギャラリーボタンとページ送りボタンのクリックリスナー
     */
    private OnClickListener buttonClickListener = new SkinDialogClickListener(this);

    /**
     * スキンボタンのカスタムタッチリスナー
     */
    private CustomTouchListener customTouchListener = new SkinDialogTouchListener(this);

    /**
     * タッチ開始時のX座標
     */
    float touchDownX = 0;

    /**
     * レイアウトリスナーを解除します
     */
    public static void removeLegacyLayoutListener(
            ViewTreeObserver vto, OnGlobalLayoutListener skinLayoutListener) {
        // Uses the older name of the removal call; removeLayoutListener below uses the API 16
        // name.
        vto.removeGlobalOnLayoutListener(skinLayoutListener);
    }

    /**
     * 押されたスキンボタンと表示中のページに応じたスキンを設定し、ダイアログを閉じます
     * 
     * @param viewId 押されたスキンボタンのID
     */
    void selectSkin(int viewId) {
        // The hosting activity must be a BRActivity, or this cast fails.
        PreferenceStore store = ((BRActivity) getActivity()).getPreferences();
        int drawableId;
        int skinPref;
        switch (viewId) {
        // Buttons 01 and 05 share a case because they hold the same position on the two frames;
        // pageIndex alone picks the skin, e.g. page 2 gives bg_skn_09 and setting 9.
        case R.id.dialog_skin_image_button_01:
        case R.id.dialog_skin_image_button_05:
            switch (pageIndex) {
            case 0:
                drawableId = R.drawable.bg_skn_01;
                skinPref = 1;
                break;
            case 1:
                drawableId = R.drawable.bg_skn_05;
                skinPref = 5;
                break;
            case 2:
                drawableId = R.drawable.bg_skn_09;
                skinPref = 9;
                break;
            case 3:
                drawableId = R.drawable.bg_skn_13;
                // On pages 2 and 3 the stored setting differs from the drawable number: drawable
                // 13 saves 19 here, and onCreateDialog maps 19 back to page 3.
                skinPref = 19;
                break;
            default:
                drawableId = R.drawable.bg_skn_01;
                skinPref = 1;
                break;
            }
            break;
        case R.id.dialog_skin_image_button_02:
        case R.id.dialog_skin_image_button_06:
            switch (pageIndex) {
            case 0:
                drawableId = R.drawable.bg_skn_02;
                skinPref = 2;
                break;
            case 1:
                drawableId = R.drawable.bg_skn_06;
                skinPref = 6;
                break;
            case 2:
                drawableId = R.drawable.bg_skn_10;
                // Setting 16 for the second position on page 2 is also mapped back to page 2 in
                // onCreateDialog.
                skinPref = 16;
                break;
            case 3:
                drawableId = R.drawable.bg_skn_14;
                skinPref = 20;
                break;
            default:
                drawableId = R.drawable.bg_skn_02;
                skinPref = 2;
                break;
            }
            break;
        case R.id.dialog_skin_image_button_03:
        case R.id.dialog_skin_image_button_07:
            switch (pageIndex) {
            case 0:
                drawableId = R.drawable.bg_skn_03;
                skinPref = 3;
                break;
            case 1:
                drawableId = R.drawable.bg_skn_07;
                skinPref = 7;
                break;
            case 2:
                drawableId = R.drawable.bg_skn_11;
                skinPref = 17;
                break;
            case 3:
                drawableId = R.drawable.bg_skn_15;
                skinPref = 21;
                break;
            default:
                drawableId = R.drawable.bg_skn_03;
                skinPref = 3;
                break;
            }
            break;
        case R.id.dialog_skin_image_button_04:
        case R.id.dialog_skin_image_button_08:
            switch (pageIndex) {
            case 0:
                drawableId = R.drawable.bg_skn_04;
                skinPref = 4;
                break;
            case 1:
                drawableId = R.drawable.bg_skn_08;
                skinPref = 8;
                break;
            case 2:
                drawableId = R.drawable.bg_skn_12;
                skinPref = 18;
                break;
            case 3:
                drawableId = R.drawable.bg_skn_16;
                skinPref = 22;
                break;
            default:
                drawableId = R.drawable.bg_skn_04;
                skinPref = 4;
                break;
            }
            break;
        default:
            // An unknown id gives drawable 0 and setting 1.
            drawableId = 0;
            skinPref = 1;
            break;
        }
        // 適用中のスキンと異なる場合のみ設定値を更新して通知する
        if (callback != null && skinPref != store.getInt("SKINSETTING")) {
            store.putInt("SKINSETTING", skinPref);
            callback.onSkinSelected(drawableId, "SkinListDialog");
        }
        // Reached on every path, so any thumbnail choice closes the dialog.
        dismissSkinDialog();
    }

    /**
     * ページの表示順に応じてレイアウトオブジェクトの表示順をコントロールします
     * 
     * @param forward アニメーションするページ変更フラグ
     * @param flickLeft フリックの方向
     */
    void updatePageLayout(boolean forward, boolean flickLeft) {
        View forwardView = null;
        View reverseView = null;
        // Even pages show the first frame (buttons 1 to 4) and odd pages the second (buttons 5 to
        // 8); pages sharing a frame differ only in the thumbnail images, e.g. page 2 loads
        // thumbnails 09 to 12 into buttons 1 to 4.
        switch (pageIndex) {
        case 0:
            pageIcon.setImageResource(R.drawable.ic_page_01);
            thumbButton1.setImageResource(R.drawable.bt_skin_thmb_01);
            thumbButton2.setImageResource(R.drawable.bt_skin_thmb_02);
            thumbButton3.setImageResource(R.drawable.bt_skin_thmb_03);
            thumbButton4.setImageResource(R.drawable.bt_skin_thmb_04);

            firstPageLayout.setVisibility(View.VISIBLE);
            secondPageLayout.setVisibility(View.INVISIBLE);
            forwardView = firstPageLayout;
            reverseView = secondPageLayout;
            break;
        case 1:
            pageIcon.setImageResource(R.drawable.ic_page_02);
            thumbButton5.setImageResource(R.drawable.bt_skin_thmb_05);
            thumbButton6.setImageResource(R.drawable.bt_skin_thmb_06);
            thumbButton7.setImageResource(R.drawable.bt_skin_thmb_07);
            thumbButton8.setImageResource(R.drawable.bt_skin_thmb_08);

            firstPageLayout.setVisibility(View.INVISIBLE);
            secondPageLayout.setVisibility(View.VISIBLE);
            forwardView = secondPageLayout;
            reverseView = firstPageLayout;
            break;
        case 2:
            pageIcon.setImageResource(R.drawable.ic_page_03);
            thumbButton1.setImageResource(R.drawable.bt_skin_thmb_09);
            thumbButton2.setImageResource(R.drawable.bt_skin_thmb_10);
            thumbButton3.setImageResource(R.drawable.bt_skin_thmb_11);
            thumbButton4.setImageResource(R.drawable.bt_skin_thmb_12);

            firstPageLayout.setVisibility(View.VISIBLE);
            secondPageLayout.setVisibility(View.INVISIBLE);
            forwardView = firstPageLayout;
            reverseView = secondPageLayout;
            break;
        case 3:
            pageIcon.setImageResource(R.drawable.ic_page_04);
            thumbButton5.setImageResource(R.drawable.bt_skin_thmb_13);
            thumbButton6.setImageResource(R.drawable.bt_skin_thmb_14);
            thumbButton7.setImageResource(R.drawable.bt_skin_thmb_15);
            thumbButton8.setImageResource(R.drawable.bt_skin_thmb_16);

            firstPageLayout.setVisibility(View.INVISIBLE);
            secondPageLayout.setVisibility(View.VISIBLE);
            forwardView = secondPageLayout;
            reverseView = firstPageLayout;
            break;
        // An out-of-range pageIndex changes nothing and leaves both views null, which skips the
        // animation below.
        default:
            break;
        }
        // ページ切り替え時のアニメーションを実施
        if (forward) {
            Animation forwardAnim = null;
            Animation reverseAnim = null;
            // With flickLeft the outgoing page leaves to the left and the new one enters from the
            // right; otherwise both directions reverse.
            if (flickLeft) {
                forwardAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
                reverseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            } else {
                forwardAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                reverseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
            }
            if (forwardView != null) {
                // The now-visible frame is given the entering animation and the now-hidden frame
                // plays the exiting one, so the old page slides out as the new one slides in.
                forwardView.setAnimation(reverseAnim);
                reverseView.startAnimation(forwardAnim);
            }
        }
    }

    /**
     * レイアウトリスナーを解除します（API 16以降）
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(
            ViewTreeObserver vto, OnGlobalLayoutListener skinLayoutListener) {
        // SuppressLint only silences the lint check; this method exists from API 16, so callers
        // must check the SDK level before using it.
        vto.removeOnGlobalLayoutListener(skinLayoutListener);
    }

    /**
     * アクティビティの表示倍率に合わせて各要素のレイアウトを調整します
     */
    void adjustLayout() {
        // Nothing is scaled while the fragment is detached, since there is no activity to read the
        // scale from.
        if (getActivity() != null) {
            // One scale from the activity applies to every view; each ViewScale entry suits its
            // kind of view, and the thumbnails of both frames reuse the same top and bottom
            // entries.
            float scale = ((BRActivity) getActivity()).getFontScale();
            ViewScale.SKIN_DIALOG_ROOT.apply(rootView, scale);
            ViewScale.SKIN_DIALOG_GALLERY_BUTTON.apply(galleryButton, scale);
            ViewScale.SKIN_DIALOG_PAGE_ICON.apply(pageIcon, scale);
            ViewScale.SKIN_DIALOG_NEXT_BUTTON.apply(nextButton, scale);
            ViewScale.SKIN_DIALOG_PREV_BUTTON.apply(prevButton, scale);
            ViewScale.SKIN_DIALOG_TITLE.apply(titleView, scale);
            ViewScale.SKIN_DIALOG_TOP_LAYOUT.apply(skinTopLayout1, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_LAYOUT.apply(skinBottomLayout1, scale);
            ViewScale.SKIN_DIALOG_TOP_BUTTON.apply(thumbButton1, scale);
            ViewScale.SKIN_DIALOG_TOP_BUTTON.apply(thumbButton2, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_BUTTON.apply(thumbButton3, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_BUTTON.apply(thumbButton4, scale);
            ViewScale.SKIN_DIALOG_TOP_LAYOUT.apply(skinTopLayout2, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_LAYOUT.apply(skinBottomLayout2, scale);
            ViewScale.SKIN_DIALOG_TOP_BUTTON.apply(thumbButton5, scale);
            ViewScale.SKIN_DIALOG_TOP_BUTTON.apply(thumbButton6, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_BUTTON.apply(thumbButton7, scale);
            ViewScale.SKIN_DIALOG_BOTTOM_BUTTON.apply(thumbButton8, scale);
        }
    }

    /**
     * スキンダイアログを破棄します
     */
    public void dismissSkinDialog() {
        // Allowing state loss lets the dialog close even after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * アクティビティからコールバックを取得します
     * 
     * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is read once here; selectSkin, the gallery click and onDismiss skip
        // notifying while it is null.
        callback = ((BRActivity) getActivity()).getDialogCallbacks();
    }

    /**
     * ダイアログのレイアウトを生成し、各ボタンにリスナーを設定します。 
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ルート表示
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_skin_page, null, false);
        // All lookups and listener setup below depend on the inflated view.
        if (rootView != null) {
            titleView = (TextView) rootView.findViewById(R.id.dialog_skin_txt_title);
            galleryButton = (ImageButton) rootView.findViewById(R.id.dialog_skin_btn_gallery);

            firstPageLayout = rootView.findViewById(R.id.dialog_skin_image_layout01);
            secondPageLayout = rootView.findViewById(R.id.dialog_skin_image_layout02);

            skinTopLayout1 = rootView.findViewById(R.id.dialog_skin_image_layout_top01);
            skinBottomLayout1 = rootView.findViewById(R.id.dialog_skin_image_layout_bottom01);
            skinTopLayout2 = rootView.findViewById(R.id.dialog_skin_image_layout_top02);
            skinBottomLayout2 = rootView.findViewById(R.id.dialog_skin_image_layout_bottom02);

            thumbButton1 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_01);
            thumbButton2 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_02);
            thumbButton3 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_03);
            thumbButton4 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_04);

            prevButton = (ImageButton) rootView.findViewById(R.id.dialog_skin_btn_prev);
            nextButton = (ImageButton) rootView.findViewById(R.id.dialog_skin_btn_next);
            pageIcon = (ImageView) rootView.findViewById(R.id.dialog_skin_icon_page);

            thumbButton5 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_05);
            thumbButton6 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_06);
            thumbButton7 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_07);
            thumbButton8 = (CustomButton) rootView.findViewById(R.id.dialog_skin_image_button_08);

            // 現在適用中のスキンを配置するページを選択
            int currentSkinSetting = ((BRActivity) getActivity()).getPreferences().getInt("SKINSETTING");
            switch (currentSkinSetting) {
            case 1:
            case 2:
            case 3:
            case 4:
                pageIndex = 0;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                pageIndex = 1;
                break;
            case 9:
            case 16:
            case 17:
            case 18:
                pageIndex = 2;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                pageIndex = 3;
                break;
            default:
                break;
            }
            // false skips the slide animation on first display.
            updatePageLayout(false, false);

            // 各リソースに対してタッチ処理を追加
            galleryButton.setOnClickListener(buttonClickListener);

            // Each CustomButton is its own touch listener and passes press and click events on to
            // the shared custom listener.
            thumbButton1.setOnTouchListener(thumbButton1);
            thumbButton1.setOnCustomTouchListener(customTouchListener);

            thumbButton2.setOnTouchListener(thumbButton2);
            thumbButton2.setOnCustomTouchListener(customTouchListener);

            thumbButton3.setOnTouchListener(thumbButton3);
            thumbButton3.setOnCustomTouchListener(customTouchListener);

            thumbButton4.setOnTouchListener(thumbButton4);
            thumbButton4.setOnCustomTouchListener(customTouchListener);

            prevButton.setOnClickListener(buttonClickListener);
            nextButton.setOnClickListener(buttonClickListener);

            // Touches on the root go to this fragment's onTouch, which turns horizontal swipes
            // into page changes.
            rootView.setOnTouchListener(this);

            thumbButton5.setOnTouchListener(thumbButton5);
            thumbButton5.setOnCustomTouchListener(customTouchListener);

            thumbButton6.setOnTouchListener(thumbButton6);
            thumbButton6.setOnCustomTouchListener(customTouchListener);

            thumbButton7.setOnTouchListener(thumbButton7);
            thumbButton7.setOnCustomTouchListener(customTouchListener);

            thumbButton8.setOnTouchListener(thumbButton8);
            thumbButton8.setOnCustomTouchListener(customTouchListener);

        }

        // ダイアログウィンドウを表示
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(rootView);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // レイアウト調整のためのリスナーを登録
        ViewTreeObserver vto = rootView.getViewTreeObserver();

        // The layout listener runs after the views are measured, when their sizes are known.
        vto.addOnGlobalLayoutListener(new SkinDialogLayoutListener(this));

        return dialog;
    }

    /**
     * コールバックにダイアログ消去を通知します。
     * 
     * @param dialog dialog on which the listener was set
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            // The callback is told before the superclass handles the dismissal, with 0 and the
            // same tag used for selection.
            callback.onDialogDismissed(0, "SkinListDialog");
        }
        super.onDismiss(dialog);
    }

    /**
     * ページフリックに対する処理を記述します。
     * タッチ位置の記録、フリック方向に応じたページ値の更新が対象となります。
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean resultValue = false;
        DebugLog.trace(event.getAction());

        // The down position is kept in touchDownX for the matching up event. Returning true on
        // down keeps later events of the gesture coming here; the switch on the view id does
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            switch (view.getId()) {
            case R.id.dialog_skin_btn_gallery:
                break;
            case R.id.dialog_skin_image_button_01:
            case R.id.dialog_skin_image_button_02:
            case R.id.dialog_skin_image_button_03:
            case R.id.dialog_skin_image_button_04:
                break;
            default:
                break;
            }
            resultValue = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            DebugLog.trace(touchDownX - event.getX());
            DebugLog.trace(rootView.getWidth() / 8);
            // A swipe counts only if it spans more than one eighth of the root width. For example,
            // width 800 gives 100; down at 500 and up at 350 is 150 to the left, so the next page
            // shows.
            if (Math.abs(touchDownX - event.getX()) > (rootView.getWidth() / 8)) {
                // A positive difference means the finger moved left, which advances the page and
                // wraps 3 to 0; a rightward swipe goes back and wraps 0 to 3.
                if ((touchDownX - event.getX()) > 0) {
                    if (pageIndex < 3) {
                        pageIndex++;
                        updatePageLayout(true, true);
                    } else {
                        pageIndex = 0;
                        updatePageLayout(true, true);
                    }
                } else {
                    if (pageIndex > 0) {
                        pageIndex--;
                        updatePageLayout(true, false);
                    } else {
                        pageIndex = 3;
                        updatePageLayout(true, false);
                    }
                }
                resultValue = true;
            }
        }

        // Stays false for up events shorter than the threshold and for all other actions.
        return resultValue;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#show(android.support.v4.app.FragmentManager,
     * java.lang.String)
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // An earlier dialog under the same tag is closed first, so only one skin dialog is open at
        // a time; the cast expects that tag to hold this class.
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            DebugLog.trace();
            ((SkinDialogFragment) prev).dismissSkinDialog();
        }
        super.show(manager, tag);
    }
}
