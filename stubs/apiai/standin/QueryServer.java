// Stands in for the api.ai (DialogFlow v1) query endpoint, https://api.api.ai/v1/query, which the
// ai.api library calls and which can't be reached here. It answers with the speech
// "Você disse: <query>" computed from the query it is sent.
//
// The JVM reaches it through its own settings, not through the app: with
// -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port> the library's HttpsURLConnection sends
// "CONNECT api.api.ai:443" to this server, which tunnels the connection into its own HTTPS server
// (key pair in the key store named by -Dapiai.standin.keystore), trusted by the client through
// -Djavax.net.ssl.trustStore. Both stores are made by keytool during the build, under target/.
package apiai.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QueryServer {

    public static final String HOST = "api.api.ai";
    public static final int DEFAULT_PORT = 18443;
    public static final String DEFAULT_KEYSTORE = "target/apiai-standin/server.p12";
    public static final String STORE_PASSWORD = "changeit";

    private static ServerSocket proxy;
    private static HttpsServer https;

    /** The port the CONNECT proxy listens on: https.proxyPort, or 18443. */
    public static int port() {
        return Integer.getInteger("https.proxyPort", DEFAULT_PORT);
    }

    /**
     * Starts the proxy on 127.0.0.1:port() and the HTTPS server behind it. Does nothing when this
     * class already started them, or when the port is taken already (another class loader of the
     * same JVM, e.g. another Robolectric sandbox, or another process serving it).
     */
    public static synchronized void start() throws IOException {
        if (proxy != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(loopback, port()));
        } catch (java.net.BindException e) {
            socket.close();
            return;
        }

        HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/v1/query", new QueryHandler());
        startDaemon(server);

        proxy = socket;
        https = server;
        final ServerSocket accepting = socket;
        final int target = server.getAddress().getPort();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!accepting.isClosed()) {
                    try {
                        final Socket client = accepting.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client, target);
                            }
                        }, "apiai-standin-tunnel").start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "apiai-standin-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops what start() started; does nothing when nothing runs. */
    public static synchronized void stop() {
        if (proxy == null) {
            return;
        }
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        https.stop(0);
        proxy = null;
        https = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("api.ai stand-in: CONNECT proxy on 127.0.0.1:" + port());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = STORE_PASSWORD.toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(System.getProperty("apiai.standin.keystore", DEFAULT_KEYSTORE));
            try {
                keys.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            // Sets up the JDK's TLS classes now: set up later, under a Robolectric sandbox that has
            // put Conscrypt first among the providers, they fail and every handshake is dropped.
            context.createSSLEngine();
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it, so it is
    // started from a daemon thread and does not keep a test JVM alive.
    private static void startDaemon(final HttpsServer server) throws IOException {
        Thread starter = daemon(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }, "apiai-standin-start");
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /** Answers "CONNECT api.api.ai:443" and then passes the bytes to and from the HTTPS server. */
    private static void tunnel(final Socket client, int target) {
        try {
            String request = readHead(client.getInputStream());
            String[] line = request.split("\r\n", 2)[0].split(" ");
            OutputStream toClient = client.getOutputStream();
            if (line.length < 2 || !line[0].equals("CONNECT") || !line[1].equalsIgnoreCase(HOST + ":443")) {
                toClient.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
                client.close();
                return;
            }
            final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
            toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            toClient.flush();
            Thread back = daemon(new Runnable() {
                @Override
                public void run() {
                    pump(server, client);
                }
            }, "apiai-standin-pump");
            back.start();
            pump(client, server);
            back.join();
            server.close();
            client.close();
        } catch (IOException | InterruptedException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        // Byte by byte, so nothing after the blank line is taken from the stream.
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    static class QueryHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = read(exchange.getRequestBody());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || authorization.substring(7).trim().isEmpty()) {
                send(exchange, 401, error(401, "unauthorized", "Authorization failed. Please check your access keys."));
                return;
            }

            Object json;
            try {
                json = new Json(body).value();
            } catch (RuntimeException e) {
                json = null;
            }
            Map<?, ?> request = json instanceof Map ? (Map<?, ?>) json : new LinkedHashMap<String, Object>();
            Object query = request.get("query");
            if (query instanceof List && !((List<?>) query).isEmpty()) {
                query = ((List<?>) query).get(0);
            }
            if (!(query instanceof String)) {
                send(exchange, 400, error(400, "bad_request", "Query should not be empty."));
                return;
            }

            String text = (String) query;
            String speech = "Você disse: " + text;
            String lang = request.get("lang") instanceof String ? (String) request.get("lang") : "pt-br";
            String sessionId = request.get("sessionId") instanceof String ? (String) request.get("sessionId") : "";

            StringBuilder out = new StringBuilder();
            out.append("{\"id\":").append(quote(UUID.randomUUID().toString()));
            out.append(",\"timestamp\":").append(quote(timestamp()));
            out.append(",\"lang\":").append(quote(lang));
            out.append(",\"result\":{\"source\":\"agent\"");
            out.append(",\"resolvedQuery\":").append(quote(text));
            out.append(",\"action\":\"input.unknown\",\"actionIncomplete\":false,\"parameters\":{},\"contexts\":[]");
            out.append(",\"metadata\":{\"intentName\":\"Echo\",\"webhookUsed\":\"false\"}");
            out.append(",\"fulfillment\":{\"speech\":").append(quote(speech));
            out.append(",\"messages\":[{\"type\":0,\"speech\":").append(quote(speech)).append("}]}");
            out.append(",\"score\":1.0}");
            out.append(",\"status\":{\"code\":200,\"errorType\":\"success\"}");
            out.append(",\"sessionId\":").append(quote(sessionId));
            out.append("}");
            send(exchange, 200, out.toString());
        }

        private static String error(int code, String type, String details) {
            return "{\"id\":" + quote(UUID.randomUUID().toString())
                    + ",\"timestamp\":" + quote(timestamp())
                    + ",\"status\":{\"code\":" + code + ",\"errorType\":" + quote(type)
                    + ",\"errorDetails\":" + quote(details) + "}}";
        }

        private static void send(HttpExchange exchange, int code, String json) throws IOException {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        private static String timestamp() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date());
        }

        private static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            return out.append('"').toString();
        }
    }

    /** Reads the request's JSON into maps, lists, strings, numbers, booleans and nulls. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return Double.valueOf(word);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
