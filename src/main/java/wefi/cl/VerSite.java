/*
 * Serializable site description made of a name, URL, path, one header name and value, and a
 * byte-array body.
 */
package wefi.cl;

import java.io.Serializable;

public class VerSite implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String path;
	private String hdrName;
	/**
	 * hdrName and hdrValue have getters but no setters, so they cannot be assigned through this
	 * class.
	 */
	private String hdrValue;
	/**
	 * getBody and setBody hand over the array itself, not a copy, so later edits to that array
	 * change this object.
	 */
	private byte[] body;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHdrName() {
		return hdrName;
	}

	public String getHdrValue() {
		return hdrValue;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
