package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers of the client SDK com.quatetor.sdk.android, one handler for all its
 * hosts, choosing the work by the request's TEMPLATE_ID:
 * api.sdk-backend.example and api.baas.example (user accounts, table data kept in an embedded H2
 * database, data with images, albums and picture uploads), api.sdkservice.example (the framed
 * picture download), api.push-service.example (push channels, subscriptions and messages) and
 * api.push-backend.example (analytics counts, app versions, feedback and the install file
 * download). The sign-in part is plain: it keeps the accounts it is given, draws the check code,
 * and "mails" a reset password to standard output. Every request must carry an app id and key that
 * stubs/src/main/resources/sdk/seed.txt lists; its channels, messages and versions are seeded there
 * too, and the versions' install files lie beside it.
 */
public final class SdkServer implements HttpHandler {

    private static final String[] HOSTS = {"api.sdk-backend.example", "api.baas.example",
        "api.sdkservice.example", "api.push-service.example", "api.push-backend.example"};
    private static final String[] USER_FIELDS = {"realname", "nickname", "gender", "email", "introduction",
        "headpicture", "qqnum", "sinamicro", "phonenum", "note", "birthday", "birthplace", "userlocation",
        "extend1", "extend2", "extend3", "extend4"};
    private static SdkServer server;

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    /** Uploaded files by id: picid, picname, useremail and, for an album's pictures, albumid. */
    private final Map<Integer, JsonObject> files = new LinkedHashMap<>();
    private final Map<Integer, byte[]> contents = new HashMap<>();
    private final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    /** Each user's channels, and how many of a channel's messages a user was given. */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Map<String, Integer> delivered = new HashMap<>();
    private final Map<String, Integer> events = new HashMap<>();
    /** {version, install file, description}, the newest last. */
    private final List<String[]> versions = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Connection db;
    private final Random random = new Random();
    private int lastId;

