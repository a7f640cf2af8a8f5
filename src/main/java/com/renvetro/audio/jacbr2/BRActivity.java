/*
 * Runs the app's single screen, swapping the "top_view", "remocon" and "preference" fragments into
 * the content area and opening dialogs found again by fragment tag. onCreate loads preferences,
 * registers the locale receiver, binds the notification service, removes restored screen fragments
 * and starts the Bluetooth controller and app launcher, finishing when connect() fails. On a
 * MOVIE_READY start, onStart runs the opening animation unless OMITMOVIE is set. Once screenState
 * reaches MOVIE_END or POLICY_READY, onResume shows the policy or the top view. The top view posts
 * an ongoing notification and may ask for Bluetooth with request code 3, answered in
 * onActivityResult. The requestingEnable and paused flags gate the Bluetooth prompt, and
 * requestingEnable also gates message dialogs.
 */
package com.renvetro.audio.jacbr2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.bluetooth.service.NotificationControlService;
import com.renvetro.audio.bluetooth.connection.BluetoothController;
import com.renvetro.audio.bluetooth.connection.SpModel;
import com.renvetro.audio.bluetooth.params.PreferenceStore;
import com.renvetro.audio.bluetooth.timing.AppInfo;
import com.renvetro.audio.bluetooth.timing.AppLauncherManager;
import com.renvetro.audio.view.util.BitmapCallback;

import java.util.ArrayList;

/**
 * JVC BR アプリ用画面 Activity
 *
 */
@SuppressWarnings("javadoc")
public class BRActivity extends FragmentActivity {

	/**
	 * Registered with localeListener in onCreate and unregistered in onDestroy.
	 */
	LocaleChangeReceiver localeReceiver;

	/**
	 * Built lazily by showProgress(true) and reused while non-null; showProgress(false) drops it
	 * so the next show builds a new one.
	 */
	private ProgressDialog progressDialog;

	/**  通知マネージャ */
	NotificationManager notificationManager = null;

	/**
	 * Built once in showTopView; while non-null, later showTopView calls skip posting the
	 * notification again.
	 */
	private Notification notification = null;

	/** 接続SP種別 */
	public int spState = 0;

	byte btState = 0;

	/** Bluetooth 接続制御 */
	public BluetoothController connection = null;

	/** AppLauncherManager */
	public AppLauncherManager appSelector = null;

	/** アプリ一覧 */
	public ArrayList appList = null;

	/** Bluetooth ON確認ダイアログの表示中か否か */
	private volatile boolean requestingEnable = false;

	/** プリファレンス */
	PreferenceStore preferences = null;

	/** 一時停止中か否か */
	private boolean paused = false;

	/** 動画再生 */
	VideoView videoView = null;

	/**
	 * Holds the PolicyDialogFragment most recently created by showPolicyDialog; it is replaced
	 * only when no "policy_dialog" fragment is attached.
	 */
	private PolicyDialogFragment policyDialog = null;

	/** 画像表示 */
	ImageView backgroundView = null;

	/**
	 * Drives the lifecycle methods: onStart moves MOVIE_READY to MOVIE_START, or to MOVIE_END when
	 * the movie is omitted; showPolicyDialog sets POLICY_START; onPause turns POLICY_START into
	 * POLICY_READY; showTopView sets OPENING_END.
	 */
	ScreenState screenState = ScreenState.MOVIE_READY;

	/**
	 * Passed to localeReceiver in onCreate so locale changes reach this activity.
	 */
	private LocaleChangeListener localeListener = new LocaleChangeListener(this);

	/**
	 * Final so that bindService in onCreate and unbindService in onDestroy use the same connection
	 * object.
	 */
	private final NotificationServiceConnection notificationService = new NotificationServiceConnection();

	private NotificationCompat.Builder notificationBuilder = null;

	/**
	 * Turns DebugLog output off when the activity object is created, before any lifecycle method
	 * logs.
	 */
	public BRActivity() {
		DebugLog.enabled = false;
		DebugLog.debug();
	}

