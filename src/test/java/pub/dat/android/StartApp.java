/*
 * Starts the ApiServer and the login activity under Robolectric and prints the QR URL a phone
 * would scan. It then draws the screen, with any shown dialog centred over a dim layer, into
 * target/start.png.
 */
package pub.dat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pub.dat.android.sys.Env;
import pub.dat.android.ui.login.LoginActivity;
import sdk.ApiServer;

/** The app's start here (README): the API stand-in, then the launcher activity under Robolectric, and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // This class is not an AppTestBase test, so it sets the API property itself and resets no
        // static state.
        System.setProperty("datpub.apiBaseUrl", ApiServer.start());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling lets the login screen's startup work and dialogs finish before anything is read
        // or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Sign-in QR code URL: " + ApiServer.qrUrl(Env.SystemMID, Env.LoginToken));

        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi, which is twice the base density, so
        // the bitmap is about 720x1280 pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000); // the dim behind a dialog
            canvas.save();
            // Centres the dialog: on a root 720 px wide, a dialog 600 px wide is drawn from x =
            // 60.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, so the file lands in the target folder of
        // wherever the tests run.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the start screen: " + file);
    }
}
