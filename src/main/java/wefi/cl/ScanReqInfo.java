/*
 * Records one scanned entry for a request. It holds cnrId, bssid and ssid byte arrays, two type
 * codes, rssi and a status byte, each set and read through plain accessors with no checks.
 */
package wefi.cl;

import java.io.Serializable;

public class ScanReqInfo implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private long				cnrId;
	/**
	 * Arrays are held by reference, so changing one after setting it also changes this object.
	 */
	private byte[]				bssid;
	private byte[]				ssid;

	/**
	 * These byte codes are signed, ranging from -128 to 127, and nothing here decodes them.
	 */
	private byte				apType;
	private byte				encType;

	private short				rssi;
	private byte				profileStatus;

	public long getCnrId()
	{
		return cnrId;
	}

	public void setCnrId(long cnrId)
	{
		this.cnrId = cnrId;
	}

	public byte[] getBssid()
	{
		return bssid;
	}

	public void setBssid(byte[] bssid)
	{
		this.bssid = bssid;
	}

	public byte[] getSsid()
	{
		return ssid;
	}

	public void setSsid(byte[] ssid)
	{
		this.ssid = ssid;
	}

	public byte getApType()
	{
		return apType;
	}

	public void setApType(byte apType)
	{
		this.apType = apType;
	}

	public byte getEncType()
	{
		return encType;
	}

	public void setEncType(byte encType)
	{
		this.encType = encType;
	}

	public short getRssi()
	{
		return rssi;
	}

	public void setRssi(short rssi)
	{
		this.rssi = rssi;
	}

	public byte getProfileStatus()
	{
		return profileStatus;
	}

	public void setProfileStatus(byte profileStatus)
	{
		this.profileStatus = profileStatus;
	}

}
