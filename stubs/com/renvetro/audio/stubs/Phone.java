/*
 * STAND-IN: the phone around the app, for the launcher and the tests. Not part of the app.
 * It mounts its storage, pairs the stand-in speakers, switches Bluetooth on, installs a few launcher apps, starts
 * BRActivity in Robolectric and does what a user or the phone's system does: touches, keys,
 * broadcasts and answers to the activities the app starts; it prints the screen on request.
 */
package com.renvetro.audio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.audio.jacbr2.BRActivity;
import com.renvetro.audio.view.util.CustomButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

public final class Phone {
	public final Context app = RuntimeEnvironment.getApplication();
	public final Speaker ap1;
	public final Speaker abt;
	public BRActivity activity;
	/** The last activity the app started (another app, a system screen). */
	public Intent lastStarted;
	private boolean finishedShown = false;
	/** How long the app runs after each line, in ms. */
	public long settle = 1000;
	private ActivityController<BRActivity> controller;

	/** Two paired speakers, Bluetooth on, a few launcher apps. */
	public Phone() {
		// granted at install from the app's manifest (and their Android 12 names)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Speaker.unpairAll();
		ap1 = Speaker.pair("SP-AP1", "00:11:22:33:44:01");
		abt = Speaker.pair("SP-ABT1", "00:11:22:33:44:02");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		install("com.example.musicplayer", "Music Player", false);
		install("com.example.radio", "Radio", false);
		install("com.example.notes", "Notes", false);
	}

	/** Starts the app as the launcher does. */
	public Phone launch() {
		end();
		controller = Robolectric.buildActivity(BRActivity.class).setup();
		activity = controller.get();
		finishedShown = false;
		run(1500);
		return this;
	}

	/** Ends the app as the system does when it goes (its threads stop with it). */
	public void close() {
		end();
		run(100);
		Speaker.unpairAll();
	}

