/*
 * Contract for a model loaded from an activity and file, drawn with a program and camera, then
 * disposed.
 */
package com.soltaza.GL;

import android.app.Activity;

public interface Model
{
    void Load(Activity activity, String filename, boolean invertDepth);
    void Draw(Program program, Camera camera);
    void Dispose();
}
