package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app store server that com.lorvitro.appstore posts its requests to
 * (http://appstore.example/&lt;name&gt;.do, a JSON body {"header":{..},"body":{..}}, answers
 * {"code":200,"data":{..}}). It serves the apps of appstore/apps.json: the ranking by downloads,
 * the recommended apps, all apps or those whose name holds a keyword, paged by page and size;
 * details; comments, which it stores and serves back; feedback, which it stores; update checks for
 * installed apps and for the client; the icons and screenshots (plain placeholder images) under
 * /home/image; and APK bytes under /apk/, made from the app's id and size, with resume by Range.
 */
public final class AppStoreServer implements HttpHandler {

    public static final String HOST = "appstore.example";
    private static final String BASE = "http://" + HOST;
    private static final String IMAGES = "/home/image/tpf/share/";
    private static AppStoreServer instance;

    private final JSONObject client;
    private final List<JSONObject> apps = new ArrayList<>();
    private final Map<String, JSONArray> comments = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int commentIds;

    private AppStoreServer() throws IOException {
        try (InputStream in = resource("apps.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            client = data.getJSONObject("client");
            JSONArray list = data.getJSONArray("apps");
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                apps.add(app);
                comments.put(app.getString("appID"), app.getJSONArray("comments"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Serves appstore.example from now on; idempotent, and the data stay for the whole run. */
    public static synchronized AppStoreServer start() throws IOException {
        if (instance == null) {
            instance = new AppStoreServer();
        }
        StubServer.serve(HOST, instance);
        return instance;
    }

    /** The feedback texts received so far. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(IMAGES)) {
            InputStream in = resource(path.substring(IMAGES.length()));
            if (in == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                try (in) {
                    StubServer.send(exchange, 200, "image/png", in.readAllBytes());
                }
            }
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            apk(exchange, path.substring(5, path.length() - 4));
        } else if (path.endsWith(".do")) {
            JSONObject data;
            try {
                JSONObject body = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8))
                        .getJSONObject("body");
                synchronized (this) {
                    data = answer(path.substring(1, path.length() - 3), body);
                }
                if (data != null) {
                    data = new JSONObject().put("code", 200).put("data", data);
                }
            } catch (JSONException e) {
                StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (data == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "application/json; charset=UTF-8",
                        data.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject answer(String name, JSONObject body) throws JSONException {
        switch (name) {
            case "rankinglist": {
                List<JSONObject> ranked = new ArrayList<>(apps);
                ranked.sort((a, b) -> Long.compare(b.optLong("downloads"), a.optLong("downloads")));
                return page(ranked, body);
            }
            case "recommend": {
                List<JSONObject> recommended = new ArrayList<>();
                for (JSONObject app : apps) {
                    if (app.getBoolean("recommended")) {
                        recommended.add(app);
                    }
                }
                return page(recommended, body);
            }
            case "applications": {
                String keyword = body.optString("keyword").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject app : apps) {
                    if (app.getString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(app);
                    }
                }
                return page(found, body).put("totalSize", found.size());
            }
            case "applicationdetail": {
                JSONObject app = app(body.optString("appID"));
                if (app == null) {
                    return null;
                }
                JSONArray shots = new JSONArray();
                for (int i = 1; i <= 2; i++) {
                    String url = "/tpf/share/shots/" + i + ".png";
                    shots.put(new JSONObject().put("thumbnail", url).put("original", url));
                }
                return item(app).put("price", "0").put("company", app.getString("company"))
                        .put("summary", app.getString("summary"))
                        .put("lastModified", app.getString("lastModified")).put("screenshot", shots);
            }
            case "applicationcomments": {
                JSONArray all = comments.get(body.optString("appID"));
                if (all == null) {
                    return null;
                }
                JSONArray page = new JSONArray();
                long size = body.getLong("size");
                for (long i = body.getLong("page") * size; i < all.length() && page.length() < size; i++) {
                    page.put(all.get((int) i));
                }
                return new JSONObject().put("comments", page);
            }
            case "publishappcomment": {
                JSONArray all = comments.get(body.optString("appID"));
                if (all == null) {
                    return null;
                }
                JSONObject comment = new JSONObject().put("commentId", ++commentIds).put("name", "Guest")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()))
                        .put("score", body.getDouble("score")).put("text", body.optString("content"));
                if (body.has("voice")) {
                    comment.put("voice", body.getString("voice"));
                }
                all.put(comment);
                return new JSONObject().put("commentId", commentIds);
            }
            case "feedback":
                feedback.add(body.getString("content"));
                return new JSONObject();
            case "updateapps": {
                JSONArray installed = body.getJSONArray("apps");
                JSONArray updates = new JSONArray();
                for (int i = 0; i < installed.length(); i++) {
                    JSONObject app = app(installed.getJSONObject(i).getString("appID"));
                    if (app != null && app.getInt("versionCode") > installed.getJSONObject(i).getInt("versionCode")) {
                        updates.put(item(app).put("notes", app.getString("summary"))
                                .put("updateTime", app.getString("lastModified")));
                    }
                }
                return new JSONObject().put("apps", updates);
            }
            case "updateapk":
                if (body.optInt("version") >= client.getInt("versionCode")) {
                    return new JSONObject();
                }
                return new JSONObject(client.toString()).put("url", BASE + "/apk/client.apk");
            default:
                return null;
        }
    }

    private JSONObject app(String appId) throws JSONException {
        for (JSONObject app : apps) {
            if (app.getString("appID").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** An app as the lists give it. */
    private static JSONObject item(JSONObject app) throws JSONException {
        String id = app.getString("appID");
        JSONObject item = new JSONObject();
        for (String key : new String[] {"appID", "name", "packageName", "version", "versionCode", "size",
                "downloads", "score"}) {
            item.put(key, app.get(key));
        }
        return item.put("icon", "/tpf/share/icons/" + id + ".png").put("downloadUrl", BASE + "/apk/" + id + ".apk");
    }

    /** Page number page (from 1) of size apps, as {"apps":[..]}. */
    private static JSONObject page(List<JSONObject> list, JSONObject body) throws JSONException {
        int size = body.getInt("size");
        JSONArray page = new JSONArray();
        for (long i = Math.max(0, (long) (body.getInt("page") - 1) * size); i < list.size() && page.length() < size; i++) {
            page.put(item(list.get((int) i)));
        }
        return new JSONObject().put("apps", page);
    }

    /**
     * The APK of an app (or of the client), size megabytes of bytes made from its id; a Range
     * "bytes=N-" gets the rest from N. Sent in small pieces, at the pace of a slow network.
     */
    private void apk(HttpExchange exchange, String id) throws IOException {
        String size;
        synchronized (this) {
            try {
                JSONObject app = "client".equals(id) ? client : app(id);
                size = app == null ? null : app.optString("size");
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        if (size == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] apk = new byte[(int) (Double.parseDouble(size) * 1000000)];
        new Random(id.hashCode()).nextBytes(apk);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < apk.length; at += 8192) {
                out.write(apk, at, Math.min(8192, apk.length - at));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException e) {
            // the app paused the download and closed the connection
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static InputStream resource(String name) {
        return AppStoreServer.class.getResourceAsStream("/appstore/" + name);
    }
}
