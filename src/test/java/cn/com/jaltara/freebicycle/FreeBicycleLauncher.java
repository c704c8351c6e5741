/*
 * Finds the launch activity by resolving the package's launch intent to a class name, runs it
 * through setup, and lets queued main-looper work finish before capturing anything. The save
 * helper renders a view into a bitmap of the view's laid-out size and encodes it as PNG, so it
 * needs a view that has already been measured and laid out.
 */
package cn.com.jaltara.freebicycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts FreeBicycle under Robolectric, its host here, from the manifest's MAIN/LAUNCHER intent:
 * prints what the screen shows and writes target/screen.png and target/dialog.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeBicycleLauncher
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the manifest declares no launcher activity, getLaunchIntentForPackage returns null.
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
        // Runs tasks posted during setup, so whatever they show is on screen before it is read.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("Title: " + activity.getTitle());
        save(activity.getWindow().getDecorView(), "target/screen.png");
        // Only the most recent AlertDialog is examined; earlier ones are neither printed nor
        // saved.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            System.out.println("Message: " + shadowOf(dialog).getMessage());
            save(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
        controller.pause().stop().destroy();
    }

    private static void save(View view, String file) throws Exception
    {
        // createBitmap throws IllegalArgumentException when the view's width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
