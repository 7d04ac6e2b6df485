/*
 * Pairs a name and a URL with a one-byte action code. The accessors store and return each value
 * unchanged, and the action byte is not interpreted here.
 */
package wefi.cl;

import java.io.Serializable;

public class ResPartition implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				pidName;
	private String				url;
	private byte				action;

	public String getPidName()
	{
		return pidName;
	}

	public void setPidName(String pidName)
	{
		this.pidName = pidName;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public byte getAction()
	{
		return action;
	}

	public void setAction(byte action)
	{
		this.action = action;
	}

}
