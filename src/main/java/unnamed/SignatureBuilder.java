package unnamed;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * Builds a signed PDF in two stages: getDataHashes reserves a hex Contents gap, fills it with a
 * CMS structure holding a marker placeholder, and keeps the result; getSignature then replaces
 * that marker's hex form with keyParts[0].
 */
public class SignatureBuilder extends SignatureBase{
	private static final long serialVersionUID = 7029693433623872286L;

	/**
	 * TYPE_PKCS7 placeholders get half the requested length in bytes; TYPE_PDF placeholders get
	 * the full length.
	 */
	private static final transient int TYPE_PKCS7 = 1;
	private static final transient int TYPE_PDF = 2;

	private transient Date signDate = null;
	private transient String reason = null; 
	private transient String location = null;
	private transient Certificate[] certChain = null;
	private transient	String contact = null;

	private transient byte[] pkcs7Bytes = null;

	private transient byte[][] keyParts = null;
	/**
	 * Of the instance fields, only signedPdf is not marked transient.
	 */
	private byte[] signedPdf = null;

	/**
	 * Bytes reserved for the CMS structure; it becomes 100002 characters in the file (50000 * 2
	 * hex digits plus '<' and '>').
	 */
	private transient int contentsSize = 50000;          //for pdf objects
	private transient int placeholderLength = 0;          //for pdf objects

	private transient byte[] inputPdf = null;

	/**
	 * Lets getSignature run on an already built PDF without calling getDataHashes first.
	 */
	public SignatureBuilder(byte[] signedPdf, byte[][] keyParts) {
		this.signedPdf = signedPdf;
		this.keyParts = keyParts;
	}

	public SignatureBuilder() {
		super();
	}

	@Override
	public void setContent(byte[] inputPdf) {
		this.inputPdf = inputPdf;
	}

	@Override
	public void setSigningDate( Date signDate )
	{
		this.signDate = signDate;
	}

	@Override
	public void setReason( String reason )
	{
		this.reason = reason;
	}

	@Override
	public void setCertificateChain( Certificate[] certChain )
	{
		this.certChain = certChain;
	}

	@Override
	public void addSignature(byte[][] keyParts, String signatureType){
		this.keyParts = keyParts;
	}

	@Override
	public void setSignerName( String contact )
	{
		this.contact = contact;
	}

	@Override
	public void setLocation( String location )
	{
		this.location = location;
	}

	/**
	 * Returns the signed PDF bytes.
	 */
	@Override
	public byte[] getDigest() {
		// Stays null until getDataHashes completes, unless the two-argument constructor supplied
		// it.
		return signedPdf;
	}

	@Override
	public byte[][] getDataHashes(){
		PdfReader reader = null;
		PdfStamper stamper= null;
		HashMap exc = null;
		PdfSignature dic = null;
		CmsSigner pkcsSigner = null;
		byte[][] signedByteParts = null;

		try{

			// Needs inputPdf, signDate and a certChain whose first entry is an X509Certificate;
			// any failure ends in IllegalStateException.
			reader = new PdfReader( inputPdf );
			
			//Get signature fields from the PDF, if signature fields exist
			AcroFields af = reader.getAcroFields();
			ArrayList names = af.getSignatureNames();

			//now create the OutputStream and PdfStamper (to write later to the outputstream)
			//stamp the PDF and create a Placeholder for signature
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			//without existing signatures a plain stamper is used, otherwise the stamper appends
			Rectangle last = null;
			// Append mode is used only when the PDF already holds signatures, so their signed byte
			// ranges stay unchanged.
			if (names.size()==0) {
				stamper = PdfStamper.createSignature( reader, os, '\0' );
				//now create the position of the signature rectangle
				last = new Rectangle( 100, 100, 300, 200);
				
			}
			else {
				stamper= PdfStamper.createSignature( reader, os, '\0', null, true);
				//now create the position of the signature rectangle
				last= new Rectangle(450,100,300,200);
			}


			//place the visible signature on page 1
			PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
			appearance.setVisibleSignature( last, 1, null ); //set the signature rectangle position
			
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(signDate);
			appearance.setSignDate( cal ); 

			// No private key is given here; the chain only feeds the appearance, and signing
			// happens in signCms.
			appearance.setCrypto( null, certChain, null, null );

			appearance.setReason( reason );
			appearance.setLocation( location );

			//add signature dictionary to the PDF (without contents and type of filter)
			dic = new PdfSignature( PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED );
			dic.setDate( new PdfDate( appearance.getSignDate() ) );
			// The signer name is the CN of certChain[0]; an empty chain throws here.
			dic.setName( PdfPKCS7.getSubjectFields( (X509Certificate) certChain[0]).getField("CN") );
			if (appearance.getReason() != null)
				dic.setReason( appearance.getReason() );
			if (appearance.getLocation() != null)
				dic.setLocation( appearance.getLocation() );

			//set dictionary to signature appearance
			appearance.setCryptoDictionary(dic);

			int csize = (contentsSize * 2) + 2; //hex pairs and 2 byte for <> symbols            
		
			//Prepare exclusion dictionary with initial size for the signature fields
			exc = new HashMap();
			// The reserved space must equal the Contents written at close: a 50000-byte
			// placeholder in hex gives 100000 digits plus 2 delimiters = 100002.
			exc.put( PdfName.CONTENTS, new Integer( csize ) );

			//preClose the signature dictionary with exclusion dictionary
			appearance.preClose(exc);

			// The bytes written here are what signCms signs.
			SignatureRangeWriter srw = new SignatureRangeWriter( appearance );
			ByteArrayOutputStream rbArr = new ByteArrayOutputStream();
			srw.write( rbArr );
			rbArr.close();


			// Must run before the placeholder is built, because signCms sets pkcs7Bytes; the null
			// pkcsSigner passed in is replaced inside.
			signedByteParts = signCms( pkcsSigner, rbArr.toByteArray() );

			// 100000 here makes buildPlaceholder return 50000 bytes, which hex writing doubles
			// back to 100000.
			placeholderLength = contentsSize * 2;             // *2 because everything will 
			// be converted to hex pairs.
			
			byte placeholder[] = buildPlaceholder(placeholderLength,TYPE_PKCS7);
			//now insert the encoded PKCS7 bytes
			System.arraycopy(pkcs7Bytes, 0, placeholder, 0, pkcs7Bytes.length);

			PdfDictionary content = new PdfDictionary();
			// Hex writing is what the doubled sizes above account for.
			content.put( PdfName.CONTENTS, new PdfString(placeholder).setHexWriting(true) );
			appearance.close(content); //outputStream will be written. 
			// Only valid after close, which fills the reserved gap.
			this.signedPdf = os.toByteArray();            
		} 
		catch (Exception ex) {

			throw new IllegalStateException("Data hashes could not be computed: " + ex.getMessage(), ex);
		}
		return signedByteParts;
	}

