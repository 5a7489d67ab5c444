/*
 * START COMMAND, not a test: stubs/start runs this. Robolectric (the host, playing the phone)
 * launches MainActivity as the launcher would, the Shizuku stand-in connects through the app's
 * ShizukuProvider, the taps named on the command line are made on the real views, and after the
 * launch and after each tap it prints what the screen shows.
 *
 *   stubs/start [--night no|yes|undefined] [--shizuku running|stopped]
 *               [--permission granted|ask|refused] [--saved true|false] [enable|disable|developer]...
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.melneno.shizuisolation.MainActivity;
import com.melneno.shizuisolation.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs MainActivity under Robolectric from the command line. main passes its arguments to the
 * single test through the "start.args" property, and the JUnit result sets the exit code. The test
 * lays options over the defaults, treats every other word as a tap, and sets the saved value and
 * the ShizukuServer before the activity is built. It clears running only after connect, so the app
 * receives the binder, but later pings fail. After launch and after each tap it runs the looper
 * for about a second, then prints the screen, saved state and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Map<String, String> options = new HashMap<>(Map.of(
                "--night", "no", "--shizuku", "running", "--permission", "granted"));
        List<String> taps = new ArrayList<>();
        String[] args = System.getProperty("start.args").trim().split("\\s+");
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                options.put(args[i], args[++i]);
            } else if (!args[i].isEmpty()) {
                taps.add(args[i]);
            }
        }
        if (options.get("--night").equals("yes")) {
            RuntimeEnvironment.setQualifiers("+night");
        }
        Application app = RuntimeEnvironment.getApplication();
        if (options.containsKey("--saved")) {
            app.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putString("i", options.get("--saved")).commit();
        }
        ShizukuServer shizuku = new ShizukuServer(new File("target/settings-global"));
        shizuku.granted = options.get("--permission").equals("granted");
        shizuku.answer = options.get("--permission").equals("refused") ? ShizukuServer.Answer.DENY : ShizukuServer.Answer.ALLOW;
        shizuku.connect(app);
        shizuku.running = options.get("--shizuku").equals("running");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (options.get("--night").equals("undefined")) {
            Configuration config = activity.getResources().getConfiguration();
            config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        settle();
        print("launch", activity, shizuku);
        Map<String, Integer> views = Map.of(
                "enable", R.id.mainEnableButton, "disable", R.id.mainDisableButton, "developer", R.id.mainDevButton);
        for (String tap : taps) {
            activity.findViewById(views.get(tap)).performClick();
            settle();
            print(tap, activity, shizuku);
        }
    }

    /** Lets the app's worker threads, timer and animations run for about a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(String step, MainActivity activity, ShizukuServer shizuku) throws Exception {
        TextView card = activity.findViewById(R.id.mainServiceText);
        GradientDrawable cardShape = (GradientDrawable) activity.findViewById(R.id.mainServiceLayout).getBackground();
        ProcessBuilder get = new ProcessBuilder("stubs/settings", "get", "global", "usb_configuration");
        get.environment().put("SETTINGS_STORE", shizuku.settingsStore.getPath());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.printf("[%s]%n  card: %s (#%08X)%n  toast: %s%n  saved i: %s%n  usb_configuration: %s%n"
                        + "  Shizuku permission requests: %s%n  last started: %s%n",
                step, card.getText(), cardShape.getColor().getDefaultColor(), ShadowToast.getTextOfLatestToast(),
                activity.getSharedPreferences("save", Context.MODE_PRIVATE).getString("i", null),
                new String(get.start().getInputStream().readAllBytes()).trim(), shizuku.requests,
                started == null ? null : started.getAction() + " " + started.getData());
    }
}
