/*
 * Stand-in for the app's backend servers (they can't be had): one small server for every host the
 * app calls, over HTTP on port 80 and HTTPS on port 443 of this machine. A hosts file (stubs/hosts,
 * given to the JVM as jdk.net.hosts.file) points the host names here. Users, codes, money, tasks,
 * feedback and stats live in memory; products, tasks, ads and the like come from data.json. The SMS
 * that would carry a verification code is printed to this server's log instead.
 */
package com.fennelin.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static BackendServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private HttpServer http;
    private HttpsServer https;

    final Map<String, UserRecord> usersByPhone = new LinkedHashMap<String, UserRecord>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    public final List<String> feedback = new ArrayList<String>();
    public final List<String> stats = new ArrayList<String>();
    public final List<String> adLogs = new ArrayList<String>();
    /** host and path of each backend call that came over plain HTTP (ad pages and files aside) */
    public final List<String> cleartext = new ArrayList<String>();

    static class Code {
        String code;
        long expiresAt;
    }

    static class UserRecord {
        String userId, account, password, name, invitationCode, tokenId, autoCode, inviterId;
        Integer sex;
        long birthdate;
        int amount, left, gain, tgdsStatus = 1;
        int taskIncome, leftIncome, rightIncome, inviteIncome, registerIncome, promotionIncome;
        long lastSwipeReward, lastRebind;
        boolean rebindVerified;
        /** operateType to the days (since the epoch) it was done */
        final Map<String, Set<Long>> operations = new HashMap<String, Set<Long>>();
        /** day (since the epoch) to the promotion income credited on it */
        final Map<Long, Integer> promotionByDay = new HashMap<Long, Integer>();
        final Set<String> rewardedAds = new HashSet<String>();
        /** ad id to the JSON last sent for it */
        final Map<String, String> sentAds = new HashMap<String, String>();
    }

    public BackendServer(JsonObject data) {
        this.data = data;
    }

    /** Starts one server for the whole JVM, or returns the one running. */
    public static synchronized BackendServer startShared() throws Exception {
        if (running == null) {
            BackendServer server = new BackendServer(loadData());
            server.start(Integer.getInteger("stub.httpPort", 80), Integer.getInteger("stub.httpsPort", 443));
            running = server;
        }
        return running;
    }

    static JsonObject loadData() throws IOException {
        InputStream in = new FileInputStream(System.getProperty("stub.data", "stubs/server/data.json"));
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    public void start(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
        log("listening on " + loopback.getHostName() + ":" + httpPort + " (http) and :" + httpsPort + " (https)");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.jks"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void log(String message) {
        System.out.println("[backend stub] " + message);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (!(exchange instanceof HttpsExchange) && !host.equals("ads.example")) {
                synchronized (this) {
                    cleartext.add(host + path);
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || !contentType.startsWith("application/json")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Object reply = route(host, path, params, new String(body, StandardCharsets.UTF_8));
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized Object route(String host, String path, Map<String, String> p, String body) {
        String key = host + path;
        switch (key) {
            case "app-server.example/getVCode.do": return getRegisterCode(p);
            case "app-server.example/userRegister.do": return register(p);
            case "api.sample.example/userLogin.do": return login(p);
            case "api.example/autoLogin.do": return autoLogin(p);
            case "lockscreen.example/getUserInfo.do": return userInfo(p);
            case "app-server.example/getPasswordVcode.do": return getPasswordCode(p);
            case "app-server.example/checkPVCode.do": return checkPasswordCode(p);
            case "app-server.example/forgetToChangePassword.do": return resetPassword(p);
            case "app-server.example/getFriendsInfo.do": return friends(p);
            case "app-server.example/feedback.do": return feedback(p);
            case "api.example/getHomeImage.do": return result(0, "image", data.get("focusImages"));
            case "api.example/getInvitationCode.do": return invitation(p);
            case "api.example/getUserGainInfo.do": return gainInfo(p);
            case "api.example/getUserIncomeDetail.do": return incomeDetail(p);
            case "api.example/getUserTasks.do": return tasks(p);
            case "api.example/eshop/getEshopInfo.do": return result(0, "items", data.get("products"));
            case "api.lockapp.example/eshop/shoppingHistory.do": return shoppingHistory(p);
            case "api.example/updateUserInfo.do":
            case "service.example/updateUserInfo.do": return updateUserInfo(p);
            case "service.example/changeBindingStepOne.do": return rebindStepOne(p);
            case "api.example/changeBindingStepTwo.do": return rebindStepTwo(p);
            case "api.example/changeBindingStepThree.do": return rebindStepThree(p);
            case "service.example/changePassword.do": return changePassword(p);
            case "api.example/promotionAdorApply.do": return applyPromoting(p);
            case "api.example/promotionAdorIncome.do": return promotingIncome(p);
            case "api.lockapp.example/getVersionInfo.do": return versionInfo();
            case "api.example/swipeConfig.do": return swipeConfig(0);
            case "api.example/swipeRight.do": return swipeRight(p);
            case "task.locker.example/operationInfo.do": return operation(p);
            case "adm.locker.example/lockscreenstat":
            case "adm.locker.example/newuserstat": return stat(path, body);
            case "api.example/getLockAds.do": return ads(p);
            case "lockscreen.example/promotionIntr.jsp": return page("推广员说明", "<p>推广员每邀请一位好友注册可获得推广收益。</p>");
            case "ads.example/lock/details.html": return detailsPage();
            default: return adsHost(host, path, p);
        }
    }

    // ---------------------------------------------------------------- users and codes

    UserRecord auth(Map<String, String> p) {
        String userId = p.get("userId");
        for (UserRecord user : usersByPhone.values()) {
            if (user.userId.equals(userId) && (p.get("tokenId") == null || user.tokenId != null && user.tokenId.equals(p.get("tokenId")))) {
                return user;
            }
        }
        return null;
    }

    private String sendCode(String phone) {
        Code code = new Code();
        code.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        code.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(phone, code);
        log("SMS to " + phone + ": verification code " + code.code);
        return code.code;
    }

    /** 0 valid, 1 no code or a wrong one, 2 expired. */
    private int checkCode(String phone, String code) {
        Code stored = codes.get(phone);
        if (stored == null || !stored.code.equals(code)) {
            return 1;
        }
        return stored.expiresAt < System.currentTimeMillis() ? 2 : 0;
    }

    /** The verification code last sent to a phone, as its owner reads it off the SMS. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    private Map<String, Object> getRegisterCode(Map<String, String> p) {
        String phone = p.get("loginName");
        if (phone == null || phone.isEmpty()) {
            return result(1);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(4);
        }
        sendCode(phone);
        return result(0);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = p.get("loginName");
        int codeState = checkCode(phone, p.get("vcode"));
        if (codeState != 0) {
            return result(codeState == 1 ? 5 : 6);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(2);
        }
        UserRecord inviter = null;
        String inviteCode = p.get("inviteCode");
        if (inviteCode != null && !inviteCode.isEmpty()) {
            for (UserRecord user : usersByPhone.values()) {
                if (user.invitationCode.equalsIgnoreCase(inviteCode)) {
                    inviter = user;
                }
            }
            if (inviter == null) {
                return result(4);
            }
        }
        codes.remove(phone);
        UserRecord user = new UserRecord();
        user.userId = "u" + (usersByPhone.size() + 1) + Integer.toHexString(random.nextInt(0xfff));
        user.account = phone;
        user.name = phone;
        user.password = p.get("password");
        user.invitationCode = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.US);
        user.gain = data.get("profileBonus").getAsInt();
        credit(user, data.get("registerBonus").getAsInt(), "register");
        if (inviter != null) {
            user.inviterId = inviter.userId;
            credit(inviter, data.get("inviteBonus").getAsInt(), "invite");
            if (inviter.tgdsStatus == 3) {
                // an approved promoter earns for each friend who registers with the code
                credit(inviter, data.get("promotionBonus").getAsInt(), "promotion");
            }
        }
        usersByPhone.put(phone, user);
        log("registered " + phone + " as " + user.userId);
        return result(0);
    }

    private void credit(UserRecord user, int money, String kind) {
        user.amount += money;
        user.left += money;
        if ("task".equals(kind)) user.taskIncome += money;
        else if ("left".equals(kind)) user.leftIncome += money;
        else if ("right".equals(kind)) user.rightIncome += money;
        else if ("invite".equals(kind)) user.inviteIncome += money;
        else if ("register".equals(kind)) user.registerIncome += money;
        else if ("promotion".equals(kind)) {
            user.promotionIncome += money;
            user.promotionByDay.merge(today(), money, Integer::sum);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        UserRecord user = usersByPhone.get(p.get("loginName"));
        if (user == null) {
            return result(1);
        }
        if (!user.password.equals(p.get("password"))) {
            return result(2);
        }
        user.autoCode = token();
        return loggedIn(user);
    }

    private Map<String, Object> autoLogin(Map<String, String> p) {
        for (UserRecord user : usersByPhone.values()) {
            if (user.autoCode != null && user.autoCode.equals(p.get("autoCode"))) {
                return loggedIn(user);
            }
        }
        return result(1);
    }

    private Map<String, Object> loggedIn(UserRecord user) {
        user.tokenId = token();
        Map<String, Object> reply = result(0);
        reply.put("tokenId", user.tokenId);
        reply.put("autoCode", user.autoCode);
        reply.put("user", userJson(user));
        reply.put("leftTaskNum", leftTaskNum(user));
        return reply;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Map<String, Object> userJson(UserRecord user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("userId", user.userId);
        json.put("account", user.account);
        json.put("name", user.name);
        json.put("sex", user.sex);
        json.put("birthdate", user.birthdate);
        json.put("invitationCode", user.invitationCode);
        json.put("amount", user.amount);
        json.put("left", user.left);
        json.put("gain", user.gain);
        json.put("leftTaskNum", leftTaskNum(user));
        json.put("tgdsStatus", user.tgdsStatus);
        return json;
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        UserRecord user = auth(p);
        return user == null ? result(1) : result(0, "user", userJson(user));
    }

    private Map<String, Object> getPasswordCode(Map<String, String> p) {
        String phone = p.get("loginName");
        if (!usersByPhone.containsKey(phone)) {
            return result(4);
        }
        sendCode(phone);
        return result(0);
    }

    private Map<String, Object> checkPasswordCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (!usersByPhone.containsKey(phone)) {
            return result(2);
        }
        int codeState = checkCode(phone, p.get("vcode"));
        return result(codeState == 0 ? 0 : codeState == 1 ? 3 : 4);
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String phone = p.get("phone");
        UserRecord user = usersByPhone.get(phone);
        if (user == null) {
            return result(2);
        }
        int codeState = checkCode(phone, p.get("vcode"));
        if (codeState != 0) {
            return result(codeState == 1 ? 3 : 4);
        }
        codes.remove(phone);
        user.password = p.get("newPassword");
        user.autoCode = null;
        return result(0);
    }

    // ---------------------------------------------------------------- profile

    private Map<String, Object> updateUserInfo(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        String type = p.get("dataType");
        String value = p.get("dataValue");
        try {
            if ("name".equals(type)) {
                user.name = value;
            } else if ("sex".equals(type)) {
                user.sex = Integer.valueOf(value);
            } else if ("birthdate".equals(type)) {
                user.birthdate = Long.parseLong(value);
            } else {
                return result(1);
            }
        } catch (NumberFormatException e) {
            return result(1);
        }
        Map<String, Object> reply = result(0);
        int gain = 0;
        // completing the profile pays its bonus once
        if (user.gain > 0 && user.sex != null && user.birthdate != 0 && !user.name.equals(user.account)) {
            gain = user.gain;
            user.gain = 0;
            credit(user, gain, "task");
        }
        reply.put("gain", gain);
        return reply;
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        if (!user.password.equals(p.get("password"))) {
            return result(5);
        }
        user.password = p.get("newPassword");
        return result(0);
    }

    private int rebindLimitDays() {
        return data.get("rebindLimitDays").getAsInt();
    }

    private boolean rebindTooSoon(UserRecord user) {
        return user.lastRebind != 0 && System.currentTimeMillis() - user.lastRebind < rebindLimitDays() * DAY_MS;
    }

    private Map<String, Object> tooFrequent() {
        Map<String, Object> reply = result(6);
        reply.put("limit", rebindLimitDays());
        return reply;
    }

    private Map<String, Object> rebindStepOne(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        if (!user.password.equals(p.get("password"))) {
            return result(3);
        }
        if (rebindTooSoon(user)) {
            return tooFrequent();
        }
        user.rebindVerified = true;
        return result(0);
    }

    private Map<String, Object> rebindStepTwo(Map<String, String> p) {
        UserRecord user = auth(p);
        String phone = p.get("newPhone");
        if (user == null || !user.rebindVerified || phone == null) {
            return result(1);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(4);
        }
        if (rebindTooSoon(user)) {
            return tooFrequent();
        }
        sendCode(phone);
        return result(0);
    }

    private Map<String, Object> rebindStepThree(Map<String, String> p) {
        UserRecord user = auth(p);
        String phone = p.get("newPhone");
        if (user == null || !user.rebindVerified) {
            return result(1);
        }
        int codeState = checkCode(phone, p.get("vcode"));
        if (codeState != 0) {
            return result(codeState == 1 ? 4 : 5);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(3);
        }
        if (rebindTooSoon(user)) {
            return tooFrequent();
        }
        codes.remove(phone);
        usersByPhone.remove(user.account);
        user.account = phone;
        usersByPhone.put(phone, user);
        user.rebindVerified = false;
        user.lastRebind = System.currentTimeMillis();
        return result(0);
    }

    private Map<String, Object> applyPromoting(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        Map<String, Object> reply;
        if (user.tgdsStatus == 2 || user.tgdsStatus == 3) {
            reply = result(1);
            reply.put("error", "已经提交过推广员申请");
            return reply;
        }
        if (isBlank(p.get("name")) || isBlank(p.get("occupation")) || isBlank(p.get("promotionChannel"))) {
            reply = result(1);
            reply.put("error", "申请信息不完整");
            return reply;
        }
        // the review passes at once: a complete application is approved
        user.tgdsStatus = 3;
        return result(0);
    }

    private Map<String, Object> promotingIncome(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        long today = today();
        int beforeToday = 0;
        for (Map.Entry<Long, Integer> day : user.promotionByDay.entrySet()) {
            beforeToday += day.getKey() < today ? day.getValue() : 0;
        }
        int yesterday = user.promotionByDay.getOrDefault(today - 1, 0);
        Map<String, Object> reply = result(0);
        reply.put("totle", String.format(Locale.US, "%.2f元", beforeToday / 100.0));
        reply.put("yesterday", String.format(Locale.US, "%.2f元", yesterday / 100.0));
        reply.put("inviteNumber", String.valueOf(invitedBy(user).size()));
        return reply;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- money, tasks, friends

    private List<UserRecord> invitedBy(UserRecord inviter) {
        List<UserRecord> friends = new ArrayList<UserRecord>();
        for (UserRecord user : usersByPhone.values()) {
            if (inviter.userId.equals(user.inviterId)) {
                friends.add(user);
            }
        }
        return friends;
    }

    private Map<String, Object> friends(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (UserRecord friend : invitedBy(user)) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("name", friend.name);
            json.put("amount", friend.amount);
            json.put("left", friend.left);
            list.add(json);
        }
        Map<String, Object> reply = result(0, "friends", list);
        reply.put("totalInvite", list.size());
        reply.put("invited", list.size());
        return reply;
    }

    private Map<String, Object> feedback(Map<String, String> p) {
        UserRecord user = auth(p);
        String content = p.get("content");
        if (user == null || isBlank(content)) {
            return result(1);
        }
        feedback.add(user.userId + ": " + content);
        log("feedback from " + user.userId + ": " + content);
        return result(0);
    }

    private Map<String, Object> invitation(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        Map<String, Object> reply = result(0);
        reply.put("invitation", "我在用锁屏赚钱，注册时填写我的邀请码 " + user.invitationCode + " 一起赚钱吧！");
        reply.put("download_url", "http://ads.example/download?invite=" + user.invitationCode);
        reply.put("logo_url", "http://ads.example/img/logo.png");
        return reply;
    }

    private Map<String, Object> gainInfo(Map<String, String> p) {
        UserRecord user = auth(p);
        JsonObject ad = findAd(p.get("adId"));
        if (user == null || ad == null) {
            return result(2);
        }
        if (!user.rewardedAds.add(ad.get("id").getAsString())) {
            return result(1);
        }
        credit(user, ad.get("po").getAsInt(), "task");
        return result(0);
    }

    private Map<String, Object> incomeDetail(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("allIncome", user.amount);
        detail.put("remainderIncome", user.left);
        detail.put("taskIncome", user.taskIncome);
        detail.put("leftIncome", user.leftIncome);
        detail.put("rightIncome", user.rightIncome);
        detail.put("allInviteIncome", user.inviteIncome);
        detail.put("registerIncome", user.registerIncome);
        detail.put("promotionIncome", user.promotionIncome);
        return result(0, "incomeDetail", detail);
    }

    private static long today() {
        return (System.currentTimeMillis() + 8 * 3600 * 1000L) / DAY_MS;
    }

    private boolean taskDone(UserRecord user, JsonObject task) {
        Set<Long> days = user.operations.get(task.get("operateType").getAsString());
        if (days == null || days.isEmpty()) {
            return false;
        }
        return !task.get("daily").getAsBoolean() || days.contains(today());
    }

    private int leftTaskNum(UserRecord user) {
        int left = 0;
        for (JsonElement task : data.getAsJsonArray("tasks")) {
            if (!taskDone(user, task.getAsJsonObject())) {
                left++;
            }
        }
        return left;
    }

    private Map<String, Object> tasks(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("name", task.get("name").getAsString());
            json.put("value", task.get("value").getAsInt());
            json.put("status", taskDone(user, task) ? 0 : 1);
            list.add(json);
        }
        Set<Long> activeDays = new HashSet<Long>();
        for (Set<Long> days : user.operations.values()) {
            activeDays.addAll(days);
        }
        int continuous = 0;
        for (long day = today(); activeDays.contains(day); day--) {
            continuous++;
        }
        Map<String, Object> reply = result(0, "tasks", list);
        reply.put("continuous", continuous);
        return reply;
    }

    private Map<String, Object> operation(Map<String, String> p) {
        UserRecord user = auth(p);
        String type = p.get("operateType");
        JsonObject task = null;
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            if (element.getAsJsonObject().get("operateType").getAsString().equals(type)) {
                task = element.getAsJsonObject();
            }
        }
        if (user == null || task == null) {
            return result(1);
        }
        if (taskDone(user, task)) {
            return result(2);
        }
        Set<Long> days = user.operations.get(type);
        if (days == null) {
            days = new HashSet<Long>();
            user.operations.put(type, days);
        }
        days.add(today());
        int gain = task.get("value").getAsInt();
        credit(user, gain, "1".equals(type) ? "left" : "2".equals(type) ? "right" : "task");
        Map<String, Object> reply = result(0);
        reply.put("gain", gain);
        reply.put("leftTaskNum", leftTaskNum(user));
        return reply;
    }

    private Map<String, Object> swipeConfig(int resultCode) {
        Map<String, Object> reply = result(resultCode);
        reply.put("swipe_right_interval", data.get("swipeRightIntervalMinutes").getAsInt());
        reply.put("swipe_right_coin", data.get("swipeRightCoin").getAsInt());
        return reply;
    }

    private Map<String, Object> swipeRight(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(2);
        }
        long now = System.currentTimeMillis();
        if (now - user.lastSwipeReward < data.get("swipeRightIntervalMinutes").getAsInt() * 60 * 1000L) {
            return swipeConfig(1);
        }
        user.lastSwipeReward = now;
        credit(user, data.get("swipeRightCoin").getAsInt(), "right");
        return swipeConfig(0);
    }

    private Map<String, Object> shoppingHistory(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            return result(1);
        }
        JsonArray records = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("shopRecords")) {
            if (element.getAsJsonObject().get("account").getAsString().equals(user.account)) {
                records.add(element);
            }
        }
        return result(0, "exchange", records);
    }

    private Map<String, Object> versionInfo() {
        JsonObject version = data.getAsJsonObject("version");
        Map<String, Object> reply = result(0);
        reply.put("versionCode", version.get("versionCode").getAsInt());
        reply.put("versionName", version.get("versionName").getAsString());
        reply.put("downloadUrl", version.get("downloadUrl").getAsString());
        return reply;
    }

    private Map<String, Object> stat(String path, String body) {
        try {
            JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return result(1);
        }
        stats.add(path + " " + body);
        return result(0);
    }

    // ---------------------------------------------------------------- ads

    JsonObject findAd(String id) {
        for (JsonElement element : data.getAsJsonArray("ads")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The ad list with each ad's stat against what this user was sent before: 1 new or changed, 2
     * unchanged, 3 removed.
     */
    private Map<String, Object> ads(Map<String, String> p) {
        UserRecord user = auth(p);
        if (user == null) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("suc", 0);
            return reply;
        }
        JsonArray ads = new JsonArray();
        Set<String> current = new HashSet<String>();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            String id = ad.get("id").getAsString();
            String json = ad.toString();
            current.add(id);
            ad.addProperty("stat", json.equals(user.sentAds.get(id)) ? 2 : 1);
            user.sentAds.put(id, json);
            ads.add(ad);
        }
        for (String id : new ArrayList<String>(user.sentAds.keySet())) {
            if (!current.contains(id)) {
                JsonObject removed = new JsonObject();
                removed.addProperty("id", id);
                removed.addProperty("stat", 3);
                ads.add(removed);
                user.sentAds.remove(id);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("suc", 1);
        reply.put("ads", ads);
        return reply;
    }

    /** The ads' own links: images, apk downloads, report logs and pages. */
    private Object adsHost(String host, String path, Map<String, String> p) {
        if (!host.equals("ads.example")) {
            return null;
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return Png.solid(path.hashCode());
        }
        if (path.startsWith("/apk/")) {
            // Each apk path answers with a few bytes of text rather than an installable package,
            // so a file downloaded here cannot be installed the way the real download would be.
            return ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/log/")) {
            JsonObject ad = findAd(p.get("ad"));
            adLogs.add(path + " " + p.get("ad"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("stat", ad == null ? 0 : 1);
            reply.put("mpay", ad == null ? 0 : ad.get("po").getAsInt());
            return reply;
        }
        if (path.equals("/download")) {
            return page("下载", "<p>邀请码 " + p.get("invite") + "</p><a href=\"/apk/locker-1.1.apk\">下载</a>");
        }
        return page(path, "<p>" + path + "</p>");
    }

    private String detailsPage() {
        return page("广告详情", "<div id=\"ad\"></div><button onclick=\"eslc.download(JSON.parse(eslc.getAdHandled()).id)\">下载</button>"
                + "<button onclick=\"eslc.close()\">关闭</button><script>document.getElementById('ad').innerText=JSON.parse(eslc.getAdHandled()).name;</script>");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + content + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> result(int code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("result", code);
        return reply;
    }

    static Map<String, Object> result(int code, String key, Object value) {
        Map<String, Object> reply = result(code);
        reply.put(key, value);
        return reply;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        startShared();
        log("started " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
