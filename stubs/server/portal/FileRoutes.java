// Stand-in server, files area: the files the file preview downloads and the thumbnails it shows
// (GET /app/file/v1/file/{id}, GET /app/file/v1/file/{id}/thumbnail?size=), from "files" in data.json.
package portal;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
            type = type == null ? "application/octet-stream" : type;
            // one byte range ("bytes=from-" or "bytes=from-to"), as downloaders ask for; other ranges get the whole file
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] ends = range.substring("bytes=".length()).split("-", -1);
                int from = Integer.parseInt(ends[0]);
                int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
                if (from <= to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                    PortalServer.reply(exchange, 206, Arrays.copyOfRange(bytes, from, to + 1), type);
                    return;
                }
            }
            PortalServer.reply(exchange, 200, bytes, type);
        });
    }
}
