/*
 * Wraps a single string, networkId; the field is package-private, so code in the same package can
 * skip the accessors.
 */
package wefi.cl;

import java.io.Serializable;

public class WispInfoRes implements Serializable {

	private static final long	serialVersionUID		= 1L;

	String						networkId;

	public String getNetworkId()
	{
		return networkId;
	}

	public void setNetworkId(String networkId)
	{
		this.networkId = networkId;
	}

}
