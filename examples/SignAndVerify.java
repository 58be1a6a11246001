/*
 * Runs a sign-and-verify round trip on the PDF named by the first argument and prints each step's
 * code and message. addSignatureField writes into an in-memory buffer, and signPdf reads that
 * buffer, so the field exists before signing. signPdf writes to the fourth argument's file, which
 * verifySignedPdf then reopens. verifySignedPdf fills a caller-supplied list with one
 * VerificationDetails per signature, and the final loop prints those details.
 */
import com.tcs.formsignerpro.Response;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.PdfSignAndVerify;
import unnamed.SignatureConstants;

/**
 * Adds a signature field to a PDF, signs it with a PKCS#12 file, verifies the result and prints each signature.
 * Usage: SignAndVerify input.pdf signer.p12 password output.pdf
 */
public class SignAndVerify {

    public static void main(String[] args) throws Exception {
        PdfSignAndVerify api = new PdfSignAndVerify();

        // Holds the PDF with the added field so that the signing step can read it back without a
        // temporary file.
        ByteArrayOutputStream withField = new ByteArrayOutputStream();
        Hashtable field = new Hashtable();
        field.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(Files.readAllBytes(Paths.get(args[0]))));
        field.put(SignatureConstants.OUTPUT_PDF_STREAM, withField);
        field.put(SignatureConstants.SIGNATURE_FIELD_NAME, "Signature1");
        // The rectangle (50,50)-(250,150) is 200 wide and 100 high, which matches the SIG_WIDTH
        // and SIG_HEIGHT strings given to signPdf.
        field.put(SignatureConstants.PAGE_NUMBER, 1);
        field.put(SignatureConstants.X_LEFT_BOTTOM, 50);
        field.put(SignatureConstants.Y_LEFT_BOTTOM_POSITION, 50);
        field.put(SignatureConstants.X_RIGHT_TOP, 250);
        field.put(SignatureConstants.Y_RIGHT_TOP, 150);
        print(api.addSignatureField(field));

        Hashtable sign = new Hashtable();
        // toByteArray is called only after addSignatureField has returned, so the signing step
        // sees the finished output.
        sign.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(withField.toByteArray()));
        sign.put(SignatureConstants.OUTPUT_PDF_STREAM, new FileOutputStream(args[3]));
        sign.put(SignatureConstants.CERTIFICATE_FILE, new FileInputStream(args[1]));
        // The password is passed as a String, as given on the command line.
        sign.put(SignatureConstants.CERTIFICATE_PASSWORD, args[2]);
        sign.put(SignatureConstants.SIGNER_PLACE, "Mumbai");
        sign.put(SignatureConstants.SIGNER_COMMENTS, "Approved");
        sign.put(SignatureConstants.SIG_WIDTH, "200");
        sign.put(SignatureConstants.SIG_HEIGHT, "100");
        print(api.signPdf(sign));

        Hashtable verify = new Hashtable();
        verify.put(SignatureConstants.INPUT_PDF_STREAM, new FileInputStream(args[3]));
        // An empty raw list that verifySignedPdf fills; its elements are cast to
        // VerificationDetails below.
        List signatures = new ArrayList();
        print(api.verifySignedPdf(verify, signatures));
        for (Object o : signatures) {
            VerificationDetails details = (VerificationDetails) o;
            System.out.println("Field " + details.getSignatureFieldName() + ", signer certificate serial "
                    + details.getSignerCertSerialNo() + ", signed " + details.getSigningTime());
            System.out.println("  " + details.getIntegrityMessage());
            System.out.println("  " + details.getValidityMessage());
            System.out.println("  " + details.getValidityAtSigningMessage());
            System.out.println("  Reason: " + details.getReason() + ", place: " + details.getLocation());
        }
    }

    /**
     * Prints the numeric code before its message, for example "0: Operation is successful." when
     * the code is 0.
     */
    private static void print(Response response) {
        System.out.println(response.getError() + ": " + response.getMessage());
    }
}
