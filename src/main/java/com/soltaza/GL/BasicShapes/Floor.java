/*
 * Draws a 40 by 40 unit square floor lying flat at y = -1, textured with a diffuse image and, when
 * one is loaded, a normal map on a second texture unit. The constructor builds the vertex,
 * texture-coordinate and index data once into direct buffers. Texture names are kept in two fields
 * by the load methods. Placement comes from a translation matrix that is also the inherited model
 * matrix. Drawing runs StartDraw, DrawInstance and EndDraw in that order, and StartDraw caches the
 * handles the later two steps use.
 */
package com.soltaza.GL.BasicShapes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.soltaza.GL.Camera;
import com.soltaza.GL.GLDrawable;
import com.soltaza.GL.Program;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

// This class draws a floor with a bump map AND a diffuse texture
// The floor's diffuse texture is 5 times aspect
public class Floor extends GLDrawable
{
    /**
     * GLES20 client-side arrays must be direct buffers in native byte order, so all three are
     * built that way in the constructor.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer drawListBuffer;

    /**
     * Zero means no texture name yet: the load methods generate a name only while the value is
     * below 1, and StartDraw uses both units only when both names are positive.
     */
    private int textureID = 0;
    private int bumpMapTextureID = 0;

    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    /**
     * Four corners at y = -1 spanning -20 to 20 on x and z, joined into two triangles by
     * drawOrder.
     */
    static float[] squareCoords =
    {
        -20.0f, -1.0f, 20.0f,
        -20.0f, -1.0f, -20.0f,
        20.0f, -1.0f, -20.0f,
        20.0f, -1.0f, 20.0f
    };

    /**
     * Coordinates run 0 to 5, and with GL_REPEAT set at load time the image tiles 5 times along
     * each edge, so one repeat covers 8 world units (40 / 5).
     */
    static float[] textureCoords =
    {
        0.0f, 0.0f,
        0.0f, 5.0f,
        5.0f, 5.0f,
        5.0f, 0.0f
    };

    // The order of vertexrendering.
    private short[] drawOrder = { 0, 1, 2, 0, 2, 3 };

    // Set color with red, green, blue and alpha (opacity) values
    float color[] = { 1.0f, 1.0f, 1.0f, 1.0f };
    
    private float positionMatrix[];
    
    public Floor()
    {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                squareCoords.length * 4);
        // 12 floats times 4 bytes gives 48 bytes, and native order lets GL read the floats as
        // stored.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        // Rewind so GL reads from the first element rather than from where put stopped.
        vertexBuffer.position(0);

        ByteBuffer tcb = ByteBuffer.allocateDirect(
                textureCoords.length * 4);
        tcb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tcb.asFloatBuffer();
        texCoordBuffer.put(textureCoords);
        texCoordBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of indices * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        positionMatrix = new float[16];
        Matrix.setIdentityM(positionMatrix, 0);
        // Same array, not a copy, so Translate and ResetPosition also move the matrix the base
        // class reads in isLookingAtObject.
        modelMatrix = positionMatrix;
    }

    public void ResetPosition()
    {
        Matrix.setIdentityM(positionMatrix, 0);
    }

    public void Translate(float x, float y, float z)
    {
        // translateM post-multiplies, so calls add up: Translate(0,0,-5) twice moves the floor 10
        // units along -z until ResetPosition.
        Matrix.translateM(positionMatrix, 0, x, y, z);
    }

    public void SetTexture(int textureID)
    {
        this.textureID = textureID;
    }

    public int GetTextureID()
    {
        return textureID;
    }

    public void LoadBumpMapTexture(Activity activity, int resource)
    {
        // Reuses an existing name, so a second call replaces the image in that texture instead of
        // generating another.
        if (bumpMapTextureID < 1)
        {
            // Generate texture
            final int[] textureHandle = new int[1];

            GLES20.glGenTextures(1, textureHandle, 0);

            // Keep the generated texture name
            bumpMapTextureID = textureHandle[0];
        }

        // Binds on whichever unit is active, and needs a current GL context on the calling thread.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bumpMapTextureID);

        // Load bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels are in GL after texImage2D, so the Bitmap memory is released at once.
        bitmap.recycle();

        // The min filter below samples mipmap levels; without them the texture would be
        // incomplete.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    }

    public void LoadTexture(Activity activity, int resource)
    {
        // Same steps as the normal map, for the diffuse texture.
        if (textureID < 1)
        {
            // Generate texture
            final int[] textureHandle = new int[1];

            GLES20.glGenTextures(1, textureHandle, 0);

            // Keep the generated texture name
            textureID = textureHandle[0];
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        // Load bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    }

    int modelHandle;
    int projHandle;
    int viewHandle;

    int mPositionHandle;
    int mTexCoordHandle;

	public void StartDraw(Program program, Camera camera)
    {
        // glUniform writes to the current program, so Use must come before the uniforms below.
        program.Use();

        // With only one texture loaded, only textureID is bound, on the currently active unit, and
        // the sampler uniforms are left as they were.
        if (textureID > 0 && bumpMapTextureID > 0)
        {
            // Set the active texture unit to texture unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            // Bind the texture to this unit.
            int textureLocation = program.getUniform("u_Texture");
            GLES20.glUniform1i(textureLocation, 0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

            // Set the active texture unit to texture unit 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

            // Bind the texture to this unit.
            int bumpLocation = program.getUniform("u_NormalTexture");
            // The sampler receives the unit index 1, not the texture name.
            GLES20.glUniform1i(bumpLocation, 1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, bumpMapTextureID);
        }
        else
        {
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        }

        // Kept in fields because EndDraw disables these same arrays.
        mPositionHandle = program.getAttribute("a_Position");
        mTexCoordHandle = program.getAttribute("a_TexCoord");

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        // DrawInstance writes the matrix through this handle, so StartDraw must run first.
        modelHandle = program.getUniform("u_mvp");

        // Prepare the plane data : Vertex coordinates and Texture coordinates
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, vertexBuffer);
        // Stride 2 floats = 8 bytes; positions above use 3 floats = 12 bytes.
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        int mColorHandle = program.getUniform("u_Color");
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
    }

    public void DrawInstance(Camera camera)
    {
        // Passes the position matrix to the camera before it sets u_mvp at the handle cached in
        // StartDraw.
        camera.Draw(positionMatrix);
        camera.setMVPShaderUniform(modelHandle);

        // Draw the plane
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void EndDraw()
    {
        // Disable textures
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unbinding both units keeps the normal map from staying bound on unit 1 for later draws.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);

        // Leaves unit 0 active so later binds, including the load methods, target unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void draw(Program program, Camera camera)
    {
        // The split also allows one StartDraw, then Translate and DrawInstance per copy, then one
        // EndDraw.
        StartDraw(program, camera);
        DrawInstance(camera);
        EndDraw();
    }
}
