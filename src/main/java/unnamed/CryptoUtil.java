/*
 * Collects stateless static helpers for a signing workflow. They cover whole-file and
 * Java-serialization I/O, lowercase hex encoding and lenient hex decoding, byte-pattern search and
 * replacement, SHA-256 hashing and Base64 X.509 certificate parsing. The PKCS#12 methods load the
 * first key entry of a store through the Bouncy Castle provider to produce SHA256withRSA
 * signatures or a certificate chain. The only shared state is the JVM-wide provider list, and each
 * key-store and certificate method registers Bouncy Castle into it before use. replaceSubarray
 * builds on toHex and hexToBytes, overwriteSubarray on a Knuth–Morris–Pratt search, and checked
 * exceptions from the key-store and certificate methods escape unwrapped through rethrow.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class CryptoUtil {

    /**
     * makes a byte array from a file
     * @param filename
     * @throws java.io.IOException
     */
    public static byte[] readFileBytes(String filename) throws IOException {

        byte[] data = null;

        try (FileInputStream fis = new FileInputStream(filename)) {
            data = new byte[fis.available()];
            fis.read(data);
        } // try
        return data;

    } // readFileBytes();

    /**
     * dumps a byte array into a file
     * @param filename
     * @param data
     * @throws java.io.IOException
     */
    public static void writeFileBytes(String filename, byte[] data) throws IOException {

        // FileOutputStream without an append flag creates the file or truncates an existing one,
        // so afterwards the file holds exactly data.
        FileOutputStream fos = new FileOutputStream(filename);
        fos.write(data);
        fos.close();

    } // writeFileBytes()

    /**
     * Renders one byte as two lowercase hex digits, high nibble first. The byte is sign-extended
     * to int, so the mask after the unsigned shift is what drops the extra bits: (byte)0xA5 is
     * -91, which shifts to 0x0FFFFFFA and masks to 10, then b & 0xf gives 5, so the result is
     * "a5".
     */
    private static String toHex(byte b) {

        String hexBase = "0123456789abcdef";
        StringBuilder out = new StringBuilder();
        out.append(hexBase.charAt((b >>> 4) & 0xf));
        out.append(hexBase.charAt(b & 0xf));
        return out.toString();

    } // toHex()

    /**
     * Appends the two-digit form of every byte in order, so the result is exactly twice
     * data.length characters; for example {1, -1} gives "01ff".
     */
    public static String toHex(byte[] data) {

        // A null array is treated the same as an empty one.
        if (data == null || data.length == 0) return ""; // zero-length
        StringBuilder value = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) value.append(toHex(data[i])); // for
        return value.toString();

    } // toHex()

    /**
     * Parses hex digits of either case into bytes, two digits per byte, high digit first, and
     * skips every other character, so separators between pairs are tolerated. A trailing unpaired
     * digit becomes the high nibble of a last byte whose low nibble is zero. Example: "1f:0"
     * stores 0x10 for '1', ORs in 0x0f for 'f', skips ':', then '0' opens a second byte, giving
     * {0x1f, 0x00}.
     */
    public static byte[] hexToBytes(String str) {

        boolean firstHalf = true;
        // Working buffer that starts at 1000 bytes and doubles whenever it fills; index counts the
        // bytes started so far, including a half-filled last one.
        byte[] data = new byte[1000];
        int index = 0;
        byte b = 0;

        StringBuffer s = new StringBuffer(str);
        for (int i = 0; i < s.length(); ++i) {

            switch(s.charAt(i)) {
                case '0': b = 0x00; break;
                case '1': b = 0x01; break;
                case '2': b = 0x02; break;
                case '3': b = 0x03; break;
                case '4': b = 0x04; break;
                case '5': b = 0x05; break;
                case '6': b = 0x06; break;
                case '7': b = 0x07; break;
                case '8': b = 0x08; break;
                case '9': b = 0x09; break;
                case 'A':
                case 'a': b = 0x0a; break;
                case 'B':
                case 'b': b = 0x0b; break;
                case 'C':
                case 'c': b = 0x0c; break;
                case 'D':
                case 'd': b = 0x0d; break;
                case 'E':
                case 'e': b = 0x0e; break;
                case 'F':
                case 'f': b = 0x0f; break;
                // continue skips the nibble bookkeeping below, so a non-hex character neither
                // starts nor completes a byte.
                default:
                    continue;
            } // switch

            // add these 4 bits to the byte array
            if (firstHalf) {
                // A high digit opens a new byte; growing right after the increment keeps
                // data[index] writable for the next high digit.
                data[index] = (byte)(b << 4);
                ++index;
                if (index == data.length) {
                    byte[] t = new byte[data.length * 2];
                    System.arraycopy(data, 0, t, 0, index);
                    data = t;
                } // if
                firstHalf = false;
            } else {
                // The low digit is ORed into the byte opened by the previous high digit.
                data[index - 1] = (byte)(data[index - 1] | b);
                firstHalf = true;
            } // if ... else

        } // for

        // Trims the buffer to the bytes actually started.
        byte[] x = new byte[index];
        System.arraycopy(data, 0, x, 0, x.length);
        return x;

    } // hexToBytes()

    /**
     * Loads the PKCS#12 file, takes the key of the first alias the store lists and signs each
     * element of dataHashes separately, returning one signature per element in the same order. An
     * empty store fails at nextElement with NoSuchElementException, and every failure propagates
     * as the original exception through rethrow.
     */
    public static byte[][] signAllWithPkcs12(String pkcs12File, String password, byte[][] dataHashes) {

        // Security.addProvider leaves the list unchanged when a provider of that name is already
        // installed, so repeated calls do not stack copies.
        Security.addProvider(new BouncyCastleProvider());
        KeyStore ks = null;
        PrivateKey privKey = null;
        Signature signature = null;
        byte[][] signatureData = null;

        try {

            ks = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
            try (InputStream in = new FileInputStream(pkcs12File)) { ks.load(in, password.toCharArray()); }
            // The store password is also used to unlock the key, so a key protected by a different
            // password makes getKey throw.
            privKey = (PrivateKey)ks.getKey((String)ks.aliases().nextElement(), password.toCharArray());

            signatureData = new byte[dataHashes.length][];
            for (int i = 0; i < dataHashes.length; ++i) {
                // A fresh Signature is created and initialised for every element, so each
                // signature covers only its own element; SHA256withRSA hashes whatever bytes reach
                // update before signing them.
                signature = Signature.getInstance("SHA256withRSA", ks.getProvider());
                signature.initSign(privKey); signature.update(dataHashes[i]);
                signatureData[i] = signature.sign();
            } // for

        } catch (Exception e) {
            throw rethrow(e);
        } // try ... catch

        return signatureData;

    } // signAllWithPkcs12()

    /**
     * Same store loading and first-alias key lookup as signAllWithPkcs12, but produces a single
     * SHA256withRSA signature over the whole data array.
     */
    public static byte[] signWithPkcs12(String pkcs12File, String password, byte[] data) {

        Security.addProvider(new BouncyCastleProvider());
        KeyStore ks = null;
        PrivateKey privKey = null;
        Certificate[] chain = null;
        String alias = null;

        try {

            ks = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
            try (InputStream in = new FileInputStream(pkcs12File)) { ks.load(in, password.toCharArray()); }
            // Only the first alias is used; any later entries are ignored.
            alias = (String)ks.aliases().nextElement();
            privKey = (PrivateKey)ks.getKey(alias, password.toCharArray());
            chain = ks.getCertificateChain(alias);

            Signature signature = Signature.getInstance("SHA256withRSA", ks.getProvider());
            signature.initSign(privKey); signature.update(data);
            return signature.sign();

        } catch (Exception e) {
            throw rethrow(e);
        } // try .. catch

    } // signWithPkcs12()

    /**
     * Returns the certificate chain stored under the first alias of the PKCS#12 file; KeyStore
     * returns null there when that alias holds no key entry.
     */
    public static Certificate[] getCertificateChain(String pkcs12File, String password) {

        Security.addProvider(new BouncyCastleProvider());
        KeyStore ks = null;
        PrivateKey privKey = null;
        Certificate[] chain = null;
        String alias = null;

        try {

            ks = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
            try (InputStream in = new FileInputStream(pkcs12File)) { ks.load(in, password.toCharArray()); }
            alias = (String)ks.aliases().nextElement();
            privKey = (PrivateKey)ks.getKey(alias, password.toCharArray());
            return ks.getCertificateChain(alias);

        } catch (Exception e) {
            throw rethrow(e);
        } // try .. catch

    } // getCertificateChain()

    /**
     * Serializes object with Java serialization, creating or truncating targetFile; writeObject
     * throws NotSerializableException if anything in the object graph is not Serializable.
     */
    public static void writeObjectToFile(String targetFile, Object object) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(targetFile));
        oos.writeObject(object); oos.close();
    } // writeObjectToFile()

    public static Object readObjectFromFile(String file) throws IOException, ClassNotFoundException {

        // Reads back one object of the kind writeObjectToFile writes; the caller casts the result.
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
        Object object = ois.readObject(); ois.close();
        return object;

    } // readObjectFromFile()

    /**
     * Closing the ObjectOutputStream also closes the caller's stream, so the stream cannot be
     * written to afterwards.
     */
    public static void writeObjectToStream(OutputStream stream, Object object) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(stream);
        oos.writeObject(object); oos.close();
    } // writeObjectToStream()

    /**
     * Like writeObjectToStream, this closes the caller's stream after reading a single object.
     */
    public static Object readObjectFromStream(InputStream stream) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(stream);
        Object object = ois.readObject(); ois.close();
        return object;
    } // readObjectFromStream()

    /**
     * Replaces the first byte-aligned occurrence of subarray in source with target, which may
     * differ in length, by working on hex strings. Every byte is two characters there, so a match
     * at an odd character index straddles two bytes and the search moves past it.
     */
    public static byte[] replaceSubarray(byte[] source, byte[] subarray, byte[] target) {

        String sourceString = CryptoUtil.toHex(source);
        String subarrayString = CryptoUtil.toHex(subarray);
        String targetString = CryptoUtil.toHex(target);

        // Example: source {0x01, 0x12, 0x30, 0x23} and subarray {0x23} give "01123023". "23" is
        // first found at odd index 3, then at 6, so target {0xaa, 0xbb} yields {0x01, 0x12, 0x30,
        // 0xaa, 0xbb}.
        int startIndex = sourceString.indexOf(subarrayString);
        while (startIndex % 2 == 1) startIndex = sourceString.indexOf(subarrayString, startIndex + 1); // whole bytes only
        String replaced =
                sourceString.substring(0, startIndex) + targetString +
                sourceString.substring(startIndex + subarrayString.length());

        // The rebuilt string holds only lowercase hex digits produced by toHex, so hexToBytes
        // pairs them back into bytes exactly.
        byte[] replacedBytes = CryptoUtil.hexToBytes(replaced);
        return replacedBytes;

    } // replaceSubarray()

    /**
     * Unlike replaceSubarray, this writes target over source in place at the first match, so the
     * array keeps its length and the returned reference is source itself.
     */
    public static byte[] overwriteSubarray(byte[] source, byte[] subarray, byte[] target) {

        int startIndex = indexOfSubarray(source, subarray);
        System.arraycopy(target, 0, source, startIndex, target.length);
        return source;

    } // overwriteSubarray()

    /**
     * Knuth–Morris–Pratt search that scans haystack once and returns the start of the first match
     * or -1. j counts the leading needle bytes matched so far, and on a mismatch the failure table
     * shortens j to the longest proper prefix that is also a suffix.
     */
    private static int indexOfSubarray(byte[] haystack, byte[] needle) {

        int[] failTable = computeFailureTable(needle);
        int j = 0;

        if (haystack.length == 0) return -1; // no match
        for (int i = 0; i < haystack.length; ++i) {

            while (j > 0 && needle[j] != haystack[i]) j = failTable[j - 1];
            if (needle[j] == haystack[i]) j++;
            // A full match ending at i starts needle.length - 1 bytes earlier; for example, a
            // 3-byte needle completing at i = 5 starts at 3.
            if (j == needle.length) return (i - needle.length + 1); // match

        } // for

        return -1; // no match

    } // indexOfSubarray()

    /**
     * table[i] is the length of the longest proper prefix of needle[0..i] that is also its suffix.
     * Example: {1, 2, 1, 2, 3} gives {0, 0, 1, 2, 0}, because after 1,2,1,2 the prefix 1,2 repeats
     * and 3 breaks every overlap.
     */
    private static int[] computeFailureTable(byte[] needle) {

        int[] table = new int[needle.length];
        int j = 0;

        for (int i = 1; i < needle.length; ++i) {
            while (j > 0 && needle[j] != needle[i]) j = table[j - 1];
            if (needle[j] == needle[i]) j++;
            table[i] = j;
        } // for

        return table;

    } // computeFailureTable()

    /**
     * Decodes content as Base64 and parses the bytes as one X.509 certificate with the factory of
     * the provider named BC, which the preceding addProvider call registers.
     */
    public static Certificate parseX509Certificate(byte[] content) {

        Security.addProvider(new BouncyCastleProvider());

        try {

            byte[] bytes = Base64.decode(content);

            InputStream is = new ByteArrayInputStream(bytes);
            Certificate certificate = CertificateFactory.getInstance("X509", "BC").generateCertificate(is);
            is.close();
            return(certificate);

        } catch (Exception e) {
            throw rethrow(e);
        } // try ... catch

    } // parseX509Certificate()

    /**
     * Same decoding, but getInstance without a provider name takes the first provider in
     * preference order that supports X.509. That need not be Bouncy Castle, because addProvider
     * appends to the end of the list.
     */
    public static Certificate parseX509CertificateDefault(byte[] content) {

        Security.addProvider(new BouncyCastleProvider());

        try {

            byte[] bytes = Base64.decode(content);

            InputStream is = new ByteArrayInputStream(bytes);
            Certificate certificate = CertificateFactory.getInstance("X509").generateCertificate(is);
            is.close();
            return(certificate);

        } catch (Exception e) {
            throw rethrow(e);
        } // try ... catch

    } // parseX509CertificateDefault()

    /**
     * Returns the SHA256 hash of the given data
     *
     * @param data The data to be hashed
     * @return The SHA256 hash of data
     *
     * @throws java.security.NoSuchAlgorithmException If SHA-256 digest is not available
     */
    public static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {

        // A new MessageDigest is made per call, so calls share no state; the digest is always 32
        // bytes.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset(); md.update(data); return md.digest();

    } // sha256()

    // throws the given exception unchanged, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at run time. The compiler
        // infers T as RuntimeException at each call, which lets checked exceptions leave methods
        // that do not declare them. The declared RuntimeException is never returned, but it lets
        // callers write throw rethrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    } // rethrow()

} // class CryptoUtil
