package com.tcs.formsignerpro;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Base64;

/**
 * Encoding and certificate helpers of the signing API.
 */
public class Utilities {

    public static byte[] Base64Encode(byte[] data) {
        return Base64.encode(data);
    }

    /**
     * @param base64SignedData a CMS/PKCS#7 SignedData in base64
     * @return the certificate of its first signer, or null when it can't be read
     */
    public static X509Certificate getCertificateFromSignedData(String base64SignedData) {
        try {
            CMSSignedData signedData = new CMSSignedData(Base64.decode(base64SignedData));
            SignerInformation signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates()
                    .getMatches(signer.getSID()).iterator().next();
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param dn a distinguished name such as "CN=Signer, O=Org, C=IN"
     * @return the value of its CN, or null when it has none
     */
    public static String getCN(String dn) {
        try {
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (Exception e) {
            // not a DN
        }
        return null;
    }
}
