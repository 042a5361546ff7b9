/*
 * A single Robolectric test walks the app's screens. start launches the launcher intent, records
 * each screen after letting it settle, then follows whichever activity that screen started next.
 * It stops when no activity was started or MAX_SCREENS screens are recorded. The qualifiers give a
 * 411×820 dp screen at xhdpi, which is 822×1640 px. Native graphics mode makes drawing produce
 * real pixels for the PNGs.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn test -Dtest=AppStart): runs the content server stand-in, launches the
 * app from its launcher intent in Robolectric, follows it from screen to screen and writes a PNG
 * and the shown texts of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppStart {

    private static final File SCREENS = new File("target/screens");
    /**
     * Time each screen gets to finish loading before it is recorded, on top of the 1.5 s that
     * launch already gives it.
     */
    private static final long SETTLE_MS = 8000;
    private static final int MAX_SCREENS = 6;

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws IOException {
        int number = 0;
        // The count is checked only after follow, so the activity started from the sixth screen is
        // still launched but not recorded.
        for (Activity screen = launch(launcherIntent()); screen != null && number < MAX_SCREENS; screen = follow()) {
            record(screen, ++number);
        }
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    /** Creates and shows the screen the intent names, then lets it load. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        try {
            // Needs an explicit target class in the intent. follow only passes on intents that
            // have a component.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            pump(1500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the app started, shown; null when it started none. */
    static Activity follow() {
        // Takes the oldest start request still queued and removes it from the queue. An intent
        // without a component ends the walk.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** Runs the main looper for a while, background work included. */
    static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs everything due on the main looper. The real sleep in between gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller and ends pumping early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts on the screen and in the dialog over it, in view order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields extend TextView, so they are included. Empty texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void record(Activity activity, int number) throws IOException {
        pump(SETTLE_MS);
        String name = String.format("%02d-%s", number, activity.getClass().getSimpleName());
        SCREENS.mkdirs();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so a screen that has not been laid out yet
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. A 700 px wide dialog over the 822 px screen is
            // shifted 61 px right.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The .png and .txt files of one screen share a name, such as 01-SplashScreenActivity.
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(SCREENS, name + ".txt").toPath(), String.join("\n", texts(activity)).getBytes(StandardCharsets.UTF_8));
        System.out.println("Screen " + name + ": " + texts(activity));
    }
}
