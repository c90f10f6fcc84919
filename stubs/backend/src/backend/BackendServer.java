/*
 * Replacement of the app's backend (the real server can't be had): one small HTTP server on
 * 127.0.0.1 that answers every call the app makes, in the shapes the app's parse methods expect.
 *
 * Routes by path only (the host is ignored, so every placeholder host in the code reaches it):
 *   POST /api.php            urlencoded form; the method is the first param, with an empty value
 *                            (e.g. "getmarks="); the last param is token = MD5 hex of
 *                            "name=value&name=value..." of all params before it (raw values).
 *   GET  /api.php?get_actions promotions (no token).
 *   POST /errors_clients/, /push/push_get.php, /push/push_all.php (token checked the same way).
 *   GET  /images/...         a small solid-colour PNG made in code (promotion pictures, photos).
 * A wrong or missing token gets {"error":"..."}.
 *
 * Catalogue data (marks, models, stations, masters, prices, equipment, polls, companies, issued
 * cards, notifications, promotions, seeded users) comes from a JSON file, looked up in this order:
 * the system property "backend.data" (a file path); the file stubs/backend/data.json relative to
 * the working directory (the project root); the resource /data.json on the classpath.
 * Everything the app sends is kept in memory per server instance; answers are computed from that
 * state and the data. Replies are compact JSON (org.json's toString()).
 *
 * Run: java -cp <classes>:<android-all jar>:stubs/backend backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    private final HttpServer http;
    private final JSONObject data;

    // State, per instance. Users are keyed by the phone's digits.
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> cards = new LinkedHashMap<>(); // issued card -> operations
    private final Map<String, Set<String>> giftsUsed = new LinkedHashMap<>();   // card -> gift codes
    private final Map<String, List<String>> sms = new LinkedHashMap<>();         // phone digits -> texts
    private final List<Map<String, String>> bookings = new ArrayList<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<Map<String, String>> pollAnswers = new ArrayList<>();
    private final List<Map<String, String>> ideas = new ArrayList<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private JSONArray promotions;
    private JSONArray notifications;
    private String version;

    private BackendServer(int port) throws Exception {
        data = new JSONObject(readData());
        version = data.getString("version");
        promotions = data.getJSONArray("promotions");
        notifications = data.getJSONArray("notifications");
        JSONArray issued = data.getJSONArray("cards");
        for (int i = 0; i < issued.length(); i++) {
            JSONObject card = issued.getJSONObject(i);
            cards.put(card.getString("number"), objects(card.optJSONArray("operations")));
        }
        JSONArray seeded = data.getJSONArray("users");
        for (JSONObject u : objects(seeded)) seedUser(u.getString("PhoneNumber"), u);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new RuntimeException("backend replacement failed to start", e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** A copy of the stored user (profile fields, "Registered":"1" once a profile is stored,
     *  Garage and CustomerList as arrays of objects, CardList as an array of numbers), or null. */
    public JSONObject user(String phone) {
        return locked(() -> users.containsKey(digits(phone)) ? new JSONObject(users.get(digits(phone)).toString()) : null);
    }

    /** Stores a profile (PascalCase keys as in import_appuserdata_profile; Garage and CustomerList
     *  as plain arrays, CardList as an array of numbers, issued if new). The user counts as registered. */
    public void addUser(String phone, JSONObject profile) { locked(() -> seedUser(phone, profile)); }

    /** Makes a card number known to the backend (so it can be linked), with no operations. */
    public void issueCard(String number) { locked(() -> cards.putIfAbsent(number, new ArrayList<>())); }

    public String balance(String card) { return locked(() -> fmt(balanceOf(card))); }

    public void clearPromotions() { locked(() -> promotions = new JSONArray()); }

    /** The version answered to version_client_0 (the data says "25", the app's own). */
    public void setVersion(String v) { locked(() -> version = v); }

    public void addNotification(String id, String dateTime, String text) {
        locked(() -> notifications.put(new JSONObject().put("topic", "Eurorepar").put("ID", id).put("DateTime", dateTime).put("MessageText", text)));
    }

    public List<String> sms(String phone) { return locked(() -> new ArrayList<>(sms.getOrDefault(digits(phone), Collections.emptyList()))); }

    public String lastSms(String phone) {
        List<String> list = sms(phone);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The 4-digit code in the last SMS sent to the phone, or null. */
    public String smsCode(String phone) {
        String text = lastSms(phone);
        Matcher m = text == null ? null : Pattern.compile("\\b\\d{4}\\b").matcher(text);
        return m != null && m.find() ? m.group() : null;
    }

    public List<Map<String, String>> bookings() { return copy(bookings); }
    public List<Map<String, String>> errorReports() { return copy(errorReports); }
    public List<Map<String, String>> logs() { return copy(logs); }
    public List<Map<String, String>> pollAnswers() { return copy(pollAnswers); }
    public List<Map<String, String>> ideas() { return copy(ideas); }
    public List<Map<String, String>> registrations() { return copy(registrations); }
    /** Every call in order: the api.php method name, or the path for the other routes. */
    public List<String> calls() { return locked(() -> new ArrayList<>(calls)); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String reply;
            if (path.equals("/api.php") && "GET".equals(ex.getRequestMethod())) {
                if (query == null || !query.startsWith("get_actions")) { send(ex, 404, "text/plain", bytes("not found")); return; }
                reply = answer("get_actions", new LinkedHashMap<>());
            } else if (path.equals("/api.php") || path.startsWith("/errors_clients") || path.startsWith("/push/push_")) {
                List<String[]> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = checkedAnswer(path, form);
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", bytes(reply));
        } catch (Exception e) {
            try { send(ex, 500, "application/json; charset=utf-8", bytes(new JSONObject().put("error", String.valueOf(e)).toString())); } catch (Exception ignored) { }
        }
    }

    private String checkedAnswer(String path, List<String[]> form) throws Exception {
        if (form.isEmpty() || !form.get(form.size() - 1)[0].equals("token")) return error("token missing");
        if (!form.get(form.size() - 1)[1].equals(md5(form.subList(0, form.size() - 1)))) return error("wrong token");
        Map<String, String> p = new LinkedHashMap<>();
        for (String[] kv : form.subList(0, form.size() - 1)) p.put(kv[0], kv[1]); // a repeated name: the last wins
        String method = path.equals("/api.php") ? form.get(0)[0] : path;
        if (path.equals("/api.php") && !form.get(0)[1].isEmpty()) return error("no method");
        return answer(method, p);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---------------------------------------------------------------- the calls

    private synchronized String answer(String method, Map<String, String> p) throws Exception {
        calls.add(method);
        p.remove(method);
        switch (method) {
            case "/errors_clients/": case "/errors_clients":
                errorReports.add(p);
                return new JSONObject().put("success", "1").toString();
            case "/push/push_all.php":
                registrations.add(p);
                return new JSONObject().put("success", "1").toString();
            case "/push/push_get.php": return notifications(p.getOrDefault("topic", ""), p.getOrDefault("date", ""));
            case "get_actions": return promotions.toString();
            case "send": return sendSms(p);
            case "check_status_app_user": {
                JSONObject u = users.get(digits(p.get("phone")));
                return new JSONObject().put("registered", u != null && u.has("Registered") ? "1" : "0")
                        .put("blocked", u == null ? "0" : u.getString("Blocked")).toString();
            }
            case "import_appuserdata_profile": return profile(p.getOrDefault("phone_number", "")).toString();
            case "export_appuserdata_profile": return saveProfile(p);
            case "add_card_byphonenumber": return cardByPhone(p);
            case "export_appuserdata_card": return saveCards(p);
            case "balance_request": return new JSONObject().put("Balance", fmt(balanceOf(p.get("card_number")))).toString();
            case "operation_request": return operations(p.get("card_number"), p.getOrDefault("date_start", ""), p.getOrDefault("date_end", ""));
            case "RepayGiftCodeForCard": return repayGift(p.get("GiftCode"), p.get("CardNumber"));
            case "version_client_0": return new JSONObject().put("version_client_0", version).toString();
            case "get_polls": return data.getJSONArray("polls").toString();
            case "send_poll": {
                boolean ok = !p.getOrDefault("title", "").trim().isEmpty();
                if (ok) ideas.add(p);
                return new JSONObject().put("result", ok ? "true" : "false").toString();
            }
            case "send_poll_answer": return pollAnswer(p);
            case "get_territories": return new JSONObject().put("Territory", data.getJSONArray("territories")).toString();
            case "get_acceptors": {
                JSONArray list = data.getJSONObject("acceptors").optJSONArray(p.getOrDefault("territoryUid", ""));
                return new JSONObject().put("Acceptor", list == null ? new JSONArray() : list).toString();
            }
            case "getmarks": {
                JSONArray marks = new JSONArray();
                for (JSONObject m : objects(data.getJSONArray("marks"))) marks.put(idName(m));
                return oneOrMany(marks).toString();
            }
            case "getmodels": {
                JSONArray models = new JSONArray();
                for (JSONObject m : objects(data.getJSONArray("marks"))) {
                    if (m.getString("UID").equals(p.get("uid"))) models = m.getJSONArray("models");
                }
                return models.length() == 0 ? "0" : oneOrMany(models).toString();
            }
            case "export_appuserdata_car": return saveCars(p);
            case "export_appuserdata_customer": return saveCustomers(p);
            case "get_requisites_oninn": {
                JSONObject company = data.getJSONObject("companies").optJSONObject(p.getOrDefault("INN", ""));
                return company != null ? company.toString() : new JSONObject().put("BadResponce", "true")
                        .put("Comment", "Контрагент с ИНН " + p.get("INN") + " не найден").toString();
            }
            case "get_typical_operations": return operationFolder(p.get("UIDFolder"));
            case "get_reglament_actions": return operationFolder(p.get("folderUid"));
            case "GetMaintenanceCost": return maintenance(p.getOrDefault("UIDModel", ""), p.getOrDefault("Mileage", ""));
            case "get_additional_equipment": return equipment(p.getOrDefault("UIDModel", ""), p.getOrDefault("UIDFolder", ""));
            case "service_request": {
                boolean ok = !p.getOrDefault("PhoneNumber", "").isEmpty() && p.getOrDefault("DateTime", "").matches("\\d{4}-\\d{1,2}-\\d{1,2}T.+");
                if (ok) bookings.add(p);
                return new JSONObject().put("ResultRequest", ok ? "OK" : "Не указан телефон или дата записи").toString();
            }
            case "log_clients":
                logs.add(p);
                return new JSONObject().put("success", "1").toString();
            default:
                return error("unknown method " + method);
        }
    }

    private String sendSms(Map<String, String> p) throws Exception {
        String phone = digits(p.get("smsnum"));
        String description = "ok";
        if (phone.length() != 11) description = "Неверный номер телефона";
        else if (p.getOrDefault("Memo", "").isEmpty()) description = "Пустой текст сообщения";
        else sms.computeIfAbsent(phone, k -> new ArrayList<>()).add(p.get("Memo"));
        return new JSONObject().put("result", new JSONObject().put("status", new JSONObject().put("description", description))).toString();
    }

    private JSONObject profile(String phone) throws Exception {
        JSONObject u = users.get(digits(phone));
        if (u == null) u = blankUser(phone);
        JSONObject r = new JSONObject();
        for (String key : new String[]{"PhoneNumber", "Name", "MiddleName", "LastName", "Birthday", "Gender", "Email", "Blocked"}) r.put(key, u.getString(key));
        r.put("Garage", wrap("Car", u.getJSONArray("Garage")));
        r.put("CustomerList", wrap("Customer", u.getJSONArray("CustomerList")));
        r.put("CardList", cardList(u));
        return r;
    }

    private String saveProfile(Map<String, String> p) throws Exception {
        JSONObject u = userFor(p.getOrDefault("PhoneNumber", ""));
        String[][] keys = {{"Name", "name"}, {"MiddleName", "middle_name"}, {"LastName", "last_name"}, {"Birthday", "birthday"}, {"Gender", "gender"}, {"Email", "email"}};
        JSONObject r = new JSONObject().put("phone_number", u.getString("PhoneNumber"));
        for (String[] k : keys) {
            u.put(k[0], p.getOrDefault(k[0], ""));
            r.put(k[1], u.getString(k[0]));
        }
        u.put("Registered", "1");
        return r.put("blocked", u.getString("Blocked")).toString(); // the block flag is the server's own
    }

    private String cardByPhone(Map<String, String> p) throws Exception {
        String number = digits(p.get("PhoneNumber"));
        if (number.length() != 11) return new JSONObject().put("error_code", "Некорректный номер телефона").toString();
        if (cards.containsKey(number)) return new JSONObject().put("error_code", "Карта с номером " + number + " уже выпущена").toString();
        cards.put(number, new ArrayList<>());
        userFor(p.get("PhoneNumber")).getJSONArray("CardList").put(number);
        return "true";
    }

    private String saveCards(Map<String, String> p) throws Exception {
        JSONObject u = userFor(p.getOrDefault("PhoneNumber", ""));
        JSONArray list = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> item : indexed(p, "card")) {
            String number = item.get("").trim();
            if (cards.containsKey(number) && seen.add(number)) list.put(number); // only issued cards, once each
        }
        u.put("CardList", list);
        return new JSONObject().put("CardList", cardList(u)).toString();
    }

    private Object cardList(JSONObject u) throws Exception {
        JSONArray list = new JSONArray();
        for (String n : strings(u.getJSONArray("CardList"))) list.put(new JSONObject().put("CardNumber", n));
        return wrap("Card", list);
    }

    private String saveCars(Map<String, String> p) throws Exception {
        JSONObject u = userFor(p.getOrDefault("PhoneNumber", ""));
        String[][] keys = {{"Mark", "mark"}, {"UidMark", "uidmark"}, {"Model", "model"}, {"UidModel", "uidmodel"},
                {"Year", "year"}, {"VIN", "vin"}, {"CarNumber", "number"}, {"Equipment", "equipment"}};
        JSONArray cars = new JSONArray();
        for (Map<String, String> item : indexed(p, "car")) {
            JSONObject car = new JSONObject();
            for (String[] k : keys) car.put(k[0], item.getOrDefault(k[1], ""));
            cars.put(car);
        }
        u.put("Garage", cars);
        return new JSONObject().put("Garage", wrap("Car", cars)).toString();
    }

    private String saveCustomers(Map<String, String> p) throws Exception {
        JSONObject u = userFor(p.getOrDefault("PhoneNumber", ""));
        String[] keys = {"TypeCustomer", "CustomerName", "INN", "KPP", "ExemptFromVAT", "Name", "MiddleName", "LastName", "Birthday", "Gender", "Email", "PhoneNumber"};
        JSONArray list = new JSONArray();
        for (Map<String, String> item : indexed(p, "customer")) {
            JSONObject c = new JSONObject();
            for (String k : keys) c.put(k, item.getOrDefault(k, ""));
            list.put(c);
        }
        u.put("CustomerList", list);
        return new JSONObject().put("CustomerList", wrap("Customer", list)).toString();
    }

    private BigDecimal balanceOf(String card) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject op : cards.getOrDefault(card, Collections.emptyList())) {
            sum = sum.add(num(op.optString("income"))).subtract(num(op.optString("spent")));
        }
        return sum;
    }

    private String operations(String card, String from, String to) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject op : cards.getOrDefault(card, Collections.emptyList())) {
            String day = op.getString("date").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) found.add(op);
        }
        found.sort((a, b) -> a.optString("date").compareTo(b.optString("date"))); // stable: oldest first
        if (found.isEmpty()) return new JSONObject().put("Result", "Нет операций за период").toString();
        JSONArray list = new JSONArray();
        for (JSONObject op : found) {
            String d = op.getString("date");
            list.put(new JSONObject().put("OperationName", op.getString("name"))
                    .put("Income", fmt(num(op.optString("income")))).put("Spent", fmt(num(op.optString("spent"))))
                    .put("Data", d.substring(8, 10) + "." + d.substring(5, 7) + "." + d.substring(0, 4))
                    .put("SrokeBalance", op.optString("expires", "0")));
        }
        return new JSONObject().put("Transaction", list.length() == 1 ? list.get(0) : list).toString();
    }

    private String repayGift(String code, String card) throws Exception {
        JSONObject gift = data.getJSONObject("gift");
        String status;
        if (!gift.getString("code").equals(code)) status = "InvalidGiftCode";
        else if (!cards.containsKey(card)) status = "CardNotFound";
        else if (!giftsUsed.computeIfAbsent(card, k -> new HashSet<>()).add(code)) status = "GiftCodeAlreadyUsed";
        else {
            operation(card, gift.getString("name"), gift.getString("amount"), "0", LocalDate.now().toString());
            status = "OK";
        }
        return new JSONObject().put("ResponceStatus", status).toString();
    }

    private String notifications(String topic, String from) throws Exception {
        String since = from.matches("\\d{2}\\.\\d{2}\\.\\d{4}") ? from.substring(6) + "-" + from.substring(3, 5) + "-" + from.substring(0, 2) : "";
        JSONArray list = new JSONArray();
        for (JSONObject n : objects(notifications)) {
            if (n.getString("topic").equals(topic) && n.getString("DateTime").compareTo(since) >= 0) {
                list.put(new JSONObject().put("ID", n.getString("ID")).put("DateTime", n.getString("DateTime")).put("MessageText", n.getString("MessageText")));
            }
        }
        return list.toString();
    }

    private String pollAnswer(Map<String, String> p) throws Exception {
        JSONObject poll = null;
        for (JSONObject o : objects(data.getJSONArray("polls"))) if (o.getString("uid").equals(p.get("uid"))) poll = o;
        List<Map<String, String>> chosen = indexed(p, "answer");
        boolean ok = poll != null && !chosen.isEmpty() && (chosen.size() == 1 || !poll.getString("multi").equals("0"));
        for (Map<String, String> a : chosen) {
            ok = ok && a.get("").matches("\\d+") && Integer.parseInt(a.get("")) < poll.getJSONArray("answers").length();
        }
        if (ok) pollAnswers.add(p);
        return new JSONObject().put("result", ok ? "true" : "false").toString();
    }

    private String operationFolder(String folder) throws Exception {
        JSONArray list = data.getJSONObject("operations").optJSONArray(folder == null ? "" : folder);
        return new JSONObject().put("ServiceOperation", list == null ? new JSONArray() : list).toString();
    }

    private String maintenance(String model, String mileageText) throws Exception {
        BigDecimal mileage = num(mileageText);
        for (JSONObject rule : objects(data.getJSONArray("maintenance"))) {
            boolean forModel = rule.getString("model").equals(model) || rule.getString("model").equals("*");
            if (!forModel || (rule.has("upto") && mileage.compareTo(num(rule.getString("upto"))) > 0)) continue;
            BigDecimal[] total = {BigDecimal.ZERO};
            JSONObject r = new JSONObject().put("TemplateUID", rule.getString("template")).put("TotalSum", "");
            JSONArray spares = rows(rule.optJSONArray("spares"), total);
            if (spares.length() > 0) r.put("Spares", new JSONObject().put("SpareRow", spares));
            r.put("Services", new JSONObject().put("ServiceRow", rows(rule.getJSONArray("services"), total)));
            if (rule.has("comment")) r.put("Comment", rule.getString("comment"));
            return r.put("TotalSum", fmt(total[0])).toString();
        }
        return error("no maintenance rule for model " + model);
    }

    private JSONArray rows(JSONArray items, BigDecimal[] total) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            BigDecimal sum = num(item.getString("Quantity")).multiply(num(item.getString("Price")));
            total[0] = total[0].add(sum);
            rows.put(new JSONObject().put("Name", item.getString("Name")).put("Quantity", item.getString("Quantity"))
                    .put("Price", item.getString("Price")).put("Sum", fmt(sum)));
        }
        return rows;
    }

    private String equipment(String model, String folder) throws Exception {
        JSONArray categories = data.getJSONArray("equipment");
        JSONArray list = new JSONArray();
        for (JSONObject cat : objects(categories)) {
            if (folder.isEmpty()) {
                list.put(idName(cat).put("IsFolder", "true"));
            } else if (cat.getString("UID").equals(folder)) {
                for (JSONObject item : objects(cat.getJSONArray("items"))) {
                    String models = item.getJSONArray("models").toString();
                    if (models.contains("\"*\"") || models.contains("\"" + model + "\"")) {
                        list.put(idName(item).put("IsFolder", "false").put("Sum", item.getString("Sum")));
                    }
                }
            }
        }
        if (folder.isEmpty()) return new JSONObject().put("ServiceOperation", list).toString();
        return list.length() == 0 ? "{}" : new JSONObject().put("ServiceOperation", oneOrMany(list)).toString();
    }

    // ---------------------------------------------------------------- helpers

    private interface Work<T> { T run() throws Exception; }

    private synchronized <T> T locked(Work<T> work) {
        try {
            return work.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object seedUser(String phone, JSONObject profile) throws Exception {
        JSONObject u = userFor(phone);
        for (String key : new String[]{"Name", "MiddleName", "LastName", "Birthday", "Gender", "Email", "Blocked"}) {
            if (profile.has(key)) u.put(key, profile.getString(key));
        }
        if (profile.has("Garage")) u.put("Garage", new JSONArray(profile.getJSONArray("Garage").toString()));
        if (profile.has("CustomerList")) u.put("CustomerList", new JSONArray(profile.getJSONArray("CustomerList").toString()));
        if (profile.has("CardList")) {
            u.put("CardList", new JSONArray(profile.getJSONArray("CardList").toString()));
            for (String n : strings(u.getJSONArray("CardList"))) cards.putIfAbsent(n, new ArrayList<>());
        }
        return u.put("Registered", "1");
    }

    private void operation(String card, String name, String income, String spent, String date) throws Exception {
        cards.putIfAbsent(card, new ArrayList<>());
        cards.get(card).add(new JSONObject().put("name", name).put("income", income).put("spent", spent).put("date", date));
    }

    private static List<JSONObject> objects(JSONArray a) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.getString(i));
        return list;
    }

    private JSONObject userFor(String phone) throws Exception {
        if (!users.containsKey(digits(phone))) users.put(digits(phone), blankUser(phone));
        return users.get(digits(phone));
    }

    private static JSONObject blankUser(String phone) throws Exception {
        String d = digits(phone);
        JSONObject u = new JSONObject().put("PhoneNumber", d.isEmpty() ? "" : "+" + d);
        for (String key : new String[]{"Name", "MiddleName", "LastName", "Birthday", "Gender", "Email"}) u.put(key, "");
        return u.put("Blocked", "0").put("Garage", new JSONArray()).put("CustomerList", new JSONArray()).put("CardList", new JSONArray());
    }

    /** None: [] ; one: {"inner":{...}} ; several: {"inner":[...]} (the app tells them apart by the character after "Key":). */
    private static Object wrap(String inner, JSONArray list) throws Exception {
        return list.length() == 0 ? new JSONArray() : new JSONObject().put(inner, oneOrMany(list));
    }

    private static Object oneOrMany(JSONArray list) throws Exception { return list.length() == 1 ? list.get(0) : list; }

    private static JSONObject idName(JSONObject o) throws Exception { return new JSONObject().put("UID", o.getString("UID")).put("Name", o.getString("Name")); }

    /** PHP-style params prefix[i] or prefix[i][field], by index; a plain prefix[i] value is under "". */
    private static List<Map<String, String>> indexed(Map<String, String> p, String prefix) {
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)\\](?:\\[(\\w+)\\])?");
        TreeMap<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = pattern.matcher(e.getKey());
            if (m.matches()) byIndex.computeIfAbsent(Integer.parseInt(m.group(1)), k -> new LinkedHashMap<>())
                    .put(m.group(2) == null ? "" : m.group(2), e.getValue());
        }
        return new ArrayList<>(byIndex.values());
    }

    private static List<String[]> parseForm(String body) throws Exception {
        List<String[]> form = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.add(new String[]{URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return form;
    }

    /** Same as the app's Request.findMD5: MD5 hex of "name=value&name=value...". */
    static String md5(List<String[]> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : params) sb.append(sb.length() > 0 ? "&" : "").append(kv[0]).append('=').append(kv[1]);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static BigDecimal num(String s) {
        try { return new BigDecimal(s.trim().replace(',', '.')); } catch (Exception e) { return BigDecimal.ZERO; }
    }

    private static String fmt(BigDecimal d) { return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString(); }

    private static String error(String text) throws Exception { return new JSONObject().put("error", text).toString(); }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private List<Map<String, String>> copy(List<Map<String, String>> list) {
        return locked(() -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : list) out.add(new LinkedHashMap<>(m));
            return out;
        });
    }

    private static String readData() throws Exception {
        String prop = System.getProperty("backend.data");
        Path file = Paths.get(prop != null ? prop : "stubs/backend/data.json");
        if (Files.exists(file)) return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        try (InputStream in = BackendServer.class.getResourceAsStream("/data.json")) {
            if (in == null) throw new IllegalStateException("data file not found: " + file.toAbsolutePath());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A solid-colour RGB PNG (colour from the path; "promo" pictures wide, others square). */
    private static byte[] png(String path) throws Exception {
        int w = path.contains("promo") ? 640 : 200, h = path.contains("promo") ? 320 : 200;
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(z)) { raw.writeTo(out); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        int n = body.length;
        out.write(n >>> 24); out.write(n >>> 16 & 255); out.write(n >>> 8 & 255); out.write(n & 255);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(t, 0, 4);
        out.write(body, 0, n);
        long c = crc.getValue();
        out.write((int) (c >>> 24) & 255); out.write((int) (c >>> 16) & 255); out.write((int) (c >>> 8) & 255); out.write((int) c & 255);
    }
}
