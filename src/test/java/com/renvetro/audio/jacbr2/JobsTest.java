/*
 * Runs whole user journeys of the app under Robolectric through the Phone helper: launching,
 * performing named actions such as taps, keys, swipes and list picks, and polling with runUntil
 * until a condition holds or its time limit runs out. The speakers listed as SP-ABT1 and SP-AP1
 * are reached as phone.abt and phone.ap1. Tests set their fields to drive what the app reads, and
 * read them to see what the app sent. Views are found by their id names, dialogs through
 * phone.dialog, and stored settings through the activity's PreferenceStore. Each test gets a new
 * Phone in setUp and closes it in tearDown.
 */
package com.renvetro.audio.jacbr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvetro.audio.bluetooth.service.NotificationControlService;
import com.renvetro.audio.bluetooth.timing.AppInfo;
import com.renvetro.audio.stubs.Phone;
import com.renvetro.audio.stubs.Speaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;

/** The app's jobs, each started as a user starts the app, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.DeviceShadow.class)
public class JobsTest {
    /**
     * Recreated for every test, so no speaker state or activity carries over between tests.
     */
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
        // The play-app test later passes this same value to phone.run after its raw touch events.
        phone.settle = 300;
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, so each Phone is closed.
        phone.close();
    }

    // ---- helpers ----

    /** Starts the app and accepts the usage policy. */
    private void start() {
        // Every test that needs the device list calls this, because the app waits on the policy
        // dialog until it is accepted.
        phone.launch();
        phone.perform("button positive");
    }

    /** Taps row n of the device list and waits for the remote. */
    private void connect(int row) {
        phone.perform("item " + row);
        // runUntil polls for up to 8000 ms, and a false result fails the test here with the
        // message "remote shown".
        assertTrue("remote shown", phone.runUntil(8000, () -> shown("remocon_root")));
    }

    private boolean shown(String id) {
        // phone.view throws IllegalArgumentException for an id that is not present yet. It is
        // counted as not shown, so runUntil conditions can poll before the view exists.
        try {
            return phone.view(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String text(String id) {
        return Phone.text(phone.view(id));
    }

    private String string(int resId) {
        return phone.app.getString(resId);
    }

    private String message() {
        // Returns null when no dialog is open. The message is turned into a String, so the
        // comparison in messageIs is on plain text.
        AlertDialog dialog = (AlertDialog) phone.dialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private boolean messageIs(int resId) {
        // Calling equals on the resource string keeps this false, without throwing, while no
        // dialog is open.
        return string(resId).equals(message());
    }

    private int volumeBarWidth() {
        // Tests compare this width before and after an action to detect a volume change, never
        // against a fixed value.
        return phone.view("display_volume_bar_layout").getLayoutParams().width;
    }

    private String row(int n) {
        ListView list = (ListView) phone.view("top_view_device_list");
        // getChildAt counts laid-out children, so row n must already be on screen.
        return Phone.text(list.getChildAt(n).findViewById(R.id.row_device_list_textview));
    }

    private int notifications() {
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    // ---- start ----

    @Test
    public void startPlaysOpeningShowsPolicyOnceAndNotification() {
        phone.launch();
        // Without accepting, the first launch stops in POLICY_START with the policy dialog open.
        assertEquals("opening played, policy shown", ScreenState.POLICY_START, phone.activity.screenState);
        assertEquals(string(R.string.title_policy), String.valueOf(shadowOf((AlertDialog) phone.dialog()).getTitle()));
        phone.perform("button negative");
        assertTrue("declining ends the app", phone.activity.isFinishing());

        // After the decline finished the app, a fresh start with acceptance reaches the list and
        // posts exactly one notification.
        start();
        assertTrue(shown("top_view_device_list"));
        assertEquals(1, notifications());

        phone.launch();
        // The acceptance is remembered, so a third launch opens no dialog.
        assertNull("policy skipped on later starts", phone.dialog());
        assertTrue(shown("top_view_device_list"));
    }

    // ---- device list ----

    @Test
    public void deviceListShowsPairedSpeakersAndAsksForBluetooth() {
        start();
        // Row 0 is SP-ABT1 and row 1 is SP-AP1; the other tests rely on this order for connect(0)
        // and connect(1).
        assertEquals("SP-ABT1", row(0));
        assertEquals("SP-AP1", row(1));
        assertFalse(shown("top_view_no_device"));

        // Turning Bluetooth off while the list is open must make the app ask to enable it again,
        // and refusing finishes the app.
        phone.perform("bluetooth off");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.lastStarted.getAction());
        phone.perform("allow no");
        assertTrue("declining ends the app", phone.activity.isFinishing());
    }

    @Test
    public void noDeviceTextAndBluetoothOffAtStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Both are set before start so the app sees no paired devices and Bluetooth off from its
        // first check.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        shadowOf(adapter).setEnabled(false);
        start();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.lastStarted.getAction());
        phone.perform("allow yes");
        assertFalse(phone.activity.isFinishing());
        assertTrue(shown("top_view_no_device"));
    }

    // ---- connect ----

    @Test
    public void tappingSpeakerConnectsAndOpensRemote() {
        start();
        connect(1);
        assertTrue(phone.ap1.isLinked());
        assertEquals("SP-AP1", text("display_device_name"));
        assertEquals(string(R.string.display_source_bt), text("display_source_name"));
        assertEquals(string(R.string.button_key_sound_1_ap1), text("button_remocon_sound1"));

        // auto connection: the saved speaker connects by itself on the next start
        phone.launch();
        assertTrue(phone.runUntil(8000, () -> shown("remocon_root")));
        assertEquals("SP-AP1", text("display_device_name"));
    }

    @Test
    public void abtRemoteHidesBassAndTreble() {
        start();
        connect(0);
        assertEquals("SP-ABT1", text("display_device_name"));
        // Bass and treble keys are INVISIBLE rather than GONE, so they keep their place in the
        // layout.
        assertEquals(View.INVISIBLE, phone.view("button_remocon_bass_up").getVisibility());
        assertEquals(View.INVISIBLE, phone.view("button_remocon_tre_down").getVisibility());
    }

    @Test
    public void connectFailuresAlertAndKeepTheList() {
        start();
        // A switched-off speaker gives the power-range message; the positive button dismisses it
        // before the next case.
        phone.ap1.switchOff();
        phone.perform("item 1");
        assertTrue("power-range alert",
                phone.runUntil(8000, () -> messageIs(R.string.msg_err_connection_failed_powerrange)));
        phone.perform("button positive");

        // Putting abt into this linked mode must make the app show the busy message and stay on
        // the device list.
        phone.abt.setLinkedMode(0x12);
        phone.perform("item 0");
        assertTrue("busy alert", phone.runUntil(8000, () -> messageIs(R.string.msg_err_cur_info_device_connection)));
        assertTrue(shown("top_view_device_list"));
        assertFalse(shown("remocon_root"));
    }

    // ---- remote display ----

    @Test
    public void displayFollowsSpeakerStatusByPolling() {
        start();
        connect(1);
        int width = volumeBarWidth();
        assertFalse(shown("display_volume_mute_on"));
        // These fields change with no key pressed, so the display can only catch up by polling the
        // speaker within the 5000 ms limit.
        phone.ap1.mute = true;
        phone.ap1.volume = 25;
        phone.ap1.soundMode = 3;
        assertTrue(phone.runUntil(5000, () -> shown("display_volume_mute_on")));
        assertTrue(volumeBarWidth() > width);
        // Sound mode 3 is shown with the display_sound_center text.
        assertEquals(string(R.string.display_sound_center), text("display_sound_mode"));
        phone.ap1.power = false;
        assertTrue(phone.runUntil(5000, () -> shown("button_remocon_power_on")));
    }

    // ---- remote keys ----

    @Test
    public void keysReachSpeakerAndDisplayFollows() {
        start();
        connect(1);
        Speaker speaker = phone.ap1;
        int width = volumeBarWidth();
        phone.perform("tap button_remocon_vol_up");
        // One tap must take the speaker's volume to exactly 11 and also widen the bar.
        assertTrue(phone.runUntil(3000, () -> speaker.volume == 11 && volumeBarWidth() > width));

        phone.perform("hold button_remocon_vol_down");
        // Holding for 1500 ms must bring the volume from 11 to below 10, at least two steps, which
        // a single press cannot do.
        phone.run(1500);
        phone.perform("release button_remocon_vol_down");
        assertTrue("held key repeats", speaker.volume < 10);

        phone.perform("tap button_remocon_mute");
        assertTrue(phone.runUntil(3000, () -> speaker.mute && shown("display_volume_mute_on")));
        phone.perform("tap button_remocon_power_off");
        assertTrue(phone.runUntil(3000, () -> !speaker.power && shown("button_remocon_power_on")));

        // The sound and tone keys sit on the audio panel, so it is opened first. One tap each must
        // leave bass at 1 and treble at -1.
        phone.perform("tap button_panel_select_audio");
        phone.perform("tap button_remocon_sound2");
        phone.perform("tap button_remocon_bass_up");
        phone.perform("tap button_remocon_tre_down");
        assertTrue(phone.runUntil(3000, () -> string(R.string.display_sound_center).equals(text("display_sound_mode"))));
        assertEquals(1, speaker.bass);
        assertEquals(-1, speaker.treble);

        // Source keys live on the source panel; source2 selects SOURCE_AUDIO_IN on the speaker and
        // the matching display text.
        phone.perform("tap button_panel_select_source");
        phone.perform("tap button_remocon_source2");
        assertTrue(phone.runUntil(3000,
                () -> string(R.string.display_source_audio_in).equals(text("display_source_name"))));
        assertEquals(Speaker.SOURCE_AUDIO_IN, speaker.source);
    }

    // ---- panels ----

    @Test
    public void panelsOpenAndCloseWithArrowsMenuBackAndSwipe() {
        start();
        connect(1);
        // The same arrow button both opens its panel and closes it back to the main panel.
        phone.perform("tap button_panel_select_source");
        assertTrue(shown("panel_source"));
        phone.perform("tap button_panel_select_source");
        assertTrue(shown("panel_main"));

        phone.perform("key menu");
        assertTrue(shown("panel_option"));
        phone.perform("key menu");
        assertTrue(shown("panel_main"));

        phone.perform("tap button_panel_select_audio");
        assertTrue(shown("panel_audio"));
        // Back on an open panel only closes the panel, unlike back on the main panel, which asks
        // to leave.
        phone.perform("key back");
        assertTrue(shown("panel_main"));
        assertNull("back on an open panel asks nothing", phone.dialog());

        phone.perform("tap button_panel_select_option");
        // An upward swipe closes the option panel.
        phone.perform("swipe up");
        assertTrue(shown("panel_main"));
    }

    // ---- disconnect ----

    @Test
    public void disconnectFromOptionPanelReturnsToList() {
        start();
        connect(1);
        phone.perform("key menu");
        phone.perform("tap button_device_disconnect");
        assertTrue(messageIs(R.string.msg_disconnect_device));
        phone.perform("button positive");
        // Up to 10000 ms is allowed for the link to close and the confirmation dialog to go away.
        assertTrue(phone.runUntil(10000,
                () -> shown("top_view_device_list") && !phone.ap1.isLinked() && phone.dialog() == null));
        // The speaker's mode returns to 0 once the app has disconnected it.
        assertEquals("the speaker left the link", 0, phone.ap1.mode);
    }

    // ---- leave ----

    @Test
    public void backOnRemoteAsksAndDisconnectsBeforeFinishing() {
        start();
        connect(1);
        phone.perform("key back");
        assertTrue(messageIs(R.string.msg_finish_app_with_disconnection));
        // Negative keeps the app on the remote.
        phone.perform("button negative");
        assertFalse(phone.activity.isFinishing());
        assertTrue(shown("remocon_root"));

        phone.perform("key back");
        // Neutral disconnects first and then finishes, so both conditions must hold together.
        phone.perform("button neutral");
        assertTrue(phone.runUntil(10000, () -> phone.activity.isFinishing() && !phone.ap1.isLinked()));
    }

    // ---- link loss ----

    @Test
    public void droppedLinkShowsDisconnectedAndOkEnds() {
        start();
        connect(1);
        // A dropped link must raise the disconnected alert, and its OK finishes the app.
        phone.ap1.drop();
        assertTrue(phone.runUntil(8000, () -> messageIs(R.string.msg_err_disconnected)));
        phone.perform("button positive");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void failedKeepAlivesReconnectToSameSpeaker() {
        start();
        connect(1);
        // The attempt count is taken before switching off, so any later increase is a new
        // connection attempt.
        int attempts = phone.ap1.attempts;
        phone.ap1.switchOff();
        // three keep-alives time out (3 s each), then the app connects to the saved speaker again
        assertTrue(phone.runUntil(20000, () -> phone.ap1.attempts > attempts));
        assertTrue(phone.runUntil(8000, () -> messageIs(R.string.msg_err_connection_failed_powerrange)));
        // No attempt reached abt, so the reconnection goes only to the stored speaker.
        assertEquals(0, phone.abt.attempts);
    }

    // ---- skins ----

    @Test
    public void skinGallerySetsBackgroundAndRemembersIt() throws Exception {
        start();
        connect(1);
        phone.perform("key menu");
        phone.perform("tap button_change_skin");
        // The gallery opens on the page with icon ic_page_02. Next moves forward one page and a
        // right swipe moves back.
        assertEquals("ic_page_02", phone.image(((ImageView) phone.view("dialog_skin_icon_page")).getDrawable()));
        phone.perform("tap dialog_skin_btn_next");
        assertEquals("ic_page_03", phone.image(((ImageView) phone.view("dialog_skin_icon_page")).getDrawable()));
        phone.perform("swipe right");
        assertEquals("ic_page_02", phone.image(((ImageView) phone.view("dialog_skin_icon_page")).getDrawable()));
        // Picking button 06 sets bg_skn_06 as the background and stores 6 as SKINSETTING.
        phone.perform("tap dialog_skin_image_button_06");
        assertEquals("bg_skn_06", phone.image(((ImageView) phone.view("img_remocon_bg")).getDrawable()));
        assertEquals(6, phone.activity.getPreferences().getInt("SKINSETTING"));

        // the gallery button picks an image, which becomes the background and is stored
        phone.perform("tap button_change_skin");
        phone.perform("tap dialog_skin_btn_gallery");
        // The gallery button asks the system for content, and the result is delivered below with
        // receiveResult.
        assertEquals(Intent.ACTION_GET_CONTENT, phone.lastStarted.getAction());
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        // a picture whose media row answers no rows: it is read from its stream
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver resolver = shadowOf(phone.app.getContentResolver());
        // The cursor has no rows and throws if read, so the app can only get the picture through
        // the resolver's input stream registered next.
        resolver.setCursor(photo, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public String getString(int column) {
                throw new CursorIndexOutOfBoundsException(-1, 0);
            }

            @Override
            public void close() {
            }
        });
        resolver.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        shadowOf(phone.activity).receiveResult(phone.lastStarted, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(phone.runUntil(5000, () -> shown("img_remocon_bg_user")));

        phone.perform("tap button_change_skin");
        phone.perform("tap dialog_skin_btn_gallery");
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        // The second path picks a real file through phone.pick.
        phone.pick(picture);
        assertTrue(phone.runUntil(5000, () -> shown("img_remocon_bg_user")));
        // 0xff in SKINSETTING marks a user image, which is copied to bg_img.jpg under the external
        // files cache so the next launch can show it.
        assertEquals(0xff, phone.activity.getPreferences().getInt("SKINSETTING"));
        assertTrue(new File(phone.app.getExternalFilesDir("/cache"), "bg_img.jpg").exists());
        phone.launch();
        assertTrue("stored image shown on the next start", phone.runUntil(8000, () -> shown("img_remocon_bg_user")));
    }

    @Test
    public void everyGallerySkinMapsToItsBackground() {
        start();
        connect(1);
        phone.perform("key menu");
        // Sixteen skins are checked. Setting pageIndex directly picks the page; for example page 2
        // with i = 1 taps button 02 and expects bg_skn_10, and page 3 with i = 3 taps button 08
        // and expects bg_skn_16.
        for (int page = 0; page < 4; page++) {
            for (int i = 0; i < 4; i++) {
                // The gallery is opened again for each skin because a pick sets the background, as
                // the tap on button 06 did above.
                phone.perform("tap button_change_skin");
                SkinDialogFragment gallery = (SkinDialogFragment) phone.activity.getSupportFragmentManager()
                        .findFragmentByTag("skin_list_dialog");
                gallery.pageIndex = page;
                // pages 0 and 2 show buttons 01-04, pages 1 and 3 buttons 05-08
                phone.perform("tap dialog_skin_image_button_0" + (page % 2 * 4 + i + 1));
                assertEquals(String.format("bg_skn_%02d", page * 4 + i + 1),
                        phone.image(((ImageView) phone.view("img_remocon_bg")).getDrawable()));
            }
        }
    }

    // ---- settings ----

    @Test
    public void settingsToggleAutoConnectionPickAppAndShowPolicy() {
        start();
        connect(1);
        phone.perform("key menu");
        phone.perform("tap button_setting");
        ListView rows = (ListView) phone.view("preference_list");
        assertTrue(Phone.text(rows.getChildAt(3).findViewById(R.id.row_preference_check_text)).endsWith("1.0"));

        // Item 0 turns auto connection from its default true to false.
        phone.perform("item 0");
        assertFalse(phone.activity.getPreferences().getBoolean("AUTOCONNECTION"));

        // Item 2 shows the policy again, and accepting it closes the dialog.
        phone.perform("item 2");
        assertEquals(string(R.string.title_policy), String.valueOf(shadowOf((AlertDialog) phone.dialog()).getTitle()));
        phone.perform("button positive");
        assertNull(phone.dialog());

        // The first tap opens the app choice and the second picks its row 1, which is then stored
        // and shown as the row's subtitle.
        phone.perform("item 1");
        phone.perform("item 1");
        assertEquals("com.example.notes", phone.activity.getPreferences().getString("PACKAGENAME"));
        assertEquals("Notes", Phone.text(rows.getChildAt(1).findViewById(R.id.row_preference_text_sub)));

        // Back from the settings returns to the remote.
        phone.perform("key back");
        assertTrue(shown("remocon_root"));
    }

    // ---- play app ----

    @Test
    public void playAppLaunchesSavedAppOrShowsListWithReason() {
        // an app whose label is styled text
        SpannableString notes = new SpannableString("Notes");
        // The label carries a bold span, so the app has to handle a styled CharSequence rather
        // than a plain String.
        notes.setSpan(new StyleSpan(Typeface.BOLD), 0, notes.length(), 0);
        ActivityInfo info = shadowOf(phone.app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        info.nonLocalizedLabel = notes;
        info.applicationInfo.nonLocalizedLabel = notes;
        start();
        connect(1);
        // the finger moves a little inside the button before it lifts
        View play = phone.view("button_play_app");
        // A small move between down and up inside the button must still count as a press.
        phone.touch(play, MotionEvent.ACTION_DOWN);
        phone.touch(play, MotionEvent.ACTION_MOVE);
        phone.touch(play, MotionEvent.ACTION_UP);
        phone.run(phone.settle);
        // With no app stored, the list opens with the not-set message.
        assertEquals(string(R.string.msg_app_shortcut_error_not_set), text("app_list_msg_txt"));
        // The Japanese keyword must narrow the list to one app, the music player, which is
        // launched and stored.
        phone.perform("type おんがく");
        ListView apps = (ListView) phone.view("app_list");
        assertEquals(1, apps.getAdapter().getCount());
        phone.perform("item 0");
        assertEquals("com.example.musicplayer", phone.lastStarted.getPackage());
        assertEquals("com.example.musicplayer", phone.activity.getPreferences().getString("PACKAGENAME"));

        // Clearing lastStarted first makes the next assertion prove a new launch.
        phone.lastStarted = null;
        phone.perform("tap button_play_app");
        assertNull("saved app launched directly", phone.dialog());
        assertEquals("com.example.musicplayer", phone.lastStarted.getPackage());

        // After the stored app is removed, pressing play shows the missing message and a list of
        // the two remaining apps.
        phone.perform("remove com.example.musicplayer");
        phone.perform("tap button_play_app");
        assertEquals(string(R.string.msg_app_shortcut_error_missing), text("app_list_msg_txt"));
        assertEquals(2, ((ListView) phone.view("app_list")).getAdapter().getCount());
        // The installed app appears in the list that is already open, at row 0.
        phone.perform("install com.example.audio Audio");
        apps = (ListView) phone.view("app_list");
        assertEquals("the open list follows installs", 3, apps.getAdapter().getCount());
        assertEquals("com.example.audio", ((AppInfo) apps.getAdapter().getItem(0)).packageName);
    }

    // ---- system events ----

    @Test
    public void localeChangeReleasesLinkAndEnds() {
        start();
        connect(1);
        // A locale change must finish the app, release the link and remove its notification.
        phone.perform("locale ja-JP");
        assertTrue(phone.activity.isFinishing());
        assertTrue(phone.runUntil(5000, () -> !phone.ap1.isLinked()));
        assertEquals(0, notifications());
    }

    @Test
    public void notificationServiceClearsNotificationWhenItGoes() {
        start();
        assertEquals(1, notifications());
        assertEquals("the app keeps the service bound", 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // A separately built instance of the service is created and unbound; that alone must clear
        // the notification the app posted.
        Robolectric.buildService(NotificationControlService.class).create().unbind();
        assertEquals(0, notifications());
    }
}
