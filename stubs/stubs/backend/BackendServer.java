/*
 * Stand-in for the backend server, which can't be had. It runs on 127.0.0.1 and answers the
 * Hessian call handleMsgV10 with the project's own wefi.cl classes:
 *   Access    gives this server's own host, port and path (and the UXT upload path);
 *   Register  gives every new identity (subscriber id) its own CNC, and the same one again later;
 *   Connect   needs a registered CNC and opens a session (refused otherwise), answers the CNR,
 *             address, public info and location of the connected access point when it knows it,
 *             names its own bandwidth-test URL, latency host and verification site, and offers
 *             the version update it holds when the client's version is older, the traffic
 *             limits it holds for mobile clients and the UXT limits it holds;
 *   Topology  needs a live session; answers every reported access point it knows and the list of
 *             community-cache partitions to download, keep or remove, from the partition files
 *             it holds;
 *   Behavior  needs a live session; stores the report and acknowledges it.
 * The public info it gives of an access point it knows lets users tag it (UGM), and gives the
 * category that the spot's public tags made it at the social server it is set with (one store for
 * both, as the real servers have; none until it is set).
 * An unknown or expired session is refused with error 1. Over plain HTTP it serves the partition
 * files (/cache/<pid>), the update package (/update/<name>), <n> bytes for a bandwidth test
 * (/bw/<n>) and the verification page (/verify), and takes UXT uploads (/uxt/...). The update's
 * port travels as a short, so the package is also served on a second port below 32768.
 * Everything is computed from the request and the server's own state.
 */
package stubs.backend;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

import wefi.cl.AddressRes;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.LocationRes;
import wefi.cl.MobileNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqAccessV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResBehaviorV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResPartition;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;
import wefi.cl.ScanResInfo;
import wefi.cl.Update;
import wefi.cl.Uxt;
import wefi.cl.VerSite;

public class BackendServer implements BackendApi
{
	public static final String HESSIAN_PATH = "/remoting/HessianService";
	public static final int ERR_SESSION_EXPIRED = 1;
	public static final int BANDWIDTH_BYTES = 1000000;
	/** The map type of the locations it gives: mapped by GPS. */
	public static final int MAP_TYPE_GPS = 1;
	private static final byte[] VERIFY_BODY = "backend stand-in".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	public static final byte PTA_DOWNLOAD = 1;
	public static final byte PTA_REMOVE = 2;
	public static final byte PTA_KEEP = 3;

	/** An access point the server knows, by BSSID. */
	public static class KnownAp
	{
		public final long cnr;
		public final String name;
		public final String address;
		public final String city;
		public final double lat;
		public final double lon;

		KnownAp(long cnr, String name, String address, String city, double lat, double lon)
		{
			this.cnr = cnr;
			this.name = name;
			this.address = address;
			this.city = city;
			this.lat = lat;
			this.lon = lon;
		}
	}

	private static class Partition
	{
		final long timestamp;
		final byte[] data;

		Partition(long timestamp, byte[] data)
		{
			this.timestamp = timestamp;
			this.data = data;
		}
	}

	private static class Session
	{
		final int cnc;
		long expiresAt;

		Session(int cnc, long expiresAt)
		{
			this.cnc = cnc;
			this.expiresAt = expiresAt;
		}
	}

	private HttpServer mServer;
	private HttpServer mUpdateServer;
	private HessianSkeleton mSkeleton;
	private final Map<String, Integer> mCncBySubscriber = new HashMap<String, Integer>();
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	private final Map<String, KnownAp> mApsByBssid = new HashMap<String, KnownAp>();
	private final Map<String, Partition> mPartitions = new LinkedHashMap<String, Partition>();
	private final List<ReqBehaviorV10> mReports = new ArrayList<ReqBehaviorV10>();
	private final Map<String, byte[]> mUploads = new LinkedHashMap<String, byte[]>();
	private long mSessionTtlMillis = 30 * 60 * 1000L;
	private int mMaxPartitions = 64;
	private long mUpdateVersion = -1;
	private int mUpdateFlags;
	private String mUpdateName;
	private byte[] mUpdateData;
	private MobileNetwork mTrafficLimits;
	private Uxt mUxtLimits;
	private ToIntFunction<String> mPublicCategories = bssid -> 0;
	private final List<String> mLog = new ArrayList<String>();

	/** Starts on a free port of 127.0.0.1. */
	public static BackendServer Start() throws IOException
	{
		return Start(0);
	}

