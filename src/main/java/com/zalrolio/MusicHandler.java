/*
 * Listens for music metadata broadcasts, stores the command, artist, album and track extras, and
 * reports them to a callback. It also sends previous, play/pause and next media key presses
 * through the AudioManager. Each field is written and read through synchronized accessors, so
 * readers on other threads see each value whole.
 */
package com.zalrolio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MusicHandler extends BroadcastReceiver
{
	/**
	 * Placeholders until the first broadcast; onReceive overwrites them with null when an extra is
	 * missing.
	 */
	private String currentCommand = "stopped";
	private String artist="none";
	private String album="none";
	private String track="none";
	
	private MusicHandlerCallback callback;
	private AudioManager audioManager;
	
	/**
	 * Leaves callback and audioManager null, so onReceive and the song methods need the
	 * two-argument constructor.
	 */
	public MusicHandler()
	{
		
	}
	
	public MusicHandler(Activity activity, MusicHandlerCallback callbackIn)
	{
		callback = callbackIn;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        setCurrentCommand(intent.getStringExtra("command"));
        setArtist(intent.getStringExtra("artist"));
        setAlbum(intent.getStringExtra("album"));
        setTrack(intent.getStringExtra("track"));
        // The callback gets the stored values read back through the getters.
        callback.songStatusChanged(getCurrentCommand(), getArtist(), getAlbum(), getTrack());
	}
	
	public void PreviousSong(Activity activity)
	{
		// The down event is stamped 1 ms in the past and the up event 1 ms later, e.g. uptime 5000
		// gives down at 4999 and up at 5000, making one full press.
		long eventtime = SystemClock.uptimeMillis() - 1;
		KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		audioManager.dispatchMediaKeyEvent(downEvent);
		
		eventtime++;
		KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		audioManager.dispatchMediaKeyEvent(upEvent);
	}
	
	public void PauseSong(Activity activity)
	{
		long eventtime = SystemClock.uptimeMillis() - 1;
		KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
		audioManager.dispatchMediaKeyEvent(downEvent);
		
		eventtime++;
		KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
		audioManager.dispatchMediaKeyEvent(upEvent);
	}
	
	public void NextSong(Activity activity)
	{
		long eventtime = SystemClock.uptimeMillis() - 1;
		KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		audioManager.dispatchMediaKeyEvent(downEvent);
		
		eventtime++;
		KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		audioManager.dispatchMediaKeyEvent(upEvent);
	}

	synchronized public String getCurrentCommand()
	{
		return currentCommand;
	}


	synchronized private void setCurrentCommand(String currentCommand)
	{
		this.currentCommand = currentCommand;
	}


	synchronized public String getArtist()
	{
		return artist;
	}


	synchronized private void setArtist(String artist)
	{
		this.artist = artist;
	}


	synchronized public String getAlbum()
	{
		return album;
	}


	synchronized private void setAlbum(String album)
	{
		this.album = album;
	}


	synchronized public String getTrack()
	{
		return track;
	}


	synchronized private void setTrack(String track)
	{
		this.track = track;
	}
}
