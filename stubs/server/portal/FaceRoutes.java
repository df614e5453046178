// Stand-in for the face service's image endpoints (a server that can't be had here): keeps one face
// image per user under "face" in data.json and scores a check by how alike the two images are.
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.apache.commons.codec.digest.Md5Crypt;
import org.json.JSONArray;
import org.json.JSONObject;

public class FaceRoutes {
    /** Images are compared as SIDE x SIDE grey levels. */
    private static final int SIDE = 32;

    public static void register(PortalServer s) {
        JSONObject face = s.data.optJSONObject("face");
        JSONObject images = face.optJSONObject("images");

        s.route("GET", "/api/image/getImage", (ex, body) -> {
            String uid = "";
            for (String param : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
                if (param.startsWith("uid=")) {
                    uid = param.substring(4);
                }
            }
            if (!images.has(uid)) {
                PortalServer.error(ex, "F0002", "未录入人脸");
                return;
            }
            PortalServer.reply(ex, 200, new JSONObject().put("data",
                    new JSONObject().put("uid", uid).put("data", images.getString(uid))).toString());
        });
        s.route("POST", "/api/image/getUserInformation", (ex, body) -> {
            JSONObject req = new JSONObject(body);
            if (!signed(face, req)) {
                PortalServer.error(ex, "F0001", "签名错误");
                return;
            }
            JSONArray users = req.getJSONArray("userList");
            JSONArray data = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                data.put(new JSONObject().put("uid", users.getString(i)).put("result", images.has(users.getString(i))));
            }
            PortalServer.reply(ex, 200, new JSONObject().put("data", data).toString());
        });
        s.route("POST", "/api/image/uploadImage", (ex, body) -> {
            JSONObject req = new JSONObject(body);
            if (grey(req.getString("image")) == null) {
                PortalServer.error(ex, "F0003", "图片无法识别");
                return;
            }
            images.put(req.getString("uid"), req.getString("image"));
            PortalServer.reply(ex, 200, new JSONObject().put("data",
                    new JSONObject().put("uid", req.getString("uid")).put("result", true)).toString());
        });
        s.route("POST", "/api/image/varifyImage", (ex, body) -> {
            JSONObject req = new JSONObject(body);
            String uid = req.getString("uid");
            int[] probe = grey(req.getString("image"));
            if (!signed(face, req)) {
                PortalServer.error(ex, "F0001", "签名错误");
            } else if (!images.has(uid)) {
                PortalServer.error(ex, "F0002", "未录入人脸");
            } else if (probe == null) {
                PortalServer.error(ex, "F0003", "图片无法识别");
            } else {
                int[] stored = grey(images.getString(uid));
                long diff = 0;
                for (int i = 0; i < stored.length; i++) {
                    diff += Math.abs(stored[i] - probe[i]);
                }
                int score = (int) Math.round(100 - diff * 100.0 / (255.0 * stored.length));
                PortalServer.reply(ex, 200, new JSONObject().put("data",
                        new JSONObject().put("uid", uid).put("score", score)).toString());
            }
        });
    }

    /** The request's sign is the app's: URL-safe Base64 (no padding) of apr1(seqId, the app's secret). */
    private static boolean signed(JSONObject face, JSONObject req) {
        String secret = face.optJSONObject("apps").optString(req.optString("appId"), null);
        return secret != null && Base64.getUrlEncoder().withoutPadding().encodeToString(
                Md5Crypt.apr1Crypt(req.optString("seqId"), secret).getBytes(StandardCharsets.UTF_8))
                .equals(req.optString("sign"));
    }

    /** The Base64 image as SIDE x SIDE grey levels (0-255), sampled evenly; null when it is no image. */
    private static int[] grey(String base64) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        if (image == null) {
            return null;
        }
        int[] levels = new int[SIDE * SIDE];
        for (int i = 0; i < levels.length; i++) {
            int rgb = image.getRGB(i % SIDE * image.getWidth() / SIDE, i / SIDE * image.getHeight() / SIDE);
            levels[i] = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
        }
        return levels;
    }
}
