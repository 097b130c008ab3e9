package com.soltaza.GL;

import android.opengl.Matrix;

public class GLDrawable
{
    protected float[] scaleMatrix;
    protected float[] positionMatrix;
    protected float[] rotationMatrix;
    protected float[] modelMatrix;


    // Limits are in radians for direct comparison with atan2 results.
    private static final float PITCH_LIMIT = 0.12f;
    private static final float YAW_LIMIT = 0.12f;
	/**
	 * Returns true only if the object's origin is within 0.12 rad (about 6.9°) of straight ahead,
	 * both vertically and sideways. Example: at (1, 0, -5) in eye space, yaw is atan2(1, 5) ≈
	 * 0.197, so the result is false.
	 */
	public boolean isLookingAtObject(float[] headView)
    {
        // Convert object space to camera space.
        // let's assume our object is at 0,0,0 since we're logically drawing them where they belong
        float[] initVec = {0, 0, 0, 1.0f};
        float[] objPositionVec = new float[4];
        float[] mModelView = new float[16];

        Matrix.setIdentityM(mModelView, 0);
        Matrix.multiplyMM(mModelView, 0, headView, 0, modelMatrix, 0);
        Matrix.multiplyMV(objPositionVec, 0, mModelView, 0, initVec, 0);

        // Eye space looks down -Z, so an object ahead has negative z. For an object behind the
        // camera, atan2 returns near ±π and the check fails.
        float pitch = (float) Math.atan2(objPositionVec[1], -objPositionVec[2]);
        float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);

        return Math.abs(pitch) < PITCH_LIMIT && Math.abs(yaw) < YAW_LIMIT;
    }
}
