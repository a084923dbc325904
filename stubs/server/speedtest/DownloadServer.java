// Stand-in for the speed test's download server, which can't be reached from here. It answers
// /download?...&size=N with N bytes. The app's URL stays as written: the JVM's http.proxyHost /
// http.proxyPort point it here. Run: java stubs/server/speedtest/DownloadServer.java [port]
package speedtest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadServer {
    private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d+)");
    public final AtomicInteger downloads = new AtomicInteger();
    /** The client ports seen: one for each connection. */
    public final Set<Integer> clientPorts = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public DownloadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/download", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher m = SIZE.matcher(query == null ? "" : query);
            long size = m.find() ? Long.parseLong(m.group(1)) : 0;
            downloads.incrementAndGet();
            clientPorts.add(exchange.getRemoteAddress().getPort());
            exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[16384];
                for (long left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new DownloadServer(port);
        System.out.println("download server on localhost:" + port);
    }
}
