/*
 * Runs a remote-control screen for an audio device: it finds the views, turns button touches into
 * remote keys sent through the connection controller, and redraws the display (sound mode, source,
 * mute, power, volume bar) from status packets. A main panel shares the screen with source, audio
 * and option sub-panels. Which one is open is kept only in the toggled state of its footer button,
 * and switchPanel and setSubPanelArrow keep that state in step with visibility and arrows. Sizes
 * scale from a 720-wide base through scaleFactor, which the volume bar also uses. Views are found
 * in onCreateView, wired in onActivityCreated, reset in onStop and restored in onResume.
 */
package com.renvetro.audio.jacbr2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.common.RemoteKey;
import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.StatusPacket;
import com.renvetro.audio.bluetooth.params.PreferenceStore;
import com.renvetro.audio.view.util.CustomButton;
import com.renvetro.audio.view.util.CustomTouchListener;
import com.renvetro.audio.view.util.ViewSizes;

/**
 * Most view fields are package-private, and several static helpers below take the fragment as an
 * argument. The view references found in onCreateView therefore act as shared state for code that
 * works on the fragment from outside its instance methods. Any helper that reads them must run
 * after onCreateView, or it sees the initial nulls.
 */
public final class RemoconFragment extends Fragment {

    /**
     * ハンドラ
     */
    Handler handler;

    /**
     * 機器コントローラ
     */
    BluetoothController controller;

    /**
     * 画面リソース
     */
    View rootView = null;

    /**
     * リモコン部分のルートビュー
     */
    View remoconRoot = null;

    /** ディスプレイエリア全体 */
    View displayArea = null;

    /**
     * スキン画像
     */
    private ImageView skinBackground = null;

    /**
     * ユーザー写真画像
     */
    private ImageView userBackground = null;

    /** ディスプレイ上部（機器名など） */
    View displayDeviceFrame = null;

    /** 機器名表示View */
    TextView deviceNameText = null;

    /** サウンドモード表示View */
    TextView soundModeText = null;

    /** ソース名表示View */
    TextView sourceNameText = null;

    /**
     * ディスプレイ中段（ミュート）
     */
    View volumeMuteFrame = null;

    /**
     * ミュートオフ時アイコン
     */
    private ImageView muteOffIcon = null;

    /**
     * ミュートオン時アイコン
     */
    private ImageView muteOnIcon = null;

    /**
     * ボリューム表示<br/>
     * DisplayArea下部領域
     */
    View volumeBarFrame = null;

    /**
     * ボリューム表示バーイメージ<br/>
     */
    ImageView volumeBarImage = null;

    /**
     * ボリュームバーレイアウト<br/>
     */
    private View volumeBarLayout = null;

    /**
     * 電源ボタンフレーム
     */
    View powerFrame = null;

    /** 電源オフボタン */
    CustomButton powerOffButton = null;

    /** 電源オンボタン */
    CustomButton powerOnButton = null;

    /**
     * ソースビュー表示ボタン<br/>
     */
    CustomButton sourcePanelButton = null;

    /**
     * オーディオビュー表示ボタン<br/>
     */
    CustomButton audioPanelButton = null;

    /**
     * オプションビュー表示ボタン<br/>
     */
    CustomButton optionPanelButton = null;

    /**
     * ソース切替メニュー表示時インジケータ
     */
    ImageView sourceArrow = null;

    /**
     * ソース切替メニュー表示時:open
     */
    ImageView sourceArrowOpen = null;

    /**
     * オーディオメニュー表示時インジケータ
     */
    ImageView audioArrow = null;

    /**
     * オプションメニュー表示時インジケータ
     */
    ImageView optionArrow = null;

    /**
     * オーディオメニュー表示時:open
     */
    ImageView audioArrowOpen = null;

    /**
     * オプションメニュー表示時:open
     */
    ImageView optionArrowOpen = null;

    /**
     * ボリュームアップボタン
     */
    CustomButton volUpButton = null;

    /**
     * ボリュームダウンボタン
     */
    CustomButton volDownButton = null;

    /** メインボタン部分全体 */
    private View mainPanel = null;

    /** ミュートボタン */
    CustomButton muteButton = null;

    /** ディマーボタン */
    CustomButton dimmerButton = null;

    /** 音質メニュー部 ビュー部分全体 */
    private View audioPanel = null;

    /** Sound 1ボタン */
    CustomButton sound1Button = null;

    /** Sound 2ボタン */
    CustomButton sound2Button = null;

    /** Sound 3ボタン */
    CustomButton sound3Button = null;

    /** Bass +ボタン */
    CustomButton bassUpButton = null;

    /** Bass -ボタン */
    CustomButton bassDownButton = null;

    /** Tre +ボタン */
    CustomButton treUpButton = null;

    /** Tre -ボタン */
    CustomButton treDownButton = null;

    /** オプションメニュー部 ビュー部分全体 */
    private View optionPanel = null;

    /** アプリ起動ボタン */
    private CustomButton playAppButton = null;

    /** 切断ボタン */
    CustomButton disconnectButton = null;

    /** 設定ボタン */
    CustomButton settingButton = null;

    /** スキン変更ボタン */
    CustomButton changeSkinButton = null;

    /** ソースメニュー部 ビュー部分全体 */
    private View sourcePanel = null;

    /** ソース1切替ボタン */
    CustomButton source1Button = null;

    /** ソース2切替ボタン */
    CustomButton source2Button = null;

    /**
     * スキン画像
     */
    private Bitmap skinBitmap = null;

    /**
     * 前回受信した機器ステータス
     */
    private StatusPacket deviceStatus = null;

    /** 一時停止時に押下状態を解除するボタンがあるか */
    public boolean buttonPressed = false;

    /** 押されたViewのID */
    int pressedViewId = 0;

    /**
     * 汎用ボタンリスナー
     */
    private CustomTouchListener buttonListener = new RemoconButtonListener(
            this);

    /**
     * 画面paused状態としてマーク
     */
    private boolean paused = false;

    /**
     * 選択中（設定メニューなど）のビューId<br/>
     */
    private int focusedPanelId = 0;

    /**
     * 画面倍率
     */
    float scaleFactor = 1f;

    /**
     * タッチ開始時のY座標
     */
    float touchDownY = 0;

    /**
     * タッチ開始時のViewのID
     */
    int touchDownViewId = 0;

    /**
     * リモコン操作用リスナ
     */
    private View.OnTouchListener touchListener = new RemoconRootTouchListener(
            this);