	public static BackendServer Start(int port) throws IOException
	{
		BackendServer self = new BackendServer();
		self.SetUxtLimits(100000, 24, true);
		// Hessian finds its serializers through the context class loader, which has to be the
		// one that loaded Hessian and the wefi.cl classes; the server threads that read the
		// requests take it from the thread that starts them.
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(BackendServer.class.getClassLoader());
		try
		{
			self.mSkeleton = new HessianSkeleton(self, BackendApi.class);
			self.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			self.mServer.createContext(HESSIAN_PATH, self::HandleHessian);
			self.mServer.createContext("/cache/", ex -> self.Serve(ex, self.PartitionData(ex)));
			self.mServer.createContext("/update/", ex -> self.Serve(ex, self.UpdateData(ex)));
			self.mServer.createContext("/uxt/", self::HandleUpload);
			self.mServer.createContext("/bw/", self::HandleBandwidth);
			self.mServer.createContext("/verify", ex -> self.Serve(ex, VERIFY_BODY));
			self.mServer.start();
			self.mUpdateServer = LowPortServer();
			self.mUpdateServer.createContext("/update/", ex -> self.Serve(ex, self.UpdateData(ex)));
			self.mUpdateServer.start();
		}
		finally
		{
			thread.setContextClassLoader(loader);
		}
		return self;
	}

	public void Stop()
	{
		mServer.stop(0);
		mUpdateServer.stop(0);
	}

	/** A server on a free port in 10000..32767. */
	private static HttpServer LowPortServer() throws IOException
	{
		java.util.Random random = new java.util.Random();
		IOException last = null;
		for (int i = 0; i < 100; i++)
		{
			try
			{
				return HttpServer.create(new InetSocketAddress("127.0.0.1", 10000 + random.nextInt(22768)), 0);
			}
			catch (IOException e)
			{
				last = e;
			}
		}
		throw last;
	}

	public String Host()
	{
		return "127.0.0.1";
	}

	public int Port()
	{
		return mServer.getAddress().getPort();
	}

	public String BaseUrl()
	{
		return "http://" + Host() + ":" + Port();
	}

	public String HessianUrl()
	{
		return BaseUrl() + HESSIAN_PATH;
	}

	// ---------------------------------------------------------------- server state set-up

	public synchronized void AddAccessPoint(String bssid, long cnr, String name, String address, String city, double lat, double lon)
	{
		mApsByBssid.put(bssid.toLowerCase(), new KnownAp(cnr, name, address, city, lat, lon));
	}

	public synchronized void AddPartition(String pidName, long serverTimestamp, byte[] data)
	{
		mPartitions.put(pidName, new Partition(serverTimestamp, data));
	}

	public synchronized void RemovePartition(String pidName)
	{
		mPartitions.remove(pidName);
	}

	public synchronized void SetUpdate(long version, int flags, String name, byte[] data)
	{
		mUpdateVersion = version;
		mUpdateFlags = flags;
		mUpdateName = name;
		mUpdateData = data;
	}

	/**
	 * Sets the traffic limits that the connect answer gives mobile clients: per day, the packets,
	 * bandwidth tests and cache files on cell and on Wi-Fi, and the minutes between bandwidth tests
	 * on cell and on an access point. Until they are set, the answer gives none.
	 */
	public synchronized void SetTrafficLimits(int packetsCell, int bwTestsCell, int cacheFilesCell, int packetsWiFi,
			int bwTestsWiFi, int cacheFilesWiFi, int bwIntervalCellMinutes, int bwIntervalApMinutes)
	{
		MobileNetwork limits = new MobileNetwork();
		limits.setPacketLimitCell(packetsCell);
		limits.setBwLimitCell(bwTestsCell);
		limits.setCacheFilesLimitCell(cacheFilesCell);
		limits.setPacketLimitWiFi(packetsWiFi);
		limits.setBwLimitWiFi(bwTestsWiFi);
		limits.setCacheFilesLimitWiFi(cacheFilesWiFi);
		limits.setBwIntervalOnCell(bwIntervalCellMinutes);
		limits.setBwIntervalOnAp(bwIntervalApMinutes);
		mTrafficLimits = limits;
	}

	/**
	 * Sets the UXT limits that the connect answer gives: the largest and the oldest UXT file the
	 * client keeps for upload, and whether it may upload over cell. The server starts with
	 * 100000 bytes, 24 hours and cell.
	 */
	public synchronized void SetUxtLimits(int maxSizeBytes, int maxAgeHours, boolean useCell)
	{
		Uxt uxt = new Uxt();
		uxt.setEnable((byte) 1);
		uxt.setMaxSize(maxSizeBytes);
		uxt.setMaxAgeHours(maxAgeHours);
		uxt.setUseCell((byte) (useCell ? 1 : 0));
		mUxtLimits = uxt;
	}

