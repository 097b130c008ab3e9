/*
 * Loads a Wavefront model and a texture file and checks what they send to GL through the recording
 * shadows. The first test reads the parsed materials and vertices by reflection, then counts the
 * indexed draws before and after Dispose. The second checks that a texture read from a file path
 * is clamped to 4096 pixels a side before upload.
 */
package com.soltaza.GL.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltaza.GL.Camera;
import com.soltaza.GL.Program;
import com.soltaza.GL.RecordingGL;
import com.zalrolio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGL.RecordingGLES20.class, RecordingGL.RecordingGLUtils.class})
public class WaveFrontObjectTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The record lists are static and shared across tests, so each test starts from empty.
        RecordingGL.clear();
    }

    @Test
    public void facesAreGroupedByMaterialAndAQuadIsSplitIntoTwoTriangles()
    {
        WaveFrontObject model = new WaveFrontObject();
        model.Load(activity, "two_materials.obj", false);

        // Only the material "Lit" has a diffuse map and a bump map; the other material has
        // neither, so it gets no entry in either map.
        Materials materials = ReflectionHelpers.getField(model, "textures");
        assertEquals(Collections.singleton("Lit"), ReflectionHelpers.<Map<String, Integer>>getField(materials, "map_Kd_textures").keySet());
        assertEquals(Collections.singleton("Lit"), ReflectionHelpers.<Map<String, Integer>>getField(materials, "map_bump_textures").keySet());

        Program program = new Program(activity, R.raw.vert_shader, R.raw.frag_shader);
        model.Draw(program, new Camera());
        // Each material group draws as one indexed call of 6 indices, which is two triangles per
        // group.
        assertEquals(Arrays.asList(6, 6), RecordingGL.drawCounts);
        // The quad 1 2 4 3 becomes the triangles 1 2 4 and 1 4 3.
        assertEquals(Arrays.asList(0f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f),
                ReflectionHelpers.<List<Float>>getField(model, "outputVertices").subList(18, 36));
        // A single MVP upload serves both material groups.
        assertEquals(1, RecordingGL.matrices.size());

        model.Dispose();
        RecordingGL.clear();
        model.Draw(program, new Camera());
        // After Dispose, Draw issues no indexed draws at all.
        assertEquals(Collections.emptyList(), RecordingGL.drawCounts);
    }

    @Test
    public void aTextureFromAFilePathIsClampedTo4096ASide() throws Exception
    {
        File wide = new File(activity.getCacheDir(), "wide.png");
        // At 4100 pixels wide the image is 4 over the limit; it is 2 pixels high, well under.
        ImageIO.write(new BufferedImage(4100, 2, BufferedImage.TYPE_INT_RGB), "png", wide);

        assertTrue(new Materials().LoadTexture(activity, wide.getAbsolutePath(), false) > 0);
        // The width is clamped from 4100 to 4096 and the height of 2 is unchanged.
        assertEquals(Arrays.asList("4096x2"), RecordingGL.uploads);
    }
}