	private byte[][] signCms( CmsSigner pkcsSigner, byte[] rangeBytes ) throws Exception {

		CMSProcessableByteArray msg = new CMSProcessableByteArray( rangeBytes ); //ByteArray object

		// Any signer passed in is ignored; a new one is created each call.
		pkcsSigner = new CmsSigner();

		pkcsSigner.addSigner((X509Certificate) certChain[0], CMSSignedDataGenerator.DIGEST_SHA256);
		ArrayList certList = new ArrayList();
		for (int i = 0; i < certChain.length; i++) {
			certList.add(certChain[i]);
		}

		JcaCertStore certStore = new JcaCertStore(certList);
		pkcsSigner.addCertificates(certStore);

		//get byte[][] from 'pkcsSigner' object 
		byte[][]  externallySignedByte = pkcsSigner.generateSignatures(
				msg, false, "BC" );

		//create keyparts for pkcs7
		keyParts = new byte[externallySignedByte.length][];
		// Only the first entry is set; others stay null. getSignature later searches for this same
		// 256-byte placeholder, so both places must build it identically.
		keyParts[0] = buildPlaceholder(256 , TYPE_PDF);
		this.pkcs7Bytes=   pkcsSigner
				.generateSignedData( msg, false, "BC", keyParts ).getEncoded();

		//return the externallySignedByte
		return externallySignedByte;
	}

	/**
	 * Returns the signed PDF decrypted with the PDF placeholder and the first key part.
	 * 
	 * @return decrypted byte array 
	 */
	@Override
	public byte[] getSignature() {
		byte[] decryptedByte = null;
		try {
			// The PDF stores Contents as hex, so both the searched placeholder and its replacement
			// are converted with toHex.
			decryptedByte = CryptoUtil.overwriteSubarray(this.signedPdf, CryptoUtil.toHex(
					buildPlaceholder(256, TYPE_PDF)).getBytes(), 
					CryptoUtil.toHex(keyParts[0]).getBytes());
		} catch (Exception ex) {
			throw new IllegalStateException("Signature could not be built: " + ex.getMessage(), ex);
		}
		return decryptedByte;
	}

	private byte[] buildPlaceholder(int placeholderLength, int signatureType) {

		String pkcs7Id="TCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCT";
		String pdfId="TCSLLSCTTCSLLSCTTCSLLSCT";

		byte[] placeholder=null;
		if (signatureType == TYPE_PKCS7) {
			// Half size because hex writing later doubles it; needs at least 160 so the
			// 80-character marker fits.
			placeholder = new byte[placeholderLength / 2];

			for (int i = 0; i < placeholder.length; i++) {
				// Filled with the character '0', not zero bytes, so unused space reads as hex
				// digits.
				placeholder[i] = (byte) ('0');
			}
			
			System.arraycopy(pkcs7Id.getBytes(), 0, placeholder, 0,
					pkcs7Id.getBytes().length);

		}
		else if (signatureType == TYPE_PDF) {
			// With 256 the 24-character marker leaves 232 '0' characters.
			placeholder = new byte[placeholderLength];
			for (int i = 0; i < placeholder.length; i++) {
				placeholder[i] = (byte) ('0');
			}
			System.arraycopy(pdfId.getBytes(), 0, placeholder, 0,
					pdfId.getBytes().length);

		}
		// Null for any type other than the two constants.
		return placeholder;
	}

}
