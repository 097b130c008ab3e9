/*
 * Launches the app the way the launcher would, resolving the launcher activity from the package
 * manager rather than naming it. Photos from the folder in the "photos" system property go into
 * the pictures folder first, and MediaStoreStandIn is registered before launch so the app's
 * queries see them. After a second of main-looper time, the loading view, the current scene and
 * the VR mode are printed.
 */
package com.zalrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.zalrolio.stubs.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start, not a test: Android's launch of the manifest's launcher activity, under Robolectric
 * with the stand-ins of stubs/. It copies the photos of -Dphotos=FOLDER into the device's pictures
 * folder, lets frames run for a second and prints what the app shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An unset property gives the empty path; listFiles returns null when the path names no
        // readable folder, and the loop then copies nothing.
        File[] photos = new File(System.getProperty("photos", "")).listFiles();
        for (File photo : photos == null ? new File[0] : photos)
        {
            // Files.copy without options throws if the name already exists in the pictures folder.
            Files.copy(photo.toPath(), new File(pictures, photo.getName()).toPath());
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed in, so the activity sees the same intent a real launch would
        // give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // One second at the view's 16 ms frame delay runs about 62 frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        boolean loaded = activity.findViewById(R.id.loading_view).getVisibility() == View.GONE;
        Object scene = ReflectionHelpers.getField(activity, "state");
        boolean vrMode = ((CardboardView) activity.findViewById(R.id.cardboard_view)).getVRMode();
        // The count covers every file now in the pictures folder, not only the ones copied.
        System.out.println("Started " + launcher.getName() + " with " + pictures.list().length + " pictures");
        System.out.println("Loading view: " + (loaded ? "gone" : "shown"));
        System.out.println("Scene: " + scene.getClass().getSimpleName());
        System.out.println("VR mode: " + (vrMode ? "on" : "off"));
    }
}
