/*
 * Stand-in for the crash-report server, which can't be had. It runs on 127.0.0.1 and speaks what
 * ErrorsSender sends: a GET of the report URL is answered 200 (the server is reachable), then a
 * POST of a UTF-8 form with the fields id, t (mailing list), s (version), m (device data) and
 * a (the report text). Each report is stored and the answer names its number in the store.
 */
package stubs.crashreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.hotspot.HotspotSite;

public class CrashReportServer {

    public static final String PATH = "/ctlClient/index.php";

    private HttpServer m_server;
    private final List<Map<String, String>> m_reports = new ArrayList<Map<String, String>>();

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

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        if ("GET".equals(ex.getRequestMethod())) {
            answer = "ready";
        } else if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = HotspotSite.Form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.get("a") == null || form.get("id") == null) {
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
}
