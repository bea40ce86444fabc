// Stand-in for the co.des.Des3 codec, which no public registry serves: a 3DES (DESede/CBC/PKCS5)
// codec on javax.crypto with the members the app calls. Text in and out is UTF-8; cipher text is Base64.
package co.des;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des3 {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /** The key's UTF-8 bytes, cut or zero-filled to the 24 bytes DESede takes; the iv's first 8 bytes. */
    public Des3(String key, String iv) {
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede");
        this.iv = new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 8));
    }

    public String encode(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public String decode(String encryptText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encryptText)), StandardCharsets.UTF_8);
    }
}
