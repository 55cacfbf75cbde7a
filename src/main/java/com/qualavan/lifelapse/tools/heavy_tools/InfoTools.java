/*
 * Encrypts strings and decrypts the bundled info_data resource with AES in CBC mode, using key
 * material taken from the signing certificate of the package that getPackageInfo looks up.
 * getPackageInfo digests the first signature with SHA-256, SHA and MD5. getRaw feeds the SHA-256
 * text as password and the SHA text as salt into PBKDF2 to get the key, and the first 16 hex
 * characters of the MD5 digest form the IV. encrypt and getInfo derive the same key and IV, so
 * they match only while the same signature is installed.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.qualavan.lifelapse.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class InfoTools {
    private final static String SETTINGS = "AES/CBC/PKCS5Padding";
    private final static String CORRECTION_SETTINGS = "PBKDF2WithHmacSHA1";
    /**
     * SIZE is the PBKDF2 output length in bits, so the derived key is 16 bytes.
     */
    private final static int SIZE = 128;
    private final static int ITERATION_COUNT = 20;

    public static String getInfo(Context context) throws Exception{
        String encryptionKey = getPackageInfo(context, "SHA256", true);
        String encryptionKey2 = getPackageInfo(context, "SHA", true);
        // Sixteen hex characters become sixteen bytes through getBytes, the block size CBC
        // requires; if getPackageInfo returned an empty string, substring throws
        // StringIndexOutOfBoundsException.
        String iv = getPackageInfo(context, "MD5", false).substring(0, 16);

        // The resource holds Base64 text, and the DEFAULT flag matches the encoding encrypt
        // produces.
        byte[] cipherText = Base64.decode(context.getString(R.string.info_data), Base64.DEFAULT);

        // If PBKDF2 fails, getRaw returns an empty array, and SecretKeySpec then throws
        // IllegalArgumentException.
        byte[] result = getRaw(encryptionKey, encryptionKey2);

        SecretKeySpec secretKeySpec = new SecretKeySpec(result, "AES");

        Cipher decipher = Cipher.getInstance(SETTINGS);

        decipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));

        // doFinal also strips the PKCS5 padding; a wrong key or altered ciphertext usually fails
        // here with BadPaddingException.
        byte[] decryptedPlainText = decipher.doFinal(cipherText);

        return new String(decryptedPlainText, StandardCharsets.UTF_8);
    }

    private static byte[] getRaw(String password, String encryptionKey2) {
        try {

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(CORRECTION_SETTINGS);

            // The password and salt are Base64.DEFAULT strings, so each includes the trailing
            // newline that flag adds.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), encryptionKey2.getBytes(), ITERATION_COUNT, SIZE);

            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            return secretKey.getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return new byte[]{};
    }

    /**
     * Returns an empty string when the package is missing or the algorithm is unknown, so callers
     * get blank text instead of an exception.
     */
    private static String getPackageInfo(Context context, String algorithm, boolean base64) {
        String result = "";
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.lifelapse", PackageManager.GET_SIGNATURES);
            // Only the first signer is used.
            Signature signature = info.signatures[0];
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            StringBuffer showString = new StringBuffer();
            digest.reset();
            digest.update(signature.toByteArray());
            byte[] byteArray = digest.digest();
            if (base64) {
                result = new String(Base64.encode(byteArray, Base64.DEFAULT));
            } else {
                for (int i = 0; i < byteArray.length; i++) {
                    // 0xFF & removes sign extension, so -1 becomes "ff", and bytes below 0x10 get
                    // a leading zero, so 0x0A becomes "0a" and every byte takes two characters.
                    if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                        showString.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                    else
                        showString.append(Integer.toHexString(0xFF & byteArray[i]));
                }
                result = showString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encrypt(Context context, String data) throws Exception{
        String encryptionKey = getPackageInfo(context, "SHA256", true);
        String encryptionKey2 = getPackageInfo(context, "SHA", true);
        String iv = getPackageInfo(context, "MD5", false).substring(0, 16);


        SecretKeySpec secretKeySpec = new SecretKeySpec(getRaw(encryptionKey, encryptionKey2), "AES");

        Cipher encipher = Cipher.getInstance(SETTINGS);

        encipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));

        // getBytes uses the platform default charset, while getInfo decodes as UTF-8.
        byte[] encryptedData = encipher.doFinal(data.getBytes());

        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }
}
