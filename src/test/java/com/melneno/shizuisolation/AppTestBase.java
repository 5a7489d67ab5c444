package com.melneno.shizuisolation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rikka.shizuku.Shizuku;
import stubs.ShizukuServer;

/** Starts each test as a fresh app with its own Shizuku stand-in, connected as Shizuku connects. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ShizukuServer shizuku;

    @Before
    public void startShizuku() throws Exception {
        startShizuku(true);
    }

    /** Robolectric keeps Shizuku's static client state between tests: a new app starts without it. */
    protected void startShizuku(boolean granted) throws Exception {
        Shizuku.onBinderReceived(null, null);
        Field permission = Shizuku.class.getDeclaredField("permissionGranted");
        permission.setAccessible(true);
        permission.setBoolean(null, false);
        shizuku = new ShizukuServer(new File(folder.getRoot(), "settings-global-" + System.nanoTime()));
        shizuku.granted = granted;
        shizuku.connect(RuntimeEnvironment.getApplication());
    }

    /** Opens the main screen in night mode "no", "yes" or "undefined". */
    protected static MainActivity open(String night) {
        RuntimeEnvironment.setQualifiers(night.equals("yes") ? "+night" : "+notnight");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (night.equals("undefined")) {
            activity.getResources().getConfiguration().uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        return activity;
    }

    /** Runs the main looper while the app's threads work, until done holds (at most 5 s). */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for about ms of real time. */
    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE).getString("i", null);
    }

    protected static int cardColor(MainActivity activity) {
        GradientDrawable card = (GradientDrawable) activity.findViewById(R.id.mainServiceLayout).getBackground();
        return card.getColor().getDefaultColor();
    }

    protected static String cardText(MainActivity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.mainServiceText)).getText().toString();
    }

    /** usb_configuration as the stand-in `settings` command keeps it. */
    protected String usbConfiguration() throws Exception {
        if (!shizuku.settingsStore.exists()) {
            return null;
        }
        return Files.readAllLines(shizuku.settingsStore.toPath()).stream().filter(line -> line.startsWith("usb_configuration="))
                .map(line -> line.substring("usb_configuration=".length())).findFirst().orElse(null);
    }
}
