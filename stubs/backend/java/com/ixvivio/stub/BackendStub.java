/*
 * Stand-in for the app's HTTP backend, which cannot be had here. A small server on a loopback port:
 * every call is a POST of form fields to /<apiName>, answered with {"code":0,"message":"","data":...};
 * code -2 where a ticket is needed and missing or unknown, code 1 with a message for a refused
 * request. State lives in memory, seeded from backend/seed.json; files (order photos, avatars, the
 * update package) are served by GET /files/<name>.
 */
package com.ixvivio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendStub {
    private static final String TASK_API = "ybs/issuetask/ybsIssuetask/";
    private static final String IMAGE_PREFIX = "CloudWrench@JPEG";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private JsonArray users;
    private JsonArray orders;
    private JsonObject version;
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId;

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The address the app is pointed at, e.g. http://127.0.0.1:40123/f
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
    }

    /**
     * Back to the seeded state: seed data, no tickets, only the seeded files.
     */
    public synchronized void reset() throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = seed.getAsJsonArray("users");
        orders = seed.getAsJsonArray("orders");
        version = seed.getAsJsonObject("version");
        tickets.clear();
        files.clear();
        files.put("photo-a.png", readAll(resource("photo-a.png")));
        files.put("photo-b.png", readAll(resource("photo-b.png")));
        files.put(version.get("apk").getAsString(), "not a real package".getBytes(StandardCharsets.UTF_8));
        nextId = 1;
    }

    /**
     * The stored order with this id, as the detail call would answer it (for checks).
     */
    public synchronized JsonObject order(String id) {
        return findOrder(id).deepCopy();
    }

    /**
     * The stored orders themselves, for a run that needs another state (e.g. none at all).
     */
    public synchronized JsonArray orders() {
        return orders;
    }

    private static InputStream resource(String name) {
        return BackendStub.class.getResourceAsStream("/backend/" + name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                send(exchange, file == null ? 404 : 200, file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file);
            } else if (path.startsWith("/f/") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String answer;
                synchronized (this) {
                    answer = gson.toJson(answer(path.substring("/f/".length()), form));
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private JsonObject answer(String api, Map<String, String> form) {
        switch (api) {
            case "user/register":
                return userRegister(form);
            case "user/loginByPhone":
                return loginByPhone(form);
            case "version/check":
                return versionCheck(form);
        }
        JsonObject user = userOfTicket(form.get("ticket"));
        if (user == null) {
            return envelope(-2, "ticket out of date", null);
        }
        switch (api) {
            case "user/binding":
                return binding(user, form);
            case "user/userPhoto":
                return userPhoto(user, form);
            case TASK_API + "findWorkerList":
                return findWorkerList(form);
            case TASK_API + "get":
                return getTask(form);
            case TASK_API + "acceptTask":
                return acceptTask(form);
            case TASK_API + "workerSaveImg":
                return workerSaveImg(form);
            default:
                return envelope(1, "unknown api " + api, null);
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(0, "", data);
    }

    private static JsonObject refuse(String message) {
        return envelope(1, message, null);
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private JsonObject userOfTicket(String ticket) {
        String userId = ticket != null ? tickets.get(ticket) : null;
        return userId != null ? findUser("userId", userId) : null;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement element : users) {
            if (value.equals(text(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user as the app sees it, with a ticket issued for this sign-in.
     */
    private JsonObject signIn(JsonObject user) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, text(user, "userId"));
        return publicUser(user, ticket);
    }

    private JsonObject publicUser(JsonObject user, String ticket) {
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", text(user, "userId"));
        answer.addProperty("nickName", text(user, "nickName"));
        answer.addProperty("phone", text(user, "phone"));
        String profileImg = text(user, "profileImg");
        answer.addProperty("profileImg", profileImg == null || profileImg.isEmpty() ? "" : fileUrl(profileImg));
        answer.addProperty("ticket", ticket);
        return answer;
    }

    private String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private JsonObject userRegister(Map<String, String> form) {
        String deviceNo = form.get("no");
        if (deviceNo == null || deviceNo.isEmpty()) {
            return refuse("缺少设备号");
        }
        JsonObject user = findUser("deviceNo", deviceNo);
        if (user == null) {
            user = new JsonObject();
            String id = "g" + nextId++;
            user.addProperty("userId", id);
            user.addProperty("nickName", "游客" + id);
            user.addProperty("deviceNo", deviceNo);
            users.add(user);
        }
        return ok(signIn(user));
    }

    private JsonObject loginByPhone(Map<String, String> form) {
        String phone = form.get("phone");
        JsonObject user = phone != null ? findUser("phone", phone) : null;
        if (user == null || !String.valueOf(form.get("password")).equals(text(user, "password"))) {
            return refuse("手机号或密码错误");
        }
        return ok(signIn(user));
    }

    private JsonObject binding(JsonObject user, Map<String, String> form) {
        String phone = form.get("phone");
        if (phone == null || phone.isEmpty() || form.get("password") == null) {
            return refuse("手机号和密码不能为空");
        }
        JsonObject owner = findUser("phone", phone);
        if (owner != null && owner != user) {
            return refuse("该手机号已绑定其他账号");
        }
        user.addProperty("phone", phone);
        user.addProperty("password", form.get("password"));
        if (form.get("name") != null) {
            user.addProperty("nickName", form.get("name"));
        }
        return ok(publicUser(user, form.get("ticket")));
    }

    private JsonObject userPhoto(JsonObject user, Map<String, String> form) {
        byte[] image = decodeBase64(form.get("file"));
        if (image == null || image.length == 0) {
            return refuse("头像数据无效");
        }
        String name = "avatar-" + text(user, "userId") + "-" + nextId++ + ".jpg";
        files.put(name, image);
        user.addProperty("profileImg", name);
        return ok(publicUser(user, form.get("ticket")));
    }

    private static byte[] decodeBase64(String text) {
        try {
            return text == null ? null : Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JsonObject versionCheck(Map<String, String> form) {
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(form.get("versionCode"));
        } catch (NumberFormatException e) {
            return refuse("版本号无效");
        }
        JsonObject update = new JsonObject();
        update.addProperty("hasNew", version.get("versionCode").getAsInt() > clientVersion ? 1 : 0);
        update.addProperty("versionName", text(version, "versionName"));
        update.addProperty("versionContent", text(version, "versionContent"));
        update.addProperty("versionUrl", fileUrl(text(version, "apk")));
        return ok(update);
    }

    private JsonObject findOrder(String id) {
        for (JsonElement element : orders) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The order as the app sees it: imgpath names become URLs of this server.
     */
    private JsonObject publicOrder(JsonObject order) {
        JsonObject answer = order.deepCopy();
        String imgpath = text(order, "imgpath");
        if (imgpath != null && !imgpath.isEmpty()) {
            List<String> urls = new ArrayList<>();
            for (String name : imgpath.split(";")) {
                urls.add(fileUrl(name));
            }
            answer.addProperty("imgpath", String.join(";", urls));
        }
        return answer;
    }

    private JsonObject findWorkerList(Map<String, String> form) {
        int iscomplete;
        int start;
        int size;
        try {
            iscomplete = Integer.parseInt(form.get("taskProgress.iscomplete"));
            start = Integer.parseInt(form.get("start"));
            size = Integer.parseInt(form.get("size"));
        } catch (NumberFormatException e) {
            return refuse("分页参数无效");
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.getAsJsonObject("taskProgress").get("iscomplete").getAsInt() == iscomplete) {
                matching.add(order);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < matching.size() && i < start + size; i++) {
            list.add(publicOrder(matching.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", matching.size());
        page.addProperty("nextStart", start + size < matching.size() ? start + size : -1);
        return ok(page);
    }

    private JsonObject getTask(Map<String, String> form) {
        JsonObject order = form.get("id") != null ? findOrder(form.get("id")) : null;
        if (order == null) {
            return refuse("订单不存在");
        }
        JsonObject task = new JsonObject();
        task.add("order", publicOrder(order));
        return ok(task);
    }

    private JsonObject acceptTask(Map<String, String> form) {
        JsonObject order = form.get("taskId") != null ? findOrder(form.get("taskId")) : null;
        if (order == null) {
            return refuse("订单不存在");
        }
        JsonObject progress = order.getAsJsonObject("taskProgress");
        if (progress.get("tasknode").getAsInt() != 1) {
            return refuse("该订单已被接单");
        }
        progress.addProperty("tasknode", 2);
        return ok(new JsonObject());
    }

    private JsonObject workerSaveImg(Map<String, String> form) {
        JsonObject order = form.get("taskId") != null ? findOrder(form.get("taskId")) : null;
        if (order == null) {
            return refuse("订单不存在");
        }
        String file = form.get("file");
        String total = form.get("taskTotal");
        if (file == null || file.isEmpty() || total == null || total.isEmpty()) {
            return refuse("照片和价格不能为空");
        }
        List<String> names = new ArrayList<>();
        for (String part : file.split(",")) {
            byte[] image = part.startsWith(IMAGE_PREFIX) ? decodeBase64(part.substring(IMAGE_PREFIX.length())) : null;
            if (image == null || image.length == 0) {
                return refuse("照片数据无效");
            }
            String name = "report-" + text(order, "id") + "-" + nextId++ + ".jpg";
            files.put(name, image);
            names.add(fileUrl(name));
        }
        JsonObject progress = order.getAsJsonObject("taskProgress");
        progress.addProperty("isdeclar", 1);
        progress.addProperty("taskTotal", total);
        progress.addProperty("totalImgPath", String.join(";", names));
        return ok(new JsonObject());
    }
}
