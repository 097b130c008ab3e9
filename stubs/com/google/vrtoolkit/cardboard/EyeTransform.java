package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard VR toolkit's per-eye transform. The eye view is identity, since the
 * app shifts each eye itself; getParams().getEye() is 0 for the single view, 1 for the left eye
 * and 2 for the right.
 */
public class EyeTransform
{
    public static class EyeParams
    {
        private final int eye;

        EyeParams(int eye)
        {
            this.eye = eye;
        }

        public int getEye()
        {
            return eye;
        }
    }

    private final float[] eyeView = new float[16];
    private final EyeParams params;

    EyeTransform(int eye)
    {
        Matrix.setIdentityM(eyeView, 0);
        params = new EyeParams(eye);
    }

    public float[] getEyeView()
    {
        return eyeView;
    }

    public EyeParams getParams()
    {
        return params;
    }
}
