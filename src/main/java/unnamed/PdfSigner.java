package unnamed;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfTemplate;
import com.safenetinc.luna.provider.LunaProvider;
import com.tcs.pdfsigner.signer.CertificateChainRetriever;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The class which uses iText APIs for verification and signing of PDF documents.
 */
public class PdfSigner
{
    /**
     * Status text of the most recent operation, read by callers through getLastMessage. Most
     * helpers reset it to null on entry and set it only on failure, so it describes just the
     * latest call. A helper called from another helper overwrites the caller's text:
     * verifySignerCertificate calls getSigningTime, which clears it first.
     */
    String lastMessage = null;
    /**
     * Form fields of the document most recently loaded by loadAcroFields. Every per-signer getter
     * reads it and returns a failure value while it is still null, so loadAcroFields has to run
     * before any of them. Only a successful load replaces it.
     */
    AcroFields acroFields;

    /**
     * Mode selector for createPlaceholder that yields a half-length buffer, used as the padded
     * /Contents value in signPdfWithChain.
     */
    private static final transient int flagOne = 1;
    /**
     * Mode selector for createPlaceholder that yields a full-length buffer, used for the 256-byte
     * chunk handed to the CMS builder.
     */
    private static final transient int flagTwo = 2;

    /**
     * Encoded CMS SignedData that buildCmsSignature produces and signPdfWithChain copies into the
     * /Contents placeholder. It has to fit in contentSize bytes, otherwise the copy throws and
     * signing fails.
     */
    private transient byte[] signatureContents = null;
    /**
     * Per-signature chunk buffers passed to generateSignedData. The array has one slot per value
     * returned by generateSignatures, and only the first slot is filled, with a 256-byte
     * placeholder.
     */
    private transient byte[][] contentChunks  = null;
    /**
     * Output of the most recently signed field in signPdfWithChain. A later pass in the same call
     * reads it as input, the caller receives it in the result, and it stays on the instance after
     * the call returns.
     */
    private byte[] signedPdf = null;

    /**
     * Number of bytes reserved for the signature in signPdfWithChain. The /Contents entry is
     * reserved as contentSize * 2 + 2 characters because each byte is written as two hex digits
     * between two angle-bracket delimiters, so 50000 reserves 100002 characters.
     */
    private transient int contentSize = 50000;
    /**
     * Hex digit count of the reserved signature, set to contentSize * 2 just before the
     * placeholder is built. createPlaceholder halves it again, so 100000 digits become a
     * 50000-byte array.
     */
    private transient int contentOffset = 0;

    /**
     * Returns verification details of the input PDF document.
     * 
     * @param  pdfFileStream
                  the input PDF document as stream
     * @return A List of VerificationDetails. The list will contain objects of VerificationDetails class for each signature present in the input PDF document. Null will be returned if the input PDF stream is found to be invalid.
     */
    List getVerificationDetails(InputStream pdfFileStream){

        // The list stays null on every early return. Callers therefore get null both for an
        // unreadable stream and for a document without signatures, and only lastMessage tells the
        // two apart.
        List detailsList = null;

        //Load AcroFields for the PDF
        boolean loaded = loadAcroFields(pdfFileStream);
        // loadAcroFields parses the whole stream and caches its fields in acroFields. Every check
        // below works on that cached copy, so the stream is consumed here and is not read again by
        // this method.
        if(loaded){
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, getLastMessage(), null);
        }
        else{
            setLastMessage("Invalid input PDF stream.");
            return detailsList;
        }

