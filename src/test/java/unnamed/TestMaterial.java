package unnamed;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.awt.image.BufferedImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.tcs.formsignerpro.Response;

/**
 * Makes the key material and the PDFs that the tests use, at test time.
 */
public class TestMaterial {

    /**
     * Protects both the PKCS#12 file and its key entry.
     */
    public static final String PASSWORD = "secret";

    public final KeyPair keyPair;
    public final X509Certificate certificate;
    /** a PKCS#12 file in the legacy format, which both the JDK and BouncyCastle 1.46 read */
    public final byte[] pkcs12;

    public TestMaterial(String commonName) throws Exception {
        this("C=IN, O=Test Org, CN=" + commonName, null);
    }

    /** a signer of that subject name whose certificate the issuer signs, or that signs itself when there is none */
    public TestMaterial(String subject, TestMaterial issuer) throws Exception {
        // addProvider does nothing when BouncyCastle is already installed, so each instance can
        // call it.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Name name = new X500Name(subject);
        long now = System.currentTimeMillis();
        // The serial number is the creation time in milliseconds. Validity runs from one day
        // before creation (86400000 ms) to 365 days after, so the certificate is valid both now
        // and at signing.
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                issuer == null ? name : X500Name.getInstance(issuer.certificate.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365 * 86400000L), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(
                (issuer == null ? keyPair : issuer.keyPair).getPrivate())));
        // The BouncyCastle PKCS12 store writes the legacy format described on pkcs12.
        KeyStore store = KeyStore.getInstance("PKCS12", "BC");
        // load(null, null) makes an empty store; setKeyEntry needs a loaded one.
        store.load(null, null);
        // The alias "signer" carries into the token in Pkcs11SigningTest and is looked up there.
        store.setKeyEntry("signer", keyPair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { certificate });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD.toCharArray());
        pkcs12 = out.toByteArray();
    }

    /** a PDF of the given number of pages */
    public static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return out.toByteArray();
    }

    /** a one-page PDF with an empty text field named Name */
    public static byte[] pdfWithTextField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Form"));
        // The field box runs from (50, 700) to (250, 720), 200 by 20 points.
        writer.addAnnotation(new TextField(writer, new Rectangle(50, 700, 250, 720), "Name").getTextField());
        document.close();
        return out.toByteArray();
    }

    /** a small PNG image file */
    public static File image(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** the streams of a PDF */
    private static List<PRStream> streams(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        List<PRStream> streams = new ArrayList<PRStream>();
        // Object numbers start at 1, and the highest is getXrefSize() - 1.
        for (int i = 1; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            // Unused object numbers give null.
            if (object != null && object.isStream()) {
                streams.add((PRStream) object);
            }
        }
        return streams;
    }

    /** the number of image XObjects in a PDF */
    public static int imageCount(byte[] pdf) throws Exception {
        int images = 0;
        for (PRStream stream : streams(pdf)) {
            if (PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE))) {
                images++;
            }
        }
        return images;
    }

    /** the decoded contents of all streams of a PDF, such as the text that signature appearances show */
    public static String streamText(byte[] pdf) throws Exception {
        StringBuilder text = new StringBuilder();
        for (PRStream stream : streams(pdf)) {
            // ISO-8859-1 maps each byte to one char, so binary streams do not break the text
            // search.
            text.append(new String(PdfReader.getStreamBytes(stream), StandardCharsets.ISO_8859_1));
        }
        return text.toString();
    }

    /** the number of revisions a PDF's bytes hold: the original and each appended update */
    public static int revisions(byte[] pdf) {
        // The -1 keeps the trailing empty part: "a%%EOFb%%EOF" splits into "a", "b" and "", 3
        // parts, so 2 revisions.
        return new String(pdf, StandardCharsets.ISO_8859_1).split("%%EOF", -1).length - 1;
    }

    /** addSignatureField inputs: a field of that name on that page of the PDF, the result going to out */
    public static Hashtable fieldInputs(byte[] pdf, String fieldName, int page, OutputStream out) {
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(pdf));
        input.put(SignatureConstants.OUTPUT_PDF_STREAM, out);
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, fieldName);
        input.put(SignatureConstants.PAGE_NUMBER, page);
        // The box from (50, 50) to (250, 150) is 200 by 100, the same as SIG_WIDTH and SIG_HEIGHT
        // in signInputs.
        input.put(SignatureConstants.X_LEFT_BOTTOM, 50);
        input.put(SignatureConstants.Y_LEFT_BOTTOM_POSITION, 50);
        input.put(SignatureConstants.X_RIGHT_TOP, 250);
        input.put(SignatureConstants.Y_RIGHT_TOP, 150);
        return input;
    }

    /** the PDF with an empty signature field of that name added on page 1 */
    public static byte[] withField(byte[] pdf, String fieldName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Response response = new PdfSignAndVerify().addSignatureField(fieldInputs(pdf, fieldName, 1, out));
        // Any other error code throws with the response's message, so a test fails while building
        // its PDF.
        if (response.getError() != 14) {
            throw new IllegalStateException(response.getMessage());
        }
        return out.toByteArray();
    }

    /** signing inputs for the PDF with this PKCS#12 file */
    public Hashtable signInputs(byte[] pdf, ByteArrayOutputStream out) {
        Hashtable input = new Hashtable();
        // Each call makes new input streams, because a stream read by one signing is at its end
        // afterwards.
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(pdf));
        input.put(SignatureConstants.OUTPUT_PDF_STREAM, out);
        input.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(pkcs12));
        input.put(SignatureConstants.CERTIFICATE_PASSWORD, PASSWORD);
        // Width and height go in as strings; a non-number fails the signing.
        input.put(SignatureConstants.SIG_WIDTH, "200");
        input.put(SignatureConstants.SIG_HEIGHT, "100");
        return input;
    }

    /** the PDF signed with this PKCS#12 file on the given fields */
    public byte[] sign(byte[] pdf, String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hashtable input = signInputs(pdf, out);
        // The field names go in as an ArrayList, not the fixed-size list Arrays.asList returns.
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, new ArrayList(Arrays.asList(fields)));
        Response response = new PdfSignAndVerify().signPdf(input);
        if (response.getError() != 4) {
            throw new IllegalStateException(response.getMessage());
        }
        return out.toByteArray();
    }

    /** the VerificationDetails of a signed PDF, with the Response's message when there are none */
    public static List verify(byte[] pdf) {
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(pdf));
        List details = new ArrayList();
        Response response = new PdfSignAndVerify().verifySignedPdf(input, details);
        // With no details, the Response's message is thrown so the cause shows.
        if (details.isEmpty()) {
            throw new IllegalStateException(response.getMessage());
        }
        return details;
    }
}
