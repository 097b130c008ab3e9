package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Stand-in for the Cardboard VR toolkit's view (a headset SDK that no registry serves in this
 * form). A plain View, as there is no EGL here: once attached it creates the surface and then runs
 * frames on the UI thread, each one onNewFrame with the head pose, onDrawEye for each eye (left
 * and right in VR mode, one otherwise) and onFinishFrame. The headset's head tracking comes in
 * through setHeadView.
 */
public class CardboardView extends View
{
    public interface StereoRenderer
    {
        void onSurfaceCreated(EGLConfig config);
        void onSurfaceChanged(int width, int height);
        void onNewFrame(HeadTransform headTransform);
        void onDrawEye(EyeTransform eyeTransform);
        void onFinishFrame(Viewport viewport);
        void onRendererShutdown();
    }

    private static final long FRAME_MILLIS = 16;
    private static final float FOV_Y = 90.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HeadTransform headTransform = new HeadTransform();
    private final EyeTransform[] monoEyes = { new EyeTransform(0) };
    private final EyeTransform[] stereoEyes = { new EyeTransform(1), new EyeTransform(2) };
    private final Viewport viewport = new Viewport();

    private StereoRenderer renderer;
    private boolean vrMode;
    private float interpupillaryDistance;

    private final Runnable frame = new Runnable()
    {
        @Override
        public void run()
        {
            renderer.onNewFrame(headTransform);
            for (EyeTransform eye : vrMode ? stereoEyes : monoEyes)
            {
                renderer.onDrawEye(eye);
            }
            renderer.onFinishFrame(viewport);
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public CardboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRenderer(StereoRenderer renderer)
    {
        this.renderer = renderer;
    }

    public void setVRModeEnabled(boolean enabled)
    {
        vrMode = enabled;
    }

    public boolean getVRMode()
    {
        return vrMode;
    }

    /**
     * The app sets its own near and far planes in its projection, so these are not kept.
     */
    public void setZPlanes(float near, float far)
    {
    }

    public void setInterpupillaryDistance(float distance)
    {
        interpupillaryDistance = distance;
    }

    public float getInterpupillaryDistance()
    {
        return interpupillaryDistance;
    }

    public float getFovY()
    {
        return FOV_Y;
    }

    /**
     * Runs the event on the thread that runs the frames, before the next frame.
     */
    public void queueEvent(Runnable event)
    {
        handler.post(event);
    }

    /**
     * The headset's head tracking: the pose that each following frame hands to onNewFrame.
     */
    public void setHeadView(float[] headView)
    {
        headTransform.setHeadView(headView);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                renderer.onSurfaceCreated(null);
                renderer.onSurfaceChanged(getWidth(), getHeight());
                frame.run();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        handler.removeCallbacksAndMessages(null);
        renderer.onRendererShutdown();
        super.onDetachedFromWindow();
    }
}
