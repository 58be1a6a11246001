/*
 * Holds shared constants only: integer codes 0 to 12 and message strings. The messages cover
 * signing, verifying and parsing signed PDFs and PKCS#7 signatures, filling form and HTML field
 * values, adding images and signature fields, and certificate-store errors. Fields in an interface
 * are implicitly public, static and final, so they can be read as SignerMessages.name or inherited
 * by implementing the interface. Nothing here is computed.
 */
package unnamed;

/**
 * interface that captures all messages
 *
 */
public interface SignerMessages {

	public static final int codeTwo = 2;

	public static final int codeThree = 3;

	public static final int codeFour = 4;

	public static final int codeFive = 5;

	public static final int codeSix = 6;

	public static final int codeSeven = 7;

	public static final int codeEight = 8;

	public static final int codeNine = 9;

	public static final int codeTen = 10;

	public static final int codeEleven = 11;

	public static final int codeTwelve = 12;

	/**
	 * Has the same value as codeTwo, so the two compare equal and cannot both be case labels in
	 * one switch.
	 */
	public static final int codeTwoAlt = 2;

	public static final int codeOne = 1;

	public static final int codeZero = 0;

	// File with certificates required.
	public static final String certificateFilePathMissing = "Certificate File path is not specified.";

	// HTML values should be in a hashTable
	public static final String htmlValuesNotHashtable = "HTML field values should be present in a Hashtable.";

	// generic message
	public static final String checkHashtableParam = "Check the hashtable parameter.";

	/**
	 * Lowercase and includes the leading dot.
	 */
	public static final String pdfExtension = ".pdf";

	public static final String noSignatureFieldsInPdf = "Signature fields are not present in the PDF file.";

	public static final String signatureFieldNameMissing = "Signature field name is not specified.";

	/**
	 * Suffix constants start with a space so a name can go in front: "Sig1" + fieldNotInPdfSuffix
	 * reads "Sig1 is not present in the PDF file."
	 */
	public static final String fieldNotInPdfSuffix = " is not present in the PDF file.";

	/**
	 * Ends with a space so a detail message can be appended directly.
	 */
	public static final String signFailedPrefix = "Failed to sign the PDF file. ";

	public static final String populateSuccess = "Successfully populated the file.";

	public static final String populateFailed = "Failed to populate the file.";

	public static final String valueNotValidSuffix = " is not valid.";

	public static final String signingSuccess = "Signing of PDF is successful.";

	public static final String signingFailed = "Signing of PDF failed.";

	public static final String signatureFieldTypeList = "Signature field should be of type 'List'";

	public static final String signatureFieldsNotInList = "Signature fields are not present in the list";

	/**
	 * Like the other suffixes, inputStreamTypeError and outputStreamTypeError begin with a space
	 * to follow a parameter name.
	 */
	public static final String inputStreamTypeError = " should be of type 'InputStream'.";

	public static final String outputStreamTypeError = " should be of type 'OutputStream'.";

	public static final String valueEmptySuffix = " is empty.";

	/**
	 * Ends with a space so a name can follow; checkPrefix + "password" reads "Check the password".
	 */
	public static final String checkPrefix = "Check the ";

	public static final String tempFileCreationFailed = "Temporary file creation failed.";

	/**
	 * Ends with a dash and no space, so appended text follows the dash directly;
	 * getSignatureFieldsFailed and addImageFailed end the same way.
	 */
	public static final String fileHandleCloseFailed = "File handle could not be closed -";

	public static final String signatureIsSet = "Signature is set.";

	public static final String pdfTypeCheck = "Please check the values of PDF_TYPE.";

	public static final String inputNotSignedPdf = "Input stream does not point to signed PDF.";

	public static final String invalidInputPdfStream = "Invalid input PDF stream.";

	public static final String macVerifyFailed = "Unable to verify MAC.";

	public static final String certificatePasswordCheck = "Check the password of the certificate.";

	public static final String signRequestReceived = "Recieved a request to sign a PDF document.";

	public static final String verifyRequestReceived = "Recieved a request to verify a signed PDF document.";

	public static final String pkcs7SignRequest = "Recieved a request to sign a document using PKCS#7 signatures.";

	public static final String pkcs7VerifyRequest = "Recieved a request to verify a PKCS#7 siganture.";

	public static final String parseSignedPdfRequest = "Recieved a request to parse a signed PDF.";

	public static final String parsePkcs7Request = "Recieved a request to parse a PKCS#7 signature.";

	/**
	 * Takes a name in front like the other suffixes.
	 */
	public static final String notSpecifiedInHashtable = " is not specified in the hashtable.";

	/**
	 * Has no final period, unlike valueNotValidSuffix.
	 */
	public static final String valueNotValidShort = " is not valid";

	public static final String signingCertSetFromFile = "Signing certificate set from the file";

	public static final String signerCommentsRetrieved = "Retrieved signer comments from the hashtable";

	public static final String hashAlgorithmRetrieved = "Retrieved hash algorithm from the hashtable";

	public static final String signerPlaceRetrieved = "Retrieved signer place from the hashtable";

	public static final String signatureUpdateSuccess = "Signature updation returned success";

	public static final String dataUpdateSuccess = "Data updation returned success";

	public static final String signatureParsedSuccess = "Signature is parsed successfully.";

	/**
	 * Ends with a dash followed by a space, so an appended detail is already separated.
	 */
	public static final String signatureParseFailed = "Parsing of the signature failed - ";

	public static final String noPrivateKeyEntry = "Certificate does not contain entry with Private key in it.";

	public static final String pfxChainFailed = "Certificate chain could not be retrieved from PFX.";

	public static final String storeChainFailed = "Certificate chain could not be retrieved from Store.";

	public static final String invalidSignatureFieldType = "Invalid Signature Field Type.";

	public static final String getSignatureFieldsRequest = "Recieved a request to get Signature Fields";

	public static final String getSignatureFieldsSuccess = "Get Signature Fields successful";

	public static final String getSignatureFieldsFailed = "Get Signature Fields failed -";

	public static final String addImageRequest = "Received a request to add Image in a PDF";

	public static final String startAfterEndPage = "Start page is greater than End Page";

	public static final String invalidPageRange = "Invalid Start page or End Page Passed";

	public static final String pdfHeaderNotFound = "PDF header signature not found.";

	public static final String invalidImageFile = "Invalid Image File specified ";

	public static final String addImageFailed = "Adding Image to PDF failed -";

	public static final String addImageSuccess = "Add Image successfully.";

	public static final String addSignatureFieldRequest = "Received a request to add a signature field.";

	/**
	 * Unlike the other suffixes this has no leading space, so a caller putting a name in front
	 * must add the space itself.
	 */
	public static final String fieldAlreadyExists = "already exists in the supplied pdf.";

	public static final String pfxCertNotRetrieved = "Certificate could not be retrieved from the PFX/P12 file...";

	public static final String dynamicPdfTypeCheck = "Please check the values of DYNAMIC_PDF_TYPE.";

	public static final String htmlFieldValuesNotSpecified = "'HTML_FIELD_VALUES' is not specified.";

	public static final String htmlFieldValuesHashtableCheck = "Check the hashtable corresponding to HTML_FIELD_VALUES key.";

	/**
	 * Holds the complete text of a decryption error, including the exception class name, rather
	 * than a fragment to be combined with other text.
	 */
	public static final String decryptPaddingError = "failed to decrypt safe contents entry: javax.crypto.BadPaddingException: Given final block not properly padded";

} // SignerMessages()
