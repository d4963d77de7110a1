/*
 * Encrypts and decrypts with AES-GCM under a 256-bit key that PBKDF2 derives from a password
 * string, producing Base64 text laid out as iv | ciphertext | salt. encrypt generates a fresh
 * 12-byte IV and 16-byte salt per call and logs the parts through the supplied MessageLogger after
 * encrypting. decrypt splits the decoded bytes at the same fixed offsets, rederives the key from
 * the stored salt and checks the GCM tag. One Cipher is shared by both methods and locked around
 * each init-and-doFinal pair. main round-trips a sample text through both methods.
 */
package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.MessageLogger;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class PasswordEncrypter {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_LENGTH_BITS = 128; // GCM authentication tag length in bits
    private static final int IV_LENGTH = 12; // IV length in bytes
    private static final int SALT_LENGTH = 16; // salt length in bytes
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Reinitialised per call and synchronized on, since concurrent calls would otherwise overwrite
     * each other's cipher state.
     */
    private Cipher cipher;
    private MessageLogger logger;
    /**
     * The label is padded to 22 columns, followed by an indent string and the value; the indent
     * staggers the ciphertext and salt dumps.
     */
    private static final String LOG_FORMAT = "%-22s:%s%s";

   

    /**
     * Constructor which sets up the cipher with the AES/GCM transformation
     */
    public PasswordEncrypter(MessageLogger logger) throws DmsException {
        this.logger = logger;
        try {
            // This throws if no provider supplies the transformation; the exception is wrapped in
            // DmsException.
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {

            throw new DmsException("Error initializing PasswordEncrypter", e);

        }
    }

    /**
     * Method to do actual encryption
     *
     * @param input plaintext byte []
     * @param password password the AES key is derived from
     * @return Base64 encoded iv, ciphertext and salt
     * @throws DmsException if encryption fails
     */
    public String encrypt(byte[] input, String password) throws DmsException {
        try {
            // A fresh IV per call keeps key and IV pairs from repeating; the random salt gives
            // each string its own derived key.
            byte[] iv = generateRandomBytes(IV_LENGTH);
          
            byte[] salt = generateRandomBytes(SALT_LENGTH);
            // toCharArray passes the password unchanged to PBEKeySpec, so decrypt must receive the
            // identical string.
            SecretKey key = deriveKey(password.toCharArray(), salt);

            // Init cipher
            final byte[] ciphertext;
            // Keeps init and doFinal together so another thread cannot reinitialise the shared
            // cipher in between.
            synchronized (cipher) {

                cipher.init(Cipher.ENCRYPT_MODE, key,
                        new GCMParameterSpec(TAG_LENGTH_BITS, iv));

                // Perform Encryption
                ciphertext = cipher.doFinal(input);
            }
            
            // For example, the 34-byte sample in main gives 34 + 16 tag = 50 ciphertext bytes and
            // 12 + 50 + 16 = 78 bytes in total, which Base64 turns into 104 characters.
            byte[] op = ByteBuffer.allocate(iv.length + ciphertext.length + salt.length)
                    .put(iv)
                    .put(ciphertext)
                    .put(salt)
                    .array();
            
            logger.log(String.format(LOG_FORMAT, "iv", "", Arrays.toString(iv)));
            logger.log(String.format(LOG_FORMAT, "cipherText",spaces(Arrays.toString(iv).length()), Arrays.toString(ciphertext)));
            logger.log(String.format(LOG_FORMAT, "salt",spaces(Arrays.toString(iv).length()+Arrays.toString(ciphertext).length()), Arrays.toString(salt)));
            
            
            logger.log(String.format(LOG_FORMAT, "cipherTextWithIvSalt", "", Arrays.toString(op)));
            logger.log(String.format(LOG_FORMAT, "aesKeyFromPassword", "", "***"));
            
            // Uses the standard Base64 alphabet with padding; decrypt uses the matching decoder.
            return Base64.getEncoder().encodeToString(op);
            
        } catch (Exception e) {
         
            // Every failure, including key derivation, surfaces as a DmsException with the cause
            // attached.
            throw new DmsException("Error encrypting input", e);
        }

    }

    /**
     *
     * @param input Base64 encoded byte []
     * @param password password the AES key is derived from
     * @return decrypted plaintext
     */
    public String decrypt(String input, String password) {
        // The outer catch rethrows whatever the inner block threw, including its DmsException,
        // through sneakyThrow, so the signature declares nothing.
        try {
               
        try {

            // Invalid Base64 throws IllegalArgumentException, which the inner catch wraps.
            byte[] decode = Base64.getDecoder().decode(input.getBytes(CHARSET));
            logger.log(String.format(LOG_FORMAT, "decode", "", Arrays.toString(decode)));

            // Layout: iv | ciphertext | salt
            ByteBuffer buf = ByteBuffer.wrap(decode);

            byte[] iv = new byte[IV_LENGTH];
            buf.get(iv);
            logger.log(String.format(LOG_FORMAT, "iv", "", Arrays.toString(iv)));


            // Last 16 bytes are the salt for the key derivation
            // First 12 bytes are the nonce
            // the rest is the ciphertext
            byte[] cipherText = new byte[decode.length - IV_LENGTH-SALT_LENGTH];
            // cipherText spans the decoded length minus 28 bytes: 78 - 12 - 16 = 50 for the
            // sample. Input under 28 bytes gives a negative array size and fails, wrapped as
            // DmsException.
            buf.get(cipherText);
            logger.log(String.format(LOG_FORMAT, "cipherText", spaces(Arrays.toString(iv).length()), Arrays.toString(cipherText)));
            
            byte[] salt = new byte[SALT_LENGTH];
            buf.get(salt);
            logger.log(String.format(LOG_FORMAT, "salt", spaces(Arrays.toString(iv).length()+Arrays.toString(cipherText).length()), Arrays.toString(salt)));
            
            
            // The stored salt plus the same PBKDF2 parameters yield the encryption key only if the
            // password string matches.
            SecretKey key = deriveKey(password.toCharArray(), salt);
            logger.log(String.format(LOG_FORMAT, "aesKeyFromPassword", "", "***"));

            final byte[] plainText;
            // Init cipher
            synchronized (cipher) {
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
                // Tag verification happens here: a wrong password, salt or IV, or altered
                // ciphertext, throws AEADBadTagException instead of returning data.
                plainText = cipher.doFinal(cipherText);
            }
            logger.log(String.format(LOG_FORMAT, "plainText", "", "***"));
            return new String(plainText, CHARSET);
        } catch (Exception e) {
           
            throw new DmsException("Error decrypting input",
                    e);
        }
        

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates a new SecureRandom per call; used for both IV and salt.
     */
    private static byte[] generateRandomBytes(int length) {
        byte[] iv = new byte[length];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /**
     * PBKDF2-HMAC-SHA256 with 65536 iterations and a 256-bit output; any change makes strings
     * already produced undecryptable.
     */
    private static SecretKey deriveKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, 65536, 256); // AES-256
        byte[] secret = factory.generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(secret, "AES");
    }
    
    /**
     * Zero or negative counts give an empty string.
     */
    private static String spaces(int anz){
    	
    	StringBuffer buf = new StringBuffer();
    	IntStream.range(0,anz).forEach(i -> buf.append(" "));
    	
    	return buf.toString();
    }

    public static void main(String[] args) throws DmsException {

        PasswordEncrypter p = new PasswordEncrypter(new ConsoleLogger());

        String format = "%-30s:%s";

        String password = "this is a password";
        String input = "AES-GSM Password-Bases encryption!";

        String encStr = p.encrypt(input.getBytes(CHARSET),password);

        System.out.println("\n------ AES GCM Password-based Encryption ------");
        System.out.println(String.format(format, "Input (plain text)", input));
        System.out.println(String.format(format, "Encrypted (base64) ", encStr));

        System.out.println("\n------ AES GCM Password-based Decryption ------");
        System.out.println(String.format(format, "Input (base64)", encStr));
        String decryptedStr = p.decrypt(encStr, password);
        System.out.println(String.format(format, "Decrypted (plain text)", decryptedStr));

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable; the return type only enables the throw
        // sneakyThrow(t) form.
        throw (T) thrown;
    }
    
}
