package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-level credentials: the JWT the device endpoints take as Bearer token (no user session
 * needed), and a device id made from the build properties.
 */
public class JwtUtils {
    /** HMAC key of the production portal for device tokens. */
    public static final String proPrivateKey = "mobile-portal-device-jwt-key";

    /** Seconds a device token stays valid. */
    private static final long EXPIRE_SECONDS = 3600;

    /**
     * HS256 JWT with the claims appId, deviceId, iat and exp (seconds), signed with key. Null if
     * it can't be built.
     */
    public static String getJwtToken(String key, String appId) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject();
            header.put("alg", "HS256");
            header.put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("appId", appId);
            payload.put("deviceId", getUniquePsuedoID());
            payload.put("iat", now);
            payload.put("exp", now + EXPIRE_SECONDS);
            String content = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return content + "." + base64Url(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same id on every call on one device (no permission needed): a name-based UUID of the
     * hardware properties and the ANDROID_ID.
     */
    public static String getUniquePsuedoID() {
        String properties = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + DeviceIDManager.getAndroidId();
        return UUID.nameUUIDFromBytes(properties.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getVersionName(Context context) {
        String name = "3.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
