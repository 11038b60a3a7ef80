package presentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import presentation.gui.authorization.StartActivity;

/**
 * The start: the replacement server up, the app created from the manifest, StartActivity launched as the
 * launcher does; prints the screen and saves it as target/screen.png. With -Dlogin and -Dpassword it logs in
 * and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), StartActivity.class);
        Activity activity = launch(launcher);
        show(activity, "start");
        String login = System.getProperty("login");
        if (login != null) {
            type(activity, com.nortetia.R.id.auth_login_edit_text, login);
            type(activity, com.nortetia.R.id.auth_password_edit_text, System.getProperty("password", ""));
            click(activity, com.nortetia.R.id.auth_login_btn);
            android.content.Intent opened = null;          // the screen the app opens; the system's permission prompts are passed over
            for (long end = System.currentTimeMillis() + 15000; opened == null && System.currentTimeMillis() < end; settle()) {
                for (android.content.Intent i; opened == null && (i = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity()) != null; )
                    if (i.getComponent() != null) opened = i;
            }
            show(opened == null ? activity : launch(opened), "login");
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String line : screen(activity)) System.out.println(line);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png.getAbsolutePath() + ")");
    }
}
