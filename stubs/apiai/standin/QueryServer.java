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

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QueryServer {

    public static final String HOST = "api.api.ai";
    public static final int DEFAULT_PORT = 18443;
    public static final String DEFAULT_KEYSTORE = "target/apiai-standin/server.p12";
    public static final String STORE_PASSWORD = "changeit";

    private static ServerSocket proxy;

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
                        // that connection is lost; the next one is still taken
                    }
                }
            }
        }, "apiai-standin-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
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

        private static final Gson GSON = new Gson();

        /** The part of the library's request that the reply is computed from: the query, as a list. */
        static class Request {
            String[] query;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || authorization.substring(7).trim().isEmpty()) {
                // The library takes a status code of 400 or more as an error, with the details as its message.
                send(exchange, 401, "{\"status\":{\"code\":401,"
                        + "\"errorDetails\":\"Authorization failed. Please check your access keys.\"}}");
                return;
            }

            Request request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Request.class);
            // The chat reads the fulfillment's speech, the auto-reply service its speech messages.
            String speech = GSON.toJson("Você disse: " + request.query[0]);
            send(exchange, 200, "{\"result\":{\"fulfillment\":{\"speech\":" + speech
                    + ",\"messages\":[{\"type\":0,\"speech\":" + speech + "}]}}}");
        }

        private static void send(HttpExchange exchange, int code, String json) throws IOException {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
