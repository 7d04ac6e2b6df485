/*
 * Extends RequestV10 with device and install details, filled through setters and read through
 * getters with no validation or derived values. Most fields are private, but osInfo and campaign
 * are public, so code can reach them without the accessors. Unset fields read as 0 or null.
 */
package wefi.cl;

public class ReqRegisterV10 extends RequestV10 {

	private static final long	serialVersionUID	= 1L;

	private long				cnc;
	private long				wefiVer;
	private String				manuf;
	private String				model;
	/**
	 * secSinceInst is an int, so it holds values up to 2147483647; a caller with a long value must
	 * narrow it before setting.
	 */
	private int					secSinceInst;

	private String				subscriberId;
	private int					resX;
	private int					resY;
	private long				flags;
	/**
	 * This public field is the same one behind getOsInfo and setOsInfo, so assigning it either way
	 * replaces the same reference.
	 */
	public OsInfoV10			osInfo;
	public Cmpgn 				campaign;
	
	/**
	 * Both strings are stored exactly as passed in; no hashing or formatting happens in this
	 * class.
	 */
	private String 				uniqueIdHash;
	private String 				imeiHash;

	private String 				tag;
	
	public long getCnc()
	{
		return cnc;
	}

	public void setCnc(long cnc)
	{
		this.cnc = cnc;
	}

	public long getWefiVer()
	{
		return wefiVer;
	}

	public void setWefiVer(long wefiVer)
	{
		this.wefiVer = wefiVer;
	}

	public String getManuf()
	{
		return manuf;
	}

	public void setManuf(String manuf)
	{
		this.manuf = manuf;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public int getSecSinceInst()
	{
		return secSinceInst;
	}

	public void setSecSinceInst(int secSinceInst)
	{
		this.secSinceInst = secSinceInst;
	}

	public int getResX()
	{
		return resX;
	}

	public void setResX(int resX)
	{
		this.resX = resX;
	}

	public int getResY()
	{
		return resY;
	}

	public void setResY(int resY)
	{
		this.resY = resY;
	}

	public long getFlags()
	{
		return flags;
	}

	public void setFlags(long flags)
	{
		this.flags = flags;
	}

	public OsInfoV10 getOsInfo()
	{
		return osInfo;
	}

	public void setOsInfo(OsInfoV10 osInfo)
	{
		this.osInfo = osInfo;
	}

	public Cmpgn getCampaign()
	{
		return campaign;
	}

	public void setCampaign(Cmpgn campaign)
	{
		this.campaign = campaign;
	}

	public String getUniqueIdHash()
	{
		return uniqueIdHash;
	}

	public void setUniqueIdHash(String uniqueIdHash)
	{
		this.uniqueIdHash = uniqueIdHash;
	}

	public String getImeiHash()
	{
		return imeiHash;
	}

	public void setImeiHash(String imeiHash)
	{
		this.imeiHash = imeiHash;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
