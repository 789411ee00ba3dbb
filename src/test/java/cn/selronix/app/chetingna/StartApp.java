/*
 * Runs the real app under Robolectric as a scripted launch rather than a check: it asserts nothing
 * and only prints and draws what appears. idle lets real time pass so that network answers can
 * arrive. show dumps a view tree as text and as a picture. start chains these steps from launch,
 * through the consent dialog if one appears, to the main screen.
 */
package cn.selronix.app.chetingna;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: `mvn -q test -Dtest=StartApp` (with the backend stand-in running). Starts the app
 * from its launcher intent, idles the main looper, prints the texts on screen and writes PNGs under target/start/:
 * first the privacy dialog, then, after agreeing, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher activity is resolved from the manifest and loaded by name, so the script
        // follows whichever activity the app declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Three seconds means 30 rounds, each of 100 ms real sleep followed by 100 ms of looper
        // time.
        idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog is showing, the consent step is skipped and only the main screen is
        // captured.
        if (dialog != null && dialog.isShowing()) {
            show("consent", dialog.getWindow().getDecorView());
            // button1 is the positive button of an AlertDialog, the one that accepts.
            dialog.findViewById(android.R.id.button1).performClick();
            idle(4);
        }
        show("main", activity.getWindow().getDecorView());
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        // createBitmap throws on a zero width or height, so root must already have been laid out
        // by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so only visible texts
        // are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