    private SdkServer() throws IOException, SQLException {
        // The database lives only in memory. DB_CLOSE_DELAY=-1 keeps it open until the JVM exits,
        // so table rows are lost on restart, like the accounts, files and subscriptions held in
        // the maps.
        db = new org.h2.Driver().connect("jdbc:h2:mem:sdk;DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties());
        for (String[] line : seed()) {
            if (line[0].equals("app")) {
                apps.put(line[1], line[2]);
            } else if (line[0].equals("channel")) {
                channels.put(line[1], object("channel_id", line[1], "channel_name", line[2], "channel_type", line[3]));
                messages.put(line[1], new ArrayList<>());
            } else if (line[0].equals("message")) {
                messages.get(line[1]).add(object("title", line[2], "content", line[3]));
            } else if (line[0].equals("version")) {
                versions.add(Arrays.copyOfRange(line, 1, 4));
            }
        }
    }

    /** Registers the handler for each of the SDK's hosts; the first call sets up the data. */
    public static synchronized void start() {
        try {
            if (server == null) {
                server = new SdkServer();
            }
            for (String host : HOSTS) {
                StubServer.serve(host, server);
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines of sdk/seed.txt, split at tabs, without comments and blank lines. */
    private static List<String[]> seed() throws IOException {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
            SdkServer.class.getResourceAsStream("/sdk/seed.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line.split("\t"));
                }
            }
        }
        return lines;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StubServer.body(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object[]> parts = type.startsWith("multipart/") ? multipart(body, type) : new LinkedHashMap<>();
        Object[] params = parts.remove("params");
        JsonObject p = JsonParser.parseString(new String(params == null ? body : (byte[]) params[1],
            StandardCharsets.UTF_8)).getAsJsonObject();
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        byte[] out;
        synchronized (this) {
            out = answer(ex, str(p, "TEMPLATE_ID"), p, parts, from);
        }
        boolean chunked = ex.getResponseHeaders().containsKey("File-RES");
        // an install file sent from the Range offset on is partial content, as HTTP answers it
        ex.sendResponseHeaders(chunked && from > 0 ? 206 : 200, chunked ? 0 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private byte[] answer(HttpExchange ex, String template, JsonObject p, Map<String, Object[]> parts, int from)
        throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        String app = str(p, "APP_ID");
        if (!apps.containsKey(app) || !apps.get(app).equals(str(p, "APP_KEY"))) {
            return fail("unknown app id or wrong app key: " + app);
        }
        try {
            if (template.startsWith("uc_")) {
                return user(ex, template, p);
            }
            if (template.startsWith("ps_")) {
                return pictures(ex, template, p, parts, from);
            }
            if (template.startsWith("pu_")) {
                return push(template, p);
            }
            if (template.startsWith("as_")) {
                return reply("success", "event", template, "count",
                    String.valueOf(events.merge(app + " " + template, 1, Integer::sum)));
            }
            if (template.startsWith("vm_")) {
                return versions(ex, template, p, from);
            }
            switch (template) {
                case "sc_savedata":
                    for (JsonElement row : JsonParser.parseString(str(p, "reqmapDatas")).getAsJsonArray()) {
                        insert(str(p, "tableName"), row.getAsJsonObject());
                    }
                    return reply("S");
                case "sc_querydata":
                    StringBuilder fields = new StringBuilder();
                    for (JsonElement field : str(p, "fields").isEmpty() ? new JsonArray()
                        : JsonParser.parseString(str(p, "fields")).getAsJsonArray()) {
                        fields.append(fields.length() == 0 ? "" : ", ").append(quote(field.getAsString()));
                    }
                    StringBuilder sql = new StringBuilder("SELECT " + (fields.length() == 0 ? "*" : fields) + " FROM "
                        + quote(str(p, "tableName")));
                    clause(sql, " WHERE ", str(p, "conditions"));
                    clause(sql, " ORDER BY ", str(p, "sort"));
                    clause(sql, " LIMIT ", str(p, "limit"));
                    return query(sql.toString());
                case "sc_querydatabysql":
                    return query(str(p, "sql"));
                case "sc_updatedata":
                    return update(str(p, "tableName"), JsonParser.parseString(str(p, "updateDatas")).getAsJsonObject(),
                        str(p, "conditions"));
                case "sc_deldata":
                    StringBuilder delete = new StringBuilder("DELETE FROM " + quote(str(p, "tableName")));
                    clause(delete, " WHERE ", str(p, "conditions"));
                    try (Statement s = db.createStatement()) {
                        s.executeUpdate(delete.toString());
                    }
                    return reply("S");
                case "sc_savedataimage":
                    JsonObject row = JsonParser.parseString(str(p, "reqmapDatas")).getAsJsonObject();
                    row.addProperty("image", store(parts, null, null).toString());
                    return reply("success", "objectID", insert(str(p, "tableName"), row));
                case "sc_uploadimagefordata":
                case "sc_delimagefordata":
                    JsonArray ids = images(str(p, "tableName"), str(p, "objectID"));
                    if (ids == null) {
                        return fail("no object " + str(p, "objectID") + " in " + str(p, "tableName"));
                    }
                    if (template.equals("sc_uploadimagefordata")) {
                        ids.addAll(store(parts, null, null));
                    } else {
                        for (JsonElement id : JsonParser.parseString(str(p, "image")).getAsJsonArray()) {
                            ids.remove(id);
                            files.remove(Integer.valueOf(id.getAsString()));
                            contents.remove(Integer.valueOf(id.getAsString()));
                        }
                    }
                    JsonObject image = new JsonObject();
                    image.addProperty("image", ids.toString());
                    update(str(p, "tableName"), image, "\"objectID\" = ?", str(p, "objectID"));
                    return reply("success");
                case "sc_downloadimage":
                    return frames(ex, List.of(str(p, "image")), null, from);
                default:
                    return fail("unknown TEMPLATE_ID " + template);
            }
        } catch (SQLException | RuntimeException e) {
            return fail(String.valueOf(e.getMessage()));
        }
    }

    /** Accounts: the e-mail is the user's name. Three wrong passwords in a row lock the account. */
    private byte[] user(HttpExchange ex, String template, JsonObject p) throws IOException {
        String email = str(p, "useremail");
        JsonObject account = accounts.get(email);
        if (template.equals("uc_checkcode")) {
            String code = Integer.toString(1000 + random.nextInt(9000));
            checkCodes.put(str(p, "checkcodeid"), code);
            BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 80, 30);
            g.setColor(Color.BLACK);
            g.drawString(code, 20, 20);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            return jpeg.toByteArray();
        }
        if (Boolean.parseBoolean(str(p, "verifycheckcode"))
            && !str(p, "checkcode").equalsIgnoreCase(String.valueOf(checkCodes.remove(str(p, "checkcodeid"))))) {
            return fail("wrong check code");
        }
        if (template.equals("uc_registeruser")) {
            if (account != null) {
                return fail("user " + email + " already exists");
            }
            account = new JsonObject();
            account.addProperty("password", str(p, "password"));
            account.addProperty("createtime", now());
            account.addProperty("loginstatus", "0");
            account.addProperty("failures", 0);
            accounts.put(email, account);
            return reply("success");
        }
        if (account == null) {
            return fail("no user " + email);
        }
        boolean password = str(p, "password").equals(account.get("password").getAsString());
        switch (template) {
            case "uc_loginapp":
                if (account.get("failures").getAsInt() >= 3) {
                    return fail("user " + email + " is locked");
                }
                account.addProperty("failures", password ? 0 : account.get("failures").getAsInt() + 1);
                if (!password) {
                    return fail("wrong password");
                }
                account.addProperty("loginstatus", "1");
                return reply("success");
            case "uc_logoutapp":
                account.addProperty("loginstatus", "0");
                return reply("success");
            case "uc_getloginstat":
                return reply("success", "loginstatus", account.get("loginstatus").getAsString());
            case "uc_unlockuser":
                account.addProperty("failures", 0);
                return reply("success");
            case "uc_sendnewpass":
                String fresh = Integer.toString(100000 + random.nextInt(900000));
                account.addProperty("password", fresh);
                System.out.println("[mail to " + email + "] your new password: " + fresh);
                return reply("success");
            case "uc_password":
            case "uc_canceluser":
                if (!password) {
                    return fail("wrong password");
                }
                if (template.equals("uc_password")) {
                    account.addProperty("password", str(p, "newpassword"));
                } else {
                    accounts.remove(email);
                }
                return reply("success");
            case "uc_getuserinfo":
                JsonObject info = account.deepCopy();
                info.remove("password");
                info.remove("failures");
                info.addProperty("useremail", email);
                info.addProperty("result", "success");
                return info.toString().getBytes(StandardCharsets.UTF_8);
            case "uc_updateuser":
                for (String field : USER_FIELDS) {
                    if (p.has(field)) {
                        account.addProperty(field, str(p, field));
                    }
                }
                return reply("success");
            default:
                return fail("unknown TEMPLATE_ID " + template);
        }
    }

    /** Albums and their pictures, kept by the owner's e-mail. */
    private byte[] pictures(HttpExchange ex, String template, JsonObject p, Map<String, Object[]> parts, int from)
        throws IOException {
        String email = str(p, "useremail");
        int albumId = number(p, "albumid");
        int picId = number(p, "picid");
        JsonObject album = albums.get(albumId);
        JsonObject picture = files.get(picId);
        JsonArray list = new JsonArray();
        switch (template) {
            case "ps_createalbum":
                album = object("albumname", str(p, "albumname"), "albumuser", email, "createtime", now());
                album.addProperty("albumid", ++lastId);
                album.addProperty("parentid", number(p, "parentid"));
                album.addProperty("albumcover", -1);
                albums.put(lastId, album);
                return reply("success");
            case "ps_getuseralbum":
                albums.values().stream().filter(a -> str(a, "albumuser").equals(email)).forEach(list::add);
                return list("albumMapList", list);
            case "ps_getalbumpic":
            case "ps_uploadpicture":
                if (album == null || !str(album, "albumuser").equals(email)) {
                    return fail("no album " + albumId + " of " + email);
                }
                if (template.equals("ps_uploadpicture")) {
                    store(parts, email, albumId);
                    return reply("success");
                }
                files.values().stream().filter(f -> number(f, "albumid") == albumId).forEach(list::add);
                return list("picMapList", list);
            case "ps_modifypic":
                for (String id : parts.keySet()) {
                    JsonObject file = id.matches("\\d+") ? files.get(Integer.valueOf(id)) : null;
                    if (file == null || !email.equals(str(file, "useremail"))) {
                        return fail("no picture " + id + " of " + email);
                    }
                }
                for (Map.Entry<String, Object[]> part : parts.entrySet()) {
                    files.get(Integer.valueOf(part.getKey())).addProperty("picname", (String) part.getValue()[0]);
                    contents.put(Integer.valueOf(part.getKey()), (byte[]) part.getValue()[1]);
                }
                return reply("success");
            case "ps_modifyalbumcover":
                if (album == null || picture == null || number(picture, "albumid") != albumId) {
                    return fail("no picture " + picId + " in album " + albumId);
                }
                album.addProperty("albumcover", picId);
                return reply("success");
            case "ps_delpic":
                if (picture == null || !picture.has("albumid")) {
                    return fail("no picture " + picId);
                }
                files.remove(picId);
                contents.remove(picId);
                album = albums.get(number(picture, "albumid"));
                if (album != null && number(album, "albumcover") == picId) {
                    album.addProperty("albumcover", -1);
                }
                return reply("success");
            case "ps_delalbum":
                if (albums.remove(albumId) == null) {
                    return fail("no album " + albumId);
                }
                files.values().removeIf(f -> number(f, "albumid") == albumId);
                contents.keySet().retainAll(files.keySet());
                return reply("success");
            case "ps_downloadpic":
                return frames(ex, new ArrayList<>(JsonParser.parseString(str(p, "fileAttrList")).getAsJsonObject().keySet()),
                    email, from);
            default:
                return fail("unknown TEMPLATE_ID " + template);
        }
    }

    /** Channels, each user's subscriptions, and the messages of a channel that a user has not had yet. */
    private byte[] push(String template, JsonObject p) {
        String user = str(p, "userid");
        List<String> asked = new ArrayList<>();
        for (JsonElement id : str(p, "channel_id").isEmpty() ? new JsonArray()
            : JsonParser.parseString(str(p, "channel_id")).getAsJsonArray()) {
            if (!channels.containsKey(id.getAsString())) {
                return fail("no channel " + id.getAsString());
            }
            asked.add(id.getAsString());
        }
        if (user.isEmpty() && !template.equals("pu_getAllChannel")) {
            return fail("userid is empty");
        }
        Set<String> mine = subscriptions.computeIfAbsent(user, u -> new LinkedHashSet<>());
        JsonArray list = new JsonArray();
        switch (template) {
            case "pu_getAllChannel":
                channels.values().forEach(list::add);
                return list("channelList", list);
            case "pu_getSubedChannel":
                mine.forEach(id -> list.add(channels.get(id)));
                return list("channelList", list);
            case "pu_channelSub":
                mine.addAll(asked);
                return reply("success");
            case "pu_channelUnsub":
                mine.removeAll(asked);
                return reply("success");
            case "pu_getPushMsg":
                for (String id : asked.isEmpty() ? mine : asked) {
                    List<JsonObject> all = messages.get(id);
                    int had = delivered.getOrDefault(user + " " + id, 0);
                    if (had < all.size()) {
                        JsonObject channel = channels.get(id).deepCopy();
                        JsonArray msg = new JsonArray();
                        all.subList(had, all.size()).forEach(msg::add);
                        channel.add("msg", msg);
                        list.add(channel);
                        delivered.put(user + " " + id, all.size());
                    }
                }
                return list("msg", list);
            default:
                return fail("unknown TEMPLATE_ID " + template);
        }
    }

    /** App versions (the newest is seed.txt's last), feedback, and the install file of a version. */
    private byte[] versions(HttpExchange ex, String template, JsonObject p, int from) throws IOException {
        String version = str(p, "appversion");
        String[] newest = versions.get(versions.size() - 1);
        switch (template) {
            case "vm_checkappversion":
                if (version.isEmpty()) {
                    return fail("appversion is empty");
                }
                return version.equals(newest[0]) ? reply("success", "versionstatus", "same")
                    : reply("success", "versionstatus", "diff", "appversion", newest[0], "appversionDes", newest[2]);
            case "vm_getFeedBack":
                if (str(p, "content").isEmpty()) {
                    return fail("content is empty");
                }
                feedback.add(p);
                return reply("success");
            case "vm_getAppInstallFile":
                int target = version(version);
                if (target < 0) {
                    return fail("no version " + version);
                }
                int current = version(str(p, "cur_appversion"));
                if (p.has("cur_appversion") && (current < 0 || current >= target)) {
                    return fail("no update from " + str(p, "cur_appversion") + " to " + version);
                }
                byte[] file;
                try (InputStream in = SdkServer.class.getResourceAsStream("/sdk/" + versions.get(target)[1])) {
                    file = in.readAllBytes();
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.getResponseHeaders().set("File-RES", "success");
                ex.getResponseHeaders().set("File-Name", URLEncoder.encode(versions.get(target)[1], StandardCharsets.UTF_8));
                ex.getResponseHeaders().set("AllFile-Length", String.valueOf(file.length));
                try {
                    ex.getResponseHeaders().set("MD5", String.format("%032x",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))));
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                return Arrays.copyOfRange(file, Math.min(from, file.length), file.length);
            default:
                return fail("unknown TEMPLATE_ID " + template);
        }
    }

    private int version(String version) {
        for (int i = 0; i < versions.size(); i++) {
            if (versions.get(i)[0].equals(version)) {
                return i;
            }
        }
        return -1;
    }

    /** Inserts a row, adding the table and its columns as they are first seen; gives its objectID. */
    private String insert(String table, JsonObject row) throws SQLException {
        String id = String.valueOf(++lastId);
        columns(table, row);
        StringBuilder names = new StringBuilder("\"objectID\", \"creatAt\", \"updateAt\"");
        List<Object> values = new ArrayList<>(List.of(id, now(), now()));
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            names.append(", ").append(quote(e.getKey()));
            values.add(value(e.getValue()));
        }
        execute("INSERT INTO " + quote(table) + " (" + names + ") VALUES (?" + ", ?".repeat(values.size() - 1) + ")",
            values);
        return id;
    }

    /** Sets the given columns in the rows that the conditions select (the SDK's text, or with values). */
    private byte[] update(String table, JsonObject set, String conditions, Object... where) throws SQLException {
        columns(table, set);
        StringBuilder sql = new StringBuilder("UPDATE " + quote(table) + " SET \"updateAt\" = ?");
        List<Object> values = new ArrayList<>(List.of(now()));
        for (Map.Entry<String, JsonElement> e : set.entrySet()) {
            sql.append(", ").append(quote(e.getKey())).append(" = ?");
            values.add(value(e.getValue()));
        }
        clause(sql, " WHERE ", conditions);
        values.addAll(List.of(where));
        execute(sql.toString(), values);
        return reply("S");
    }

    private void columns(String table, JsonObject row) throws SQLException {
        try (Statement s = db.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS " + quote(table)
                + " (\"objectID\" VARCHAR PRIMARY KEY, \"creatAt\" VARCHAR, \"updateAt\" VARCHAR)");
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                Object v = value(e.getValue());
                s.execute("ALTER TABLE " + quote(table) + " ADD COLUMN IF NOT EXISTS " + quote(e.getKey())
                    + (v instanceof Long ? " BIGINT" : v instanceof BigDecimal ? " DOUBLE" : v instanceof Boolean
                    ? " BOOLEAN" : " VARCHAR"));
            }
        }
    }

