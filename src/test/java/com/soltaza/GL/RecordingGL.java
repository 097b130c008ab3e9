/*
 * Records what reaches GL in tests by shadowing two GLES20 calls and one GLUtils call, each of
 * which only appends to a static list. The tests clear the lists, run draws, then read back the
 * MVPs, the indexed draw modes and counts, and the texture sizes in call order.
 */
package com.soltaza.GL;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test shadows that record what reaches GL: each MVP uploaded, each indexed draw's mode and count,
 * and each texture upload's size.
 */
public class RecordingGL
{
    /**
     * Each entry is a copy, because Camera reuses one mvp array; keeping that array would make
     * every entry equal to the last upload.
     */
    public static final List<float[]> matrices = new ArrayList<>();
    public static final List<Integer> drawCounts = new ArrayList<>();
    public static final List<Integer> drawModes = new ArrayList<>();
    /**
     * Each entry is "WIDTHxHEIGHT", for example "8x8".
     */
    public static final List<String> uploads = new ArrayList<>();

    /**
     * The lists outlive a test, so every test clears them before it starts.
     */
    public static void clear()
    {
        matrices.clear();
        drawCounts.clear();
        drawModes.clear();
        uploads.clear();
    }

    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20
    {
        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset)
        {
            // Only the first matrix is kept, even when count is above 1.
            matrices.add(Arrays.copyOfRange(value, offset, offset + 16));
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices)
        {
            drawCounts.add(count);
            drawModes.add(mode);
        }
    }

    @Implements(GLUtils.class)
    public static class RecordingGLUtils
    {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border)
        {
            // No texture storage is made; the upload is reduced to its size.
            uploads.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }
}
