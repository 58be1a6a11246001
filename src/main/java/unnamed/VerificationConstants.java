/*
 * Numeric status codes and display strings for signature verification, imported statically so
 * callers use them unqualified. VerificationDetails starts its result fields at these codes, its
 * setters store them as long values, and its message getters turn each code into one of these
 * strings through ordered if-else chains. A code means something only for one kind of result,
 * because several codes share a number. The two signature-type strings are the only values the
 * checking VerificationDetails constructor accepts.
 */
package unnamed;

public interface VerificationConstants 
{
	/**
	 * Values repeat across codes: 0 is valid, not altered and chain complete; 1 is unknown,
	 * revoked, signed valid and not revoked; 2 is not registered, chain incomplete and revoked
	 * currently. The message getters test in fixed order, so the first match wins:
	 * getRevocationMessage with 1 tests STATUS_NOT_REVOKED first and never reaches its
	 * STATUS_UNKNOWN branch, while getChainMessage with 2 returns chain incomplete before testing
	 * STATUS_NOT_REGISTERED.
	 */
	public static final int STATUS_VALID                    = 0;
	public static final int STATUS_UNKNOWN                  = 1;
	public static final int STATUS_NOT_REGISTERED           = 2;
	public static final int STATUS_SUSPENDED                = 3;
	public static final int STATUS_REVOKED                  = 1;
	public static final int STATUS_NOT_ALTERED              = 0;
	public static final int STATUS_CHAIN_COMPLETE           = 0;

	/**
	 * Starting value of the integrity, chain, validity and validity-at-signing results;
	 * getValidityMessage with -1 then falls back to the validity-at-signing result to pick its
	 * text.
	 */
	public static final int STATUS_NOT_DETERMINED           = -1;
	public static final int STATUS_SIGNED_VALID             = 1;
	public static final int STATUS_CHAIN_INCOMPLETE         = 2;
	public static final int STATUS_NOT_REVOKED              = 1;
	public static final int STATUS_REVOKED_CURRENTLY        = 2;
	public static final int STATUS_EXPIRED                  = 3;
	public static final int STATUS_NOT_PERFORMED            = 4;

	public static final int STATUS_FAILED                   = 6;
	public static final int STATUS_PENDING                  = 7;
	public static final int STATUS_CHECK_SKIPPED            = 8;
	public static final int STATUS_TIMEOUT                  = 9;
	public static final int STATUS_ERROR                    = 10;
	public static final int STATUS_INVALID_PARAMETER        = 11;
	public static final int STATUS_UNSUPPORTED              = 12;
	

	/**
	 * Negative, so it never matches any other code here; every message getter maps it to a "not
	 * performed" text.
	 */
	public static final int STATUS_NOT_APPLICABLE           = -2;

	/**
	 * The constructor compares these with equals, so only an exact, case-sensitive match passes;
	 * anything else, including null or empty, throws.
	 */
	public static final String SIGNATURE_TYPE_PKCS7         = "PKCS7 Signature";
	public static final String SIGNATURE_TYPE_PDF           = "PDF Signature";

	public static final String MSG_VALID_AT_SIGN_TIME      = "Valid at sign time";
	public static final String MSG_INVALID_AT_SIGN_TIME    = "Invalid at sign time";
	public static final String MSG_SIGN_TIME_UNKNOWN       = "Valid at sign time unknown";

	public static final String MSG_CONTENT_NOT_ALTERED     = "Content not altered";
	public static final String MSG_CONTENT_ALTERED         = "Content altered";

	/**
	 * Both texts end in a space; getValidityMessage puts MSG_VALID_AT_SIGNING, a space and the
	 * not-valid text together.
	 */
	public static final String MSG_CERT_VALID_CURRENTLY    = "Signer certificate is valid currently ";
	public static final String MSG_CERT_NOT_VALID_CURRENTLY= "Signer certificate is not valid currently ";

	public static final String MSG_CHAIN_COMPLETE           =  "Signer certificate chain is complete.";
	public static final String MSG_CHAIN_INCOMPLETE         = "Signer certificate chain is incomplete.";
	public static final String MSG_CHAIN_STATUS_UNKNOWN     = "Signer certificate chain status is unknown.";
	public static final String MSG_CERT_NOT_REVOKED         = "Signer certificate is not revoked.";

	public static final String MSG_CERT_REVOKED             = "Signer certificate is revoked.";
	public static final String MSG_CERT_SUSPENDED_CURRENTLY = "Signer certificate is suspended currently.";
	public static final String MSG_CERT_REVOKED_CURRENTLY   = "Signer certificate is revoked currently.";
	public static final String MSG_REVOCATION_STATUS_UNKNOWN= "Signer certificate revocation status is unknown.";

	public static final String MSG_HASH_CHECK_NOT_PERFORMED        = "Hash verification is not performed.  Call corresponding verify function to get the hash verification result.";
	public static final String MSG_VALIDITY_CHECK_NOT_PERFORMED    = "Signer certificate validity check is not performed. Call corresponding verify function to get the signer certificate validity.";
	public static final String MSG_CHAIN_CHECK_NOT_PERFORMED       = "Signer certificate chain check is not performed.  Call corresponding verify function to get the signer certificate chain status.";
	public static final String MSG_REVOCATION_CHECK_NOT_PERFORMED  = "Signer certificate revocation check is not performed.  Call corresponding verify function to get the signer certificate revocation status.";


	public static final String MSG_VALIDITY_UNKNOWN                = "Signer certificate validity is unknown.";
	public static final String MSG_CHAIN_STATUS_UNDETERMINED       =  "Signer certificate chain status could not be determined.";
	public static final String MSG_REVOCATION_STATUS_UNDETERMINED  =  "Signer certificate revocation status could not be determined.";

	public static final String MSG_INVALID_SIGNATURE_TYPE          = "Specify a valid signature type in the 'VerificationDetails' constructor.";
	/**
	 * Ends in "for " so a name added directly after it completes the sentence.
	 */
	public static final String MSG_FEATURE_NOT_SUPPORTED           = "This feature is not supported for ";

	public static final String MSG_SIGNER_NOT_REGISTERED           = "The signer is not registered with our application.";
	public static final String MSG_NOT_VALID_AT_SIGNING            = "Signer certificate is not valid at the time of signing.";
	public static final String MSG_VALID_AT_SIGNING                = "Signer certificate is valid at the time of signing.";
	public static final String MSG_SIGNING_VALIDITY_UNCHECKED      = "Signer certificate validity at the time of signing could not be performed. Call corresponding verify function to get the signer certificate validity at the time of signing.";
	public static final String MSG_SIGNING_VALIDITY_UNKNOWN        = "Signer certificate validity at the time of signing is unknown.";


	public static final String MSG_NO_DATABASE_ENTRY 				= "No such entry in database. ";
	public static final String MSG_SIGNER_CERT_RETRIEVAL_FAILED 	= "Failed to retrieve the signer certificate from the signature.";
	public static final String MSG_SIGNER_CERT_PARSE_FAILED 	    = "Error in parsing the signer certificate present in the signature.";

	public static final String MSG_SIGNER_PASSWORD_INCORRECT        = "Signer Password is incorrect.";
	public static final String MSG_CERT_VALIDITY_INVALID_INPUT      = "Input parameters of the 'getCertificateValidity()' function are not valid.";
	public static final String MSG_STORE_CONNECTION_FAILED          = "Could not connect to Store";
}
