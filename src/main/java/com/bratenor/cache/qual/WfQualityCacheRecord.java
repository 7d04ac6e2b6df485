package com.bratenor.cache.qual;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

/**
 * Holds one BSSID (6 bytes) and NUM_HISTORIC_SCORES one-byte scores. Each score is 0 to 127, or
 * NO_VALUE.
 */
public class WfQualityCacheRecord implements WfUnknownItf
{
    public static final int NUM_HISTORIC_SCORES = 10; // Number of historic scores
    public static final int NUM_TIME_SLICES = 4; // Number of time slices

    /**
     * When stored as a byte, -1 becomes 0xFF. Its high bit is set, so it can never collide with a
     * 7-bit score.
     */
    public static final int NO_VALUE = -1; // indicates that there is no score value

    private byte[] mBssid = new byte[6];
    private byte[] mHistoricScores = new byte[NUM_HISTORIC_SCORES];
    
    private WfQualityCacheRecord() {}
 
	public static WfQualityCacheRecord GetInstance(float removeNoiseBits, byte[] bssid, int bssidOffset, int[] historicScores, int historicScoresLen)
	{
		if (historicScoresLen != NUM_HISTORIC_SCORES)
			throw new IllegalArgumentException("Number of historic scores different than expected"); // also intended to handle the case where historicScoresLen is 0
	
		if (historicScoresLen != historicScores.length)
			throw new IllegalArgumentException("historicScoresLen != historicScores.length");
		
		byte[] normHistoricScores = new byte[NUM_HISTORIC_SCORES]; 
		// go over all historic values and store each of them as a byte after normalize it to the new region (7 bit) and after checking it
		for (int i = 0; i < NUM_HISTORIC_SCORES; i++)
		{
			int origScore = historicScores[i];
			int normScore = NO_VALUE;
			if (origScore != NO_VALUE)
			{
				if (origScore >= 0)
				{
					// The cast truncates. For example, a score of 250 with removeNoiseBits 0.5f
					// gives 125, which fits, while 300 gives 150, which exceeds 127 and throws.
					int iNormScore = (int)(origScore * removeNoiseBits);
					if ((iNormScore & ~0x7f) == 0) // only the lower 7 bits may be set
					{
						normScore = iNormScore;
					}
					else  // in this case the normalized score does not fit in 7 bits
					{ 
						throw new IllegalArgumentException("Normalized score has more than 7 bits. The 8th bit is reserved for 'no value' so this value cannot be stored in a single byte and therefore is illegal"); // don't allow this
					}
				}
				else // negative score -- not allowed
				{ 
					throw new IllegalArgumentException("Negative score not allowed");
				}
			}
			
			// At this point normScore is either in the range 0 to 127 or -1, so the byte cast
			// loses nothing.
			normHistoricScores[i] = (byte)normScore; // cast better be ok
		} // normalization loop to all historic scores 
	
		return GetInstanceFromNormalizedData(bssid, bssidOffset, normHistoricScores, 0, historicScoresLen);
	}
	
	public static WfQualityCacheRecord GetInstanceFromNormalizedData(byte[] bssid, int bssidOffset, byte[] normHistoricScores, int normHistoricScoresOffset, int normHistoricScoresLen)
	{
        WfQualityCacheRecord pr = new WfQualityCacheRecord();
        pr.Construct(bssid, bssidOffset, normHistoricScores, normHistoricScoresOffset, normHistoricScoresLen);
        return pr;
	}

    /**
     * Serialize and Deserialize both reject any len below this value.
     */
    public static int GetSerializationSize()
	{
        // number of bytes required for a serialized record
        return 20;
	}
    
	public static WfQualityCacheRecord Deserialize(byte[] buf, int offset, int len) throws IOException
	{
		if (len < GetSerializationSize())
			throw new IOException("Cannot deserialize prov record: Not enough bytes");
		
		int off = offset;
		// Both arrays refer to the same buffer: the BSSID starts at offset and the scores follow 6
		// bytes later. Construct copies the bytes, so the record does not keep a reference to buf.
		byte[] bssid = buf;
		int bssidOffset = off;
		off += 6;
		byte[] historicScores = buf;
		int historicScoresOffset = off;
		
		// the bssid is followed by the historic scores in the same buffer
		WfQualityCacheRecord pr = 
				GetInstanceFromNormalizedData(bssid, bssidOffset, historicScores, historicScoresOffset, NUM_HISTORIC_SCORES);

		return pr;
	}
	
	/**
	 * Writes the BSSID bytes followed by the score bytes, starting at offset, in the same layout
	 * Deserialize reads.
	 */
	public void Serialize(byte[] buf, int offset, int len) throws IOException
	{
		if (len < GetSerializationSize())
			throw new IOException("Cannot serialize prov record: too little space");
	
		int off = offset;
		int idx = 0;
		for (; idx < 6; idx++)
			buf[off++] = mBssid[idx];
		for (idx = 0; idx < NUM_HISTORIC_SCORES; idx++)
			buf[off++] = mHistoricScores[idx];
	}

	/**
	 * Returns the internal array. Changes made by a caller change this record.
	 */
	public final byte[] GetBssid() { return mBssid; }

	
    public final byte[] GetHistoricScores() { return mHistoricScores; }
    

    private void Construct(byte[] bssidBuffer, int bssidOffset, byte[] historicScores, int historicScoresOffset, int historicScoresLen)
     {
         if (historicScoresLen != NUM_HISTORIC_SCORES)
             throw new IllegalArgumentException("historicScoresLen must be " + NUM_HISTORIC_SCORES + ", but it is " + historicScoresLen);
         // These checks make sure the copy loops below stay within both source arrays.
         if ((historicScores.length - historicScoresOffset) < historicScoresLen)
             throw new IllegalArgumentException("historicScores contains less then historicScoresLen bytes after the offset");
         if ((bssidBuffer.length - bssidOffset) < 6)
             throw new IllegalArgumentException("bssidBuffer contains less than 6 bytes after the offset");

         // copy the BSSID
         for (int i = 0; i < 6; i++)
         {
             mBssid[i] = bssidBuffer[bssidOffset + i];
         }
         // copy over the array of byte for historic values
         for (int i = 0; i < historicScoresLen; i++)
         {
             mHistoricScores[i] = historicScores[historicScoresOffset + i];
         }
     }
}
