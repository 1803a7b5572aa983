/*
 * Splits compact JWT strings into dot-separated parts, decodes the header and payload from
 * URL-safe Base64, and verifies HS512 signatures. certificate reads the header's alg through
 * Algorithm.getAlgorithm, recomputes HMAC-SHA512 over the encoded "header.payload" text with
 * encodeHmac, and compares the result in constant time against the third part. It returns normally
 * only on a match and throws CertificateException in every other case. All Base64 work shares the
 * BASE64 flags, so output has no padding or line breaks, which is the JWT form.
 */
package com.galratix.android.lib.coresdk.utility;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JTWに関するユーティリティ。
 * 
 */
public class JWTUtil {

    /**
     * Pairs each JWT alg name with the JCA Mac name that computes it.
     */
    public enum Algorithm {
        /** HMAC SHA-512 */
        HMAC_SHA512("HS512", "HmacSHA512"),
        /**
         * Recognised but has no Mac name; certificate rejects it.
         */
        NONE("none", ""),
        /**
         * Returned for any alg name that no other constant matches.
         */
        OTHER,
        ;

        Algorithm() {
            jwtName = "";
            javaName = "";
        }

        Algorithm(String jwtName, String javaName) {
            this.jwtName = jwtName;
            this.javaName = javaName;
        }

        /**
         * JTWのAlgorithm名からAlgorithmの種類を取得。
         * @param name
         * @return Algorithmの種類
         */
        public static Algorithm getAlgorithm(String name) {
            // Matching is exact and case-sensitive in declaration order, so "HS512" gives
            // HMAC_SHA512, "hs512" gives OTHER, and null also gives OTHER.
            for(Algorithm algo: Algorithm.values()) {
                if(algo.getJWTName().equals(name)) {
                    return algo;
                }
            }
            return OTHER;
        }

        /**
         * JTWのAlgorithm名を取得。
         * @return JTWのAlgorithm名
         */
        public String getJWTName() {
            return jwtName;
        }

        /**
         * javaのAlgorithm名を取得。
         * @return Algorithm名
         */
        public String getJavaName() {
            return javaName;
        }

        private String jwtName;
        private String javaName;
    }

    /**
     * コンストラクタ
     */
    private JWTUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * ペイロードを取得。
     * @param jwt
     * @return ペイロード文字列。指定されたJWT文字列がペイロード文字列を含まない場合は<code>null</code>。
     */
    public static String getPayload(String jwt) {
        // The dot is escaped because split takes a regex. split also drops trailing empty parts,
        // so "a.b." yields two parts.
        String[] ss = jwt.split("\\.");
        // A single-part string such as "abc" has no payload.
        if(ss.length <= 1) {
            return null;
        }

        // Android Base64.decode throws IllegalArgumentException on invalid input.
        return decodeBase64(ss[1]);
    }

    /**
     * ヘッダーを取得。
     * @param jwt
     * @return ヘッダー文字列
     */
    public static String getHeader(String jwt) {
        String[] ss = jwt.split("\\.");
        return decodeBase64(ss[0]);
    }

