/*
 * Carries one result entry: a bssid byte array, a cnrId and a short systemQuality, each stored and
 * returned unchanged. The bssid array is kept by reference rather than copied.
 */
package wefi.cl;

import java.io.Serializable;

public class ScanResInfo implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private byte[]				bssid;
	private long				cnrId;
	private short				systemQuality;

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

	public short getSystemQuality()
	{
		return systemQuality;
	}

	public void setSystemQuality(short systemQuality)
	{
		this.systemQuality = systemQuality;
	}

}
