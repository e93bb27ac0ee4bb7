/*
 * Stand-in for the region data server files.tile-server.example (the URLs of AppPaths). It serves
 * GET /calls/{GetJson,GetBase,GetV4,GetImg204,GetImg600,GetMapbox}?id=<encoded id> from a
 * folder of region files named as the app bundles them (default src/main/assets/map): <id>.json,
 * <id>.sqlite, graph<id>.zip, pics<id>.zip, bigpics<id>.zip, <id>.mapbox. Anything else
 * is 404. It listens on 127.0.0.1; the host name reaches it through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file, set for the tests in pom.xml), so nothing calls the real host.
 */
package com.soltato.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RegionDataServer {

    private static final Map<String, String> FILES = new HashMap<>();

    static {
        FILES.put("GetJson", "%s.json");
        FILES.put("GetBase", "%s.sqlite");
        FILES.put("GetV4", "graph%s.zip");
        FILES.put("GetImg204", "pics%s.zip");
        FILES.put("GetImg600", "bigpics%s.zip");
        FILES.put("GetMapbox", "%s.mapbox");
    }

    private final HttpServer server;
    private final File folder;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private RegionDataServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/calls/", this::handle);
        server.start();
    }

    /** Starts serving the folder on 127.0.0.1 at the port (80 for the app's URLs). */
    public static RegionDataServer start(File folder, int port) throws IOException {
        return new RegionDataServer(folder, port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The calls received so far, answered or not, e.g. "GetJson?id=xch". */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/calls/".length());
        String query = exchange.getRequestURI().getQuery();
        received.add(call + "?" + query);
        String name = FILES.get(call);
        File file = name != null && query != null && query.matches("id=[a-z]+")
                ? new File(folder, String.format(name, query.substring(3))) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in by hand: [folder, default src/main/assets/map] [port, default 80]. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "src/main/assets/map");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(folder, port);
        System.out.println("Region data server stand-in: " + folder + " on 127.0.0.1:" + port);
    }
}
