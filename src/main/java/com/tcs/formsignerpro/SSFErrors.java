/*
 * Fixes the numeric codes a Response carries and maps each code to its text. The codes run from 0
 * to 17. From 4 to 15 they come in pairs: an even success code followed by the odd failure code of
 * the same operation. Messages ending in "- " or a space are prefixes that callers complete with
 * details.
 */
package com.tcs.formsignerpro;

import unnamed.SignerMessages;

/**
 * Error codes reported in a Response, and their messages. SUCCESS is 0; every other code is non-zero.
 * Messages that details are appended to end in a separator.
 */
public class SSFErrors {

    /**
     * The constants are Integer objects, which are not compile-time constants, so getMessage
     * cannot use them as case labels; its cases repeat these numbers as literals.
     */
    public static final Integer SUCCESS = 0;
    public static final Integer INPUT_PARAMETERS_NOTSPECIFIED = 1;
    public static final Integer INPUT_PARAMETERS_INCORRECT = 2;
    public static final Integer PARAMETER_TYPE_INCORRECT = 3;
    public static final Integer SIGN_SUCCESS = 4;
    public static final Integer SIGN_FAILURE = 5;
    public static final Integer PARSESIGNATURE_SUCCESSFUL = 6;
    public static final Integer PARSESIGNATURE_FAILURE = 7;
    public static final Integer VERIFICATION_SUCCESS = 8;
    public static final Integer VERIFICATION_FAILURE = 9;
    public static final Integer GET_SIGNATURE_FIELD_SUCCESS = 10;
    public static final Integer GET_SIGNATURE_FIELD_FAILURE = 11;
    public static final Integer ADD_IMAGE_SUCCESS = 12;
    public static final Integer ADD_IMAGE_FAILURE = 13;
    public static final Integer ADD_SIGNATURE_FIELD_SUCCESS = 14;
    public static final Integer ADD_SIGNATURE_FIELD_FAILURE = 15;
    /**
     * HASH_FAILURE and UPDATE_PDF_WITH_SIGNATURE_FAILURE have no matching success code.
     */
    public static final Integer HASH_FAILURE = 16;
    public static final Integer UPDATE_PDF_WITH_SIGNATURE_FAILURE = 17;

    /**
     * @param code one of the codes of this class
     * @return the message of the code
     */
    public static String getMessage(int code) {
        // Adding a code needs both a new constant and a new case here; otherwise the code falls to
        // default, where 18 gives "Unknown error code 18".
        switch (code) {
            case 0: return "Operation is successful.";
            // The trailing space lets details be appended directly after the message.
            case 1: return "Input parameters are not specified. ";
            case 2: return SignerMessages.checkPrefix;
            case 3: return "Parameter type is incorrect - ";
            case 4: return SignerMessages.signingSuccess;
            case 5: return SignerMessages.signFailedPrefix;
            case 6: return SignerMessages.signatureParsedSuccess;
            case 7: return SignerMessages.signatureParseFailed;
            case 8: return "Verification of the signed PDF is successful.";
            // For example, appending a cause produces "Verification of the signed PDF failed - "
            // followed by that cause.
            case 9: return "Verification of the signed PDF failed - ";
            case 10: return SignerMessages.getSignatureFieldsSuccess;
            case 11: return SignerMessages.getSignatureFieldsFailed;
            case 12: return SignerMessages.addImageSuccess;
            case 13: return SignerMessages.addImageFailed;
            case 14: return "Signature field is added successfully.";
            case 15: return "Adding the signature field failed - ";
            case 16: return "Computing the hash of the PDF failed ";
            case 17: return "Updating the PDF with the signature failed ";
            default: return "Unknown error code " + code;
        }
    }
}
