/*
 * Tests two ways of signing with a key kept outside the library. In the first, computePdfHash
 * reserves a field and returns the hash to sign in a Hashtable; updatePdfWithSignature then embeds
 * a PKCS#7 made elsewhere. That Hashtable carries the state between the two calls. In the second,
 * signPdfToObject returns a byte[][]: element 0 is signed with a PKCS#12 file through CryptoUtil,
 * and element 1, together with the signatures, goes to SignatureBuilder to give the signed PDF.
 * The call order SignatureBase requires is checked too, as is serialising a half-built builder
 * between its two halves.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalSigningTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test object for each test method, so each test gets its own instance.
     */
    private final PdfSignAndVerify api = new PdfSignAndVerify();

    /**
     * Static and filled once in makeCaCertificates. The seven certificates are made independently
     * of each other, so they make the chain long but do not form an issuer path.
     */
    private static List caCertificates = new ArrayList();

    @BeforeClass
    public static void makeCaCertificates() throws Exception {
        // Counts 1 to 7 give the seven CA certificates that the note at longChain relies on.
        for (int i = 1; i <= 7; i++) {
            caCertificates.add(new TestMaterial("CA " + i).certificate);
        }
    }

    /** the signer's certificate and seven CA certificates: more than 5000 bytes */
    private static Certificate[] longChain(TestMaterial signer) {
        // A copy, so that add(0, ...) below leaves the shared static list unchanged.
        List chain = new ArrayList(caCertificates);
        // The signer goes first, as a chain starts with the end-entity certificate.
        chain.add(0, signer.certificate);
        return (Certificate[]) chain.toArray(new Certificate[0]);
    }

    /** computePdfHash on a new field, with the chain if one is given; the Hashtable that updatePdfWithSignature takes, the signed PDF going to out */
    private Hashtable computeHash(TestMaterial signer, ByteArrayOutputStream out, Certificate... chain) throws Exception {
        // A one-page PDF with a new field "External" on page 1, written to out.
        Hashtable input = TestMaterial.fieldInputs(TestMaterial.pdf(1), "External", 1, out);
        // Only the public certificate is supplied here; the private key is used later, outside the
        // API, in pkcs7.
        input.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(signer.certificate.getEncoded()));
        // The chain is optional. When none is passed, the CERTIFICATE_CHAIN key is left out
        // entirely rather than set to an empty list.
        if (chain.length > 0) {
            input.put(SignatureConstants.CERTIFICATE_CHAIN, Arrays.asList(chain));
        }
        Hashtable signReturn = new Hashtable();
        // computePdfHash fills signReturn. The same Hashtable is later passed whole to
        // updatePdfWithSignature, so it must keep its HASH and the "PdfSignatureAppearance" entry
        // between the two calls.
        Response response = api.computePdfHash(input, signReturn);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());
        return signReturn;
    }

    /** what the external signer returns: a PKCS#7 SignedData over the SHA-1 hash (adbe.pkcs7.sha1), with its long chain */
    private static byte[] pkcs7(TestMaterial signer, byte[] hash) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The hash bytes are the signed content. The true flag in generate embeds them, so the
        // PKCS#7 carries the very bytes it signs, as the adbe.pkcs7.sha1 form expects.
        generator.addSigner(signer.keyPair.getPrivate(), signer.certificate, CMSSignedDataGenerator.DIGEST_SHA1);
        // Adding the long chain makes the PKCS#7 large, so it must still fit the space
        // computePdfHash reserved.
        generator.addCertificates(new JcaCertStore(Arrays.asList(longChain(signer))));
        return generator.generate(new CMSProcessableByteArray(hash), true, "BC").getEncoded();
    }

    private static VerificationDetails onlySignature(byte[] pdf) {
        // verify returns one entry for each signature, so exactly one is expected here.
        List details = TestMaterial.verify(pdf);
        assertEquals(1, details.size());
        VerificationDetails signature = (VerificationDetails) details.get(0);
        assertEquals("Content not altered", signature.getIntegrityMessage());
        return signature;
    }

    @Test
    public void updatesPdfWithExternalSignatureOverComputedHash() throws Exception {
        TestMaterial signer = new TestMaterial("External Signer");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hashtable signReturn = computeHash(signer, out);

        // The external step signs exactly the HASH bytes that computePdfHash returned.
        signReturn.put(SignatureConstants.INPUT_SIGNATURE_STREAM,
                new ByteArrayInputStream(pkcs7(signer, (byte[]) signReturn.get(SignatureConstants.HASH))));
        Response response = api.updatePdfWithSignature(signReturn);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());

        byte[] pdf = out.toByteArray();
        assertEquals("External", onlySignature(pdf).getSignatureFieldName());
        // the adbe.pkcs7.sha1 sub-filter asks for the SHA-1 digest of the signed byte range
        PdfArray range = new PdfReader(pdf).getAcroFields().getSignatureDictionary("External").getAsArray(PdfName.BYTERANGE);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // i steps by 2, so each pass digests one offset and length pair in order.
        for (int i = 0; i < range.size(); i += 2) {
            sha1.update(pdf, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
        }
        // The hash computed before any signature existed must equal the SHA-1 of the signed ranges
        // of the finished file.
        assertArrayEquals(sha1.digest(), (byte[]) signReturn.get(SignatureConstants.HASH));
    }

    @Test
    public void computesHashWithTheChainGivenForAnIssuedCertificate() throws Exception {
        TestMaterial ca = new TestMaterial("Issuing CA");
        // The two-argument constructor has the CA issue the signer's certificate. The DN is given
        // with its parts in reverse order.
        TestMaterial signer = new TestMaterial("C=IN, O=Test Org, CN=Issued Signer", ca);
        // Only the CA certificate is passed as the chain; the signer's own certificate comes from
        // CERTIFICATE_FILE.
        Hashtable signReturn = computeHash(signer, new ByteArrayOutputStream(), ca.certificate);
        // The appearance kept under the literal key must hold the signer's certificate first, then
        // the given chain.
        assertArrayEquals(new Certificate[] { signer.certificate, ca.certificate },
                ((PdfSignatureAppearance) signReturn.get("PdfSignatureAppearance")).getCertChain());
    }

    @Test
    public void refusesExternalSignatureOfAnotherCertificate() throws Exception {
        // The hash is computed for one signer, but the PKCS#7 below is made with another key pair
        // and certificate.
        Hashtable signReturn = computeHash(new TestMaterial("External Signer"), new ByteArrayOutputStream());

        signReturn.put(SignatureConstants.INPUT_SIGNATURE_STREAM, new ByteArrayInputStream(
                pkcs7(new TestMaterial("Somebody Else"), (byte[]) signReturn.get(SignatureConstants.HASH))));
        Response response = api.updatePdfWithSignature(signReturn);
        // The mismatch is reported as UPDATE_PDF_WITH_SIGNATURE_FAILURE with a message containing
        // "does not match", not as an exception.
        assertEquals(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue(), response.getError());
        assertTrue(response.getMessage(), response.getMessage().contains("does not match"));
    }

    /**
     * A new stream on each call, because a consumed stream cannot be read again by a second
     * request.
     */
    private static Hashtable pfx(TestMaterial signer) {
        Hashtable pfx = new Hashtable();
        pfx.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(signer.pkcs12));
        pfx.put(SignatureConstants.CERTIFICATE_PASSWORD, TestMaterial.PASSWORD);
        return pfx;
    }

    /** signPdfToObject inputs: the listed fields of the PDF with that chain */
    private static Hashtable prepareInputs(byte[] pdf, Certificate[] chain, String... fields) {
        Hashtable input = new Hashtable();
        input.put(SignatureConstants.INPUT_PDF_STREAM, new ByteArrayInputStream(pdf));
        // CHAIN takes an array, whereas CERTIFICATE_CHAIN in computeHash takes a list.
        input.put(SignatureConstants.CHAIN, chain);
        input.put(SignatureConstants.SIGNATURE_FIELD_NAME, new ArrayList(Arrays.asList(fields)));
        // Width and height are passed as strings; a non-numeric height is refused later in this
        // class.
        input.put(SignatureConstants.SIG_WIDTH, "200");
        input.put(SignatureConstants.SIG_HEIGHT, "100");
        return input;
    }

    /** signPdfToObject on the listed fields of the PDF with that chain */
    private Object prepare(byte[] pdf, Certificate[] chain, String... fields) {
        return api.signPdfToObject(prepareInputs(pdf, chain, fields));
    }

    /** the signer's side: signs the prepared hash with the PKCS#12 file and builds the signed PDF */
    private byte[] complete(TestMaterial signer, byte[][] prepared) throws Exception {
        List certificate = new ArrayList();
        // On success the list holds the path of a file copy of the PKCS#12 at index 0 and its
        // password at index 1.
        Response response = api.prepareCertificate(pfx(signer), certificate);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());
        // Only prepared[0] is signed, as the single hash; one signature comes back for each hash
        // given.
        byte[][] signatures = CryptoUtil.signAllWithPkcs12((String) certificate.get(0), (String) certificate.get(1),
                new byte[][] { prepared[0] });
        // prepared[1] is the prepared PDF, and the builder puts the signatures into it to give the
        // final signed bytes.
        return new SignatureBuilder(prepared[1], signatures).getSignature();
    }

    @Test
    public void refusesCertificateWithoutPasswordOrOutputListAndLeavesNoCopy() throws Exception {
        TestMaterial signer = new TestMaterial("Remote Signer");
        // Counts the files in the system temp folder whose names start with FSPRO. The count is
        // equal before and after the refused calls, so neither refusal left a copy of the
        // certificate behind.
        File tempFolder = new File(System.getProperty("java.io.tmpdir"));
        int copies = tempFolder.list((folder, name) -> name.startsWith("FSPRO")).length;
        Hashtable noPassword = pfx(signer);
        noPassword.remove(SignatureConstants.CERTIFICATE_PASSWORD);
        // A missing password key gives INPUT_PARAMETERS_NOTSPECIFIED, whereas a null output list
        // below gives INPUT_PARAMETERS_INCORRECT.
        assertEquals(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue(), api.prepareCertificate(noPassword, new ArrayList()).getError());
        assertEquals(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue(), api.prepareCertificate(pfx(signer), null).getError());
        assertEquals(copies, tempFolder.list((folder, name) -> name.startsWith("FSPRO")).length);
    }

    @Test
    public void replacesSubarrayOnWholeBytesOnly() {
        // "12" first shows at an odd offset of the hex text 012312, across the bytes 01 and 23
        assertArrayEquals(new byte[] { 0x01, 0x23, (byte) 0xff },
                CryptoUtil.replaceSubarray(new byte[] { 0x01, 0x23, 0x12 }, new byte[] { 0x12 }, new byte[] { (byte) 0xff }));
    }

    @Test
    public void signsPreparedPdfOnTheSignerSideAndBuildsTheSignature() throws Exception {
        TestMaterial signer = new TestMaterial("Remote Signer");
        // The chain is read from the same PKCS#12 that signs later, so the certificate in the
        // prepared PDF matches the key.
        Certificate[] chain = api.fetchChainFromPfx(pfx(signer));
        // withField adds an unsigned field "Remote", which is the one field named for
        // signPdfToObject.
        byte[][] prepared = (byte[][]) prepare(TestMaterial.withField(TestMaterial.pdf(1), "Remote"), chain, "Remote");

        onlySignature(complete(signer, prepared));
    }

    @Test
    public void preparesEachListedFieldAndLongChainsAndRefusesFailedFormOrBadDimensions() throws Exception {
        TestMaterial signer = new TestMaterial("Remote Signer");
        Certificate[] chain = new Certificate[] { signer.certificate };
        byte[] pdf = TestMaterial.withField(TestMaterial.withField(TestMaterial.pdf(1), "One"), "Two");
        // Both fields are listed in one call, and prepared[1] shows both in order as fields that
        // already carry a signature dictionary.
        byte[][] prepared = (byte[][]) prepare(pdf, chain, "One", "Two");
        assertEquals(Arrays.asList("One", "Two"), new PdfReader(prepared[1]).getAcroFields().getSignatureNames());

        // The same prepare and complete flow with the long chain must still give one signature
        // with unaltered content.
        onlySignature(complete(signer, (byte[][]) prepare(TestMaterial.withField(TestMaterial.pdf(1), "Remote"), longChain(signer), "Remote")));

        // a dynamic PDF whose form values name no field of the form
        Hashtable input = prepareInputs(TestMaterial.withField(TestMaterial.pdf(1), "Remote"), chain, "Remote");
        // A dynamic PDF whose form values name a field the form lacks makes signPdfToObject return
        // null instead of a result.
        input.put(SignatureConstants.PDF_TYPE, SignatureConstants.DYNAMIC_PDF);
        Hashtable values = new Hashtable();
        values.put("Name", "Asha");
        input.put(SignatureConstants.HTML_FIELD_VALUES, values);
        assertNull(api.signPdfToObject(input));

        input = prepareInputs(TestMaterial.withField(TestMaterial.pdf(1), "Remote"), chain, "Remote");
        // A non-numeric height also gives null; signPdfToObject reports every failure this way,
        // not with a Response.
        input.put(SignatureConstants.SIG_HEIGHT, "tall");
        assertNull(api.signPdfToObject(input));
    }

    @Test(expected = IllegalStateException.class)
    public void refusesDataHashesWithoutSigningDate() throws Exception {
        // Content and chain are set but no signing date, so getDataHashes must throw
        // IllegalStateException.
        SignatureBase builder = new SignatureBuilder();
        builder.setContent(TestMaterial.pdf(1));
        builder.setCertificateChain(new Certificate[] { new TestMaterial("Undated Signer").certificate });
        builder.getDataHashes();
    }

    @Test(expected = IllegalStateException.class)
    public void refusesSignatureBeforeDataHashes() {
        SignatureBase builder = new SignatureBuilder();
        // No data hashes were computed, so the sequence must end in IllegalStateException rather
        // than in a signature.
        builder.addSignature(new byte[][] { new byte[256] }, "SHA256");
        builder.getSignature();
    }

    @Test
    public void buildsSignatureThroughSignatureBaseAcrossSerialization() throws Exception {
        TestMaterial signer = new TestMaterial("Builder Signer");
        SignatureBase builder = new SignatureBuilder();
        builder.setContent(TestMaterial.pdf(1));
        // The signing date must be set before getDataHashes, or the call throws as in
        // refusesDataHashesWithoutSigningDate.
        builder.setSigningDate(new Date());
        builder.setReason("Reviewed");
        builder.setLocation("Pune");
        builder.setCertificateChain(longChain(signer));
        builder.setSignerName("Builder Signer");
        // The hashes are fixed here, and the same array is later signed and handed to the restored
        // builder.
        byte[][] dataHashes = builder.getDataHashes();

        String state = new File(folder.getRoot(), "pending.ser").getPath();
        // The pending builder is written to disk and read back as a new object, so all state
        // needed to finish must survive serialisation.
        CryptoUtil.writeObjectToFile(state, builder);
        SignatureBase pending = (SignatureBase) CryptoUtil.readObjectFromFile(state);
        File p12 = folder.newFile("signer.p12");
        CryptoUtil.writeFileBytes(p12.getPath(), signer.pkcs12);
        // "SHA256" names the digest the signatures were made with; the signatures follow the order
        // of dataHashes.
        pending.addSignature(CryptoUtil.signAllWithPkcs12(p12.getPath(), TestMaterial.PASSWORD, dataHashes), "SHA256");
        // signing again leaves no more files open than before (Linux)
        int openFiles = new File("/proc/self/fd").list().length;
        // The signatures from this second call are thrown away; only the descriptor count before
        // and after matters.
        CryptoUtil.signAllWithPkcs12(p12.getPath(), TestMaterial.PASSWORD, dataHashes);
        assertEquals(openFiles, new File("/proc/self/fd").list().length);

        // Reason and location, set before serialisation, must come back from the restored
        // builder's signed PDF.
        VerificationDetails signature = onlySignature(pending.getSignature());
        assertEquals("Reviewed", signature.getReason());
        assertEquals("Pune", signature.getLocation());
    }
}
