/*
 * Obtains a device ID and keeps it in two places: a private SharedPreferences entry and a hidden
 * external-storage file holding the AES-encrypted pair androidId==deviceId. init reconciles the
 * two copies, preferring the file, and rejects empty or blocked values. When no usable value
 * exists, init generates a new ID, but only if storage write permission is granted, stores it in
 * both places and marks it not reliable. getDeviceId caches the result in id and reruns init while
 * id is still null.
 */
package com.ixvilix.unity.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.ixvilix.unity.UnityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class DeviceIDManager {
    private static final String TAG = DeviceIDManager.class.getSimpleName();
    private static final String PREFS_SYSTEM = "system";
    private static final String EXTRA_DEVICE_ID = "deviceID";
    private static final String LOCAL_FILE_NAME = ".yzj_id";
    private static final String EXTRA_DEVICE_RELIABLE = "Kd_device_reliable";
    private static final String PREFS_KDWEIBO_USER = "kdweibo_user";
    /**
     * Compared case-insensitively by validateDeviceId; a matching stored ID is treated as unusable
     * and replaced.
     */
    private static final String[] BLACK_DEVICE_IDS = {
            "0F607264FC6318A92B9E13C65DB7CD3C",
            "528C8E6CD4A3C6598999A0E9DF15AD32",
            "B21929F60CB26FE36E48926C33F1903C",
            "5e57f87d2110bf95bc2757301d1005da",
            "FB786E61AF739A524E2F011AA22FFE86",
            "AB290268EC037BD4AC12014A7B72E278",
            "21de20752b3a585954bf087abb8757a1",
    };

    /**
     * Key used only for the local file's encrypt and decrypt; its bytes must form a valid AES key
     * length, or both helpers fall back to an empty string.
     */
    private static final String ENCRYPT_KEY = "3qjK4f5ggYO+3jf$";
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    private static DeviceIDManager instance;

    /**
     * Checks again under the class lock so two racing first callers don't both create an instance.
     */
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

    private String id;

    public String getDeviceId() {
        // Once id is set, calls skip the lock entirely.
        if (id == null) {
            synchronized (this) {
                init();
            }
        }

        return id;
    }

    synchronized public void init() {
        String idSp = getDeviceIDFromSP();
        String idFile = getDeviceIDFromLocalFile();
        String deviceId;
        // The file copy wins because getDeviceIDFromLocalFile returns it only when it was stored
        // with the current Android ID.
        if (!TextUtils.isEmpty(idFile)) {
            deviceId = idFile;
        } else {
            deviceId = idSp;
        }

        if (validateDeviceId(deviceId)) {
            // If the file supplied the value, the preferences are rewritten only when they differ.
            // If the preferences supplied it, the file was missing or unreadable, so it is
            // recreated from them.
            if (!StringUtils.equals(deviceId, idSp)) {
                saveDeviceIDToSP(deviceId);
            } else if (!StringUtils.equals(deviceId, idFile)) {
                saveDeviceIDToLocalFile(deviceId);
            }
        } else {
            // Returning here leaves id null, so getDeviceId will run init again on its next call.
            if (!hasWriteExternalStoragePermission()) {
                //若没有存储权限，返回空的设备ID
                return;
            }
            deviceId = genDeviceIdByRandomSeed();
            saveDeviceIDToSP(deviceId);
            saveDeviceIDToLocalFile(deviceId);

            SharedPreferences sharedPreferences = UnityApplication.getInstance().getSharedPreferences(PREFS_KDWEIBO_USER, Context.MODE_PRIVATE);
            // Records reliable=false in the user preferences whenever a fresh ID had to be
            // generated instead of recovered.
            sharedPreferences.edit().putBoolean(EXTRA_DEVICE_RELIABLE, false).apply();
        }

        id = deviceId;
    }

    // 将设备ID保存到SharedPreferences，使用.xml文件存储deviceId/(or)获取deviceId
    private String getDeviceIDFromSP() {
        SharedPreferences sp = UnityApplication.getInstance()
                .getSharedPreferences(PREFS_SYSTEM, Context.MODE_PRIVATE);
        // Yields an empty string, not null, when nothing is stored; validateDeviceId rejects that.
        return sp.getString(EXTRA_DEVICE_ID, "");
    }

    private void saveDeviceIDToSP(String deviceId) {
        SharedPreferences sp = UnityApplication.getInstance()
                .getSharedPreferences(PREFS_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putString(EXTRA_DEVICE_ID, deviceId).apply();
    }

    // 将设备ID保存到文件系统，保存在隐藏文件中 .yzj_id，内容为加密后的 androidId==deviceId
    private String getDeviceIDFromLocalFile() {
        FileInputStream in = null;
        try {
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir, LOCAL_FILE_NAME);
            // A missing file yields null, as does a body that fails to decrypt, does not split
            // into exactly two parts on "==", or names a different Android ID.
            if (!file.exists()) {
                return null;
            }

            in = new FileInputStream(file);
            String fileContent = IOUtils.toString(in);
            String idPair = decrypt(fileContent, ENCRYPT_KEY);
            String[] valueset = idPair.split("==");
            if (valueset.length != 2) {
                return null;
            }

            // Tying the file to the Android ID means a copy from another device, or one made
            // before the Android ID changed, is ignored.
            if (valueset[0].equals(getAndroidId())) {
                return valueset[1];
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(UnityApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void saveDeviceIDToLocalFile(String deviceId) {
        FileOutputStream fos = null;
        try {
            File dir = Environment.getExternalStorageDirectory();
            File deviceFile = new File(dir, LOCAL_FILE_NAME);
            // The old file is removed first, so passing null simply clears it.
            if (deviceFile.exists()) {
                deviceFile.delete();
            }

            if (deviceId == null) {
                return;
            }

            fos = new FileOutputStream(deviceFile);
            // Writes the Base64 ciphertext of "androidId==deviceId", the form
            // getDeviceIDFromLocalFile splits back apart.
            IOUtils.write(encrypt(getAndroidId() + "==" + deviceId, ENCRYPT_KEY), fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 检验deviceID是否是可用的
     *
     * @param deviceId 待校验的deviceID
     * @return 是否可用
     */
    private boolean validateDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return false;
        }

        for (String blackId : BLACK_DEVICE_IDS) {
            if (StringUtils.equalsIgnoreCase(blackId, deviceId)) {
                return false;
            }
        }

        return true;
    }

    private String genDeviceID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 根据随机种子生成设备id
     */
    private String genDeviceIdByRandomSeed() {
        // Concatenates the current time in milliseconds with a random UUID, then hashes that text
        // into a name-based (MD5, version 3) UUID string.
        return UUID.nameUUIDFromBytes((String.valueOf(System.currentTimeMillis() + UUID.randomUUID().toString())).getBytes()).toString();
    }


    /**
     * 使用AES算法加密
     *
     * @param sSrc 需要加密的字符串
     * @param sKey 密钥
     */
    private String encrypt(String sSrc, String sKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            SecretKeySpec secretKey = new SecretKeySpec(sKey.getBytes(), KEY_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Base64.DEFAULT adds line breaks, which the matching Base64.DEFAULT decode in decrypt
            // accepts.
            return Base64.encodeToString(cipher.doFinal(sSrc.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result makes the file reader find no separator and return null.
        return "";
    }

    private String decrypt(String sSrc, String sKey) {
        try {
            byte[] data = Base64.decode(sSrc, Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure gives an empty string, which splits into one part and is rejected by
        // getDeviceIDFromLocalFile.
        return "";
    }

    private boolean hasWriteExternalStoragePermission() {
        // Before API 23 the permission is granted at install time, so it is assumed present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int result = ContextCompat.checkSelfPermission(UnityApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

        }
        return true;
    }

}
