/*
 * Makes CMS SignedData in two passes over one instance, with the RSA signing done elsewhere.
 * Callers first register signers and optionally a certificate store. The first pass runs the
 * BouncyCastle generator with empty signatures only to capture the DER signed attributes written
 * for each signer. The second pass runs the generator again with the signatures made over those
 * bytes. Both passes reuse one fixed signing-time attribute, so the two passes write the same
 * signed attributes.
 */
package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Builds CMS SignedData whose signature values are made elsewhere: the private key never reaches this class.
 * generateSignatures() returns, for each signer, the DER-encoded signed attributes that the key holder signs;
 * generateSignedData() puts the signatures made over them into the SignerInfos. Both calls of one instance
 * carry the same signed attributes, signing time included.
 */
public class CmsSigner {

    /**
     * This list and digestOids are parallel: index i pairs a signer certificate with its digest
     * OID and with signatures[i].
     */
    private final List signerCertificates = new ArrayList();
    private final List digestOids = new ArrayList();
    /**
     * When it stays null, the SignedData carries no certificates.
     */
    private JcaCertStore certificates = null;
    /**
     * Built once when the instance is created. Reusing it in both passes keeps the signing time
     * unchanged between them; a fresh Date in the second pass would change the attributes the
     * signature covers.
     */
    private final AttributeTable signingTime = new AttributeTable(
            new DERSet(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())))));

    /**
     * The order of addSigner calls sets each signer's index, and the same order must be used for
     * the signatures array.
     */
    public void addSigner(X509Certificate signerCertificate, String digestOid) {
        signerCertificates.add(signerCertificate);
        digestOids.add(digestOid);
    }

    public void addCertificates(JcaCertStore certStore) {
        this.certificates = certStore;
    }

    /**
     * @return for each signer, the DER-encoded signed attributes to be signed
     */
    public byte[][] generateSignatures(CMSProcessableByteArray content, boolean encapsulate, String provider) throws Exception {
        ExternalSigner[] signers = new ExternalSigner[signerCertificates.size()];
        // Zero-length signatures are enough here, because only the attribute bytes written during
        // generation are kept; the SignedData built in this pass is discarded.
        generate(content, encapsulate, provider, new byte[signers.length][0], signers);
        byte[][] signedAttributes = new byte[signers.length][];
        for (int i = 0; i < signers.length; i++) {
            // Holds what BouncyCastle wrote to that signer's output stream while building its
            // SignerInfo, namely the DER-encoded signed attributes.
            signedAttributes[i] = signers[i].signedAttributes.toByteArray();
        }
        return signedAttributes;
    }

    /**
     * @param signatures for each signer, the signature made over what generateSignatures() returned
     */
    public CMSSignedData generateSignedData(CMSProcessableByteArray content, boolean encapsulate, String provider,
            byte[][] signatures) throws Exception {
        // The signer count comes from signatures.length. More entries than added signers make
        // get(i) throw IndexOutOfBoundsException, and fewer entries leave the remaining signers
        // out.
        return generate(content, encapsulate, provider, signatures, new ExternalSigner[signatures.length]);
    }

    private CMSSignedData generate(CMSProcessableByteArray content, boolean encapsulate, String provider,
            byte[][] signatures, ExternalSigner[] signers) throws Exception {
        // Runs on every call; Security.addProvider does not install a provider that is already
        // present.
        Security.addProvider(new BouncyCastleProvider());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // Digests are computed with the named provider, and the signed-attribute generator uses
        // the fixed signingTime table instead of the current time.
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(provider).build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signingTime));
        for (int i = 0; i < signers.length; i++) {
            // The digest name from the OID gets "WITHRSA" appended; the SHA-256 OID, for example,
            // gives "SHA256WITHRSA". Only RSA algorithm identifiers are produced.
            AlgorithmIdentifier algorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(
                    PdfPKCS7.getDigest((String) digestOids.get(i)) + "WITHRSA");
            // Storing the signer into the caller's array is what lets generateSignatures read the
            // captured attributes afterwards.
            signers[i] = new ExternalSigner(algorithm, signatures[i]);
            generator.addSignerInfoGenerator(builder.build(signers[i], (X509Certificate) signerCertificates.get(i)));
        }
        if (certificates != null) {
            generator.addCertificates(certificates);
        }
        // With encapsulate true, the content is embedded in the SignedData; with false, it is
        // detached.
        return generator.generate(content, encapsulate);
    }

    /**
     * Collects the signed attributes that BouncyCastle writes to be signed, and answers a signature given beforehand.
     */
    private static class ExternalSigner implements ContentSigner {
        private final AlgorithmIdentifier algorithm;
        private final byte[] signature;
        /**
         * Each ExternalSigner is created fresh in generate, so this stream holds the bytes of one
         * signer from one pass only.
         */
        private final ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();

        ExternalSigner(AlgorithmIdentifier algorithm, byte[] signature) {
            this.algorithm = algorithm;
            this.signature = signature;
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return algorithm;
        }

        public OutputStream getOutputStream() {
            return signedAttributes;
        }

        /**
         * Returns the stored bytes unchanged, without signing anything written to the stream.
         */
        public byte[] getSignature() {
            return signature;
        }
    }
}