	/** Sets where a spot's category comes from: its public tags, by BSSID ("00:11:..."). */
	public synchronized void SetPublicCategories(ToIntFunction<String> categoryByBssid)
	{
		mPublicCategories = categoryByBssid;
	}

	public synchronized void SetSessionTtlMillis(long ttl)
	{
		mSessionTtlMillis = ttl;
	}

	public synchronized List<ReqBehaviorV10> Reports()
	{
		return new ArrayList<ReqBehaviorV10>(mReports);
	}

	public synchronized Map<String, byte[]> Uploads()
	{
		return new LinkedHashMap<String, byte[]>(mUploads);
	}

	public synchronized Map<String, Integer> Registrations()
	{
		return new HashMap<String, Integer>(mCncBySubscriber);
	}

	/**
	 * One line per handled request: "<request class> -> error <n>" for Hessian calls and
	 * "GET <path> -> <HTTP code>" for files.
	 */
	public synchronized List<String> Log()
	{
		return new ArrayList<String>(mLog);
	}

	// ---------------------------------------------------------------- Hessian service

	@Override
	public synchronized Object handleMsgV10(RequestV10 request)
	{
		ResponseV10 res;
		if (request instanceof ReqAccessV10)
			res = Access((ReqAccessV10) request);
		else if (request instanceof ReqRegisterV10)
			res = Register((ReqRegisterV10) request);
		else if (request instanceof ReqConnectV10)
			res = Connect((ReqConnectV10) request);
		else if (request instanceof ReqTopologyV10)
			res = Topology((ReqTopologyV10) request);
		else if (request instanceof ReqBehaviorV10)
			res = Behavior((ReqBehaviorV10) request);
		else
			throw new IllegalArgumentException("Unknown request " + (request == null ? "null" : request.getClass().getName()));
		mLog.add(request.getClass().getSimpleName() + " -> error " + res.getError());
		return res;
	}

	private ResAccessV10 Access(ReqAccessV10 req)
	{
		ResAccessV10 res = new ResAccessV10();
		res.setHost(Host());
		res.setPort(Port());
		res.setEncryptedPort(0);
		res.setPath(HESSIAN_PATH);
		res.setDelay(mSessionTtlMillis / 1000);
		res.setUxtHost(Host());
		res.setUxtPort(Port());
		res.setUxtPath("/uxt/");
		return res;
	}

	private ResRegisterV10 Register(ReqRegisterV10 req)
	{
		ResRegisterV10 res = new ResRegisterV10();
		String identity = req.getSubscriberId();
		if (identity == null || identity.length() == 0 || req.getOsInfo() == null)
		{
			res.setStatus(2);
			res.setDescription("Registration needs an identity and OS info");
			return res;
		}
		Integer cnc = mCncBySubscriber.get(identity);
		if (cnc == null)
		{
			cnc = mCncBySubscriber.size() + 1001;
			mCncBySubscriber.put(identity, cnc);
		}
		res.setStatus(0);
		res.setCnc(cnc);
		res.setDescription("Registered");
		return res;
	}