    private void execute(String sql, List<Object> values) throws SQLException {
        try (PreparedStatement s = db.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                s.setObject(i + 1, values.get(i));
            }
            s.executeUpdate();
        }
    }

    /** Runs a query as given and answers its rows as "resmapDatas". */
    private byte[] query(String sql) throws SQLException {
        JsonArray rows = new JsonArray();
        try (Statement s = db.createStatement(); ResultSet r = s.executeQuery(sql)) {
            ResultSetMetaData m = r.getMetaData();
            while (r.next()) {
                JsonObject row = new JsonObject();
                for (int i = 1; i <= m.getColumnCount(); i++) {
                    Object v = r.getObject(i);
                    if (v instanceof Number) {
                        row.addProperty(m.getColumnLabel(i), (Number) v);
                    } else if (v instanceof Boolean) {
                        row.addProperty(m.getColumnLabel(i), (Boolean) v);
                    } else if (v != null) {
                        row.addProperty(m.getColumnLabel(i), v.toString());
                    }
                }
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "S");
        reply.add("resmapDatas", rows);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The ids in a row's "image" column, or null when there is no such row. */
    private JsonArray images(String table, String objectId) throws SQLException {
        try (PreparedStatement s = db.prepareStatement("SELECT \"image\" FROM " + quote(table) + " WHERE \"objectID\" = ?")) {
            s.setString(1, objectId);
            try (ResultSet r = s.executeQuery()) {
                return r.next() ? JsonParser.parseString(String.valueOf(r.getString(1))).getAsJsonArray() : null;
            }
        }
    }

    /** Keeps each uploaded file part under a new id and gives the ids. */
    private JsonArray store(Map<String, Object[]> parts, String owner, Integer album) {
        JsonArray ids = new JsonArray();
        for (Object[] part : parts.values()) {
            JsonObject file = object("picname", (String) part[0], "useremail", owner, "createtime", now());
            file.addProperty("picid", ++lastId);
            if (album != null) {
                file.addProperty("albumid", album);
            }
            files.put(lastId, file);
            contents.put(lastId, (byte[]) part[1]);
            ids.add(String.valueOf(lastId));
        }
        return ids;
    }

    /**
     * The framed download: header AllFile-Length (the number of files), then for each file a 4-byte
     * big-endian length, a JSON header whose values are all strings, and the file's bytes. A single
     * file resumes at the Range offset. With owner set, only that user's pictures are given.
     */
    private byte[] frames(HttpExchange ex, List<String> ids, String owner, int from) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("AllFile-Length", String.valueOf(ids.size()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String id : ids) {
            JsonObject file = id.matches("\\d+") ? files.get(Integer.valueOf(id)) : null;
            boolean found = file != null && (owner == null || owner.equals(str(file, "useremail")));
            byte[] bytes = found ? contents.get(Integer.valueOf(id)) : new byte[0];
            int skip = ids.size() == 1 ? Math.min(from, bytes.length) : 0;
            JsonObject head = new JsonObject();
            head.addProperty("picid", id.matches("\\d+") ? id : "-1");
            head.addProperty("result", found ? "success" : "fail");
            head.addProperty("resultDes", found ? "" : "no file " + id);
            head.addProperty("piclength", String.valueOf(bytes.length - skip));
            head.addProperty("picname", found ? str(file, "picname") : "");
            byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
            out.write(new byte[] {(byte) (h.length >> 24), (byte) (h.length >> 16), (byte) (h.length >> 8), (byte) h.length});
            out.write(h);
            out.write(bytes, skip, bytes.length - skip);
        }
        return out.toByteArray();
    }

    /** The parts of a multipart body by name: {file name or null, bytes}. */
    private static Map<String, Object[]> multipart(byte[] body, String type) {
        byte[] delimiter = ("--" + type.replaceFirst(".*boundary=", "").replaceFirst(";.*", "").trim())
            .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new LinkedHashMap<>();
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            int start = at + delimiter.length + 2;
            next = indexOf(body, delimiter, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            parts.put(match(headers, "name=\"([^\"]*)\""),
                new Object[] {match(headers, "filename=\"([^\"]*)\""), Arrays.copyOfRange(body, head + 4, next - 2)});
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static void clause(StringBuilder sql, String keyword, String text) {
        if (!text.isBlank()) {
            sql.append(keyword).append(text);
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static Object value(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
            return v.getAsString().matches("-?\\d+") ? (Object) v.getAsLong() : v.getAsBigDecimal();
        }
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
            return v.getAsBoolean();
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int number(JsonObject p, String key) {
        return str(p, key).matches("-?\\d+") ? Integer.parseInt(str(p, key)) : -1;
    }

    private static String str(JsonObject p, String key) {
        JsonElement v = p.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject object(String... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.addProperty(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static byte[] list(String key, JsonArray list) {
        JsonObject reply = object("result", "success");
        reply.add(key, list);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fail(String message) {
        return reply("fail", "resultDes", message);
    }

    /** {"result": result, key: value, ...} */
    private static byte[] reply(String result, String... pairs) {
        JsonObject reply = object(pairs);
        reply.addProperty("result", result);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }
}
