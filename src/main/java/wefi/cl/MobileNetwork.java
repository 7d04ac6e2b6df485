/*
 * Holds a flat set of numeric settings plus one nested RssiLimit. Each value is reached only
 * through a paired getter and setter, which store and return it unchanged. Nothing is validated,
 * derived or shared between fields, so the setters can be called in any order. A field that was
 * never set reads as 0, or as null for wifiLimit. The WiFi and Cell fields form parallel groups
 * (bandwidth interval, cache file limit, packet limit, bandwidth limit) that callers fill
 * separately.
 */
package wefi.cl;

import java.io.Serializable;

public class MobileNetwork implements Serializable {

	/**
	 * Kept fixed so that previously serialized instances still deserialize; changing it makes
	 * those streams fail with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * The short fields hold -32768 to 32767. A caller that casts 40000 to short stores -25536, and
	 * nothing here detects the wrap.
	 */
	private short				pktRetry;
	private short				pktTimeout;
	private int					tplgyInterval;
	private short				transTimeout;
	private int					bgScan;
	private short				maxTplgySpots;
	private int					bwLimitCell;
	private int					bwIntervalOnAp;
	private int					cacheFilesLimitWiFi;
	private int					packetLimitWiFi;
	private int					bwLimitWiFi;

	private int					bwIntervalOnCell;
	private int					cacheFilesLimitCell;
	private int					packetLimitCell;

	/**
	 * An instance with a non-null wifiLimit serializes only if RssiLimit is itself Serializable;
	 * otherwise writeObject throws NotSerializableException.
	 */
	private RssiLimit				wifiLimit;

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

	public short getTransTimeout()
	{
		return transTimeout;
	}

	public void setTransTimeout(short transTimeout)
	{
		this.transTimeout = transTimeout;
	}

	public int getBgScan()
	{
		return bgScan;
	}

	public void setBgScan(int bgScan)
	{
		this.bgScan = bgScan;
	}

	public short getMaxTplgySpots()
	{
		return maxTplgySpots;
	}

	public void setMaxTplgySpots(short maxTplgySpots)
	{
		this.maxTplgySpots = maxTplgySpots;
	}

	public int getBwLimitCell()
	{
		return bwLimitCell;
	}

	public void setBwLimitCell(int bwLimitCell)
	{
		this.bwLimitCell = bwLimitCell;
	}

	public int getBwIntervalOnAp()
	{
		return bwIntervalOnAp;
	}

	public void setBwIntervalOnAp(int bwIntervalOnAp)
	{
		this.bwIntervalOnAp = bwIntervalOnAp;
	}

	public int getCacheFilesLimitWiFi()
	{
		return cacheFilesLimitWiFi;
	}

	public void setCacheFilesLimitWiFi(int cacheFilesLimitWiFi)
	{
		this.cacheFilesLimitWiFi = cacheFilesLimitWiFi;
	}

	public int getPacketLimitWiFi()
	{
		return packetLimitWiFi;
	}

	public void setPacketLimitWiFi(int packetLimitWiFi)
	{
		this.packetLimitWiFi = packetLimitWiFi;
	}

	public int getBwLimitWiFi()
	{
		return bwLimitWiFi;
	}

	public void setBwLimitWiFi(int bwLimitWiFi)
	{
		this.bwLimitWiFi = bwLimitWiFi;
	}

	public int getBwIntervalOnCell()
	{
		return bwIntervalOnCell;
	}

	public void setBwIntervalOnCell(int bwIntervalOnCell)
	{
		this.bwIntervalOnCell = bwIntervalOnCell;
	}

	public int getCacheFilesLimitCell()
	{
		return cacheFilesLimitCell;
	}

	public void setCacheFilesLimitCell(int cacheFilesLimitCell)
	{
		this.cacheFilesLimitCell = cacheFilesLimitCell;
	}

	public int getPacketLimitCell()
	{
		return packetLimitCell;
	}

	public void setPacketLimitCell(int packetLimitCell)
	{
		this.packetLimitCell = packetLimitCell;
	}

	public RssiLimit getWifiLimit()
	{
		return wifiLimit;
	}

	/**
	 * Stores the reference as given, so later changes to that RssiLimit object show through this
	 * one.
	 */
	public void setWifiLimit(RssiLimit wifiLimit)
	{
		this.wifiLimit = wifiLimit;
	}

}
