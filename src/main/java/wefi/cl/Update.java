/*
 * Serializable update description made of a size in kbytes, a wefiVer long, int flags, a title and
 * description, and a host, port and path, each with a plain getter and setter.
 */
package wefi.cl;

import java.io.Serializable;

public class Update implements Serializable {

	private static final long serialVersionUID = 1L;

	private int kbytes;
	/**
	 * wefiVer is stored as given; nothing here compares or formats it.
	 */
	private long wefiVer;
	private int flags;
	private String title;
	private String descr;
	private String host;
	/**
	 * port is a short, so it holds -32768..32767; a value such as 40000 cast to short reads back
	 * as -25536.
	 */
	private short port;
	private String path;

	public int getKbytes() {
		return kbytes;
	}

	public void setKbytes(int kbytes) {
		this.kbytes = kbytes;
	}

	public long getWefiVer() {
		return wefiVer;
	}

	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
