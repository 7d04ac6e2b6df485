/*
 * Extends RequestV10 with connection details: long identifiers and a version, a flag word and a
 * mask, byte-array network names, a package array, and OS and cell data. Every accessor stores or
 * returns its value unchanged, with no checks and no ties between fields. Fields may therefore be
 * set in any order, and unset ones read as 0 or null.
 */
package wefi.cl;

public class ReqConnectV10 extends RequestV10 {

	private static final long	serialVersionUID	= 1L;

	/**
	 * flags and dataChannelMask are stored as whole values; no individual bit is read or tested in
	 * this class.
	 */
	private long				flags;
	private int					dataChannelMask;
	private ClientPkg[]	clientPkgs;
	private OsInfoV10			osInfo;
	private long				wefiVer;
	private String cellOperator;

	private long				cnc;
	private long				cnr;
	private long				cnu;
	/**
	 * Arrays are kept by reference. Changes a caller makes to a bssid, ssid or clientPkgs array
	 * after passing it in appear in this request.
	 */
	private byte[]				bssid;
	private byte[]				ssid;
	
	private CellData			cellData;
	
	private int					connType;

	public long getCnc() {
		return cnc;
	}

	public void setCnc(long cnc) {
		this.cnc = cnc;
	}

	public long getCnr() {
		return cnr;
	}

	public void setCnr(long cnr) {
		this.cnr = cnr;
	}

	public long getCnu() {
		return cnu;
	}

	public void setCnu(long cnu) {
		this.cnu = cnu;
	}

	public byte[] getBssid() {
		return bssid;
	}

	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	public byte[] getSsid() {
		return ssid;
	}

	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}

	public long getWefiVer() {
		return wefiVer;
	}

	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}

	public String getCellOperator() {
		return cellOperator;
	}

	public void setCellOperator(String cellOperator) {
		this.cellOperator = cellOperator;
	}

	public int getDataChannelMask() {
		return dataChannelMask;
	}

	public void setDataChannelMask(int dataChannelMask) {
		this.dataChannelMask = dataChannelMask;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public ClientPkg[] getClientPkgs() {
		return clientPkgs;
	}

	public void setClientPkgs(ClientPkg[] clientPkgs) {
		this.clientPkgs = clientPkgs;
	}

	public OsInfoV10 getOsInfo() {
		return osInfo;
	}

	public void setOsInfo(OsInfoV10 osInfo) {
		this.osInfo = osInfo;
	}

	public int getConnType() {
		return connType;
	}

	public void setConnType(int connType) {
		this.connType = connType;
	}

	public CellData getCellData() {
		return cellData;
	}

	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
}
