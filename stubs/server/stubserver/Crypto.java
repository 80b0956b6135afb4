// Replacement server (stand-in for the app's backend): the public-key exchange and the decryption of "advanced" requests.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire format (as the app's CryptoUtils and BaseRequestTask use it):
 * sign-key encryption = AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(signKey), Base64;
 * an advanced request = encryptKey (Base64 RSA/ECB/PKCS1Padding of a 16-byte AES key) and
 * encryptData (Base64 AES/ECB/PKCS5Padding of the params as a JSON object of strings).
 */
public final class Crypto {
    private Crypto() {
    }

    public static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The getPublicKey answer: Base64 of the X.509 key, encrypted with the sign key. */
    public static String publicKeyBlob(KeyPair kp, String signKey) {
        return encrypt(signKey, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
    }

    public static String encrypt(String signKey, String plain) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, signKeyBytes(signKey), plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The params of an advanced request; throws when the pair does not decrypt with the key pair. */
    public static Map<String, String> decryptParams(KeyPair kp, String encryptKey, String encryptData) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        byte[] aesKey = rsa.doFinal(b64(encryptKey));
        String json = new String(aes(Cipher.DECRYPT_MODE, aesKey, b64(encryptData)), StandardCharsets.UTF_8);
        JsonObject o = new JsonParser().parse(json).getAsJsonObject();
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return params;
    }

    static byte[] signKeyBytes(String signKey) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(signKey.getBytes(StandardCharsets.UTF_8)), 16);
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }

    /** Lenient Base64: line breaks ignored, a '+' that a form decoder turned into ' ' restored. */
    static byte[] b64(String s) {
        return Base64.getMimeDecoder().decode(s.trim().replace(' ', '+'));
    }
}