    /**
     * ボタンに対応するリモートキーを取得します。
     * 
     * @param fragment
     *            フラグメント
     * @param view
     *            押されたボタン
     * @return リモートキー（対応しない場合はnull）
     */
    static RemoteKey toRemoteKey(RemoconFragment fragment, View view) {
        // Stays null when view is null or its id is not listed, so callers must handle a null key.
        // sendRemoconKey already ignores null.
        RemoteKey key = null;
        if (view != null) {
            switch (view.getId()) {
            // Both power buttons send the same toggle key. updateDeviceStatus shows only one of
            // them at a time, according to the reported power value.
            case R.id.button_remocon_power_on:
            case R.id.button_remocon_power_off:
                key = RemoteKey.POWER_TOGGLE;
                break;
            case R.id.button_remocon_vol_down:
                key = RemoteKey.VOL1_DOWN;
                break;
            case R.id.button_remocon_vol_up:
                key = RemoteKey.VOL1_UP;
                break;
            case R.id.button_remocon_sound1:
                key = RemoteKey.SOUND1;
                break;
            case R.id.button_remocon_sound2:
                key = RemoteKey.SOUND2;
                break;
            case R.id.button_remocon_sound3:
                key = RemoteKey.SOUND3;
                break;
            // Bass maps onto the VOL2 key pair and treble onto the VOL3 key pair, while the main
            // volume buttons use VOL1.
            case R.id.button_remocon_bass_down:
                key = RemoteKey.VOL2_DOWN;
                break;
            case R.id.button_remocon_bass_up:
                key = RemoteKey.VOL2_UP;
                break;
            case R.id.button_remocon_tre_down:
                key = RemoteKey.VOL3_DOWN;
                break;
            case R.id.button_remocon_tre_up:
                key = RemoteKey.VOL3_UP;
                break;
            case R.id.button_remocon_mute:
                key = RemoteKey.MUTE;
                break;
            case R.id.button_remocon_dimmer:
                key = RemoteKey.DIMMER;
                break;
            case R.id.button_remocon_source1:
                key = RemoteKey.SOURCE1;
                break;
            case R.id.button_remocon_source2:
                key = RemoteKey.SOURCE2;
                break;
            // Ids such as the panel selector buttons, disconnect, setting, change-skin and
            // play-app fall through here and get no key. Pressing one of them sends nothing to the
            // device through sendRemoconKey.
            default:
                break;
            }
        }
        return key;
    }

