// Stand-in for the tutoring API server (mobcommon/webapi), the room web-auth server
// (classroom_init.txt, tutormeetweb/login.do), the log/mob-API hosts (log.do, getmaterialurl,
// getrecordingurl) and the push server (pushmsg/webapi), all on one port, answering from Store.
// In-process: ApiServer.start(0, seedFile); command line:
//   java com.selmelia.standin.api.ApiServer [--port 18080] [--seed seed.json] [--rtmp host:port]
package com.selmelia.standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ApiServer {
    /** The seed shipped beside this file, relative to the project root. */
    public static final String SEED = "stubs/server/com/selmelia/standin/api/seed.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    final Store store;
    private final List<String> requests = new ArrayList<>();

    private ApiServer(int port, String seedFile) throws IOException {
        store = new Store(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8))
                .getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port, String seedFile) throws IOException {
        return new ApiServer(port, seedFile);
    }

    /** host:port of this server, the value for the app's SERVER_HOST setting. */
    public String hostPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Moves the server's clock on, e.g. past a token's lifetime. */
    public synchronized void advanceClock(long ms) {
        store.advanceClock(ms);
    }

    /** How many requests reached a path ending with the given one. */
    public synchronized int requestCount(String pathEnd) {
        int n = 0;
        for (String path : requests) if (path.endsWith(pathEnd)) n++;
        return n;
    }

    /** What the push server keeps for a token (its last registration), or null. */
    public synchronized JsonObject pushRegistration(String token) {
        return store.pushTokens.get(token);
    }

    public synchronized List<String> pushChannels(String token) {
        return store.pushChannels.containsKey(token) ? new ArrayList<>(store.pushChannels.get(token)) : new ArrayList<>();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            requests.add(path);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/mobcommon/webapi/")) {
                envelope(ex, () -> store.api(path.substring("/mobcommon/webapi/".length()), p, base));
            } else if (path.equals("/classroom/config/classroom_init.txt")) {
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(Store.obj("WEB_AUTH_HOST", hostPort(), "AUDIO_SAMPLE_RATE", "16000")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tutormeetweb/login.do")) {
                envelope(ex, () -> store.roomLogin(p, store.rtmpServer()));
            } else if (path.endsWith("/log.do")) {
                json(ex, store.log(p));
            } else if (path.matches("/pushmsg(_open)?/webapi/.*")) {
                JsonObject answer = store.push(path.substring(path.indexOf("/webapi/") + 8), p);
                if (answer == null) send(ex, 404, "text/plain", new byte[0]); else json(ex, answer);
            } else if (path.startsWith("/files/")) {
                file(ex, path);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Call {
        Object run();
    }

    // {"status":{"code","msg"},"data"}; an endpoint it does not know is a 404
    private void envelope(HttpExchange ex, Call call) throws IOException {
        int code = Store.OK;
        String msg = "success.";
        Object data;
        try {
            data = call.run();
            if (data == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        } catch (Store.ApiError e) {
            code = e.code;
            msg = e.getMessage();
            data = e.data;
        }
        json(ex, Store.obj("status", Store.obj("code", code, "msg", msg), "data", data == null ? null : GSON.toJsonTree(data)));
    }

    private void json(HttpExchange ex, JsonObject body) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    // material pages and pictures (one solid colour each), the page list, whiteboard records
    private void file(HttpExchange ex, String path) throws IOException {
        if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Color colour = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, colour.getRGB());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (path.startsWith("/files/audio/")) {
            // a word's sound: half a second of a tone, pitched by the word
            byte[] pcm = new byte[4000];
            double hz = 300 + (path.hashCode() & 0xff);
            for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (60 * Math.sin(2 * Math.PI * hz * i / 8000));
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
                    AudioFileFormat.Type.WAVE, wav);
            send(ex, 200, "audio/wav", wav.toByteArray());
        } else if (path.startsWith("/files/ppt/")) {
            send(ex, 200, "text/xml", store.pageList(path.substring(11).replace(".xml", "")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/wb/")) {
            send(ex, 200, "text/plain; charset=utf-8", store.whiteboard(path.substring(10).replace(".txt", "")).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // k=v&k=v, split on the first '='; values percent-decoded where they can be
    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null || text.isEmpty()) return p;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = 18080;
        String seed = SEED;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--seed")) seed = args[i + 1];
            else if (args[i].equals("--rtmp")) System.setProperty("standin.rtmp", args[i + 1]);
        }
        ApiServer server = start(port, seed);
        System.out.println("stand-in API server on " + server.hostPort());
    }
}
