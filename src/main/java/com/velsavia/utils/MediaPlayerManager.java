package com.velsavia.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * @Class MediaPlayerManager
 * 
 * A Singleton class that being used from am Activity, can operate between all Activities.
 * 
 * Public Methods:
 * Tools: play(Context, int musicIndex) , playAlone(Context, int musicIndex, Boolean loopPlay) , pause()
 * Other: isMute(), setMute(Boolean mute)
 *
 */
public class MediaPlayerManager {
	
	private static MediaPlayerManager instance = null;
	private static MediaPlayer mediaPlayer;
	private static int LastMusicId = -1;
	private Boolean mute = false;
	
	/**
	 * returns the MediaPlayerManager instance
	 * @return MediaPlayerManager
	 */
	public synchronized static MediaPlayerManager getInstance() {
		   if(instance == null) {
		      instance = new MediaPlayerManager();
		   }
		   return instance;
	}


	/**
	 * Plays the requested sound, stopping the sound currently playing.
	 * Does nothing if the same sound is already playing.
	 * 
	 * @param context Context of the Activity that requested to play sound
	 * @param musicId Integer ID of the sound needed to be played
	 * @param repeat Boolean determining whether the sound needed to be played every time it ends
	 */
	public synchronized void playAlone(final Context context, final int musicId,final Boolean repeat) {
		try {
			Thread mediaThread = new Thread() {
				public void run() {
					try {						
						if (mediaPlayer != null && mediaPlayer.isPlaying() && musicId == LastMusicId)
							return;
					} catch (IllegalStateException e) {

					}

					try {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {			
							mediaPlayer.stop();
						}
					} catch (IllegalStateException e) {

					}

					try {
						LastMusicId = musicId;
						if (mediaPlayer != null)
							mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(context, musicId);

						if (mediaPlayer != null) {
							mediaPlayer.setLooping(repeat );
							if (!mute)
								mediaPlayer.start();
						}
					} catch (Exception e) {

					}
				}
			};
			mediaThread.setDaemon(true);
			mediaThread.start();
		} catch (Exception e) {

		}

	}

	/**
	 * Plays the requested sound once, and releases its player when it ends
	 * 
	 * @param context Context of the Activity that requested to play sound
	 * @param musicId Integer ID of the sound needed to be played
	 */
	public synchronized void play(final Context context,final int musicId) {
		try {
			if (!mute) {
				Thread mediaThread = new Thread() {
					public void run() {
						try {
							MediaPlayer mp = MediaPlayer.create(context, musicId);
							if (mp != null) {
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer player) {
										player.release();
									}
								});
								mp.start();
							}
						} catch (Exception e) {

						}
					}
				};
				mediaThread.setDaemon(true);
				mediaThread.start();
			}
		} catch (Exception e) {}
	}

	/**
	 * Pauses the sound of the last MediaPlayer created
	 */	
	public void pause()
	{
		try {

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {			
				mediaPlayer.pause();
			}
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * @return mute Boolean determining whether any sounds should be played
	 */
	public synchronized Boolean isMute() {
		return mute;
	}

	
	/**
	 * @param mute Boolean determining whether any sounds should be played
	 * If set to true, will invoke pause.
	 * Otherwise, will continue previous sound.
	 */
	public synchronized void setMute(Boolean mute) {
		this.mute = mute;
		if (mute)
			pause();
		else if (LastMusicId != -1) {
			try {
				if (mediaPlayer != null)
					mediaPlayer.start();
			} catch (Exception e) {}
		}
	}

	private MediaPlayerManager() {}
}
