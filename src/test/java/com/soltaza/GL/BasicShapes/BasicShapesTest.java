/*
 * Checks the MVP that each basic shape hands to GL against one built by hand. A Camera is fed a
 * head pose, an eye offset and a projection, and each shape then draws through it. The recording
 * shadows capture every uploaded matrix, every indexed draw and every texture upload, in order. A
 * second test checks that the gaze test moves with the shape.
 */
package com.soltaza.GL.BasicShapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.soltaza.GL.Camera;
import com.soltaza.GL.Program;
import com.soltaza.GL.RecordingGL;
import com.zalrolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The shadows replace GLES20 and GLUtils, so the draws run without a GL context and leave a record
 * instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGL.RecordingGLES20.class, RecordingGL.RecordingGLUtils.class})
public class BasicShapesTest
{
    // Returns left × right in a new array, so neither operand is overwritten.
    private static float[] times(float[] left, float[] right)
    {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, left, 0, right, 0);
        return result;
    }

    // Returns an identity matrix translated by (x, y, z); its translation column ends up as (x, y,
    // z).
    private static float[] translation(float x, float y, float z)
    {
        float[] result = new float[16];
        Matrix.setIdentityM(result, 0);
        Matrix.translateM(result, 0, x, y, z);
        return result;
    }

    @Test
    public void eachShapeDrawsProjectionTimesEyeViewTimesItsOwnModel()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Program program = new Program(activity, R.raw.vert_shader, R.raw.frag_shader);
        // The record lists are static, so clearing them here drops earlier tests' calls and
        // anything from building the program.
        RecordingGL.clear();

        float[] head = new float[16];
        Matrix.setLookAtM(head, 0, 0, 0, 0, 1, 0, -1, 0, 1, 0);
        float[] eye = translation(0.5f, 0, 0);
        float[] projection = new float[16];
        // Built with the same arguments as setPerspective below, so the expected and the recorded
        // projections agree.
        Matrix.perspectiveM(projection, 0, 90, 1.5f, 0.1f, 100);
        Camera camera = new Camera();
        camera.SetHeadViewMatrix(head);
        camera.Update();
        camera.Multiply(eye);
        camera.setPerspective(90, 1.5f, 0.1f, 100);

        Tile tile = new Tile();
        tile.LoadTexture(activity, R.drawable.loading);
        tile.Translate(1, 2, 3);
        tile.Rotate(0, 30, 0);
        tile.draw(program, camera);
        Floor floor = new Floor();
        floor.LoadTexture(activity, R.drawable.black_bg);
        floor.Translate(0, -1, 0);
        floor.draw(program, camera);
        Triangle triangle = new Triangle();
        triangle.Translate(1, 0, 0);
        // Runs after the floor has drawn, so only the triangle sees the shift. Translate
        // subtracts, so -0.1 becomes +0.1 in the eye view's translation.
        camera.Translate(-0.1f, 0, 0);
        triangle.draw(program, camera);

        float[] view = times(eye, head);
        float[] tileModel = translation(1, 2, 3);
        Matrix.rotateM(tileModel, 0, 30, 0, 1, 0);
        // Multiplying by a translation on the left adds (0.1, 0, 0) to the view's translation
        // column, because the view's last row is 0 0 0 1. This is the same change Translate makes
        // in place.
        float[] shiftedView = times(translation(0.1f, 0, 0), view);
        assertArrayEquals(times(projection, times(view, tileModel)), RecordingGL.matrices.get(0), 1e-4f);
        assertArrayEquals(times(projection, times(view, translation(0, -1, 0))), RecordingGL.matrices.get(1), 1e-4f);
        // The expected model sits at (1, 0, -6): the triangle's one-unit move along x is added to
        // a start 6 units down -z.
        assertArrayEquals(times(projection, times(shiftedView, translation(1, 0, -6))), RecordingGL.matrices.get(2), 1e-4f);
        // Only the tile and the floor upload textures, and each upload is 8 by 8.
        assertEquals(Arrays.asList("8x8", "8x8"), RecordingGL.uploads);
        // There are three matrices but only two indexed draws, so the triangle's draw records no
        // glDrawElements.
        assertEquals(Arrays.asList(GLES20.GL_TRIANGLES, GLES20.GL_TRIANGLES), RecordingGL.drawModes);
    }

    @Test
    public void theGazeCheckFollowsWhereTheShapeIs()
    {
        // With an identity head pose the gaze runs straight down -z. The triangle in its starting
        // place counts as looked at, and one unit along x takes it out.
        float[] ahead = new float[16];
        Matrix.setIdentityM(ahead, 0);
        Triangle triangle = new Triangle();
        assertTrue(triangle.isLookingAtObject(ahead));
        triangle.Translate(1, 0, 0);
        assertFalse(triangle.isLookingAtObject(ahead));
    }
}
