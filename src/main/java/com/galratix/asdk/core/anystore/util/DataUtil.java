/*
 * Turns a user ID into a fixed-length hash: its UTF-8 bytes go through SHA-256 and the 32-byte
 * digest is written as 64 lowercase hex characters.
 */
package com.galratix.asdk.core.anystore.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * データ変換ユーティリティ
 */
public final class DataUtil {

    private DataUtil() {
    }

    /**
     * ユーザIDからユーザハッシュを作成します。
     *
     * @param userId ユーザID
     * @return ユーザIDの SHA-256 ダイジェスト（16進小文字）
     */
    public static String createUserHash(String userId) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 はすべての Java 実装にある
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest(userId.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // %02x treats a byte as unsigned and pads it to two digits: (byte) -1 becomes ff and
            // 10 becomes 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