    /**
     * JWTが本物か証明。
     * @param jwt
     * @param key 証明に使うKey
     * @throws CertificateException 証明できない場合
     */
    public static void certificate(final String jwt, String key) throws CertificateException {
        String[] ss;
        String headerCode;
        String payload;
        // Stays null when the token has only two parts, which the HS512 branch rejects.
        String signature = null;
        if(StringUtil.isEmpty(jwt)) {
            throw new CertificateException("JWT文字列が未指定です");
        }
        ss = jwt.split("\\.");
        // At least a header and a payload are required.
        if(ss.length < 2) {
            // JWT文字列フォーマット欠損
            throw new CertificateException("文字列の形式がJWTではありません");
        }
        headerCode = ss[0];
        payload = ss[1];
        if(ss.length >= 3) {
            // サインがある場合のみ取得
            signature = ss[2];
        }

        String headerJson;
        try {
            // The header is decoded here, and a Base64 failure is turned into a
            // CertificateException.
            headerJson = getHeader(jwt);
        } catch (IllegalArgumentException e) {
            // BASE64不正エラー
            throw new CertificateException("ヘッダーのBASE64が不正な形式です", e);
        }

        String algorithm;
        try {
            JSONObject json = new JSONObject(headerJson);
            // optString returns "" when alg is absent, and "" maps to OTHER, so a missing alg ends
            // in the unknown-algorithm branch.
            algorithm = json.optString("alg");
            if(algorithm == null) {
                // HEADER Algorithm不明
                throw new CertificateException("ヘッダーにアルゴリズムがありません");
            }
        } catch (JSONException e) {
            // JSON不正エラー
            throw new CertificateException("ヘッダーのJSONが不正な形式です", e);
        }

        Algorithm algo = Algorithm.getAlgorithm(algorithm);

        switch(algo) {
        case HMAC_SHA512:
            // サインがない場合は不正
            if(StringUtil.isEmpty(signature)) {
                throw new CertificateException("認証に失敗しました");
            }

            // サインを計算
            String calc;
            try {
                // The MAC is computed over the header and payload exactly as encoded in the token,
                // not over re-serialized JSON.
                calc = encodeHmac(algo, key, headerCode + "." + payload);
            } catch (Exception e) {
                throw new CertificateException("認証に失敗しました", e);
            }
            // Both sides are unpadded URL-safe Base64, so they must match character for character.
            // MessageDigest.isEqual takes the same time wherever they differ.
            if(!MessageDigest.isEqual(signature.getBytes(), calc.getBytes())) {
                // サインが異なる場合は不正
                throw new CertificateException("認証に失敗しました");
            }

            break;
        // Unsigned tokens are always rejected.
        case NONE:
            // サインのないJWTは証明できない
            throw new CertificateException("認証に失敗しました");
        // Covers OTHER, that is, any alg with no constant.
        default:
            throw new CertificateException("不明なアルゴリズムです:" + algorithm);
        }

        return;
    }

    /**
     * エンコードされたBASE64をデコード。
     * @param s 文字列
     * @return エンコードされたBASE64文字列
     */
    public static String decodeBase64(String s) {
        // getBytes and new String use the platform default charset.
        return decodeBase64(s.getBytes());
    }

    /**
     * エンコードされたBASE64をデコード。
     * @param bytes バイト列
     * @return エンコードされたBASE64文字列
     */
    public static String decodeBase64(byte[] bytes) {
        return new String(Base64.decode(bytes, BASE64));
    }

    /**
     * BASE64にエンコード。
     * @param s 文字列
     * @return エンコードされたBASE64文字列
     */
    public static String encodeBase64(String s) {
        return encodeBase64(s.getBytes());
    }

    /**
     * BASE64にエンコード。
     * @param bytes バイト列
     * @return エンコードされたBASE64文字列
     */
    public static String encodeBase64(byte[] bytes) {
        // The BASE64 flags give URL-safe output without padding or newlines.
        return new String(Base64.encode(bytes, BASE64));
    }


    /**
     * HMACにエンコード。
     * @param algoType エンコード方式
     * @param key エンコードKey
     * @param value エンコード文字列
     * @return エンコードされたBASE64文字列
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String encodeHmac(Algorithm algoType, String key, String value) throws NoSuchAlgorithmException, InvalidKeyException {
        // 暗号鍵生成
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), algoType.getJavaName());

        // The Mac is created per call and keyed with the raw bytes of the key string.
        Mac mac;
        try {
            // 暗号器作成
            mac = Mac.getInstance(algoType.getJavaName());

            // 暗号鍵設定
            mac.init(secretKey);
        } catch (NoSuchAlgorithmException e) {
            // Failures are logged and rethrown unchanged, so certificate can wrap them.
            L.e(e);
            throw e;
        } catch (InvalidKeyException e) {
            L.e(e);
            throw e;
        }
        // HMACにエンコード
        byte[] source = mac.doFinal(value.getBytes());
        // A 64-byte HMAC-SHA512 result encodes to 86 characters, since padding is omitted.
        return encodeBase64(source);
    }

    /**
     * BASE64オプション<br>
     * URLセーフなBase64。
     */
    private static final int BASE64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

}
