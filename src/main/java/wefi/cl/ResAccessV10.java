/*
 * Response extending ResponseV10 with two address groups, a host, port, encrypted port and path
 * and a separate uxt host, port and path, plus a long delay.
 */
package wefi.cl;

public class ResAccessV10 extends ResponseV10 {

	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	/**
	 * Both ports are separate ints, and no check keeps either within 0..65535.
	 */
	private int encryptedPort;
	private String path;
	/**
	 * The unit of delay is not fixed by this class; the value is returned exactly as set.
	 */
	private long delay;
	/**
	 * The uxt fields are independent of host, port and path, so setting one group leaves the other
	 * untouched.
	 */
	private String uxtHost;
	private int uxtPort;
	private String uxtPath;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getEncryptedPort() {
		return encryptedPort;
	}

	public void setEncryptedPort(int encryptedPort) {
		this.encryptedPort = encryptedPort;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public String getUxtHost() {
		return uxtHost;
	}

	public void setUxtHost(String uxtHost) {
		this.uxtHost = uxtHost;
	}

	public int getUxtPort() {
		return uxtPort;
	}

	public void setUxtPort(int uxtPort) {
		this.uxtPort = uxtPort;
	}

	public String getUxtPath() {
		return uxtPath;
	}

	public void setUxtPath(String uxtPath) {
		this.uxtPath = uxtPath;
	}
}
