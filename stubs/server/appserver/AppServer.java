/*
 * stubs/: a small working replacement of the app's server (http://app-server.example/index.php?c=app_second&a=<Action>),
 * which can't be had here. It listens on 127.0.0.1 on a free port; the app reaches it through the JVM's proxy setting
 * (http.proxyHost/http.proxyPort), so utils/Http.java is unchanged. Its state lives in memory, started from seed.json
 * beside this file, and every reply is computed from that state. It also serves the images its data names (img/).
 * The SMS gateway is a stand-in: a code "sent" to a phone goes to this server's log, and lastCode(phone) reads it back.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AppServer {
    static final File HOME = new File("stubs/server");
    static final String IMG = "http://app-server.example/img/";
    static final int PAGE = 10;

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, JSONObject> sorts = new HashMap<>(), tags = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    /** Starts a replacement with a fresh copy of the seed on a free port of 127.0.0.1. */
    public static AppServer start() throws IOException {
        return new AppServer();
    }

    private AppServer() throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (Object p : db.getJSONArray("projects")) {
            for (Object s : ((JSONObject) p).getJSONArray("sorts")) {
                JSONObject sort = (JSONObject) s;
                sort.put("projectID", ((JSONObject) p).getString("projectID"));
                sorts.put(sort.getString("sortID"), sort);
                for (Object t : sort.getJSONArray("tags")) {
                    tags.put(((JSONObject) t).getString("tagID"), (JSONObject) t);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to this phone (the SMS gateway's log), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A table of the state (users, appointments, cards, cashOuts, opinions, ...), as it is now. */
    public synchronized JSONArray table(String name) {
        return db.getJSONArray(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] reply = null;
        String type = "application/json;charset=UTF-8";
        if (uri.getPath().startsWith("/img/")) {
            File image = new File(new File(HOME, "img"), new File(uri.getPath()).getName());
            if (image.isFile()) {
                reply = Files.readAllBytes(image.toPath());
                type = "image/png";
            }
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject q = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            String action = null;
            for (String pair : String.valueOf(uri.getQuery()).split("&")) {
                if (pair.startsWith("a=")) action = pair.substring(2);
            }
            Object answer = action == null ? null : answer(action, q);
            System.out.println("[server] " + action + " " + body + " -> " + JSON.toJSONString(answer));
            if (answer != null) reply = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private Object answer(String action, JSONObject q) {
        JSONObject user = find("users", "userID", q.getString("userID"));
        switch (action) {
            case "Landed": {
                JSONObject u = find("users", "phone", q.getString("userAccount"));
                return obj("userID", u != null && u.getString("pwd").equals(q.getString("pwd")) ? u.getString("userID") : "-1");
            }
            case "VCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(q.getString("phoneNumber"), code);
                System.out.println("[sms] to " + q.getString("phoneNumber") + ": 验证码 " + code);
                return obj("result", "1");
            }
            case "VerPhone":
                return obj("result", find("users", "phone", q.getString("userPhone")) != null ? "-3"
                        : find("users", "inviteCode", q.getString("code")) == null ? "-2"
                        : !codeMatches(q.getString("userPhone"), q.getString("vcode")) ? "-1" : "0");
            case "Register": {
                String id = next();
                JSONObject inviter = find("users", "inviteCode", q.getString("code"));
                table("users").add(obj("userID", id, "phone", q.getString("userPhone"), "pwd", q.getString("pwd"),
                        "inviteCode", "MJ" + id, "invitedBy", inviter == null ? "" : inviter.getString("userID"), "type", "普通用户"));
                return obj("result", id);
            }
            case "PersonalInfo":
                if (!validId(q.getString("idNumber"))) return obj("result", "-1");
                if (user == null) return obj("result", "0");
                user.put("name", q.getString("name"));
                user.put("idNumber", q.getString("idNumber"));
                return obj("result", "1");
            case "getAccountInfo":
                return obj("info", user == null ? new JSONObject() : obj("name", user.getString("name"),
                        "idCard", user.getString("idNumber"), "iphoneNum", user.getString("phone"), "type", user.getString("type")));
            case "sendVCode": {
                JSONObject u = find("users", "phone", q.getString("phone"));
                if (u == null) return obj("result", "-2");
                if (!codeMatches(q.getString("phone"), q.getString("code"))) return obj("result", "-1");
                u.put("pwd", q.getString("pwd"));
                return obj("result", "1");
            }
            case "changePWD":
                if (user == null || !user.getString("pwd").equals(q.getString("pwd"))) return obj("result", "0");
                user.put("pwd", q.getString("newPWD"));
                return obj("result", "1");
            case "opinion":
                table("opinions").add(obj("userID", q.getString("userID"), "context", q.getString("context")));
                return obj("result", "1");
            case "getBannerList":
                return map(table("banners"), b -> IMG + b + ".png");
            case "getAreaList":
                return obj("areaList", table("areas"));
            case "getHospitalList":
                return obj("hospitalList", page(map(where("hospitals", h -> inArea(h, q.getString("areaID"))),
                        h -> obj("id", h.getString("id"), "imgURL", IMG + h.getString("img") + ".png",
                                "name", h.getString("name"), "place", h.getString("place"))), q));
            case "getHospitalInfo": {
                JSONObject h = find("hospitals", "id", q.getString("hospitalID"));
                return obj("hospital", h == null ? new JSONObject() : obj("name", h.getString("name"),
                        "imgURL", IMG + h.getString("img") + ".png", "site", h.getString("site"), "telephone", h.getString("telephone"),
                        "place", h.getString("place"), "time", h.getString("time"), "context", h.getString("context")));
            }
            case "getProjectList":
                return obj("projectList", map(table("projects"), p -> obj("projectID", ((JSONObject) p).getString("projectID"),
                        "projectName", ((JSONObject) p).getString("projectName"))));
            case "getSortList": {
                JSONObject p = find("projects", "projectID", q.getString("projectID"));
                return obj("projectSort", p == null ? new JSONArray() : map(p.getJSONArray("sorts"),
                        s -> obj("sortID", ((JSONObject) s).getString("sortID"), "sortName", ((JSONObject) s).getString("sortName"))));
            }
            case "getProTagList": {
                JSONObject s = sorts.get(q.getString("sortID"));
                return obj("proTags", s == null ? new JSONArray() : map(s.getJSONArray("tags"),
                        t -> obj("tagID", ((JSONObject) t).getString("tagID"), "tagName", ((JSONObject) t).getString("tagName"))));
            }
            case "getPriceList":
                return obj("hosPrice", page(map(priced(q.getString("tagID"), q.getString("areaID")),
                        h -> obj("area", h.getString("area"), "hospitalID", h.getString("id"), "hospitalName", h.getString("name"),
                                "price", price(h.getString("id"), q.getString("tagID")))), q));
            case "getHospitalArray":
                return obj("array", map(priced(q.getString("tagID"), q.getString("area")),
                        h -> obj("hospitalID", h.getString("id"), "hospitalName", h.getString("name"))));
            case "resProject": {
                if (user == null || find("hospitals", "id", q.getString("hospital")) == null || !tags.containsKey(q.getString("project"))) {
                    return obj("result", "0");
                }
                JSONObject a = obj("yyid", next(), "type", "0");
                for (String k : new String[] {"userID", "name", "sex", "age", "area", "hospital", "project", "getDate", "phoneNum", "reMark"}) {
                    a.put(k, q.getString(k));
                }
                table("appointments").add(a);
                return obj("result", "1");
            }
            case "getYuYveList":
                return obj("meunList", page(map(where("appointments", a -> a.getString("userID").equals(q.getString("userID"))
                        && a.getString("type").equals(q.getString("type"))), a -> obj("yyid", a.getString("yyid"),
                        "hospitalName", find("hospitals", "id", a.getString("hospital")).getString("name"), "name", a.getString("name"),
                        "sex", a.getString("sex"), "date", a.getString("getDate"), "price", price(a.getString("hospital"), a.getString("project")))), q));
            case "getYuYveDan": {
                JSONObject a = appointment(q);
                return obj("data", a == null ? new JSONObject() : obj("name", a.getString("name"), "sex", a.getString("sex"),
                        "age", a.getString("age"), "area", a.getString("area"), "project", tags.get(a.getString("project")).getString("tagName"),
                        "hospital", find("hospitals", "id", a.getString("hospital")).getString("name"), "getTime", a.getString("getDate"),
                        "iphoneNumber", a.getString("phoneNum"), "reMark", a.getString("reMark")));
            }
            case "editYuYveDan": {
                JSONObject a = appointment(q);
                if (a == null) return obj("result", "0");
                a.put("getDate", q.getString("getTime"));
                a.put("phoneNum", q.getString("iphoneNumber"));
                a.put("reMark", q.getString("reMark"));
                return obj("result", "1");
            }
            case "getIncome":
                return obj("inCome", obj("alreadyCash", money(cashed(q.getString("userID"))), "noCash", money(noCash(q.getString("userID")))));
            case "getInviteCode": {
                if (user == null) return obj("code", "-1");
                String id = user.getString("userID");
                List<JSONObject> invited = where("users", u -> id.equals(u.getString("invitedBy")));
                return obj("code", user.getString("inviteCode"), "useCount", String.valueOf(invited.size()),
                        "successCount", String.valueOf(invited.stream().filter(u -> !where("appointments",
                                a -> confirmedOf(a, u)).isEmpty()).count()),
                        "seccount", String.valueOf(where("users", u -> invited.stream()
                                .anyMatch(i -> i.getString("userID").equals(u.getString("invitedBy")))).size()),
                        "priceCount", money(rewards(id).stream().mapToDouble(r -> r.getDoubleValue("price")).sum()));
            }
            case "getInviteCodeInfo":
                return obj("infoList", page(rewards(q.getString("userID")), q));
            case "CashOut": {
                double price;
                try {
                    price = Double.parseDouble(q.getString("price"));
                } catch (RuntimeException e) {
                    return obj("result", "-1");
                }
                if (price <= 0 || price > noCash(q.getString("userID")) + 1e-9) return obj("result", "-1");
                String id = next();
                table("cashOuts").add(obj("logID", id, "userID", q.getString("userID"), "cardID", q.getString("cardID"),
                        "price", q.getString("price"), "remark", q.getString("remark"), "date", now(), "stage", 1));
                return obj("result", id);
            }
            case "getCash": {
                List<JSONObject> logs = where("cashOuts", c -> c.getString("userID").equals(q.getString("userID")));
                // newest first; the date stops at the minute, so the later id goes first within one minute
                logs.sort((a, b) -> b.getString("date").equals(a.getString("date"))
                        ? Integer.compare(b.getIntValue("logID"), a.getIntValue("logID")) : b.getString("date").compareTo(a.getString("date")));
                return page(map(logs, c -> obj("logID", c.getString("logID"), "date", c.getString("date"), "price", c.getString("price"))), q);
            }
            case "cashProgress": {
                JSONObject c = find("cashOuts", "logID", q.getString("logID"));
                JSONArray steps = new JSONArray();
                String[] names = {"提现申请已提交 " + (c == null ? "" : c.getString("date")), "审核中", "已转账至银行卡"};
                for (int i = 0; c != null && c.getString("userID").equals(q.getString("userID")) && i < names.length; i++) {
                    int stage = c.getIntValue("stage");
                    steps.add(obj("type", i < stage ? "2" : i == stage ? "1" : "0", "content", names[i]));
                }
                return obj("progress", steps);
            }
            case "BindBankCard": {
                String number = q.getString("cardNumber");
                if (isEmpty(q.getString("creareName"))) return obj("bindResult", "-1");
                if (number == null || !number.matches("\\d{16,19}")) return obj("bindResult", "-2");
                if (isEmpty(q.getString("creareArea"))) return obj("bindResult", "-3");
                if (user == null || find("banks", "bankName", q.getString("creareBank")) == null
                        || find("cards", "number", number) != null) return obj("bindResult", "0");
                table("cards").add(obj("cardID", next(), "userID", q.getString("userID"), "name", q.getString("creareName"),
                        "bank", q.getString("creareBank"), "area", q.getString("creareArea"), "number", number));
                return obj("bindResult", "1");
            }
            case "getBindBankCard":
                return map(where("cards", c -> c.getString("userID").equals(q.getString("userID"))), c -> obj("cardID", c.getString("cardID"),
                        "cardEndNumber", c.getString("number"), "bankName", c.getString("bank"),
                        "bankIcon", IMG + find("banks", "bankName", c.getString("bank")).getString("icon") + ".png",
                        "bindName", c.getString("name"), "cardArea", c.getString("area")));
            case "removeBankCard": {
                JSONObject c = find("cards", "cardID", q.getString("cardID"));
                if (c == null || !c.getString("userID").equals(q.getString("userID"))) return obj("result", "0");
                table("cards").remove(c);
                return obj("result", "1");
            }
            case "getBank":
                return map(table("banks"), b -> obj("bankName", ((JSONObject) b).getString("bankName"),
                        "bankIcon", IMG + ((JSONObject) b).getString("icon") + ".png"));
            default:
                return null;
        }
    }

    /** A user's rewards, newest first: 300 for each confirmed appointment of a user it invited, 200 for one of theirs. */
    private List<JSONObject> rewards(String userID) {
        List<JSONObject> rewards = new ArrayList<>();
        if (find("users", "userID", userID) == null) return rewards;
        for (JSONObject a : where("appointments", a -> a.getString("type").equals("1"))) {
            JSONObject u = find("users", "userID", a.getString("userID"));
            JSONObject inviter = find("users", "userID", u.getString("invitedBy"));
            boolean direct = userID.equals(u.getString("invitedBy"));
            if (direct || inviter != null && userID.equals(inviter.getString("invitedBy"))) {
                rewards.add(obj("price", direct ? "300.00" : "200.00", "date", a.getString("getDate"), "info1", a.getString("getDate")
                        + " " + (direct ? "您邀请的用户" : "二级用户") + u.getString("phone").substring(0, 3) + "****"
                        + u.getString("phone").substring(7) + "完成一单"));
            }
        }
        rewards.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        return rewards;
    }

    private double cashed(String userID) {
        return where("cashOuts", c -> c.getString("userID").equals(userID)).stream().mapToDouble(c -> c.getDoubleValue("price")).sum();
    }

    private double noCash(String userID) {
        return rewards(userID).stream().mapToDouble(r -> r.getDoubleValue("price")).sum() - cashed(userID);
    }

    private boolean confirmedOf(JSONObject appointment, JSONObject user) {
        return appointment.getString("type").equals("1") && appointment.getString("userID").equals(user.getString("userID"));
    }

    private JSONObject appointment(JSONObject q) {
        JSONObject a = find("appointments", "yyid", q.getString("yyid"));
        return a != null && a.getString("userID").equals(q.getString("userID")) ? a : null;
    }

    /** The hospitals of an area ("全部" for all) that price this tag. */
    private List<JSONObject> priced(String tagID, String area) {
        return where("hospitals", h -> inArea(h, area) && price(h.getString("id"), tagID) != null);
    }

    private String price(String hospitalID, String tagID) {
        JSONObject tag = tags.get(tagID);
        return tag == null ? null : tag.getJSONObject("prices").getString(hospitalID);
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static boolean inArea(JSONObject hospital, String area) {
        return "全部".equals(area) || hospital.getString("area").equals(area);
    }

    /** 15 digits, or 17 digits and the GB 11643 check character. */
    static boolean validId(String id) {
        if (id == null) return false;
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private JSONObject find(String table, String key, String value) {
        List<JSONObject> rows = where(table, r -> value != null && value.equals(r.getString(key)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object r : table(table)) {
            if (test.test((JSONObject) r)) rows.add((JSONObject) r);
        }
        return rows;
    }

    private static <T> JSONArray map(List<T> rows, Function<T, Object> f) {
        return new JSONArray(rows.stream().map(f).collect(Collectors.toList()));
    }

    private static JSONArray page(List<?> rows, JSONObject q) {
        int page = Math.max(1, Integer.parseInt(q.getString("page")));
        return new JSONArray(new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE))));
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private String next() {
        return String.valueOf(nextId++);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }
}
