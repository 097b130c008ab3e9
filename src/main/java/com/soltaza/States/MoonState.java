/*
 * Shows a moon, an earth and a sun as loaded mesh objects and enlarges the earth while the
 * viewer's head is turned toward it. Create must run first, because it builds and places all three
 * objects that Update, Draw and Destroy then use. Update compares the current gaze result with the
 * code stored in currentState and changes the earth's scale only when that code changes. Draw
 * clears the frame, turns the earth and sun a little and renders all three with the shared shader
 * program.
 */
package com.soltaza.States;

import android.app.Activity;
import android.opengl.GLES20;

import com.soltaza.GL.Camera;
import com.soltaza.GL.Models.WaveFrontObject;
import com.soltaza.GL.Program;

public class MoonState implements BaseState {
    private WaveFrontObject moon;
    private WaveFrontObject earth;
    private WaveFrontObject sun;
    private Program shaderProgram;

    /**
     * Starts at -1, the same code as "not looking at the earth", so a first frame without gaze
     * changes nothing.
     */
    private int currentState = -1;

    @Override
    public void Create(Activity activity, Program shaderProgram) {
        moon = new WaveFrontObject();
        earth = new WaveFrontObject();
        sun = new WaveFrontObject();
        this.shaderProgram = shaderProgram;
        moon.Load(activity, "sphere.obj", true);
        earth.Load(activity, "earth.obj", false);
        sun.Load(activity, "sun.obj", false);

        moon.Translate(0,0,0);
        moon.Rotate(0,90,0);
        earth.Translate(-100,50,0);
        sun.Translate(100,50,0);
    }

    @Override
    public void Update(Camera camera) {
        // Only -1 or 1 is ever produced here, from the single gaze test below.
        int newState = -1;

        if (earth.isLookingAtObject(camera.GetHeadViewMatrix()))
            newState = 1;

        // Scaling only on a change of code keeps the 1.25 factor from being applied again on every
        // frame the gaze holds.
        if (newState != currentState) {
            switch (newState) {
                case -1: //not looking at the earth any more
                case 0: //looking at nothing
                    earth.ResetScale();
                    break;
                case 1: //looking at earth
                    earth.Scale(1.25f, 1.25f, 1.25f);
                    break;
            }
            currentState = newState;
        }
    }

    @Override
    public void Draw(Camera camera) {
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // These small rotations are issued on every Draw call, so how fast the earth and sun spin
        // depends on the frame rate.
        earth.Rotate(0, 0.1f, 0);
        sun.Rotate(0, 0.25f, 0);

        moon.Draw(shaderProgram, camera);
        earth.Draw(shaderProgram, camera);
        sun.Draw(shaderProgram, camera);
    }

    @Override
    public void Destroy() {
        // Must follow Create, since the three objects are null until then.
        moon.Dispose();
        earth.Dispose();
        sun.Dispose();
    }

    @Override
    public int GetState() {
        return currentState;
    }

    @Override
    public void SetState(int state) {
        currentState = state;
    }

    @Override
    public void OnTrigger(Activity activity) {
    }

    @Override
    public boolean changeState() {
        return false;
    }
}
