/*
 * Carries one set of link measurements, with latency and throughput held as long and signal and
 * bandwidth held as int. Each value is set and read through a plain accessor with no checks or
 * calculations. The average and maximum fields are not computed from the other fields here:
 * whoever fills the object supplies every value, and any unset field reads as 0.
 */
package wefi.cl;

import java.io.Serializable;

public class NetQuality implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private long				latency;
	private int					signal;
	private int					bw;
	private int					minSignal;
	private int					exitSignal;
	
	private long				wAvgLatency;
	private long				maxRxThrpt;
	private long				maxTxThrpt;
	private long				wAvgRxThrpt;
	private long				wAvgTxThrpt;
	
	public long getLatency()
	{
		return latency;
	}
	public void setLatency(long latency)
	{
		this.latency = latency;
	}
	public int getSignal()
	{
		return signal;
	}
	public void setSignal(int signal)
	{
		this.signal = signal;
	}
	public int getBw()
	{
		return bw;
	}
	public void setBw(int bw)
	{
		this.bw = bw;
	}
	
	public int getMinSignal()
	{
		return minSignal;
	}
	public void setMinSignal(int minSignal)
	{
		this.minSignal = minSignal;
	}
	
	public int getExitSignal()
	{
		return exitSignal;
	}
	public void setExitSignal(int exitSignal)
	{
		this.exitSignal = exitSignal;
	}
	/**
	 * Under the JavaBeans naming rule, getWAvgLatency names the property WAvgLatency rather than
	 * the field name wAvgLatency, because its first two letters are capitals. The other three WAvg
	 * accessor pairs behave the same way.
	 */
	public long getWAvgLatency()
	{
		return wAvgLatency;
	}
	public void setWAvgLatency(long wAvgLatency)
	{
		this.wAvgLatency = wAvgLatency;
	}
	public long getMaxRxThrpt()
	{
		return maxRxThrpt;
	}
	public void setMaxRxThrpt(long maxRxThrpt)
	{
		this.maxRxThrpt = maxRxThrpt;
	}
	public long getMaxTxThrpt()
	{
		return maxTxThrpt;
	}
	public void setMaxTxThrpt(long maxTxThrpt)
	{
		this.maxTxThrpt = maxTxThrpt;
	}
	public long getWAvgRxThrpt()
	{
		return wAvgRxThrpt;
	}
	public void setWAvgRxThrpt(long wAvgRxThrpt)
	{
		this.wAvgRxThrpt = wAvgRxThrpt;
	}
	public long getWAvgTxThrpt()
	{
		return wAvgTxThrpt;
	}
	public void setWAvgTxThrpt(long wAvgTxThrpt)
	{
		this.wAvgTxThrpt = wAvgTxThrpt;
	}
	
	
}
