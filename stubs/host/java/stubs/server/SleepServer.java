/*
 * Stands in for the sleep server (accounts, bound devices, nights, firmware), which can't be had.
 * It answers the app's form POSTs under /en and /fr from what it was sent, kept in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

public class SleepServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter DASH_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");
    private static final DateTimeFormatter SLASH_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Gson gson = new Gson();
    // email as posted -> account
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    // device name -> firmware
    private final Map<String, Firmware> firmwares = new HashMap<>();

    private static class Account {
        String email, password, name, firstName, lastName, birthDate, weight, height, waist, createdTime;
        int id, gender, countryId;
        boolean optin;
        byte[] photo;
        // device name -> {DeviceName, DeviceId, Mac, MonitorTime}
        Map<String, JsonObject> devices = new LinkedHashMap<>();
        // DetectionDate|DeviceName -> the uploaded LoadingData, last upload last
        Map<String, JsonObject> nights = new LinkedHashMap<>();
    }

    private static class Firmware {
        String version;
        byte[] bytes;
    }

    private SleepServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static SleepServer start(int port) throws IOException {
        SleepServer server = new SleepServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Holds a firmware file for deviceName; /fireware/check and /downloadfile answer from it. */
    public synchronized void putFirmware(String deviceName, String version, byte[] bytes) {
        Firmware f = new Firmware();
        f.version = version;
        f.bytes = bytes.clone();
        firmwares.put(deviceName, f);
    }

    /** The portrait last uploaded for the account, or null. */
    public synchronized byte[] photo(String email) {
        Account a = accounts.get(email);
        return a == null ? null : a.photo;
    }

    public static void main(String[] args) throws IOException {
        SleepServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean french = path.startsWith("/fr/");
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, fail("POST only"));
            return;
        }
        if (!path.startsWith("/en/") && !french) {
            reply(ex, 404, fail("Not found"));
            return;
        }
        String op = path.substring(3).toLowerCase();
        Map<String, String> form = readForm(ex);

        if (op.equals("/member/login")) {
            Account a = accounts.get(form.get("email"));
            if (a == null || !a.password.equals(form.get("password"))) {
                reply(ex, 200, fail(french ? "Email ou mot de passe incorrect" : "Wrong email or password"));
            } else {
                reply(ex, 200, login(a));
            }
            return;
        }
        if (op.equals("/member/register")) {
            String email = form.get("email");
            if (email == null || email.isEmpty() || form.get("password") == null) {
                reply(ex, 200, fail(french ? "Email et mot de passe requis" : "Email and password required"));
            } else if (accounts.containsKey(email)) {
                JsonObject r = fail(french ? "Cet email est déjà utilisé" : "This email is already registered");
                r.addProperty("Exists", true);
                reply(ex, 200, r);
            } else {
                Account a = new Account();
                a.id = accounts.size() + 1;
                a.email = email;
                a.password = form.get("password");
                a.createdTime = LocalDateTime.now().format(CREATED);
                edit(a, form);
                accounts.put(email, a);
                reply(ex, 200, login(a));
            }
            return;
        }
        if (op.equals("/member/exists")) {
            JsonObject r = ok();
            r.addProperty("Exists", accounts.containsKey(form.get("email")));
            reply(ex, 200, r);
            return;
        }
        if (op.equals("/member/forgetpassword")) {
            if (accounts.containsKey(form.get("email"))) {
                reply(ex, 200, ok());
            } else {
                reply(ex, 200, fail(french ? "Email inconnu" : "Unknown email"));
            }
            return;
        }
        if (op.equals("/fireware/check")) {
            Firmware f = firmwares.get(form.get("deviceName"));
            if (f == null || compareVersions(f.version, form.get("version")) <= 0) {
                reply(ex, 200, ok());
            } else {
                CRC32 crc = new CRC32();
                crc.update(f.bytes);
                JsonObject r = fail(french ? "Nouveau firmware disponible" : "New firmware available");
                r.addProperty("DeviceName", form.get("deviceName"));
                r.addProperty("Version", f.version);
                // the app hands both to the device as the file's checksums (decimal text)
                r.addProperty("VerifyCode", String.valueOf(crc.getValue()));
                r.addProperty("Description", String.valueOf(crc.getValue()));
                reply(ex, 200, r);
            }
            return;
        }
        if (op.equals("/fireware/downloadfile")) {
            Firmware f = firmwares.get(form.get("deviceName"));
            if (f == null || f.bytes.length == 0) {
                reply(ex, 404, fail("No firmware"));
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, f.bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(f.bytes);
                os.close();
            }
            return;
        }

        // everything below needs the token
        String token = ex.getRequestHeaders().getFirst("Authorization");
        Account a = token == null ? null : accounts.get(tokens.get(token));
        if (a == null) {
            reply(ex, 403, fail("Unauthorized"));
            return;
        }
        if (op.equals("/member/getprofile")) {
            reply(ex, 200, profile(a));
        } else if (op.equals("/member/edit")) {
            edit(a, form);
            reply(ex, 200, profile(a));
        } else if (op.equals("/member/changepassword")) {
            String newPassword = form.get("newPassword");
            if (!a.password.equals(form.get("oldPassword"))) {
                reply(ex, 200, fail(french ? "Ancien mot de passe incorrect" : "Wrong old password"));
            } else if (newPassword == null || newPassword.isEmpty()) {
                reply(ex, 200, fail(french ? "Nouveau mot de passe requis" : "New password required"));
            } else {
                a.password = newPassword;
                reply(ex, 200, ok());
            }
        } else if (op.equals("/member/uploadphoto")) {
            try {
                a.photo = Base64.getMimeDecoder().decode(form.getOrDefault("photoBase64Data", ""));
                reply(ex, 200, a.photo.length > 0 ? ok() : fail("Empty photo"));
            } catch (IllegalArgumentException e) {
                reply(ex, 200, fail("Bad photo data"));
            }
        } else if (op.equals("/memberanddevice/create")) {
            JsonObject d = new JsonObject();
            d.addProperty("DeviceName", form.get("DeviceName"));
            d.addProperty("DeviceId", form.get("DeviceId"));
            d.addProperty("Mac", form.get("Mac"));
            d.addProperty("MonitorTime", form.get("monitorTime"));
            a.devices.put(form.get("DeviceName"), d);
            reply(ex, 200, ok());
        } else if (op.equals("/memberanddevice/delete")) {
            boolean removed = a.devices.remove(form.get("DeviceName")) != null;
            reply(ex, 200, removed ? ok() : fail(french ? "Appareil inconnu" : "Unknown device"));
        } else if (op.equals("/sleepdata/uploaddata")) {
            upload(ex, a, form.get("sleepData"));
        } else if (op.equals("/sleepdata/getdailydata")) {
            LocalDate day = parseDay(form.get("date"));
            if (day == null) {
                reply(ex, 200, fail("Bad date"));
                return;
            }
            JsonObject r = ok();
            JsonObject night = nightsByDay(a).get(day);
            if (night != null) {
                r.add("Data", resultBean(night));
            }
            reply(ex, 200, r);
        } else if (op.equals("/sleepdata/getrecentdailydata")) {
            recent(ex, a, form.get("days"));
        } else if (op.equals("/sleepdata/getweeklydata")) {
            weekly(ex, a, parseDay(form.get("begindate")), parseDay(form.get("enddate")));
        } else {
            reply(ex, 404, fail("Not found"));
        }
    }

    private void upload(HttpExchange ex, Account a, String sleepData) throws IOException {
        JsonArray list;
        try {
            JsonElement e = new JsonParser().parse(sleepData == null ? "" : sleepData);
            list = e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null || list.size() == 0) {
            reply(ex, 200, fail("No sleep data"));
            return;
        }
        for (JsonElement e : list) {
            if (!e.isJsonObject() || parseDay(text(e.getAsJsonObject(), "DetectionDate")) == null) {
                reply(ex, 200, fail("Bad sleep data"));
                return;
            }
        }
        for (JsonElement e : list) {
            JsonObject n = e.getAsJsonObject();
            String key = text(n, "DetectionDate") + "|" + text(n, "DeviceName");
            a.nights.remove(key);
            a.nights.put(key, n);
        }
        reply(ex, 200, ok());
    }

    private void recent(HttpExchange ex, Account a, String daysText) throws IOException {
        int days;
        try {
            days = Integer.parseInt(daysText);
        } catch (NumberFormatException e) {
            reply(ex, 200, fail("Bad days"));
            return;
        }
        LocalDate today = LocalDate.now();
        LocalDate first = today.minusDays(days - 1);
        JsonArray result = new JsonArray();
        for (Map.Entry<LocalDate, JsonObject> e : nightsByDay(a).entrySet()) {
            if (!e.getKey().isBefore(first) && !e.getKey().isAfter(today)) {
                result.add(resultBean(e.getValue()));
            }
        }
        // the latest times held, which the app takes as where the next device sync starts
        LocalDateTime newStart = null, newEnvironment = null;
        for (JsonObject n : a.nights.values()) {
            LocalDateTime start = parseTime(text(n, "StartTime"));
            if (!text(n, "DeviceName").startsWith("Homni") && start != null
                    && (newStart == null || start.isAfter(newStart))) {
                newStart = start;
            }
            LocalDateTime env = parseTime(text(n, "EnvironmentTime"));
            if (env != null && (newEnvironment == null || env.isAfter(newEnvironment))) {
                newEnvironment = env;
            }
        }
        JsonObject r = ok();
        r.add("Result", result);
        if (newStart != null) {
            r.addProperty("NewStartTime", newStart.format(SLASH_TIME));
        }
        if (newEnvironment != null) {
            r.addProperty("NewEnvironmentTime", newEnvironment.format(SLASH_TIME));
        }
        reply(ex, 200, r);
    }

    private void weekly(HttpExchange ex, Account a, LocalDate begin, LocalDate end) throws IOException {
        if (begin == null || end == null) {
            reply(ex, 200, fail("Bad dates"));
            return;
        }
        JsonArray list = new JsonArray();
        int sleepSum = 0, sleepNights = 0;
        double[] temperature = new double[2], humidity = new double[2];
        for (Map.Entry<LocalDate, JsonObject> e : nightsByDay(a).entrySet()) {
            if (e.getKey().isBefore(begin) || e.getKey().isAfter(end)) {
                continue;
            }
            JsonObject n = e.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("DetectionDate", e.getKey().toString());
            item.addProperty("Score", number(n, "Score"));
            list.add(item);
            int total = number(n, "TotalSleepTime");
            if (total > 0) {
                sleepSum += total;
                sleepNights++;
            }
            addSeries(temperature, text(n, "Temperature"));
            addSeries(humidity, text(n, "Humidity"));
        }
        JsonObject r = ok();
        r.addProperty("BeginDate", begin.atStartOfDay().format(SLASH_TIME));
        r.addProperty("EndDate", end.atStartOfDay().format(SLASH_TIME));
        r.addProperty("AverageSleepTime", sleepNights == 0 ? 0 : Math.round((float) sleepSum / sleepNights));
        r.addProperty("AverageTemperature", average(temperature));
        r.addProperty("AverageHumidity", average(humidity));
        r.add("List", list);
        reply(ex, 200, r);
    }

    // the night each day shows: the last one uploaded for that date
    private TreeMap<LocalDate, JsonObject> nightsByDay(Account a) {
        TreeMap<LocalDate, JsonObject> days = new TreeMap<>();
        for (JsonObject n : a.nights.values()) {
            days.put(parseDay(text(n, "DetectionDate")), n);
        }
        return days;
    }

    // an uploaded night as the app reads it back: the same keys, times as MM/dd/yyyy HH:mm:ss
    private JsonObject resultBean(JsonObject night) {
        JsonObject r = night.deepCopy();
        for (String key : new String[]{"StartTime", "EnvironmentTime"}) {
            LocalDateTime t = parseTime(text(night, key));
            if (t != null) {
                r.addProperty(key, t.format(SLASH_TIME));
            }
        }
        return r;
    }

    private JsonObject login(Account a) {
        // the app reads the user id from the token, before its first "-"
        String token = a.id + "-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.email);
        JsonObject r = profile(a);
        r.addProperty("Token", token);
        r.addProperty("CreatedTime", a.createdTime);
        JsonArray devices = new JsonArray();
        for (JsonObject d : a.devices.values()) {
            devices.add(d);
        }
        r.add("Devices", devices);
        return r;
    }

    private JsonObject profile(Account a) {
        JsonObject r = ok();
        r.addProperty("Email", a.email);
        r.addProperty("Name", a.name);
        r.addProperty("FirstName", a.firstName);
        r.addProperty("LastName", a.lastName);
        r.addProperty("Gender", a.gender);
        r.addProperty("BirthDate", a.birthDate);
        r.addProperty("CountryId", a.countryId);
        // the names the app's own country list shows
        r.addProperty("Country", a.countryId == 1 ? "English" : a.countryId == 2 ? "France" : "");
        addNumber(r, "Weight", a.weight);
        addNumber(r, "Height", a.height);
        addNumber(r, "Waist", a.waist);
        r.addProperty("Optin", a.optin);
        return r;
    }

    // takes the profile fields present in the form (register and both edit screens)
    private void edit(Account a, Map<String, String> form) {
        if (form.containsKey("name")) a.name = form.get("name");
        if (form.containsKey("firstname")) a.firstName = form.get("firstname");
        if (form.containsKey("lastname")) a.lastName = form.get("lastname");
        if (form.containsKey("weight")) a.weight = form.get("weight");
        if (form.containsKey("height")) a.height = form.get("height");
        if (form.containsKey("waist")) a.waist = form.get("waist");
        if (form.containsKey("optin")) a.optin = Boolean.parseBoolean(form.get("optin"));
        if (form.containsKey("gender")) a.gender = toInt(form.get("gender"));
        if (form.containsKey("countryId")) a.countryId = toInt(form.get("countryId"));
        String birth = form.containsKey("birthDay") ? form.get("birthDay") : form.get("birthDate");
        if (birth != null) {
            LocalDate day = parseDay(birth);
            a.birthDate = day == null ? birth : day.toString();
        }
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("Success", true);
        r.addProperty("Message", "OK");
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", false);
        r.addProperty("Message", message);
        return r;
    }

    private void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bos.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // compares dotted versions number by number, e.g. "1.10" > "1.9"
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] y = b == null ? new String[0] : b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    // sums a comma list into {sum, count}; -1 and blanks mark missing samples
    private static void addSeries(double[] acc, String series) {
        for (String s : series.split(",")) {
            try {
                double v = Double.parseDouble(s.trim());
                if (v != -1) {
                    acc[0] += v;
                    acc[1]++;
                }
            } catch (NumberFormatException e) {
                // blank sample
            }
        }
    }

    private static double average(double[] acc) {
        return acc[1] == 0 ? 0 : Math.round(acc[0] / acc[1] * 10) / 10.0;
    }

    private static void addNumber(JsonObject r, String key, String value) {
        try {
            r.addProperty(key, Double.parseDouble(value));
        } catch (RuntimeException e) {
            r.addProperty(key, value);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // "yyyy-MM-dd HH:mm:ss" as the app uploads, or the slash form it reads back
    private static LocalDateTime parseTime(String s) {
        try {
            return s.contains("/") ? LocalDateTime.parse(s.trim(), SLASH_TIME) : LocalDateTime.parse(s.trim(), DASH_TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
