/*
 * Checks the activity's music handling under Robolectric. The first test sends a music player's
 * play-state broadcast and counts the log line it produces, before and after the activity is
 * destroyed. The second calls the handler's previous, pause and next methods and reads the media
 * key events that reach the shadowed AudioManager.
 */
package com.zalrolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicHandlerTest
{
    private long musicLogs()
    {
        // Counts only exact matches of the line built from the broadcast's artist, album and track
        // extras, under the tag "moon".
        return ShadowLog.getLogsForTag("moon").stream().filter(log -> log.msg.equals("music: play Artist / Album / Track")).count();
    }

    @Test
    public void aMusicPlayersBroadcastReachesTheCallbackUntilTheActivityIsDestroyed()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent status = new Intent("com.android.music.playstatechanged").putExtra("command", "play")
                .putExtra("artist", "Artist").putExtra("album", "Album").putExtra("track", "Track");

        controller.get().sendBroadcast(status);
        // Broadcasts are delivered on the main looper, so idling is needed before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, musicLogs());

        controller.destroy();
        // The broadcast goes out through the application context, since the destroyed activity no
        // longer receives; the count staying at 1 shows nothing answered it.
        controller.get().getApplicationContext().sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, musicLogs());
    }

    @Test
    public void mediaKeysGoDownThenUpThroughTheAudioManager()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHandler musicHandler = ReflectionHelpers.getField(activity, "musicHandler");

        musicHandler.PreviousSong(activity);
        musicHandler.PauseSong(activity);
        musicHandler.NextSong(activity);

        List<KeyEvent> events = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        // Each of the three calls sends a key down and then a key up: six events.
        assertEquals(6, events.size());
        for (int i = 0; i < events.size(); i++)
        {
            // Two events per key, so i / 2 picks the code; for example, i = 3 gives codes[1],
            // play/pause, and being odd it must be an up.
            assertEquals(codes[i / 2], events.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, events.get(i).getAction());
        }
    }
}
