package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lansator.queopPro.ConServicio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in of the Android host, for the start command in README ("Start"); it is not part of the
 * app. Robolectric plays the tablet: this starts the survey service stand-in, points the app at
 * it, starts the launcher activity that the manifest names (MAIN/LAUNCHER) as a device would, and
 * saves the screen it shows to target/pantalla-login.png. Its name keeps it out of `mvn test`:
 *   mvn -B test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class Arranque {

    @Rule
    public ConServicio conServicio = new ConServicio();

    /** The activity the manifest gives to MAIN/LAUNCHER, as a launcher finds it. */
    public static Intent lanzador() {
        Context c = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
        ResolveInfo actividad = c.getPackageManager().resolveActivity(main, 0);
        return main.setClassName(c, actividad.activityInfo.name);
    }

    @Test
    public void arrancar() throws Exception {
        Intent intent = lanzador();
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        File png = new File("target/pantalla-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla inicial (" + intent.getComponent().getShortClassName() + "): " + png.getAbsolutePath());
    }
}
