package com.melneno.shizuisolation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rikka.shizuku.Shizuku;
import stubs.ShizukuServer;

public class MainActivityTest extends AppTestBase {

    /**
     * Expected fill of the service card, read as the GradientDrawable's default colour: active and
     * inactive in the light palette, then the same in the dark one.
     */
    private static final int LIGHT_ACTIVE = 0xFFCEE8DB;
    private static final int LIGHT_INACTIVE = 0xFFF9DFDE;
    private static final int DARK_ACTIVE = 0xFF00513C;
    private static final int DARK_INACTIVE = 0xFF8E1E1A;

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one start, and it gives null once none are queued.
     */
    private static Intent lastStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void screenOpensInTheNightModesPaletteAndAsksForBatteryExemption() {
        MainActivity light = open("no");
        assertEquals(0xFF1B6B52, ((TextView) light.findViewById(R.id.mainTitleText)).getCurrentTextColor());
        assertEquals(0xFFF5FBF6, ((ColorDrawable) light.findViewById(R.id.mainBackgroundLayout).getBackground()).getColor());
        assertEquals(0xFFF5FBF6, light.getWindow().getStatusBarColor());
        assertEquals("Ready to enable Secure Power Mode?", cardText(light));
        assertEquals(LIGHT_INACTIVE, cardColor(light));
        // With no exemption recorded, opening the screen starts the system's battery-optimization
        // request for this app's own package.
        Intent request = lastStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.melneno.shizuisolation", request.getDataString());

        // A second activity in the same test, built under the +night qualifier, so it takes the
        // dark palette.
        MainActivity dark = open("yes");
        assertEquals(0xFF8AD6B7, ((TextView) dark.findViewById(R.id.mainTitleText)).getCurrentTextColor());
        assertEquals(0xFF0F1513, dark.getWindow().getNavigationBarColor());
        assertEquals(DARK_INACTIVE, cardColor(dark));

        // Once exempt, the request is no longer made.
        lastStarted();
        // After the package is marked exempt on the shadow PowerManager, opening again starts
        // nothing. The bare lastStarted call above drains the request made by the dark open first,
        // so null here means this open made no request.
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations("com.melneno.shizuisolation", true);
        open("no");
        assertNull(lastStarted());
    }

    @Test
    public void developerCardOpensTheDevelopersPage() {
        MainActivity activity = open("no");
        activity.findViewById(R.id.mainDevButton).performClick();
        Intent intent = lastStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://developer.example/", intent.getDataString());
    }

    /**
     * Saved "true" shows the active card only while Shizuku is running and granted; otherwise the
     * card stays inactive and a toast says why.
     */
    @Test
    public void savedStateIsRestoredOnStart() throws Exception {
        save("true");
        MainActivity active = open("no");
        assertEquals("Secure Power Mode is now active.", cardText(active));
        assertEquals(LIGHT_ACTIVE, cardColor(active));
        assertEquals(DARK_ACTIVE, cardColor(open("yes")));

        // The new server is not granted while the preference still holds "true": the card stays
        // inactive and the permission toast appears.
        startShizuku(false);
        MainActivity notGranted = open("no");
        assertEquals(LIGHT_INACTIVE, cardColor(notGranted));
        assertEquals("Please grant Shizuku permission", ShadowToast.getTextOfLatestToast());

        startShizuku(true);
        // running false makes pingBinder fail, which the screen reports as Shizuku not running.
        shizuku.running = false;
        MainActivity stopped = open("yes");
        assertEquals("Ready to enable Secure Power Mode?", cardText(stopped));
        assertEquals(DARK_INACTIVE, cardColor(stopped));
        assertEquals("Shizuku is not running", ShadowToast.getTextOfLatestToast());

        shizuku.running = true;
        save("false");
        ShadowToast.reset();
        MainActivity inactive = open("no");
        assertEquals("Ready to enable Secure Power Mode?", cardText(inactive));
        assertEquals(LIGHT_INACTIVE, cardColor(inactive));
        // Saved "false" with Shizuku running and granted restores quietly: the reset toast log
        // stays empty.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enableAndDisableSwitchTheUsbModeInEachPalette() throws Exception {
        // "undefined" clears the night bits of uiMode, and the assertions expect the light palette
        // for it, as for "no".
        for (String night : List.of("no", "yes", "undefined")) {
            MainActivity activity = open(night);
            activity.findViewById(R.id.mainEnableButton).performClick();
            waitForToast("USB mode set to: charging");
            assertEquals("true", saved());
            assertEquals("charging", usbConfiguration());
            assertEquals(night, night.equals("yes") ? DARK_ACTIVE : LIGHT_ACTIVE, cardColor(activity));
            // The colour is asserted straight after the toast, while the text is polled until it
            // reaches its final value.
            waitUntil(() -> cardText(activity).equals("Secure Power Mode is now active."));

            activity.findViewById(R.id.mainDisableButton).performClick();
            waitForToast("USB mode set to: mtp");
            assertEquals("false", saved());
            assertEquals("mtp", usbConfiguration());
            assertEquals(night, night.equals("yes") ? DARK_INACTIVE : LIGHT_INACTIVE, cardColor(activity));
            waitUntil(() -> cardText(activity).equals("Ready to enable Secure Power Mode?"));
        }
    }