	/** Takes the app through pause, stop and destroy, as the system does when it goes or finishes. */
	private void end() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Lets the app run: idles the main looper while real time passes for the app's threads. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				lastStarted = started;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds, at most the given time; returns whether it held. */
	public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	/** Does one line of the user's or the system's; returns what it printed. */
	public String perform(String line) {
		String trimmed = line.trim();
		String[] words = trimmed.split("\\s+", 3);
		String rest = trimmed.contains(" ") ? trimmed.substring(trimmed.indexOf(' ') + 1) : "";
		String out = "";
		switch (words[0]) {
		case "show":
			out = screen();
			break;
		case "start":
			launch();
			break;
		case "tap":
			touch(view(words[1]), MotionEvent.ACTION_DOWN);
			run(100);
			touch(view(words[1]), MotionEvent.ACTION_UP);
			break;
		case "hold":
			touch(view(words[1]), MotionEvent.ACTION_DOWN);
			break;
		case "release":
			touch(view(words[1]), MotionEvent.ACTION_UP);
			break;
		case "item":
			item(Integer.parseInt(words[1]));
			break;
		case "button":
			button(words[1]);
			break;
		case "type":
			type(rest);
			break;
		case "key":
			key(words[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
			break;
		case "swipe":
			swipe(words[1]);
			break;
		case "bluetooth":
			bluetooth(words[1].equals("on"));
			break;
		case "allow":
			allow(words[1].equals("yes"));
			break;
		case "pick":
			pick(new File(rest));
			break;
		case "install":
			install(words[1], words.length > 2 ? words[2] : words[1], true);
			break;
		case "remove":
			shadowOf(app.getPackageManager()).clearIntentFilterForActivity(
					new ComponentName(words[1], words[1] + ".Main"));
			shadowOf(app.getPackageManager()).removePackage(words[1]);
			// The removal broadcast carries only the package URI, without the EXTRA_UID extra that
			// Android adds to ACTION_PACKAGE_REMOVED.
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + words[1])));
			break;
		case "locale":
			// Only the default Locale changes before the broadcast. On a real phone the resources'
			// configuration is also updated and a configuration change reaches the running
			// activity; here neither happens.
			Locale.setDefault(Locale.forLanguageTag(words[1]));
			app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			break;
		case "speaker":
			speaker(rest);
			break;
		case "wait":
			run((long) (Double.parseDouble(words[1]) * 1000));
			break;
		default:
			out = "? unknown: " + line + "\n";
		}
		run(settle);
		if (activity != null && activity.isFinishing() && !finishedShown) {
			finishedShown = true;
			end();
			run(100);
			out += "app finished\n";
		}
		return out;
	}

	// ---- the screen ----

	/** The dialog on top, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private int id(String name) {
		Resources res = app.getResources();
		int id = res.getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : res.getIdentifier(name, "id", "android");
	}

	/** The shown view with that resource name, in the showing dialog first. */
	public View view(String name) {
		int id = id(name);
		Dialog dialog = dialog();
		View found = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
		if (found == null && activity != null) {
			found = activity.getWindow().getDecorView().findViewById(id);
		}
		if (found == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return found;
	}

	/** The text a view shows: its text, or a custom button's label. */
	public static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof TextView) {
					return ((TextView) group.getChildAt(i)).getText().toString();
				}
			}
		}
		return "";
	}

	/** What the screen shows, as the launcher's show prints it. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
					.append((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : "")
					.append('\n');
		}
		if (activity != null && !activity.isFinishing()) {
			out.append("screen:\n");
			describe(activity.getWindow().getDecorView(), out);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("dialog:\n");
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				if (title != null && title.length() > 0) {
					out.append("  title: ").append(title).append('\n');
				}
				if (message != null && message.length() > 0) {
					out.append("  message: ").append(message).append('\n');
				}
				String[] names = { "positive", "negative", "neutral" };
				int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
				for (int i = 0; i < names.length; i++) {
					if (((AlertDialog) dialog).getButton(which[i]) != null
							&& ((AlertDialog) dialog).getButton(which[i]).isShown()) {
						out.append("  button ").append(names[i]).append(": ")
								.append(((AlertDialog) dialog).getButton(which[i]).getText()).append('\n');
					}
				}
				ListView list = ((AlertDialog) dialog).getListView();
				if (list != null && list.getAdapter() != null) {
					for (int i = 0; i < list.getAdapter().getCount(); i++) {
						out.append("  item ").append(i).append(": ").append(list.getAdapter().getItem(i)).append('\n');
					}
				}
			}
			describe(dialog.getWindow().getDecorView(), out);
		}
		if (lastStarted != null) {
			out.append("started: ").append(lastStarted.toUri(0)).append('\n');
		}
		for (Speaker speaker : Speaker.paired()) {
			out.append(speaker).append('\n');
		}
		return out.toString();
	}

	private void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			out.append("  ").append(app.getResources().getResourceEntryName(view.getId()));
			if (view instanceof CustomButton) {
				String label = text(view);
				out.append(label.isEmpty() ? "" : " \"" + label + "\"")
						.append(((CustomButton) view).isToggled() ? " (open)" : "");
			} else if (view instanceof CheckBox) {
				out.append(((CheckBox) view).isChecked() ? " [x]" : " [ ]");
			} else if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			} else if (view instanceof ImageView) {
				out.append(" image=").append(image(((ImageView) view).getDrawable()));
			} else if (view.getId() == id("display_volume_bar_layout")) {
				out.append(" width=").append(view.getLayoutParams().width);
			}
			out.append('\n');
			if (view instanceof CustomButton) {
				return;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** The resource or file an image shows, where Robolectric records it. */
	public String image(Drawable drawable) {
		if (drawable == null) {
			return "none";
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (shadowOf(bitmap).getCreatedFromResId() > 0) {
				return app.getResources().getResourceEntryName(shadowOf(bitmap).getCreatedFromResId());
			}
			if (shadowOf(bitmap).getCreatedFromPath() != null) {
				return shadowOf(bitmap).getCreatedFromPath();
			}
			if (shadowOf(bitmap).getCreatedFromStream() != null) {
				return "stream";
			}
		}
		int resId = shadowOf(drawable).getCreatedFromResId();
		return resId > 0 ? app.getResources().getResourceEntryName(resId) : "bitmap";
	}

	// ---- the user's touches and keys ----

	public void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The event goes straight to the view, in the view's own coordinates. A real touch enters
		// through the window's root and passes down through the parents, so no parent's
		// onInterceptTouchEvent sees it here.
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}


	/** Row n of the visible list, in the showing dialog first. */
	public void item(int n) {
		ListView list = null;
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null
				&& ((AlertDialog) dialog).getListView().getAdapter() != null) {
			list = ((AlertDialog) dialog).getListView();
		} else {
			list = find(dialog != null ? dialog.getWindow().getDecorView() : null, ListView.class);
			if (list == null) {
				list = find(activity.getWindow().getDecorView(), ListView.class);
			}
		}
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(n, null, list);
		}
		list.performItemClick(row, n, list.getItemIdAtPosition(n));
	}

	/** The first shown view of that class under the view. */
	private static <T extends View> T find(View view, Class<T> type) {
		if (view == null || !view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void button(String which) {
		int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
				: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		((AlertDialog) dialog()).getButton(button).performClick();
	}

	/** Types into the focused edit box (the showing dialog's first). */
	public void type(String text) {
		Dialog dialog = dialog();
		View focused = dialog != null ? dialog.getCurrentFocus() : activity.getCurrentFocus();
		if (!(focused instanceof EditText)) {
			focused = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
					EditText.class);
		}
		((EditText) focused).append(text);
	}

	public void key(int keyCode) {
		Dialog dialog = dialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(down);
			activity.dispatchKeyEvent(up);
		}
	}

	/** A swipe on the skin gallery when it shows, else on the remote. */
	public void swipe(String direction) {
		View target;
		Dialog dialog = dialog();
		if (dialog != null) {
			target = dialog.getWindow().getDecorView().findViewById(id("dialog_skin_txt_title"));
			while (((View) target.getParent()).getId() != android.R.id.content) {
				target = (View) target.getParent();
			}
		} else {
			target = view("remocon_root");
		}
		float w = target.getWidth();
		float h = target.getHeight();
		// outside every child, so that the view itself takes the touch
		float[] from = direction.equals("up") ? new float[] { -1, h * 0.8f }
				: new float[] { direction.equals("left") ? w * 0.8f : w * 0.2f, -1 };
		float[] to = direction.equals("up") ? new float[] { -1, h * 0.2f }
				: new float[] { direction.equals("left") ? w * 0.2f : w * 0.8f, -1 };
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to[0], to[1], 0);
		target.dispatchTouchEvent(down);
		target.dispatchTouchEvent(up);
	}

	// ---- the system ----

	public void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		// Only EXTRA_STATE goes with this broadcast, and the state jumps straight to on or off;
		// real Android passes through STATE_TURNING_ON or STATE_TURNING_OFF first and puts
		// EXTRA_PREVIOUS_STATE on every ACTION_STATE_CHANGED.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	/** Answers the request to switch Bluetooth on. */
	public void allow(boolean yes) {
		if (yes) {
			bluetooth(true);
		}
		shadowOf(activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
				yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/** Answers the image picker with that file. */
	public void pick(File file) {
		Intent request = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	public void install(String packageName, String label, boolean broadcast) {
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		ActivityInfo info = packages.addActivityIfNotPresent(component);
		info.nonLocalizedLabel = label;
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, filter);
		if (broadcast) {
			// ACTION_PACKAGE_ADDED here carries only the package URI, without the EXTRA_UID extra
			// that Android puts on it.
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		}
	}

	private void speaker(String command) {
		String[] words = command.split("\\s+");
		Speaker speaker = Speaker.named(words[0]);
		switch (words[1]) {
		case "off":
			speaker.switchOff();
			break;
		case "on":
			speaker.switchOn();
			break;
		case "drop":
			speaker.drop();
			break;
		case "busy":
			speaker.setLinkedMode(Integer.decode(words[2]));
			break;
		case "unpair":
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, speaker.unpair())
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
					.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
			break;
		default:
			throw new IllegalArgumentException(command);
		}
	}
}
