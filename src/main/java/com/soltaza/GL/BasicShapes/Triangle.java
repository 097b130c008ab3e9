package com.soltaza.GL.BasicShapes;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.soltaza.GL.Camera;
import com.soltaza.GL.GLDrawable;
import com.soltaza.GL.Program;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Triangle extends GLDrawable
{
    private FloatBuffer vertexBuffer;
    
    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    static float[] triangleCoords =
    {   // in counterclockwise order:
        0.0f, 0.62200844f, 0.0f, // top
        -0.5f, -0.31100425f, 0.0f, // bottom left
        0.5f, -0.31100425f, 0.0f // bottom right
    };
    
    // Set color with red, green, blue and alpha (opacity) values
    float color[] = 
    { 
    	0.63671875f, 
    	0.76953125f, 
    	0.22265625f, 
    	1.0f 
    };
    
    private float positionMatrix[];
    
    public Triangle()
    {
        // initialize vertex Buffer for triangle
        ByteBuffer vbb = ByteBuffer.allocateDirect(
        // (# of coordinate values * 4 bytes per float)
                triangleCoords.length * 4);
        // use the device hardware's native byte order
        vbb.order(ByteOrder.nativeOrder());
        
        // create a floating point buffer from the ByteBuffer
        vertexBuffer = vbb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(triangleCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);
        
        positionMatrix = new float[16];
        Matrix.setIdentityM(positionMatrix, 0);
        modelMatrix = positionMatrix;
        // Starts 6 units down -Z, and later Translate calls add to this offset.
        Translate(0.0f, 0.0f, -6.0f);
    }
    
    public void Translate(float x, float y, float z)
    {
    	Matrix.translateM(positionMatrix, 0, x, y, z);
    }
    
    /**
     * Does not call program.Use, so the caller must make the program current first. The shader
     * needs u_mvp (matched exactly) and u_Color, and only position is sent per vertex.
     */
    public void draw(Program program, Camera camera)
    {
        camera.Draw(positionMatrix);
        
        int mPositionHandle = program.getAttribute("a_Position");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        
        int mvpHandle = program.getUniform("u_mvp");
        camera.setMVPShaderUniform(mvpHandle);
        
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, vertexBuffer);
        
        int mColorHandle = program.getUniform("u_Color");
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        
        // Draws the three vertices as one triangle, with no index buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
        
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
