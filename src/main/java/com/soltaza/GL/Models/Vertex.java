/*
 * Holds the x, y and z floats of a vertex position in public, mutable fields.
 */
package com.soltaza.GL.Models;

public class Vertex {
    public float x;
    public float y;
    public float z;

    public Vertex(float x, float y, float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
