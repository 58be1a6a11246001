package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalSigningTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PdfSignAndVerify api = new PdfSignAndVerify();

    /** computePdfHash on a new field; the Hashtable that updatePdfWithSignature takes, the signed PDF going to out */
    private Hashtable computeHash(TestMaterial signer, ByteArrayOutputStream out) throws Exception {
        Hashtable input = TestMaterial.fieldInputs(TestMaterial.pdf(1), "External", 1, out);
        input.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(signer.certificate.getEncoded()));
        Hashtable signReturn = new Hashtable();
        Response response = api.computePdfHash(input, signReturn);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());
        return signReturn;
    }

    /** what the external signer returns: a PKCS#7 SignedData over the hash, with its certificate */
    private static byte[] pkcs7(TestMaterial signer, byte[] hash) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSigner(signer.keyPair.getPrivate(), signer.certificate, CMSSignedDataGenerator.DIGEST_SHA256);
        generator.addCertificates(new JcaCertStore(Arrays.asList(signer.certificate)));
        return generator.generate(new CMSProcessableByteArray(hash), true, "BC").getEncoded();
    }

    private static VerificationDetails onlySignature(byte[] pdf) {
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

        signReturn.put(SignatureConstants.INPUT_SIGNATURE_STREAM,
                new ByteArrayInputStream(pkcs7(signer, (byte[]) signReturn.get(SignatureConstants.HASH))));
        Response response = api.updatePdfWithSignature(signReturn);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());

        assertEquals("External", onlySignature(out.toByteArray()).getSignatureFieldName());
    }

    @Test
    public void refusesExternalSignatureOfAnotherCertificate() throws Exception {
        Hashtable signReturn = computeHash(new TestMaterial("External Signer"), new ByteArrayOutputStream());

        signReturn.put(SignatureConstants.INPUT_SIGNATURE_STREAM, new ByteArrayInputStream(
                pkcs7(new TestMaterial("Somebody Else"), (byte[]) signReturn.get(SignatureConstants.HASH))));
        Response response = api.updatePdfWithSignature(signReturn);
        assertEquals(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue(), response.getError());
        assertTrue(response.getMessage(), response.getMessage().contains("does not match"));
    }

    @Test
    public void signsPreparedPdfOnTheSignerSideAndBuildsTheSignature() throws Exception {
        TestMaterial signer = new TestMaterial("Remote Signer");
        Hashtable pfx = new Hashtable();
        pfx.put(SignatureConstants.CERTIFICATE_FILE, new ByteArrayInputStream(signer.pkcs12));
        pfx.put(SignatureConstants.CERTIFICATE_PASSWORD, TestMaterial.PASSWORD);
        Certificate[] chain = api.fetchChainFromPfx(pfx);

        Hashtable input = new Hashtable();
        input.put(SignatureConstants.INPUT_PDF_STREAM,
                new ByteArrayInputStream(TestMaterial.withField(TestMaterial.pdf(1), "Remote")));
        input.put(SignatureConstants.CHAIN, chain);
        input.put(SignatureConstants.SIG_WIDTH, "200");
        input.put(SignatureConstants.SIG_HEIGHT, "100");
        byte[][] prepared = (byte[][]) api.signPdfToObject(input);

        List certificate = new ArrayList();
        Response response = api.prepareCertificate(pfx, certificate);
        assertEquals(response.getMessage(), SSFErrors.SUCCESS.intValue(), response.getError());
        byte[][] signatures = CryptoUtil.signAllWithPkcs12((String) certificate.get(0), (String) certificate.get(1),
                new byte[][] { prepared[0] });

        onlySignature(new SignatureBuilder(prepared[1], signatures).getSignature());
    }

    @Test
    public void buildsSignatureThroughSignatureBaseAcrossSerialization() throws Exception {
        TestMaterial signer = new TestMaterial("Builder Signer");
        SignatureBase builder = new SignatureBuilder();
        builder.setContent(TestMaterial.pdf(1));
        builder.setSigningDate(new Date());
        builder.setReason("Reviewed");
        builder.setLocation("Pune");
        builder.setCertificateChain(new Certificate[] { signer.certificate });
        builder.setSignerName("Builder Signer");
        byte[][] dataHashes = builder.getDataHashes();

        String state = new File(folder.getRoot(), "pending.ser").getPath();
        CryptoUtil.writeObjectToFile(state, builder);
        SignatureBase pending = (SignatureBase) CryptoUtil.readObjectFromFile(state);
        File p12 = folder.newFile("signer.p12");
        CryptoUtil.writeFileBytes(p12.getPath(), signer.pkcs12);
        pending.addSignature(CryptoUtil.signAllWithPkcs12(p12.getPath(), TestMaterial.PASSWORD, dataHashes), "SHA256");

        VerificationDetails signature = onlySignature(pending.getSignature());
        assertEquals("Reviewed", signature.getReason());
        assertEquals("Pune", signature.getLocation());
    }
}
