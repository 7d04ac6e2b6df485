/*
 * Groups five settings, two stored as int and three as short, each with a getter and setter that
 * store the value unchanged. Nothing is checked, and any unset field reads as 0.
 */
package wefi.cl;

import java.io.Serializable;

public class PcNetwork implements Serializable {

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * pktRetry, pktTimeout and maxTplgySpots are short, so values outside -32768 to 32767 wrap
	 * when a caller casts them in.
	 */
	private short		pktRetry;
	private short		pktTimeout;
	private int			tplgyInterval;
	private int			scanInterval;
	private short		maxTplgySpots;
	public short getPktRetry()
	{
		return pktRetry;
	}
	public void setPktRetry(short pktRetry)
	{
		this.pktRetry = pktRetry;
	}
	public short getPktTimeout()
	{
		return pktTimeout;
	}
	public void setPktTimeout(short pktTimeout)
	{
		this.pktTimeout = pktTimeout;
	}
	public int getTplgyInterval()
	{
		return tplgyInterval;
	}
	public void setTplgyInterval(int tplgyInterval)
	{
		this.tplgyInterval = tplgyInterval;
	}
	public int getScanInterval()
	{
		return scanInterval;
	}
	public void setScanInterval(int scanInterval)
	{
		this.scanInterval = scanInterval;
	}
	public short getMaxTplgySpots()
	{
		return maxTplgySpots;
	}
	public void setMaxTplgySpots(short maxTplgySpots)
	{
		this.maxTplgySpots = maxTplgySpots;
	}
	

}
