/*
 * Stand-in for the crash-report server, which can't be had. It runs on 127.0.0.1 and speaks what
 * ErrorsSender sends: a GET of the report URL is answered 200 (the server is reachable), then a
 * POST of a UTF-8 form with the fields id, t (mailing list), s (version), m (device data) and
 * a (the report text). Each report is stored and the answer names its number in the store.
 * It also stands in for the social server's place tags, which UgmVenueWebUpdate posts to the same
 * path: a form with id 98, the spot (bssid, cnr, lat, lng), the user (cnc, cnu), the domain (0
 * public, 1 home, 2 office), ugm_type and foursquare_venue (the venue search's JSON item, URL-encoded).
 * Each tag is stored; the answer has the status header the engine checks, and a public tag's
 * answer gives the category of the venue: the first of the venue's category names that names a
 * TCategory code ("Cafe" names CTG_CAFE), or CTG_OTHER. The backend stand-in can take a spot's
 * category from its latest public tag here (publicCategory), as the real servers share one store.
 */
package stubs.crashreport;

import com.bratenor.types.hes.TCategory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.hotspot.HotspotSite;

public class CrashReportServer {

    public static final String PATH = "/ctlClient/index.php";
    private static final String TAG_ID = "98";
    private static final String PUBLIC_DOMAIN = "0";
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");

    private HttpServer m_server;
    private final List<Map<String, String>> m_reports = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> m_tags = new ArrayList<Map<String, String>>();

    /** Starts on a free port of 127.0.0.1; returns the URL that ErrorsSender is to use. */
    public String start() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext(PATH, this::handle);
        m_server.start();
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + PATH;
    }

    public void stop() {
        if (m_server != null) {
            m_server.stop(0);
        }
    }

    /** The reports received so far, each as its form fields. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(m_reports);
    }

    /** The place tags received so far, each as its form fields. */
    public synchronized List<Map<String, String>> tags() {
        return new ArrayList<Map<String, String>>(m_tags);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        if ("GET".equals(ex.getRequestMethod())) {
            answer = "ready";
        } else if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = HotspotSite.Form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (TAG_ID.equals(form.get("id"))) {
                answer = tag(form);
                ex.getResponseHeaders().set("Status", "{\"0\":\"success\"}");
            } else if (form.get("a") == null || form.get("id") == null) {
                status = 400;
                answer = "missing report";
            } else {
                int n;
                synchronized (this) {
                    m_reports.add(form);
                    n = m_reports.size();
                }
                answer = "stored report " + n;
            }
        } else {
            status = 405;
            answer = "method not allowed";
        }
        byte[] body = answer.getBytes("UTF-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The category that the spot's latest public tag made it, or CTG_NONE's code when it has none. */
    public synchronized int publicCategory(String bssid) {
        for (int i = m_tags.size() - 1; i >= 0; i--) {
            if (bssid.equalsIgnoreCase(m_tags.get(i).get("bssid")) && PUBLIC_DOMAIN.equals(m_tags.get(i).get("domain"))) {
                return category(m_tags.get(i).get("foursquare_venue")).FromEnumToInt();
            }
        }
        return TCategory.CTG_NONE.FromEnumToInt();
    }

    /** Stores the tag and answers it; a public tag gets the category of its venue. */
    private String tag(Map<String, String> form) {
        synchronized (this) {
            m_tags.add(form);
        }
        if (!PUBLIC_DOMAIN.equals(form.get("domain"))) {
            return "{}";
        }
        return "{\"publicCategory\": " + category(form.get("foursquare_venue")).FromEnumToInt() + "}";
    }

    /** The category of the venue in a tag's URL-encoded foursquare_venue field. */
    private static TCategory category(String encodedVenue) {
        String venue = encodedVenue == null ? "" : URLDecoder.decode(encodedVenue, StandardCharsets.UTF_8);
        int categories = venue.indexOf("\"categories\"");
        if (categories >= 0) {
            int end = venue.indexOf(']', categories);
            Matcher name = NAME.matcher(venue.substring(categories, end < 0 ? venue.length() : end));
            while (name.find()) {
                String code = "CTG_" + name.group(1).toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_");
                for (TCategory c : TCategory.values()) {
                    if (c.name().equals(code)) {
                        return c;
                    }
                }
            }
        }
        return TCategory.CTG_OTHER;
    }
}
