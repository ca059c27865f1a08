package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the input method's update server, ime.update.example: the UpdateServlet that
 * NetWorkSettingInfoManager's URL table and the dictionary update name, its downloads and images.
 * <ul>
 * <li>cmd=softwareupdate: the newest release's install file and notes when that release is newer
 * than the client's version (the SOGOU_VERSION header), else only a note that it is current;</li>
 * <li>cmd=keyupdate&amp;d=DATE (the dictionary update): the words published after DATE, the date of
 * the newest word and the hot-word web page;</li>
 * <li>cmd=updatewords, body ...&amp;date=DATE (the hot-word page): the words published after DATE
 * with the hot-word page, which lists all words, newest first; only the date when none is newer;</li>
 * <li>cmd=hotdictpage: counts the views of the hot-word page;</li>
 * <li>/hotdict.html, the hot words as a web page; /download/FILE, the releases' install files;
 * /img/FILE, the page's images.</li>
 * </ul>
 * Words, releases, the page and the files are in stubs/src/main/resources/update/. A test may make
 * it busy (503 to every command) or slow, have it answer the commands in chunks (with no
 * Content-Length), withdraw a release, or stop it (it then drops each connection unanswered);
 * start() serves again with all releases, at once, neither busy, chunked nor stopped, and counts
 * the page's views from 0.
 */
public final class UpdateServer implements HttpHandler {
    public static final String HOST = "ime.update.example";
    private static final String DIR = "/update/";
    private static final String NAMESPACES = " xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " xmlns:sogouime=\"http://schemas.android.com/apk/res-auto\"";

    /** The words by date, oldest first: each {date, pinyin, word}. */
    private static final List<String[]> WORDS = read("words.txt");
    private static final Map<String, String> RELEASES = new LinkedHashMap<>();
    private static final AtomicInteger PAGE_VIEWS = new AtomicInteger();
    private static volatile boolean busy;
    private static volatile boolean stopped;
    private static volatile boolean chunked;
    private static volatile long delay;

    private UpdateServer() {
    }

    /** Serves from now on, with every release, neither busy nor stopped. */
    public static synchronized void start() throws IOException {
        RELEASES.clear();
        for (String[] release : read("releases.txt")) {
            RELEASES.put(release[0], release[1]);
        }
        busy = false;
        stopped = false;
        chunked = false;
        delay = 0;
        PAGE_VIEWS.set(0);
        StubServer.serve(HOST, new UpdateServer());
    }

    /** Drops each connection unanswered, as if the server were down. */
    public static void stop() {
        stopped = true;
    }

    /** Answers each command with 503 while busy. */
    public static void busy(boolean isBusy) {
        busy = isBusy;
    }

    /** Answers each command in chunks, with no Content-Length, while set. */
    public static void chunked(boolean inChunks) {
        chunked = inChunks;
    }

    /** Answers each request this many milliseconds late. */
    public static void delay(long millis) {
        delay = millis;
    }

    /** Takes the release of this version off the server. */
    public static synchronized void withdraw(String version) {
        RELEASES.remove(version);
    }

    /** How often the hot-word page was shown. */
    public static int pageViews() {
        return PAGE_VIEWS.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (stopped) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/download/") || path.startsWith("/img/")) {
            byte[] file = resource(path.substring(1));
            String type = path.startsWith("/img/") ? "image/png" : "application/vnd.android.package-archive";
            StubServer.send(exchange, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
        } else if (path.equals("/hotdict.html")) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>热词</title></head><body><h3>热词</h3><ul>");
            for (int i = WORDS.size() - 1; i >= 0; i--) {
                html.append("<li>").append(escape(WORDS.get(i)[2])).append("</li>");
            }
            send(exchange, "text/html", html.append("</ul></body></html>").toString());
        } else if (!path.equals("/UpdateServlet")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (busy) {
            StubServer.send(exchange, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
        } else if ("softwareupdate".equals(query.get("cmd"))) {
            send(exchange, "text/xml", softwareUpdate(exchange.getRequestHeaders().getFirst("SOGOU_VERSION")));
        } else if ("keyupdate".equals(query.get("cmd"))) {
            send(exchange, "text/xml", words(query.get("d"), "<html>http://" + HOST + "/hotdict.html</html>", false));
        } else if ("updatewords".equals(query.get("cmd"))) {
            String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
            send(exchange, "text/xml", words(form(body).get("date"), "", true));
        } else if ("hotdictpage".equals(query.get("cmd"))) {
            send(exchange, "text/xml", "<root><count>" + PAGE_VIEWS.incrementAndGet() + "</count></root>");
        } else {
            StubServer.send(exchange, 404, "text/plain", ("no command " + query.get("cmd")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized String softwareUpdate(String clientVersion) {
        String newest = null;
        for (String version : RELEASES.keySet()) {
            if (newest == null || compare(version, newest) > 0) {
                newest = version;
            }
        }
        if (newest == null || clientVersion != null && compare(newest, clientVersion) <= 0) {
            return "<root><content>您的输入法 " + clientVersion + " 已是最新版本。</content></root>";
        }
        return "<root><updateurl>http://" + HOST + "/download/" + RELEASES.get(newest) + "</updateurl>"
                + "<content>新版本 " + newest + " 可以更新了。</content></root>";
    }

    /** Compares dotted version numbers part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * The reply with the words published after the date (all without one), the newest word's
     * date and extra; with the page when page is set and some word is newer.
     */
    private static String words(String after, String extra, boolean page) {
        StringBuilder text = new StringBuilder();
        int index = 0;
        for (String[] word : WORDS) {
            if (after == null || word[0].compareTo(after) > 0) {
                text.append("<word pinyin=\"").append(word[1]).append("\" index=\"").append(++index)
                        .append("\">").append(escape(word[2])).append("</word>");
            }
        }
        String newest = WORDS.get(WORDS.size() - 1)[0];
        StringBuilder reply = new StringBuilder("<root").append(NAMESPACES).append("><date>").append(newest)
                .append("</date>").append(extra);
        if (index > 0) {
            reply.append("<text>").append(text).append("</text>");
            if (page) {
                reply.append(page(newest));
            }
        }
        return reply.append("</root>").toString();
    }

    /** The hot-word page: its template with the date, and a link for each word, newest first. */
    private static String page(String date) {
        StringBuilder items = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (int i = WORDS.size() - 1; i >= 0; i--) {
            String word = escape(WORDS.get(i)[2]);
            items.append("<RelativeLayout android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\">"
                    + "<TextView android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\""
                    + " android:layout_margin=\"4dp\" android:text=\"").append(word)
                    .append("\" android:textSize=\"16sp\" android:textColorLink=\"#FFFFFFFF\""
                    + " sogouime:bg_color=\"").append(i % 2 == 0 ? "#FFD84315" : "#FF00838F")
                    .append("\" sogouime:bg_corner_radius=\"12\" sogouime:padding=\"4dp,4dp,10dp,10dp\""
                    + " sogouime:action_www=\"http://" + HOST + "/hotdict.html#").append(i)
                    .append("\"/></RelativeLayout>");
            names.append(names.length() == 0 ? "" : "、").append(word);
        }
        String template = new String(resource("hotdict.xml"), StandardCharsets.UTF_8);
        return template.replace("{date}", date).replace("{words}", names).replace("<words/>", items);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, chunked ? 0 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] resource(String name) {
        try (InputStream in = UpdateServer.class.getResourceAsStream(DIR + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The tab-separated lines of a data file, comments left out. */
    private static List<String[]> read(String name) {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                UpdateServer.class.getResourceAsStream(DIR + name), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }
}
