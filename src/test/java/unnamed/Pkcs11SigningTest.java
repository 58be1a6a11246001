/*
 * Tests that PdfSignAndVerify can sign through a PKCS#11 token and through the HSM_SAFENET mode,
 * and that CertificateReader can read a certificate from a token. makeTokens runs once before all
 * tests. It wipes the directory that holds the luna.config file, points SoftHSM2 at a fresh tokens
 * directory, and builds two tokens, each with its own config file and the imported key of a newly
 * made signer. Each signing test takes PKCS#12 sign inputs from TestMaterial, strips the
 * certificate file and password, and adds the mode and token settings. It then signs and checks
 * that the signature carries the expected signer's serial. Tests that change the log directory or
 * the provider-class property put them back in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PKCS11 and HSMSafeNet signing on a SoftHSM2 token made under target/softhsm. Surefire sets SOFTHSM2_CONF,
 * pkcs11.provider.class and luna.config (pom.xml).
 */
public class Pkcs11SigningTest {

    /**
     * The same PIN serves as the SO and user PIN of both tokens, as keytool's destination store
     * password, and as the token and HSM passwords the tests pass in.
     */
    private static final String PIN = "1234";
    private static TestMaterial signer;
    private static String config;
    /** a second token, with its own config file and signer */
    private static TestMaterial secondSigner;
    private static String secondConfig;

