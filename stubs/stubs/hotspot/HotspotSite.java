/*
 * Stands in for the outside servers that the engine's internet check reaches: a verification site
 * (runtime config inet_test/sites), which answers with the site's expected body when there is
 * internet, and a hotspot's WISPr 1.0 access gateway, which captures the requests of a client
 * that has not logged in yet. Runs on 127.0.0.1 on a free port.
 */
package stubs.hotspot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A verification site, optionally behind a WISPr 1.0 gateway.
 * <p>
 * As the internet: GET of the site's path answers 200 with the body the site was set up with.
 * As a gateway (after {@link #RequireLogin}): until a client logs in, every GET is redirected to
 * the gateway's login page, which carries the WISPr redirect XML. A POST of UserName and Password
 * to the login URL is checked against the gateway's account and answered with a WISPr
 * authentication reply (50 on success, 100 on rejection). A gateway set to defer its answer
 * (DeferLoginAnswer) replies 201 instead and gives the outcome only to the client that polls its
 * results URL that many times. After a successful login the site answers as the internet, until a
 * GET of the logoff URL. A gateway set to answer through a proxy (AnswerThroughProxy) gives its
 * redirects a WISPr proxy notification (110) whose next URL is the login page.
 */
public class HotspotSite
{
	public static final String SITE_PATH = "/check.html";

	public HotspotSite(String expectedBody)
	{
		mExpectedBody = expectedBody;
	}

	/** Makes the site a captive portal that accepts only this account. */
	public synchronized void RequireLogin(String userName, String password)
	{
		mUserName = userName;
		mPassword = password;
		mLoggedIn = false;
	}

	/** The login outcome is given on the given number plus one poll of the results URL. */
	public synchronized void DeferLoginAnswer(int pendingPolls)
	{
		mDeferPolls = pendingPolls;
	}

	/** The gateway answers each login with this WISPr response code instead of its outcome. */
	public synchronized void AnswerLoginWith(int responseCode)
	{
		mLoginReplyCode = responseCode;
	}

	/** The gateway's redirects carry a WISPr proxy notification that points at its login page. */
	public synchronized void AnswerThroughProxy()
	{
		mProxy = true;
	}

	public synchronized int ResultPolls()
	{
		return mResultPolls;
	}

	public synchronized void Start() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::Handle);
		mServer.start();
	}

	public void Stop()
	{
		// stopped outside the lock: stop waits for a request in progress, whose handler takes it
		HttpServer server;
		synchronized (this)
		{
			server = mServer;
			mServer = null;
		}
		if (server != null)
			server.stop(0);
	}

	public String SiteUrl()
	{
		return Base() + SITE_PATH;
	}

	public synchronized boolean IsLoggedIn()
	{
		return mLoggedIn;
	}

	public synchronized int LoginAttempts()
	{
		return mLoginAttempts;
	}

	private String Base()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	private void Handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			boolean captive;
			synchronized (this)
			{
				captive = (mUserName != null) && !mLoggedIn;
			}
			if ("POST".equals(method) && LOGIN_PATH.equals(path) && captive)
				Login(ex);
			else if (RESULTS_PATH.equals(path) && captive)
				Results(ex);
			else if (LOGOFF_PATH.equals(path))
				Logoff(ex);
			else if (captive && LOGIN_PATH.equals(path))
				Send(ex, 200, LoginPage());
			else if (captive)
				Redirect(ex);
			else if (SITE_PATH.equals(path))
				Send(ex, 200, mExpectedBody);
			else
				Send(ex, 404, "<html><body>No page at " + path + "</body></html>");
		}
		finally
		{
			ex.close();
		}
	}

	private void Redirect(HttpExchange ex) throws IOException
	{
		String location = Base() + LOGIN_PATH + "?orig=" + ex.getRequestURI().getPath();
		ex.getResponseHeaders().set("Location", location);
		boolean proxy;
		synchronized (this)
		{
			proxy = mProxy;
		}
		Send(ex, 302, proxy ? Xml("Proxy", 110, "<ResponseCode>200</ResponseCode>\n<NextURL>" + location + "</NextURL>\n")
				: "<html><body>Please log in at <a href=\"" + location + "\">the hotspot</a></body></html>");
	}

	private String LoginPage()
	{
		return "<html><head><title>Hotspot login</title></head><body>Log in to use the internet.\n"
				+ "<!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
				+ "<Redirect>\n"
				+ "<AccessProcedure>1.0</AccessProcedure>\n"
				+ "<AccessLocation>isocc=,cc=,ac=,network=" + NETWORK + "</AccessLocation>\n"
				+ "<LocationName>" + LOCATION + "</LocationName>\n"
				+ "<LoginURL>" + Base() + LOGIN_PATH + "</LoginURL>\n"
				+ "<AbortLoginURL>" + Base() + LOGOFF_PATH + "</AbortLoginURL>\n"
				+ "<MessageType>100</MessageType>\n"
				+ "<ResponseCode>0</ResponseCode>\n"
				+ "</Redirect>\n</WISPAccessGatewayParam>\n-->\n</body></html>";
	}

	private void Login(HttpExchange ex) throws IOException
	{
		HashMap<String, String> form = Form(ReadBody(ex));
		boolean ok;
		boolean deferred;
		int replyCode;
		synchronized (this)
		{
			mLoginAttempts++;
			replyCode = mLoginReplyCode;
			ok = mUserName.equals(form.get("UserName")) && mPassword.equals(form.get("Password"));
			deferred = (mDeferPolls > 0);
			if (deferred)
			{
				mPendingOutcome = ok;
				mPollsLeft = mDeferPolls;
			}
			else if (ok)
			{
				mLoggedIn = true;
			}
		}
		String reply = (replyCode != 0) ? "<ResponseCode>" + replyCode + "</ResponseCode>\n"
				: deferred
				? "<ResponseCode>201</ResponseCode>\n<LoginResultsURL>" + Base() + RESULTS_PATH + "</LoginResultsURL>\n"
				: Outcome(ok, form.get("UserName"));
		Send(ex, 200, Xml("AuthenticationReply", 120, reply));
	}

	private void Results(HttpExchange ex) throws IOException
	{
		Boolean outcome = null;
		synchronized (this)
		{
			mResultPolls++;
			if (mPollsLeft > 0)
				mPollsLeft--;
			else if (mPendingOutcome != null)
			{
				outcome = mPendingOutcome;
				mPendingOutcome = null;
				mLoggedIn = outcome;
			}
		}
		String reply = (outcome == null) ? "<ResponseCode>201</ResponseCode>\n<Delay>1</Delay>\n" : Outcome(outcome, mUserName);
		Send(ex, 200, Xml("AuthenticationPollReply", 140, reply));
	}

	private String Outcome(boolean ok, String userName)
	{
		return ok
				? "<ResponseCode>50</ResponseCode>\n<ReplyMessage>Welcome " + userName + "</ReplyMessage>\n"
						+ "<LogoffURL>" + Base() + LOGOFF_PATH + "</LogoffURL>\n"
				: "<ResponseCode>100</ResponseCode>\n<ReplyMessage>Wrong user name or password</ReplyMessage>\n";
	}

	private static String Xml(String element, int messageType, String content)
	{
		return "<html><body><!--\n<WISPAccessGatewayParam>\n<" + element + ">\n<MessageType>" + messageType
				+ "</MessageType>\n" + content + "</" + element + ">\n</WISPAccessGatewayParam>\n--></body></html>";
	}

	private void Logoff(HttpExchange ex) throws IOException
	{
		boolean wasIn;
		synchronized (this)
		{
			wasIn = mLoggedIn;
			mLoggedIn = false;
		}
		Send(ex, 200, Xml("LogoffReply", 130, "<ResponseCode>" + (wasIn ? "150" : "255") + "</ResponseCode>\n"));
	}

	private static String ReadBody(HttpExchange ex) throws IOException
	{
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			out.write(buf, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static HashMap<String, String> Form(String body)
	{
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void Send(HttpExchange ex, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static final String LOGIN_PATH = "/wispr/login";
	private static final String LOGOFF_PATH = "/wispr/logoff";
	private static final String RESULTS_PATH = "/wispr/results";
	private static final String NETWORK = "StubNet";
	private static final String LOCATION = "Stub hotspot";

	private final String mExpectedBody;
	private String mUserName;
	private String mPassword;
	private boolean mLoggedIn;
	private int mLoginAttempts;
	private int mDeferPolls;
	private int mPollsLeft;
	private Boolean mPendingOutcome;
	private int mResultPolls;
	private int mLoginReplyCode;
	private boolean mProxy;
	private HttpServer mServer;
}
