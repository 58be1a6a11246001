/*
 * Covers certificate input. prepareCertificate copies a PKCS#12 stream to a file and hands back
 * its path and password through a caller's list. CertificateReader reads single fields from an
 * encoded certificate or a PFX. One signer, whose subject and issuer are the same DN, is made once
 * for the class and serves every test. Refusals are checked through the Response code or through
 * reader.getErrorMessage().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateTest {

    /**
     * Built once in makeSigner before any test runs, and shared by every test of the class.
     */
    private static TestMaterial signer;

    @BeforeClass
    public static void makeSigner() throws Exception {
        signer = new TestMaterial("Reader Signer");
    }

    @Test
    public void preparesCertificateFileAndRefusesEmptyPassword() throws Exception {
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(signer.pkcs12));
        input.put(SignatureConstants.CERTIFICATE_PASSWORD, TestMaterial.PASSWORD);
        List prepared = new ArrayList();
        // The list is filled in order: index 0 is the path of the written file and index 1 is the
        // password, as the assertions below read it.
        Response response = new PdfSignAndVerify().prepareCertificate(input, prepared);
        assertEquals(SSFErrors.SUCCESS.intValue(), response.getError());
        // The file at that path holds exactly the PKCS#12 bytes that were given.
        assertArrayEquals(signer.pkcs12, Files.readAllBytes(Paths.get((String) prepared.get(0))));
        assertEquals(TestMaterial.PASSWORD, prepared.get(1));

        // An empty password is refused with INPUT_PARAMETERS_INCORRECT. The expected message is
        // matched exactly, including its double space.
        input.put(SignatureConstants.CERTIFICATE_PASSWORD, "");
        response = new PdfSignAndVerify().prepareCertificate(input, new ArrayList());
        assertEquals(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), response.getError());
        assertEquals("Certificate Password  is not valid", response.getMessage());
    }

    /**
     * A fresh stream of the DER encoding is made on each call, because reading consumes a stream.
     */
    private static String info(CertificateReader reader, int type) throws Exception {
        return reader.getCertificateInfo(new ByteArrayInputStream(signer.certificate.getEncoded()), type);
    }

    @Test
    public void readsCertificateDetails() throws Exception {
        CertificateReader reader = new CertificateReader();
        // The test formats the certificate dates with this long pattern in the default locale and
        // expects the reader's text to match: day name, month name, day, year, 12-hour time and
        // AM/PM.
        SimpleDateFormat format = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy hh:mm:ss aaa");
        // The serial is expected in lower-case hexadecimal without leading zeros, as
        // BigInteger.toString(16) gives.
        assertEquals(signer.certificate.getSerialNumber().toString(16), info(reader, CertificateReader.SERIAL_NUMBER));
        assertEquals("CN=Reader Signer, O=Test Org, C=IN", info(reader, CertificateReader.SUBJECT));
        assertEquals("CN=Reader Signer, O=Test Org, C=IN", info(reader, CertificateReader.ISSUER));
        assertEquals(format.format(signer.certificate.getNotBefore()), info(reader, CertificateReader.NOT_BEFORE));
        assertEquals(format.format(signer.certificate.getNotAfter()), info(reader, CertificateReader.NOT_AFTER));

        // 9 is not accepted as a type, so the reader returns null and keeps the reason in
        // getErrorMessage instead of throwing.
        assertNull(info(reader, 9));
        assertEquals("Check the second parameter value.", reader.getErrorMessage());
    }

    @Test
    public void readsPfxCertificateAndReportsWrongPassword() throws Exception {
        CertificateReader reader = new CertificateReader();
        assertArrayEquals(signer.certificate.getEncoded(),
                reader.readPfxCertificate(new ByteArrayInputStream(signer.pkcs12), TestMaterial.PASSWORD));

        // A wrong password also gives null rather than an exception, and the reason is kept on the
        // same reader.
        assertNull(reader.readPfxCertificate(new ByteArrayInputStream(signer.pkcs12), "wrong"));
        assertEquals("Certificate could not be retrieved from the PFX/P12 file...keystore password was incorrect",
                reader.getErrorMessage());
    }
}
