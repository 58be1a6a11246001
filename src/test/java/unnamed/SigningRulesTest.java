/*
 * Tests the input checks and exact failure messages of PdfSignAndVerify, and signing paths beyond
 * one field: two fields in one call, SHA-1 with images, and dynamic PDFs whose form fields are
 * filled and then made read-only or flattened. All tests share one signer that is made once. The
 * assertions compare both error codes and full message texts, so any change in the wording breaks
 * them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.formsignerpro.log.LoggerClient;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SigningRulesTest {

    /**
     * The rule gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static TestMaterial signer;

    @BeforeClass
    public static void makeSigner() throws Exception {
        signer = new TestMaterial("Rules Signer");
    }

    /**
     * The message is passed to the code assertion so that a wrong code still shows why signing
     * failed.
     */
    private static void assertResponse(int error, String message, Response response) {
        assertEquals(response.getMessage(), error, response.getError());
        assertEquals(message, response.getMessage());
    }

    @Test
    public void validatesSignInputs() throws Exception {
        PdfSignAndVerify api = new PdfSignAndVerify();
        // Validation writes nothing, so the output stream is thrown away.
        Hashtable input = signer.signInputs(TestMaterial.pdf(1), new ByteArrayOutputStream());
        assertResponse(SSFErrors.SUCCESS.intValue(), "Inputs validated successfully.", api.validateSignInputs(input));

        // The steps below change the same input one after another, so their order matters; here an
        // empty char array password is refused.
        input.put(SignatureConstants.CERTIFICATE_PASSWORD, new char[0]);
        assertResponse(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), "Certificate Password  is not valid",
                api.validateSignInputs(input));

        // With the file removed and the empty password still present, the missing file is what
        // gets reported.
        input.remove(SignatureConstants.CERTIFICATE_FILE);
        assertResponse(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue(),
                "Certificate File  is not specified in the hashtable.", api.validateSignInputs(input));

        // In PKCS11 mode the missing certificate file no longer matters, but a directory given as
        // the config path is refused.
        input.put(SignatureConstants.SIGNING_MODE, SignatureConstants.PKCS11_TYPE);
        input.put(SignatureConstants.PKCS11_CONFIG_PATH, folder.getRoot().getPath());
        assertResponse(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), "PKCS11 Config Path  is not valid",
                api.validateSignInputs(input));

        // an empty token password that is not the literal "" object
        File config = folder.newFile("pkcs11.cfg");
        Files.write(config.toPath(), "name = Token\n".getBytes(StandardCharsets.UTF_8));
        input.put(SignatureConstants.PKCS11_CONFIG_PATH, config.getPath());
        input.put(SignatureConstants.TOKEN_PASSWORD, new String(new char[0]));
        assertResponse(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), "Token Password  is not valid",
                api.validateSignInputs(input));
        // with a LoggerClient, signPdf leaves the checks to the signer
        try {
            // The signer's own check gives SIGN_FAILURE, with the validation text after the
            // "Failed to sign the PDF file." prefix.
            assertResponse(SSFErrors.SIGN_FAILURE.intValue(), "Failed to sign the PDF file. Token Password  is not valid",
                    new PdfSignAndVerify(true, new LoggerClient()).signPdf(input));
        } finally {
            // This plain constructor runs only for its effect on state shared between instances,
            // so that other tests do not start from the LoggerClient setup.
            new PdfSignAndVerify();
        }

        // In HSM mode the token password is not used, and a missing HSM password is refused.
        input.put(SignatureConstants.SIGNING_MODE, SignatureConstants.HSM_SAFENET);
        assertResponse(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), "HSM Password  is not valid",
                api.validateSignInputs(input));
    }

    @Test
    public void signsTwoFieldsInOneCallWithSha1AndImages() throws Exception {
        byte[] pdf = TestMaterial.withField(TestMaterial.withField(TestMaterial.pdf(1), "First"), "Second");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hashtable input = signer.signInputs(pdf, out);
        // A list of field names signs every named field in a single call.
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, Arrays.asList("First", "Second"));
        // The input name "SHA-1" is reported back by the PDF reader as "SHA1".
        input.put(SignatureConstants.HASH_ALGORITHM, "SHA-1");
        input.put(SignatureConstants.SIG_IMAGE_FILE_PATH, TestMaterial.image(folder.newFile("sig.png")).getPath());
        input.put(SignatureConstants.CONTROL_NO_IMAGE_FILE_PATH, TestMaterial.image(folder.newFile("no.png")).getPath());

        Response response = new PdfSignAndVerify().signPdf(input);
        assertEquals(response.getMessage(), SSFErrors.SIGN_SUCCESS.intValue(), response.getError());

        List details = TestMaterial.verify(out.toByteArray());
        assertEquals(2, details.size());
        for (Object signature : details) {
            assertEquals("Content not altered", ((VerificationDetails) signature).getIntegrityMessage());
        }
        assertEquals("SHA1", new PdfReader(out.toByteArray()).getAcroFields().verifySignature("First").getHashAlgorithm());
        // each signature appearance carries the signature image and the control-no image
        assertEquals(4, TestMaterial.imageCount(out.toByteArray()));
    }

    @Test
    public void refusesPdfWithoutUnsignedFieldUnknownFieldOrBadDimensions() throws Exception {
        // A PDF with no signature field at all fails before any field name matters.
        Hashtable input = signer.signInputs(TestMaterial.pdf(1), new ByteArrayOutputStream());
        assertResponse(SSFErrors.SIGN_FAILURE.intValue(),
                "Failed to sign the PDF file. Signature fields are not present in the PDF file.",
                new PdfSignAndVerify().signPdf(input));

        input = signer.signInputs(TestMaterial.withField(TestMaterial.pdf(1), "Present"), new ByteArrayOutputStream());
        // Naming a field the PDF lacks fails, and the message gives that name.
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, Arrays.asList("Absent"));
        assertResponse(SSFErrors.SIGN_FAILURE.intValue(),
                "Failed to sign the PDF file. Signature Field Name Absent is not present in the PDF file.",
                new PdfSignAndVerify().signPdf(input));

        input = signer.signInputs(TestMaterial.withField(TestMaterial.pdf(1), "Present"), new ByteArrayOutputStream());
        // A width that is not a number fails. The message includes the number parsing text, so
        // "wide" shows up as For input string: "wide".
        input.put(SignatureConstants.SIG_WIDTH, "wide");
        assertResponse(SSFErrors.SIGN_FAILURE.intValue(),
                "Failed to sign the PDF file. Invlalid Input Signature Dimensions : For input string: \"wide\"",
                new PdfSignAndVerify().signPdf(input));
    }

    /**
     * HTML_FIELD_VALUES maps form field names to values; here Name gets Asha before the Approval
     * field is signed.
     */
    private static Response signDynamic(byte[] pdf, String dynamicType, ByteArrayOutputStream out) {
        Hashtable input = signer.signInputs(pdf, out);
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, Arrays.asList("Approval"));
        input.put(SignatureConstants.PDF_TYPE, SignatureConstants.DYNAMIC_PDF);
        input.put(SignatureConstants.DYNAMIC_PDF_TYPE, dynamicType);
        Hashtable values = new Hashtable();
        values.put("Name", "Asha");
        input.put(SignatureConstants.HTML_FIELD_VALUES, values);
        return new PdfSignAndVerify().signPdf(input);
    }

    @Test
    public void signsDynamicPdfWithReadOnlyOrFlattenedFields() throws Exception {
        // The form holds a text field Name and an empty signature field Approval.
        byte[] form = TestMaterial.withField(TestMaterial.pdfWithTextField(), "Approval");

        ByteArrayOutputStream readOnly = new ByteArrayOutputStream();
        assertEquals(SSFErrors.SIGN_SUCCESS.intValue(), signDynamic(form, SignatureConstants.READ_ONLY_FIELDS, readOnly).getError());
        AcroFields fields = new PdfReader(readOnly.toByteArray()).getAcroFields();
        assertEquals("Asha", fields.getField("Name"));
        // The merged field flags are masked, so only the read-only bit decides the result and
        // other set bits are ignored.
        int flags = fields.getFieldItem("Name").getMerged(0).getAsNumber(PdfName.FF).intValue();
        assertEquals(PdfFormField.FF_READ_ONLY, flags & PdfFormField.FF_READ_ONLY);
        assertEquals("Content not altered", ((VerificationDetails) TestMaterial.verify(readOnly.toByteArray()).get(0)).getIntegrityMessage());

        ByteArrayOutputStream flattened = new ByteArrayOutputStream();
        assertEquals(SSFErrors.SIGN_SUCCESS.intValue(), signDynamic(form, SignatureConstants.FLATTENED_FIELDS, flattened).getError());
        fields = new PdfReader(flattened.toByteArray()).getAcroFields();
        // After flattening, Name is no longer a form field and only the signature field remains.
        assertNull(fields.getFieldItem("Name"));
        assertEquals(Arrays.asList("Approval"), fields.getSignatureNames());
    }

    @Test
    public void refusesFlatteningSignedPdfAndUnknownPdfType() throws Exception {
        // Signing Review first leaves a signature in the PDF, so flattening is refused even though
        // Approval is still unsigned.
        byte[] signed = signer.sign(TestMaterial.withField(TestMaterial.withField(TestMaterial.pdfWithTextField(), "Approval"), "Review"), "Review");
        assertResponse(SSFErrors.SIGN_FAILURE.intValue(),
                "Failed to sign the PDF file. Flattening of the fields is not allowed for a signed PDF document.",
                signDynamic(signed, SignatureConstants.FLATTENED_FIELDS, new ByteArrayOutputStream()));

        Hashtable input = signer.signInputs(TestMaterial.withField(TestMaterial.pdf(1), "Approval"), new ByteArrayOutputStream());
        // An unknown PDF_TYPE is only refused at signing time, with a message that names the key.
        input.put(SignatureConstants.PDF_TYPE, "Scanned PDF");
        assertResponse(SSFErrors.SIGN_FAILURE.intValue(), "Failed to sign the PDF file. Please check the values of PDF_TYPE.",
                new PdfSignAndVerify().signPdf(input));
    }
}
