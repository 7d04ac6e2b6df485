/*
 * Extends ResponseV10 with the data returned for a connect call. It carries a status byte and a
 * description, size limits, nested setting blocks such as PcNetwork, MobileNetwork, Log, Update
 * and Uxt, several strings and a VerSite array. Each accessor stores or returns its value
 * unchanged, and no field depends on another. A nested block that was never set reads as null, so
 * readers must check each one before using it.
 */
package wefi.cl;

public class ResConnectV10 extends ResponseV10 {

	private static final long	serialVersionUID	= 1L;

	private long				cnr;
	/**
	 * status and forceOpenUrl are signed bytes: a value of 200 cast to byte is stored, and read
	 * back, as -56.
	 */
	private byte				status;
	private String				description;
	private int					maxPartSize;
	/**
	 * Nested objects are held by reference, not copied. If one MobileNetwork is shared between two
	 * responses, an edit made through either shows in both.
	 */
	private PcNetwork			pcNetwork;
	private MobileNetwork		mobileNetwork;
	/**
	 * The array is stored and returned by reference, so editing the returned VerSite[] edits this
	 * response.
	 */
	private VerSite[]			verSite;
	private Log					log;
	private Update				update;
	private String				apUrl;
	private byte				forceOpenUrl;
	private AddressRes			addr;
	private PublicInfoRes		pub;
	private LocationRes			loc;
	private String 				bwUrl;
	private String 				latencyHost;
	private Uxt 				uxt;
	
	public long getCnr()
	{
		return cnr;
	}

	public void setCnr(long cnr)
	{
		this.cnr = cnr;
	}

	public byte getStatus()
	{
		return status;
	}

	public void setStatus(byte status)
	{
		this.status = status;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getMaxPartSize()
	{
		return maxPartSize;
	}

	public void setMaxPartSize(int maxPartSize)
	{
		this.maxPartSize = maxPartSize;
	}

	public PcNetwork getPcNetwork()
	{
		return pcNetwork;
	}

	public void setPcNetwork(PcNetwork pcNetwork)
	{
		this.pcNetwork = pcNetwork;
	}

	public MobileNetwork getMobileNetwork()
	{
		return mobileNetwork;
	}

	public void setMobileNetwork(MobileNetwork mobileNetwork)
	{
		this.mobileNetwork = mobileNetwork;
	}

	public VerSite[] getVerSite()
	{
		return verSite;
	}

	public void setVerSite(VerSite[] verSite)
	{
		this.verSite = verSite;
	}

	public Log getLog()
	{
		return log;
	}

	public void setLog(Log log)
	{
		this.log = log;
	}

	public Update getUpdate()
	{
		return update;
	}

	public void setUpdate(Update update)
	{
		this.update = update;
	}

	public String getApUrl()
	{
		return apUrl;
	}

	public void setApUrl(String apUrl)
	{
		this.apUrl = apUrl;
	}

	public byte getForceOpenUrl()
	{
		return forceOpenUrl;
	}

	public void setForceOpenUrl(byte forceOpenUrl)
	{
		this.forceOpenUrl = forceOpenUrl;
	}

	public AddressRes getAddr()
	{
		return addr;
	}

	public void setAddr(AddressRes addr)
	{
		this.addr = addr;
	}

	public PublicInfoRes getPub()
	{
		return pub;
	}

	public void setPub(PublicInfoRes pub)
	{
		this.pub = pub;
	}

	public LocationRes getLoc()
	{
		return loc;
	}

	public void setLoc(LocationRes loc)
	{
		this.loc = loc;
	}

	public String getBwUrl()
	{
		return bwUrl;
	}

	public void setBwUrl(String bwUrl)
	{
		this.bwUrl = bwUrl;
	}

	public String getLatencyHost()
	{
		return latencyHost;
	}

	public void setLatencyHost(String latencyHost)
	{
		this.latencyHost = latencyHost;
	}

	public Uxt getUxt() {
		return uxt;
	}

	public void setUxt(Uxt uxt) {
		this.uxt = uxt;
	}

}
