/*
 * Runs a Cardboard stereo renderer that draws one scene state at a time and swaps between a moon
 * scene and a photosphere scene. onCreate sets up the view, the fader animations and a music
 * broadcast receiver. onSurfaceCreated builds the camera, the shader program and the first state
 * on the GL thread, then hides the loading view. Drawing, updating and head tracking all wait
 * until that view is hidden. Taps and Cardboard triggers either queue a state swap onto the GL
 * thread or pass the trigger to the current state, so the state field is replaced on the thread
 * that draws it.
 */
package com.zalrolio;

import android.app.Activity;
import android.content.IntentFilter;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltaza.GL.Camera;
import com.soltaza.GL.Program;
import com.soltaza.States.BaseState;
import com.soltaza.States.MoonState;
import com.soltaza.States.PhotosphereState;
import com.soltaza.StaticStuffs;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.EyeTransform;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public class MainActivity extends CardboardActivity implements CardboardView.StereoRenderer, MusicHandlerCallback
{
	private RelativeLayout loading_view;
	private ProgressBar progress_bar;
	
	/**
	 * Set while the phone is in a Cardboard viewer; onDrawEye then uses half the view width for
	 * the aspect ratio.
	 */
	private boolean vrMode = false;
	
	private CardboardView cardboardView;
	private Camera camera;
	/**
	 * Sixteen-float matrix handed to the camera in onSurfaceCreated and refilled in place by
	 * onNewFrame each frame before camera.Update().
	 */
	private float[] headView;
	private MusicHandler musicHandler;

	/**
	 * Starts as the moon scene; when its GetState value is positive, updateState swaps it for
	 * another scene.
	 */
	private BaseState state = new MoonState();
	private Program shaderProgramDefault;
	
	/**
	 * Raises the fader from transparent to opaque to cover the scene, and fadeInAnimation runs the
	 * reverse; each lasts 1000 ms once onCreate sets durations.
	 */
	private AlphaAnimation fadeOutAnimation = new AlphaAnimation(0.0f, 1.0f);
	private AlphaAnimation fadeInAnimation = new AlphaAnimation(1.0f, 0.0f);
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        
        headView = new float[16];
        
        loading_view = findViewById(R.id.loading_view);
        progress_bar = findViewById(R.id.loading_progressBar);
        
        cardboardView = findViewById(R.id.cardboard_view);
        cardboardView.setHapticFeedbackEnabled(true);
        cardboardView.setRenderer(this);
        cardboardView.setVRModeEnabled(false);
        // These planes are set on the view, but onDrawEye sets its own perspective with a 0.01
        // near plane each eye.
        cardboardView.setZPlanes(0.1f, 10000.0f);
        cardboardView.setInterpupillaryDistance(.1254f);
        
        setCardboardView(cardboardView);
        
        fadeOutAnimation.setDuration(1000);
        fadeInAnimation.setDuration(1000);
        
        // Fades the fader away and hides it, so the first frame shows the loading view uncovered.
        FadeIn();

        musicHandler = new MusicHandler(this, this);
        IntentFilter musicFilter = new IntentFilter("com.android.music.metachanged");
        musicFilter.addAction("com.android.music.playstatechanged");
        // Registered here and unregistered in onDestroy; leaving it registered past destruction
        // would leak the receiver.
        registerReceiver(musicHandler, musicFilter);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(musicHandler);
        super.onDestroy();
    }

    @Override
    public void songStatusChanged(String cmd, String artist, String album, String track)
    {
        Log.i("moon", "music: " + cmd + " " + artist + " / " + album + " / " + track);
    }
    
    @Override
	public void onCardboardTrigger()
	{
        // A pending scene swap takes priority; only when none is requested does the trigger reach
        // the current state.
        if(!updateState())
        {
        	updateTrigger();
        }
	}
	
	public void FadeOut()
	{
		findViewById(R.id.fader).setVisibility(View.VISIBLE);
		findViewById(R.id.fader).startAnimation(fadeOutAnimation);
	}
	
	public void FadeIn()
	{
		findViewById(R.id.fader).startAnimation(fadeInAnimation);
		findViewById(R.id.fader).setVisibility(View.GONE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			// Only the release of a touch counts, and returning true consumes it so the superclass
			// does not see it.
			case MotionEvent.ACTION_UP:
				if(!updateState())
				{
					updateTrigger();
				}
				return true;
				
			default:
				return super.onTouchEvent(event);
		}
	}
	
	@Override
	public void onSurfaceCreated(EGLConfig config)
	{
		progress_bar.incrementProgressBy(1);

		camera = new Camera();
		camera.SetHeadViewMatrix(headView);
		
		shaderProgramDefault = new Program(this, R.raw.vert_shader,	R.raw.frag_shader);
		
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// Needs the program built just above, since the state draws with the shared shader program
		// passed in.
		state.Create(this, shaderProgramDefault);
		
		StaticStuffs.CheckGLError("onSurfaceCreated");
		
		// Views may only be changed on the UI thread; hiding loading_view here is what lets
		// onDrawEye, onFinishFrame and onNewFrame start working.
		runOnUiThread(new Runnable()
        {
            public void run()
            {
            	loading_view.setVisibility(View.GONE);
            }
        });
	}

	@Override
	public void onDrawEye(EyeTransform eye)
	{
		if(loading_view.getVisibility() == View.GONE)
		{
			camera.Multiply(eye.getEyeView());
			// Aspect ratio from view size, e.g. 1920x1080 gives 1920/1080 ≈ 1.78 normally and
			// 960/1080 ≈ 0.89 in VR mode, where each eye gets half the width.
			camera.setPerspective(cardboardView.getFovY(), (vrMode ? (float)cardboardView.getWidth()/2.0f : (float)cardboardView.getWidth())/(float)cardboardView.getHeight(), 0.01f, 10000.0f);
			
			// Shift the camera for the eye being drawn (1 = left, 2 = right)
			if(eye.getParams().getEye() == 1)
			{
				// Each eye moves by the full interpupillary distance set in onCreate, so the left
				// eye shifts −0.1254 on x and the right +0.1254.
				camera.Translate(-cardboardView.getInterpupillaryDistance(), 0.0f, 0.0f);
			}
			else if(eye.getParams().getEye() == 2)
			{
				camera.Translate(cardboardView.getInterpupillaryDistance(), 0.0f, 0.0f);
			}
			
			state.Draw(camera);
			
			// Undo the eye shift
			if(eye.getParams().getEye() == 1)
			{
				camera.Translate(cardboardView.getInterpupillaryDistance(), 0.0f, 0.0f);
			}
			else if(eye.getParams().getEye() == 2)
			{
				camera.Translate(-cardboardView.getInterpupillaryDistance(), 0.0f, 0.0f);
			}
			StaticStuffs.CheckGLError("onDrawEye");
		}
	}

	@Override
	public void onFinishFrame(Viewport viewport)
	{
		if(loading_view.getVisibility() == View.GONE)
		{
			// Runs once per frame after both eyes have been drawn.
			state.Update(camera);
		}
	}

	@Override
	public void onNewFrame(HeadTransform headTransform)
	{
		// Polled every frame before the loading check, so a state can request its own swap without
		// a tap.
		if(state.changeState())
			updateState();
		
		if(loading_view.getVisibility() == View.GONE)
		{
			shaderProgramDefault.Use();
			
			// Copies the latest head pose into headView before the camera recomputes from it.
			headTransform.getHeadView(headView, 0);
			camera.Update();
		}
	}

	@Override
	public void onRendererShutdown() {}

	@Override
	public void onSurfaceChanged(int width, int height) {}
	
	@Override
	public void onInsertedIntoCardboard(CardboardDeviceParams params)
	{
		vrMode = true;
		cardboardView.setVRModeEnabled(vrMode);
	}

	@Override
	public void onRemovedFromCardboard()
	{
		vrMode = false;
		cardboardView.setVRModeEnabled(vrMode);
	}
	
	public void updateTrigger()
	{
		// Held in a final local so the anonymous runnable can pass the activity to the state.
		final Activity activity = this;
		
		// Runs the trigger on the GL thread, the same thread that draws and updates state.
		cardboardView.queueEvent( new Runnable()
		{
			@Override
			public void run()
			{
				state.OnTrigger(activity);
			}
		});
	}
	
	/**
	 * Returns true when the current state requests a swap (GetState above zero) and the swap is
	 * queued, false otherwise; the swap itself happens later on the GL thread.
	 */
	public boolean updateState()
	{
		final Activity activity = this;
		
		if(state.GetState() > 0)
		{
			cardboardView.queueEvent( new Runnable()
			{
				@Override
				public void run()
				{
					// 1 switches to the photosphere, 2 back to the moon
					switch(state.GetState())
					{
						case 1:
						{
							// Fader calls touch views, so they are posted to the UI thread while
							// the scene rebuild stays on the GL thread.
							runOnUiThread(new Runnable()
					        {
					            public void run()
					            {
					            	FadeOut();
					            }
					        });
							
							// The old state is marked -1, torn down and replaced, and the new one
							// reuses the shared shader program.
							state.SetState(-1);
							state.Destroy();
							state = new PhotosphereState();
							state.Create(activity, shaderProgramDefault);
							
							runOnUiThread(new Runnable()
					        {
					            public void run()
					            {
					            	FadeIn();
					            }
					        });
							
							break;
						}
						
						case 2:
						{
							runOnUiThread(new Runnable()
					        {
					            public void run()
					            {
					            	FadeOut();
					            }
					        });
							
							state.SetState(-1);
							state.Destroy();
							state = new MoonState();
							state.Create(activity, shaderProgramDefault);
							
							runOnUiThread(new Runnable()
					        {
					            public void run()
					            {
					            	FadeIn();
					            }
					        });
							
							break;
						}
						
						default:
						{
							break;
						}
					}
				}
			});
			
			return true;
		}
		
		return false;
	}
}
