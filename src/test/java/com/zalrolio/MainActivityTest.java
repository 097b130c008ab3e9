/*
 * Drives the app's main activity through the CardboardView under Robolectric, steering it with a
 * head pose and the trigger and reading what reaches GL through the recording shadows. Frames run
 * only while the test idles the main looper, 16 ms each, so the helpers that start the app or
 * change the pose then run frames. Photos are written into the public pictures folder, some with a
 * panorama XMP segment, and MediaStoreStandIn is registered so the app can query them. Scene state
 * is read by reflection from private fields: the current state, its models and its photo list.
 */
package com.zalrolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.soltaza.GL.RecordingGL;
import com.soltaza.States.MoonState;
import com.soltaza.States.PhotosphereState;
import com.zalrolio.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGL.RecordingGLES20.class, RecordingGL.RecordingGLUtils.class})
public class MainActivityTest
{
    private File pictures;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // Photos made by photo() go here, so the app's media query can list them.
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Registered under MediaStore's authority, so the app's MediaStore queries reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        RecordingGL.clear();
        // Animations then advance the clock only as the frames do.
        ShadowChoreographer.setPaused(true);
    }

    private void start()
    {
        // setup attaches the CardboardView, whose attach posts surface creation and the first
        // frame; frames(1) then runs them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(1);
    }

    private void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            // Each 16 ms step matches the view's frame delay, so each step runs one posted frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void look(float x, float y, float z)
    {
        float[] pose = new float[16];
        // The head looks from the origin toward (x, y, z), with y up.
        Matrix.setLookAtM(pose, 0, 0, 0, 0, x, y, z, 0, 1, 0);
        ((CardboardView) activity.findViewById(R.id.cardboard_view)).setHeadView(pose);
        // Two frames run under the new pose.
        frames(2);
    }

    private void trigger()
    {
        // The trigger is called directly, and idle then runs any work it posted to the main
        // looper.
        activity.onCardboardTrigger();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object scene()
    {
        // The activity's current scene is held in its private "state" field.
        return ReflectionHelpers.getField(activity, "state");
    }

    private static <T> T field(Object owner, String name)
    {
        return ReflectionHelpers.getField(owner, name);
    }

    private void openPhotospheres()
    {
        // (-100, 50, 0) is about 26.6° above the -x axis; the earth tests treat this as looking at
        // the earth.
        look(-100, 50, 0);
        trigger();
        // Looking straight ahead again after switching scenes.
        look(0, 0, -1);
    }

    /** A JPEG with, unless gpano is null, an XMP segment holding those GPano attributes. */
    private File photo(String name, String gpano) throws Exception
    {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // The first two bytes are the JPEG start-of-image marker; the XMP segment must come
            // right after them.
            out.write(image, 0, 2);
            if (gpano != null)
            {
                byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x='adobe:ns:meta/'>"
                        + "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'><rdf:Description rdf:about=''"
                        + " xmlns:GPano='http://ns.google.com/photos/1.0/panorama/' " + gpano + "/></rdf:RDF></x:xmpmeta>")
                        .getBytes(StandardCharsets.UTF_8);
                // An APP1 marker (FF E1), then a big-endian length that counts its own two bytes.
                // For a 300-byte XMP the length is 302, written as 0x01 then 0x2E; the byte casts
                // keep only the low 8 bits.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
                out.write(xmp);
            }
            // The rest of the JPEG follows unchanged after the inserted segment.
            out.write(image, 2, image.length - 2);
        }
        return file;
    }

    private File pano(String name, int fullWidth, int fullHeight) throws Exception
    {
        // The cropped area is always 10 by 5, while the full panorama size varies; the image
        // itself stays 16 by 8.
        return photo(name, "GPano:UsePanoramaViewer='True' GPano:CroppedAreaImageWidthPixels='10'"
                + " GPano:CroppedAreaImageHeightPixels='5' GPano:FullPanoWidthPixels='" + fullWidth
                + "' GPano:FullPanoHeightPixels='" + fullHeight + "'");
    }

    private String lastUpload()
    {
        // The most recent texture upload, as "WIDTHxHEIGHT".
        return RecordingGL.uploads.get(RecordingGL.uploads.size() - 1);
    }

    @Test
    public void startShowsTheMoonSceneWithItsModelsAndRunsFrames()
    {
        start();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertTrue(scene() instanceof MoonState);
        for (String model : new String[] {"moon", "earth", "sun"})
        {
            // Each of the three model fields has parsed faces, so every model loaded.
            assertFalse(model, ReflectionHelpers.<List<?>>getField(field(scene(), model), "faces").isEmpty());
        }
        RecordingGL.clear();
        frames(1);
        // In single view, one frame uploads one MVP per model: three.
        assertEquals(3, RecordingGL.matrices.size());
    }

    @Test
    public void gazeAtTheEarthScalesItAndLookingAwayResetsIt()
    {
        start();
        Object earth = field(scene(), "earth");
        float[] scale = field(earth, "scaleMatrix");
        float[] rotation = field(earth, "rotationMatrix");

        // (-100, 55, 0) is about 28.8° above -x, which counts as looking at the earth, and the x
        // scale becomes 1.25.
        look(-100, 55, 0);
        assertEquals(1.25f, scale[0], 1e-6f);

        // rotationMatrix is read by reference, so a clone is needed to see whether one more frame
        // changes it.
        float[] before = rotation.clone();
        frames(1);
        assertFalse("the earth spins on every draw", Arrays.equals(before, rotation));

        // (-100, 75, 0) is about 36.9° above -x, off the earth, and the scale returns to 1.0.
        look(-100, 75, 0);
        assertEquals(1.0f, scale[0], 1e-6f);
    }

    @Test
    public void vrModeDrawsEachEyeShiftedAndTurnsOffWhenRemoved()
    {
        start();
        // An extra frame before clearing, so the baseline comes from a frame after the first.
        frames(1);
        RecordingGL.clear();
        frames(1);
        float[] moonMono = RecordingGL.matrices.get(0);

        activity.onInsertedIntoCardboard(null);
        RecordingGL.clear();
        frames(1);
        // Two eyes times three models gives six matrices; 0 and 3 are each eye's first draw.
        assertEquals(6, RecordingGL.matrices.size());
        float[] left = RecordingGL.matrices.get(0);
        float[] right = RecordingGL.matrices.get(3);
        // The CardboardView hands both eyes an identity eye view, so this difference in
        // translation x comes from the app's own eye shift.
        assertTrue(right[12] < left[12]);
        assertFalse(Arrays.equals(moonMono, left));

        activity.onRemovedFromCardboard();
        RecordingGL.clear();
        frames(1);
        assertEquals(3, RecordingGL.matrices.size());
        // With VR off, the first matrix matches the single-view baseline again.
        assertArrayEquals(moonMono, RecordingGL.matrices.get(0), 1e-6f);
    }

    @Test
    public void aTapWhileLookingAtTheEarthOpensThePhotospheres() throws Exception
    {
        pano("pano.jpg", 16, 8);
        start();
        Object moon = scene();
        // A single ACTION_UP at (0, 0) is enough to act as a tap.
        MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);

        look(0, 0, -1);
        activity.dispatchTouchEvent(tap);
        frames(1);
        // A tap while looking straight ahead leaves the same scene object in place.
        assertSame(moon, scene());

        look(-100, 50, 0);
        activity.dispatchTouchEvent(tap);
        frames(1);
        assertTrue(scene() instanceof PhotosphereState);
        // After one frame in the new scene, the fader is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fader).getVisibility());
    }

    @Test
    public void photospheresAreTheImagesWithPanoramaXmpCroppedToTheFullSize() throws Exception
    {
        File pano = pano("a.jpg", 12, 6);
        photo("b.jpg", null);
        start();
        openPhotospheres();

        List<PhotoInfo> photos = field(scene(), "photos");
        // b.jpg has no panorama XMP, so it is left out and only a.jpg is listed.
        assertEquals(1, photos.size());
        PhotoInfo info = photos.get(0);
        assertEquals(pano.getAbsolutePath(), info.location);
        // width and height come from the cropped area (10 by 5), and maxWidth and maxHeight from
        // the full panorama (12 by 6).
        assertEquals(10, info.width);
        assertEquals(5, info.height);
        assertEquals(12, info.maxWidth);
        assertEquals(6, info.maxHeight);
        // The texture is uploaded at the full panorama size, 12 by 6, not at the 16 by 8 of the
        // file.
        assertEquals("12x6", lastUpload());
    }

    @Test
    public void aTriggerGoesToTheNextPhotosphereAndWrapsToTheFirst() throws Exception
    {
        pano("a.jpg", 12, 6);
        pano("b.jpg", 8, 4);
        start();
        openPhotospheres();

        trigger();
        // The first trigger moves to index 1 and uploads b.jpg's 8 by 4.
        assertEquals(1, (int) field(scene(), "currentPhotoIndex"));
        assertEquals("8x4", lastUpload());

        trigger();
        // The next trigger wraps from the last index back to 0 and uploads a.jpg again.
        assertEquals(0, (int) field(scene(), "currentPhotoIndex"));
        assertEquals("12x6", lastUpload());
    }

    @Test
    public void lookingUpAndATriggerGoBackToTheMoon() throws Exception
    {
        pano("a.jpg", 12, 6);
        start();
        openPhotospheres();
        assertTrue(scene() instanceof PhotosphereState);

        // (0, 10, -1) is about 84.3° up, so the head is almost straight up.
        look(0, 10, -1);
        trigger();
        assertTrue(scene() instanceof MoonState);
    }

    @Test
    public void withoutPhotospheresTheSceneGoesBackByItself()
    {
        start();
        look(-100, 50, 0);
        trigger();
        assertTrue(scene() instanceof PhotosphereState);

        // With no photos listed, three frames are enough for the scene to return to the moon
        // without a trigger.
        frames(3);
        assertTrue(scene() instanceof MoonState);
    }
}