    @BeforeClass
    public static void makeTokens() throws Exception {
        config = System.getProperty("luna.config");
        File dir = new File(config).getParentFile();
        File tokens = new File(dir, "tokens");
        // Removing the whole directory first means each run starts with no tokens left over from
        // an earlier run.
        run("rm", "-rf", dir.getPath());
        tokens.mkdirs();
        // This must happen before any softhsm2-util call, because it rewrites the file named by
        // SOFTHSM2_CONF so that the library keeps its tokens in the fresh directory.
        Files.write(new File(System.getenv("SOFTHSM2_CONF")).toPath(),
                ("directories.tokendir = " + tokens.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        // The first token is written to the luna.config file itself, and the HSM test below also
        // expects this signer.
        signer = makeToken("SoftHSM", config, "Token Signer");
        secondConfig = new File(dir, "second.cfg").getPath();
        secondSigner = makeToken("SoftHSMSecond", secondConfig, "Second Token Signer");
    }

    /** a token holding a new signer's key, and the SunPKCS11 config file of that name that points at it */
    private static TestMaterial makeToken(String name, String configFile, String commonName) throws Exception {
        // The first "slot N" in softhsm2-util's output is taken as the token's slot, and setup
        // fails if no such text is printed.
        Matcher slot = Pattern.compile("slot (\\d+)").matcher(run("softhsm2-util", "--init-token", "--free",
                "--label", name, "--so-pin", PIN, "--pin", PIN));
        assertTrue(slot.find());
        // The config names the token and its slot, so SunPKCS11 loaded from this file opens
        // exactly that token.
        Files.write(new File(configFile).toPath(), ("name = " + name + "\nlibrary = /usr/lib/softhsm/libsofthsm2.so\nslot = "
                + slot.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
        TestMaterial tokenSigner = new TestMaterial(commonName);
        File p12 = new File(configFile + ".p12");
        Files.write(p12.toPath(), tokenSigner.pkcs12);
        // keytool copies the key and chain from the PKCS#12 file into the token through SunPKCS11
        // with this config. The entry keeps the alias "signer" from TestMaterial, which the
        // certificate-reading test looks up.
        run("keytool", "-importkeystore", "-noprompt", "-srckeystore", p12.getPath(), "-srcstoretype", "PKCS12",
                "-srcstorepass", TestMaterial.PASSWORD, "-destkeystore", "NONE", "-deststoretype", "PKCS11",
                "-providerClass", "sun.security.pkcs11.SunPKCS11", "-providerArg", configFile, "-deststorepass", PIN);
        return tokenSigner;
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output so a failed assertion shows everything the
        // command printed, and the output is read fully before waitFor.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(Arrays.toString(command) + "\n" + output, 0, process.waitFor());
        return output;
    }

    /**
     * Only the first signature is checked. Its serial must equal the token signer's serial in
     * lowercase hex as BigInteger.toString(16) writes it; for example, serial 255 is expected as
     * "ff".
     */
    private static void signsAndVerifies(Hashtable input, ByteArrayOutputStream out, TestMaterial tokenSigner) {
        Response response = new PdfSignAndVerify().signPdf(input);
        assertEquals(response.getMessage(), SSFErrors.SIGN_SUCCESS.intValue(), response.getError());
        List details = TestMaterial.verify(out.toByteArray());
        assertEquals("Content not altered", ((VerificationDetails) details.get(0)).getIntegrityMessage());
        assertEquals(tokenSigner.certificate.getSerialNumber().toString(16),
                ((VerificationDetails) details.get(0)).getSignerCertSerialNo());
    }

    private static Hashtable signInputs(String mode, ByteArrayOutputStream out) throws Exception {
        Hashtable input = signer.signInputs(TestMaterial.withField(TestMaterial.pdf(1), "Token"), out);
        // Without the certificate file and password, the key can only come from the token that the
        // mode selects.
        input.remove(SignatureConstants.CERTIFICATE_FILE);
        input.remove(SignatureConstants.CERTIFICATE_PASSWORD);
        input.put(SignatureConstants.SIGNING_MODE, mode);
        return input;
    }

    private static void signsWithToken(String configFile, TestMaterial tokenSigner) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hashtable input = signInputs(SignatureConstants.PKCS11_TYPE, out);
        input.put(SignatureConstants.PKCS11_CONFIG_PATH, configFile);
        input.put(SignatureConstants.TOKEN_PASSWORD, PIN);
        signsAndVerifies(input, out, tokenSigner);
    }

    @Test
    public void signsWithPkcs11TokenOfEachConfig() throws Exception {
        // Both tokens are used in one test, so the second config must reach the second token and
        // yield that token's own signer serial rather than the first one's.
        signsWithToken(config, signer);
        signsWithToken(secondConfig, secondSigner);
    }

    @Test
    public void signsWithSafeNetHsm() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No config path is given in this mode, and the expected signer is the one on the token
        // made from the luna.config file.
        Hashtable input = signInputs(SignatureConstants.HSM_SAFENET, out);
        input.put(SignatureConstants.HSM_PASSWORD, PIN);
        signsAndVerifies(input, out, signer);
    }

    @Test
    public void fetchesChainFromToken() throws Exception {
        // A bare input without PDF streams is enough here, because only the chain is fetched.
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.SIGNING_MODE, SignatureConstants.PKCS11_TYPE);
        input.put(SignatureConstants.PKCS11_CONFIG_PATH, config);
        input.put(SignatureConstants.TOKEN_PASSWORD, PIN);
        // fetchChainFromPfx takes the provider class name from the log directory
        PdfSignAndVerify.setLogDirectory(System.getProperty("pkcs11.provider.class"));
        try {
            Certificate[] chain = new PdfSignAndVerify().fetchChainFromPfx(input);
            // The first chain entry must be the certificate that was imported into the token.
            assertEquals(signer.certificate, chain[0]);
            // a provider class that is neither of the two known ones gives no key store
            PdfSignAndVerify.setLogDirectory(OtherProvider.class.getName());
            assertNull(new PdfSignAndVerify().fetchChainFromPfx(input));
        } finally {
            // Resetting to null keeps later tests from inheriting the provider class name.
            PdfSignAndVerify.setLogDirectory(null);
        }
    }

    /** a PKCS#11 provider class of another name */
    public static class OtherProvider extends Provider {
        public OtherProvider(String config) {
            // The config string only becomes the provider's info text; no token is configured.
            super("Other", "1", config);
        }
    }

    @Test
    public void readsTokenCertificateAndRefusesUnknownAliasOrProvider() throws Exception {
        CertificateReader reader = new CertificateReader();
        // The certificate read under the alias "signer" must match the generated one byte for
        // byte.
        assertArrayEquals(signer.certificate.getEncoded(), reader.readPkcs11Certificate(config, PIN, "signer"));

        // An alias that is not on the token gives null and leaves its reason in the error message.
        assertNull(reader.readPkcs11Certificate(config, PIN, "nobody"));
        assertTrue(reader.getErrorMessage(), reader.getErrorMessage().endsWith(
                "Specified certificate alias is not present in the PKCS11 token."));

        // clearProperty returns the previous value, which the finally block restores.
        String providerClass = System.clearProperty("pkcs11.provider.class");
        try {
            // With no provider class set, reading fails before any alias is used, so a null alias
            // is enough here.
            assertNull(reader.readPkcs11Certificate(config, PIN, null));
            assertTrue(reader.getErrorMessage(), reader.getErrorMessage().endsWith("PKCS11 class name is not set."));
        } finally {
            System.setProperty("pkcs11.provider.class", providerClass);
        }
    }
}
