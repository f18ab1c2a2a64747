// Stand-in for the app's REST API server and its SMS code service: a JDK HttpServer on 127.0.0.1 with the data in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every endpoint the app's net classes call. Replies are Results
 * ({"header":{"success":..,"message":".."},"body":..}); a refused call is HTTP 200 with success
 * false. The _utoken header names the logged-in user. Entities are kept as JSON objects.
 */
public class ApiServer {

    private static final String TOKEN_HEADER = "_utoken";
    private static final String WAIT_TO_CHECK = "WAIT_TO_HECK";
    private static final String USER_PERSONAL_INFO = "userPersonalInfo";
    private static final String USER_ENTERPRISE_INFO = "userEnterpriseInfo";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Random random = new Random();
    private int lastId;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    /** mobile -> the last code the SMS service sent to it */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> machines = new LinkedHashMap<>();
    private final Map<String, JsonObject> projects = new LinkedHashMap<>();
    private final Map<String, JsonObject> broadcasts = new LinkedHashMap<>();
    /** stored file name -> bytes, served under /files/ */
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray machineTypes = new JsonArray();
    private final JsonArray projectTypes = new JsonArray();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiServer.this.handle(exchange);
            }
        });
        http.setExecutor(executor);
        seed();
        http.start();
    }

    /**
     * Starts a server on the port, or on a free one when port is 0.
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /**
     * The address API_ROOT is set to, e.g. http://127.0.0.1:8080 (no trailing slash).
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * The last code the SMS service sent to the mobile (the phone's inbox), or null.
     */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + server.url());
    }

    private void seed() {
        machineType("挖掘机", false, "6吨", "20吨", "36吨");
        machineType("装载机", false, "3吨", "5吨");
        machineType("汽车起重机", true, "25吨", "50吨", "100吨");
        machineType("自卸车", true, "20吨", "30吨");
        machineType("其他", false);
        projectType("土方工程", "土方量", "立方米");
        projectType("道路工程", "道路长度", "公里");
        projectType("房建工程", "建筑面积", "平方米");
    }

    private void machineType(String name, boolean needDrivingLicence, String... sizes) {
        JsonObject type = entity();
        type.addProperty("name", name);
        type.addProperty("needDrivingLicence", needDrivingLicence);
        JsonArray machineSizes = new JsonArray();
        for (String size : sizes) {
            JsonObject machineSize = entity();
            machineSize.addProperty("size", size);
            machineSizes.add(machineSize);
        }
        type.add("machineSizes", machineSizes);
        machineTypes.add(type);
    }

    private void projectType(String name, String projectSizeName, String projectSizeUnit) {
        JsonObject type = entity();
        type.addProperty("name", name);
        type.addProperty("projectSizeName", projectSizeName);
        type.addProperty("projectSizeUnit", projectSizeUnit);
        projectTypes.add(type);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json;charset=utf-8";
        byte[] reply;
        try {
            Call call = new Call(exchange);
            if (call.at("GET", "files", "*")) {
                synchronized (this) {
                    reply = files.get(call.segment(1));
                }
                if (reply == null) {
                    throw new NotFound();
                }
                contentType = URLConnection.guessContentTypeFromName(call.segment(1));
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
            } else {
                synchronized (this) {
                    JsonElement body = route(call);
                    reply = result(true, call.message, body);
                }
            }
        } catch (Refusal e) {
            reply = result(false, e.getMessage(), null);
        } catch (NotFound e) {
            status = 404;
            reply = result(false, "Not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI(), null);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = result(false, "Server error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] result(boolean success, String message, JsonElement body) {
        JsonObject header = new JsonObject();
        header.addProperty("success", success);
        header.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("header", header);
        result.add("body", body);
        return gson.toJson(result).getBytes(StandardCharsets.UTF_8);
    }

    private JsonElement route(Call c) {
        if (c.at("POST", "sendCode.json")) return sendCode(c);
        if (c.at("POST", "user", "login")) return login(c);
        if (c.at("POST", "user", "")) return register(c);
        if (c.at("GET", "user", "")) return userView(c.me(), true);
        if (c.at("PUT", "user", "authenticate")) return authenticate(c);
        if (c.at("PUT", "user", "personal-info")) return updatePersonalInfo(c);
        if (c.at("PUT", "user", "position")) return updatePosition(c);
        if (c.at("POST", "user", "upload")) return upload(c);
        if (c.at("GET", "user", "logout")) return logout(c);
        if (c.at("PUT", "user", "*", "update-password")) return updatePassword(c, c.segment(1));
        if (c.at("GET", "machine-type", "list")) return machineTypes;
        if (c.at("GET", "project-type", "list")) return projectTypes;
        if (c.at("POST", "machine", "") || c.at("PUT", "machine", "")) return saveMachine(c);
        if (c.at("GET", "machine", "page")) return page(ofUser(machines, c.params.get("userId")), c);
        if (c.at("GET", "machine", "*")) return machineView(found(machines, c.segment(1), "机械不存在"));
        if (c.at("POST", "project", "") || c.at("PUT", "project", "")) return saveProject(c);
        if (c.at("GET", "project", "page")) return page(ofUser(projects, c.params.get("userId")), c);
        if (c.at("POST", "project", "*", "broadcast")) return broadcast(c, c.segment(1));
        if (c.at("GET", "project", "broadcast", "page")) return page(receivedBroadcasts(c.me(), false), c);
        if (c.at("GET", "project", "broadcast", "my-page")) return page(receivedBroadcasts(c.me(), true), c);
        if (c.at("GET", "project", "broadcast", "*")) return broadcastView(visibleBroadcast(c, c.segment(2)));
        if (c.at("PUT", "project", "broadcast", "*", "read")) return read(c, c.segment(2));
        if (c.at("GET", "project", "*")) return found(projects, c.segment(1), "工程不存在");
        throw new NotFound();
    }

    private JsonElement sendCode(Call c) {
        String mobile = required(c.params.get("mobile"), "请输入手机号");
        // No text message is sent here: the six-digit code is only kept in codes for smsCode and
        // printed to standard output, whereas an SMS code service delivers it to the phone.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        c.message = "验证码已发送";
        return null;
    }

    private JsonElement login(Call c) {
        String mobile = required(c.params.get("mobile"), "请输入手机号");
        String password = required(c.params.get("password"), "请输入密码");
        JsonObject user = userByMobile(mobile);
        if (user == null) {
            throw new Refusal("该手机号尚未注册");
        }
        if (!password.equals(text(user, "password"))) {
            throw new Refusal("密码错误");
        }
        if (text(user, "token") == null) {
            String token = UUID.randomUUID().toString();
            user.addProperty("token", token);
            tokens.put(token, text(user, "id"));
        }
        c.message = "登录成功";
        return userView(user, true);
    }

    private JsonElement register(Call c) {
        JsonObject sent = c.json();
        String mobile = required(text(sent, "mobile"), "请输入手机号");
        String password = required(text(sent, "password"), "请输入密码");
        String captcha = c.params.get("captcha");
        if (captcha == null || !captcha.equals(codes.get(mobile))) {
            throw new Refusal("验证码错误");
        }
        if (userByMobile(mobile) != null) {
            throw new Refusal("该手机号已注册");
        }
        JsonObject user = entity();
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("name", text(sent, "name"));
        users.put(text(user, "id"), user);
        c.message = "注册成功";
        return user.get("id");
    }

    private JsonElement authenticate(Call c) {
        JsonObject me = c.me();
        String type = c.params.get("type");
        String certificationType = c.params.get("certificationType");
        if (!"PROJECT".equals(type) && !"MACHINE".equals(type)) {
            throw new Refusal("用户类型错误");
        }
        boolean personal = "INDIVIDUAL".equals(certificationType);
        if (!personal && !"ENTERPRISE".equals(certificationType)) {
            throw new Refusal("认证类型错误");
        }
        JsonObject info = object(c.json(), personal ? USER_PERSONAL_INFO : USER_ENTERPRISE_INFO);
        if (info == null) {
            throw new Refusal("请填写认证信息");
        }
        required(text(info, "name"), personal ? "请填写姓名" : "请填写企业名称");
        if (personal) {
            required(text(info, "idNo"), "请填写身份证号");
        } else {
            required(text(info, "businessLicenseNo"), "请填写营业执照号");
            // The certification form shows the stored fund when it opens again.
            required(text(info, "registeredFund"), "请填写注册资金");
        }
        String id = storeInfo(me, personal ? USER_PERSONAL_INFO : USER_ENTERPRISE_INFO, info);
        me.addProperty("type", type);
        me.addProperty("certificationType", certificationType);
        me.addProperty("checkStatus", WAIT_TO_CHECK);
        if (text(me, "name") == null) {
            me.addProperty("name", text(info, "name"));
        }
        c.message = "认证信息已提交，请等待审核";
        return new JsonPrimitive(id);
    }

    private JsonElement updatePersonalInfo(Call c) {
        JsonObject me = c.me();
        String id = storeInfo(me, USER_PERSONAL_INFO, c.json());
        c.message = "个人信息已提交，请等待审核";
        return new JsonPrimitive(id);
    }

    /**
     * Keeps the info on the user as waiting for review, under the id of the info it replaces.
     */
    private String storeInfo(JsonObject user, String key, JsonObject info) {
        JsonObject old = object(user, key);
        String id = old != null ? text(old, "id") : newId();
        info.addProperty("id", id);
        info.addProperty("checkStatus", WAIT_TO_CHECK);
        fullUrl(info, "frontIdCardImg", "fullFrontIdCardImg");
        fullUrl(info, "backIdcardImg", "fullBackIdCardImg");
        fullUrl(info, "businessLicenseImg", "fullBusinessLicenseImg");
        user.add(key, info);
        return id;
    }

    private JsonElement updatePosition(Call c) {
        JsonObject me = c.me();
        me.addProperty("latitude", number(c.params.get("latitude"), "纬度错误"));
        me.addProperty("longitude", number(c.params.get("longitude"), "经度错误"));
        me.addProperty("position", c.params.get("position"));
        c.message = "位置已更新";
        return null;
    }

    private JsonElement upload(Call c) {
        c.me();
        JsonArray fileInfos = new JsonArray();
        for (Part part : c.parts()) {
            if (part.fileName != null && (part.name.equals("file") || part.name.equals("file[]"))) {
                String name = newId() + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, part.data);
                JsonObject fileInfo = new JsonObject();
                fileInfo.addProperty("url", "files/" + name);
                fileInfo.addProperty("fullUrl", full("files/" + name));
                fileInfos.add(fileInfo);
            }
        }
        if (fileInfos.size() == 0) {
            throw new Refusal("请选择要上传的文件");
        }
        c.message = "上传成功";
        return fileInfos;
    }

    private JsonElement logout(Call c) {
        JsonObject me = c.me();
        tokens.remove(text(me, "token"));
        me.remove("token");
        c.message = "已退出登录";
        return null;
    }

    private JsonElement updatePassword(Call c, String userId) {
        JsonObject me = c.me();
        if (!userId.equals(text(me, "id"))) {
            throw new Refusal("只能修改自己的密码");
        }
        if (!text(me, "password").equals(c.params.get("oldPassword"))) {
            throw new Refusal("原密码错误");
        }
        me.addProperty("password", required(c.params.get("newPassword"), "请输入新密码"));
        c.message = "密码已修改";
        return null;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (mobile.equals(text(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user without its password; full adds its token, infos and machines (the user it
     * names), else it is the short form other entities embed.
     */
    private JsonObject userView(JsonObject user, boolean full) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        if (full) {
            JsonArray own = new JsonArray();
            for (JsonObject machine : machines.values()) {
                if (text(user, "id").equals(text(machine, "userId"))) {
                    own.add(machine);
                }
            }
            view.add("machines", own);
        } else {
            view.remove("token");
            view.remove(USER_PERSONAL_INFO);
            view.remove(USER_ENTERPRISE_INFO);
        }
        return view;
    }

    private JsonElement saveMachine(Call c) {
        JsonObject me = c.me();
        JsonObject machine = c.json();
        if (object(machine, "machineType") == null) {
            throw new Refusal("请选择机械类型");
        }
        required(text(machine, "brand"), "品牌不能为空");
        required(text(machine, "model"), "型号不能为空");
        String id = savedId(c, machine, machines, me, "机械不存在");
        machine.remove("user");
        machine.addProperty("userId", text(me, "id"));
        machine.addProperty("checkStatus", WAIT_TO_CHECK);
        fullUrl(machine, "nameplateImg", "fullNameplateImg");
        fullUrl(machine, "machineImg", "fullMachineImg");
        machines.put(id, machine);
        c.message = "保存成功，请等待审核";
        return new JsonPrimitive(id);
    }

    private JsonObject machineView(JsonObject machine) {
        JsonObject view = machine.deepCopy();
        view.add("user", userView(users.get(text(machine, "userId")), false));
        return view;
    }

    private JsonElement saveProject(Call c) {
        JsonObject me = c.me();
        JsonObject project = c.json();
        required(text(project, "name"), "工程名称不能为空");
        if (object(project, "projectType") == null) {
            throw new Refusal("请选择项目类型");
        }
        String id = savedId(c, project, projects, me, "工程不存在");
        JsonObject old = projects.get(id);
        project.addProperty("userId", text(me, "id"));
        project.addProperty("createTime", old != null ? text(old, "createTime") : now());
        JsonArray fullImages = new JsonArray();
        String imgs = text(project, "imgs");
        if (imgs != null && !imgs.isEmpty()) {
            for (String img : imgs.split(",")) {
                fullImages.add(full(img));
            }
        }
        project.add("fullImages", fullImages);
        JsonElement requirements = project.get("projectMachineRequirements");
        if (requirements != null && requirements.isJsonArray()) {
            for (JsonElement requirement : requirements.getAsJsonArray()) {
                if (text(requirement.getAsJsonObject(), "id") == null) {
                    requirement.getAsJsonObject().addProperty("id", newId());
                }
            }
        }
        projects.put(id, project);
        c.message = "保存成功";
        return new JsonPrimitive(id);
    }

    /**
     * A POST gets a new id; a PUT must name an entity of the token's user.
     */
    private String savedId(Call c, JsonObject entity, Map<String, JsonObject> store, JsonObject me, String missing) {
        String id = newId();
        if (c.method.equals("PUT")) {
            id = text(entity, "id");
            JsonObject old = id == null ? null : store.get(id);
            if (old == null || !text(me, "id").equals(text(old, "userId"))) {
                throw new Refusal(missing);
            }
        }
        entity.addProperty("id", id);
        return id;
    }

    /**
     * The entities of the user, or all when userId is null; machines as views naming their user.
     */
    private List<JsonObject> ofUser(Map<String, JsonObject> store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entity : store.values()) {
            if (userId == null || userId.equals(text(entity, "userId"))) {
                list.add(store == machines ? machineView(entity) : entity);
            }
        }
        return list;
    }

    private JsonElement broadcast(Call c, String projectId) {
        JsonObject me = c.me();
        JsonObject project = projects.get(projectId);
        if (project == null || !text(me, "id").equals(text(project, "userId"))) {
            throw new Refusal("工程不存在");
        }
        int count = 0;
        for (JsonObject user : users.values()) {
            String userId = text(user, "id");
            if ("MACHINE".equals(text(user, "type")) && !userId.equals(text(me, "id")) && !sent(projectId, userId)) {
                JsonObject broadcast = entity();
                broadcast.addProperty("status", "UNREAD");
                broadcast.addProperty("projectId", projectId);
                broadcast.addProperty("receiverId", userId);
                broadcasts.put(text(broadcast, "id"), broadcast);
                count++;
            }
        }
        c.message = "已广播给" + count + "位机械用户";
        return null;
    }

    private boolean sent(String projectId, String userId) {
        for (JsonObject broadcast : broadcasts.values()) {
            if (projectId.equals(text(broadcast, "projectId")) && userId.equals(text(broadcast, "receiverId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Newest first: the broadcasts sent to the user, or (mine) those of the user's projects.
     */
    private List<JsonObject> receivedBroadcasts(JsonObject me, boolean mine) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject broadcast : broadcasts.values()) {
            String owner = mine ? text(projects.get(text(broadcast, "projectId")), "userId") : text(broadcast, "receiverId");
            if (text(me, "id").equals(owner)) {
                list.add(0, broadcastView(broadcast));
            }
        }
        return list;
    }

    private JsonObject visibleBroadcast(Call c, String id) {
        JsonObject me = c.me();
        JsonObject broadcast = found(broadcasts, id, "广播不存在");
        String owner = text(projects.get(text(broadcast, "projectId")), "userId");
        if (!text(me, "id").equals(text(broadcast, "receiverId")) && !text(me, "id").equals(owner)) {
            throw new Refusal("广播不存在");
        }
        return broadcast;
    }

    private JsonObject broadcastView(JsonObject broadcast) {
        JsonObject view = new JsonObject();
        view.add("id", broadcast.get("id"));
        view.add("status", broadcast.get("status"));
        view.add("project", projects.get(text(broadcast, "projectId")));
        String readerId = text(broadcast, "readerId");
        if (readerId != null) {
            view.add("reader", userView(users.get(readerId), false));
            view.add("readTime", broadcast.get("readTime"));
        }
        return view;
    }

    private JsonElement read(Call c, String id) {
        JsonObject me = c.me();
        JsonObject broadcast = broadcasts.get(id);
        if (broadcast == null || !text(me, "id").equals(text(broadcast, "receiverId"))) {
            throw new Refusal("广播不存在");
        }
        if ("UNREAD".equals(text(broadcast, "status"))) {
            broadcast.addProperty("status", "HISTORY");
            broadcast.addProperty("readerId", text(me, "id"));
            broadcast.addProperty("readTime", now());
        }
        c.message = "已读取";
        return null;
    }

    /**
     * {"list":[..],"index":i,"amount":a}: index is the count of items up to the end of this page
     * (the page's start plus its size), amount the count of all items, so amount > index exactly
     * while a further page exists. pageIndex counts from 0, as the screens do.
     */
    private JsonObject page(List<JsonObject> items, Call c) {
        int pageIndex = (int) number(c.params.containsKey("pageIndex") ? c.params.get("pageIndex") : "0", "页码错误");
        int length = (int) number(c.params.containsKey("length") ? c.params.get("length") : "10", "每页条数错误");
        final String orderBy = c.params.get("orderBy");
        boolean desc = "true".equals(c.params.get("desc"));
        if (desc) {
            Collections.reverse(items);
        }
        if (orderBy != null) {
            Comparator<JsonObject> order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    JsonElement x = a.get(orderBy), y = b.get(orderBy);
                    if (x == null || !x.isJsonPrimitive() || y == null || !y.isJsonPrimitive()) {
                        return (x != null && x.isJsonPrimitive() ? 1 : 0) - (y != null && y.isJsonPrimitive() ? 1 : 0);
                    }
                    if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
                        return Double.compare(x.getAsDouble(), y.getAsDouble());
                    }
                    return x.getAsString().compareTo(y.getAsString());
                }
            };
            Collections.sort(items, desc ? Collections.reverseOrder(order) : order);
        }
        int from = Math.min(Math.max(pageIndex, 0) * Math.max(length, 0), items.size());
        int to = Math.min(from + Math.max(length, 0), items.size());
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("index", to);
        page.addProperty("amount", items.size());
        return page;
    }

    private JsonObject entity() {
        JsonObject entity = new JsonObject();
        entity.addProperty("id", newId());
        return entity;
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    private JsonObject found(Map<String, JsonObject> store, String id, String missing) {
        JsonObject entity = store.get(id);
        if (entity == null) {
            throw new Refusal(missing);
        }
        return entity;
    }

    /**
     * Sets full to the address this server serves the stored path under, or drops it.
     */
    private void fullUrl(JsonObject entity, String path, String full) {
        String value = text(entity, path);
        if (value != null && !value.isEmpty()) {
            entity.addProperty(full, full(value));
        } else {
            entity.remove(full);
        }
    }

    /**
     * The address this server serves a stored path under.
     */
    private String full(String path) {
        return url() + "/" + path;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static String required(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(message);
        }
        return value;
    }

    private static double number(String value, String message) {
        try {
            return Double.parseDouble(required(value, message));
        } catch (NumberFormatException e) {
            throw new Refusal(message);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A refused call: answered with success false and this message. */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static class NotFound extends RuntimeException {
    }

    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    /**
     * One request: its path segments, query and form parameters, body and token.
     */
    private class Call {
        final String method;
        final List<String> path;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String token;
        String message = "成功";

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            List<String> segments = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().split("/", -1)));
            path = segments.subList(1, segments.size());
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
            parse(exchange.getRequestURI().getRawQuery());
            if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Whether this is the method on exactly these segments; "*" matches any one. */
        boolean at(String method, String... segments) {
            if (!this.method.equals(method) || path.size() != segments.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].equals("*") && !segments[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        String segment(int i) {
            return path.get(i);
        }

        /** The token's user, or a refusal. */
        JsonObject me() {
            String userId = token == null ? null : tokens.get(token);
            if (userId == null) {
                throw new Refusal("请先登录");
            }
            return users.get(userId);
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal("请求数据格式错误");
            }
        }

        /** The parts of a multipart/form-data body, split at the boundary its Content-Type names. */
        List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
            if (contentType == null || !contentType.startsWith("multipart/form-data") || !boundary.find()) {
                throw new Refusal("请以multipart/form-data上传文件");
            }
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            while (start >= 0) {
                start += delimiter.length - 2;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, blank, start);
                int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + blank.length);
                if (next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Part part = new Part();
                part.name = name.find() ? name.group(1) : "";
                part.fileName = fileName.find() ? fileName.group(1) : null;
                part.data = Arrays.copyOfRange(body, headerEnd + blank.length, next);
                parts.add(part);
                start = next + 2;
            }
            return parts;
        }
    }
}
