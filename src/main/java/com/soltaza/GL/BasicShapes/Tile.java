/*
 * Draws a one-unit square tile lying flat at y = -1, centred on the origin, with a single
 * repeating texture. Placement is kept as separate translation and rotation matrices. DrawInstance
 * multiplies them into the model matrix shared with the base class. Drawing runs StartDraw,
 * DrawInstance, EndDraw, and StartDraw caches the attribute and u_mvp handles the other two use.
 * StartDraw does not make the program current, so the caller must call Use first.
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

public class Tile extends GLDrawable
{
	private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
	private ShortBuffer drawListBuffer;
	
    /**
     * Zero until LoadTexture generates a name or SetTexture supplies one; any value below 1 makes
     * LoadTexture generate a new name.
     */
    private int textureID = 0;
    
	// number of coordinates per vertex in this array
	static final int COORDS_PER_VERTEX = 3;
	/**
	 * Corners from -0.5 to 0.5 on x and z, so the tile is one unit wide and rotates about its own
	 * centre.
	 */
	static float[] squareCoords =
	{
		-0.5f, -1.0f, 0.5f,
		-0.5f, -1.0f, -0.5f,
		0.5f, -1.0f, -0.5f,
		0.5f, -1.0f, 0.5f
	};

    /**
     * Coordinates run 0 to 1, so the image covers the tile exactly once.
     */
    static float[] textureCoords =
    {
        0.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f,
        1.0f, 0.0f
    };

	// The order of vertexrendering.
	private short[] drawOrder = { 0, 1, 2, 0, 2, 3 };

	// Set color with red, green, blue and alpha (opacity) values
	float color[] = { 1.0f, 1.0f, 1.0f, 1.0f };
	
	/**
	 * Hides the inherited field, and the constructor points super.modelMatrix at this same array,
	 * so isLookingAtObject sees the product DrawInstance last computed.
	 */
	private float modelMatrix[];
	private float positionMatrix[];
    private float rotationMatrix[];
	
	public Tile()
    {
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
        // (number of coordinate values * 4 bytes per float)
		squareCoords.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vertexBuffer = bb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		vertexBuffer.put(squareCoords);
		// set the buffer to read the first coordinate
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
		
		modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		super.modelMatrix = modelMatrix;
		
		positionMatrix = new float[16];
		Matrix.setIdentityM(positionMatrix, 0);

        rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
	}
	
	public void ResetPosition()
	{
		Matrix.setIdentityM(positionMatrix, 0);
	}
	
	public void Translate(float x, float y, float z)
	{
		Matrix.translateM(positionMatrix, 0, x, y, z);
	}

    public void ResetRotation()
    {
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    public void Rotate(float pitchAngle, float yawAngle, float rollAngle)
    {
        // Post-multiplied in roll, pitch, yaw order, so a vertex turns by yaw first, then pitch,
        // then roll; angles are in degrees and add to earlier calls until ResetRotation.
        Matrix.rotateM(rotationMatrix, 0, rollAngle, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(rotationMatrix, 0, pitchAngle, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, yawAngle, 0.0f, 1.0f, 0.0f);
    }

    public void SetTexture(int textureID)
    {
        this.textureID = textureID;
    }

    public int GetTextureID()
    {
        return textureID;
    }

    public void LoadTexture(Activity activity, int resource)
    {
        if (textureID < 1)
        {
            // Generate texture
            final int[] textureHandle = new int[1];

            GLES20.glGenTextures(1, textureHandle, 0);

            // Keep the generated texture name
            textureID = textureHandle[0];
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        // Set filtering and wrapping
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Load bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels are in GL after the upload, so the Bitmap is released at once.
        bitmap.recycle();
    }

    int modelHandle;
    int projHandle;
    int viewHandle;

    int mPositionHandle;
    int mTexCoordHandle;

	public void StartDraw(Program program, Camera camera)
    {
        // Binds on whichever texture unit is active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        mPositionHandle = program.getAttribute("a_Position");
        mTexCoordHandle = program.getAttribute("a_TexCoord");

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        // DrawInstance uses this handle, so StartDraw must run before it.
        modelHandle = program.getUniform("u_mvp");

        // Prepare the plane data : Vertex coordinates and Texture coordinates
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, vertexBuffer);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        int mColorHandle = program.getUniform("u_Color");
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
    }

    public void DrawInstance(Program program, Camera camera)
    {
        // Position times rotation rotates first, then moves: after Translate(2,0,0) and
        // Rotate(0,90,0) the corner (0.5,-1,0.5) becomes (0.5,-1,-0.5), then (2.5,-1,-0.5).
        Matrix.multiplyMM(modelMatrix, 0, positionMatrix, 0, rotationMatrix, 0);
        camera.Draw(modelMatrix);
        camera.setMVPShaderUniform(modelHandle);

        // Draw the plane
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void EndDraw()
    {
        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Only the attribute arrays are disabled; the texture stays bound.
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }

    public void draw(Program program, Camera camera)
    {
        StartDraw(program, camera);
        DrawInstance(program, camera);
        EndDraw();
    }
}
