package com.tcs.pdfsigner.signer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Retrieves the issuer certificates that follow the signer's in a certificate chain.
 */
public class CertificateChainRetriever {

    /**
     * @return the certificates of the file named by the system property certificate.chain,
     * or null when it is not set or can't be read
     */
    public Certificate[] retrieveChain() {
        String chainFile = System.getProperty("certificate.chain");
        if (chainFile == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(chainFile)) {
            return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new Certificate[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
