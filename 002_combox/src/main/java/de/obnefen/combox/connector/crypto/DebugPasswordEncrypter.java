/*
 * Encrypts and decrypts with AES-GCM under a 256-bit key that PBKDF2 derives from password bytes.
 * Nearly every intermediate value is logged through the supplied MessageLogger, with the key and
 * the plaintext masked as ***. encrypt draws a fresh random IV and salt, derives the key,
 * encrypts, and packs iv | ciphertext | salt into one Base64 string. decrypt splits that layout at
 * the same fixed offsets and reverses each step. Both methods share one Cipher instance and lock
 * on it around the init-and-doFinal pair. main runs a round trip, then decrypts a stored value
 * after stripping its "v5_" prefix.
 */
package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.Constants;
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
public class DebugPasswordEncrypter {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The 16-byte tag is appended to the ciphertext by doFinal on encryption and checked on
     * decryption, so the ciphertext is always the input length plus 16.
     */
    private static final int TAG_LENGTH_BITS = 128; // GCM authentication tag length in bits
    /**
     * The IV and salt sizes fix the offsets decrypt uses to split the decoded bytes; changing
     * either breaks decryption of strings already produced.
     */
    private static final int IV_LENGTH = 12; // IV length in bytes
    private static final int SALT_LENGTH = 16; // salt length in bytes
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Shared by encrypt and decrypt and reinitialised on every call; it is guarded by
     * synchronizing on itself because a Cipher holds per-operation state.
     */
    private Cipher cipher;
    private MessageLogger logger;
    /**
     * The label is left-aligned in 22 columns, followed by a colon, an indent string and the
     * value; the indent lets the ciphertext and salt dumps start further right than the IV dump.
     */
    private static final String LOG_FORMAT = "%-22s:%s%s";

   

