package com.bratenor.wefi.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.ui.base.R;

public class SoundManager implements SoundManagerItf 
{
	/**
	 * An enum containing the sounds supported 
	 */
	public enum Sound
	{
		CONNECTION(R.raw.connect_sound),
		MAPPING(R.raw.mapping_woohoo_sound);
		
		/**
		 * Enum constants are shared, so a second SoundManager overwrites these ids with its own
		 * pool's ids.
		 */
		private int soundId;
		private int resourceId;
		
		private Sound (int rsc)
		{
			resourceId = rsc;
		}
	}
	
	/**
	 * Maximum number of concurrent streams supported by the SoundPool 
	 */
	private final static int MAX_STREAMS = 2;
	
	/**
	 * The sample-rate converter quality, currently has no effect 
	 */
	private final static int SRC_QUALITY = 0;
	
	/**
	 * The audio stream type used for the sounds 
	 */
	private final static int AUDIO_STREAM = AudioManager.STREAM_NOTIFICATION;
	
	/**
	 * Default volume of sound 
	 */
	private final static int DEFAULT_VOLUME = 1;
	
	/**
	 * Default priority for sound events 
	 */
	private final static int DEFAULT_PRIORITY = 1;
	
	/**
	 * The SoundPool instance 
	 */
	private SoundPool m_pool;
	
	/**
	 * Constructor that initializes the SoundPool instance and loads the required resources 
	 */
	public SoundManager()
	{
		//create a soundpool
		m_pool = new SoundPool(MAX_STREAMS, AUDIO_STREAM, SRC_QUALITY);
		if(null != m_pool)
		{
			Sound[] currSounds  = Sound.values();		
			for(Sound curr : currSounds )
			{
				// SoundPool loads asynchronously, so a play() right after construction may be
				// silent until loading finishes.
				curr.soundId = m_pool.load(SingleWeFiApp.getInstance().App(), curr.resourceId, DEFAULT_PRIORITY);
			}
		}
	}
	
	@Override
	public void play(Sound sound)
	{
		// Both channels at volume 1, loop count 0 (play once), and DEFAULT_VOLUME reused as rate 1
		// (normal speed).
		m_pool.play(sound.soundId, DEFAULT_VOLUME, DEFAULT_VOLUME, DEFAULT_PRIORITY, 0, DEFAULT_VOLUME);				
	}

	@Override
	public void release() 
	{
		// The pool is nulled after release, so play() must not be called afterwards or it throws
		// NullPointerException.
		m_pool.release();
		m_pool = null;		
	}
}
