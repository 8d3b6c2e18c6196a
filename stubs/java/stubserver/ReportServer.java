// Stand-in for the app's report endpoint (report_api_base_url): receives the reports and keeps them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves POST /report on 127.0.0.1 with a form-encoded body (app, reason, body): a report with
 * all three fields is kept and answered 201, anything else 400 (405 for another method).
 */
public final class ReportServer {
    private final HttpServer server;
    /** The reports received, in order: each its form fields by name. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private ReportServer(HttpServer server) {
        this.server = server;
    }

    public static ReportServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReportServer report = new ReportServer(http);
        http.createContext("/report", report::handle);
        http.start();
        return report;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "POST a report";
        } else {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            if (form.keySet().containsAll(List.of("app", "reason", "body"))) {
                reports.add(form);
                status = 201;
                answer = "report " + reports.size() + " received";
            } else {
                status = 400;
                answer = "a report needs the fields app, reason and body";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
