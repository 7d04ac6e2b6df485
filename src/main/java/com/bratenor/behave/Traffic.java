/*
 * Holds a receive count and a transmit count as a mutable value. Copy, SafeCopy, Add and Subtract
 * change this instance in place and return it, so calls can be chained. ToFile and FromFile store
 * the two counts as 64-bit integers, rx first.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

public class Traffic {
	/**
	 * One instance is shared by every caller; use the copy constructor or SafeCopy to get an
	 * independent instance before changing values.
	 */
	public static Traffic zeroTraffic = new Traffic (0, 0);

	public long mRx;
	public long mTx;
	
	public Traffic (long i_Rx, long i_Tx) { 
		mRx = i_Rx;
		mTx = i_Tx;
	}

	public Traffic () { 
		this.mRx = 0;
		this.mTx = 0;
	}

	public Traffic (Traffic i_Orig) { 
		this.mRx = i_Orig.mRx;
		this.mTx = i_Orig.mTx;
	}
	
	public Traffic Copy (Traffic i_Orig) {
		this.mRx = i_Orig.mRx;
		this.mTx = i_Orig.mTx;
		return this;
	}
		
	/** copies, treating null as zero traffic */
	public Traffic SafeCopy (Traffic i_Orig) {
		// A null source zeroes both counts instead of dereferencing null.
		if (i_Orig == null)
			Copy (new Traffic (0, 0));
		else
			Copy (i_Orig);
		return this;
	}
	
	public Traffic Add (Traffic i_Other) {
		// The argument must be non-null; counts wrap on long overflow.
		this.mRx = mRx + i_Other.mRx;
		this.mTx = mTx + i_Other.mTx;
		return this;
	}
	
	public Traffic Subtract (Traffic i_Other) {
		this.mRx = mRx - i_Other.mRx;
		this.mTx = mTx - i_Other.mTx;
		return this;
	}
	
	public void Zero () {
		this.mRx = 0;
		this.mTx = 0;
	}
	
	public boolean IsZero () {
		return mRx == 0 && mTx == 0;
	}
	
	public void ToFile (WfBinFileWriter o_out) throws IOException {
		o_out.WriteInt64 (mRx);
		o_out.WriteInt64 (mTx);
	}
	
	public void FromFile (WfBinFileReader i_in) throws IOException {
		mRx = i_in.ReadInt64 ();
		mTx	= i_in.ReadInt64 ();
	}
	
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each 64-bit count is folded into 32 bits by XORing its two halves, which keeps the hash
        // consistent with equals, since equals compares both counts.
        result = prime * result + (int) (mRx ^ (mRx >>> 32));
        result = prime * result + (int) (mTx ^ (mTx >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Traffic other = (Traffic) obj;
        if (mRx != other.mRx)
            return false;
        if (mTx != other.mTx)
            return false;
        return true;
    }

}
