/*
 * Stand-in for the app's news server (https://www.photoapp.example/ads/, not reachable here):
 * a plain HTTP server on 127.0.0.1, on a free port, serving the files of a folder (stubs/news:
 * the feed news_v2.json, and per article a folder with desc.txt and its images); a missing file
 * gets 404 with an empty body. The feed names its thumbnails by absolute URLs of the real server;
 * text files are served with that base swapped for this server's. start() sets the system
 * property "hypocam.news" to this server's base, which the app reads in place of the real one;
 * HostDevice.setUp starts it on stubs/news, as the app reads the feed's address once.
 */
package com.pellevan.hypocam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HostNewsServer {
    private static final String REAL_BASE = "https://www.photoapp.example/ads/";
    private static HttpServer sServer;
    private static volatile File sFolder;

    /**
     * Serves folder from now on and returns the base URL. The server starts once per run (the
     * app keeps the address it read first); a later call only changes the folder.
     */
    public static synchronized String start(File folder) {
        sFolder = folder;
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sServer.createContext("/", HostNewsServer::serve);
            sServer.start();
            System.setProperty("hypocam.news", base());
        }
        return base();
    }

    private static String base() {
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(sFolder, exchange.getRequestURI().getPath());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (file.getName().endsWith(".json") || file.getName().endsWith(".txt"))
            body = new String(body, StandardCharsets.UTF_8).replace(REAL_BASE, base()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