    /**
     * パネル表示切替
     * 
     * @param targetPanel
     *            表示パネル
     * @param layoutReset
     *            パネル表示リセット状態
     * @param showPanel
     *            パネルの表示非表示設定（true:表示）
     * @param anim
     *            アニメーションの有無
     */
    final void switchPanel(View targetPanel, boolean layoutReset,
            boolean showPanel, boolean anim) {

        // アニメーション
        Animation topInAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_in);
        // All four animations are loaded on every call, even when anim is false and none of them
        // is started.
        Animation topOutAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_out);
        Animation alphaInAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.alpha_in);
        Animation alphaOutAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.alpha_out);

        // Reset mode ignores targetPanel. Any open sub-panel is closed and the main panel is
        // shown. handleBackPressed, onResume and onStop call it this way.
        if (layoutReset) {

            // Each toggle is read before setSubPanelArrow runs, because that call clears the
            // toggle. Reading the toggles afterwards would find every sub-panel closed and skip
            // the slide-out animations.
            if (anim) {
                // 開いているサブパネルを閉じ、メインパネルをアルファで表示
                if (audioPanelButton.isToggled()) {
                    audioPanel.startAnimation(topOutAnim);
                    setSubPanelArrow(false, 2, true);
                }
                if (optionPanelButton.isToggled()) {
                    optionPanel.startAnimation(topOutAnim);
                    setSubPanelArrow(false, 3, true);
                }
                if (sourcePanelButton.isToggled()) {
                    sourcePanel.startAnimation(topOutAnim);
                    setSubPanelArrow(false, 1, true);
                }
                mainPanel.startAnimation(alphaInAnim);

            } else {
                // 閉じているパネルデータ更新
                if (audioPanelButton.isToggled()) {
                    // Without animation, only the arrows and toggles of the open sub-panel are
                    // reset. The visibility lines that follow do the rest of the closing.
                    setSubPanelArrow(false, 2, false);
                }
                if (optionPanelButton.isToggled()) {
                    setSubPanelArrow(false, 3, false);
                }
                if (sourcePanelButton.isToggled()) {
                    setSubPanelArrow(false, 1, false);
                }
            }

            // 各パネルの表示非表示
            mainPanel.setVisibility(View.VISIBLE);
            // Visibility is set after the animations start. A started animation still plays on a
            // view that becomes INVISIBLE in the same pass.
            audioPanel.setVisibility(View.INVISIBLE);
            optionPanel.setVisibility(View.INVISIBLE);
            sourcePanel.setVisibility(View.INVISIBLE);

        } else if (targetPanel != null) {
            // パネルオブジェクトを設定
            View newPanel = null;
            View oldPanel1 = null;
            View oldPanel2 = null;

            CustomButton newButton = null;
            CustomButton oldButton1 = null;
            CustomButton oldButton2 = null;

            int newArrow = 0;
            int oldArrow1 = 0;
            int oldArrow2 = 0;

            // The id must be one of the three footer panel buttons. It picks the panel to open,
            // the two others to close, and their arrow ids (1 source, 2 audio, 3 option). For
            // example, the audio button gives new panel audio, old panels option and source, and
            // arrows 2, 3 and 1.
            switch (targetPanel.getId()) {
            case R.id.button_panel_select_source:
                newPanel = sourcePanel;
                oldPanel1 = audioPanel;
                oldPanel2 = optionPanel;

                newButton = sourcePanelButton;
                oldButton1 = audioPanelButton;
                oldButton2 = optionPanelButton;

                newArrow = 1;
                oldArrow1 = 2;
                oldArrow2 = 3;
                break;

            case R.id.button_panel_select_audio:
                newPanel = audioPanel;
                oldPanel1 = optionPanel;
                oldPanel2 = sourcePanel;

                newButton = audioPanelButton;
                oldButton1 = optionPanelButton;
                oldButton2 = sourcePanelButton;

                newArrow = 2;
                oldArrow1 = 3;
                oldArrow2 = 1;
                break;

            case R.id.button_panel_select_option:
                newPanel = optionPanel;
                oldPanel1 = audioPanel;
                oldPanel2 = sourcePanel;

                newButton = optionPanelButton;
                oldButton1 = audioPanelButton;
                oldButton2 = sourcePanelButton;

                newArrow = 3;
                oldArrow1 = 2;
                oldArrow2 = 1;
                break;
            // Any other view id leaves every panel, arrow and toggle unchanged.
            default:
                DebugLog.trace();
                return;
            }

            // 選択したパネルが既に開いている場合は閉じる
            if ((newButton.isToggled()) && !showPanel) {
                // Tapping the button of a panel that is already open closes it and returns to the
                // main panel. Every shown caller passes showPanel false, so this branch depends
                // only on the toggle.
                DebugLog.trace();

                // selected状態のOld構成のメニューを閉じる
                if (oldButton1.isToggled()) {
                    if (anim) {
                        oldPanel1.startAnimation(alphaOutAnim);
                    }
                    setSubPanelArrow(false, oldArrow1, anim);
                }
                if (oldButton2.isToggled()) {
                    if (anim) {
                        oldPanel2.startAnimation(alphaOutAnim);
                    }
                    setSubPanelArrow(false, oldArrow2, anim);
                }

                // 選択したパネルを閉じるアニメーション
                if (anim) {
                    mainPanel.startAnimation(alphaInAnim);
                    newPanel.startAnimation(topOutAnim);
                }
                // Untoggling the new button here is what marks the panel as closed for the next
                // call and for updateFocusedPanel.
                setSubPanelArrow(false, newArrow, anim);

                // 表示パネルの設定
                newPanel.setVisibility(View.INVISIBLE);
                mainPanel.setVisibility(View.VISIBLE);

                // 非表示
                oldPanel1.setVisibility(View.INVISIBLE);
                oldPanel2.setVisibility(View.INVISIBLE);

            } else {
                // Opening branch. It is reached when the chosen panel is not yet toggled, so
                // selecting another sub-panel swaps panels directly without passing through the
                // main panel.
                DebugLog.trace();

                // 切り替え前にサブパネルが表示されていなかった
                if (!audioPanelButton.isToggled()
                        && !optionPanelButton.isToggled()
                        && !sourcePanelButton.isToggled() && anim) {
                    // The main panel fades out only when no sub-panel was open. This test must run
                    // before the old buttons are untoggled below, otherwise it would always be
                    // true.
                    mainPanel.startAnimation(alphaOutAnim);
                }
                if (oldButton1.isToggled()) {
                    if (anim) {
                        oldPanel1.startAnimation(alphaOutAnim);
                    }
                    setSubPanelArrow(false, oldArrow1, anim);
                }
                if (oldButton2.isToggled()) {
                    if (anim) {
                        oldPanel2.startAnimation(alphaOutAnim);
                    }
                    setSubPanelArrow(false, oldArrow2, anim);
                }

                // 選択したパネルをトップからスライドイン
                if (anim) {
                    newPanel.startAnimation(topInAnim);
                }
                // The new button is toggled here, which is the only record that this panel is
                // open.
                setSubPanelArrow(true, newArrow, anim);

                // 表示パネル設定
                newPanel.setVisibility(View.VISIBLE);
                // Exactly one of main, source, audio and option stays VISIBLE after either branch.
                mainPanel.setVisibility(View.INVISIBLE);

                // 非表示
                oldPanel1.setVisibility(View.INVISIBLE);
                oldPanel2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * レイアウトリスナを解除します（旧API）。
     */
    public static void removeLegacyLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {

        // Removes a global layout listener through the older method name. removeLayoutListener
        // below uses the newer name, which only exists on later API levels.
        observer.removeGlobalOnLayoutListener(listener);
    }

    /**
     * 背景イメージ準備
     * 
     * @param imageView
     *            セットするImageView
     * @param id
     *            リソースID
     */
    @SuppressWarnings("deprecation")
    private void loadImageResource(ImageView imageView, int id) {

        // Decodes a drawable resource and puts it in imageView. Each call creates a new Bitmap and
        // never recycles the one already shown.
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // HTC Desire向けにGCを実行
        if ("htc_wwe".equals(Build.BRAND)
                && "HTC Desire".equals(Build.MODEL)) {
            // An explicit finalization and GC runs only on one specific brand and model pair, just
            // before a large bitmap is decoded.
            System.runFinalization();
            System.gc();
        }

        // inScaled false decodes the resource at its stored pixel size instead of scaling it for
        // screen density. inPurgeable is a deprecated decode hint, hence the SuppressWarnings.
        opt.inPurgeable = true;
        opt.inScaled = false;

        // 画像読み込み
        try {
            Bitmap source = BitmapFactory
                    .decodeResource(getResources(), id, opt);
            // Both the image and background drawables are cleared before the new bitmap is set.
            // The old image is released from the view before the new one is attached.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView.setImageBitmap(source);

        } catch (Exception e) {
            // Only Exception is caught. On failure the view keeps whatever it showed after the
            // clears above, and a GC is requested.
            DebugLog.error("RemoconFragment", "setImageBitmap", e);
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * パネル表示をアニメーション付きで切り替えます。
     */
    static void switchPanelWithAnimation(RemoconFragment fragment, View view,
            boolean layoutReset, boolean showPanel, boolean anim) {
        // Calls switchPanel with the given view and layoutReset, with animation on.
        fragment.switchPanel(view, layoutReset, false, true);
    }

    /**
     * パネルボタンについた矢印の表示/非表示を更新するメソッド
     * 
     * @param update
     *            true:開く false:閉じる
     * @param itemId
     *            アイテムID 1：ソース 2：オーディオ 3：オプション
     * @param anim
     *            アニメーションの有無
     */
    private void setSubPanelArrow(boolean update, int itemId, boolean anim) {

        // 回転アニメーション
        Animation anime = null;

        // メニューボタンの表示メソッドの切り替え
        View arrow;
        View opened;
        CustomButton button;

        // itemId follows the same numbering switchPanel uses: 1 source, 2 audio, 3 option.
        switch (itemId) {
        case 1:
            arrow = sourceArrow;
            opened = sourceArrowOpen;
            button = sourcePanelButton;
            break;
        case 2:
            arrow = audioArrow;
            opened = audioArrowOpen;
            button = audioPanelButton;
            break;
        case 3:
            arrow = optionArrow;
            opened = optionArrowOpen;
            button = optionPanelButton;
            break;
        default:
            // Any other itemId returns before touching views or toggles.
            return;
        }

        // テスト表示
        DebugLog.trace();
        DebugLog.trace();

        // Animationの作成
        if (anim) {
            // Open uses a rotate-open animation and close a rotate-close one. No animation object
            // is built when anim is false.
            if (update) {
                anime = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate_open);
                // The listener receives the open-state image. Showing that image after the
                // rotation is left to the listener instead of being done in this method.
                anime.setAnimationListener(new AnimationVisibilityListener(
                        this, opened));
            } else {
                anime = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate_close);
            }
        }

        // update true opens and false closes. Each path ends with the button's toggle matching the
        // new state.
        if (update) {
            // OPEN→トグル表示
            if (anim) {
                DebugLog.trace();
                button.setToggled(true);
                // The closed arrow is rotated and then marked INVISIBLE. The open image is not
                // made visible here; it depends on the animation listener.
                arrow.startAnimation(anime);
                arrow.setVisibility(View.INVISIBLE);
            } else {
                arrow.setVisibility(View.INVISIBLE);
                // Without animation, the swap between the closed arrow and the open image happens
                // immediately.
                opened.setVisibility(View.VISIBLE);
                button.setToggled(true);
            }
        } else {
            // CLOSE→元の表示
            if (anim) {
                DebugLog.trace();
                // The closed arrow is made visible before its close rotation starts, so the
                // animation plays on a shown view while the open image is hidden.
                arrow.setVisibility(View.VISIBLE);
                opened.setVisibility(View.INVISIBLE);
                arrow.startAnimation(anime);
                button.setToggled(false);
            } else {
                DebugLog.trace();
                arrow.setVisibility(View.VISIBLE);
                opened.setVisibility(View.INVISIBLE);
                button.setToggled(false);
            }
        }
    }

    /**
     * レイアウトリスナを解除します（新API）。
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {

        // Removes a global layout listener with the newer method name. NewApi is suppressed, so
        // callers must choose between this and removeLegacyLayoutListener by API level.
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * 切断確認ダイアログを表示します。
     */
    static void showDisconnectConfirmation(RemoconFragment fragment) {
        // getActivity returns null when the fragment is detached, and the dialog is then skipped.
        // The last argument is 0, where handleBackPressed passes a neutral-button label.
        BRActivity activity = (BRActivity) fragment.getActivity();
        if (activity != null) {
            activity.showConfirmation(R.string.msg_disconnect_device,
                    R.string.button_disconnect_device_ok,
                    R.string.button_disconnect_device_cancel, 0);
        }
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    static void openSetting(RemoconFragment fragment) {
        BRActivity activity = (BRActivity) fragment.getActivity();
        if (activity != null) {
            activity.showPreference();
        }
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it asks the activity for its app
     * list with the flag false.
     */
    static void launchPlayApp(RemoconFragment fragment) {
        BRActivity activity = (BRActivity) fragment.getActivity();
        if (activity != null) {
            activity.showAppList(false);
        }
    }

    /**
     * 画面サイズに合わせてリモコン部分とボタンを拡大縮小します。
     */
    static void adjustRemoconLayout(RemoconFragment fragment) {
        // Scales remoconRoot to fit rootView and resizes the controls. It only does useful work
        // after layout, when getWidth and getHeight are no longer 0.
        if (fragment.rootView != null) {
            // 基準レイアウトと画面の縦横比を比較して倍率を決める
            float baseRatio = (float) ViewSizes.Base.height
                    / ViewSizes.Base.width;
            float viewRatio = (float) fragment.rootView.getHeight()
                    / fragment.rootView.getWidth();
            float rootScale;
            // The two aspect ratios pick which side limits the fit. For example, rootView
            // 1080x2160 gives viewRatio 2.0. If that exceeds the base ratio, the screen is
            // relatively taller, so width decides: rootScale = 1080 / remoconRoot width.
            if (viewRatio > baseRatio) {
                rootScale = (float) fragment.rootView.getWidth()
                        / fragment.remoconRoot.getWidth();
            } else {
                rootScale = (float) fragment.rootView.getHeight()
                        / fragment.remoconRoot.getHeight();
            }
            DebugLog.trace();
            LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) fragment.remoconRoot
                    .getLayoutParams();
            // Both sides are multiplied by the same rootScale, so remoconRoot keeps its aspect
            // ratio. Casting to int truncates the result.
            rootParams.height = (int) (fragment.remoconRoot.getHeight() * rootScale);
            rootParams.width = (int) (rootScale * fragment.remoconRoot.getWidth());
            DebugLog.trace();
            fragment.remoconRoot.setLayoutParams(rootParams);

            // 基準幅720に対する倍率
            float scale = fragment.remoconRoot.getLayoutParams().width / 720.0F;
            // scale is the new width over the 720 base. For example, a width of 1080 gives 1.5,
            // and every ViewSizes entry below is sized by that factor.
            ViewSizes.PowerFrame.apply(fragment.powerFrame, scale);
            ViewSizes.PowerButton.apply(fragment.powerOffButton, scale);
            ViewSizes.PowerButton.apply(fragment.powerOnButton, scale);
            ViewSizes.Arrow.apply(fragment.audioArrow, scale);
            ViewSizes.Arrow.apply(fragment.sourceArrow, scale);
            ViewSizes.Arrow.apply(fragment.sourceArrowOpen, scale);
            ViewSizes.Arrow.apply(fragment.optionArrow, scale);
            ViewSizes.Arrow.apply(fragment.audioArrowOpen, scale);
            ViewSizes.Arrow.apply(fragment.optionArrowOpen, scale);
            ViewSizes.VolDownButton.apply(fragment.volDownButton, scale);
            ViewSizes.VolUpButton.apply(fragment.volUpButton, scale);
            // scaleFactor is stored for updateDeviceStatus, which uses it to size the volume bar.
            // Until this line runs it stays 1.
            fragment.scaleFactor = scale;
            DebugLog.trace();
            DebugLog.info();
            ViewSizes.PanelButton.apply(fragment.muteButton, scale);
            ViewSizes.PanelButton.apply(fragment.dimmerButton, scale);
            DebugLog.trace();
            ViewSizes.PanelButton.apply(fragment.sound1Button, scale);
            ViewSizes.PanelButton.apply(fragment.sound2Button, scale);
            ViewSizes.PanelButton.apply(fragment.sound3Button, scale);
            ViewSizes.PanelButton.apply(fragment.bassDownButton, scale);
            ViewSizes.PanelButton.apply(fragment.bassUpButton, scale);
            ViewSizes.PanelButton.apply(fragment.treDownButton, scale);
            ViewSizes.PanelButton.apply(fragment.treUpButton, scale);
            ViewSizes.PanelButton.apply(fragment.disconnectButton, scale);
            ViewSizes.PanelButton.apply(fragment.changeSkinButton, scale);
            ViewSizes.PanelButton.apply(fragment.settingButton, scale);
            ViewSizes.PanelButton.apply(fragment.source2Button, scale);
            ViewSizes.PanelButton.apply(fragment.source1Button, scale);
            DebugLog.trace();
            DebugLog.trace();
            DebugLog.trace();
            DebugLog.trace();
            DebugLog.trace();
            DebugLog.trace();
        }
    }

    static void adjustPanelLayout(RemoconFragment fragment) {
    }

    /**
     * リモコン部分の幅に合わせてディスプレイエリアを拡大縮小します。
     */
    static void adjustDisplayLayout(RemoconFragment fragment) {
        // Reads the same layout-params width as adjustRemoconLayout. The display area only gets
        // the matching scale when it is called after that method has set the width.
        if (fragment.rootView != null) {
            float scale = fragment.remoconRoot.getLayoutParams().width / 720.0F;
            DebugLog.trace();
            DebugLog.trace();
            ViewSizes.DisplayArea.apply(fragment.displayArea, scale);
            ViewSizes.DeviceFrame.apply(fragment.displayDeviceFrame, scale);
            ViewSizes.DeviceName.apply(fragment.deviceNameText, scale);
            ViewSizes.SoundMode.apply(fragment.soundModeText, scale);
            ViewSizes.SourceName.apply(fragment.sourceNameText, scale);
            ViewSizes.MuteFrame.apply(fragment.volumeMuteFrame, scale);
            ViewSizes.VolumeBarFrame.apply(fragment.volumeBarFrame, scale);
            ViewSizes.VolumeBar.apply(fragment.volumeBarImage, scale);
        }
    }

    /**
     * スキンを適用します。
     * 
     * @param image
     *            設定する画像（ない場合はnull）
     */
    public final void applySkin(Bitmap image) {

        // image non-null means show it as wallpaper. Null means use the stored SKINSETTING, which
        // is either wallpaper or a numbered skin.
        DebugLog.trace();

        // Before onCreateView, skinBackground is null. The else branch then recycles any bitmap
        // passed in, so callers must not use it after this call.
        if (skinBackground != null) {
            // ユーザー設定データからスキン選択状態を取得
            BRActivity currentActivity = (BRActivity) getActivity();
            if (currentActivity != null) {

                PreferenceStore settings = currentActivity.getPreferences();
                if (settings != null) {

                    // Both the activity and its preferences must be non-null, or nothing changes.
                    int skinSetting = settings.getInt("SKINSETTING");
                    boolean selectedWallpaper = false;
                    if (skinSetting == 0xff) {
                        selectedWallpaper = true;
                    }
                    // 画像が渡された場合、または壁紙選択中の場合は壁紙を表示
                    if (selectedWallpaper && image == null
                            || image != null) {
                        // The condition reduces to "wallpaper stored or an image given". Either
                        // way the preference is rewritten to 0xff, so passing an image also
                        // switches the saved choice to wallpaper.
                        settings.putInt("SKINSETTING", 0xff);
                        // With no bitmap, the activity loads the saved background and hands it
                        // back to this fragment through ThumbnailCallback.
                        if (image == null) {
                            // 画像が渡されていない場合は取り寄せる
                            currentActivity
                                    .loadSavedBackground(new ThumbnailCallback(this));
                        } else {
                            // 壁紙表示
                            setWallpaper(image);
                        }

                    } else {
                        // スキンIDから背景イメージを設定
                        int skinId = 0;
                        // Values 1 to 9 are decimal and the later ones are hex (0x10 to 0x16), so
                        // setting 10 through 15 decimal matches no branch and skinId stays 0.
                        if (skinSetting == 1) {

                            DebugLog.trace();
                            skinId = R.drawable.bg_skn_01;
                        } else if (skinSetting == 2) {

                            DebugLog.trace();
                            skinId = R.drawable.bg_skn_02;
                        } else if (skinSetting == 3) {

                            DebugLog.trace();
                            skinId = R.drawable.bg_skn_03;
                        } else if (skinSetting == 4) {

                            DebugLog.trace();
                            skinId = R.drawable.bg_skn_04;
                        } else if (skinSetting == 5) {

                            skinId = R.drawable.bg_skn_05;

                        } else if (skinSetting == 6) {

                            skinId = R.drawable.bg_skn_06;

                        } else if (skinSetting == 7) {

                            skinId = R.drawable.bg_skn_07;

                        } else if (skinSetting == 8) {

                            skinId = R.drawable.bg_skn_08;

                        } else if (skinSetting == 9) {

                            skinId = R.drawable.bg_skn_09;

                        } else if (skinSetting == 0x10) {

                            skinId = R.drawable.bg_skn_10;

                        } else if (skinSetting == 0x11) {

                            skinId = R.drawable.bg_skn_11;

                        } else if (skinSetting == 0x12) {

                            skinId = R.drawable.bg_skn_12;

                        } else if (skinSetting == 0x13) {

                            skinId = R.drawable.bg_skn_13;

                        } else if (skinSetting == 0x14) {

                            skinId = R.drawable.bg_skn_14;

                        } else if (skinSetting == 0x15) {

                            skinId = R.drawable.bg_skn_15;

                        } else if (skinSetting == 0x16) {

                            skinId = R.drawable.bg_skn_16;

                        }

                        // カメラ用画像を非表示
                        userBackground.setVisibility(View.INVISIBLE);

                        // 壁紙のbitmapをリサイクル
                        if (skinBitmap != null && !skinBitmap.isRecycled()) {
                            // Switching to a resource skin releases the wallpaper bitmap this
                            // fragment owns, and clears the field so later checks see no
                            // wallpaper.
                            skinBitmap.recycle();
                            skinBitmap = null;
                        }

                        // 画像設定
                        loadImageResource(skinBackground, skinId);

                        // 画像フィットに設定
                        skinBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }

        } else {
            // ImageViewに適用できない場合はリサイクルを行う
            if (image != null) {
                // Recycles the caller's bitmap when there is no view to show it in.
                image.recycle();
            }
        }
    }

    /**
     * 機器ステータス表示を更新します。
     * 
     * @param status
     *            ステータスパケット<br/>
     *            ※nullの場合は前回受信したデータを使用します。
     */
    public final void updateDeviceStatus(StatusPacket status) {

        // 状態の設定
        if (status != null) {
            // A null status reuses the last packet. Nothing is drawn until at least one packet has
            // arrived and onCreateView has set displayArea.
            this.deviceStatus = status;
        }

        // パケットがある場合は表示の更新
        if (deviceStatus != null && displayArea != null) {

            // 変数宣言
            String model = "";
            // The labels start empty. sound and source are always reassigned by the switches
            // below.
            int soundMode;
            String sound = "";
            String source = "";

            // 識別子
            model = controller.getDeviceName();

            // パケットデータの取得
            soundMode = deviceStatus.getSoundMode();
            // Source is a byte, volume and step count are shorts. All of them come from the cached
            // packet, not from the argument.
            byte sourceResult = deviceStatus.getSource();
            short volumeResult = deviceStatus.getVolume();
            short volumeSteps = deviceStatus.getVolumeSteps();

            // The device name returned by the controller decides which set of sound-mode labels
            // applies. The source labels are the same in both branches.
            if (model.contains("SP-AP1")) {
                // SP-AP1の場合
                switch (soundMode) {
                // Modes 1 to 4 have their own labels. Mode 0 and any unknown value show the "off"
                // label.
                case 1:
                    sound = getString(R.string.display_sound_wide);
                    break;

                case 2:
                    sound = getString(R.string.display_sound_right);
                    break;

                case 3:
                    sound = getString(R.string.display_sound_center);
                    break;

                case 4:
                    sound = getString(R.string.display_sound_left);
                    break;

                case 0:
                default:
                    sound = getString(R.string.display_sound_off);
                }

                // Only the upper four bits of the source byte pick the label. For example, 0x23
                // masks to 0x20 and shows USB. A negative byte such as 0xA5 is sign-extended, but
                // the mask still leaves 0xA0.
                switch (sourceResult & 0xF0) {
                case 0x10:

                    source = getString(R.string.display_source_disc);
                    break;

                case 0x20:

                    source = getString(R.string.display_source_usb);
                    break;

                case 0x30:

                    source = getString(R.string.display_source_net_radio);
                    break;

                case 0x40:

                    source = getString(R.string.display_source_fm);
                    break;

                case 0x50:

                    source = getString(R.string.display_source_am);
                    break;

                case 0x60:

                    source = getString(R.string.display_source_dab);
                    break;

                case 0x70:

                    source = getString(R.string.display_source_audio_in);
                    break;

                case 0x80:

                    source = getString(R.string.display_source_digital_in);
                    break;

                case 0x90:

                    source = getString(R.string.display_source_bt);
                    break;

                case 0xA0:

                    source = getString(R.string.display_source_ipod);
                    break;

                case 0xB0:

                    source = getString(R.string.display_source_dlna);
                    break;

                case 0xC0:

                    source = getString(R.string.display_source_air);
                    break;

                case 0x00:
                    source = getString(R.string.display_source_none);
                    break;

                // Upper nibbles 0xD0 to 0xF0 have no label and show an empty source text.
                default:
                    source = "";
                }

            } else {

                // On other models modes 1 to 3 have their own labels, and 0 or anything else shows
                // "off".
                switch (soundMode) {
                case 1:
                    // ステレオ
                    sound = getString(R.string.display_sound_stereo);
                    break;

                case 2:
                    // ステレオワイド
                    sound = getString(R.string.display_sound_stereo_wide);
                    break;

                case 3:
                    sound = getString(R.string.display_sound_360);
                    break;

                case 0:
                default:
                    sound = getString(R.string.display_sound_off);
                }
                switch (sourceResult & 0xF0) {
                case 0x10:

                    source = getString(R.string.display_source_disc);
                    break;

                case 0x20:

                    source = getString(R.string.display_source_usb);
                    break;

                case 0x30:

                    source = getString(R.string.display_source_net_radio);
                    break;

                case 0x40:

                    source = getString(R.string.display_source_fm);
                    break;

                case 0x50:

                    source = getString(R.string.display_source_am);
                    break;

                case 0x60:

                    source = getString(R.string.display_source_dab);
                    break;

                case 0x70:

                    source = getString(R.string.display_source_audio_in);
                    break;

                case 0x80:

                    source = getString(R.string.display_source_digital_in);
                    break;

                case 0x90:

                    source = getString(R.string.display_source_bt);
                    break;

                case 0xA0:

                    source = getString(R.string.display_source_ipod);
                    break;

                case 0xB0:

                    source = getString(R.string.display_source_dlna);
                    break;

                case 0xC0:

                    source = getString(R.string.display_source_air);
                    break;

                case 0x00:
                    source = getString(R.string.display_source_none);
                    break;

                default:
                    source = "";
                }
            }

            // ミュート
            if (deviceStatus.isMute()) {
                // Exactly one of the two mute icons is visible after this.
                muteOnIcon.setVisibility(View.VISIBLE);
                muteOffIcon.setVisibility(View.INVISIBLE);
            } else {
                muteOnIcon.setVisibility(View.INVISIBLE);
                muteOffIcon.setVisibility(View.VISIBLE);
            }

            // 電源ON/OFF
            int powerStatus = deviceStatus.getPower();
            // A power value of 1 shows the off button and any other value shows the on button.
            // Both send the same toggle key.
            if (powerStatus == 1) {
                powerOffButton.setVisibility(View.VISIBLE);
                powerOnButton.setVisibility(View.INVISIBLE);
            } else {
                powerOffButton.setVisibility(View.INVISIBLE);
                powerOnButton.setVisibility(View.VISIBLE);
            }

            // 音源設定
            soundModeText.setText(sound);

            // ソース
            sourceNameText.setText(source);
            // ボリューム
            float volumeProgress = (float) volumeResult / (volumeSteps - 1);
            // The volume fraction is the level over the last step. For example, volume 20 with 41
            // steps gives 20/40 = 0.5, so the bar width becomes (0.5 × bar length + offset) ×
            // scaleFactor.
            FrameLayout.LayoutParams dispParam = (FrameLayout.LayoutParams) volumeBarLayout
                    .getLayoutParams();
            if (dispParam != null) {
                // The bar layout width is rewritten. Its params must be FrameLayout params, and if
                // the view has none yet the width is left unchanged.
                dispParam.width = (int) ((volumeProgress * ViewSizes.VolumeBarLength.width + ViewSizes.VolumeBarOffset.width) * scaleFactor);
                volumeBarLayout.setLayoutParams(dispParam);
            }
        }
    }

    /**
     * リモコンイベントを送信します。
     * 
     * @param remoteKey
     *            リモートキー
     */
    public final void sendRemoconKey(RemoteKey remoteKey) {

        // 機器にコマンドを送信する
        if (remoteKey != null) {
            // The key's value is sent with the fixed byte 1 and a null third argument. A null key
            // sends nothing.
            controller.sendCommand(remoteKey.getValue(),
                    (byte) 1, null);
        }
    }

    /**
     * 選択中（設定メニューなど）のビューId<br/>
     * 設定メニューへの遷移途中で画面が停止しないようにIDを保持する
     * 
     * @param focus
     *            フォーカス状態
     */
    public final void updateFocusedPanel(boolean focus) {

        // focus true records the open sub-panel, and false clears it. onResume reads the stored id
        // to reopen that panel.
        if (focus) {
            View target = null;
            {
                if (audioPanelButton.isToggled()
                        || optionPanelButton.isToggled()
                        || sourcePanelButton.isToggled()) {
                    // If more than one button were toggled, the check order audio, option, source
                    // decides which panel is recorded.
                    if (audioPanelButton.isToggled()) {
                        DebugLog.traceState();
                        target = audioPanel;
                    } else if (optionPanelButton.isToggled()) {
                        DebugLog.traceState();
                        target = optionPanel;
                    } else if (sourcePanelButton.isToggled()) {
                        DebugLog.traceState();
                        target = sourcePanel;
                    }
                } else {
                    DebugLog.traceState();
                    // With no sub-panel open, the main panel is chosen. Its id matches no case
                    // below, so focusedPanelId becomes 0 and onResume resets to the main panel.
                    target = mainPanel;
                }
            }

            if (target != null) {
                // Panel ids are turned into footer button ids, because onResume passes the stored
                // view to switchPanel, which switches on button ids.
                switch (target.getId()) {
                case R.id.panel_option:
                    focusedPanelId = R.id.button_panel_select_option;
                    break;
                case R.id.panel_audio:
                    focusedPanelId = R.id.button_panel_select_audio;
                    break;
                case R.id.panel_source:
                    focusedPanelId = R.id.button_panel_select_source;
                    break;
                default:
                    focusedPanelId = 0;
                }
            }
        } else {
            // 解除
            DebugLog.trace();
            // Clearing makes the next onResume show the main panel.
            focusedPanelId = 0;
        }
    }

    /**
     * 画面が一時停止中かを返します。
     */
    protected final boolean isPaused() {

        // Set true in onPause and false in onResume.
        return paused;
    }

    /**
     * 背景画像を設定します。
     * 
     * @param image
     *            背景画像
     */
    public final void setWallpaper(Bitmap image) {

        // Takes ownership of image and recycles the wallpaper it replaces. On every path it ends
        // by showing userBackground with a fixed drawable. A null image, or a missing activity,
        // only recycles the current wallpaper.
        BRActivity activity = (BRActivity) getActivity();
        DebugLog.trace();
        if (image != null && activity != null) {

            DebugLog.trace();

            int scaleType = 0;

            // 画像の縦横比に応じて計算方法を切替
            ImageView.ScaleType scType = ImageView.ScaleType.CENTER;
            // Compares the image aspect ratio with the skin view's. It reads the view size, so it
            // needs a laid-out skinBackground.
            if (((float) image.getHeight() / (float) image.getWidth()) > ((float) skinBackground
                    .getHeight() / (float) skinBackground.getWidth())) {
                DebugLog.trace();

                scType = ImageView.ScaleType.CENTER_CROP;
                scaleType = 0;

            } else {
                DebugLog.trace();

                scType = ImageView.ScaleType.CENTER_CROP;
                scaleType = 1;

            }

            int width = 0;
            int height = 0;
            int maxWidth = 2048;

            switch (scaleType) {
            case 1:
                height = skinBackground.getHeight();
                width = image.getWidth() * height / image.getHeight();
                if (width > maxWidth) {
                    // 最大値は2048
                    width = maxWidth;
                }
                break;

            default:
                width = skinBackground.getWidth();
                height = image.getHeight() * width / image.getWidth();
            }

            // 背景画像の幅と高さ
            DebugLog.trace();

            // 前回の画像をリサイクル
            if (skinBitmap != null && !skinBitmap.isRecycled()) {
                // The previous wallpaper is recycled before the new one is set. This relies on
                // image not being the same Bitmap as skinBitmap.
                skinBitmap.recycle();
                skinBitmap = null;
            }

            ImageView background = skinBackground;
            if (background != null) {
                // HTC Desire向けにGCを実行
                if ("htc_wwe".equals(Build.BRAND)
                        && "HTC Desire".equals(Build.MODEL)) {
                    System.runFinalization();
                    System.gc();
                }

                // The old drawable is cleared before the new bitmap is attached.
                background.setImageDrawable(null);
                background.setImageBitmap(image);
            }

            // The bitmap is kept so applySkin, a later setWallpaper or onDestroy can recycle it.
            skinBitmap = image;
            skinBackground.setScaleType(scType);
        } else {

            // 画像が設定されていない場合はリサイクル
            if (skinBitmap != null && !skinBitmap.isRecycled()) {
                // Reached with a null image or a detached fragment. The wallpaper is dropped, but
                // the view may still reference the recycled bitmap.
                skinBitmap.recycle();
                skinBitmap = null;
            }
        }

        // カメラ用画像を表面へ
        userBackground.setVisibility(View.VISIBLE);

        // 画像の導入
        loadImageResource(userBackground, R.drawable.bg_skn_17);

        DebugLog.trace();
    }

    /**
     * 内部メニュー表示時のバックキーの処理
     */
    public final boolean handleBackPressed() {

        // Always returns true, so the back key is consumed in both cases.
        boolean viewMain = false;

        if (audioPanelButton.isToggled() || optionPanelButton.isToggled()
                || sourcePanelButton.isToggled()) {
            // サブメニュー内でのバックキーハンドリング
            switchPanel(null, true, false, true);
            viewMain = true;
        }

        // With no sub-panel open, back asks to finish the app, offering a neutral button as well.
        // A detached fragment shows nothing.
        if (!viewMain) {

            // サブメニューではない場合は終了確認
            BRActivity activity = (BRActivity) getActivity();
            if (activity != null) {
                activity.showConfirmation(
                        R.string.msg_finish_app_with_disconnection,
                        R.string.button_finish_app_with_disconnection_ok,
                        R.string.button_finish_app_with_disconnection_cancel,
                        R.string.button_finish_app_with_disconnection_neutral);
            }
        }

        // consume
        return true;
    }

    /**
     * スキン一覧を表示します。
     */
    public final void showSkinList() {

        // Does nothing when the fragment has no activity.
        BRActivity activity = (BRActivity) getActivity();
        if (activity != null) {
            activity.showSkinList();
        }
    }

    /**
     * オプションパネルを開閉する
     */
    public final void toggleOptionPanel() {

        // Goes through the normal select path with animation. It closes the option panel if its
        // button is toggled and opens it otherwise.
        switchPanel(optionPanelButton, false, false, true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        // Depends on onCreateView having found every button. The non-guarded calls fail if those
        // lookups returned null.
        DebugLog.trace();
        super.onActivityCreated(savedInstanceState);

        // クリックイベント処理の定義
        powerOffButton.setOnTouchListener(powerOffButton);
        // Each CustomButton is its own touch listener and forwards events to the shared
        // buttonListener. Both calls are needed for a button to react.
        powerOffButton.setOnCustomTouchListener(buttonListener);

        powerOnButton.setOnTouchListener(powerOnButton);
        powerOnButton.setOnCustomTouchListener(buttonListener);

        sourcePanelButton.setOnTouchListener(sourcePanelButton);
        sourcePanelButton.setOnCustomTouchListener(buttonListener);
        audioPanelButton.setOnTouchListener(audioPanelButton);
        audioPanelButton.setOnCustomTouchListener(buttonListener);
        optionPanelButton.setOnTouchListener(optionPanelButton);
        optionPanelButton.setOnCustomTouchListener(buttonListener);

        // Each panel's buttons are wired only when the panel was found.
        if (mainPanel != null) {
            muteButton.setOnTouchListener(muteButton);
            muteButton.setOnCustomTouchListener(buttonListener);
            dimmerButton.setOnTouchListener(dimmerButton);
            dimmerButton.setOnCustomTouchListener(buttonListener);
        }

        if (sourcePanel != null) {
            // ソースレイアウト
            source1Button.setOnTouchListener(source1Button);
            source1Button.setOnCustomTouchListener(buttonListener);
            source2Button.setOnTouchListener(source2Button);
            source2Button.setOnCustomTouchListener(buttonListener);
        }

        if (audioPanel != null) {
            sound1Button.setOnTouchListener(sound1Button);
            sound1Button.setOnCustomTouchListener(buttonListener);
            sound2Button.setOnTouchListener(sound2Button);
            sound2Button.setOnCustomTouchListener(buttonListener);
            sound3Button.setOnTouchListener(sound3Button);
            sound3Button.setOnCustomTouchListener(buttonListener);
            bassDownButton.setOnTouchListener(bassDownButton);
            bassDownButton.setOnCustomTouchListener(buttonListener);
            bassUpButton.setOnTouchListener(bassUpButton);
            bassUpButton.setOnCustomTouchListener(buttonListener);
            treDownButton.setOnTouchListener(treDownButton);
            treDownButton.setOnCustomTouchListener(buttonListener);
            treUpButton.setOnTouchListener(treUpButton);
            treUpButton.setOnCustomTouchListener(buttonListener);
        }

        if (optionPanel != null) {
            disconnectButton.setOnTouchListener(disconnectButton);
            disconnectButton.setOnCustomTouchListener(buttonListener);
            changeSkinButton.setOnTouchListener(changeSkinButton);
            changeSkinButton.setOnCustomTouchListener(buttonListener);
            settingButton.setOnTouchListener(settingButton);
            settingButton.setOnCustomTouchListener(buttonListener);
        }

        playAppButton.setOnTouchListener(playAppButton);
        playAppButton.setOnCustomTouchListener(buttonListener);
        volUpButton.setOnTouchListener(volUpButton);
        volUpButton.setOnCustomTouchListener(buttonListener);
        volDownButton.setOnTouchListener(volDownButton);
        // remoconRoot gets its own listener, separate from the per-button ones, and it uses the
        // touch-down fields.
        volDownButton.setOnCustomTouchListener(buttonListener);

        // キーディスパッチ用
        remoconRoot.setOnTouchListener(touchListener);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        DebugLog.trace();
        super.onCreate(savedInstanceState);
        // The Handler is created on the thread that runs onCreate, so work posted to it runs on
        // that thread.
        handler = new Handler();
    }

    /**
     * @param menu
     *            メニュー
     * @param inflater
     *            インフレータ
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Calls the superclass and adds no menu items.
        super.onCreateOptionsMenu(menu, inflater);
        DebugLog.trace();
    }

    /**
     * リモコン画面のビューを生成します。
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Inflates with no parent and takes the controller from the activity before any view use.
        // The device name text needs the controller, and the cast assumes the host is BRActivity.
        DebugLog.trace();

        // ViewInflater
        rootView = inflater.inflate(R.layout.remocon_main, null);

        // コントローラ取得
        controller = ((BRActivity) getActivity()).getConnection();

        // Viewの初期化
        if (rootView != null) {

            remoconRoot = rootView.findViewById(R.id.remocon_root);
            displayArea = rootView.findViewById(R.id.display_area);
            rootView.findViewById(R.id.display_area_bg);
            userBackground = (ImageView) rootView
                    .findViewById(R.id.img_remocon_bg_user);

            powerFrame = rootView
                    .findViewById(R.id.button_remocon_power_frame);
            powerOffButton = (CustomButton) rootView
                    .findViewById(R.id.button_remocon_power_off);
            powerOnButton = (CustomButton) rootView
                    .findViewById(R.id.button_remocon_power_on);

            displayDeviceFrame = displayArea
                    .findViewById(R.id.display_device_frame);

            // 機器名描画エリア
            deviceNameText = (TextView) displayArea
                    .findViewById(R.id.display_device_name);
            soundModeText = (TextView) displayArea
                    .findViewById(R.id.display_sound_mode);
            sourceNameText = (TextView) displayArea
                    .findViewById(R.id.display_source_name);
            // The device name is set once here. updateDeviceStatus does not refresh it.
            deviceNameText.setText(controller.getDeviceName());

            // ミュートアイコン表示エリア
            volumeMuteFrame = displayArea
                    .findViewById(R.id.display_volume_mute_icon_frame_layout);
            muteOffIcon = (ImageView) displayArea
                    .findViewById(R.id.display_volume_mute_off);
            muteOnIcon = (ImageView) displayArea
                    .findViewById(R.id.display_volume_mute_on);

            // ボリューム表示エリア
            volumeBarFrame = displayArea
                    .findViewById(R.id.display_volume_bar_frame_layout);

            displayArea.findViewById(R.id.display_volume_bar_frame);
            displayArea.findViewById(R.id.display_volume_bar_base);

            volumeBarImage = (ImageView) displayArea
                    .findViewById(R.id.display_volume_bar);
            // Every view updateDeviceStatus writes is found by this point, so the initial status
            // can be drawn. scaleFactor is still 1 here.
            volumeBarLayout = displayArea
                    .findViewById(R.id.display_volume_bar_layout);
            // 現在の機器ステータスを表示
            updateDeviceStatus(controller.getDeviceStatus());

            // アプリ再生ボタン
            playAppButton = (CustomButton) rootView
                    .findViewById(R.id.button_play_app);

            // フッターボタン
            sourcePanelButton = (CustomButton) rootView
                    .findViewById(R.id.button_panel_select_source);
            audioPanelButton = (CustomButton) rootView
                    .findViewById(R.id.button_panel_select_audio);
            optionPanelButton = (CustomButton) rootView
                    .findViewById(R.id.button_panel_select_option);

            sourceArrow = (ImageView) rootView
                    .findViewById(R.id.img_arrow_source);
            sourceArrowOpen = (ImageView) rootView
                    .findViewById(R.id.img_arrow_source_open);

            audioArrow = (ImageView) rootView
                    .findViewById(R.id.img_arrow_audio);
            optionArrow = (ImageView) rootView
                    .findViewById(R.id.img_arrow_option);

            audioArrowOpen = (ImageView) rootView
                    .findViewById(R.id.img_arrow_audio_open);
            optionArrowOpen = (ImageView) rootView
                    .findViewById(R.id.img_arrow_option_open);

            // The four panel views are found before their child buttons, because each button is
            // looked up inside its own panel.
            mainPanel = rootView.findViewById(R.id.panel_main);
            audioPanel = rootView.findViewById(R.id.panel_audio);
            optionPanel = rootView.findViewById(R.id.panel_option);
            sourcePanel = rootView.findViewById(R.id.panel_source);

            rootView.findViewById(R.id.panel_volume);
            rootView.findViewById(R.id.panel_scroll);

            volUpButton = (CustomButton) rootView
                    .findViewById(R.id.button_remocon_vol_up);
            volDownButton = (CustomButton) rootView
                    .findViewById(R.id.button_remocon_vol_down);

            // 背景
            skinBackground = (ImageView) rootView
                    .findViewById(R.id.img_remocon_bg);
        }
        if (mainPanel != null) {
            muteButton = (CustomButton) mainPanel
                    .findViewById(R.id.button_remocon_mute);
            dimmerButton = (CustomButton) mainPanel
                    .findViewById(R.id.button_remocon_dimmer);
        }
        if (audioPanel != null) {
            sound1Button = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_sound1);
            sound2Button = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_sound2);
            sound3Button = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_sound3);

            bassDownButton = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_bass_down);
            bassUpButton = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_bass_up);

            treDownButton = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_tre_down);
            treUpButton = (CustomButton) audioPanel
                    .findViewById(R.id.button_remocon_tre_up);
        }
        if (optionPanel != null) {
            disconnectButton = (CustomButton) optionPanel
                    .findViewById(R.id.button_device_disconnect);
            changeSkinButton = (CustomButton) optionPanel
                    .findViewById(R.id.button_change_skin);
            settingButton = (CustomButton) optionPanel
                    .findViewById(R.id.button_setting);
        }
        if (sourcePanel != null) {
            source1Button = (CustomButton) sourcePanel
                    .findViewById(R.id.button_remocon_source1);
            source2Button = (CustomButton) sourcePanel
                    .findViewById(R.id.button_remocon_source2);
        }
        // 機種に応じてサウンドボタンの表示を切り替え
        if (controller.getDeviceName().contains("SP-AP1")) {
            // For the device whose name contains the model string, the three sound buttons get
            // model-specific labels.
            sound1Button.setText(R.string.button_key_sound_1_ap1);
            sound2Button.setText(R.string.button_key_sound_2_ap1);
            sound3Button.setText(R.string.button_key_sound_3_ap1);
        } else {
            // On other models the bass and treble buttons are hidden. They keep their listeners
            // and still map to keys in toRemoteKey.
            bassDownButton.setVisibility(View.INVISIBLE);
            bassUpButton.setVisibility(View.INVISIBLE);
            treDownButton.setVisibility(View.INVISIBLE);
            treUpButton.setVisibility(View.INVISIBLE);
        }
        // The layout listener is added after all views are found, so it can size views that now
        // exist.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SkinLayoutListener(this));

        return rootView;
    }

    @Override
    public final void onDestroy() {

        DebugLog.trace();

        // Releases the wallpaper bitmap the fragment owns.
        if (skinBitmap != null && !skinBitmap.isRecycled()) {
            skinBitmap.recycle();
            skinBitmap = null;
        }

        super.onDestroy();

        // Clears the remembered panel so a later instance does not reopen it.
        focusedPanelId = 0;

    }

    @Override
    public final void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // Only logs the change in hidden state.
        DebugLog.trace();

    }

    @Override
    public final void onPause() {

        DebugLog.trace();
        super.onPause();
        // paused is set after the superclass call. isPaused reports it.
        paused = true;

        // 押下中のボタンを解除
        if (buttonPressed) {
            // When buttonPressed is set with a non-zero view id, the pressed view is passed once
            // to buttonListener.onClick. Stale ids whose view no longer exists are skipped.
            if (pressedViewId != 0) {
                if (remoconRoot != null) {
                    if (buttonListener != null) {
                        View target = remoconRoot
                                .findViewById(pressedViewId);
                        if (target != null) {
                            buttonListener.onClick(target);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {

        DebugLog.trace();

        // paused is cleared before the superclass call.
        paused = false;

        // check current status
        super.onResume();

        // パネル表示を制御
        if (focusedPanelId != 0) {
            DebugLog.trace();
            // onStop always resets all panels, so the remembered button is untoggled here.
            // switchPanel therefore takes its opening branch, without animation.
            switchPanel(rootView.findViewById(focusedPanelId), false,
                    false, false);
        } else {
            // With nothing remembered, the main panel is shown and all sub-panels are closed.
            switchPanel(null, true, false, false);
        }

        // コントローラの状態を検証
        if (controller == null || !controller.isConnected()) {

            // 既に切断されている
            DebugLog.trace();

            // When the controller is missing or not connected, a fixed message is posted to the
            // activity's callback handler, which decides what the codes mean. Nothing is posted if
            // the activity or handler is null.
            BRActivity currentActivity = (BRActivity) getActivity();
            if (currentActivity != null) {
                ActivityHandler callbacks = currentActivity.getCallbacks();
                if (callbacks != null) {
                    callbacks.obtainMessage(1, 6, 0,
                            null).sendToTarget();
                }
            }
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves nothing beyond what the superclass stores.
        super.onSaveInstanceState(outState);
        DebugLog.trace();
    }

    @Override
    public final void onStop() {

        // All sub-panels are closed without animation before stopping. focusedPanelId stays
        // unchanged, so onResume can still reopen the panel it records.
        DebugLog.trace();

        // すべてのパネルを非表示
        switchPanel(null, true, false, false);
        super.onStop();
    }
}
