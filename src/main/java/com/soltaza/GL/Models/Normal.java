/*
 * Holds the x, y and z floats of a normal in public, mutable fields.
 */
package com.soltaza.GL.Models;

public class Normal {
    public float x;
    public float y;
    public float z;

    public Normal(float x, float y, float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