        //get no of signers present in the PDF
        int signerCount = getSignerCount();
        if(PdfSignAndVerify.useLoggerClient)
            PdfSignAndVerify.logger.writeToLog("No of Signers : " + signerCount,3);
        else
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "No of Signers : " + signerCount, null);
        // Zero covers two cases: a document that failed to load, and one whose fields hold no
        // signature. Either way there is nothing to verify and null is returned.
        if(signerCount <= 0){
            setLastMessage("Input stream does not point to signed PDF.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return detailsList;
        }

        try{
            // Each entry is added at the current signer index. Because the loop adds exactly one
            // entry per pass or returns, that index always equals the list size, so the list keeps
            // the order of AcroFields.getSignatureNames.
            detailsList = new ArrayList();
            for(int index=0; index<signerCount; index++){
                VerificationDetails verificationDetails = new VerificationDetails("PDF Signature");

                //get serial number of the signer. It will be used as unique identification of the signer
                String sSerialNumber = getSignerDetails(index, 12);
                // Flag 12 asks for the signing certificate's serial number in hex. It is fetched
                // first as a gate: null means the signature or its certificate could not be read,
                // and the whole list is then discarded instead of returning partial results.
                if(sSerialNumber == null){
                    setLastMessage("Error in parsing the signer certificate present in the signature.");
                    detailsList = null;
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog("Serial Number : " + sSerialNumber,5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, "Serial Number : " + sSerialNumber, null);
                    return detailsList;
                }
                else{
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog("Serial Number : " + sSerialNumber,3);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Serial Number : " + sSerialNumber, null);
                }

                //verify the hash in the signature
                boolean hashVerified = verifySignature(index);
                // verifySignature recomputes the document digest for this signature. A false
                // result maps to NOT_DETERMINED, not to an altered status, because the same false
                // also comes from a bad index or a SignatureException.
                verificationDetails.setIntegrityResult(hashVerified ? VerificationConstants.STATUS_NOT_ALTERED : VerificationConstants.STATUS_NOT_DETERMINED);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(verificationDetails.getIntegrityMessage(),3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, verificationDetails.getIntegrityMessage(), null);

                //Verify the signer certificate at present time
                boolean verified = verifySignerCertificate(index, 2);
                // Flag 2 checks the signing certificate against the current clock; an expired or
                // not yet valid certificate gives NOT_DETERMINED, like every other false result.
                verificationDetails.setValidityResult(verified ? VerificationConstants.STATUS_VALID : VerificationConstants.STATUS_NOT_DETERMINED);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(verificationDetails.getValidityMessage(),3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, verificationDetails.getValidityMessage(), null);

                //Verify the signer certificate for time of signing; unknown when the signing time is missing
                long validityAtSignTime;
                // Flag 5 compares the certificate with the parsed signing time. It throws
                // SignatureVerificationException only when that time cannot be obtained, and that
                // becomes STATUS_UNKNOWN here instead of aborting the whole list.
                try{
                    validityAtSignTime = verifySignerCertificate(index, 5) ? VerificationConstants.STATUS_VALID : VerificationConstants.STATUS_NOT_DETERMINED;
                }
                catch(SignatureVerificationException e){
                    validityAtSignTime = VerificationConstants.STATUS_UNKNOWN;
                }
                verificationDetails.setValidityAtSigningResult(validityAtSignTime);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(verificationDetails.getValidityAtSigningMessage(),3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, verificationDetails.getValidityAtSigningMessage(), null);

                // The serial number is read a second time for storage. Each such call looks the
                // field up again and rebuilds its PdfPKCS7 object through
                // acroFields.verifySignature.
                String signerSerialNumber = getSignerDetails(index, 12);
                verificationDetails.setSignerCertSerialNo(signerSerialNumber);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signer Cert Serial Number:" + signerSerialNumber,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer Cert Serial Number:" + signerSerialNumber, null);

                // getSigningTime returns the time reformatted in US locale, or null when it cannot
                // be parsed; a null is stored as it is.
                String signerSigningTime = getSigningTime(index);
                verificationDetails.setSigningTime(signerSigningTime);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signing time : " + signerSigningTime,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signing time : " + signerSigningTime, null);

                String reason = getReason(index);
                verificationDetails.setReason(reason);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signer comments : " + reason,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer comments : " + reason, null);

                String location = getSignerPlace(index);
                verificationDetails.setLocation(location);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signing place : " + location,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signing place : " + location, null);

                // The field name is the key every helper used to find this signature, so it always
                // matches the entry at this index.
                String signatureFieldName = getSignatureFieldName(index);
                verificationDetails.setSignatureFieldName(signatureFieldName);
                if (PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signature Field Name : " + signatureFieldName,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signature Field Name : " + signatureFieldName, null);

                detailsList.add(index, verificationDetails);
            }
            return detailsList;
        }
        catch(SignatureVerificationException e){
            // When this exception escapes, the entries added so far are returned rather than null,
            // with the exception text in lastMessage.
            setLastMessage(e.getMessage());
        }
        return detailsList;
    }

    /**
     * Returns verification details of the input PDF document.
     * @param  pdfFileStream
                  the input PDF document as stream
     * @return A List of VerificationDetails. The list will contain objects of VerificationDetails class for each signature present in the PDF document. Null will be returned if the input PDF stream is found to be invalid.
     */
    List getBasicVerificationDetails(InputStream pdfFileStream){

        // Loads and counts signers exactly like getVerificationDetails, then records only signing
        // time, reason and place. No digest or certificate check runs, and all three status
        // results are set to NOT_APPLICABLE instead of being computed.
        List detailsList = null;

        //Load AcroFields for the PDF
        boolean loaded = loadAcroFields(pdfFileStream);
        if(loaded){
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, getLastMessage(), null);
        }
        else{
            setLastMessage("Invalid input PDF stream.");
            return detailsList;
        }

        //get no of signers present in the PDF
        int signerCount = getSignerCount();
        if(PdfSignAndVerify.useLoggerClient)
            PdfSignAndVerify.logger.writeToLog("No of Signers : " + signerCount,3);
        else
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "No of Signers : " + signerCount, null);
        if(signerCount <= 0){
            setLastMessage("Input stream does not point to signed PDF.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return detailsList;
        }

        try{
            // One entry per signature field, in getSignatureNames order; the index passed to add
            // equals the current size on every pass.
            detailsList = new ArrayList();
            for(int index=0; index<signerCount; index++){
                VerificationDetails verificationDetails = new VerificationDetails("PDF Signature");
                // getSigningTime, getReason and getSignerPlace each reset lastMessage, so after
                // the loop it only holds the outcome of the last getter for the last signer.
                String signerSigningTime = getSigningTime(index);
                verificationDetails.setSigningTime(signerSigningTime);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signing time : " + signerSigningTime,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signing time : " + signerSigningTime, null);

                String Comments = getReason(index);
                verificationDetails.setReason(Comments);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signer Comments : " + Comments,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer Comments : " + Comments, null);

                String Place = getSignerPlace(index);
                verificationDetails.setLocation(Place);
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signer Place : " + Place,3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer Place : " + Place, null);

                //verification is not performed here
                verificationDetails.setIntegrityResult(VerificationConstants.STATUS_NOT_APPLICABLE);
                verificationDetails.setValidityResult(VerificationConstants.STATUS_NOT_APPLICABLE);
                verificationDetails.setValidityAtSigningResult(VerificationConstants.STATUS_NOT_APPLICABLE);
                detailsList.add(index, verificationDetails);
            }
            return detailsList;
        }
        catch(SignatureVerificationException e){
            setLastMessage(e.getMessage());
        }
        return detailsList;
    }

    /**
     * Returns the list of signature fields present in the input PDF document depending on the type of the field(SIGNED/UNSIGNED).
     * @param  pdfFileStream
                   the input PDF document as stream
     * @param  sigFieldType
                   the type of the signature field. SIGNED or UNSIGNED
     * @return The List contains of list of signature fields names present in the input document depending on the type of the field.
     */
    List getSignatureFieldNames(InputStream pdfFileStream, String sigFieldType){

        // Starts as an empty list, so every failure path returns an empty list rather than null.
        // Callers cannot tell no fields from an error without reading lastMessage.
        ArrayList sigFieldList = new ArrayList();
        try{
            boolean isPDFEmpty = false;
            // available() is used as the emptiness test. A null stream, or one that reports zero
            // bytes readable without blocking, is treated as empty.
            if(pdfFileStream==null){
                isPDFEmpty = true;
            } else{
                if(pdfFileStream.available() <= 0)
                    isPDFEmpty = true;
            }
            if(isPDFEmpty){
                setLastMessage("Input PDF Stream is empty.");
                return sigFieldList;
            }
            // The reader consumes the stream. The signing methods therefore pass a
            // ByteArrayInputStream over a buffered copy and open another one afterwards for their
            // own use.
            PdfReader reader = new PdfReader(pdfFileStream);
            // sigFieldType must be non-null because equals is called on it. Blank signature names
            // are the signature fields without a signature; getSignatureNames returns the fields
            // that already hold one.
            if(sigFieldType.equals("Unsigned Signature Fields")){
                sigFieldList = reader.getAcroFields().getBlankSignatureNames();
                setLastMessage("Get Signature Fields successful");
                return sigFieldList;
            }
            else if(sigFieldType.equals("Signed Signature Fields")){
                sigFieldList = reader.getAcroFields().getSignatureNames();
                setLastMessage("Get Signature Fields successful");
                return sigFieldList;
            }
            else{
                // Any other type string leaves the list empty and reports the error.
                setLastMessage("Invalid Signature Field Type.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return sigFieldList;
            }
        }catch (FileNotFoundException e){
            // FileNotFoundException is a subclass of IOException, so it has to be caught first.
            // Its message is kept verbatim and not logged.
            setLastMessage(e.getMessage());
        }catch (IOException e){
            // A PdfReader parse failure surfaces as IOException and is reported as an invalid PDF
            // stream.
            setLastMessage("Input PDF Stream is pointing to Invalid input PDF stream.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
        }
        return sigFieldList;
    }

    /**
     * Verifies the signing parameters passed and on success it calls signPdfWithParams() to Sign the PDF
     * @param  signHashTable
                   the hashtable containing all the required parameters for signing
     * @return True will be returned if the signing is successful, false in case of any failure. 
     */
    boolean checkSigningParams(Hashtable signHashTable){
        // Pre-flight checks for signPdfWithParams. They validate the parameter map and read the
        // signer certificate once, so an unusable or currently invalid certificate is rejected
        // before any PDF work starts. Keys are matched exactly, including trailing spaces such as
        // 'Output PDF Stream '.
        InputStream inputStream= null;
        OutputStream outputStream = null;
        InputStream certificateFileStream = null;
        String mode = null;
        String confPath = null;
        String pin = null;
        String certificateAlias = null;
        String hsmPin = null;
        // CertificateReader extracts the signer certificate bytes in each mode; when it fails, its
        // own error message is the one logged at the retrieval check below.
        CertificateReader certificateReader  = new CertificateReader();
        byte[] certByteArray = null;
        byte[] certBytes = null;

        try{
            if(!signHashTable.containsKey("Input PDF Stream")){
                setLastMessage("Input PDF Stream is not specified in the hashtable.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }else{
                if(!(signHashTable.get("Input PDF Stream") instanceof InputStream)){
                    setLastMessage("Input PDF Stream is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }
            // The input stream is only probed with available() here and never read, so
            // signPdfWithParams still finds it unread.
            inputStream = (InputStream)signHashTable.get("Input PDF Stream");
            boolean isPdfEmpty = false;
            if(inputStream == null || inputStream.available() <= 0)
                isPdfEmpty = true;
            if(isPdfEmpty){
                setLastMessage("Input PDF Stream is empty.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }catch (IOException e){
            setLastMessage("Output PDF Stream  is not valid");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }

        //Verification of the Output PDF Stream.
        if(!signHashTable.containsKey("Output PDF Stream ")){
            setLastMessage("Output PDF Stream  is not specified in the hashtable.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }else{
            if(!(signHashTable.get("Output PDF Stream ") instanceof OutputStream)){
                setLastMessage("Output PDF Stream  is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }
        // The output stream is only checked for type and null; nothing is written to it in this
        // method.
        outputStream = (OutputStream)signHashTable.get("Output PDF Stream ");
        if(outputStream == null){
            setLastMessage("Output PDF Stream  is empty.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }

        //Verification of the Signing Mode.
        if(signHashTable.containsKey("Signing Mode ")){
            // A present 'Signing Mode ' key selects token or HSM signing; without it the
            // certificate comes from a PKCS#12 file stream. The cast detects a non-string value.
            // Modes are compared ignoring case, and a value other than PKCS11 or HSMSafeNet
            // matches neither branch, leaves certByteArray null and fails at the retrieval check
            // further down.
            try{
                mode = (String) signHashTable.get("Signing Mode ");
            }catch (ClassCastException e){
                setLastMessage("Signing Mode  is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }

            //If signing through USB token.
            if(mode.equalsIgnoreCase("PKCS11")){

                //Verification of PKCS11 Config Path parameter
                if(!signHashTable.containsKey("PKCS11 Config Path ")){
                    setLastMessage("PKCS11 Config Path  is not specified in the hashtable.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }

                // The PKCS#11 configuration path must be a non-null String; it names the token
                // configuration handed to CertificateReader.
                try{
                    confPath = (String)signHashTable.get("PKCS11 Config Path ");
                }catch (ClassCastException e){
                    setLastMessage("PKCS11 Config Path  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                if(confPath == null){
                    setLastMessage("PKCS11 Config Path  is empty.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }

                //Verification of Token Password parameter
                if(!signHashTable.containsKey("Token Password ")){
                    setLastMessage("Token Password  is not specified in the hashtable.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                try{
                    pin = (String)signHashTable.get("Token Password ");
                }catch (ClassCastException e){
                    setLastMessage("Token Password  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                // The token password must be non-empty; an empty string is refused along with
                // null.
                if(pin == null || "".equals(pin)){
                    setLastMessage("Token Password  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }

                //Verification of Certificate Alias parameter
                if(signHashTable.containsKey("Certificate Alias")){
                    // The alias is optional. When the key is absent it stays null, but an alias
                    // made only of whitespace is refused rather than treated as absent.
                    try{
                        certificateAlias = (String)signHashTable.get("Certificate Alias");
                        if(certificateAlias != null && certificateAlias.trim().length() <= 0){
                            setLastMessage("Certificate Alias is empty.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                    }
                    catch (ClassCastException e){
                        setLastMessage("Certificate Alias is not valid");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return false;
                    }
                }

                //Get the certificate from the certificate store.
                certByteArray = certificateReader.readPkcs11Certificate(confPath, pin, certificateAlias);
            }else if(mode.equalsIgnoreCase("HSMSafeNet")){

                //Verification of HSM Password parameter
                if(!signHashTable.containsKey("HSM Password ")){
                    setLastMessage("HSM Password  is not specified in the hashtable.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                // HSM mode needs its own password key and an optional alias, but no configuration
                // path. An empty result from CertificateReader is caught by the common check after
                // the branches.
                try{
                    hsmPin = (String)signHashTable.get("HSM Password ");
                }catch (ClassCastException e){
                    setLastMessage("HSM Password  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                if(hsmPin == null || "" == hsmPin){
                    setLastMessage("HSM Password  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }

                //Verification of Certificate Alias parameter
                if(signHashTable.containsKey("Certificate Alias")){
                    try{
                        certificateAlias = (String)signHashTable.get("Certificate Alias");
                        if(certificateAlias != null && certificateAlias.trim().length() <= 0){
                            setLastMessage("Certificate Alias is empty.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                    }
                    catch (ClassCastException e){
                        setLastMessage("Certificate Alias is not valid");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return false;
                    }
                }

                //Get the certificate from the certificate store.
                certByteArray = certificateReader.readLunaCertificate(hsmPin, certificateAlias);
            }

            //If signing through file base certificates.
        }else{

            //Verification of the Certificate File to be used for signing.
            if(!signHashTable.containsKey("Certificate File ")){
                setLastMessage("Certificate File  is not specified in the hashtable.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }

            // File mode needs the certificate as an InputStream under 'Certificate File ' and a
            // password key. A stream of another type, a null stream or one reporting no available
            // bytes is refused.
            if(!(signHashTable.get("Certificate File ") instanceof InputStream)){
                setLastMessage("Certificate File  is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            certificateFileStream = (InputStream)signHashTable.get("Certificate File ");

            boolean isCertFileEmpty = false;
            try{
                if(certificateFileStream== null || certificateFileStream.available() <= 0)
                    isCertFileEmpty = true;
                if(isCertFileEmpty){
                    setLastMessage("Certificate File  is empty.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }
            catch(IOException e){
                setLastMessage("Certificate File  is not valid" + e.getMessage());
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }

            //Verification of the Certificate Password passed for the certificate.
            pin ="";
            // The password key must exist even when its value is null. A missing key is an error,
            // while a null value is later treated as an empty password.
            if(!signHashTable.containsKey("Certificate Password ")){
                setLastMessage("Certificate Password  is not specified in the hashtable.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            if(signHashTable.containsKey("Certificate Password "))
                pin = (String)signHashTable.get("Certificate Password ");

            StreamReader sr = new StreamReader();
            // readAllBytes takes the certificate bytes from the caller's stream, so the map entry
            // is replaced with a fresh stream over those bytes. Without this signPdfWithParams
            // would find the original stream drained and reject the certificate file as empty.
            certBytes = sr.readAllBytes(certificateFileStream);
            signHashTable.put("Certificate File ", new ByteArrayInputStream(certBytes));

            // A null password value becomes the empty string before the PKCS#12 data is read.
            if(pin == null){
                pin = "";
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Certificate password is null",3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE,"Certificate password is null", null);
            }

            //Read the certificate from the file.
            certByteArray  = certificateReader.readPfxCertificate(new ByteArrayInputStream(certBytes), pin);
        }

        // Common exit for every mode: a null or zero-length result means no certificate was found,
        // which also covers an unknown signing mode.
        if(certByteArray== null || certByteArray.length<=0){
            setLastMessage("Certificate could not be retrieved from the PFX/P12 file...");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(certificateReader.getErrorMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, certificateReader.getErrorMessage(), null);
            return false;
        }

        //verify the certificate validity at present time
        long returnStatus = checkCertificateValidity(new ByteArrayInputStream(certByteArray),new java.util.Date(System.currentTimeMillis()));
        // checkCertificateValidity returns 0 when the certificate is valid now, -1 when it is
        // expired or not yet valid, and 1 when it could not be parsed or checked. Only 0 lets
        // signing proceed.
        if(returnStatus == -1){     //its invalid certificate
            setLastMessage("Signer certificate is not valid currently ");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }else if(returnStatus == 1){    //some exception
            setLastMessage("Signer certificate validity is unknown.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }

        // signPdfWithParams validates the map again and also handles the keys this method ignores,
        // such as signature field names, PDF type and appearance dimensions.
        return signPdfWithParams(signHashTable);
    }

    /**
     * Verifies the signing parameters passed and on success it calls signPdfWithChain() to Sign the PDF
     * @param  signHashTable
                   the hashtable containing all the required parameters for signing
     * @return An array holding the signature data and the signed PDF, or null in case of any failure. 
     */
    Object validateAndSign( Hashtable signHashTable ){

        // Only the input PDF is checked here; the chain, field names and dimensions are validated
        // inside signPdfWithChain.
        InputStream inputPdf= null;

        //Verification of the Input PDF Stream.
        if(!signHashTable.containsKey("Input PDF Stream")){
            setLastMessage("Input PDF Stream is not specified in the hashtable.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }else{
            if(!(signHashTable.get("Input PDF Stream") instanceof InputStream)){
                setLastMessage("Input PDF Stream is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        inputPdf = (InputStream)signHashTable.get("Input PDF Stream");
        boolean isPdfEmpty = false;
        try{
            if(inputPdf== null || inputPdf.available() <= 0)
                isPdfEmpty = true;
            if(isPdfEmpty){
                setLastMessage("Input PDF Stream is empty.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }catch (IOException e){
            setLastMessage("Input PDF Stream is not valid");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }

        // The result of signPdfWithChain is returned unchanged: a two-element byte[][] with the
        // CMS signature value and the signed PDF, or null.
        return signPdfWithChain(signHashTable);
    }

    /**
     * Parses one X.509 certificate from the stream and checks it against the given date. The
     * result is 0 for valid, -1 for expired or not yet valid, and 1 for any other failure such as
     * a stream that does not hold a certificate. The stream is closed only on the valid path.
     */
    private long checkCertificateValidity(InputStream certificateStream, Date dtCheckDate)
    {
        long returnStatus = 0;
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate finalCert =  (X509Certificate)cf.generateCertificate(certificateStream);
            finalCert.checkValidity(dtCheckDate);
            certificateStream.close();
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is valid currently  at " + dtCheckDate.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is valid currently  at " + dtCheckDate.toString(), null);
            returnStatus = 0;   //valid cert
        }
        catch(CertificateExpiredException cee){
            returnStatus = -1;      //invalid cert
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + cee.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + cee.toString(), null);
        }
        catch(CertificateNotYetValidException cnyve){
            returnStatus = -1;      //invalid cert
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + cnyve.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + cnyve.toString(), null);
        }
        catch(Exception ex){
            // Any other error is reported as 1 so the caller can say the validity is unknown
            // instead of invalid.
            returnStatus = 1;       //some exception
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + ex.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + ex.toString(), null);
        }

        return returnStatus;
    }

    /**
     * Same three-way result as checkCertificateValidity, but for a certificate already taken from
     * a signature, so no stream is parsed. verifySignerCertificate uses it with the parsed signing
     * time.
     */
    private long checkCertificateValidityAt(X509Certificate finalCert, Date dtCheckDate)
    {
        long returnStatus = 0;
        try
        {
            finalCert.checkValidity(dtCheckDate);
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is valid currently ",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is valid currently ", null);
            returnStatus = 0;   //valid cert
        }
        catch(CertificateExpiredException cee){
            returnStatus = -1;      //invalid cert
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + cee.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + cee.toString(), null);
        }
        catch(CertificateNotYetValidException cnyve){
            returnStatus = -1;      //invalid cert
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + cnyve.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + cnyve.toString(), null);
        }
        catch(Exception ex){
            returnStatus = 1;       //some exception
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer certificate is not valid currently " + ex.toString(),3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Signer certificate is not valid currently " + ex.toString(), null);
        }

        return returnStatus;
    }

    String getLastMessage(){
        return lastMessage;
    }

    private void setLastMessage(String message){
        lastMessage = message;
    }

    /**
     * Parses the PDF and caches its AcroFields for the per-signer getters. On success the status
     * becomes a fixed success text that getVerificationDetails logs; on failure the exception text
     * is kept, logged and false is returned, and acroFields is left as it was.
     */
    private boolean loadAcroFields(InputStream pdfFileStream){
        PdfReader reader = null;
        lastMessage = null;
        try{
            reader = new PdfReader(pdfFileStream);
            acroFields = reader.getAcroFields();
            setLastMessage("Signature is set.");
            return true;
        }
        catch(FileNotFoundException e){
            lastMessage = "updateSignatureFile :: "+ e.getMessage();
        }
        catch(IOException e){
            lastMessage = "updateSignatureFile :: "+ e.getMessage();
        }
        catch(Exception e){
            // This catch also covers runtime errors from the parser, so a malformed document gives
            // false instead of an exception.
            lastMessage = e.getMessage();
        }
        if(PdfSignAndVerify.useLoggerClient)
            PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
        else
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, getLastMessage(), null);
        return false;
    }

    /**
     * Counts signatures in the cached fields. Zero is returned both before any document is loaded
     * and for a document without signatures; lastMessage tells the two apart.
     */
    private  int getSignerCount(){
        ArrayList sigNames = null;
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "getSignerCount :: Signed file not updated or invalid file updated";
            return 0;
        }
        // getSignatureNames lists only fields that hold a signature, so blank signature fields are
        // not counted.
        sigNames = acroFields.getSignatureNames();
        int sigNumbers = sigNames.size();
        if(sigNumbers == 0)
            lastMessage = "getSignerCount :: No signers found.";
        return sigNumbers;
    }

    /**
     * Returns the signing time of the signer.
     * @param  signerIndex
                   the index of the signer whose signing time is required.
     * @return  The signing time of the signer. Null if the signing time cannot be parsed.
     */
    private String getSigningTime(int signerIndex){

        // Finds the signature by index and formats its sign date. The date is turned into text
        // with Date.toString, then parsed and formatted again with a matching pattern in US
        // locale, so the result has a fixed English layout: day name, month name, day, time, zone
        // and year.
        ArrayList sigNames = null;
        String signTime;
        //clearing the lastMessage string
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "getSigningTime :: Signed file not updated or invalid file updated";
            return null;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size())
            lastMessage = "getSigningTime :: No signer found with the specified signer";
        String sigName = (String) sigNames.get(signerIndex);

        // AcroFields.verifySignature builds a PdfPKCS7 object for the field; only its sign date is
        // used here.
        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);
        Calendar signingCalendar = pkcs7.getSignDate();
        signTime = signingCalendar.getTime().toString();

        if(signTime == null || signTime == "")
            lastMessage = "getSigningTime :: signed time not found for the specified signer";

        try {
            // The pattern mirrors the layout of Date.toString, so the string produced above parses
            // back to the same second. A zone text the parser does not recognise lands in the
            // ParseException branch.
            SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
            long lSTime =(sdf.parse(signTime)).getTime();
            Date dSTime = new Date(lSTime);
            return sdf.format(dSTime);
        } catch (ParseException ex) {
            // verifySignerCertificate treats the null returned here as a missing signing time and
            // throws.
            lastMessage = "getSigningTime :: Invalid signing time. Unable to parse";
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the information of the signer from the certificate depending on the flag passed.
     * 
     * @param  signerIndex
           int: the index of the signer whose details are required.
     * @param  detailFlag
            int: the flag. 10 for the subject fields, 11 for the issuer fields, 12 for the serial number
     * @return String : the information of the signer
     */
    private String getSignerDetails(int signerIndex, int detailFlag){
        // Looks the signature up by index and returns a text detail of its signing certificate:
        // subject fields for flag 10, issuer fields for flag 11 and the serial number for flag 12.
        // Any other flag reaches the default branch and gives null.
        X509Certificate finalCert;
        ArrayList sigNames = null;
        String signerDetail;
        lastMessage = null;
        if(detailFlag<10 &&  detailFlag>12){
            lastMessage = "getSignerDetails :: Invalid signer detail flag specified";
            return null;
        }
        if(acroFields == null){
            lastMessage = "getSignerDetails :: Signed file not updated or invalid file updated";
            return null;
        }
        sigNames = acroFields.getSignatureNames();
        // An index outside the signature list is rejected before get is called, so it gives null
        // instead of an exception.
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "getSignerDetails :: No signer found with the specified signer";
            return null;
        }

        String sigName = (String) sigNames.get(signerIndex);

        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);

        // A signature without a signing certificate gives null, which getVerificationDetails
        // treats as a failure to parse the certificate.
        finalCert = pkcs7.getSigningCertificate();
        if(finalCert == null){
            lastMessage = "getSignerDetails :: No signer certificate found in the signature";
            return null;
        }
        switch(detailFlag){
        case 10:
            signerDetail = PdfPKCS7.getSubjectFields(finalCert).toString();
            return signerDetail;

        case 11:
            signerDetail = PdfPKCS7.getIssuerFields(finalCert).toString();
            return signerDetail;

        case 12:
            // The serial is written in lowercase hexadecimal without leading zeros: a serial of
            // 255 gives ff and 4096 gives 1000.
            BigInteger serialno = finalCert.getSerialNumber();
            return serialno.toString(16);
        default:
            return null;
        }
    }

    /**
     * Returns the verification of data present in the Signature.
     * @param  signerIndex
              int: the index of the signer whose signature is verified.
     * @return A boolean; true if the signature is valid else false.
     */
    private  boolean verifySignature(int signerIndex){
        // Checks one signature's integrity by index. The cryptographic check is PdfPKCS7.verify on
        // the object built for this field. False is returned for an unloaded document, a bad
        // index, a failed check or a SignatureException, each with its own message.
        ArrayList sigNames = null;
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "verifySignature :: Signed file not updated or invalid file updated";
            return false;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "verifySignature :: No signer found with the specified signer";
            return false;
        }
        String sigName = (String) sigNames.get(signerIndex);
        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);

        try{
            // verify compares the digest carried in the signature with the one computed over the
            // signed byte ranges, so any change to those ranges after signing makes it false.
            boolean verify = pkcs7.verify();
            if(verify){
                return true;
            }else{
                lastMessage = "verifySignature :: Data modified after the document was signed";
                return false;
            }
        }
        catch (SignatureException e){
            lastMessage = "verifySignature :: " + e.getMessage();
            return false;
        }
    }

    /**
     * Checks the signer certificate; flag 2 checks it at present time, flag 5 at the time of signing.
     */
    private boolean verifySignerCertificate(int signerIndex, int verifyFlag) throws SignatureVerificationException
    {
        // Checks the signer certificate's validity period at one of two moments: flag 2 uses the
        // current clock, flag 5 the signing time from getSigningTime. Bad input returns false with
        // a message; the only exception thrown is for flag 5 when no signing time can be obtained.
        X509Certificate finalCert;
        ArrayList sigNames = null;
        lastMessage = null;

        // Only flags 2 and 5 are accepted, and any other value is refused before the document is
        // touched.
        if(verifyFlag != 2 && verifyFlag != 5 ){
            lastMessage = "verifySignerCertificate :: Invalid signer detail flag specified";
            return false;
        }

        if(acroFields == null){
            lastMessage = "verifySignerCertificate :: Signed file not updated or invalid file updated";
            return false;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "verifySignerCertificate :: No signer found with the specified signer";
            return false;
        }
        String sigName = (String) sigNames.get(signerIndex);

        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);

        finalCert = pkcs7.getSigningCertificate();
        if(finalCert == null){
            lastMessage = "verifySignerCertificate :: No signer certificate found for the specified signer";
            return false;
        }

        switch(verifyFlag)
        {
            case 2:
                try{
                    // checkValidity without an argument compares against the current system time.
                    finalCert.checkValidity();
                    return true;
                }catch (CertificateExpiredException e){
                    lastMessage = "verifySignerCertificate :: " + e.getMessage();
                    return false;
                }catch (CertificateNotYetValidException e){
                    lastMessage = "verifySignerCertificate :: " + e.getMessage();
                    return false;
                }

            case 5:
                boolean certValid = true;
                // getSigningTime resets lastMessage and returns the time already formatted with
                // the pattern used below, so parsing it back gives the signing instant at second
                // precision.
                String signTime = getSigningTime(signerIndex);
                if(signTime != null){
                    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
                    Date dDate;
                    try{
                        dDate = sdf.parse(signTime);
                    }catch (ParseException ex){
                        lastMessage = "verifySignerCertificate :: " + ex.getMessage();
                        return false;
                    }
                    // checkCertificateValidityAt returns 0 only when the certificate covers that
                    // instant; both -1 and 1 count as invalid here.
                    long lVal = checkCertificateValidityAt(finalCert, dDate);
                    if(lVal==0){
                        certValid = true;
                    }else{
                        certValid = false;
                    }
                }else{
                    // A missing signing time differs from an invalid certificate, so it is
                    // signalled by exception and getVerificationDetails records it as unknown.
                    throw new SignatureVerificationException("verifySignerCertificate :: Failed to retrieve the signing time.");
                }

                if(!certValid){
                    lastMessage = "verifySignerCertificate :: Signer certificate is not valid at the time of signing";
                    return false;
                }else{
                    return true;
                }

            default:
                lastMessage = "verifySignerCertificate :: Invalid verifyFlag specified";
                return false;
        }
    }

    /**
     * Returns the reason given in the signature.
     * @param  signerIndex
                   int: the index of the signer whose reason is required.
     * @return  The reason for signature
     */
    private String getReason(int signerIndex){

        // Returns the reason text stored with the signature at this index, or null with a message
        // when no document is loaded or the index is out of range.
        ArrayList sigNames = null;
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "getReason :: Signed file not updated or invalid file updated";
            return null;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "getReason :: No signer found with the specified signer";
            return null;
        }
        String sigName = (String) sigNames.get(signerIndex);
        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);

        return pkcs7.getReason();
    }

    private String getSignatureFieldName(int signerIndex){

        // Returns the field name at this index without building a PdfPKCS7 object, so a valid
        // index is enough for a result.
        ArrayList sigNames = null;
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "getSignatureFieldName :: Signed file not updated or invalid file updated";
            return null;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "getSignatureFieldName :: No signer found with the specified signer index";
            return null;
        }
        return (String) sigNames.get(signerIndex);
    }

    /**
     * Returns the location from where the document has been signed.
     * @param  signerIndex
                   int: the index of the signer whose location is required.
     * @return  location
     */
    private String getSignerPlace(int signerIndex){

        // Returns the location text stored with the signature at this index, or null with a
        // message for an unloaded document or a bad index.
        ArrayList sigNames = null;
        lastMessage = null;
        if(acroFields == null){
            lastMessage = "getSignerPlace :: Signed file not updated or invalid file updated";
            return null;
        }
        sigNames = acroFields.getSignatureNames();
        if(signerIndex <0 || signerIndex >= sigNames.size()){
            lastMessage = "getSignerPlace :: No signer found with the specified signer";
            return null;
        }
        String sigName = (String) sigNames.get(signerIndex);
        PdfPKCS7 pkcs7 = acroFields.verifySignature(sigName);

        return pkcs7.getLocation();
    }

    private String extractField(String cmd, String key){
        int pos;
        String result=null;
        String tmp = null;

        pos = cmd.indexOf(key);
        tmp=cmd;

        int posEnd = tmp.indexOf("]", pos);

        if (pos>=0) {
            if(posEnd == -1){
                result = tmp.substring(pos+key.length()+2);
            } else {
                result = tmp.substring(pos+key.length()+2, posEnd);
            }
        } else {
            result = tmp;
        }
        return result;
    }

    private boolean populateFormFields(InputStream inputStream, OutputStream outputStream, Hashtable htmlFieldValuesHashtable,String type){
        // Fills the form fields of a dynamic PDF from a name-to-value table and writes the result
        // to outputStream. Read Only fields keeps an incremental-update stamper and marks each
        // filled field read-only; Flattened fields rewrites the file and flattens each filled
        // field, which is refused when the document already holds signatures.
        PdfReader dynamicVerifiedPdfReader=null;
        PdfStamper dynamicVerifiedPdfStamper=null;
        try{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Populating the PDF",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Populating the PDF", null);
            dynamicVerifiedPdfReader = new PdfReader(inputStream);
            // The AcroForm dictionary is fetched from the catalog. A document without one gives
            // null here, and the resulting NullPointerException is caught at the end of the method
            // and turned into false.
            PdfDictionary dict = (PdfDictionary)PdfReader.getPdfObject(dynamicVerifiedPdfReader.getCatalog().get( PdfName.ACROFORM));
            // Removing the XFA entry leaves only the AcroForm field definitions, so the values set
            // through AcroFields are the ones the output shows.
            dict.remove(new PdfName("XFA"));
            AcroFields form = dynamicVerifiedPdfReader.getAcroFields();
            boolean valuePresent = false;
            // type is checked after the reader is built, so an invalid type still costs a parse
            // but fails before anything is written.
            if(type == null || (!type.equals("Flattened fields") && !type.equals("Read Only fields"))){
                setLastMessage("Check the values of DYNAMIC_PDF_TYPE");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            List signatures = form.getSignatureNames();
            // Flattening needs the full rewrite done by the non-append stamper, which would change
            // the bytes existing signatures cover, so a signed document may only use read-only
            // filling.
            if (signatures!=null && signatures.size()>0 && type.equals("Flattened fields")){
                setLastMessage("Flattening of the fields is not allowed for a signed PDF document.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            if(type.equals("Read Only fields")){
                // The append flag makes the stamper write an incremental update after the original
                // bytes, so signatures already in the document keep covering unchanged bytes.
                dynamicVerifiedPdfStamper = new PdfStamper(dynamicVerifiedPdfReader, outputStream,'\0', true);
            }else{
                dynamicVerifiedPdfStamper = new PdfStamper(dynamicVerifiedPdfReader, outputStream);
            }
            // With no values to fill, the loop is skipped and the stamper just writes the document
            // out with the XFA entry removed.
            if(htmlFieldValuesHashtable != null && htmlFieldValuesHashtable.size()> 0){
                AcroFields jspParams = dynamicVerifiedPdfStamper.getAcroFields();

                // Fields are enumerated from the stamper's copy of the form, so each name looked
                // up is a real field, and table entries naming no field are ignored. Fields a and
                // b with values for a and z fill only a.
                HashMap fieldMap = jspParams.getFields();
                if(type.equals("Flattened fields")){
                    // Flattening is switched on for the whole stamper, and the
                    // partialFormFlattening calls below limit it to the fields that actually
                    // receive a value.
                    dynamicVerifiedPdfStamper.setFormFlattening(true);
                }
                Iterator fields = fieldMap.keySet().iterator();
                while (fields.hasNext()) {
                    String formFieldName = (String)fields.next();
                    if(formFieldName == null){
                        lastMessage = "Invalid data posted. Field name/value is null";
                        return false;
                    }
                    if(htmlFieldValuesHashtable != null && htmlFieldValuesHashtable.size()> 0){
                        String fvalue = "";
                        // Values must be strings; any other type fails the whole operation before
                        // the stamper is closed.
                        try{
                            fvalue = (String)htmlFieldValuesHashtable.get(formFieldName);
                        }catch (ClassCastException e){
                            setLastMessage("Html Field Values  is not valid");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                        // Null and empty values leave the field untouched. At least one non-empty
                        // value must match a field, otherwise the method fails below.
                        if(fvalue != null && !fvalue.equals("")){
                            valuePresent = true;
                            jspParams.setField(formFieldName, fvalue);

                            if(type.equals("Flattened fields")){
                                dynamicVerifiedPdfStamper.partialFormFlattening(formFieldName);
                            }else if(type.equals("Read Only fields")){
                                // setfflags adds the read-only bit to the field's existing flags
                                // instead of replacing them.
                                jspParams.setFieldProperty(formFieldName, "setfflags", PdfFormField.FF_READ_ONLY, null);
                            }
                        }
                    }
                }
                if(!valuePresent){
                    setLastMessage("Specify valid form field names in the HTML_FIELD_VALUES");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog("populating of PDF form fields failed - " + getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, "populating of PDF form fields failed - " + getLastMessage(), null);
                    return false;
                }
            }
            // close writes the stamped document to outputStream, so it has to follow every field
            // change.
            dynamicVerifiedPdfStamper.close();
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Populating PDF form fields is successful",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Populating PDF form fields is successful", null);
            return true;
        }catch(Exception ex){
            // Every failure ends here with the exception text as status, including a missing
            // AcroForm dictionary and stamper errors.
            setLastMessage(ex.getMessage());
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Populating PDF form fields failed - " + ex.toString(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, "Populating PDF form fields failed - " + ex.toString(), null);
            return false;
        }
    }

    boolean signPdfWithParams(Hashtable signHashTable){
        // Signs one or more blank signature fields with a private key from a PKCS#11 token, a Luna
        // HSM or a PKCS#12 file, and writes the final PDF to the caller's output stream. out
        // tracks whether the previous step succeeded and is also the return value.
        boolean out = false;
        InputStream inputPdf= null;
        OutputStream outputPdf = null;
        char pin[] = null;
        String mode = null;
        String confPath = null;
        String pwd = null;
        String hsmPassword = "";
        String certificateAlias = null;
        String alias = null;
        KeyStore keystore = null;
        InputStream certificateFileStream = null;
        String signerPlace = "";
        String signerComments ="";
        // Defaults used when the map omits the keys: a static PDF needs no form filling, and a
        // dynamic one is filled as read-only fields.
        String pdfType = "Static PDF";
        String dynamicPdfType = "Read Only fields";
        Hashtable htmlFieldValues = null;
        String sigFieldName = null;
        // Empty by default, which selects SHA-256 further down; only the exact text SHA-1 selects
        // SHA-1.
        String hashAlgoUser = "";

        if(!signHashTable.containsKey("Input PDF Stream")){
            setLastMessage("Input PDF Stream is not specified in the hashtable.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }else{
            if(!(signHashTable.get("Input PDF Stream") instanceof InputStream)){
                setLastMessage("Input PDF Stream is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }
        inputPdf = (InputStream)signHashTable.get("Input PDF Stream");
        boolean isPdfEmpty = false;
        try{
            if(inputPdf== null || inputPdf.available() <= 0)
                isPdfEmpty = true;
            if(isPdfEmpty){
                setLastMessage("Input PDF Stream is empty.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }catch (IOException e){
            setLastMessage("Output PDF Stream  is not valid");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }

        if(!signHashTable.containsKey("Output PDF Stream ")){
            setLastMessage("Output PDF Stream  is not specified in the hashtable.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }else{
            if(!(signHashTable.get("Output PDF Stream ") instanceof OutputStream)){
                setLastMessage("Output PDF Stream  is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }
        outputPdf = (OutputStream)signHashTable.get("Output PDF Stream ");
        if(outputPdf == null){
            setLastMessage("Output PDF Stream  is empty.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }
        // Place and comments are optional and default to empty strings, which leave the location
        // and reason unset on the signature.
        if(signHashTable.containsKey("Signer Place")){
            signerPlace = (String)signHashTable.get("Signer Place");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Retrieved signer place from the hashtable",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Retrieved signer place from the hashtable", null);
        }else{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog( "Signer Place is empty.",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Signer Place is empty.", null);
        }
        if(signHashTable.containsKey("Signer Comments")){
            signerComments = (String)signHashTable.get("Signer Comments");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Retrieved signer comments from the hashtable",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Retrieved signer comments from the hashtable", null);
        }else{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer Comments is empty.",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Signer Comments is empty.", null);
        }

        //Accept Hash Algorithm Parameter
        if(signHashTable.containsKey("HashAlgorithm")){
            hashAlgoUser = (String)signHashTable.get("HashAlgorithm");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Retrieved hash algorithm from the hashtable",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Retrieved hash algorithm from the hashtable", null);
        }else{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("HashAlgorithm is empty.",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"HashAlgorithm is empty.", null);
        }

        // The whole PDF is read into memory once because it is needed several times: to list blank
        // signature fields, possibly to fill the form, and as input to the first signature.
        StreamReader streamReader = new StreamReader();
        byte[] rawPdfByte = streamReader.readAllBytes(inputPdf);

        // Only blank fields count. A field that already holds a signature cannot be chosen, and a
        // document without blank fields fails here.
        List lisOfSignatureFields = getSignatureFieldNames(new ByteArrayInputStream(rawPdfByte),  "Unsigned Signature Fields");
        inputPdf = new ByteArrayInputStream(rawPdfByte);
        if(lisOfSignatureFields== null || lisOfSignatureFields.size() == 0){
            setLastMessage("Signature fields are not present in the PDF file.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }

        //Supporting for multiple signatures using a single certificate
        List lisSigFields = null;
        // The 'Signature Field Name ' value must be a non-empty List of names, which are signed in
        // list order. Without the key the document must have exactly one blank signature field,
        // and that field is used.
        if((signHashTable != null) && signHashTable.containsKey("Signature Field Name ")){
            Object objSigField = signHashTable.get("Signature Field Name ");
            if(objSigField instanceof List){
                lisSigFields = (List)objSigField;
                if(lisSigFields.size()<=0){
                    setLastMessage("Signature fields are not present in the list");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }else{
                setLastMessage("Signature field should be of type 'List'");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        } else {
            // With two or more blank fields and no name given the choice is ambiguous, so signing
            // is refused.
            if(lisOfSignatureFields.size() == 1){
                try{
                    sigFieldName = (String) lisOfSignatureFields.get(0);
                }catch (ClassCastException e){
                    setLastMessage("Signature Field Name  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signature field name is not specified. Signature field name is " + sigFieldName,4);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.WARNING,"Signature field name is not specified. Signature field name is " + sigFieldName, null);
                lisSigFields = new ArrayList();
                lisSigFields.add(sigFieldName);
            }else{
                setLastMessage("Signature field name is not specified.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }

        //Logic for checking the PDF type(static PDF/Dynamic PDF)
        if(signHashTable != null && !signHashTable.isEmpty() && signHashTable.containsKey("PDF type")){
            // Only 'Static PDF' and 'Dynamic PDF' are accepted, and a missing key keeps the static
            // default.
            try{
                pdfType = (String) signHashTable.get("PDF type");
                if(!pdfType.equals("Static PDF") && !pdfType.equals("Dynamic PDF")){
                    setLastMessage("Please check the values of PDF_TYPE.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }catch (ClassCastException e){
                setLastMessage("Please check the values of PDF_TYPE.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }

        if(PdfSignAndVerify.useLoggerClient)
            PdfSignAndVerify.logger.writeToLog("PDF Type is " + pdfType,3);
        else
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "PDF Type is " + pdfType, null);

        //Checking for the dynamic PDF type [Flatten Fields / Read Only Fields]
        if(pdfType.equals("Dynamic PDF") && signHashTable.containsKey("Dynamic PDF Type")){
            // For a dynamic PDF a 'Dynamic PDF Type' value, when present, must name one of the two
            // filling styles, and it makes 'Html Field Values ' mandatory. Without the key the
            // read-only default applies and the values stay optional.
            dynamicPdfType = (String) signHashTable.get("Dynamic PDF Type");
            if(!dynamicPdfType.equals("Read Only fields") && !dynamicPdfType.equals("Flattened fields")){
                setLastMessage("Please check the values of DYNAMIC_PDF_TYPE.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Document has " + dynamicPdfType,3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Document has " + dynamicPdfType, null);
            if(!signHashTable.containsKey("Html Field Values ")){
                setLastMessage("'HTML_FIELD_VALUES' is not specified.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }

        // When present, the field values must be a non-empty Hashtable, whatever the PDF type; a
        // static PDF still never passes them to populateFormFields.
        if(signHashTable.containsKey("Html Field Values ")){
            if(!(signHashTable.get("Html Field Values ") instanceof Hashtable)){
                setLastMessage("HTML field values should be present in a Hashtable.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            htmlFieldValues = (Hashtable) signHashTable.get("Html Field Values ");
            if(htmlFieldValues == null || htmlFieldValues.size()<=0){
                setLastMessage("Check the hashtable corresponding to HTML_FIELD_VALUES key.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
        }

        // Buffer that receives each step's output: the filled form first, then each signed version
        // in turn.
        ByteArrayOutputStream dynamicVerifiedPdf = new ByteArrayOutputStream();

        // Form filling runs once, before any signature, so every signature covers the filled
        // values.
        if(pdfType.equals("Dynamic PDF")){
            inputPdf = new ByteArrayInputStream(rawPdfByte);
            out = populateFormFields(inputPdf,dynamicVerifiedPdf, htmlFieldValues, dynamicPdfType);
            setLastMessage(getLastMessage());
        }else{
            out = true;
        }

        if(out){
            try{
                // Fields are signed one after another on the same document. For a static PDF with
                // fields A and B, the first pass reads the original bytes and writes the A-signed
                // version into the buffer; the second reads that version and writes the document
                // signed twice.
                for(int fieldIndex = 0; fieldIndex < lisSigFields.size(); fieldIndex++){
                    //the output of the previous step is the input of the next signature
                    if(pdfType.equals("Dynamic PDF") || (fieldIndex > 0)){
                        // The buffer becomes the next input and is replaced by an empty one. A
                        // static PDF's first pass skips this because its input is already the
                        // original bytes and the buffer is still empty.
                        dynamicVerifiedPdf.close();
                        inputPdf.close();
                        inputPdf = new ByteArrayInputStream(dynamicVerifiedPdf.toByteArray());
                        dynamicVerifiedPdf = new ByteArrayOutputStream();
                    }
                    try{
                        sigFieldName = (String) lisSigFields.get(fieldIndex);
                    }catch (ClassCastException e){
                        setLastMessage("Signature Field Name  is not valid");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return false;
                    }

                    // Each requested name must appear among the blank fields listed from the
                    // original bytes before the loop started.
                    if(!lisOfSignatureFields.contains(sigFieldName)){
                        setLastMessage("Signature Field Name " + sigFieldName + " is not present in the PDF file.");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return false;
                    }

                    // The key store is opened again on every pass, so each field repeats the
                    // token, HSM or file login and the parameter checks below.
                    if(signHashTable.containsKey("Signing Mode ")){
                        try{
                            mode = (String) signHashTable.get("Signing Mode ");
                        }catch (ClassCastException e){
                            setLastMessage("Signing Mode  is not valid");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                        if(mode.equalsIgnoreCase("PKCS11")){
                            if(!signHashTable.containsKey("PKCS11 Config Path ")){
                                setLastMessage("PKCS11 Config Path  is not specified in the hashtable.");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            try{
                                confPath = (String)signHashTable.get("PKCS11 Config Path ");
                            }catch (ClassCastException e){
                                setLastMessage("PKCS11 Config Path  is not valid");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(confPath == null){
                                setLastMessage("PKCS11 Config Path  is empty.");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(!signHashTable.containsKey("Token Password ")){
                                setLastMessage("Token Password  is not specified in the hashtable.");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            try{
                                pwd = (String)signHashTable.get("Token Password ");
                            }catch (ClassCastException e){
                                setLastMessage("Token Password  is not valid");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(pwd == null || "".equals(pwd)){
                                setLastMessage("Token Password  is not valid");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(signHashTable.containsKey("Certificate Alias")){
                                try{
                                    certificateAlias = (String)signHashTable.get("Certificate Alias");
                                }catch (ClassCastException e){
                                    setLastMessage("Certificate Alias is not valid");
                                    if(PdfSignAndVerify.useLoggerClient)
                                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    else
                                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    return false;
                                }
                            }

                            //register the PKCS11 provider configured for this product
                            String pkcs11ClassName = ProductConfig.getProductClassName();
                            // The PKCS#11 provider class name comes from ProductConfig, and the
                            // provider is built reflectively with the configuration path as its
                            // single String argument.
                            Provider pkcs11Provider = (Provider)Class.forName(pkcs11ClassName).getConstructor(String.class).newInstance(confPath);
                            // addProvider leaves the provider list unchanged and returns -1 when a
                            // provider of the same name is already installed, so repeated passes
                            // do not install duplicates.
                            Security.addProvider(pkcs11Provider);
                            pin = pwd.toCharArray();
                            // The key store type name depends on which of the two supported
                            // PKCS#11 provider classes is configured.
                            if(pkcs11ClassName.equals("sun.security.pkcs11.SunPKCS11")){
                                keystore = KeyStore.getInstance("PKCS11", pkcs11Provider);
                            }
                            else if (pkcs11ClassName.equals("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl")){
                                keystore = KeyStore.getInstance("PKCS11IMPLKS", pkcs11Provider);
                            }
                            // A PKCS#11 store is loaded from the token itself, so no stream is
                            // given; the password unlocks it and is kept in pin to recover the key
                            // below.
                            keystore.load(null,pin);
                        }else if(mode.equalsIgnoreCase("HSMSafeNet")){
                            if(!signHashTable.containsKey("HSM Password ")){
                                setLastMessage("HSM Password  is not specified in the hashtable.");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            try{
                                hsmPassword = (String)signHashTable.get("HSM Password ");
                            }catch (ClassCastException e){
                                setLastMessage("HSM Password  is not valid");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(hsmPassword == null || "" == hsmPassword){
                                setLastMessage("HSM Password  is not valid");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                            if(signHashTable.containsKey("Certificate Alias")){
                                try{
                                    certificateAlias = (String)signHashTable.get("Certificate Alias");
                                }catch (ClassCastException e){
                                    setLastMessage("Certificate Alias is not valid");
                                    if(PdfSignAndVerify.useLoggerClient)
                                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    else
                                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    return false;
                                }
                            }
                            // The Luna store is loaded from a stream holding the slot selector
                            // text together with the HSM password; the same password is kept in
                            // pin for getKey.
                            String slot = "slot:1";
                            Security.addProvider(new LunaProvider());
                            Security.getProvider("LunaProvider");
                            ByteArrayInputStream prms = new ByteArrayInputStream(slot.getBytes());
                            keystore = KeyStore.getInstance("Luna");
                            if (keystore == null) {
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, "ERR_LOAD_STORE_SAFENET", null);
                                return false;
                            }
                            pin = hsmPassword.toCharArray();
                            keystore.load(prms,hsmPassword.toCharArray());
                        }
                    }else{
                        // File mode takes the PKCS#12 bytes from 'Certificate File '. When
                        // checkSigningParams ran first, that entry already holds an in-memory copy
                        // of the certificate.
                        if(!signHashTable.containsKey("Certificate File ")){
                            setLastMessage("Certificate File  is not specified in the hashtable.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                        if(!(signHashTable.get("Certificate File ") instanceof InputStream)){
                            setLastMessage("Certificate File  is not valid");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                        certificateFileStream = (InputStream)signHashTable.get("Certificate File ");
                        boolean isCertFileEmpty = false;

                        try{
                            if(certificateFileStream== null || certificateFileStream.available() <= 0)
                                isCertFileEmpty = true;
                            if(isCertFileEmpty){
                                setLastMessage("Certificate File  is empty.");
                                if(PdfSignAndVerify.useLoggerClient)
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                else
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                return false;
                            }
                        }
                        catch(Exception e){
                            setLastMessage("Certificate File  is not valid" + e.getMessage());
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }

                        String certPassword = "";
                        if(!signHashTable.containsKey("Certificate Password ")){
                            setLastMessage("Certificate Password  is not specified in the hashtable.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }

                        if(signHashTable.containsKey("Certificate Password "))
                            certPassword = (String)signHashTable.get("Certificate Password ");

                        // After reading, the map entry is replaced with a fresh stream over the
                        // same bytes, so the next field's pass can load the store again.
                        StreamReader sr = new StreamReader();
                        byte[] certBytes = sr.readAllBytes(certificateFileStream);
                        signHashTable.put("Certificate File ", new ByteArrayInputStream(certBytes));

                        if(certPassword == null){
                            certPassword = "";
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog("Certificate password is null",3);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Certificate password is null", null);
                        }
                        // The same password opens the PKCS#12 store and, below, recovers the
                        // private key.
                        pin = certPassword.toCharArray();
                        keystore = KeyStore.getInstance("pkcs12");
                        keystore.load(new ByteArrayInputStream(certBytes), pin);
                    }

                    try{
                        // Picks the alias whose private key will sign. The rules differ by mode,
                        // and the result is null when no suitable entry exists.
                        Enumeration aliases = keystore.aliases();
                        if(mode != null){
                            while(aliases.hasMoreElements()){
                                alias = (String)aliases.nextElement();
                                // In HSM mode any entry may match, key or not, and only an exact
                                // match with the requested alias stops the loop.
                                if(mode.equalsIgnoreCase("HSMSafeNet")){
                                    if(alias.equals(certificateAlias)){
                                        break;
                                    }
                                }
                                else if(mode.equalsIgnoreCase("PKCS11")){
                                    // In PKCS11 mode certificate-only entries are skipped. The
                                    // first key entry is taken when no alias was requested;
                                    // otherwise the loop stops at the key entry with that name.
                                    if(!keystore.isKeyEntry(alias)){
                                        alias = null;
                                        continue;
                                    }
                                    if (alias.equals(certificateAlias) || certificateAlias == null){
                                        break;
                                    }
                                }
                            }
                            //a requested alias that is not in the store names no key
                            if(certificateAlias != null && !certificateAlias.equals(alias))
                                alias = null;
                        }else{
                            // File mode skips certificate-only entries and takes the first key
                            // entry, unless the map also holds a PKCS11 config path, in which case
                            // only the requested alias stops the loop. A store with a
                            // certificate-only entry ca followed by a key entry signer therefore
                            // yields signer.
                            while(aliases.hasMoreElements()){
                                alias = (String)aliases.nextElement();

                                if(!keystore.isKeyEntry(alias)){
                                    alias = null;
                                    continue;
                                }
                                if(!(alias.equals(certificateAlias))&&((signHashTable.containsKey("PKCS11 Config Path ") || !keystore.isKeyEntry(alias))))
                                    continue;
                                else
                                    break;
                            }
                        }
                        // Null here means the store had no key entry or, with a requested alias,
                        // no entry of that name.
                        if(alias == null){
                            setLastMessage("Certificate does not contain entry with Private key in it.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }

                        // getKey uses the password that opened the store; a wrong key password
                        // raises UnrecoverableKeyException, which is caught below.
                        PrivateKey pk = (PrivateKey)keystore.getKey(alias, pin);

                        if(pk == null){
                            setLastMessage("Certificate does not contain entry with Private key in it.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }

                        // HSM mode takes only the signer certificate, while token and file modes
                        // take the full chain stored with the key, which may itself hold a single
                        // certificate.
                        Certificate[] certChain = new Certificate[1];
                        if(mode != null && mode.equalsIgnoreCase("HSMSafeNet")){
                            certChain[0] = keystore.getCertificate(alias);
                        }else{
                            certChain = keystore.getCertificateChain(alias);
                        }
                        if(certChain == null){
                            setLastMessage("Certificate chain could not be retrieved from PFX.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }
                        //a single certificate that is not self-signed is completed with the chain passed in the hashtable
                        if(certChain.length ==1){
                            // A lone certificate whose subject differs from its issuer is not
                            // self-signed, so the ' Certificate Chain ' list, a key with spaces on
                            // both sides, supplies the certificates above it. With two listed
                            // certificates the chain becomes three long, signer first.
                            X509Certificate x509Cert =  (X509Certificate)certChain[0];
                            if(!x509Cert.getSubjectX500Principal().toString().equals(x509Cert.getIssuerX500Principal().toString())
                                    && signHashTable.containsKey(" Certificate Chain ")){
                                List certChainList =  (List)signHashTable.get(" Certificate Chain ");
                                if(certChainList != null){
                                    certChain = new Certificate[certChainList.size() + 1];
                                    certChain[0] = keystore.getCertificate(alias);
                                    for(int i=0; i<certChainList.size(); i++){
                                        x509Cert = (X509Certificate) certChainList.get(i);
                                        certChain[i+1] = x509Cert;
                                    }
                                }else{
                                    // Without a list the signer certificate is used alone; the
                                    // error is logged but signing continues.
                                    setLastMessage("Certificate chain could not be retrieved from Store.");
                                    if(PdfSignAndVerify.useLoggerClient)
                                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    else
                                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                }
                            }
                        }

                        // Registers the provider the CMS step relies on in this mode: Luna for HSM
                        // keys, Bouncy Castle otherwise.
                        if(mode != null && mode.equalsIgnoreCase("HSMSafeNet")){
                            Security.addProvider(new LunaProvider());
                        }else{
                            Security.addProvider(new BouncyCastleProvider());
                        }
                        // createSignature with append set writes an incremental update after the
                        // previous bytes, so signatures added in earlier passes keep covering
                        // unchanged bytes.
                        PdfStamper pdfStamper =  PdfStamper.createSignature(new PdfReader(inputPdf), dynamicVerifiedPdf, '\0',
                                null,true);

                        PdfSignatureAppearance sigAppearance = pdfStamper.getSignatureAppearance();
                        // The signature goes into the existing blank field of this name and takes
                        // its page and rectangle from that field.
                        sigAppearance.setVisibleSignature(sigFieldName);
                        // The key and chain are handed to the appearance; the signature dictionary
                        // it would create is replaced by the one built by hand further down.
                        sigAppearance.setCrypto(pk, certChain,  null, PdfSignatureAppearance.WINCER_SIGNED);
                        if(signerComments != null && signerComments.length() > 0)
                            sigAppearance.setReason(signerComments);
                        if(signerPlace != null && signerPlace.length() > 0)
                            sigAppearance.setLocation(signerPlace);

                        float sig_width =0.0f;
                        float sig_heigth = 0.0f;
                        try{
                            // Sig_Width and Sig_Height must be numeric strings. They size the
                            // appearance layers in PDF units; a non-numeric or non-string value
                            // ends signing with false.
                            sig_width = Float.parseFloat((String)signHashTable.get("Sig_Width"));
                            sig_heigth = Float.parseFloat((String)signHashTable.get("Sig_Height"));
                        }catch (NumberFormatException e){
                            lastMessage = "Invlalid Input Signature Dimensions : " + e.getMessage();
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }catch (ClassCastException e){
                            lastMessage = "Invlalid Input Signature Dimensions : " + e.getMessage();
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                            return false;
                        }

                        String sig_image_file_path = (String)signHashTable.get("Sig_Image_File_Path");
                        String controlNoImagePath = (String)signHashTable.get("Control_No_image_File_Path");
                        boolean imageStatus = false;
                        boolean controlNoStatus = false;

                        // Layer 0 is the background, sized to the whole signature box, and the
                        // images are drawn on it from the bottom up.
                        PdfTemplate image = sigAppearance.getLayer(0);
                        image.setBoundingBox(new Rectangle(0, 0, sig_width, sig_heigth));

                        //add control no
                        Rectangle rect = image.getBoundingBox();
                        // The control number image sits at the bottom, centred, scaled to at most
                        // the full width and 15 units of height. A loading failure is logged and
                        // signing continues without it.
                        if (controlNoImagePath != null && controlNoImagePath.length() > 0){
                            try{
                                Image controlNoImage = Image.getInstance( controlNoImagePath );
                                // A 300 by 30 image in a 150-wide box scales by the smaller of
                                // 150/300 and 15/30, that is 50 percent, giving a 150 by 15 strip.
                                float percentage = computeImageScale(controlNoImage.getWidth(), controlNoImage.getHeight(), sig_width, sig_heigth, 15.0f, 45.0f, true);
                                controlNoImage.scalePercent(percentage, percentage);
                                // Centres horizontally: a 200-wide image at 75 percent in a
                                // 150-wide box is 150 wide, so x is 0.
                                controlNoImage.setAbsolutePosition((sig_width - percentage * controlNoImage.getWidth() / 100.0f) / 2.0f, rect.getBottom());
                                image.addImage(controlNoImage,false);

                                controlNoStatus = true;
                            }
                            catch ( MalformedURLException me ){
                                lastMessage = "Error Adding Control No : " + me.getMessage();
                                String message = "Control No will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                            catch ( BadElementException be ){
                                lastMessage = "Error Adding Control No : " + be.getMessage();
                                String message = "Control No will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                            catch ( IOException ioe ){
                                lastMessage = "Error Adding Control No : " + ioe.getMessage();
                                String message = "Control No will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                        }
                        //End of Control No
                        if (sig_image_file_path != null && sig_image_file_path.length() > 0) {
                            // The signature image goes above the control number strip, if one was
                            // drawn, and above a 45-unit band kept for the text, scaled to fit the
                            // remaining height and the full width.
                            try {
                                Image img = Image.getInstance( sig_image_file_path );
                                float imageOffset = 0.0f;
                                // The 15-unit offset applies only when the control number was
                                // actually drawn.
                                if (controlNoStatus) imageOffset = 15.0f;
                                float percentage = computeImageScale(img.getWidth(), img.getHeight(), sig_width, sig_heigth, imageOffset, 45.0f, false);
                                img.scalePercent(percentage, percentage);
                                // Vertical position is bottom plus offset plus 45. In a 120-high
                                // box with a control number the image starts at 60 and has 120 -
                                // 45 - 15 = 60 units of height left.
                                img.setAbsolutePosition((sig_width - percentage * img.getWidth() / 100.0f) / 2.0f, rect.getBottom() + imageOffset + 45.0f);
                                image.addImage(img,false);

                                imageStatus = true;
                            }
                            catch ( MalformedURLException me ){
                                lastMessage = "Error Adding Image : " + me.getMessage();
                                String message = "Image will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                            catch ( BadElementException be ){
                                lastMessage = "Error Adding Image : " + be.getMessage();
                                String message = "Image will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                            catch ( IOException ioe ){
                                lastMessage = "Error Adding Image : " + ioe.getMessage();
                                String message = "Image will not be added to the signatures";
                                if(PdfSignAndVerify.useLoggerClient){
                                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                    PdfSignAndVerify.logger.writeToLog(message,3);
                                } else{
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                                }
                            }
                        }

                        //Add information on signing
                        PdfTemplate layer2 = sigAppearance.getLayer(2);
                        // Helvetica is one of the standard PDF fonts, so no font file is needed to
                        // create it.
                        BaseFont bf = BaseFont.createFont("Helvetica", BaseFont.WINANSI,BaseFont.EMBEDDED);
                        Font smallfont = new Font(bf, SignatureConstants.FONT_SIZE);
                        // The text box depends on what was drawn: with an image it is the 45-unit
                        // band under it, raised by 15 when a control number is present; without an
                        // image it fills the height minus the top margin kept for layer 4.
                        if (imageStatus){
                            if(controlNoStatus){
                                layer2.setBoundingBox(new Rectangle(0, 15, sig_width, 60));//left,bottom,right,top
                            }
                            else{
                                layer2.setBoundingBox(new Rectangle(0, 0, sig_width, 45));//left,bottom,right,top
                            }
                        }
                        else{
                            if(controlNoStatus)
                                layer2.setBoundingBox(new Rectangle(0, 15, sig_width, sig_heigth - SignatureConstants.MARGIN)); // left,bottom,right,top
                            else
                                layer2.setBoundingBox(new Rectangle(0, 0, sig_width, sig_heigth - SignatureConstants.MARGIN)); // left,bottom,right,top
                        }
                        ColumnText ct2 = new ColumnText( layer2 );
                        ct2.setAlignment(6);
                        String s = "Digitally Signed ";

                        try{
                            // The signer line is built from the chain's first certificate, giving
                            // Digitally Signed By the CN and then the O in parentheses. A missing
                            // CN or O drops that part, and a cast or null failure is logged with
                            // the text left as the bare prefix.
                            X509Certificate cert = (X509Certificate)sigAppearance.getCertChain()[0];
                            String cn = getCertificateAttribute(cert, "CN");
                            if(cn != null && cn.length() > 0)
                                s += "By " + cn + " ";

                            String orgName = getCertificateAttribute(cert, "O");
                            if(orgName != null && orgName.length() > 0)
                                s += " (" + orgName + ")";
                        }catch (ClassCastException e){
                            String message = e.toString();
                            if(PdfSignAndVerify.useLoggerClient){
                                PdfSignAndVerify.logger.writeToLog(message,5);
                            }
                            else{
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, message, null);
                            }
                        }catch (NullPointerException e){
                            String message = e.toString();
                            if(PdfSignAndVerify.useLoggerClient){
                                PdfSignAndVerify.logger.writeToLog(message,5);
                            }
                            else{
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, message, null);
                            }
                        }
                        // The visible date comes from the appearance's sign date, which is also
                        // written into the signature dictionary, so both show the same instant.
                        s += "\nDate : " + formatDate(sigAppearance.getSignDate().getTimeInMillis());
                        ct2.addElement(new Phrase(s, smallfont));

                        Rectangle rectSignInfo = layer2.getBoundingBox();
                        if (ColumnText.hasMoreText(0)){
                            ct2.setSimpleColumn(rectSignInfo.getLeft(), rectSignInfo.getBottom(), rectSignInfo.getRight(), rectSignInfo.getTop());
                            ct2.go();
                        }

                        // Layer 4 gets a box LABEL_WIDTH wide and MARGIN high at the top of the
                        // signature area, the strip the text box of layer 2 leaves free when no
                        // image is drawn.
                        PdfTemplate n4 = sigAppearance.getLayer(4);
                        n4.setBoundingBox(new Rectangle(0, sig_heigth - SignatureConstants.MARGIN, SignatureConstants.LABEL_WIDTH, sig_heigth));

                        // A detached PKCS#7 signature dictionary is built by hand so the CMS bytes
                        // can be produced outside iText and inserted after preClose.
                        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
                        dic.setDate(new PdfDate(sigAppearance.getSignDate()));
                        if(sigAppearance.getReason() != null)
                            dic.setReason(sigAppearance.getReason());
                        if(sigAppearance.getLocation() != null)
                            dic.setLocation(sigAppearance.getLocation());

                        sigAppearance.setCryptoDictionary(dic);
                        // Bytes reserved for the encoded signature in /Contents.
                        int contentEstimated = 50000;//define size of placeholder

                        HashMap exc = new HashMap();
                        // /Contents is left out of the signed range and reserved at 50000 * 2 + 2
                        // = 100002 characters: two hex digits per byte plus the angle brackets.
                        // preClose writes the document around this gap.
                        exc.put(PdfName.CONTENTS, new Integer(contentEstimated * 2 + 2));
                        // After preClose the byte ranges are fixed. The content to sign is read
                        // from the appearance, and close must later receive a value no larger than
                        // the reserved size.
                        sigAppearance.preClose(exc);

                        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

                        // Only the exact text SHA-1 selects SHA-1; any other value, including an
                        // absent key, uses SHA-256.
                        if(hashAlgoUser.equals("SHA-1")){
                            gen.addSigner(pk, (X509Certificate)certChain[0], CMSSignedDataGenerator.DIGEST_SHA1);
                        }else{
                            gen.addSigner(pk, (X509Certificate)certChain[0], CMSSignedDataGenerator.DIGEST_SHA256);
                        }

                        // Only the first entry, the signer certificate, goes into the certificate
                        // store embedded in the CMS.
                        ArrayList certList = new ArrayList();
                        for (int k=0;k<1;k++)
                        {
                            certList.add(certChain[k]);
                        }

                        Provider selectedProvider = null;
                        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList)));

                        CMSSignedData sgdt;

                        // The range writer is passed as the content to sign; encapsulate set to
                        // false keeps that content out of the CMS, matching the detached
                        // subfilter.
                        SignatureRangeWriter sigRangeWriter=new SignatureRangeWriter(sigAppearance);
                        if(mode != null && mode.equalsIgnoreCase("HSMSafeNet"))
                            sgdt = gen.generate(sigRangeWriter, false,new LunaProvider());
                        else
                            sgdt = gen.generate(sigRangeWriter, false,selectedProvider);
                        byte[] encodedsig = sgdt.getEncoded();
                        // The encoded CMS is copied to the start of a zero-filled 50000-byte
                        // array. An encoding longer than that makes arraycopy throw, and the outer
                        // handler returns false.
                        byte[] paddedSig = new byte[contentEstimated];
                        PdfDictionary dic2 = new PdfDictionary();
                        System.arraycopy(encodedsig, 0, paddedSig, 0, encodedsig.length);
                        dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
                        // close writes the hex-encoded value into the reserved gap and completes
                        // this pass's output in the buffer.
                        sigAppearance.close(dic2);

                        out = true;
                    }catch (KeyStoreException e){
                        lastMessage = e.getMessage();
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                        out = false;
                    } catch (FileNotFoundException e) {
                        lastMessage = e.getMessage();
                        out = false;
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                    } catch (UnrecoverableKeyException e) {
                        lastMessage = e.getMessage();
                        out = false;
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                    }catch (NoSuchAlgorithmException e) {
                        lastMessage = e.getMessage();
                        out = false;
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                    }catch (DocumentException e){
                        lastMessage = e.getMessage();
                        out = false;
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                    }catch (IOException e){
                        lastMessage = e.getMessage();
                        // A PKCS#12 store opened with the wrong password fails with the message
                        // Unable to verify MAC., compared here ignoring case, so that case gets a
                        // password hint.
                        if(e.getMessage().toLowerCase().equalsIgnoreCase("Unable to verify MAC.")){
                            lastMessage += "Check the password of the certificate.";
                        }
                        out = false;
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                    }
                }

                // On success the final buffer is written in one go to the caller's stream, which
                // is then closed, so the caller cannot write to it afterwards.
                if(out){
                    outputPdf.write(dynamicVerifiedPdf.toByteArray());
                    inputPdf.close();
                    outputPdf.close();
                    dynamicVerifiedPdf.close();
                    setLastMessage("Signing of PDF is successful.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, getLastMessage(), null);
                    return out;
                }
                // On failure the message from the failing step is kept behind a prefix, and
                // nothing is written to the output stream.
                setLastMessage("Signing of PDF failed." + getLastMessage());
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return out;
            } catch (Exception exception) {
                // Any other exception lands here, for example an encoding too large for the
                // placeholder or absent dimension keys; the status text is generic and carries the
                // exception message.
                setLastMessage("File handle could not be closed -" + exception.getMessage());
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                return false;
            }
        }

        return out;
    }

    private Certificate loadCertificateFile(String fileName) {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(fileName);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert =  cf.generateCertificate(inputStream);
            inputStream.close();
            return cert;
        }
        catch (CertificateException e) {
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE,e.getMessage(), null);
        } catch (FileNotFoundException fnfe) {
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE,fnfe.getMessage(), null);
        } catch (IOException ioe) {
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE,ioe.getMessage(), null);
        }
        return null;
    }

    private Certificate[] getCertificateChain(String alias, KeyStore store) {

        Certificate certificateChain[] = new Certificate[4];
        CertificateChainRetriever retrieveCertificateChain = new CertificateChainRetriever();
        Certificate plainCertuser = null;
        try {
            plainCertuser = store.getCertificate(alias);
        } catch (KeyStoreException e) {
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE,e.getMessage(), null);
        }

        if(plainCertuser != null)
            certificateChain[0] = plainCertuser;

        Certificate[] chain = retrieveCertificateChain.retrieveChain();
        if(chain != null){
            for(int i=1; i<=chain.length; i++) {
                certificateChain[i] = chain[i-1];
            }
            return certificateChain;
        }
        return certificateChain;
    }

    Object signPdfWithChain(Hashtable signHashTable){

        // Builds the same visible signature as signPdfWithParams without a private key. The chain
        // arrives in the map under chain, the CMS is produced by CmsSigner, and instead of writing
        // to a stream the method returns the CMS signature value together with the signed PDF.
        boolean out = false;
        ByteArrayOutputStream signPdfOutputFile = null;
        InputStream inputPdf= null;
        byte[] cms_signedbytes = null;
        String signerComments = "";
        String signerPlace = "";
        String pdfType = "Static PDF";

        if(!signHashTable.containsKey("Input PDF Stream")){
            setLastMessage("Input PDF Stream is not specified in the hashtable.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }else{
            if(!(signHashTable.get("Input PDF Stream") instanceof InputStream)){
                setLastMessage("Input PDF Stream is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        inputPdf = (InputStream)signHashTable.get("Input PDF Stream");
        boolean isPdfEmpty = false;
        try{
            if(inputPdf== null || inputPdf.available() <= 0)
                isPdfEmpty = true;
            if(isPdfEmpty){
                setLastMessage("Input PDF Stream is empty.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        catch (IOException e){
            setLastMessage("Output PDF Stream  is not valid");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }
        // Place and comments are optional, as in signPdfWithParams; empty strings leave the
        // location and reason unset.
        if(signHashTable.containsKey("Signer Place")){
            signerPlace = (String)signHashTable.get("Signer Place");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Retrieved signer place from the hashtable",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Retrieved signer place from the hashtable", null);
        }else{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog( "Signer Place is empty.",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Signer Place is empty.", null);
        }
        if(signHashTable.containsKey("Signer Comments")){
            signerComments = (String)signHashTable.get("Signer Comments");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Retrieved signer comments from the hashtable",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Retrieved signer comments from the hashtable", null);
        }else{
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Signer Comments is empty.",3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,"Signer Comments is empty.", null);
        }
        StreamReader streamReader = new StreamReader();
        // The PDF is buffered once so it can be read for blank fields, for form filling and for
        // the first signature.
        byte[] rawPdfByte = streamReader.readAllBytes(inputPdf);
        List lisOfSignatureFields = getSignatureFieldNames(new ByteArrayInputStream(rawPdfByte),  "Unsigned Signature Fields");
        inputPdf = new ByteArrayInputStream(rawPdfByte);
        if(lisOfSignatureFields== null || lisOfSignatureFields.size() == 0){
            setLastMessage("Signature fields are not present in the PDF file.");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }
        //Supporting for multiple signatures
        String sigFieldName = null;
        List lisSigFields = null;
        // Field selection follows signPdfWithParams: an explicit non-empty List of names, or the
        // single blank field when exactly one exists.
        if((signHashTable != null) && signHashTable.containsKey("Signature Field Name ")){
            Object objSigField = signHashTable.get("Signature Field Name ");
            if(objSigField instanceof List){
                lisSigFields = (List)objSigField;
                if(lisSigFields.size()<=0){
                    setLastMessage("Signature fields are not present in the list");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return null;
                }
            }else{
                setLastMessage("Signature field should be of type 'List'");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        else{
            if(lisOfSignatureFields.size() == 1){
                try{
                    sigFieldName = (String) lisOfSignatureFields.get(0);
                }catch (ClassCastException e){
                    setLastMessage("Signature Field Name  is not valid");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return null;
                }
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog("Signature field name is not specified. Signature field name is " + sigFieldName,4);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.WARNING,"Signature field name is not specified. Signature field name is " + sigFieldName, null);
                lisSigFields = new ArrayList();
                lisSigFields.add(sigFieldName);
            }else{
                setLastMessage("Signature field name is not specified.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        //Logic for checking the PDF type(static PDF/Dynamic PDF)
        if(signHashTable != null && !signHashTable.isEmpty() && signHashTable.containsKey("PDF type")){
            try{
                pdfType = (String) signHashTable.get("PDF type");
                if(!pdfType.equals("Static PDF") && !pdfType.equals("Dynamic PDF")){
                    setLastMessage("Please check the values of PDF_TYPE.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return null;
                }
            }catch (ClassCastException e){
                setLastMessage("Please check the values of PDF_TYPE.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }
        if(PdfSignAndVerify.useLoggerClient)
            PdfSignAndVerify.logger.writeToLog("PDF Type is " + pdfType,3);
        else
            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "PDF Type is " + pdfType, null);
        // Read-only filling is the default dynamic style; a given style must be one of the two and
        // then makes field values mandatory.
        String dynamicPdfType = "Read Only fields";
        Hashtable htmlFieldValues = null;
        //Checking for the dynamic PDF type [Flatten Fields / Read Only Fields]
        if(pdfType.equals("Dynamic PDF") && signHashTable.containsKey("Dynamic PDF Type")){
            dynamicPdfType = (String) signHashTable.get("Dynamic PDF Type");
            if(!dynamicPdfType.equals("Read Only fields") && !dynamicPdfType.equals("Flattened fields")){
                setLastMessage("Please check the values of DYNAMIC_PDF_TYPE.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog("Document has " + dynamicPdfType,3);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, "Document has " + dynamicPdfType, null);
            if(!signHashTable.containsKey("Html Field Values ")){
                setLastMessage("'HTML_FIELD_VALUES' is not specified.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }

        if(signHashTable.containsKey("Html Field Values ")){
            if(!(signHashTable.get("Html Field Values ") instanceof Hashtable)){
                setLastMessage("HTML field values should be present in a Hashtable.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
            htmlFieldValues = (Hashtable) signHashTable.get("Html Field Values ");
            if(htmlFieldValues == null || htmlFieldValues.size()<=0){
                setLastMessage("Check the hashtable corresponding to HTML_FIELD_VALUES key.");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return null;
            }
        }

        ByteArrayOutputStream dynamicVerifiedPdf = new ByteArrayOutputStream();

        // The filled form goes into the buffer that the first signing pass reads.
        if(pdfType.equals("Dynamic PDF")){
            inputPdf = new ByteArrayInputStream(rawPdfByte);
            out = populateFormFields(inputPdf,dynamicVerifiedPdf, htmlFieldValues, dynamicPdfType);
            setLastMessage(getLastMessage());
        }else{
            out = true;
        }
        if(out){
            try{
                // Each pass signs one field. The first pass reads the filled form for a dynamic
                // PDF or the original bytes for a static one; every later pass reads signedPdf,
                // the output of the pass before it.
                for(int fieldIndex = 0; fieldIndex < lisSigFields.size(); fieldIndex++){
                    if(pdfType.equals("Dynamic PDF") || (fieldIndex > 0)){
                        dynamicVerifiedPdf.close();
                        inputPdf.close();
                        //after the first field, the next field is signed on the signed output
                        inputPdf = new ByteArrayInputStream(fieldIndex > 0 ? this.signedPdf : dynamicVerifiedPdf.toByteArray());
                        dynamicVerifiedPdf = new ByteArrayOutputStream();
                    }
                    try{
                        sigFieldName = (String) lisSigFields.get(fieldIndex);
                    }catch (ClassCastException e){
                        setLastMessage("Signature Field Name  is not valid");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return null;
                    }

                    if(!lisOfSignatureFields.contains(sigFieldName)){
                        setLastMessage("Signature Field Name " + sigFieldName + " is not present in the PDF file.");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return null;
                    }

                    // The chain is required on every pass and must be a Certificate array; its
                    // first element is treated as the signer.
                    Certificate certChain[] = (Certificate[]) signHashTable.get("chain");

                    if(certChain == null)
                    {
                        setLastMessage("Certificate chain could not be retrieved from PFX.");
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return null;
                    }
                    //a single certificate that is not self-signed is completed with the chain passed in the hashtable
                    if(certChain.length ==1
                            && !((X509Certificate)certChain[0]).getSubjectX500Principal().toString().equals(((X509Certificate)certChain[0]).getIssuerX500Principal().toString())
                            && signHashTable.containsKey(" Certificate Chain ")){
                        // A lone non-self-signed certificate is extended with the ' Certificate
                        // Chain ' list, signer kept first: one certificate plus two listed gives a
                        // chain of three.
                        List CChainList =  (List)signHashTable.get(" Certificate Chain ");
                        if(CChainList != null){
                            Certificate signerCert = certChain[0];
                            certChain = new Certificate[CChainList.size() + 1];
                            certChain[0] = signerCert;
                            for(int i=0; i<CChainList.size(); i++){
                                certChain[i+1] = (X509Certificate) CChainList.get(i);
                            }
                        }else{
                            setLastMessage("Certificate chain could not be retrieved from Store.");
                            if(PdfSignAndVerify.useLoggerClient)
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                            else
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        }
                    }
                    // Bouncy Castle is installed here because buildCmsSignature asks for the
                    // provider named BC.
                    Security.addProvider(new BouncyCastleProvider());
                    PdfReader pdfReader = new PdfReader(inputPdf);
                    signPdfOutputFile = new ByteArrayOutputStream();
                    // Append mode keeps signatures made in earlier passes covering unchanged
                    // bytes; each pass writes into a fresh output buffer.
                    PdfStamper pdfStamper =  PdfStamper.createSignature(pdfReader, signPdfOutputFile, '\0',
                            null,true);

                    PdfSignatureAppearance sigAppearance = pdfStamper.getSignatureAppearance();
                    sigAppearance.setVisibleSignature(sigFieldName);

                    //no private key here; the signature is created externally
                    sigAppearance.setCrypto(null, certChain, null, null );

                    if(signerComments != null && signerComments.length() > 0)
                        sigAppearance.setReason(signerComments);

                    if(signerPlace != null && signerPlace.length() > 0)
                        sigAppearance.setLocation(signerPlace);

                    float sig_width =0.0f;
                    float sig_heigth = 0.0f;
                    try{
                        // Dimensions are mandatory numeric strings, as in signPdfWithParams; a
                        // non-numeric or non-string value returns null.
                        sig_width = Float.parseFloat((String)signHashTable.get("Sig_Width"));
                        sig_heigth = Float.parseFloat((String)signHashTable.get("Sig_Height"));
                    }catch (NumberFormatException e){
                        lastMessage = "Invlalid Input Signature Dimensions : " + e.getMessage();
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return null;
                    }catch (ClassCastException e){
                        lastMessage = "Invlalid Input Signature Dimensions : " + e.getMessage();
                        if(PdfSignAndVerify.useLoggerClient)
                            PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                        else
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                        return null;
                    }

                    String sig_image_file_path = (String)signHashTable.get("Sig_Image_File_Path");
                    boolean imageStatus = false;
                    boolean controlNoStatus = false;

                    // Layer 0 receives only the optional signature image; this method draws no
                    // control number.
                    PdfTemplate image = sigAppearance.getLayer(0);
                    image.setBoundingBox(new Rectangle(0, 0, sig_width, sig_heigth));

                    Rectangle rect = image.getBoundingBox();
                    if (sig_image_file_path != null && sig_image_file_path.length() > 0) {
                        try {
                            Image img = Image.getInstance( sig_image_file_path );
                            float imageOffset = 0.0f;
                            if(controlNoStatus)
                                imageOffset = 15.0f;
                            // With no control number the image sits just above the 45-unit text
                            // band and may use the rest of the height: a 120-high box leaves 75
                            // units.
                            float percentage = computeImageScale(img.getWidth(), img.getHeight(), sig_width, sig_heigth, imageOffset, 45.0f, false);
                            img.scalePercent(percentage, percentage);
                            img.setAbsolutePosition((sig_width - percentage * img.getWidth() / 100.0f) / 2.0f, rect.getBottom() + imageOffset + 45.0f);
                            image.addImage(img,false);

                            imageStatus = true;
                        }
                        catch ( MalformedURLException me ){
                            lastMessage = "Error Adding Image : " + me.getMessage();
                            String message = "Image will not be added to the signatures";
                            if(PdfSignAndVerify.useLoggerClient){
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                PdfSignAndVerify.logger.writeToLog(message,3);
                            }
                            else{
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                            }
                        }
                        catch ( BadElementException be ){
                            lastMessage = "Error Adding Image : " + be.getMessage();
                            String message = "Image will not be added to the signatures";
                            if(PdfSignAndVerify.useLoggerClient){
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                PdfSignAndVerify.logger.writeToLog(message,3);
                            }
                            else{
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                            }
                        }
                        catch ( IOException ioe ){
                            lastMessage = "Error Adding Image : " + ioe.getMessage();
                            String message = "Image will not be added to the signatures";
                            if(PdfSignAndVerify.useLoggerClient){
                                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                                PdfSignAndVerify.logger.writeToLog(message,3);
                            }
                            else{
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO,message, null);
                            }
                        }
                    }

                    //Add information on signing
                    PdfTemplate layer2 = sigAppearance.getLayer(2);
                    BaseFont bf = BaseFont.createFont("Helvetica", BaseFont.WINANSI,BaseFont.EMBEDDED);
                    Font smallfont = new Font(bf, SignatureConstants.FONT_SIZE);
                    // Text box placement follows signPdfWithParams: the 45-unit band under an
                    // image, or the full height minus the top margin without one.
                    if (imageStatus){
                        if(controlNoStatus){
                            layer2.setBoundingBox(new Rectangle(0, 15, sig_width, 60));//left,bottom,right,top
                        }
                        else{
                            layer2.setBoundingBox(new Rectangle(0, 0, sig_width, 45));//left,bottom,right,top
                        }
                    }
                    else
                    {
                        if(controlNoStatus)
                            layer2.setBoundingBox(new Rectangle(0, 15, sig_width, sig_heigth - SignatureConstants.MARGIN)); // left,bottom,right,top
                        else
                            layer2.setBoundingBox(new Rectangle(0, 0, sig_width, sig_heigth - SignatureConstants.MARGIN)); // left,bottom,right,top
                    }

                    ColumnText ct2 = new ColumnText( layer2 );
                    ct2.setAlignment(6);
                    String s = "Digitally Signed ";
                    try{
                        // The signer line is built from the chain's first certificate exactly as
                        // in signPdfWithParams.
                        X509Certificate cert = (X509Certificate)sigAppearance.getCertChain()[0];
                        String cn = getCertificateAttribute(cert, "CN");
                        if(cn != null && cn.length() > 0)
                            s += "By " + cn + " ";
                        String orgName = getCertificateAttribute(cert, "O");
                        if(orgName != null && orgName.length() > 0)
                            s += " (" + orgName + ")";
                    }catch (ClassCastException e){
                        String message = e.toString();
                        if(PdfSignAndVerify.useLoggerClient){
                            PdfSignAndVerify.logger.writeToLog(message,5);
                        }
                        else{
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, message, null);
                        }
                    }catch (NullPointerException e){
                        String message = e.toString();
                        if(PdfSignAndVerify.useLoggerClient){
                            PdfSignAndVerify.logger.writeToLog(message,5);
                        }
                        else{
                            PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, message, null);
                        }
                    }
                    s += "\nDate : " + formatDate(sigAppearance.getSignDate().getTimeInMillis());
                    ct2.addElement(new Phrase(s, smallfont));

                    Rectangle rectSignInfo = layer2.getBoundingBox();
                    if (ColumnText.hasMoreText(0)){
                        ct2.setSimpleColumn(rectSignInfo.getLeft(), rectSignInfo.getBottom(), rectSignInfo.getRight(), rectSignInfo.getTop());
                        ct2.go();
                    }

                    PdfTemplate n4 = sigAppearance.getLayer(4);
                    // Layer 4 takes the top strip, MARGIN high and LABEL_WIDTH wide.
                    n4.setBoundingBox(new Rectangle(0, sig_heigth - SignatureConstants.MARGIN, SignatureConstants.LABEL_WIDTH, sig_heigth));

                    // A detached PKCS#7 dictionary is written by hand so the signature value can
                    // be filled in after preClose.
                    PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
                    dic.setDate(new PdfDate(sigAppearance.getSignDate()));
                    if(sigAppearance.getReason() != null)
                        dic.setReason(sigAppearance.getReason());
                    if(sigAppearance.getLocation() != null)
                        dic.setLocation(sigAppearance.getLocation());
                    sigAppearance.setCryptoDictionary(dic);
                    HashMap exc = new HashMap();
                    // Reserves contentSize * 2 + 2 characters for /Contents: with 50000 that is
                    // 100002, two hex digits per byte plus the delimiters.
                    exc.put(PdfName.CONTENTS, new Integer(contentSize * 2 + 2));
                    sigAppearance.preClose(exc);
                    CmsSigner signObj=new CmsSigner();

                    //collect the byte ranges of the document that are covered by the signature
                    SignatureRangeWriter sigRangeWriter = new SignatureRangeWriter(sigAppearance);
                    // The bytes to be signed are first collected in memory and passed to the CMS
                    // builder as one array.
                    ByteArrayOutputStream preEncOutByteStream = new ByteArrayOutputStream();
                    sigRangeWriter.write(preEncOutByteStream);
                    preEncOutByteStream.close();

                    // buildCmsSignature returns the first signature value and leaves the encoded
                    // SignedData in signatureContents; the value is returned to the caller and the
                    // SignedData is inserted below.
                    cms_signedbytes = buildCmsSignature(signObj, preEncOutByteStream.toByteArray(), certChain);
                    // contentOffset is the hex digit count, 100000 for 50000 reserved bytes, and
                    // createPlaceholder halves it back to a byte count.
                    this.contentOffset = this.contentSize * 2;

                    // The placeholder is a 50000-byte array of byte value 48 starting with a fixed
                    // marker, and the encoded SignedData is copied over its start; an encoding
                    // over 50000 bytes makes the copy throw.
                    byte[] paddedSig = createPlaceholder(this.contentOffset, flagOne);
                    System.arraycopy(this.signatureContents, 0, paddedSig, 0, this.signatureContents.length);
                    PdfDictionary dict = new PdfDictionary();
                    dict.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
                    // close fills the reserved gap; the padded array is exactly the reserved size,
                    // so the hex string fits.
                    sigAppearance.close(dict);

                    // The signed bytes are kept on the instance so the next pass can read them and
                    // the method can return them.
                    this.signedPdf = signPdfOutputFile.toByteArray();
                    out = true;
                }
                if(out){
                    signPdfOutputFile.close();
                    setLastMessage("Signing of PDF is successful.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.INFO, getLastMessage(), null);
                }else{
                    setLastMessage("Signing of PDF failed." + getLastMessage());
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),3);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                }
            }catch (Exception exception) {
                // Every failure inside the loop, such as a chain of the wrong type or a PDF that
                // cannot be parsed, returns null with the exception text.
                setLastMessage("File handle could not be closed -" + exception.getMessage());
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log( java.util.logging.Level.SEVERE,getLastMessage(), null);
                return null;
            }
        }
        // The result pairs the last pass's signature value with the final signed PDF; with several
        // fields only the value from the last field is returned.
        return out ? new byte[][]{cms_signedbytes, this.signedPdf} : null;
    }

    /**
     * Returns the scale percentage that fits an image into the signature box: the smaller of the
     * width ratio and the height ratio, capped at 100 so images are never enlarged. In full-width
     * mode the available height is yLowerLeftOffset; otherwise it is the box height minus the text
     * band and the offset. A 200 by 100 image in a 150 by 120 box with a 45 band and no offset
     * gives min(75, 75) = 75.
     */
    private float computeImageScale(float imageWidth, float imageHeight, float widgetWidth, float widgetHeight, float yLowerLeftOffset, float widgetHeightLimit, boolean fullWidgetWidth) {

        float widgetToImgWidthPercentage = 0.0f;
        float widgetToImgHeightPercentage = 0.0f;

        widgetToImgWidthPercentage = widgetWidth / imageWidth * 100;
        if (fullWidgetWidth)
            widgetToImgHeightPercentage = yLowerLeftOffset / imageHeight * 100;
        else
            widgetToImgHeightPercentage = (widgetHeight - widgetHeightLimit - yLowerLeftOffset)/imageHeight * 100;

        float percentage = (widgetToImgWidthPercentage < widgetToImgHeightPercentage ) ? widgetToImgWidthPercentage : widgetToImgHeightPercentage;

        // A small image, say 50 by 20 in a 150 by 120 box, yields 300 and 375 percent, so the cap
        // returns 100 and it keeps its natural size.
        if(percentage <= 100)
            return percentage;
        else
            return 100;
    }

    /**
     * Returns the value of one subject attribute, such as CN or O, from the certificate, or null
     * when it is absent or the certificate is null.
     */
    private String getCertificateAttribute(X509Certificate cert, String attribute) {
        if(cert == null){
            setLastMessage("Reading of Common Name failed from the certificate : Null Certificate");
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return null;
        }

        // getName returns the RFC 2253 form, comma-separated with the most specific attribute
        // first, for example CN=Signer One,O=Org,C=XX.
        String subject =  cert.getSubjectX500Principal().getName();

        if(subject.equals(null)){
            setLastMessage("detail value for the certificate is null");
            return null;
        }
        String signerDetail = null;
        // The name is split at each comma and every piece is checked for the attribute prefix;
        // when the attribute occurs more than once the last piece wins. For the example above,
        // asking for O gives Org.
        String chunk[] = subject.split(",");

        for(int i=0; i < chunk.length; i++){
            if(chunk[i].startsWith(attribute + "=")){
                // The value is everything after the first equals sign in the piece.
                int indexOfAttrib = chunk[i].indexOf("=", 0);
                signerDetail = chunk[i].substring(indexOfAttrib+1);
            }
        }
        return signerDetail;
    }

    /**
     * Formats a millisecond time for the visible signature text in the default locale and time
     * zone: day, short month name, year, time and zone.
     */
    private String formatDate(long timeMS) {
        Date date = new Date(timeMS);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z");
        return df.format(date);
    }

    /**
     * Adds a new empty signature field with a printable widget at the given rectangle on one page
     * and writes the result to signatureFieldAddedPDF. A name already used by any form field,
     * compared ignoring case, or by a blank signature field is refused, and a document that
     * already holds signatures is stamped as an incremental update.
     */
    boolean addSignatureField(InputStream pdfInputStream, OutputStream signatureFieldAddedPDF,   String signatureFieldName, int pageNumber, int llx, int lly, int urx, int ury ){

        PdfFormField field = null;
        PdfReader reader;
        PdfStamper stp = null;
        AcroFields af  = null;
        Rectangle rect = null;
        try{
            reader = new PdfReader(pdfInputStream);
            // Page numbers start at 1; a number above the page count is rejected before any
            // stamper is created.
            if (pageNumber > reader.getNumberOfPages()) {
                setLastMessage("Page Number  is not valid");
                if(PdfSignAndVerify.useLoggerClient)
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                else
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                return false;
            }
            List listOfSigFieldNames = null;
            listOfSigFieldNames = reader.getAcroFields().getSignatureNames();
            // An unsigned document may be rewritten in full, while a signed one is stamped in
            // append mode so earlier signatures keep covering unchanged bytes.
            if(listOfSigFieldNames == null || listOfSigFieldNames.size() <= 0){
                stp = new PdfStamper(reader, signatureFieldAddedPDF);
            }else {
                stp = new PdfStamper(reader, signatureFieldAddedPDF, '\0', true);
            }

            af = stp.getAcroFields();

            HashMap fieldMap = af.getFields();
            Iterator fields = fieldMap.keySet().iterator();
            // Field names are compared ignoring case, so Sig1 clashes with an existing SIG1.
            while(fields.hasNext()){
                String fieldName = (String)fields.next();
                if(fieldName.equalsIgnoreCase(signatureFieldName)) {
                    setLastMessage("Signature Field Name already exists in the supplied pdf.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }

            // Blank signature names are checked once more, this time with an exact comparison.
            ArrayList unsignedAvailableSfields = af.getBlankSignatureNames();
            for(int p=0; p < unsignedAvailableSfields.size(); p++){
                if (unsignedAvailableSfields.get(p).equals(signatureFieldName)) {
                    setLastMessage("Signature Field Name already exists in the supplied pdf.");
                    if(PdfSignAndVerify.useLoggerClient)
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    else
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    return false;
                }
            }
            field = PdfFormField.createSignature(stp.getWriter());
            // The rectangle is given as lower-left and upper-right corners in PDF units.
            rect = new Rectangle(llx, lly, urx, ury);
            field.setWidget(rect, null);
            field.setFieldName(signatureFieldName);
            field.setPage(pageNumber);
            // FLAGS_PRINT makes the widget appear when the page is printed.
            field.setFlags(PdfAnnotation.FLAGS_PRINT);
            stp.addAnnotation(field, pageNumber);
            // Closing the stamper writes the document with the new field to the output stream.
            stp.close();
            return true;
        } catch (IOException e) {
            setLastMessage(e.getMessage());
            e.printStackTrace();
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }catch (DocumentException e) {
            setLastMessage(e.getMessage());
            e.printStackTrace();
            if(PdfSignAndVerify.useLoggerClient)
                PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
            else
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
            return false;
        }
    }

    /**
     * Draws one image at a fixed position on a range of pages and returns the stamped PDF as a new
     * in-memory stream, or null on any failure. The type Image Watermark draws under the page
     * content and any other type draws over it; a signed input is stamped in append mode.
     */
    InputStream addImageWatermark( InputStream inStreamPdf, OutputStream outStreamPdf, String strImageFile, String strWatermarkType, int intStartPg, int intEndPg, int intxPos, int intyPos ){
        Image img=null;
        int n=0;
        StreamReader str=new StreamReader();
        // The input is read fully so the reader works on an in-memory copy.
        byte[] barrPdf=str.readAllBytes(inStreamPdf);
        ByteArrayOutputStream signPdfOutputFile = new ByteArrayOutputStream();
        PdfStamper ps=null;
        PdfReader pdf=null;
        try{
            InputStream inStreamPdf1=new ByteArrayInputStream(barrPdf);
            pdf=new PdfReader(inStreamPdf1);
            n=pdf.getNumberOfPages();
            // The end page is checked against the page count first, so an end page beyond the
            // document fails before the range rules below.
            if (intEndPg>n){
                setLastMessage("Invalid Start page or End Page Passed");
                if(PdfSignAndVerify.useLoggerClient){
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                }
                else{
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                }
                return null;
            }
            List listOfSigFieldNames = null;
            listOfSigFieldNames = pdf.getAcroFields().getSignatureNames();
            if(listOfSigFieldNames == null || listOfSigFieldNames.size() <= 0){
                ps=new PdfStamper(pdf,signPdfOutputFile);
            }else{
                ps=new PdfStamper(pdf,signPdfOutputFile,'\0', true);
            }
            img=Image.getInstance(strImageFile);
            img.setAbsolutePosition(intxPos, intyPos);
            // A start and end of zero both mean every page.
            if(intEndPg==0 && intStartPg==0)
            {
                PdfContentByte content=null;
                for(int i=1;i<=n;i++)
                {
                    if(strWatermarkType!= null && strWatermarkType.equals("Image Watermark"))
                        content= ps.getUnderContent(i);
                    else
                        content = ps.getOverContent(i);
                    content.addImage(img);
                }
            }
            else if(intStartPg > 0 && intEndPg >= 0)
            {
                // An explicit range needs a start of at least 1 and an end not before it: on a
                // 10-page document 3 to 5 stamps pages 3, 4 and 5, while 2 to 0 is refused here.
                if (intStartPg > intEndPg){
                    setLastMessage("Start page is greater than End Page");
                    if(PdfSignAndVerify.useLoggerClient){
                        PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                    }
                    else{
                        PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                    }
                    return null;
                }
                PdfContentByte content =null;
                for(int start=intStartPg;start<=intEndPg;start++)
                {
                    if(strWatermarkType!= null && strWatermarkType.equals("Image Watermark"))
                        content= ps.getUnderContent(start);
                    else
                        content = ps.getOverContent(start);
                    content.addImage(img);
                }
            }else{
                // Anything else, such as a start of 0 with a non-zero end or negative numbers, is
                // an invalid range.
                setLastMessage("Invalid Start page or End Page Passed");
                if(PdfSignAndVerify.useLoggerClient){
                    PdfSignAndVerify.logger.writeToLog(getLastMessage(),5);
                } else {
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage(), null);
                }
                return null;
            }
            pdf.close();
            // Closing the stamper writes the result into the in-memory buffer that is returned.
            ps.close();
            return new ByteArrayInputStream(signPdfOutputFile.toByteArray());
        }catch(DocumentException de){
            setLastMessage("Adding Image to PDF failed -" + de.getMessage());
            if(PdfSignAndVerify.useLoggerClient){
                PdfSignAndVerify.logger.writeToLog(getLastMessage() + de.getMessage(),5);
            } else{
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage() + de.getMessage(), null);
            }
            return null;
        }catch(IOException ie){
            // PdfReader's message for a stream without a PDF header separates an invalid input
            // from an image that could not be read; every other IOException is reported as a bad
            // image file.
            if((ie.getMessage()).equalsIgnoreCase("PDF header signature not found.")){
                setLastMessage("Adding Image to PDF failed -Invalid input PDF stream.");
                if(PdfSignAndVerify.useLoggerClient){
                    PdfSignAndVerify.logger.writeToLog(getLastMessage() + ie.getMessage(),5);
                } else{
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage() + ie.getMessage(), null);
                }
                return null;
            }else{
                setLastMessage("Adding Image to PDF failed -Invalid Image File specified ");
                if(PdfSignAndVerify.useLoggerClient){
                    PdfSignAndVerify.logger.writeToLog(getLastMessage() + ie.getMessage(),5);
                } else{
                    PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage() + ie.getMessage(), null);
                }
                return null;
            }
        }catch(Exception e1){
            setLastMessage("Adding Image to PDF failed -" + e1.getMessage());
            if(PdfSignAndVerify.useLoggerClient){
                PdfSignAndVerify.logger.writeToLog(getLastMessage() + e1.getMessage(),5);
            } else{
                PdfSignAndVerify.javaLogger.log(java.util.logging.Level.SEVERE, getLastMessage() + e1.getMessage(), null);
            }
            return null;
        }
    }

    /**
     * Produces the CMS data for signPdfWithChain from the bytes to be signed, with SHA-256, the
     * first chain certificate as signer and the whole chain as embedded certificates. It returns
     * the first value from generateSignatures and stores the encoded SignedData in
     * signatureContents, preparing contentChunks in between for generateSignedData.
     */
    private byte[] buildCmsSignature(CmsSigner sgn, byte[] contentToBSigned, Certificate[] certChain) throws Exception {
        CMSProcessableByteArray cmsByteArray = new CMSProcessableByteArray(contentToBSigned);
        CmsSigner bcCmsSigner = new CmsSigner();
        bcCmsSigner.addSigner(
                (X509Certificate)certChain[0],
                CMSSignedDataGenerator.DIGEST_SHA256);
        ArrayList certList = new ArrayList();
        for (int i=0;i<certChain.length;i++)
        {
            certList.add(certChain[i]);
        }
        // Unlike signPdfWithParams, every certificate of the chain is embedded here.
        bcCmsSigner.addCertificates(new JcaCertStore(certList));
        // Both CmsSigner calls name the BC provider, which signPdfWithChain installs beforehand;
        // false keeps the signed bytes out of the output.
        byte[][] signatures = bcCmsSigner.generateSignatures(cmsByteArray, false, "BC");
        this.contentChunks = new byte[signatures.length][];
        // Only the first chunk is filled, with a 256-byte placeholder built in flagTwo mode.
        this.contentChunks[0] = createPlaceholder(256, flagTwo);
        this.signatureContents = bcCmsSigner.generateSignedData(cmsByteArray, false, "BC", this.contentChunks).getEncoded();
        return signatures[0];
    }

    /**
     * Builds a buffer of byte value 48 with a fixed marker copied over its start. In flagOne mode
     * the length is nTargetDigits / 2, turning a hex digit count into bytes, so 100000 gives
     * 50000; in flagTwo mode it is nTargetDigits itself, so 256 gives 256. Any other mode returns
     * null.
     */
    private byte[] createPlaceholder(int nTargetDigits, int modus)
    {
        byte[] placeholder = null;
        try
        {
            if(modus == flagOne)
            {
                placeholder = new byte[nTargetDigits/ 2];
                for(int index = 0; index < placeholder.length; index++)
                {
                    placeholder[index] = 48;
                }

                String tempcode = "TCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCTTCSLLSCT";
                // The marker must fit: when the array is shorter than the marker, arraycopy throws
                // before copying and the catch below returns the filled array without it.
                System.arraycopy(tempcode.getBytes(), 0, placeholder, 0, tempcode.getBytes().length);
                return placeholder;
            }
            if(modus == flagTwo)
            {
                placeholder = new byte[nTargetDigits];

                for(int index = 0; index < placeholder.length; index++)
                {
                    placeholder[index] = 48;
                }

                String tempcode = "TCSLLSCTTCSLLSCTTCSLLSCT";
                System.arraycopy(tempcode.getBytes(), 0, placeholder, 0, tempcode.getBytes().length);
                return placeholder;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return placeholder;
    }
}
