package com.soltaza.GL;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Holds the frame's head pose, the view of the eye being drawn and the projection. Draw gives
 * projection x eye view x model, which setMVPShaderUniform uploads.
 */
public class Camera
{
    private float[] headView;
    private float[] view = new float[16];
    private float[] eyeView = new float[16];
    private float[] projection = new float[16];
    private float[] modelView = new float[16];
    private float[] mvp = new float[16];

    public Camera()
    {
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(eyeView, 0);
        Matrix.setIdentityM(projection, 0);
    }

    /**
     * Keeps the array itself, so a pose written into it in place is read by the next Update.
     */
    public void SetHeadViewMatrix(float[] headView)
    {
        this.headView = headView;
    }

    public float[] GetHeadViewMatrix()
    {
        return headView;
    }

    /**
     * Reads this frame's head pose into the view.
     */
    public void Update()
    {
        System.arraycopy(headView, 0, view, 0, 16);
    }

    /**
     * Starts the eye's view again from the frame's head pose: eye matrix x view.
     */
    public void Multiply(float[] eyeMatrix)
    {
        Matrix.multiplyMM(eyeView, 0, eyeMatrix, 0, view, 0);
    }

    public void setPerspective(float fovY, float aspect, float near, float far)
    {
        Matrix.perspectiveM(projection, 0, fovY, aspect, near, far);
    }

    /**
     * Moves the eye by (x, y, z) in its own space, which moves the scene by the opposite. The
     * view is affine, so this only changes its translation.
     */
    public void Translate(float x, float y, float z)
    {
        eyeView[12] -= x;
        eyeView[13] -= y;
        eyeView[14] -= z;
    }

    public void Draw(float[] modelMatrix)
    {
        Matrix.multiplyMM(modelView, 0, eyeView, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
    }

    public void setMVPShaderUniform(int mvpHandle)
    {
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
    }
}
