/*
 * Holds the index list for one run of triangle corners that share a material, and draws it with
 * that material's textures bound. Indices are filled through addIndice before the first Draw.
 */
package com.soltaza.GL.Models;

import android.opengl.GLES20;

import com.soltaza.GL.Program;

import java.nio.IntBuffer;

public class Face {
    private String textureID = "";
    private IntBuffer indices;
    private int size = 0;

    public Face(int size, String textureID){
        this.size = size;
        this.indices = IntBuffer.allocate(size);
        this.textureID = textureID;
    }

    public void addIndice(int indice){
        indices.put(indice);
    }

    public void Draw(Program program, Materials materials){
        // Each addIndice moved the buffer position forward, so it is rewound to make
        // glDrawElements read from the first index.
        if(indices.position() != 0){
            indices.position(0);
        }
        materials.useTexture(program, textureID);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_INT, indices);
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof Face){
            Face temp = (Face) o;
            return indices.equals(temp.indices) && size == temp.size;
        }
        return false;
    }
}
