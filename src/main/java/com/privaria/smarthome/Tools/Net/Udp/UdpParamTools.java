/*
 * Shared UDP constants and the AES/CBC layer applied to packets. The key is the UTF-8 bytes of
 * SEED, and the IV is a block of zeros. Both are rebuilt the same way on every call, so decrypt
 * reverses encrypt. Each direction tries two cipher formats and falls back to the other when the
 * first returns null.
 */
package com.privaria.smarthome.Tools.Net.Udp;

import android.annotation.SuppressLint;

import com.privaria.smarthome.Tools.LogUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UdpParamTools {
    public static final int PORT_RECV = 15000;
    /**
     * Read from system property smarthome.device.port, with 15000 as the default, so the send port
     * can differ from PORT_RECV.
     */
    public static final int PORT_SEND = Integer.getInteger("smarthome.device.port", 15000);
    public static final int MAX_PACKAGE_SIZE = 10240;

    public static final int CMD_START = 12;
    public static final int CMD_LENGTH = 2;
    /**
     * Taken from system property smarthome.broadcast when it is set.
     */
    public static final String IP_BROADCAST = System.getProperty("smarthome.broadcast", "255.255.255.255");
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String SECURE_ALGORITHM = "SHA1PRNG";// 安全算法
    private static final String SECURE_PROVIDER = "Crypto";// 安全算法提供者
    private static final String SEED = "YOUR_16_BYTE_KEY";// 种子

    private final static String FORMAT_AES_PKCS5 = "AES/CBC/PKCS5Padding";
    private final static String FORMAT_AES_NOPADDING = "AES/CBC/NoPadding";

    public static byte[] encrypt(byte[] data) {
        // PKCS5 padding accepts any length: 20 bytes become 32, and 16 bytes also become 32
        // because a full pad block is added. NoPadding is tried only if PKCS5 fails, and it needs
        // a multiple of 16 bytes.
        byte[] result = encrypt(data, FORMAT_AES_PKCS5);
        if (result == null) {
            result = encrypt(data, FORMAT_AES_NOPADDING);
        }

        return result;
    }

    /**
     * Returns null on any failure, so the public overload can try the other format.
     */
    @SuppressLint("TrulyRandom")
    private static byte[] encrypt(byte[] data, String format) { // 加密

        byte[] result = null;
        Cipher cipher;

        try {
            SecureRandom secureRandom = new SecureRandom();// AES-128，key需要为16位
            SecretKeySpec key = new SecretKeySpec(SEED.getBytes(DEFAULT_CHARSET), "AES");
            secureRandom.setSeed(SEED.getBytes(DEFAULT_CHARSET));
            cipher = Cipher.getInstance(format);// 创建密码器
            LogUtil.d("---- block size : " + cipher.getBlockSize());
            // Sized from the cipher, which is 16 bytes for AES.
            byte[] iv = new byte[cipher.getBlockSize()];
            for (int i = 0; i < iv.length; i++)
                iv[i] = 0x00;
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec, secureRandom);

            result = cipher.doFinal(data);// 加密
        } catch (Exception e) {
            result = null;
        }
        return result;

    }

    public static byte[] decrypt(byte[] data, int size) { // 解密
        // NoPadding is tried first. It succeeds for any size that is a multiple of 16 and returns
        // any padding bytes along with the data. PKCS5 is used only when NoPadding fails.
        byte[] result = decrypt(data, size, FORMAT_AES_NOPADDING);
        if (result == null) {
            result = decrypt(data, size, FORMAT_AES_PKCS5);
        }
        return result;
    }

    /**
     * Only the first size bytes of data are decrypted, so a larger receive buffer can be passed
     * in. A size beyond data.length, or a failed decryption, gives null.
     */
    private static byte[] decrypt(byte[] data, int size, String format) { // 解密

        try {
            SecureRandom secureRandom = new SecureRandom();
            SecretKeySpec key = new SecretKeySpec(SEED.getBytes(DEFAULT_CHARSET), "AES");
            secureRandom.setSeed(SEED.getBytes(DEFAULT_CHARSET));
            Cipher cipher = Cipher.getInstance(format);

            byte[] iv = new byte[cipher.getBlockSize()];
            for (int i = 0; i < iv.length; i++)
                iv[i] = 0x00;
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec, secureRandom);// 设置为解密模式

            return cipher.doFinal(data, 0, size);
        } catch (Exception e) {
            LogUtil.d("EXCEPTION : " + e.getMessage());
        }

        return null;
    }
}
