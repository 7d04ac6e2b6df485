/*
 * Serializable result holding three strings: organization, external IP and URL. Each is null until
 * set and is stored unchanged.
 */
package wefi.cl;

import java.io.Serializable;

public class GeneralInfoRes implements Serializable{
	   
	private static final long serialVersionUID = 1L;
	   
	private String organization;
	/**
	 * Any text is accepted; no address parsing happens here.
	 */
	private String externalIp;
	private String url;
	

	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getExternalIp() {
		return externalIp;
	}
	public void setExternalIp(String externalIp) {
		this.externalIp = externalIp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
