/*
 * Holds the u and v floats of a texture coordinate in public, mutable fields.
 */
package com.soltaza.GL.Models;

public class TextureCoordinate {
    public float u;
    public float v;

    public TextureCoordinate(float u, float v){
        this.u = u;
        this.v = v;
    }
}
