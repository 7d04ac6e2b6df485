/*
 * Traffic sample extended with public link state. The protected constructor limits creation to
 * subclasses and same-package code.
 */
package com.bratenor.uxt;

public class WfUxtLayerTwo extends WfUxtTrafficSample {

	public int mNetId1;
    public boolean mIsConnected;
    public byte mLastRssi;
    public byte mNetId0;
    public int mNetId2;
    public int mNetId3;
    public byte mNetProp4;
    public byte mNetProp5;
    public byte mNetProp6;
    public byte mNetProp7;
    public byte mNetProp8;
	public int mScore;
	
	protected WfUxtLayerTwo(){
		
	}
}