	private ResConnectV10 Connect(ReqConnectV10 req)
	{
		ResConnectV10 res = new ResConnectV10();
		if (!mCncBySubscriber.containsValue((int) req.getCnc()))
		{
			res.setStatus((byte) 3);
			res.setDescription("Unknown CNC " + req.getCnc());
			return res;
		}
		Session session = ValidSession(req.getSessionId());
		String sessionId = req.getSessionId();
		if (session == null || session.cnc != (int) req.getCnc())
		{
			sessionId = UUID.randomUUID().toString();
			mSessions.put(sessionId, new Session((int) req.getCnc(), System.currentTimeMillis() + mSessionTtlMillis));
		}
		res.setSessionId(sessionId);
		res.setStatus((byte) 0);
		res.setBwUrl(BaseUrl() + "/bw/" + BANDWIDTH_BYTES);
		res.setLatencyHost(Host());
		VerSite site = new VerSite();
		site.setName("backend");
		site.setUrl(BaseUrl());
		site.setPath("/verify");
		site.setBody(VERIFY_BODY);
		res.setVerSite(new VerSite[] { site });
		res.setMobileNetwork(mTrafficLimits);
		res.setUxt(mUxtLimits);
		KnownAp ap = (req.getBssid() == null) ? null : mApsByBssid.get(BssidKey(req.getBssid()));
		res.setCnr(ap == null ? req.getCnr() : ap.cnr);
		if (ap != null)
		{
			res.setAddr(Address(ap));
			res.setPub(PublicInfo(ap, req.getBssid()));
			res.setLoc(Location(ap));
		}
		if (mUpdateData != null && req.getWefiVer() < mUpdateVersion)
		{
			Update update = new Update();
			update.setWefiVer(mUpdateVersion);
			update.setFlags(mUpdateFlags);
			update.setKbytes((mUpdateData.length + 1023) / 1024);
			update.setTitle("Version " + mUpdateVersion);
			update.setDescr("Update from " + req.getWefiVer() + " to " + mUpdateVersion);
			update.setHost(Host());
			update.setPort((short) mUpdateServer.getAddress().getPort());
			update.setPath("/update/" + mUpdateName);
			res.setUpdate(update);
		}
		return res;
	}

	private ResTopologyV10 Topology(ReqTopologyV10 req)
	{
		ResTopologyV10 res = new ResTopologyV10();
		if (!CheckSession(req, res))
			return res;
		ArrayList<ApRes> apList = new ArrayList<ApRes>();
		ApReq[] reqList = req.getApList();
		if (reqList != null)
		{
			for (ApReq apReq : reqList)
			{
				if (apReq == null || apReq.getScanReq() == null || apReq.getScanReq().getBssid() == null)
					continue;
				byte[] bssid = apReq.getScanReq().getBssid();
				KnownAp ap = mApsByBssid.get(BssidKey(bssid));
				if (ap == null)
					continue;
				ApRes apRes = new ApRes();
				ScanResInfo scan = new ScanResInfo();
				scan.setBssid(bssid);
				scan.setCnrId(ap.cnr);
				apRes.setScanRes(scan);
				apRes.setAddressRes(Address(ap));
				apRes.setPublicInfo(PublicInfo(ap, bssid));
				apRes.setLocationRes(Location(ap));
				apList.add(apRes);
			}
		}
		res.setApList(apList.toArray(new ApRes[apList.size()]));
		res.setCommunityCacheRes(CommCache(req.getCommCacheReq()));
		return res;
	}

	/**
	 * Each partition the server holds is kept when the client has it at the same or a newer
	 * timestamp without error, and downloaded otherwise (or always, when forced). A partition the
	 * client has and the server doesn't is removed.
	 */
	private CommCacheRes CommCache(CommCacheReq req)
	{
		if (req == null)
			return null;
		Map<String, ReqPartition> client = new HashMap<String, ReqPartition>();
		if (req.getPartitionElemReq() != null)
			for (ReqPartition p : req.getPartitionElemReq())
				if (p != null && p.getPidName() != null)
					client.put(p.getPidName(), p);
		boolean force = req.getForce() != 0;
		ArrayList<ResPartition> out = new ArrayList<ResPartition>();
		for (Map.Entry<String, Partition> e : mPartitions.entrySet())
		{
			ReqPartition has = client.get(e.getKey());
			ResPartition p = new ResPartition();
			p.setPidName(e.getKey());
			if (!force && has != null && has.getErrIndication() == 0 && has.getTimeStamp() >= e.getValue().timestamp)
				p.setAction(PTA_KEEP);
			else
			{
				p.setAction(PTA_DOWNLOAD);
				p.setUrl(BaseUrl() + "/cache/");
			}
			out.add(p);
		}
		for (String pid : client.keySet())
		{
			if (!mPartitions.containsKey(pid))
			{
				ResPartition p = new ResPartition();
				p.setPidName(pid);
				p.setAction(PTA_REMOVE);
				out.add(p);
			}
		}
		CommCacheRes res = new CommCacheRes();
		res.setMaxPartitions(mMaxPartitions);
		res.setPartitionElemRes(out.toArray(new ResPartition[out.size()]));
		return res;
	}

	private ResBehaviorV10 Behavior(ReqBehaviorV10 req)
	{
		ResBehaviorV10 res = new ResBehaviorV10();
		if (!CheckSession(req, res))
			return res;
		mReports.add(req);
		res.setStatus(0);
		res.setDesc("Stored report " + mReports.size());
		return res;
	}

