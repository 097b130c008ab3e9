/*
 * Receives the song command and metadata reported by the music receiver.
 */
package com.zalrolio;

public interface MusicHandlerCallback
{
	public void songStatusChanged(String cmd, String artist, String album, String track); 
}
