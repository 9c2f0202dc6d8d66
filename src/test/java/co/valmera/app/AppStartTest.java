/*
 * Launches whatever activity the manifest marks as launcher, through ActivityScenario with
 * TestServer already started. It checks that the app lands on the login landing activity with a
 * "Get OTP" text showing. collectTexts walks the visible view tree, and screenshot draws the decor
 * view into a bitmap saved as PNG. The activity reached and the texts found are printed.
 */
package co.valmera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: the manifest's launcher activity, as Android starts it, against the server
 * stand-in, drawn with native graphics (the pom sets robolectric.graphicsMode). Prints the activity reached and the texts on screen; saves target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        // Started before any test so the app's base URL already points at it when the app
        // launches.
        TestServer.get();
    }

    @Test
    public void launcherOpensLogin() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        assertTrue(context instanceof ValmeraApplication);
        // The package manager's launch intent resolves the manifest's launcher activity, the same
        // way a home screen would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launch)) {
            scenario.onActivity(activity -> {
                View root = activity.getWindow().getDecorView();
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                System.out.println("Reached: " + activity.getClass().getName());
                System.out.println("On screen: " + texts);
                assertEquals("co.valmera.app.ui.common.loginV2.LoginLandingActivity", activity.getClass().getName());
                assertTrue(texts.contains("Get OTP"));
                screenshot(root, "target/start-screenshot.png");
            });
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty TextView adds its hint in brackets instead, so a blank field with the hint
            // Name is listed as [Name].
            if (text.length() > 0) texts.add(text.toString());
            else if (hint != null) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void screenshot(View root, String path) {
        // Each side is at least 1 pixel, because Bitmap.createBitmap refuses a zero width or
        // height, which a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failure to write the file fails the test.
            throw new AssertionError(e);
        }
        System.out.println("Screenshot: " + path);
    }
}
