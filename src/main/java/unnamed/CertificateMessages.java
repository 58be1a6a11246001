/*
 * Shared message texts for the certificate readers; CertificateReader imports them statically and
 * often joins two, e.g. CERT_RETRIEVAL_FAILED + CHECK_PASSWORD gives "Certificate could not be
 * retrieved from the PFX/P12 file...Check the password of the certificate."
 */
package unnamed;

interface CertificateMessages {

    final static String CERT_STREAM_INVALID = "Certificate stream is invalid.";

    final static String CRL_STREAM_INVALID = "CRL stream is invalid.";

    final static String CERT_REVOKED = "Certificate is revoked.";

    final static String CERT_NOT_REVOKED = "Certificate is not revoked.";

    /**
     * Ends in a dash and a space so that a reason can be appended after it.
     */
    final static String REVOCATION_CHECK_FAILED = "Revocation check could not be completed - ";

    final static String CERT_RETRIEVAL_FAILED = "Certificate could not be retrieved from the PFX/P12 file...";

    final static String CERT_RETRIEVED_SUCCESS = "Certificate is retrieved successfully.";

    final static String VALUE_RETRIEVAL_FAILED = "Failed to retrieve the value from the certificate.";

    final static String VALUE_RETRIEVED_SUCCESS = "Successfully retreived the value from the certificate.";

    final static String INVALID_SECOND_PARAMETER = "Check the second parameter value.";

    final static String FSPRO = "FSPRO";

    final static String PDF_EXTENSION = ".PDF";

    /**
     * Compared, ignoring case, with exception messages to decide when a wrong password is the
     * likely cause.
     */
    final static String MAC_VERIFY_FAILED = "Unable to verify MAC.";

    final static String CHECK_PASSWORD = "Check the password of the certificate.";

    final static String CONFIG_PARSE_ERROR = "Error parsing configuration.";

    final static String INVALID_TOKEN = "Invalid token contents.";

    final static String PKCS11_CLASS_NOT_SET = "PKCS11 class name is not set.";

    final static String ALIAS_NOT_IN_TOKEN = "Specified certificate alias is not present in the PKCS11 token.";
}