    /**
     * Constructor which sets up the cipher with the AES/GCM transformation
     */
    public DebugPasswordEncrypter(MessageLogger logger) throws DmsException {
        this.logger = logger;
        try {
            // This fails if no provider offers AES/GCM/NoPadding; the checked JCE exceptions are
            // wrapped in DmsException.
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {

            throw new DmsException("Error initializing PasswordEncrypter", e);

        }
    }

    /**
     * Method to do actual encryption
     *
     * @param input plaintext byte []
     * @param password password bytes the AES key is derived from
     * @return Base64 encoded iv, ciphertext and salt
     * @throws DmsException if encryption fails
     */
    public String encrypt(byte[] input, byte[] password) throws DmsException {
    	
    	logger.log("*** encrypting ...");
        try {
            // A new 12-byte IV is drawn per call because GCM must never encrypt twice with the
            // same key and IV; the random salt also makes each derived key differ.
            byte[] iv = generateRandomBytes(IV_LENGTH);
          
            byte[] salt = generateRandomBytes(SALT_LENGTH);
            
            logger.log("Creating aesKeyFromPassword with Password '***' and salt '"+Arrays.toString(salt)+"'");
            
            // PBEKeySpec takes chars, so the password bytes are decoded as UTF-8 first; decrypt
            // decodes them the same way to reach the same key.
            SecretKey key = deriveKey(new String(password,CHARSET).toCharArray(), salt);
            	
            logger.log(String.format(LOG_FORMAT, "aesKeyFromPassword", "", "***"));

            // Init cipher
            final byte[] ciphertext;
            // init and doFinal must run as one unit, otherwise another thread could reinitialise
            // the shared cipher between them.
            synchronized (cipher) {

            	GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
                logger.log(String.format(LOG_FORMAT, "GCMParameterSpec IV", "", Arrays.toString(spec.getIV())));
                logger.log(String.format(LOG_FORMAT, "GCMParameterSpec getTLen", "", spec.getTLen()));
                
                cipher.init(Cipher.ENCRYPT_MODE, key,spec);
                logger.log(String.format(LOG_FORMAT, "Cipher getAlgorithm", "", cipher.getAlgorithm()));
                logger.log(String.format(LOG_FORMAT, "Cipher getBlockSize", "", cipher.getBlockSize()));
                logger.log(String.format(LOG_FORMAT, "Cipher getExemptionMechanism", "", cipher.getExemptionMechanism()));
                logger.log(String.format(LOG_FORMAT, "Cipher getIV", "", Arrays.toString(cipher.getIV())));
                logger.log(String.format(LOG_FORMAT, "Cipher getParameters", "", cipher.getParameters()));
                logger.log(String.format(LOG_FORMAT, "Cipher getProvider", "", cipher.getProvider()));
                
                // Perform Encryption
                ciphertext = cipher.doFinal(input);
            }
            
           // The output layout is iv | ciphertext-with-tag | salt. For example, the 7-byte input
           // "combox1" gives 7 + 16 = 23 ciphertext bytes, so 12 + 23 + 16 = 51 bytes, which
           // Base64 turns into 68 characters.
           byte[] op = ByteBuffer.allocate(iv.length + ciphertext.length + salt.length)
                    .put(iv)
                    .put(ciphertext)
                    .put(salt)
                    .array();
            
            logger.log(String.format(LOG_FORMAT, "iv", "", Arrays.toString(iv)));
            // The indent equals the printed width of the IV array, so this dump starts where the
            // IV dump ended; the salt line below adds the ciphertext width as well.
            logger.log(String.format(LOG_FORMAT, "cipherText",spaces(Arrays.toString(iv).length()), Arrays.toString(ciphertext)));
            logger.log(String.format(LOG_FORMAT, "salt",spaces(Arrays.toString(iv).length()+Arrays.toString(ciphertext).length()), Arrays.toString(salt)));
            
            logger.log(String.format(LOG_FORMAT, "cipherTextWithIvSalt", "", Arrays.toString(op)));
            
            logger.log(String.format(LOG_FORMAT, "aesKeyFromPassword", "", "***"));
            
            // Base64 output is ASCII, so decoding it as UTF-8 gives the same string that
            // encodeToString would.
            return new String(Base64.getEncoder().encode(op),CHARSET);
            
        } catch (Exception e) {
         
            // Any failure, including key derivation and cipher errors, reaches the caller as a
            // DmsException with the cause attached.
            throw new DmsException("Error encrypting input", e);
        }

    }

    /**
     *
     * @param input Base64 encoded byte []
     * @param password password bytes the AES key is derived from
     * @return decrypted plaintext
     */
    public String decrypt(String input, byte[] password) {
        // The outer catch takes whatever the inner block throws, including its DmsException, and
        // rethrows it unchanged through sneakyThrow, so decrypt declares no exceptions.
        try {
    	logger.log("*** decrypting ...");
        try {

            // Malformed Base64 throws IllegalArgumentException here, which the inner catch wraps.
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
            // cipherText was sized as everything between the 12 IV bytes and the 16 trailing salt
            // bytes: a 51-byte input leaves 51 - 12 - 16 = 23. Fewer than 28 decoded bytes give a
            // negative size, which fails and is wrapped.
            buf.get(cipherText);
            logger.log(String.format(LOG_FORMAT, "cipherText", spaces(Arrays.toString(iv).length()), Arrays.toString(cipherText)));
            
            byte[] salt = new byte[SALT_LENGTH];
            // Reading the salt last relies on the buffer position having advanced past the iv and
            // the ciphertext.
            buf.get(salt);
            logger.log(String.format(LOG_FORMAT, "salt", spaces(Arrays.toString(iv).length()+Arrays.toString(cipherText).length()), Arrays.toString(salt)));
            
            logger.log("Creating aesKeyFromPassword with Password '***' and salt '"+Arrays.toString(salt)+"'");
            
            // The same PBKDF2 parameters and the stored salt reproduce the encryption key only
            // when the password bytes match.
            SecretKey key = deriveKey(new String(password,CHARSET).toCharArray(), salt);
            
            logger.log(String.format(LOG_FORMAT, "aesKeyFromPassword", "", "***"));

            final byte[] plainText;
            // Init cipher
            synchronized (cipher) {
            	GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
                logger.log(String.format(LOG_FORMAT, "GCMParameterSpec IV", "", Arrays.toString(spec.getIV())));
                logger.log(String.format(LOG_FORMAT, "GCMParameterSpec getTLen", "", spec.getTLen()));
                
                // In decrypt mode, doFinal verifies the GCM tag and throws AEADBadTagException if
                // the key, IV or ciphertext differ from what encrypt produced; no plaintext is
                // returned then.
                cipher.init(Cipher.DECRYPT_MODE, key,spec);
                logger.log(String.format(LOG_FORMAT, "Cipher getAlgorithm", "", cipher.getAlgorithm()));
                logger.log(String.format(LOG_FORMAT, "Cipher getBlockSize", "", cipher.getBlockSize()));
                logger.log(String.format(LOG_FORMAT, "Cipher getExemptionMechanism", "", cipher.getExemptionMechanism()));
                logger.log(String.format(LOG_FORMAT, "Cipher getIV", "", Arrays.toString(cipher.getIV())));
                logger.log(String.format(LOG_FORMAT, "Cipher getParameters", "", cipher.getParameters()));
                logger.log(String.format(LOG_FORMAT, "Cipher getProvider", "", cipher.getProvider()));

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
     * Fills a new array from a fresh SecureRandom; used for both IV and salt generation.
     */
    private static byte[] generateRandomBytes(int length) {
        byte[] iv = new byte[length];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /**
     * PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit output gives the AES-256 key;
     * encrypt and decrypt must keep these values identical or older strings stop decrypting.
     */
    private static SecretKey deriveKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, 65536, 256); // AES-256
        byte[] secret = factory.generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(secret, "AES");
    }
    
    /**
     * Returns anz spaces; a zero or negative count yields an empty string because IntStream.range
     * is empty then.
     */
    private static String spaces(int anz){
    	
    	StringBuffer buf = new StringBuffer();
    	IntStream.range(0,anz).forEach(i -> buf.append(" "));
    	
    	return buf.toString();
    }
    
    public static void main(String[] args) throws DmsException {

        // Log lines go to standard output through PrintStreamLogger, interleaved with main's own
        // prints.
        DebugPasswordEncrypter p = new DebugPasswordEncrypter(new PrintStreamLogger());
        encryptDecrypt("combox1", p);
        // The stored value carries a "v5_" prefix that the decrypt helper strips before Base64
        // decoding.
        String encText="v5_6XEbqaDtOEpRsJiufYCHXQ+r/lSiQGq3Ykss2wtLfiiM7oFEvpqmN9qYtRQhabXFysRkfQ==";
        decrypt(encText, p);
      

    }
    
    private static void encryptDecrypt(String input, DebugPasswordEncrypter p) throws DmsException {
    	
    	 System.out.println("-------------------------- encryptDecrypt ---------------------------");

         String format = "%-30s:%s";

        
         // Both helpers use the same key bytes from Constants, so the round trip and the stored
         // value decrypt under one password.
         byte[] password = Constants.ENCODED_KEY_BYTES_PRIMARY;

         String encStr = p.encrypt(input.getBytes(CHARSET),password);

         System.out.println("\n------ AES GCM Password-based Encryption ------");
         System.out.println(String.format(format, "Input (plain text)", input));
         System.out.println(String.format(format, "Encrypted (base64) ", encStr));

         System.out.println("\n------ AES GCM Password-based Decryption ------");
         System.out.println(String.format(format, "Input (base64)", encStr));
         String decryptedStr = p.decrypt(encStr, password);
         System.out.println(String.format(format, "Decrypted (plain text)", decryptedStr));
    	
    }
    
    
    private static void decrypt(String input, DebugPasswordEncrypter p) {
    	
    	 System.out.println("-------------------------- decrypt ---------------------------");

         String format = "%-30s:%s";
         
         byte[] password = Constants.ENCODED_KEY_BYTES_PRIMARY;

         String encText=input;
         // Only values with the "v5_" prefix are decrypted; substring(3) removes exactly those
         // three characters, leaving the Base64 part.
         if(encText.startsWith("v5_")) {
         String decryptedStr = p.decrypt(encText.substring(3), password);
         System.out.println(String.format(format, "Decrypted (plain text)", decryptedStr));
         }else {
        	 System.out.println("Encrypted text doesn't start with 'v5_'");
         }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
    
}
