/*
 * Signs the empty field Signature1 of a one-page PDF with a self-signed PKCS#12 signer, passing a
 * place and comments. It then checks the single signature's integrity, validity, reason, location,
 * field name and serial, and the text of its appearance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class SignPkcs12Test {

    @Test
    public void signsWithPkcs12FileAndVerifies() throws Exception {
        // the appearance names the signer and organisation, not other subject parts that hold their letters
        TestMaterial signer = new TestMaterial("C=IN, ST=Ontario, L=OCN, O=Test Org, CN=Test Signer", null);
        byte[] pdf = TestMaterial.withField(TestMaterial.pdf(1), "Signature1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hashtable input = signer.signInputs(pdf, out);
        // The place is reported as the signature's location and the comments as its reason.
        input.put(SignatureConstants.SIGNER_PLACE, "Mumbai");
        input.put(SignatureConstants.SIGNER_COMMENTS, "Approved");

        Response response = new PdfSignAndVerify().signPdf(input);
        assertEquals(response.getMessage(), SSFErrors.SIGN_SUCCESS.intValue(), response.getError());

        List details = TestMaterial.verify(out.toByteArray());
        assertEquals(1, details.size());
        VerificationDetails signature = (VerificationDetails) details.get(0);
        assertEquals("Content not altered", signature.getIntegrityMessage());
        // The expected validity text ends with a space, exactly as the verifier writes it.
        assertEquals("Signer certificate is valid currently ", signature.getValidityMessage());
        assertEquals("Signer certificate is valid at the time of signing.", signature.getValidityAtSigningMessage());
        assertEquals("Approved", signature.getReason());
        assertEquals("Mumbai", signature.getLocation());
        assertEquals("Signature1", signature.getSignatureFieldName());
        assertEquals(signer.certificate.getSerialNumber().toString(16), signature.getSignerCertSerialNo());
        // The appearance text is searched as a PDF string literal, with backslash-escaped
        // parentheses and two spaces before the organisation.
        assertTrue(TestMaterial.streamText(out.toByteArray()).contains("(Digitally Signed By Test Signer  \\(Test Org\\))"));
    }
}
