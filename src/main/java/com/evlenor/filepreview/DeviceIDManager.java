/*
 * Keeps one device identifier in two places: a private shared-preferences entry and an
 * AES-encrypted file in the external storage root, so either copy can restore the other.
 * getDeviceId runs init lazily. init prefers the file copy, rejects empty or blacklisted values,
 * and writes the chosen value back to the store that disagrees. The file holds the Android ID and
 * the device ID joined by "==", and it is accepted only when the stored Android ID matches the
 * current one.
 */
package com.evlenor.filepreview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class DeviceIDManager {


    private static final String TAG = DeviceIDManager.class.getSimpleName();

    private static final String PREFS_KDWEIBO_USER = "kdweibo_user";
    private static final String PREFS_SYSTEM = "system";
    private static final String EXTRA_DEVICE_ID = "deviceID";
    private static final String EXTRA_DEVICE_RELIABLE = "Kd_device_reliable";

    private static final String LOCAL_FILE_NAME = ".yzj_id";
    /**
     * ECB with PKCS5 padding. The key comes from the default-charset bytes of ENCRYPT_KEY, which
     * must be 16, 24 or 32 bytes long for AES. Otherwise cipher init throws, and encrypt and
     * decrypt return "".
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    private static final String ENCRYPT_KEY = "YOUR_AES_KEY_16B";

    // 黑名单
    private static final String[] BLACK_DEVICE_IDS = {
            "0F607264FC6318A92B9E13C65DB7CD3C",
            "528C8E6CD4A3C6598999A0E9DF15AD32",
            "B21929F60CB26FE36E48926C33F1903C",
            "5e57f87d2110bf95bc2757301d1005da",
            "FB786E61AF739A524E2F011AA22FFE86",
            "AB290268EC037BD4AC12014A7B72E278",
            "21de20752b3a585954bf087abb8757a1"
    };

    private static DeviceIDManager instance;

    /**
     * Cached result of init. It stays null until init finds or creates a valid value.
     */
    private String id;

    public static DeviceIDManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIDManager.class) {
                if (instance == null) {
                    instance = new DeviceIDManager();
                }
            }
        }
        return instance;
    }

    private DeviceIDManager() {
    }

    /**
     * Can return null when no stored value is valid and write permission is denied. A later call
     * then runs init again.
     */
    public String getDeviceId() {
        if (null == id) {
            synchronized (this) {
                init();
            }
        }
        return id;
    }

    public synchronized void init() {
        String deviceIDFromSP = getDeviceIDFromSP();
        String deviceIDFromLocalFile = getDeviceIDFromLocalFile();
        // The file copy wins when it is non-empty. getDeviceIDFromLocalFile returns null on any
        // exception or on an Android ID mismatch, and the preferences copy is used then.
        String deviceId = StringUtils.isNotEmpty(deviceIDFromLocalFile) ? deviceIDFromLocalFile : deviceIDFromSP;

        if (validateDeviceId(deviceId)) {
            // Only one store is repaired per call. If the value differs from the preferences copy,
            // it came from the file and preferences are updated. Otherwise it came from
            // preferences, and the file is rewritten if it differed or was missing.
            if (!StringUtils.equals(deviceId, deviceIDFromSP)) {
                saveDeviceIDToSP(deviceId);
            } else if (!StringUtils.equals(deviceId, deviceIDFromLocalFile)) {
                saveDeviceIDToLocalFile(deviceId);
            }

        } else {
            // Without permission the new ID could not reach the file, so none is generated and id
            // stays null.
            if (!hasWriteExternalStoragePermission()) {
                return;
            }
            deviceId = genDeviceIdByRandomSeed();
            saveDeviceIDToSP(deviceId);
            saveDeviceIDToLocalFile(deviceId);
            // Records in a separate preferences file that this ID was newly generated rather than
            // recovered from storage.
            AndroidUtils.appCtx().getSharedPreferences(PREFS_KDWEIBO_USER, Context.MODE_PRIVATE).edit()
                    .putBoolean(EXTRA_DEVICE_RELIABLE, false).apply();
        }

        id = deviceId;
    }

    // 从sharedPreferences取deviceId
    private String getDeviceIDFromSP() {
        return AndroidUtils.appCtx().getSharedPreferences(PREFS_SYSTEM, Context.MODE_PRIVATE).getString(EXTRA_DEVICE_ID, "");
    }

    // 保存deviceId至sharedPreferences
    private void saveDeviceIDToSP(String deviceId) {
        AndroidUtils.appCtx().getSharedPreferences(PREFS_SYSTEM, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_DEVICE_ID, deviceId).apply();
    }

    // 从sdcard取deviceId
    private String getDeviceIDFromLocalFile() {
        FileInputStream fis = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), LOCAL_FILE_NAME);
            if (file.exists()) {
                fis = new FileInputStream(file);
                String content = IOUtils.toString(fis);
                // A decryption failure yields "", which splits into one element and fails the
                // length check. For example, "abc==1234" splits into ["abc", "1234"] and returns
                // "1234" if "abc" is the current Android ID. A value containing a further "=="
                // splits into more parts and is rejected.
                String[] temp = decrypt(content, ENCRYPT_KEY).split("==");
                if (temp.length == 2 && temp[0].equals(AndroidUtils.getAndroidId())) {
                    return temp[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return null;
    }

    // 保存deviceId至sdcard
    private void saveDeviceIDToLocalFile(String deviceId) {
        FileOutputStream fos = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), LOCAL_FILE_NAME);
            if (file.exists()) {
                // Deleting first means a null deviceId leaves no file at all.
                file.delete();
            }
            if (deviceId != null) {
                fos = new FileOutputStream(file);
                String content = encrypt(AndroidUtils.getAndroidId() + "==" + deviceId, ENCRYPT_KEY);
                IOUtils.write(content, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    private boolean validateDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return false;
        }
        for (String blackDeviceId : BLACK_DEVICE_IDS) {
            // The comparison ignores case, so upper- and lower-case hex forms of a listed ID both
            // match.
            if (StringUtils.equalsIgnoreCase(blackDeviceId, deviceId)) {
                return false;
            }
        }
        return true;

    }

    private String genDeviceID() {
        return UUID.randomUUID().toString();
    }

    private String genDeviceIdByRandomSeed() {
        // Hashes the current milliseconds concatenated with a random UUID string into a name-based
        // (version 3) UUID. The result is a 36-character hyphenated string.
        return UUID.nameUUIDFromBytes((String.valueOf(System.currentTimeMillis() + UUID.randomUUID().toString())).getBytes()).toString();
    }

    // 加密
    private String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            Key k = new SecretKeySpec(key.getBytes(), KEY_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, k);
            byte[] result = cipher.doFinal(content.getBytes());
            // Base64.DEFAULT inserts line breaks, and decode with DEFAULT in decrypt accepts them.
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 解密
    private String decrypt(String content, String key) {
        try {
            byte[] raw = Base64.decode(content, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(raw);
            // The bytes are decoded with the platform default charset, matching the getBytes call
            // in encrypt.
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 检测磁盘权限
    private boolean hasWriteExternalStoragePermission() {
        // Before API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(AndroidUtils.appCtx(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
