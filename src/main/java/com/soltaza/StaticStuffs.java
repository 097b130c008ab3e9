package com.soltaza;

import android.app.Activity;
import android.opengl.GLES20;
import android.util.Log;

import java.util.Scanner;

public class StaticStuffs
{
    private static final String TAG = "StaticStuffs";

    /**
     * Logs a pending GL error under op's name and throws, so a fault stops where it happened.
     */
    public static void CheckGLError(String op)
    {
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR)
        {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Compiles the GLSL in a raw resource as a shader of the given type and returns its id.
     */
    public static int LoadShader(Activity activity, int rawResourceId, int type)
    {
        Scanner inputScanner = new Scanner(activity.getResources().openRawResource(rawResourceId)).useDelimiter("\\A");
        String source = inputScanner.hasNext() ? inputScanner.next() : "";
        inputScanner.close();

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

        if (compiled[0] == 0)
        {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            Log.e(TAG, "Could not compile shader " + rawResourceId + ": " + log);
            throw new RuntimeException("Could not compile shader " + rawResourceId + ": " + log);
        }

        return shader;
    }
}
