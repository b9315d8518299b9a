package in.eltedor.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.eltedor.AppServices;
import in.eltedor.StubServerProcess;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

/** Starts the app as its manifest declares it and shows its first screen (texts and target/screen.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StubServerProcess.pointAppAt(RuntimeEnvironment.getApplication());
        // the host's part: the app's services answer its binds, and the VPN consent is given
        AppServices.bind(RuntimeEnvironment.getApplication());
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen opens on connect.
        ShadowVpnService.setPrepareResult(null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity info is needed only for its class name, which is then loaded by reflection
        // and built with the launch intent.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(launch.getComponent(), PackageManager.GET_META_DATA);
        System.out.println("LAUNCHER " + info.name + " in " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        // the first loads run on worker threads and answer through the main looper
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // One more idle runs whatever the worker threads posted during the last sleep.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the window.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screen.out", "target/screen.png"));
        // getAbsoluteFile gives a relative path, such as the default, a parent directory that can
        // be created.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("SCREEN " + out.getAbsolutePath());
        printTexts(decor);
    }

    /** Prints the texts of the views that show on the screen (pages beside the current one don't). */
    private static void printTexts(View v) {
        // A view that is hidden or lies wholly off screen returns before its children are walked,
        // so nothing beneath it prints.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
