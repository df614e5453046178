// Stand-in for the portal's account, content, config and device services (part of the portal server):
// sessions with tokens, user profiles, policy, ads, config menus and device reports, from data.json "portal";
// and WebViewActivity's page (index.html).
package portal;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

public class PortalRoutes {

    public static void register(PortalServer s) {
        s.route("POST", "/basic/iam/v1/session/password", (ex, body) -> login(s, ex, new JSONObject(body)));
        s.route("POST", "/basic/iam/v1/session/refreshToken", (ex, body) -> refresh(s, ex, new JSONObject(body)));
        s.route("DELETE", "/basic/iam/v1/session/portal", (ex, body) -> {
            JSONObject session = session(s, ex);
            if (session == null) {
                PortalServer.reply(ex, 401, "");
                return;
            }
            JSONArray sessions = portal(s).getJSONArray("sessions");
            for (int i = 0; i < sessions.length(); i++) {
                if (sessions.get(i) == session) {
                    sessions.remove(i);
                    break;
                }
            }
            PortalServer.reply(ex, 200, "");
        });
        s.route("GET", "/basic/iam/v1/sso/tokenId", (ex, body) -> {
            JSONObject session = session(s, ex);
            if (session == null) {
                PortalServer.reply(ex, 401, "");
            } else {
                if (!session.has("ssoToken")) {
                    session.put("ssoToken", UUID.randomUUID().toString());
                }
                PortalServer.reply(ex, 200, new JSONObject().put("data", session.get("ssoToken")).toString());
            }
        });
        PortalServer.Route profile = (ex, body) -> {
            JSONObject user = signedIn(s, ex);
            if (user == null) {
                return;
            }
            if (user.optString("userName").isEmpty()) {
                PortalServer.error(ex, "E0000", "用户信息为空");
                return;
            }
            PortalServer.reply(ex, 200, new JSONObject().put("data", new JSONObject()
                    .put("userAccount", user.getString("account")).put("userName", user.getString("userName"))
                    .put("picPath", fileUrl(ex, user.optString("picPath")))).toString());
        };
        s.route("POST", "/app/user/v1/user", profile);
        s.route("GET", "/app/user/v1/user", profile);
        s.route("GET", "/app/cms/v1/policy", (ex, body) -> PortalServer.reply(ex, 200, portal(s).getJSONObject("policy").toString()));
        s.route("PUT", "/app/cms/v1/policy/read/", (ex, body) -> {
            JSONObject user = signedIn(s, ex);
            String id = last(ex);
            if (user == null) {
                return;
            }
            if (!id.equals(portal(s).getJSONObject("policy").getString("id"))) {
                PortalServer.error(ex, "E0301", "协议不存在");
                return;
            }
            portal(s).getJSONObject("policyReads").put(user.getString("account"), id);
            PortalServer.reply(ex, 200, new JSONObject().put("data", true).toString());
        });
        s.route("POST", "/app/cms/v1/adInfo/page", (ex, body) -> {
            JSONObject request = new JSONObject(body);
            if (signedIn(s, ex) == null) {
                return;
            }
            JSONArray ads = portal(s).getJSONArray("ads");
            JSONArray page = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
                if (ad.getInt("deviceType") == request.optInt("deviceType") && ad.getInt("type") == request.optInt("type")) {
                    page.put(ad.put("picture", fileUrl(ex, ad.getString("picture"))));
                }
            }
            PortalServer.reply(ex, 200, new JSONObject().put("data", page).toString());
        });
        s.route("GET", "/app/basic/v1/config/", (ex, body) -> {
            Object value = portal(s).getJSONObject("config").opt(last(ex));
            if (signedIn(s, ex) == null) {
                return;
            }
            if (value == null) {
                PortalServer.error(ex, "E0201", "配置不存在");
            } else {
                PortalServer.reply(ex, 200, new JSONObject().put("data", value).toString());
            }
        });
        s.route("PUT", "/app/msg/v1/device/info/reported/", (ex, body) -> {
            if (deviceToken(s, ex)) {
                device(s, ex).put("info", new JSONObject(body));
                PortalServer.reply(ex, 200, "");
            } else {
                PortalServer.reply(ex, 401, "");
            }
        });
        s.route("PUT", "/app/msg/v1/device/user/", (ex, body) -> {
            JSONObject user = signedIn(s, ex);
            if (user != null) {
                device(s, ex).put("user", new JSONObject().put("userAccount", user.getString("account"))
                        .put("userType", user.getString("type").toUpperCase()).put("expire", new JSONObject(body).optString("expire")));
                PortalServer.reply(ex, 200, "");
            }
        });
        s.route("DELETE", "/app/msg/v1/device/user/", (ex, body) -> {
            if (!deviceToken(s, ex)) {
                PortalServer.reply(ex, 401, "");
                return;
            }
            JSONObject bound = device(s, ex).optJSONObject("user");
            if (bound != null && bound.getString("userAccount").equals(param(ex, "userAccount"))
                    && bound.getString("userType").equals(param(ex, "userType"))) {
                device(s, ex).remove("user");
            }
            PortalServer.reply(ex, 200, "");
        });
        // WebViewActivity's page (its route after "#" stays with the page); other unknown paths 404
        s.route("GET", "/", (ex, body) -> {
            if (ex.getRequestURI().getPath().equals("/")) {
                PortalServer.reply(ex, 200, Files.readAllBytes(new File("stubs/server/portal/index.html").toPath()), "text/html; charset=utf-8");
            } else {
                PortalServer.reply(ex, 404, "");
            }
        });
        s.route("GET", "/app/cms/v1/file/", (ex, body) -> {
            File file = new File("stubs/server/portal/files", last(ex));
            if (file.isFile()) {
                PortalServer.reply(ex, 200, Files.readAllBytes(file.toPath()), "image/png");
            } else {
                PortalServer.reply(ex, 404, "");
            }
        });
    }

    /**
     * The account (an entry of portal.users) whose access token the request carries as
     * "Authorization: Bearer ...": null when the token is unknown or expired, or its account is gone.
     */
    public static JSONObject userOf(PortalServer s, HttpExchange ex) {
        JSONObject session = session(s, ex);
        return session == null ? null : user(s, session.optString("userAccount"), session.optString("type"));
    }

    /** userOf, or null after answering 401 (token unknown or expired) or 404 (its account is gone). */
    private static JSONObject signedIn(PortalServer s, HttpExchange ex) throws Exception {
        JSONObject user = userOf(s, ex);
        if (user == null) {
            PortalServer.reply(ex, session(s, ex) == null ? 401 : 404, "");
        }
        return user;
    }

    /** The session of the request's access token while that token lasts, else null. */
    private static JSONObject session(PortalServer s, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JSONArray sessions = portal(s).optJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.optJSONObject(i);
            if (("Bearer " + session.optString("accessToken")).equals(auth) && session.optLong("accessTokenExp") > now()) {
                return session;
            }
        }
        return null;
    }

    /** Password session: the password arrives as "idp_" + Base64 of AES/CBC with the key and IV of the data. */
    private static void login(PortalServer s, HttpExchange ex, JSONObject request) throws Exception {
        JSONObject portal = portal(s);
        JSONObject user = user(s, request.optString("account"), request.optString("type"));
        String password = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(portal.getString("passwordKey").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(portal.getString("passwordIv").getBytes(StandardCharsets.UTF_8)));
            String sent = request.optString("password");
            if (sent.startsWith("idp_")) {
                password = new String(cipher.doFinal(Base64.getDecoder().decode(sent.substring(4))), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            password = null;
        }
        if (password == null) {
            PortalServer.error(ex, "E0102", "密码格式不正确");
        } else if (user == null || !user.getString("password").equals(password)) {
            PortalServer.error(ex, "E0101", "账号或密码错误");
        } else {
            JSONObject session = new JSONObject().put("userAccount", user.getString("account")).put("type", user.getString("type"))
                    .put("refreshToken", UUID.randomUUID().toString())
                    .put("refreshTokenExp", now() + portal.getLong("refreshTokenSeconds"));
            portal.getJSONArray("sessions").put(newAccessToken(portal, session));
            PortalServer.reply(ex, 200, session.toString());
        }
    }

    /** A new access token for a refresh token that is known and not expired; 401 otherwise. */
    private static void refresh(PortalServer s, HttpExchange ex, JSONObject request) throws Exception {
        JSONArray sessions = portal(s).getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.getString("refreshToken").equals(request.optString("refreshToken")) && session.getLong("refreshTokenExp") > now()) {
                PortalServer.reply(ex, 200, newAccessToken(portal(s), session).toString());
                return;
            }
        }
        PortalServer.reply(ex, 401, "");
    }

    private static JSONObject newAccessToken(JSONObject portal, JSONObject session) throws Exception {
        return session.put("accessToken", UUID.randomUUID().toString())
                .put("accessTokenExp", now() + portal.getLong("accessTokenSeconds"));
    }

    /** True for a device token: an HS256 JWT signed with the data's deviceJwtKey, not expired, for the device of the path. */
    private static boolean deviceToken(PortalServer s, HttpExchange ex) {
        try {
            String[] jwt = ex.getRequestHeaders().getFirst("Authorization").substring("Bearer ".length()).split("\\.");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(portal(s).getString("deviceJwtKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8)));
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
            return signature.equals(jwt[2]) && claims.getLong("exp") > now() && claims.getString("deviceId").equals(last(ex));
        } catch (Exception e) {
            return false;
        }
    }

    /** The kept record of the device named by the last path segment. */
    private static JSONObject device(PortalServer s, HttpExchange ex) throws Exception {
        JSONObject devices = portal(s).getJSONObject("devices");
        if (!devices.has(last(ex))) {
            devices.put(last(ex), new JSONObject());
        }
        return devices.getJSONObject(last(ex));
    }

    private static JSONObject user(PortalServer s, String account, String type) {
        JSONArray users = portal(s).optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("account").equals(account) && user.optString("type").equals(type)) {
                return user;
            }
        }
        return null;
    }

    /** A file path of the data as a URL on this server, as the client reached it. */
    private static String fileUrl(HttpExchange ex, String path) {
        return path.isEmpty() ? "" : "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + path;
    }

    private static String param(HttpExchange ex, String name) throws Exception {
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JSONObject portal(PortalServer s) {
        return s.data.optJSONObject("portal");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
