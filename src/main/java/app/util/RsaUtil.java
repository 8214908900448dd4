/*
 * The stored key must be decoded from hex to bytes before encrypt. encrypt builds an RSA public
 * key from them and runs a single doFinal, so data must fit one RSA block. Unlike AesUtil,
 * failures propagate as exceptions.
 */
package app.util;

import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import keyvalue.CloudKeyValueStore;

/** RSA with the cloud's public key, kept in the key-value store as hex of its X.509 form. */
public class RsaUtil {
    public static final String KEY_PUBLIC = "cloudkit_key_rsa_public_k";

    public static String getPublicKey() {
        return CloudKeyValueStore.getString(KEY_PUBLIC, CloudDataType.PUBLIC);
    }

    public static byte[] encrypt(String transformation, byte[] data, byte[] publicKeyX509) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyX509));
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
