/*
 * Tests adding and listing signature fields and reading signatures back. getSignatureFields fills
 * a caller's list and returns a Response, and the fields helper hands that Response out through a
 * one-element array. Verification is checked on an altered file, an unsigned file and under
 * another default locale, and parseSignedPdf is checked as the path that skips all checks.
 * getSignerCount is checked on unsigned and signed fields. One signer, made once, serves every
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class FieldsAndVerificationTest {

    private static TestMaterial signer;

    @BeforeClass
    public static void makeSigner() throws Exception {
        signer = new TestMaterial("Verified Signer");
    }

    /**
     * A fresh stream on each call, since reading consumes it.
     */
    private static Hashtable pdfInput(byte[] pdf) {
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(pdf));
        return input;
    }

    /**
     * response[0] serves as an out-parameter, so the helper can return the names and still let the
     * test inspect the Response.
     */
    private static List fields(byte[] pdf, String type, Response[] response) {
        Hashtable input = pdfInput(pdf);
        input.put(SignatureConstants.SIGNATURE_FIELD_TYPE, type);
        List names = new ArrayList();
        response[0] = new PdfSignAndVerify().getSignatureFields(input, names);
        return names;
    }

    private static Response addField(byte[] pdf, String name, int page) {
        // The output stream is thrown away; only the returned Response is examined.
        return new PdfSignAndVerify().addSignatureField(TestMaterial.fieldInputs(pdf, name, page, new ByteArrayOutputStream()));
    }

    @Test
    public void addsSignatureFieldAndRefusesExistingNameOrMissingPage() throws Exception {
        // A two-page PDF, so page 3 below is out of range.
        byte[] pdf = TestMaterial.withField(TestMaterial.pdf(2), "Witness");
        Response[] response = new Response[1];
        assertEquals(Arrays.asList("Witness"), fields(pdf, SignatureConstants.UNSIGNED_SIGNATURE_FIELDS, response));
        // a PDF with no signature is written anew, not with an appended revision
        assertEquals(1, TestMaterial.revisions(pdf));

        // The name check uses endsWith, so any text before the reason in the message is allowed.
        Response refused = addField(pdf, "Witness", 1);
        assertEquals(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue(), refused.getError());
        assertTrue(refused.getMessage(), refused.getMessage().endsWith("Signature Field Name already exists in the supplied pdf."));
        // Page 3 does not exist in the two-page PDF.
        refused = addField(pdf, "Other", 3);
        assertEquals(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue(), refused.getError());
        assertTrue(refused.getMessage(), refused.getMessage().endsWith("Page Number  is not valid"));
    }

    @Test
    public void listsSignedAndUnsignedFieldsAndRefusesUnknownType() throws Exception {
        // Only "Done" is signed, so one field falls in each of the two lists below.
        byte[] pdf = signer.sign(TestMaterial.withField(TestMaterial.withField(TestMaterial.pdf(1), "Done"), "Open"), "Done");
        Response[] response = new Response[1];
        assertEquals(Arrays.asList("Done"), fields(pdf, SignatureConstants.SIGNED_SIGNATURE_FIELDS, response));
        assertEquals(SSFErrors.GET_SIGNATURE_FIELD_SUCCESS.intValue(), response[0].getError());
        assertEquals(Arrays.asList("Open"), fields(pdf, SignatureConstants.UNSIGNED_SIGNATURE_FIELDS, response));

        // An unknown type gives an empty list and GET_SIGNATURE_FIELD_FAILURE rather than an
        // exception.
        assertTrue(fields(pdf, "All Fields", response).isEmpty());
        assertEquals(SSFErrors.GET_SIGNATURE_FIELD_FAILURE.intValue(), response[0].getError());
        assertEquals("Invalid Signature Field Type.", response[0].getMessage());
    }

    @Test
    public void reportsAlteredContentAndRefusesUnsignedPdf() throws Exception {
        byte[] signed = signer.sign(TestMaterial.withField(TestMaterial.pdf(1), "Seal"), "Seal");
        // ISO-8859-1 maps each byte to one char and back, so editing the text and encoding it
        // again changes only those bytes and keeps the length.
        String text = new String(signed, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("by 1T3XT"));
        // One character is changed and the length is kept, so byte offsets stay where they were
        // and only the content differs; verification must report "Content altered".
        byte[] altered = text.replaceFirst("by 1T3XT", "by 1T3XX").getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("Content altered", ((VerificationDetails) TestMaterial.verify(altered).get(0)).getIntegrityMessage());

        // a list that already holds an earlier result
        List details = new ArrayList(Arrays.asList("earlier"));
        // An unsigned PDF gives VERIFICATION_FAILURE.
        Response response = new PdfSignAndVerify().verifySignedPdf(pdfInput(TestMaterial.pdf(1)), details);
        assertEquals(SSFErrors.VERIFICATION_FAILURE.intValue(), response.getError());
        assertTrue(response.getMessage(), response.getMessage().endsWith("Input stream does not point to signed PDF."));
        // The list holds one entry afterwards, so the failed call added no details.
        assertEquals(1, details.size());
    }

    @Test
    public void namesAnIncompleteChain() {
        VerificationDetails details = new VerificationDetails();
        // STATUS_CHAIN_INCOMPLETE sets the text that getChainMessage returns.
        details.setChainResult(VerificationConstants.STATUS_CHAIN_INCOMPLETE);
        assertEquals("Signer certificate chain is incomplete.", details.getChainMessage());
    }

    @Test
    public void readsSigningTimeUnderAnotherDefaultLocale() throws Exception {
        byte[] signed = signer.sign(TestMaterial.withField(TestMaterial.pdf(1), "Seal"), "Seal");
        Locale locale = Locale.getDefault();
        // Under a German default locale, reading the signing time must still succeed. The finally
        // block restores the default so that later tests see the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            VerificationDetails signature = (VerificationDetails) TestMaterial.verify(signed).get(0);
            assertNotNull(signature.getSigningTime());
            assertEquals("Signer certificate is valid at the time of signing.", signature.getValidityAtSigningMessage());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void parsesSignedPdfWithoutChecks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Place and comments added to the sign inputs come back below as location and reason.
        Hashtable input = signer.signInputs(TestMaterial.withField(TestMaterial.pdf(1), "Seal"), out);
        input.put(SignatureConstants.SIGNER_PLACE, "Chennai");
        input.put(SignatureConstants.SIGNER_COMMENTS, "Received");
        // The sign Response is not checked here; the successful parse below shows that the
        // signature was written.
        new PdfSignAndVerify().signPdf(input);

        List details = new ArrayList();
        // parseSignedPdf reads the signature data without checking the hash or the certificate, as
        // the three messages below state.
        Response response = new PdfSignAndVerify().parseSignedPdf(pdfInput(out.toByteArray()), details);
        assertEquals(SSFErrors.PARSESIGNATURE_SUCCESSFUL.intValue(), response.getError());
        VerificationDetails signature = (VerificationDetails) details.get(0);
        assertNotNull(signature.getSigningTime());
        assertEquals("Received", signature.getReason());
        assertEquals("Chennai", signature.getLocation());
        assertTrue(signature.getIntegrityMessage().startsWith("Hash verification is not performed."));
        assertTrue(signature.getValidityMessage().startsWith("Signer certificate validity check is not performed."));
        assertTrue(signature.getValidityAtSigningMessage().endsWith("could not be performed. Call corresponding verify function to get the signer certificate validity at the time of signing."));

        // The details list is reused; an unsigned PDF gives PARSESIGNATURE_FAILURE.
        response = new PdfSignAndVerify().parseSignedPdf(pdfInput(TestMaterial.pdf(1)), details);
        assertEquals(SSFErrors.PARSESIGNATURE_FAILURE.intValue(), response.getError());
    }

    @Test
    public void countsSigners() throws Exception {
        byte[] pdf = TestMaterial.withField(TestMaterial.withField(TestMaterial.pdf(1), "A"), "B");
        PdfSignAndVerify api = new PdfSignAndVerify();
        // Two empty fields count as zero, so signatures are counted, not fields.
        assertEquals(0, api.getSignerCount(new ByteArrayInputStream(pdf)));
        assertEquals(2, api.getSignerCount(new ByteArrayInputStream(signer.sign(pdf, "A", "B"))));
    }
}
