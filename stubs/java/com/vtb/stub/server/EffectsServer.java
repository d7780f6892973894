// Stand-in for the AI-effects server and the Aliyun OSS object store: one local HTTP server.
package com.vtb.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * PUT/GET /oss/&lt;bucket&gt;/&lt;key&gt; stores and serves objects. /videoBg?videoUrl= and /bianhuo?imageUrl= start a job on
 * the object named by the URL's last segment; /videoBgResult?taskFlag= and /bianhuoResult?taskId= answer "pending" once,
 * then {@link #answer} if set ("fail", "2.0", or "error" for HTTP 500), else status "done" with a resultUrl: the video
 * itself, or a 3 s video made from the picture with ffmpeg.
 */
public class EffectsServer {
    public volatile String answer;
    private final HttpServer http;
    private final File dir;
    private final AtomicLong ids = new AtomicLong(123456788);
    private final Map<String, String> jobs = new ConcurrentHashMap<>();
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();

    public EffectsServer(int port) throws IOException {
        dir = Files.createTempDirectory("vtb-oss").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public EffectsServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
        String base = "http://127.0.0.1:" + http.getAddress().getPort(), name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/oss/")) {
            File f = new File(dir, name);
            if ("PUT".equals(ex.getRequestMethod())) {
                Files.write(f.toPath(), ex.getRequestBody().readAllBytes());
                ex.getResponseHeaders().set("ETag", "\"" + name + "\"");
                send(ex, 200, new byte[0]);
            } else {
                send(ex, f.exists() ? 200 : 404, f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            }
            return;
        }
        // Even ids from 123456790: the app reads a numeric task id through a double, where one
        // ending in 0 becomes 1.2345679E8.
        String id = String.valueOf(ids.addAndGet(2)), data;
        if (path.equals("/videoBg") || path.equals("/bianhuo")) {
            String url = param(q, path.equals("/videoBg") ? "videoUrl" : "imageUrl");
            jobs.put(id, url.substring(url.lastIndexOf('/') + 1));
            data = path.equals("/videoBg") ? "{\"taskFlag\":\"" + id + "\"}" : id;
        } else {
            id = param(q, path.equals("/videoBgResult") ? "taskFlag" : "taskId");
            if (polls.merge(id, 1, Integer::sum) == 1) {
                data = "{\"status\":\"pending\"}";
            } else if ("error".equals(answer)) {
                send(ex, 500, new byte[0]);
                return;
            } else if (answer != null) {
                data = "{\"status\":\"" + answer + "\"}";
            } else {
                String result = jobs.get(id);
                if (path.equals("/bianhuoResult")) {
                    result = id + ".mp4";
                    run("ffmpeg", "-y", "-loglevel", "error", "-loop", "1", "-i", new File(dir, jobs.get(id)).getPath(),
                            "-t", "3", "-r", "25", "-pix_fmt", "yuv420p", new File(dir, result).getPath());
                }
                data = "{\"status\":\"done\",\"resultUrl\":\"" + base + "/oss/result/" + result + "\"}";
            }
        }
        send(ex, 200, ("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String query, String key) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(key + "=")) return URLDecoder.decode(kv.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void run(String... cmd) throws IOException {
        try {
            new ProcessBuilder(cmd).inheritIO().start().waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port, default 8765] [answer: fail | 2.0 | error]. */
    public static void main(String[] args) throws IOException {
        EffectsServer s = new EffectsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        if (args.length > 1) s.answer = args[1];
        System.out.println("effects server on http://127.0.0.1:" + s.http.getAddress().getPort() + ", objects in " + s.dir);
    }
}
