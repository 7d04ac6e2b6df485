package com.bratenor.wefi.sound;

/**
 * An interface that is used to interact with the SoundManager
 */
public interface SoundManagerItf 
{
	/**
	 * Play the specified sound
	 * @param sound the sound that should be played
	 */
	void play(SoundManager.Sound sound);
	
	/**
	 * Release all sound resources 
	 */
	void release();
}
