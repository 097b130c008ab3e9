/*
 * Builds one GLES program from vertex and fragment shaders loaded by resource index, then looks up
 * uniform and attribute locations by name. Construction, the lookups and Use all need a current GL
 * context on the calling thread.
 */
package com.soltaza.GL;

import android.app.Activity;
import android.opengl.GLES20;

import com.soltaza.StaticStuffs;

public class Program
{
    /**
     * -1 until the constructor replaces them with GL names.
     */
    private int programID = -1;
    private int vertShaderID = -1;
    private int fragShaderID = -1;
    
    public Program(Activity activity, int vertShaderIndex, int fragShaderIndex)
    {
    	vertShaderID = StaticStuffs.LoadShader(activity, vertShaderIndex, GLES20.GL_VERTEX_SHADER);
        fragShaderID = StaticStuffs.LoadShader(activity, fragShaderIndex, GLES20.GL_FRAGMENT_SHADER);
        
        programID = GLES20.glCreateProgram();

        GLES20.glAttachShader(programID, vertShaderID);
        GLES20.glAttachShader(programID, fragShaderID);
        // Linking must follow both attaches; the location lookups below need the linked program.
        GLES20.glLinkProgram(programID);
    }
    
    public int getUniform(String uniformName)
    {
    	// Returns -1 for a name that is not an active uniform, and glUniform calls at -1 are
    	// ignored, so a misspelt name leaves the default value without an error.
    	return GLES20.glGetUniformLocation(programID, uniformName);
    }
    
    public int getAttribute(String attributeName)
    {
    	return GLES20.glGetAttribLocation(programID, attributeName);
    }
    
    public void Use()
    {
    	GLES20.glUseProgram(programID);
    }
}