	private boolean CheckSession(RequestV10 req, ResponseV10 res)
	{
		Session session = ValidSession(req.getSessionId());
		if (session == null)
		{
			res.setError(ERR_SESSION_EXPIRED);
			return false;
		}
		res.setSessionId(req.getSessionId());
		return true;
	}

	private Session ValidSession(String sessionId)
	{
		if (sessionId == null)
			return null;
		Session s = mSessions.get(sessionId);
		if (s == null)
			return null;
		if (s.expiresAt <= System.currentTimeMillis())
		{
			mSessions.remove(sessionId);
			return null;
		}
		return s;
	}

	private static String BssidKey(byte[] bssid)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bssid)
		{
			if (sb.length() > 0)
				sb.append(':');
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static AddressRes Address(KnownAp ap)
	{
		AddressRes a = new AddressRes();
		a.setAddress(ap.address);
		a.setCity(ap.city);
		return a;
	}

	private PublicInfoRes PublicInfo(KnownAp ap, byte[] bssid)
	{
		PublicInfoRes p = new PublicInfoRes();
		p.setCategory(mPublicCategories.applyAsInt(BssidKey(bssid)));
		p.setName(ap.name);
		p.setAllowUgm(true);
		return p;
	}

	private static LocationRes Location(KnownAp ap)
	{
		LocationRes l = new LocationRes();
		l.setLat(ap.lat);
		l.setLongt(ap.lon);
		l.setMapType(MAP_TYPE_GPS);
		return l;
	}

	// ---------------------------------------------------------------- HTTP

	private void HandleHessian(HttpExchange ex) throws IOException
	{
		try
		{
			if (!"POST".equals(ex.getRequestMethod()))
			{
				Reply(ex, 405, new byte[0]);
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody())
			{
				mSkeleton.invoke(in, out);
			}
			ex.getResponseHeaders().set("Content-Type", "x-application/hessian");
			Reply(ex, 200, out.toByteArray());
		}
		catch (Throwable t)
		{
			Reply(ex, 500, String.valueOf(t).getBytes("UTF-8"));
		}
	}

	private synchronized byte[] PartitionData(HttpExchange ex)
	{
		Partition p = mPartitions.get(ex.getRequestURI().getPath().substring("/cache/".length()));
		return p == null ? null : p.data;
	}

	private synchronized byte[] UpdateData(HttpExchange ex)
	{
		String name = ex.getRequestURI().getPath().substring("/update/".length());
		return name.equals(mUpdateName) ? mUpdateData : null;
	}

	private void Serve(HttpExchange ex, byte[] data) throws IOException
	{
		synchronized (this)
		{
			mLog.add("GET " + ex.getRequestURI().getPath() + " -> " + (data == null ? 404 : 200));
		}
		if (data == null)
			Reply(ex, 404, new byte[0]);
		else
			Reply(ex, 200, data);
	}

	/** Sends the number of bytes named by the path, as a bandwidth test needs. */
	private void HandleBandwidth(HttpExchange ex) throws IOException
	{
		int size = Integer.parseInt(ex.getRequestURI().getPath().substring("/bw/".length()));
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) i;
		Reply(ex, 200, data);
	}

	/**
	 * Keeps the uploaded file under the name in its "Filename" header and echoes that name, which
	 * the uploader takes as success.
	 */
	private void HandleUpload(HttpExchange ex) throws IOException
	{
		String name = ex.getRequestHeaders().getFirst("Filename");
		if (name == null)
		{
			Reply(ex, 400, "No file name".getBytes("UTF-8"));
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody())
		{
			in.transferTo(body);
		}
		synchronized (this)
		{
			mUploads.put(name, body.toByteArray());
		}
		Reply(ex, 200, name.getBytes("UTF-8"));
	}

	private static void Reply(HttpExchange ex, int code, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(body);
			}
		}
		ex.close();
	}

	/**
	 * Runs the stand-in until killed: BackendServer [port [partition-dir]]. Port 0 (or none) takes
	 * a free one. Every file of partition-dir is served as the partition of its name, with its
	 * modification time as the server timestamp.
	 */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer server = Start(port);
		if (args.length > 1)
		{
			java.io.File[] files = new java.io.File(args[1]).listFiles();
			if (files != null)
				for (java.io.File f : files)
					if (f.isFile())
						server.AddPartition(f.getName(), f.lastModified(), java.nio.file.Files.readAllBytes(f.toPath()));
		}
		System.out.println("Backend stand-in listening on " + server.HessianUrl());
		Thread.currentThread().join();
	}
}
