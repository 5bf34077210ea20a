// The backend stand-in (the app's real server can't be had here): a small HTTP server on 127.0.0.1 that
// answers the app's form posts from an in-memory H2 database (schema.sql, seed.sql, the table in Actions)
// and serves the placeholder images of media/ to Picasso's GETs (sent here through the JVM's http proxy).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Pattern PARAM = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private static int instances;

    private final Map<String, Function<Map<String, String>, String>> actions = new HashMap<>();
    private final Connection db;
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    private Backend(int port) throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:amp" + (instances++)
                + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        run("schema.sql");
        run("seed.sql");
        Actions.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            db.createStatement().execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    private void run(String script) throws Exception {
        String text = new String(read(Backend.class.getResourceAsStream(script)), StandardCharsets.UTF_8);
        for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
            String statement = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!statement.isEmpty()) {
                try (PreparedStatement ps = db.prepareStatement(statement)) {
                    ps.execute();
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.endsWith(".php")) {
            Map<String, String> params = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Function<Map<String, String>, String> action = actions.get(params.get("action"));
            String reply;
            try {
                reply = action == null ? json(status("Fail", "Unknown action")) : action.apply(params);
            } catch (RuntimeException e) {
                reply = json(status("Fail", e.getMessage()));
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        } else {
            InputStream in = Backend.class.getResourceAsStream("media/" + path.substring(path.lastIndexOf('/') + 1));
            if (in == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = read(in);
            }
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the action kinds of the table in Actions ----

    void array(String action, String... sql) {
        actions.put(action, p -> json(rows(p, sql)));
    }

    void data(String action, String... sql) {
        actions.put(action, p -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("data", rows(p, sql));
            return json(reply);
        });
    }

    void object(String action, String... sql) {
        actions.put(action, p -> {
            List<Map<String, Object>> rows = rows(p, sql);
            return json(rows.isEmpty() ? status("Fail", "No record found") : rows.get(0));
        });
    }

    void write(String action, String msg, String... sql) {
        actions.put(action, p -> {
            int changed = update(sql[0], p);
            for (int i = 1; i < sql.length; i++) {
                update(sql[i], p);
            }
            return json(changed == 0 ? status("Fail", "No record found") : status("Success", msg));
        });
    }

    void custom(String action, Function<Map<String, String>, String> handler) {
        actions.put(action, handler);
    }

    private List<Map<String, Object>> rows(Map<String, String> params, String... sql) {
        for (int i = 0; i < sql.length - 1; i++) {
            update(sql[i], params);
        }
        return query(sql[sql.length - 1], params);
    }

    static Map<String, Object> status(String status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    // ---- SQL with :name form parameters bound as strings ----

    public List<Map<String, Object>> query(String sql, Map<String, String> params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= meta.getColumnCount(); c++) {
                    row.put(meta.getColumnLabel(c).toLowerCase(), rs.getString(c));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public int update(String sql, Map<String, String> params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String sql, Map<String, String> params) throws SQLException {
        List<String> names = new ArrayList<>();
        Matcher m = PARAM.matcher(sql);
        StringBuffer jdbc = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(jdbc, "?");
        }
        m.appendTail(jdbc);
        PreparedStatement ps = db.prepareStatement(jdbc.toString());
        for (int i = 0; i < names.size(); i++) {
            ps.setString(i + 1, params.get(names.get(i)));
        }
        return ps;
    }

    // ---- form bodies in, JSON out ----

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
