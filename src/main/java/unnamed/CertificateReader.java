/*
 * Loads the DER encoding of a certificate from a PKCS#12 stream, from a PKCS#11 token reached
 * through a reflectively created provider, or from a Luna keystore, and reads single fields from
 * an encoded X.509 certificate. Failures inside each method's try block are caught rather than
 * thrown: the method returns null, or the bytes found so far, and records a readable status in the
 * shared errorMessage field, which callers read afterwards through getErrorMessage. That field is
 * not cleared when a call starts, so a call that reaches no branch that sets it leaves the
 * previous call's message in place.
 */
package unnamed;

import static unnamed.CertificateMessages.*;

import com.safenetinc.luna.provider.LunaProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class CertificateReader {
    /**
     * Status of the most recent call; the texts come from CertificateMessages, except for the Luna
     * error code string.
     */
    String errorMessage = null;

    /**
     * Selectors for the type argument of getCertificateInfo; any other value yields null and
     * INVALID_SECOND_PARAMETER.
     */
    public final static int SERIAL_NUMBER = 1;
    public final static int SUBJECT = 2;
    public final static int ISSUER = 3;
    public final static int NOT_BEFORE = 4;
    public final static int NOT_AFTER = 5;

    public String getErrorMessage() {
        return errorMessage;
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the pfx/p12 certificate in byte format.
     *
     * @param pfxInputStream Certificate inputstream.
     * @param password       Certificate password.
     * @return Returns the pfx/p12 certificate in byte format.
     */
    public byte[] readPfxCertificate(InputStream pfxInputStream, String password) {
        KeyStore ks;
        byte[] certificate = null;
        Certificate cert;
        try {
            ks = KeyStore.getInstance("pkcs12");
            ks.load(pfxInputStream, password.toCharArray());
            Enumeration e = ks.aliases();
            String alias = null;

            // Every alias is visited without stopping, so the returned bytes come from the last
            // alias that holds a certificate, while the status reflects only the last alias
            // visited; an empty store returns null and leaves errorMessage as it was.
            while (e.hasMoreElements()) {
                alias = (String) e.nextElement();
                cert = ks.getCertificate(alias);
                if (cert == null) {
                    setErrorMessage(CERT_RETRIEVAL_FAILED);
                    continue;
                }
                certificate = cert.getEncoded();
                setErrorMessage(CERT_RETRIEVED_SUCCESS);
            }

        } catch (Exception exception) {
            String errorMsg = null;
            if (exception.getMessage() != null) {
                errorMsg = CERT_RETRIEVAL_FAILED + exception.getMessage();
                String message = exception.getMessage();
                if (message.toLowerCase().equalsIgnoreCase("toDerInputStream rejects tag type 60")) {
                    errorMsg = "Certificate could not be retrieved from the PFX/P12 file...Check the certificate";
                }
                // A MAC failure or an entry that cannot be decrypted is reported as a password
                // problem instead of the raw exception text.
                if (message.toLowerCase().equalsIgnoreCase(MAC_VERIFY_FAILED)
                        || message.toLowerCase().startsWith("failed to decrypt safe contents entry:")) {

                    errorMsg = CERT_RETRIEVAL_FAILED + CHECK_PASSWORD;
                }
            } else {
                errorMsg = CERT_RETRIEVAL_FAILED;

            }

            setErrorMessage(errorMsg);
        }
        return certificate;
    }

    public byte[] readPkcs11Certificate(String configPath, String tokenPassword, String alias) {
        KeyStore ks = null;
        byte[] certificate = null;
        Certificate cert = null;
        // Converted before the try, so a null tokenPassword throws NullPointerException to the
        // caller instead of setting errorMessage.
        char[] tPass = tokenPassword.toCharArray();
        String selectedAlias = null;
        Provider pkcs11Provider = null;
        String tokenType = null;
        Constructor pkcs11ProviderConstructor = null;

        try {

            String pkcs11ClassName = ProductConfig.getProductClassName();
            if (pkcs11ClassName == null) {
                setErrorMessage(CERT_RETRIEVAL_FAILED + PKCS11_CLASS_NOT_SET);
                return certificate;
            }

            // Each recognised provider class exposes its token under a different keystore type
            // name.
            if (pkcs11ClassName.equals("sun.security.pkcs11.SunPKCS11")) {
                tokenType = "PKCS11";
            } else if (pkcs11ClassName.equals("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl")) {
                tokenType = "PKCS11IMPLKS";
            }

            // The class needs a public constructor taking the configuration path as its only
            // argument; if that constructor throws, the exception arrives wrapped in
            // InvocationTargetException and is reported as a configuration parse error.
            Class pkcs11IProviderImpl = Class.forName(pkcs11ClassName);
            pkcs11ProviderConstructor = pkcs11IProviderImpl.getConstructor(String.class);
            pkcs11Provider = (Provider) pkcs11ProviderConstructor.newInstance(configPath);
            // A new provider is registered process-wide on every call; Security.addProvider leaves
            // the list unchanged when a provider of the same name is already installed, and the
            // new instance is still passed directly to KeyStore.getInstance below.
            Security.addProvider(pkcs11Provider);
            if (tokenType != null) {
                ks = KeyStore.getInstance(tokenType, pkcs11Provider);
            }
            // A token keystore is read from the device itself, so the stream is null and the
            // password serves as the token PIN.
            ks.load(null, tPass);

            Enumeration e = ks.aliases();
            while (e.hasMoreElements()) {

                selectedAlias = (String) e.nextElement();
                // Only entries with a private key count, and when an alias is given every other
                // entry is skipped; the first such entry that has a certificate ends the loop.
                if (!ks.isKeyEntry(selectedAlias)) {
                    continue;
                }

                if (alias != null && !selectedAlias.equals(alias)) {
                    continue;
                }


                cert = ks.getCertificate(selectedAlias);
                if (cert == null) {
                    setErrorMessage(CERT_RETRIEVAL_FAILED);
                    continue;
                }

                certificate = cert.getEncoded();
                setErrorMessage(CERT_RETRIEVED_SUCCESS);
                break;

            }

            // selectedAlias stays null only when the token lists no entries at all.
            if (selectedAlias == null) {
                errorMessage = CERT_RETRIEVAL_FAILED + INVALID_TOKEN;
            }

            // A requested alias that yielded no certificate overrides any earlier message,
            // including the empty-token one.
            if (alias != null && certificate == null) {
                errorMessage = CERT_RETRIEVAL_FAILED + ALIAS_NOT_IN_TOKEN;

            }

        } catch (InvocationTargetException e) {
            setErrorMessage(CERT_RETRIEVAL_FAILED + CONFIG_PARSE_ERROR);
        } catch (Exception exception) {
            String errorMsg = null;
            if (exception.getMessage() != null) {
                errorMsg = CERT_RETRIEVAL_FAILED + exception.getMessage();
                String message = exception.getMessage();
                if (message.toLowerCase().equalsIgnoreCase(MAC_VERIFY_FAILED)) {
                    errorMsg = CERT_RETRIEVAL_FAILED + CHECK_PASSWORD;
                }
            } else {
                errorMsg = CERT_RETRIEVAL_FAILED;
            }

            setErrorMessage(errorMsg);
        }
        return certificate;
    }

    /**
     * Returns certificate details.
     *
     * @param certInputStream input certificated in the form of inputstream
     * @param type            The desired certificate data (Serial number, subject, Issuer etc.)
     * @return Returns the desired certificate data.
     */
    public String getCertificateInfo(InputStream certInputStream, int type) {
        String certValue = null;
        try {

            // The certificate is parsed before type is checked, so a malformed stream is reported
            // even when the type is also invalid; only CertificateException is caught.
            CertificateFactory certificate = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificate.generateCertificate(certInputStream);
            switch (type) {

                case SERIAL_NUMBER:
                    // The serial number becomes lowercase hexadecimal without leading zeros, e.g.
                    // 255 becomes "ff".
                    certValue = cert.getSerialNumber().toString(16);
                    setErrorMessage(CERT_RETRIEVED_SUCCESS);
                    break;

                case SUBJECT:
                    certValue = cert.getSubjectX500Principal().toString();
                    setErrorMessage(CERT_RETRIEVED_SUCCESS);
                    break;

                case ISSUER:
                    certValue = cert.getIssuerX500Principal().toString();
                    setErrorMessage(CERT_RETRIEVED_SUCCESS);
                    break;

                case NOT_BEFORE:
                    // Full day and month names with a 12-hour clock and an AM/PM marker, formatted
                    // in the default locale and time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy hh:mm:ss aaa");
                    certValue = dateFormat.format(cert.getNotBefore());
                    setErrorMessage(CERT_RETRIEVED_SUCCESS);
                    break;

                case NOT_AFTER:
                    dateFormat = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy hh:mm:ss aaa");
                    certValue = dateFormat.format(cert.getNotAfter());
                    setErrorMessage(CERT_RETRIEVED_SUCCESS);
                    break;

                default:
                    setErrorMessage(INVALID_SECOND_PARAMETER);
            }
        } catch (CertificateException exception) {
            setErrorMessage(CERT_RETRIEVAL_FAILED + exception.toString());
        }
        return certValue;

    }

    public byte[] readLunaCertificate(String password, String alias) {
        KeyStore ks = null;
        byte[] certificate = null;
        Certificate cert = null;
        InputStream certificateInputStream = null;
        // As in readPkcs11Certificate, a null password throws before the try.
        char[] caCertPwdKey = password.toCharArray();
        String selectedAlias = null;

        try {

            String s = "slot:1";

            Security.addProvider(new LunaProvider());

            Security.getProvider("LunaProvider");

            // The bytes of the string s are handed to the keystore as its load stream in place of
            // a file.
            byte[] provConfig = s.getBytes();
            certificateInputStream = new ByteArrayInputStream(provConfig);

            ks = KeyStore.getInstance("Luna");

            if (ks == null) {
                setErrorMessage("ERR_LOAD_STORE_SAFENET");
            }

            ks.load(certificateInputStream, caCertPwdKey);
            Enumeration e = ks.aliases();

            // Unlike readPkcs11Certificate, every entry type counts and the loop does not stop at
            // a match, so with no alias given the last entry holding a certificate is returned.
            while (e.hasMoreElements()) {

                selectedAlias = (String) e.nextElement();

                if (alias != null && !selectedAlias.equals(alias)) {
                    continue;
                }

                cert = ks.getCertificate(selectedAlias);
                if (cert == null) {
                    setErrorMessage(CERT_RETRIEVAL_FAILED);
                    continue;
                }

                certificate = cert.getEncoded();
                setErrorMessage(CERT_RETRIEVED_SUCCESS);
            }

            if (selectedAlias == null) {
                errorMessage = CERT_RETRIEVAL_FAILED + INVALID_TOKEN;
            }

            if (alias != null && certificate == null) {
                errorMessage = CERT_RETRIEVAL_FAILED + ALIAS_NOT_IN_TOKEN;
            }

        } catch (ProviderException exception) {
            errorMessage = "ERR_LOAD_STORE_SAFENET";
            exception.printStackTrace();
        } catch (KeyStoreException kse) {
            errorMessage = "ERR_LOAD_STORE_SAFENET";
            kse.printStackTrace();
        } catch (Exception exception) {

            String errorMsg = null;

            if (exception.getMessage() != null) {

                errorMsg = CERT_RETRIEVAL_FAILED + exception.getMessage();

                String message = exception.getMessage();

                if (message.toLowerCase().equalsIgnoreCase(MAC_VERIFY_FAILED)) {
                    errorMsg = CERT_RETRIEVAL_FAILED + CHECK_PASSWORD;
                }
            } else {
                errorMsg = CERT_RETRIEVAL_FAILED;
            }

            setErrorMessage(errorMsg);
        }

        return certificate;
    }
}
