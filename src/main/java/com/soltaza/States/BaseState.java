/*
 * Contract for a renderable scene: Create loads resources, Update and Draw take the camera each
 * frame, Destroy releases them, and three members expose integer state codes.
 */
package com.soltaza.States;

import android.app.Activity;

import com.soltaza.GL.Camera;
import com.soltaza.GL.Program;

public interface BaseState {
    public void Create(Activity activity, Program shaderProgram);
    public void Update(Camera camera);
    public void Draw( Camera camera);
    public void Destroy();
    public void OnTrigger(Activity activity);
    public int GetState();
    public boolean changeState();
    public void SetState(int state);

}
