/*
 * Declares, with no implementation, a Serializable signature contract: setters for content bytes,
 * signing date, reason, location, signer name and certificate chain. It also declares
 * getDataHashes and addSignature, both shaped as byte[][], plus a hash-algorithm name,
 * getSignature and getDigest.
 */
package unnamed;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Base Signature Class
 *
 */
public abstract class SignatureBase implements Serializable{

	public abstract void setContent(byte[] inputPdf);

	public abstract void setSigningDate(Date date);

	public abstract void setReason(String signatureReason);

	public abstract void setLocation(String signatureLocation);

	public abstract void setCertificateChain(Certificate certChain[]);

	public abstract byte[][] getDataHashes();

	public abstract void addSignature(byte[][] signatures,String hashAlgorithm);

	public abstract byte[] getSignature();

	public abstract byte[] getDigest();

	public abstract void setSignerName(String signerName);
}
