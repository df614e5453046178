// Stand-in for the portal's version service (part of the stand-in server): the app's version, the
// web (zip) and mini-program (.wgt) package lists and the package files, built from data.json "updates".
package portal;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateRoutes {

    private static final String FILES = "/app/application/v1/app/package/";

    public static void register(PortalServer s) {
        s.route("GET", "/app/application/v1/app/version/getNewVersion", (ex, body) -> {
            JSONObject app = new JSONObject(s.data.getJSONObject("updates").getJSONObject("app").toString());
            app.put("downUrl", s.base() + FILES + fileName(app, "app")).remove("files");
            answer(ex, app);
        });
        s.route("GET", "/app/application/v1/app/version/getAllVersion", (ex, body) -> answer(ex, list(s, "web")));
        s.route("GET", "/app/application/v1/app/applet/version/getAllOnlineVersion", (ex, body) -> answer(ex, list(s, "uni")));
        // package files: no token, as the downloaders send none
        s.route("GET", FILES, (ex, body) -> {
            String name = ex.getRequestURI().getPath().substring(FILES.length());
            JSONObject updates = s.data.getJSONObject("updates");
            JSONObject found = name.equals(fileName(updates.getJSONObject("app"), "app")) ? updates.getJSONObject("app") : null;
            for (String kind : new String[]{"web", "uni"}) {
                for (int i = 0; i < updates.getJSONArray(kind).length(); i++) {
                    if (name.equals(fileName(updates.getJSONArray(kind).getJSONObject(i), kind))) {
                        found = updates.getJSONArray(kind).getJSONObject(i);
                    }
                }
            }
            if (found == null) {
                PortalServer.reply(ex, 404, "");
            } else {
                PortalServer.reply(ex, 200, zip(found), "application/octet-stream");
            }
        });
    }

    /** app-<versionName>.apk, <appId>.zip (web) or <appId>.wgt (uni) */
    private static String fileName(JSONObject p, String kind) throws Exception {
        return kind.equals("app") ? "app-" + p.getString("versionName") + ".apk"
                : p.getString("appId") + (kind.equals("web") ? ".zip" : ".wgt");
    }

    /** Any Bearer token is accepted; none is 401. */
    private static void answer(HttpExchange ex, Object data) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            PortalServer.reply(ex, 401, "");
        } else {
            PortalServer.reply(ex, 200, new JSONObject().put("code", 200).put("data", data).toString());
        }
    }

    private static JSONArray list(PortalServer s, String kind) throws Exception {
        JSONArray packages = s.data.getJSONObject("updates").getJSONArray(kind);
        JSONArray items = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            items.put(new JSONObject().put("appId", p.getString("appId")).put("versionName", p.getString("versionName"))
                    .put("versionNumber", p.getInt("versionNumber")).put("md5", md5(zip(p)))
                    .put("downUrl", s.base() + FILES + fileName(p, kind)));
        }
        return items;
    }

    /** The package: a zip of its "files" (name -> text), the same bytes each time. */
    private static byte[] zip(JSONObject p) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONObject files = p.getJSONObject("files");
            TreeSet<String> names = new TreeSet<>();
            files.keys().forEachRemaining(names::add);
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
