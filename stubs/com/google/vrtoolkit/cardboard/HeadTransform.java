package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard VR toolkit's head pose: the 4x4 head view that CardboardView's
 * setHeadView gives it, identity until then.
 */
public class HeadTransform
{
    private final float[] headView = new float[16];

    HeadTransform()
    {
        Matrix.setIdentityM(headView, 0);
    }

    void setHeadView(float[] pose)
    {
        System.arraycopy(pose, 0, headView, 0, 16);
    }

    public void getHeadView(float[] out, int offset)
    {
        System.arraycopy(headView, 0, out, offset, 16);
    }
}