	/**
	 * Looks up the MediaColumns.DATA column for the uri and returns the first row's value. It
	 * returns null when the uri is null, the query gives no cursor or the cursor has no rows. The
	 * finally block closes the cursor even when reading fails.
	 */
	private static String getPathFromUri(final Context context, final Uri uri) {
		final String[] columns = { MediaColumns.DATA };
		String path = null;
		if (uri != null) {
			final Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * Handed out through getDialogCallbacks.
	 */
	private DialogCallbacks dialogCallbacks = new DialogCallbacks(this);
	/**
	 * Starts at 1 and changes only through setFontScale.
	 */
	private float fontScale = 1;

	/**
	 * 接続失敗後、デバイス一覧を再接続できる状態に戻します。
	 */
	static void resetConnection(final BRActivity activity) {
		// Does nothing unless the top view is attached and visible; see refreshTopView.
		activity.refreshTopView();
	}

	/**
	 * Bluetooth ON 時、デバイス一覧とダイアログを更新します。
	 */
	static void prepareConnection(final BRActivity activity) {
		activity.refreshTopView();
		activity.refreshDialogs();
	}

	/**
	 * ロケール変更時、画面を終了します。
	 */
	final void resetViews() {
		// Finishing hands cleanup to onDestroy, which cancels the notification and closes the
		// connection.
		finish();
	}

	/**
	 * アプリ選択ダイアログを更新します。
	 */
	final void updateAppListDialog() {
		// Only an attached "app_list_dialog" fragment gets the update; otherwise the call is just
		// logged.
		final AppListDialog appListDialog = (AppListDialog) getSupportFragmentManager().findFragmentByTag(
				"app_list_dialog");
		if (appListDialog != null) {
			appListDialog.updateAppList();
		} else {
			DebugLog.verbose();
		}
	}

	/**
	 * Returns true only when USEPOLICY is false and screenState is POLICY_READY. In that case
	 * showPolicyDialog(false) moves the state to POLICY_START and onResume skips showing the top
	 * view.
	 */
	final boolean showPolicyIfNeeded() {
		boolean showedPolicy = false;
		if (!preferences.getBoolean("USEPOLICY")) {
			if (screenState == ScreenState.POLICY_READY) {
				showPolicyDialog(false);
				showedPolicy = true;
			}
		}
		return showedPolicy;
	}

	/**
	 * Asks each known dialog fragment (source list, app list, policy, message, skin) that is
	 * attached under its tag to dismiss itself. Tags with no fragment are skipped. Runs before a
	 * new message dialog, on leaving the app, in onCreate, on disconnect and when Bluetooth turns
	 * on.
	 */
	final void refreshDialogs() {
		// ダイアログ再描画
		final FragmentManager fm = getSupportFragmentManager();
		Fragment targetDialog = fm.findFragmentByTag("src_list_dialog");
		// 音源選択ダイアログ
		if (targetDialog != null) {
			((SourceListDialog) targetDialog).dismissDialog();
		}
		// アプリ選択ダイアログ
		targetDialog = fm.findFragmentByTag("app_list_dialog");
		if (targetDialog != null) {
			((AppListDialog) targetDialog).dismissDialog();
		}
		// ポリシー表示ダイアログ
		targetDialog = fm.findFragmentByTag("policy_dialog");
		if (targetDialog != null) {
			((PolicyDialogFragment) targetDialog).notifyDismissed();
		}
		// メッセージ表示ダイアログ
		targetDialog = fm.findFragmentByTag("msg_dialog");
		if (targetDialog != null) {
			((MessageDialogFragment) targetDialog).notifyDismissed();
		}
		// スキン選択ダイアログ
		targetDialog = fm.findFragmentByTag("skin_list_dialog");
		if (targetDialog != null) {
			((SkinDialogFragment) targetDialog).dismissSkinDialog();
		}
	}

	/**
	 * A missing or hidden top view is left alone, so the device list refreshes only while it is on
	 * screen.
	 */
	final void refreshTopView() {
		final FragmentManager fm = getSupportFragmentManager();
		final DeviceListFragment topView = (DeviceListFragment) fm.findFragmentByTag("top_view");
		if (topView != null && topView.isVisible()) {
			topView.refreshDeviceList();
		}
	}

	/**
	 * コールバックハンドラを取得します。
	 *
	 * @return コールバックハンドラ
	 */
	public final ActivityHandler getCallbacks() {
		return this.callbacks;
	}

	public final void setFontScale(final float fontScale) {
		this.fontScale = fontScale;
	}

	/**
	 * Same message dialog as showAlert but with the error title; the zero button ids are passed as
	 * they are.
	 */
	public final void showError(final int errResId) {
		this.showMessageDialog(errResId, R.string.title_err, 0, 0, 0);
	}

	public final void showDisconnectDialog(final int errResId, final int titleResId, final int positiveResId,
			final int negativeResId) {
		this.showMessageDialog(R.string.msg_err_disconnected, R.string.title_alert, R.string.button_finish_app_ok,
				R.string.button_finish_app_with_disconnection_cancel, 0);
	}

	/**
	 * Reads the BGADDRESS path stored by onActivityResult after an image pick, then passes it to
	 * AppInfo.loadBitmapFromPath, which reports back through bitmapCallback.
	 */
	public final void loadSavedBackground(BitmapCallback bitmapCallback) {
		final String bgAddress = preferences.getString("BGADDRESS");
		DebugLog.debug();
		AppInfo.loadBitmapFromPath(bgAddress, getApplicationContext(), true, bitmapCallback);
	}

	/**
	 * Stores both values before refreshing, so an attached preference fragment reads the new app
	 * name in refreshAppName.
	 */
	public final void savePackage(final String packageName, final String appName) {
		preferences.putString("PACKAGENAME", packageName);
		preferences.putString("APPNAME", appName);
		final FragmentManager fm = getSupportFragmentManager();
		final Fragment targetPreference = fm.findFragmentByTag("preference");
		if (targetPreference != null) {
			DebugLog.verbose();
			((PreferenceFragment) targetPreference).refreshAppName();
		}
	}

	/**
	 * ポリシーダイアログを表示します。<br>
	 */
	public final void showPolicyDialog(final boolean isPreference) {
		// Adds a new dialog only when no "policy_dialog" fragment is attached. A true isPreference
		// adds a "preference"=true argument. screenState becomes POLICY_START whenever
		// isPreference is false, even if an existing dialog was reused.
		final FragmentManager fragmentManager = getSupportFragmentManager();
		DebugLog.debug();
		if (fragmentManager != null && fragmentManager.findFragmentByTag("policy_dialog") != null) {
			DebugLog.debug();
		} else {
			// ポリシーダイアログ生成
			this.policyDialog = new PolicyDialogFragment();
			// ダイアログへ表示
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (isPreference) {
				final Bundle args = new Bundle();
				args.putBoolean("preference", true);
				this.policyDialog.setArguments(args);
			}
			transaction.add(this.policyDialog, "policy_dialog");
			// commitAllowingStateLoss lets the dialog be added even after the activity state has
			// been saved; the addition may then be lost on restore.
			transaction.commitAllowingStateLoss();
		}
		if (!isPreference) {
			this.screenState = ScreenState.POLICY_START;
		}
	}

	/**
	 * 通信中プログレスバーを表示します。<br>
	 * または、通信中プログレスバーを非表示にします。
	 *
	 * @param show
	 *            プログレスバー表示可否
	 */

	public final void showProgress(final boolean show, final int resId) {
		// Only a show needs resId; the hide path ignores it, which is why callers pass -1 or 0.
		DebugLog.verbose();
		if (show) {
			if (this.progressDialog == null) {
				this.progressDialog = new ProgressDialog(this);
			}
			this.progressDialog.setMessage(this.getString(resId));
			this.progressDialog.setCanceledOnTouchOutside(false);
			// The back-key listener is set on every show and cleared before dismiss on hide.
			this.progressDialog.setOnKeyListener(new BackKeyListener(this));
			this.progressDialog.show();
		} else {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				// プログレスバーが存在する場合表示している場合は消去
				this.progressDialog.setOnKeyListener(null);
				this.progressDialog.dismiss();
			}
			// Cleared even when the dialog was not showing, so a stale instance is not reused.
			this.progressDialog = null;
		}
	}

	/**
	 * SP_ABT and SP_AP1 set spState to 3 and SP_OTHER to 4; SP_NOTHING leaves it unchanged. An
	 * attached remocon is reused; otherwise a new one is added under "remocon". Returns false only
	 * when the remocon is already visible. Coming from the top view it slides right_in/left_out,
	 * from preferences left_in/right_out, otherwise with no animation.
	 */
	public final boolean showRemocon(final SpModel spModel) {
		boolean isShow = true;
		if (spModel != SpModel.SP_NOTHING) {
			if (spModel == SpModel.SP_ABT) {
				this.spState = 3;
			} else if (spModel == SpModel.SP_AP1) {
				this.spState = 3;
			} else if (spModel == SpModel.SP_OTHER) {
				this.spState = 4;
			}
		}
		final FragmentManager fm = getSupportFragmentManager();
		final RemoconFragment remocon = (RemoconFragment) fm.findFragmentByTag("remocon");
		final Fragment topView = fm.findFragmentByTag("top_view");
		final Fragment preference = fm.findFragmentByTag("preference");
		if (remocon != null) {
			connection.getDeviceName();
			if (!remocon.isVisible()) {
				DebugLog.verbose();
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if (topView != null && topView.isVisible()) {
					transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.alpha_in, R.anim.alpha_out);
				} else if (preference != null && preference.isVisible()) {
					transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out, R.anim.alpha_in, R.anim.alpha_out);
				}
				// Back-stack entry so the transaction can be popped later; onBackPressed here does
				// not pop it itself.
				transaction.addToBackStack(null);
				transaction.replace(android.R.id.content, remocon);
				transaction.commitAllowingStateLoss();
				isShow = true;
			} else {
				isShow = false;
			}
		} else {
			connection.getDeviceName();
			final RemoconFragment remoconFragment = new RemoconFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (topView != null && topView.isVisible()) {
				transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.alpha_in, R.anim.alpha_out);
			} else if (preference != null && preference.isVisible()) {
				transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out, R.anim.alpha_in, R.anim.alpha_out);
			}

			transaction.addToBackStack(null);
			transaction.replace(android.R.id.content, remoconFragment, "remocon");
			transaction.commitAllowingStateLoss();
			isShow = true;
		}
		return isShow;
	}

	/**
	 * Reuses an attached preference fragment if it is hidden and does nothing if it is visible;
	 * otherwise it adds a new one under "preference". An existing remocon gets
	 * updateFocusedPanel(true) before being replaced.
	 */
	public final void showPreference() {
		// プリファレンス画面表示
		final FragmentManager fm = getSupportFragmentManager();
		// 表示対象（プリファレンス）画面取得処理
		final PreferenceFragment preference = (PreferenceFragment) fm.findFragmentByTag("preference");
		// 常に既存のリモコンを取得
		final RemoconFragment remocon = (RemoconFragment) fm.findFragmentByTag("remocon");
		if (preference != null) {
			if (!preference.isVisible()) {
				DebugLog.verbose();
				// プリファレンスへの遷移
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.addToBackStack(null);
				// リモコン画面へ通知
				if (remocon != null) {
					remocon.updateFocusedPanel(true);
				}
				// プリファレンス画面へ表示
				transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.alpha_in, R.anim.alpha_out);
				transaction.replace(android.R.id.content, preference);
				transaction.commitAllowingStateLoss();
			}
		} else {
			// プリファレンス画面生成処理
			final PreferenceFragment preferenceFragment = new PreferenceFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			// リモコン画面へ通知
			if (remocon != null) {
				remocon.updateFocusedPanel(true);
			}
			// プリファレンス画面表示
			transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.alpha_in, R.anim.alpha_out);
			transaction.replace(android.R.id.content, preferenceFragment, "preference");
			transaction.commitAllowingStateLoss();
		}
	}

	public final void showAlert(final int resId) {
		this.showMessageDialog(resId, R.string.title_alert, 0, 0, 0);
	}

	/**
	 * メッセージダイアログを表示します。<br>
	 *
	 * @param msgId
	 *            メッセージID
	 * @param titleId
	 *            タイトルID
	 * @param positiveId
	 *            ボタン（正）文字列ID
	 * @param negativeId
	 *            ボタン（否）文字列ID
	 * @param neutralId
	 *            ボタン（無）文字列ID
	 */
	private void showMessageDialog(final int msgId, final int titleId, final int positiveId, final int negativeId,
			final int neutralId) {
		DebugLog.verbose();
		// ダイアログ再描画
		this.refreshDialogs();
		// While a Bluetooth enable request is pending, no message dialog is shown and the progress
		// dialog stays up; refreshDialogs has already run by this point.
		if (!this.requestingEnable) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final Fragment oldDialog = fragmentManager.findFragmentByTag("msg_dialog");
			// A visible message dialog is kept and the new message dropped. An attached but hidden
			// one is left in place, and a new fragment is added under the same tag.
			if (oldDialog != null && oldDialog.isVisible()) {
				DebugLog.verbose();
			} else {
				// メッセージダイアログ生成
				if (oldDialog != null) {
					DebugLog.verbose();
				}
				final MessageDialogFragment dialogFragment = new MessageDialogFragment();
				final Bundle args = new Bundle();
				args.putInt("msg_id", msgId);
				args.putInt("title_id", titleId);
				args.putInt("positive_id", positiveId);
				args.putInt("negative_id", negativeId);
				args.putInt("neutral_id", neutralId);
				dialogFragment.setArguments(args);
				// ダイアログへ表示
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(dialogFragment, "msg_dialog");
				transaction.commitAllowingStateLoss();
			}
			// The progress dialog is hidden whether or not a new message dialog was added.
			this.showProgress(false, -1);
		}
	}

	public final void showConfirmation(final int resId, final int positiveId, final int negativeId, final int neutralId) {
		this.showMessageDialog(resId, R.string.title_confirmation, positiveId, negativeId, neutralId);
	}

	/**
	 * トップ画面を表示します。
	 */
	public final void showTopView(final boolean isBtCheckerStart) {

		// Posted only when no notification exists yet; the pending intent reopens this activity
		// when the notification is tapped.
		if (this.notification == null) {
			if (this.notificationManager == null) {
				this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			final Intent intent = new Intent(getApplicationContext(), BRActivity.class);
			final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			if (this.notification == null) {
				this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
				this.notification = this.notificationBuilder.setSmallIcon(R.drawable.icon_status)
						.setTicker(this.getString(R.string.app_name)).setContentTitle(this.getString(R.string.app_name))
						.setWhen(0).setContentIntent(pendingIntent).setOngoing(true).build();
			}
			// Same fixed id that onPause, onStop and onDestroy cancel.
			this.notificationManager.notify(1246446130, this.notification);
			DebugLog.verbose();
		}

		// Clears and hides the opening image so it is not left behind the device list.
		if (this.backgroundView != null) {
			this.backgroundView.setVisibility(View.INVISIBLE);
			this.backgroundView.setImageBitmap(null);
			this.backgroundView.refreshDrawableState();
		}

		final FragmentManager fm = getSupportFragmentManager();
		DeviceListFragment topView = (DeviceListFragment) fm.findFragmentByTag("top_view");
		final Fragment remocon = fm.findFragmentByTag("remocon");
		final Fragment preference = fm.findFragmentByTag("preference");
		FragmentTransaction transaction;
		// An attached top view is swapped back in only if hidden. A new one is added under
		// "top_view" otherwise, so topView is non-null after this block.
		if (topView != null) {
			if (!topView.isVisible()) {
				DebugLog.verbose();
				transaction = getSupportFragmentManager().beginTransaction();
				// Slides left_in/right_out when leaving the remocon or preferences, otherwise
				// fades in slowly (for example right after the opening).
				if ((remocon != null && remocon.isVisible()) || (preference != null && preference.isVisible())) {
					transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out, R.anim.alpha_in, R.anim.alpha_out);
				} else {
					transaction.setCustomAnimations(R.anim.alpha_in_slow, R.anim.alpha_out);
				}
				if (remocon != null) {
					((RemoconFragment) remocon).updateFocusedPanel(false);
				}
				transaction.addToBackStack(null);
				transaction.replace(android.R.id.content, topView);
				transaction.commitAllowingStateLoss();
			} else {
				DebugLog.verbose();
			}
		} else {
			DebugLog.verbose();
			topView = new DeviceListFragment();
			transaction = getSupportFragmentManager().beginTransaction();
			if ((remocon != null && remocon.isVisible()) || (preference != null && preference.isVisible())) {
				transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out, R.anim.alpha_in, R.anim.alpha_out);
			} else {
				transaction.setCustomAnimations(R.anim.alpha_in_slow, R.anim.alpha_out);
			}
			if (remocon != null) {
				((RemoconFragment) remocon).updateFocusedPanel(false);
			}
			transaction.addToBackStack(null);
			transaction.replace(android.R.id.content, topView, "top_view");
			transaction.commitAllowingStateLoss();
		}
		// From here on onResume only repeats the Bluetooth request instead of rebuilding the top
		// view.
		this.screenState = ScreenState.OPENING_END;
		DebugLog.verbose();
		// A reconnect flag is handed to the device list only when no enable request was started
		// (Bluetooth already on, request pending, paused or no connection). After a started
		// request, onActivityResult handles auto-connection instead.
		if (!this.requestBluetoothEnable(false)) {
			if (this.preferences.getBoolean("AUTOCONNECTION")) {
				DebugLog.debug();
			}
			topView.setReconnectPending(isBtCheckerStart);
		}
	}

	/**
	 * Returns false if there is no launcher, if the launch fails, or if packageName is empty and
	 * no package is saved. Example: selectApp("", x) with PACKAGENAME set launches the saved
	 * package and stores nothing. A successful launch of a given package stores it and appName.
	 */
	public final boolean selectApp(final String packageName, final String appName) {
		boolean result = true;
		if (this.appSelector != null) {
			if (packageName != null && !packageName.equals("")) {
				if (this.appSelector.launchApp(packageName)) {
					this.preferences.putString("PACKAGENAME", packageName);
					this.preferences.putString("APPNAME", appName);
				} else {
					result = false;
				}
			} else {
				final String preferencesPackage = this.preferences.getString("PACKAGENAME");
				if (preferencesPackage != null && !preferencesPackage.equals("")) {
					if (this.appSelector.launchApp(preferencesPackage)) {
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	public final BluetoothController getConnection() {
		return this.connection;
	}

	/**
	 * アプリショートカット選択リストダイアログを表示します。
	 */
	public final void showAppList(final boolean isReload) {

		// With a saved package that launches, the method returns at once. Otherwise the app list
		// dialog opens with msg_app_shortcut_error_not_set (nothing saved) or
		// msg_app_shortcut_error_missing (launch failed).
		final String packageName = this.preferences.getString("PACKAGENAME");
		int msgId;

		// 画面遷移実行
		if (packageName == null || packageName.equals("")) {
			// パッケージ情報未設定の場合
			msgId = R.string.msg_app_shortcut_error_not_set;
		} else {
			// 起動パッケージ設定済みの場合
			if (this.appSelector.launchApp(packageName)) {
				// アプリケーション起動
				return;
			}
			// 起動パッケージが見つからない場合
			msgId = R.string.msg_app_shortcut_error_missing;
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final Fragment oldDialog = fragmentManager.findFragmentByTag("app_list_dialog");
		// An attached app list dialog is left as is, and the chosen message is not applied to it.
		if (oldDialog != null) {
			DebugLog.verbose();
		} else {
			final AppListDialog dialogFragment = new AppListDialog();
			final Bundle args = new Bundle();
			args.putInt("msg_id", msgId);
			dialogFragment.setArguments(args);
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialogFragment, "app_list_dialog");
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Opens the app list with a "preference"=true argument instead of a message id; an attached
	 * dialog is left alone.
	 */
	public final void showAppListPreference() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final Fragment oldDialog = fragmentManager.findFragmentByTag("app_list_dialog");
		if (oldDialog != null) {
			DebugLog.verbose();
		} else {
			final AppListDialog dialogFragment = new AppListDialog();
			final Bundle args = new Bundle();
			args.putBoolean("preference", true);
			dialogFragment.setArguments(args);
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialogFragment, "app_list_dialog");
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Bluetooth ON確認ダイアログ を表示します。 Bluetooth が OFF である場合にインテントからBluetooth
	 * ONを要求し、 Bluetooth が ON である場合はなにもせずFALSEを、 要求後 TRUE を返します。
	 */
	public final boolean requestBluetoothEnable(final boolean isShowDialog) {
		// Returns true only after launching the system enable prompt. That requires a connection,
		// Bluetooth off, no prompt already pending and the activity not paused; every other case
		// returns false.
		boolean bluetoothEnableRequested = true;
		DebugLog.verbose();
		if (this.connection != null) {
			if (!this.connection.isBluetoothEnabled() && !this.requestingEnable && !this.paused) {
				final FragmentManager fragmentManager = getSupportFragmentManager();
				final Fragment oldDialog = fragmentManager.findFragmentByTag("msg_dialog");
				if (oldDialog != null && !isShowDialog) {
					DebugLog.verbose();
					this.requestingEnable = true;
					// Request code 3 is matched in onActivityResult, which clears requestingEnable
					// again.
					this.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
				} else {
					this.requestingEnable = true;
					this.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
				}
			} else {
				bluetoothEnableRequested = false;
				DebugLog.verbose();
			}
		} else {
			bluetoothEnableRequested = false;
		}
		return bluetoothEnableRequested;
	}

	/**
	 * A MENU key release toggles the remocon option panel and is consumed even when no remocon
	 * exists. All other events, including MENU key presses, go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// メニューキーでリモコン画面へ通知
		if (event.getAction() == KeyEvent.ACTION_UP) {
			DebugLog.debug();
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				final RemoconFragment fragment = (RemoconFragment) getSupportFragmentManager().findFragmentByTag(
						"remocon");
				if (fragment != null) {
					fragment.toggleOptionPanel();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** Handlerインスタンス受け渡し */
	public ActivityHandler callbacks = new ActivityHandler(this);

	public final PreferenceStore getPreferences() {
		return this.preferences;
	}

	// 同期
	synchronized final public ArrayList getAppList() {
		return this.appList;
	}

	/**
	 * Shows progress, dismisses dialogs and returns to the top view before queueing the
	 * disconnect, so ConnectionCallback runs with the device list already in place.
	 */
	public final void disconnect() {
		this.showProgress(true, R.string.msg_process_disconnect);
		this.refreshDialogs();
		this.showTopView(false);
		this.connection.queueDisconnect(new ConnectionCallback(this));
	}

	/**
	 * Queues the disconnect with FinishCallback and leaves the current screen in place.
	 */
	public final void disconnectDevice() {
		this.showProgress(true, R.string.msg_process_disconnect);
		this.connection.queueDisconnect(new FinishCallback(this));
	}

	public final void pickImage() {
		final Intent intent = new Intent();
		intent.setType("image/*"); //$NON-NLS-1$
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 4 is handled in onActivityResult.
		this.startActivityForResult(intent, 4);
	}

	/**
	 * Adds a skin dialog only when none is attached under "skin_list_dialog".
	 */
	public final void showSkinList() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final Fragment oldDialog = fragmentManager.findFragmentByTag("skin_list_dialog");
		if (oldDialog != null) {
			DebugLog.verbose();
		} else {
			final SkinDialogFragment dialogFragment = new SkinDialogFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialogFragment, "skin_list_dialog");
			transaction.commitAllowingStateLoss();
		}
	}

	public final DialogCallbacks getDialogCallbacks() {
		return this.dialogCallbacks;
	}

	public final float getFontScale() {
		return this.fontScale;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		DebugLog.debug();
		DebugLog.debug();
		switch (requestCode) {
		case 3:
			// Cleared for any result so that later enable requests and message dialogs are not
			// blocked.
			this.requestingEnable = false;
			if (resultCode == RESULT_OK) {
				DebugLog.debug();
				// On a granted request the list and dialogs refresh, and a visible top view
				// connects the saved device when AUTOCONNECTION is set.
				this.refreshTopView();
				this.refreshDialogs();
				final DeviceListFragment fragment = (DeviceListFragment) getSupportFragmentManager().findFragmentByTag(
						"top_view");
				if (fragment != null && fragment.isVisible()) {
					if (this.preferences.getBoolean("AUTOCONNECTION")) {
						fragment.connectSavedDevice();
					}
				}
			} else {
				DebugLog.debug();
				// If the user declined and Bluetooth is still off, the activity finishes.
				if (!this.connection.isBluetoothEnabled()) {
					finish();
				}
			}
			break;
		case 4:
			final RemoconFragment remocon = (RemoconFragment) getSupportFragmentManager().findFragmentByTag("remocon");
			// The picked image is used only while the remocon is visible; otherwise the result is
			// dropped.
			if (remocon != null && remocon.isVisible()) {
				if (resultCode == RESULT_OK) {
					if (data.getData() != null) {

						getPathFromUri(this, data.getData());
						DebugLog.debug();

						data.getData().getEncodedPath();
						DebugLog.debug();
						final String fromUri = getPathFromUri(this, data.getData());

						// Without a file path, the image is loaded from the uri on a new thread by
						// ImageLoadTask and no path is stored. With a path, it is saved as
						// BGADDRESS for loadSavedBackground and loaded by AlbumArtLoadTask.
						if (fromUri == null) {
							final Uri uri = data.getData();

							new Thread(new ImageLoadTask(this, uri)).start();

						}
						if (fromUri != null) {
							this.preferences.putString("BGADDRESS", fromUri);
							new Thread(new AlbumArtLoadTask(this, fromUri)).start();
						}
					} else {
						DebugLog.debug();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		final PreferenceFragment preference = (PreferenceFragment) fm.findFragmentByTag("preference");
		final RemoconFragment remoconFragment = (RemoconFragment) fm.findFragmentByTag("remocon");
		// A visible preference fragment whose showRemocon() returns true takes the back press.
		// Otherwise a visible remocon handles it, and if neither applies the activity finishes.
		// The superclass handler is not called, so back-stack entries are not popped here.
		if (preference == null || !preference.isVisible() || !preference.showRemocon()) {
			if (remoconFragment != null && remoconFragment.isVisible()) {
				remoconFragment.handleBackPressed();
			} else {
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		DebugLog.debug();

		// Created first because onStart, onResume and showTopView read preferences.
		this.preferences = new PreferenceStore(getApplicationContext());

		this.localeReceiver = new LocaleChangeReceiver();
		this.localeReceiver.register(getApplicationContext());
		this.localeReceiver.setListener(this.localeListener);
		bindService(new Intent(this, NotificationControlService.class), this.notificationService, BIND_AUTO_CREATE);

		String screenSize = "";
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			screenSize = "xlarge";
			DebugLog.info();
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			screenSize = "small";
			DebugLog.info();
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			screenSize = "large";
			DebugLog.info();
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			screenSize = "normal";
			DebugLog.info();
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			screenSize = "UNDEFINED";
			DebugLog.info();
		} else {
			screenSize = "nothing";
			DebugLog.info();
		}

		String resDensity = null;
		final Display display = getWindowManager().getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		if (display != null) {
			display.getMetrics(metrics);
			if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
				resDensity = "xxhdpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				resDensity = "xhdpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				resDensity = "hdpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				resDensity = "mhdpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
				resDensity = "lhdpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
				resDensity = "default dpi";
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
				resDensity = "TV dpi";
			}
		}

		DebugLog.info();
		if (getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// requestFeature must precede setContentView, so the title is removed before
		// super.onCreate and the layout are set.
		if (getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.main);

		final FragmentManager fm = getSupportFragmentManager();
		final Fragment remocon = fm.findFragmentByTag("remocon");
		final Fragment topView = fm.findFragmentByTag("top_view");
		final Fragment preference = fm.findFragmentByTag("preference");
		final FragmentTransaction transaction = fm.beginTransaction();
		boolean doCommit = false;
		// Fragments restored by super.onCreate are removed so the show methods rebuild these
		// screens from scratch.
		if (remocon != null) {
			DebugLog.debug();
			transaction.remove(remocon);
			doCommit = true;
		}
		if (topView != null) {
			DebugLog.debug();
			transaction.remove(topView);
			doCommit = true;
		}
		if (preference != null) {
			DebugLog.debug();
			transaction.remove(preference);
			doCommit = true;
		}
		if (doCommit) {
			transaction.commit();
		}

		this.refreshDialogs();

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
		DebugLog.debug();
		// When connect() succeeds, the app launcher starts and reloads the app list, reporting
		// through DeviceListCallback; onCreate then returns.
		this.connection = new BluetoothController(getApplicationContext(), this.callbacks);
		// Bluetooth が利用できれば次へ、利用できなければ終了
		if (this.connection != null && this.connection.connect()) {
			this.appSelector = new AppLauncherManager(this.getApplicationContext());
			if (this.appSelector != null) {
				this.appSelector.setListener(new DeviceListCallback(this));
				this.appSelector.start();
				this.appSelector.reloadApps();
				return;
			}

		}
		// Reached when connect() fails, so the activity closes without Bluetooth.
		this.finish();
	}

	/**
	 * Returning false shows no options menu; the menu key is handled in dispatchKeyEvent.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		DebugLog.debug();
		return false;
	}

	@Override
	public void onDestroy() {
		DebugLog.debug();
		if (this.localeReceiver != null) {
			this.localeReceiver.unregister(getApplicationContext());
		}
		// Dismisses any progress dialog before the window goes away.
		this.showProgress(false, 0);

		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		// Cancels the ongoing notification posted by showTopView and unbinds the service bound in
		// onCreate.
		this.notificationManager.cancel(1246446130);
		unbindService(this.notificationService);

		super.onDestroy();
		if (this.connection != null) {
			this.connection.close();
		}
		this.connection = null;
		if (this.appSelector != null) {
			this.appSelector.release();
		}
		this.videoView = null;
		DebugLog.debug();
	}

	@Override
	public void onLowMemory() {
		DebugLog.verbose();
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		// Setting paused blocks requestBluetoothEnable until onResume clears it.
		this.paused = true;
		DebugLog.debug();
		DebugLog.debug();

		// When finishing, the ongoing notification is cancelled here rather than waiting for
		// onDestroy.
		if (isFinishing()) {
			DebugLog.debug();

			if (this.notificationManager == null) {
				this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			this.notificationManager.cancel(1246446130);
		}

		super.onPause();
		// Leaving during the opening movie finishes the activity. A policy dialog in progress
		// moves to POLICY_READY so onResume can show it again. Otherwise keep-alive is turned off,
		// and onResume turns it back on.
		if (this.screenState == ScreenState.MOVIE_START || this.screenState == ScreenState.MOVIE_READY
				|| this.screenState == ScreenState.MOVIE_END) {
			finish();
		} else if (this.screenState == ScreenState.POLICY_START) {
			DebugLog.debug();
			this.screenState = ScreenState.POLICY_READY;
		} else {
			if (this.connection != null) {
				this.connection.setKeepAliveEnabled(false);
			}
			final RemoconFragment remoconFragment = (RemoconFragment) getSupportFragmentManager().findFragmentByTag(
					"remocon");
			if (remoconFragment != null) {
				remoconFragment.updateFocusedPanel(false);
			}
		}
	}

	@Override
	public void onPostResume() {
		DebugLog.debug();
		super.onPostResume();
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		DebugLog.debug();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	synchronized public void onResume() {
		DebugLog.debug();
		super.onResume();
		this.paused = false;
		// Example: with screenState MOVIE_END and USEPOLICY true, showPolicyIfNeeded returns false
		// and showTopView is called with the AUTOCONNECTION value as its reconnect flag. In
		// OPENING_END only the Bluetooth request is repeated.
		if (!this.showPolicyIfNeeded()) {
			if (this.screenState == ScreenState.MOVIE_END || this.screenState == ScreenState.POLICY_READY) {
				if (this.preferences.getBoolean("AUTOCONNECTION")) {
					this.showTopView(true);
				} else {
					this.showTopView(false);
				}
			} else if (this.screenState == ScreenState.OPENING_END) {
				DebugLog.verbose();
				this.requestBluetoothEnable(false);
			}
		}
		// Pairs with onPause, which turns keep-alive off.
		if (this.connection != null) {
			this.connection.setKeepAliveEnabled(true);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		DebugLog.debug();
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		DebugLog.debug();
		super.onStart();
		// Only the first start (MOVIE_READY) runs the opening; AnimationEndListener is attached to
		// the opening animation.
		if (this.screenState == ScreenState.MOVIE_READY) {
			// オープニングアニメーションを省略しない場合は再生
			if (!this.preferences.getBoolean("OMITMOVIE")) {
				this.backgroundView = (ImageView) findViewById(R.id.bg_opening);
				final Animation openingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.opening00);
				openingAnimation.setAnimationListener(new AnimationEndListener(this));

				if (this.screenState == ScreenState.MOVIE_READY) {
					this.backgroundView.setVisibility(View.VISIBLE);
					this.backgroundView.startAnimation(openingAnimation);
					this.screenState = ScreenState.MOVIE_START;
				}
			} else {
				// With OMITMOVIE set, the state goes straight to MOVIE_END and the opening image
				// is cleared, so onResume shows the next screen at once.
				this.screenState = ScreenState.MOVIE_END;
				this.backgroundView = (ImageView) findViewById(R.id.bg_opening);
				if (this.backgroundView != null) {
					this.backgroundView.setVisibility(View.INVISIBLE);
					this.backgroundView.setImageBitmap(null);
				}
			}
		}
	}

	@Override
	public void onStop() {
		DebugLog.debug();
		super.onStop();
		// Stopping while the Bluetooth enable prompt is pending cancels the notification and
		// finishes the activity.
		if (this.requestingEnable) {
			if (this.notificationManager == null) {
				this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			this.notificationManager.cancel(1246446130);
			finish();
		}

	}

	/**
	 * Dismisses open dialogs when the user leaves the activity.
	 */
	@Override
	public void onUserLeaveHint() {
		DebugLog.debug();
		// ダイアログ再描画
		this.refreshDialogs();

		super.onUserLeaveHint();
	}
}
