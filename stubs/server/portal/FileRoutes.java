// Stand-in server, files area: the files the file preview downloads and the thumbnails it shows
// (GET /app/file/v1/file/{id}, GET /app/file/v1/file/{id}/thumbnail?size=), from "files" in data.json.
package portal;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONObject;

public class FileRoutes {
    private static final String PATH = "/app/file/v1/file/";

    public static void register(PortalServer s) {
        s.route("GET", PATH, (exchange, body) -> {
            String id = exchange.getRequestURI().getPath().substring(PATH.length());
            boolean thumbnail = id.endsWith("/thumbnail");
            id = thumbnail ? id.substring(0, id.length() - "/thumbnail".length()) : id;
            JSONObject files = s.data.optJSONObject("files");
            JSONObject file = files == null ? null : files.optJSONObject(id);
            String type = file == null ? null : URLConnection.guessContentTypeFromName(file.getString("name"));
            // a thumbnail is the picture itself, so only pictures have one
            if (file == null || (thumbnail && (type == null || !type.startsWith("image/")))) {
                PortalServer.reply(exchange, 404, "");
                return;
            }
            byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(file.getString("base64"))
                    : file.getString("content").getBytes(StandardCharsets.UTF_8);
            PortalServer.reply(exchange, 200, bytes, type == null ? "application/octet-stream" : type);
        });
    }
}