    @Test
    public void withoutPermissionATapAsksShizukuAndRunsOnceWhenGranted() throws Exception {
        for (String night : List.of("no", "yes", "undefined")) {
            for (String button : List.of("enable", "disable")) {
                // Each round starts without a grant and with DENY, so the request made on tap
                // grants nothing by itself.
                startShizuku(false);
                shizuku.answer = ShizukuServer.Answer.DENY;
                save(null);
                ShadowToast.reset();
                MainActivity activity = open(night);
                activity.findViewById(button.equals("enable") ? R.id.mainEnableButton : R.id.mainDisableButton).performClick();
                // The tap asks Shizuku for permission at once, with request code 1000, before any
                // waiting.
                assertEquals(List.of(1000), shizuku.requests);
                settle(600);
                // During 600 ms without a grant, nothing is saved: the action waits.
                assertNull(saved());

                // The grant arrives later, as if given outside the app; the pending tap then runs
                // and applies its mode.
                shizuku.granted = true;
                String mode = button.equals("enable") ? "charging" : "mtp";
                waitForToast("USB mode set to: " + mode);
                assertEquals(button.equals("enable") ? "true" : "false", saved());
                assertEquals(mode, usbConfiguration());
                settle(1200);
                // A further 1200 ms brings no second toast, so the pending action ran once and
                // then stopped.
                assertEquals(night + " " + button, 1, ShadowToast.shownToastCount());
            }
        }

        // A second tap before the grant: only its poll runs, once.
        startShizuku(false);
        shizuku.answer = ShizukuServer.Answer.DENY;
        save(null);
        ShadowToast.reset();
        MainActivity activity = open("no");
        // Enable then disable before the grant: only the later tap's mode, mtp, is applied, and
        // there is one toast.
        activity.findViewById(R.id.mainEnableButton).performClick();
        activity.findViewById(R.id.mainDisableButton).performClick();
        settle(600);
        shizuku.granted = true;
        waitForToast("USB mode set to: mtp");
        settle(1200);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("false", saved());

        // Shizuku's binder dies while the app polls: the poll goes on until Shizuku is back.
        for (String night : List.of("no", "yes", "undefined")) {
            for (int button : new int[] {R.id.mainEnableButton, R.id.mainDisableButton}) {
                startShizuku(false);
                shizuku.answer = ShizukuServer.Answer.DENY;
                save(null);
                open(night).findViewById(button).performClick();
                // Clearing the binder while the tap is pending; a new granted server then
                // connects, and the pending action still completes and saves.
                Shizuku.onBinderReceived(null, null);
                settle(600);
                shizuku.granted = true;
                shizuku.connect(RuntimeEnvironment.getApplication());
                waitUntil(() -> saved() != null);
            }
        }
    }

    @Test
    public void stoppedShizukuSavesNothing() throws Exception {
        // Set on the first server; in the binderDead round startShizuku makes a new server whose
        // running is true again.
        shizuku.running = false;
        for (boolean binderDead : new boolean[] {false, true}) {
            if (binderDead) {
                // Shizuku's binder died before this process learnt of a grant.
                startShizuku(false);
                // With the binder cleared, the app has nothing to reach, and the assertions expect
                // the same not-running toast.
                Shizuku.onBinderReceived(null, null);
            }
            for (String night : List.of("no", "yes", "undefined")) {
                MainActivity activity = open(night);
                // Both buttons are tapped on one activity, and the toast log is reset before each
                // tap, so each assertion checks only that tap's toast.
                for (int button : new int[] {R.id.mainEnableButton, R.id.mainDisableButton}) {
                    ShadowToast.reset();
                    activity.findViewById(button).performClick();
                    assertEquals("Shizuku is not running", ShadowToast.getTextOfLatestToast());
                    assertNull(saved());
                    assertNull(usbConfiguration());
                }
            }
        }
    }

    /**
     * commit writes synchronously, so the next open reads the value; a null value removes the key,
     * as Android's putString documents.
     */
    private static void save(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE).edit().putString("i", value).commit();
    }
}
