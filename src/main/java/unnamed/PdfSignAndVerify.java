/*
 * Exposes PDF signing, verification and field operations behind a Hashtable-driven API. Most
 * public methods read their inputs from fixed string keys, check that each is present, of the
 * right type and not empty, then hand the work to PdfSigner, to iText or to the JCA keystore
 * classes, and report the outcome as a Response holding an SSFErrors code and message. Two-step
 * external signing runs computePdfHash first, which reserves space for the signature and returns a
 * SHA-1 digest plus the open PdfSignatureAppearance in signReturn. updatePdfWithSignature then
 * checks the signer certificate against the one used for hashing and closes that appearance with
 * the signature bytes. The logging fields and logDirectory are static, so each constructor call
 * changes them for every instance, while errorMessage is per instance and is written by
 * fetchChainFromPfx and getSignerCount.
 */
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
import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.formsignerpro.Utilities;
import com.tcs.formsignerpro.log.LoggerClient;
import com.tcs.pdfsignerapi.VerificationDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

/**
 * Signs and verifies PDF documents. Signing inputs may name a PKCS#12 certificate file
 * or a PKCS#11 token. The class also parses and verifies signed PDFs, adds signature
 * fields and image watermarks, and supports two-step signing through
 * computePdfHash() and updatePdfWithSignature().
 * All inputs are passed in a Hashtable and results are reported in a Response.
 */
public class PdfSignAndVerify {

	/**
	 * LoggerClient object.
	 */
	public static LoggerClient logger;
	/**
	 * FileLogger.
	 */
	public static FileLogger javaLogger;
	/**
	 * Stores error message, gets updated at runtime on exception occurrence.
	 */
	String errorMessage = null;
	/**
	 * Whether messages are written through the LoggerClient instead of the FileLogger.
	 */
	public static boolean useLoggerClient = false;
	/**
	 * Log directory; fetchChainFromPfx also uses this value as the PKCS#11 provider class name.
	 */
	static String logDirectory = null;

	/**
	 * @return the product name
	 */
	public String getProductName()
	{
		return "PDFSignAndVerify";
	}

	/**
	 * Constructor which takes two parameters.
	 * @param useLogger is boolean to indicate if messages are logged through the Logger Client.
	 * @param logger is instance-ref to LoggerClient, stored only when useLogger is true
	 *
	 */
	public PdfSignAndVerify(boolean useLogger, LoggerClient logger)
	{
		// Any exception thrown while building the FileLogger is only printed to standard error, so
		// the constructor always completes and the caller gets no signal that logging was not set
		// up.
		try
		{
			// useLoggerClient and both logger fields are static, so this constructor switches the
			// logging target of every PdfSignAndVerify instance in the JVM, not just the one being
			// built.
			useLoggerClient = useLogger;
			// When useLogger is true the supplied LoggerClient is kept and no FileLogger is
			// created. Every later message then goes to writeToLog, which the methods below call
			// with level 3 for progress and success and level 5 for errors, matching INFO and
			// SEVERE on the FileLogger side.
			if(useLogger)
				this.logger = logger;
			else
				javaLogger = new FileLogger();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Constructor which take one parameter of type String.
	 * Messages are logged through the FileLogger.
	 * @param dir log files are created in this directory
	 *
	 */
	public PdfSignAndVerify(String dir)
	{
		// Same handling as the other constructors: a failure is printed and the object is still
		// returned, with whatever static state had been set before the failure.
		try
		{
			useLoggerClient = false;
			new SSFErrors();
			javaLogger = new FileLogger();
			// logDirectory is static, so this value replaces the one seen by all instances.
			// fetchChainFromPfx loads the PKCS#11 provider class whose name is this same value, so
			// for token signing the string passed here has to be a provider class name rather than
			// a directory.
			logDirectory = dir;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Constructor.
	 * Messages are logged through the FileLogger.
	 *
	 */

	public PdfSignAndVerify()
	{
		// This constructor leaves logDirectory untouched, so a value set earlier through
		// setLogDirectory or the String constructor stays in effect.
		useLoggerClient = false;
		try
		{
			new SSFErrors();
			javaLogger = new FileLogger();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Public Method to set the location of where log files should be created.
	 * @param dir log files are created in this directory
	 *
	 */
	public static void setLogDirectory(String dir)
	{
		// Static setter: the value is shared by all instances and, besides naming the log
		// directory, is read by fetchChainFromPfx as the fully qualified class name of the PKCS#11
		// provider to instantiate.
		logDirectory= dir;
	}
	/**
	 * Public Method to get the directory location of where log files are created.
	 * @return the directory as String value
	 *
	 */
	public static String getLogDirectory()
	{
		return logDirectory;
	}
	/**
	 * Method to validate various signing parameters prior to actual signing. This function
	 * validates the parameters and don't sign the PDF document.
	 * In case of validation failure it sets an error number and an
	 * error message in the returned Response object.
	 * @param hashtable contains signing parameters
	 * @return Response object containing success/failure object of the validations in the form
	 * of error code and message
	 *
	 */
	public Response validateSignInputs(Hashtable hashtable)
	{
		InputStream pdfIpstream = null;
		String mode = null;
		String certPassword = null;
		InputStream certFile = null;
		String customProviderPath = null;
		String tokenPassword = null;

		// Signer place and comments are only read and logged during validation; they keep these
		// empty defaults when their keys are absent, and nothing here stores them for the signing
		// step.
		String signerPlace = "";
		String signerComments = "";

		Response response = new Response();

		// The request is logged before any input is examined, so even a call with a null hashtable
		// leaves this entry in the log.
		if (useLoggerClient)
			logger.writeToLog("Recieved a request to sign a PDF document.", 3);
		else
			javaLogger.log(Level.INFO, "Recieved a request to sign a PDF document.", null);
		// A null or empty hashtable skips every check and falls through to the final else branch,
		// which reports INPUT_PARAMETERS_NOTSPECIFIED.
		if(hashtable != null && hashtable.size() > 0)
		{
			// Checks run in a fixed order and the first failure ends the method: input PDF stream,
			// then either the signing-mode inputs or the certificate-file inputs, then the output
			// stream. Each failure stores an SSFErrors code and a message naming the key in
			// response and logs that message at error level before returning.
			if(!hashtable.containsKey("Input PDF Stream"))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Input PDF Stream is not specified in the hashtable.");
				if(useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			// A value that is present but not an InputStream is reported as
			// PARAMETER_TYPE_INCORRECT, with the key name appended to the standard message for
			// that code.
			if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
				if(useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			try{
				pdfIpstream = (InputStream)hashtable.get("Input PDF Stream");
				try{
					// available() serves as the emptiness test, so a stream reporting 0 available
					// bytes is rejected even if a blocking read could still return data; for a
					// ByteArrayInputStream it means no bytes remain. Nothing is read here, so the
					// stream position is unchanged for the signer that later consumes it.
					if (!(pdfIpstream != null && pdfIpstream.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}	catch(IOException e){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Input PDF Stream is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				// Key strings must match exactly, including trailing spaces as in "Signing Mode ";
				// a key spelled without that space counts as absent. The presence of this key
				// selects token-based signing, while its absence selects the certificate-file path
				// in the else branch.
				if(hashtable.containsKey("Signing Mode "))	
				{
					try
					{
						// A non-String mode raises ClassCastException here and is reported as
						// INPUT_PARAMETERS_INCORRECT, not as the PARAMETER_TYPE_INCORRECT used for
						// the stream keys.
						mode = (String)hashtable.get("Signing Mode ");
					}catch(ClassCastException cce)
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Signing Mode " + " is not valid");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;

					}
					if (mode == null || mode == "")
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Signing Mode " + " is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					// Only the two mode names tested here are accepted, compared without regard to
					// case; for example "pkcs11" passes and "PKCS12" is rejected as not valid.
					if(!mode.equalsIgnoreCase("PKCS11") && !mode.equalsIgnoreCase("HSMSafeNet"))
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Signing Mode "+" is not valid");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;

					}

					// PKCS11 mode needs a config path naming an existing, non-empty regular file
					// and a non-empty token password; no certificate file is required on this
					// path.
					if(mode.equalsIgnoreCase("PKCS11")) 
					{
						if(!hashtable.containsKey("PKCS11 Config Path "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("PKCS11 Config Path " + " is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							customProviderPath = (String)hashtable.get("PKCS11 Config Path ");
						}
						catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("PKCS11 Config Path " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(customProviderPath == null)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("PKCS11 Config Path " + " is empty.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						// File.isFile() is false both for a path that does not exist and for a
						// directory, so both cases get the same not-valid message.
						File file = new File(customProviderPath);
						if(!file.isFile())
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("PKCS11 Config Path " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						// A config file of zero bytes passes isFile() but is reported as empty.
						if(0L == file.length())
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("PKCS11 Config Path " + " is empty.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						if(!hashtable.containsKey("Token Password "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("Token Password " + " is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						try
						{
							tokenPassword = (String)hashtable.get("Token Password ");
						}
						catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Token Password " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						// The token password is compared with equals, so any empty string is
						// rejected with the same not-valid message as a missing value.
						if(tokenPassword == null|| "".equals(tokenPassword))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Token Password " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

					}
					else if (mode.equalsIgnoreCase("HSMSafeNet")) 
					{
						// HSMSafeNet mode only checks a password under "HSM Password "; get
						// returns null when that key is absent, so a missing password is reported
						// as not valid rather than as not specified.
						try
						{
							certPassword = (String)hashtable.get("HSM Password ");
						}
						catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("HSM Password " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(certPassword == null|| ""==certPassword)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("HSM Password " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
					}
				}
				else
				{
					// Without a signing mode a PKCS#12 certificate is expected: an InputStream
					// under "Certificate File " with bytes available, plus a String under
					// "Certificate Password ".
					if(!hashtable.containsKey("Certificate File "))
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
						response.setMessage("Certificate File " + " is not specified in the hashtable.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					// The certificate stream gets the same type and emptiness rules as the input
					// PDF stream; it is not read or parsed here, so a stream that is not a valid
					// certificate store still passes validation.
					if (!(hashtable.get("Certificate File ") instanceof InputStream)){
						response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+ "Certificate File ");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					certFile = (InputStream)hashtable.get("Certificate File ");
					try{
						if (!(certFile != null && certFile.available() != 0)){
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Certificate File " + " is empty.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
					}	catch(IOException ioe){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Certificate File " + " is not valid - "+ioe.getMessage());
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					if(!hashtable.containsKey("Certificate Password "))
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
						response.setMessage("Certificate Password " +" is not specified in the hashtable.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
					// Only the password's type is checked on this path; any String value,
					// including an empty one, passes, and the password is not tried against the
					// certificate.
					if(hashtable.containsKey("Certificate Password ") && !(hashtable.get("Certificate Password ") instanceof String))
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Certificate Password " +" is not valid");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}

				// Signer place and comments are optional. A value of another type throws
				// ClassCastException from the cast, which the outer catch reports as SIGN_FAILURE
				// rather than as a parameter error.
				if(hashtable.containsKey("Signer Place"))
				{
					signerPlace = (String)hashtable.get("Signer Place");
					if (useLoggerClient)
					{
						logger.writeToLog("Retrieved signer place from the hashtable - "+ signerPlace, 3);
					}
					else
					{
						javaLogger.log(Level.INFO, "Retrieved signer place from the hashtable - " + signerPlace , null);
					}
				}
				else
					if (useLoggerClient)
						logger.writeToLog("Signer Place is empty.", 3);
					else
						javaLogger.log(Level.INFO, "Signer Place is empty.", null);

				if(hashtable.containsKey("Signer Comments"))
				{
					signerComments =(String)hashtable.get("Signer Comments");
					if (useLoggerClient)
					{
						logger.writeToLog("Retrieved signer comments from the hashtable - "+ signerComments, 3);
					}
					else
					{
						javaLogger.log(Level.INFO, "Retrieved signer comments from the hashtable - " + signerComments, null);
					}
				}
				else
					if (useLoggerClient)
						logger.writeToLog("Signer Comments is empty.", 3);
					else
						javaLogger.log(Level.INFO, "Signer Comments is empty.", null);

				// The output stream is checked last, so an input with both a bad certificate and a
				// missing output stream reports only the certificate problem.
				if(!hashtable.containsKey("Output PDF Stream "))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Output PDF Stream " +" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				if (!(hashtable.get("Output PDF Stream ") instanceof OutputStream)){
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Output PDF Stream ");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				if(hashtable.get("Output PDF Stream ") == null)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Output PDF Stream " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				// SUCCESS is the code signPdf compares against before signing; any other code
				// returned above stops signing.
				response.setError(SSFErrors.SUCCESS.intValue());
				response.setMessage("Inputs validated successfully.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 3);
				else
					javaLogger.log(Level.INFO, response.getMessage(), null);

				return response;
			}
			catch (Exception ex)
			{
				// Any exception not handled by a specific check, such as a ClassCastException on
				// the signer place, ends here as SIGN_FAILURE with the exception text appended
				// when it has one.
				response.setError(SSFErrors.SIGN_FAILURE.intValue());
				if (ex.getMessage() != null)
					response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_FAILURE.intValue())+ex.getMessage());
				else
					response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_FAILURE));
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

		}
		else
		{
			// Reached only for a null or empty hashtable; the message carries just the hint,
			// without the standard text for the code.
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage("Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}

	/**
	 * Parses the signatures of the PDF given in the hashtable and adds the
	 * VerificationDetails objects found to signerlist.
	 * @param hashtable contains the input PDF stream
	 * @param signerlist receives the VerificationDetails objects of the PDF document
	 * @return Response object containing success/failure object of the Signature Parse operation in the form
	 * of error code and message
	 *
	 */
	public Response parseSignedPdf(Hashtable hashtable, List signerlist)
	{
		PdfSigner signer = null;
		Response response = new Response();
		InputStream pdfIpStream= null;
		List v = null;
		if (useLoggerClient)
			logger.writeToLog("Recieved a request to parse a signed PDF.", 3);
		else
			javaLogger.log(Level.INFO, "Recieved a request to parse a signed PDF.", null);
		if(hashtable != null && hashtable.size() > 0)
		{
			try
			{		
				// Results are added to the caller's list rather than returned, so the list must be
				// supplied; a missing list is reported before the PDF is looked at.
				if(signerlist==null)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"verification list(output parameter)");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				else
				{
					if (!(signerlist instanceof List))
					{
						response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"verification results list");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}
				// The input-stream checks match those of validateSignInputs: key present, value an
				// InputStream, and available() not zero.
				if(!hashtable.containsKey("Input PDF Stream"))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Input PDF Stream is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				pdfIpStream = (InputStream)hashtable.get("Input PDF Stream");
				try{
					if (!(pdfIpStream != null && pdfIpStream.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}	catch(IOException ioe){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					if (ioe.getMessage() != null)
						response.setMessage("Input PDF Stream is not valid - "+ioe.getMessage());
					else
						response.setMessage("Input PDF Stream is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				// A new PdfSigner is created for each call, so getLastMessage below reports only
				// what happened while reading this stream.
				signer = new PdfSigner();
				
				// This call consumes the input stream. Its list elements are cast to
				// VerificationDetails below, so an element of another type throws
				// ClassCastException and ends in the PARSESIGNATURE_FAILURE catch.
				v = signer.getBasicVerificationDetails(pdfIpStream);

				if(v!=null&&v.size()>0)
				{
					// add(i, …) inserts at position i, so the results go to the front of
					// signerlist in the order returned and any entries the caller already had move
					// behind them. For a list holding X and results A, B: add(0, A) gives A, X,
					// then add(1, B) gives A, B, X.
					for (int i=0;i<v.size();i++)
						signerlist.add(i,(VerificationDetails)v.get(i));
				}

				// A null or empty result counts as failure, and the signer's last message is
				// appended to explain it, so a PDF without signatures yields
				// PARSESIGNATURE_FAILURE.
				if(v!=null&&v.size()>0)
				{
					response.setError(SSFErrors.PARSESIGNATURE_SUCCESSFUL.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARSESIGNATURE_SUCCESSFUL));
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 3);
					else
						javaLogger.log(Level.INFO, response.getMessage(), null);
					return response;
				}
				else
				{
					response.setError(SSFErrors.PARSESIGNATURE_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARSESIGNATURE_FAILURE.intValue())+signer.getLastMessage());
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}
			catch (Exception ex)
			{
				// Exceptions raised while reading or casting are mapped to PARSESIGNATURE_FAILURE;
				// the exception text is appended when present, otherwise the plain message for the
				// code is used.
				response.setError(SSFErrors.PARSESIGNATURE_FAILURE.intValue());
				if (ex.getMessage() != null)
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARSESIGNATURE_FAILURE.intValue())+ex.getMessage());
				else
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARSESIGNATURE_FAILURE));
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
		}
		else
		{
			// Here the standard message for the code is prefixed to the hint, unlike
			// validateSignInputs which reports only the hint for the same case.
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue())+"Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}

	/**
	 * Verifies the signatures of the PDF given in the hashtable and adds the
	 * VerificationDetails objects found to signerlist.
	 * @param hashtable contains the input PDF stream
	 * @param signerlist receives the VerificationDetails objects of the PDF document
	 * @return Response object containing success/failure object of the Signature Verify operation in the form
	 * of error code and message
	 *
	 */
	public Response verifySignedPdf(Hashtable hashtable, List signerlist)
	{
		PdfSigner signer = null;
		Response response = new Response();
		InputStream pdfIpStream= null;
		List v = null;
		if (useLoggerClient)
			logger.writeToLog("Recieved a request to verify a signed PDF document.", 3);
		else
			javaLogger.log(Level.INFO, "Recieved a request to verify a signed PDF document.", null);
		if(hashtable != null && hashtable.size() > 0)
		{
			try
			{		
				// Same output-list and input-stream checks as parseSignedPdf, in the same order
				// and with the same codes.
				if(signerlist==null)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"verification list(output parameter)");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				else
				{
					if (!(signerlist instanceof List))
					{
						response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+ " verification results list");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}
				if(!hashtable.containsKey("Input PDF Stream"))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Input PDF Stream is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				pdfIpStream = (InputStream)hashtable.get("Input PDF Stream");
				try{
					if (!(pdfIpStream != null && pdfIpStream.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}	catch(IOException ioe){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					if (ioe.getMessage() != null)
						response.setMessage("Input PDF Stream is not valid - "+ioe.getMessage());
					else
						response.setMessage("Input PDF Stream is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				signer = new PdfSigner();
				
				// Differs from parseSignedPdf only in calling getVerificationDetails instead of
				// getBasicVerificationDetails and in reporting the VERIFICATION codes; the stream
				// is consumed by this call.
				v = signer.getVerificationDetails(pdfIpStream);

				if(v!=null&&v.size()>0)
				{
					// Inserts at the front of signerlist as in parseSignedPdf: with an existing
					// entry X and results A, B the list ends as A, B, X.
					for (int i=0;i<v.size();i++)
						signerlist.add(i,(VerificationDetails)v.get(i));
				}

				// At least one result is needed for VERIFICATION_SUCCESS; an empty or null list
				// gives VERIFICATION_FAILURE with the signer's last message appended.
				if(v!=null&&v.size()>0)
				{
					response.setError(SSFErrors.VERIFICATION_SUCCESS.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.VERIFICATION_SUCCESS));
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 3);
					else
						javaLogger.log(Level.INFO, response.getMessage(), null);
					return response;
				}
				else
				{
					response.setError(SSFErrors.VERIFICATION_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.VERIFICATION_FAILURE.intValue())+signer.getLastMessage());
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}
			catch (Exception ex)
			{
				// Any exception from reading, verifying or casting is reported as
				// VERIFICATION_FAILURE, with the exception text appended when there is one.
				response.setError(SSFErrors.VERIFICATION_FAILURE.intValue());
				if (ex.getMessage() != null)
					response.setMessage(SSFErrors.getMessage(SSFErrors.VERIFICATION_FAILURE.intValue())+ex.getMessage());
				else
					response.setMessage(SSFErrors.getMessage(SSFErrors.VERIFICATION_FAILURE));
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue())+"Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}
	/**
	 * This method is used to find all the signature form fields of
	 * a particular kind. The kind of signature field is given by the
	 * "Signature Field Type " entry of the hashtable. The field names found
	 * are added to signaturefields.
	 * @param hashtable contains the input PDF stream and the signature field type.
	 * @param signaturefields receives the names of the signature fields found.
	 * @return Response object containing success/failure object of the get signature fields operation in the form
	 * of error code and message
	 *
	 */
	public Response getSignatureFields(Hashtable hashtable, List signaturefields)
	{
		String sigtype = null;
		PdfSigner signer = null;
		Response response = new Response();
		InputStream inputpdfstream = null;
		List v = null;
		if (useLoggerClient)
			logger.writeToLog("Recieved a request to get Signature Fields", 3);
		else
			javaLogger.log(Level.INFO, "Recieved a request to get Signature Fields", null);
		if(hashtable != null && hashtable.size() > 0)
		{
			// The output list is checked before the input stream, so a call missing both reports
			// only the list problem.
			if(signaturefields==null)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"SignatureFields list(output parameter)");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			else
			{
				if (!(signaturefields instanceof List))
				{
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Signature list");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}
			try {
				if(!hashtable.containsKey("Input PDF Stream"))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Input PDF Stream is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				inputpdfstream = (InputStream)hashtable.get("Input PDF Stream");
				try{
					if (!(inputpdfstream != null && inputpdfstream.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}	catch(IOException ioe){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					if (ioe.getMessage() != null)
						response.setMessage("Input PDF Stream is not valid - "+ioe.getMessage());
					else
						response.setMessage("Input PDF Stream is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				// The field type string is passed to PdfSigner unchanged; computePdfHash passes
				// "Unsigned Signature Fields" as one such value. A missing key and an empty value
				// both give INPUT_PARAMETERS_INCORRECT, not INPUT_PARAMETERS_NOTSPECIFIED.
				if(hashtable.containsKey("Signature Field Type "))
				{
					// A non-String type value throws ClassCastException here, which the catch
					// below reports as GET_SIGNATURE_FIELD_FAILURE.
					sigtype = (String)hashtable.get("Signature Field Type ");
					if (sigtype != null && sigtype.length() != 0)
					{
						signer = new PdfSigner();
						
						v = signer.getSignatureFieldNames(inputpdfstream,sigtype);
						// Names are inserted at the front of signaturefields in the order
						// returned, ahead of anything the caller already had. A null list from the
						// signer makes size() throw, which the catch reports as
						// GET_SIGNATURE_FIELD_FAILURE.
						for (int i=0;i<v.size();i++)
							signaturefields.add(i,v.get(i));

						// Success is decided by the exact text of the signer's last message,
						// compared ignoring case, not by the number of names found, so an empty
						// list with that message still reports GET_SIGNATURE_FIELD_SUCCESS.
						if (signer.getLastMessage().equalsIgnoreCase("Get Signature Fields successful"))
						{
							response.setError(SSFErrors.GET_SIGNATURE_FIELD_SUCCESS.intValue());
							response.setMessage(SSFErrors.getMessage(SSFErrors.GET_SIGNATURE_FIELD_SUCCESS));
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;

						}
						else
						{
							// Any other last message becomes the whole failure message, without
							// the standard text for the code in front of it.
							response.setError(SSFErrors.GET_SIGNATURE_FIELD_FAILURE.intValue());
							response.setMessage(signer.getLastMessage());
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
					}
					else
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"Signature Field Type ");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}
				else
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"Signature Field Type ");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}
			catch (Exception ex)
			{
				// Exceptions from reading the PDF or from the signer end here as
				// GET_SIGNATURE_FIELD_FAILURE, with the exception text when present.
				response.setError(SSFErrors.GET_SIGNATURE_FIELD_FAILURE.intValue());
				if (ex.getMessage() != null)
					response.setMessage(SSFErrors.getMessage(SSFErrors.GET_SIGNATURE_FIELD_FAILURE.intValue())+ex.getMessage());
				else
					response.setMessage(SSFErrors.getMessage(SSFErrors.GET_SIGNATURE_FIELD_FAILURE));
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;

			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue())+"Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}
	/**
	 * This method adds the images listed under "Images" to the PDF, one after the other.
	 * Each image is a Hashtable with the following entries besides the image path:
	 * <ul>
	 * <li> Image Type - must be <i>Image Watermark</i>.</li>
	 * <li> Start Page - the starting page for the image.</li>
	 * <li> End Page - the ending page for the image.</li>
	 * <li> Position for x Coordinate </li>
	 * <li> Position for y Coordinate </li>
	 * </ul>
	 * The resulting PDF is written to the output PDF stream.
	 * @param hashtable contains the input and output PDF streams and the image list.
	 * @return Response object containing success/failure object of the Add Image operation in the form
	 * of error code and message
	 *
	 */
	public Response addImage(Hashtable hashtable)
	{
		Response response = new Response();
		InputStream inputpdfstream = null;
		OutputStream outputpdfstream = null;
		String imagePath = "";
		String imageType = null;
		int startPage = 0;
		int endPage = 0;
		int xPosition = 0;
		int yPosition = 0;
		InputStream istream_img = null;
		ByteArrayOutputStream baos = null;
		// Set to the index plus one after each image is added, so it equals the list size once
		// every image has gone through.
		int imagesCount = 0;
		// Used to drain each intermediate result stream into a byte array that becomes the next
		// input.
		StreamReader reader = new StreamReader();
		// Holds the PDF bytes after the latest image; these are what is finally written to the
		// output stream.
		byte[] outputBytes = null;


		if (useLoggerClient)
			logger.writeToLog("Received a request to add Image in a PDF",3);
		else
			javaLogger.log(Level.INFO, "Received a request to add Image in a PDF", null);

		if(hashtable != null && hashtable.size() > 0)
		{
			if(!hashtable.containsKey("Input PDF Stream"))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Input PDF Stream is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			inputpdfstream = (InputStream)hashtable.get("Input PDF Stream");
			try{
				// Only the caller's stream is checked for emptiness; every later input is a
				// ByteArrayInputStream built from the previous result.
				if (!(inputpdfstream != null && inputpdfstream.available() != 0)){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Input PDF Stream is empty.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}	catch(IOException ioe){
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				if (ioe.getMessage() != null)
					response.setMessage("Input PDF Stream is not valid"+ioe.getMessage());
				else
					response.setMessage("Input PDF Stream is not valid");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			if(!hashtable.containsKey("Output PDF Stream "))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Output PDF Stream " +" is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(hashtable.get("Output PDF Stream ") instanceof OutputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Output PDF Stream ");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			// The output stream is held until all images are added and is written once at the end;
			// nothing is written to it if any image fails.
			outputpdfstream = (OutputStream)hashtable.get("Output PDF Stream ");
			// check for null
			if(outputpdfstream==null) 
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage("Output PDF Stream " +" is not valid");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			// "Images" must be a non-empty List whose elements are Hashtables, each describing one
			// image.
			if(hashtable.containsKey("Images")) 
			{
				List Images;
				try{

					// A value that is not a List throws ClassCastException from this cast,
					// reported as PARAMETER_TYPE_INCORRECT with the exception text.
					Images = (List)hashtable.get("Images");
					//Check if Images List has at least one image data
					if(Images == null || Images.size()<=0)
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+"Images");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}
				catch(ClassCastException ce)
				{
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					if (ce.getMessage() != null)
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Images"+ ". " + ce.getMessage());
					else
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Images");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				for(int i=0;i<Images.size();i++) // each image is added to the output of the previous one
				{
					// The empty Hashtable is replaced at once by the list element. An element that
					// is not a Hashtable throws ClassCastException here, outside every try block
					// of this method, so it propagates to the caller.
					Hashtable imageInfo = new Hashtable();
					imageInfo = (Hashtable)Images.get(i);
					// A null or empty image entry is reported as a type error on "Images", and no
					// output is written even if earlier entries were already added.
					if(imageInfo!=null && imageInfo.size()>0)
					{
						// Validate the parameters of this image.
						
						try
						{
							// getImageDetailsString records the error in response itself and
							// returns null for a missing or empty path, so this method only has to
							// return the response.
							imagePath = getImageDetailsString(imageInfo,"Image Path", response);
							if(imagePath ==null)
								return response;
						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Path"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Path");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;		
						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Path"+ ". " + e.getMessage());
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						// The helpers record errors in response instead of throwing, so each value
						// read is followed by this check; any non-zero code stops processing.
						if(response.getError()!= 0)
						{
							return response;
						}

						try
						{
							// No return follows the type lookup or its catch blocks. An error set
							// here stays in response and is caught by the getError() check after
							// Start Page, unless reading Start Page fails first and replaces it. A
							// missing type comes back as null without an error and is passed on to
							// addImageWatermark.
							imageType = getImageType(imageInfo,"Image Type", response);
							

						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Type"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Type");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (e.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Type"+ "." + e.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Image Type");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);

						}
						try
						{
							// Page and position values must be Integer objects that the helper
							// unboxes, so a String such as "1" throws ClassCastException and is
							// reported as PARAMETER_TYPE_INCORRECT. Start Page and End Page are
							// not compared with each other here.
							startPage = getImageDetailsInt(imageInfo,"Start Page", response);
							
						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Start Page"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Start Page");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;

						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (e.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Start Page"+ ". " + e.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Start Page");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(response.getError()!= 0)
						{
							return response;
						}

						try
						{
							endPage = getImageDetailsInt(imageInfo,"End Page", response);
							
						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"End Page"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"End Page");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (e.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"End Page"+ ". " + e.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"End Page");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(response.getError()!= 0)
						{
							return response;
						}

						try
						{
							// Coordinates go to addImageWatermark unchanged; negative or off-page
							// values are not rejected here.
							xPosition =getImageDetailsInt(imageInfo,"Position for x Coordinate", response);
							
						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for x Coordinate"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for x Coordinate");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (e.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+
										"Position for x Coordinate"+ ". " + e.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for x Coordinate");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(response.getError()!= 0)
						{
							return response;
						}

						try
						{
							// Unlike the other values, the error check for the y position sits
							// inside the try block; the effect on the returned response is the
							// same.
							yPosition =getImageDetailsInt(imageInfo,"Position for y Coordinate", response);
							if(response.getError()!= 0)
							{
								return response;
							}
						}
						catch(ClassCastException ce)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (ce.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for y Coordinate"+ ". " + ce.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for y Coordinate");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						catch(Exception e)
						{
							response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
							if (e.getMessage() != null)
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for y Coordinate"+ ". " + e.getMessage());
							else
								response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Position for y Coordinate");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						// A new PdfSigner per image, so its last message describes only this image
						// when addImageWatermark fails.
						PdfSigner signer = new PdfSigner();

						baos = new ByteArrayOutputStream();
						// The watermarked PDF is written to baos and returned as a stream; a null
						// or empty stream signals failure, with the reason in getLastMessage.
						istream_img = signer.addImageWatermark(inputpdfstream,baos,imagePath,imageType,startPage,endPage,xPosition,yPosition);

						try{

							// On success the current input is closed, which on the first pass is
							// the caller's own stream, and the result bytes become the input for
							// the next image. With two images, image 0 is added to the caller's
							// PDF and image 1 to that result, so the output holds both.
							if(istream_img!=null && istream_img.available()!= 0)
							{
								baos.close();
								inputpdfstream.close();
								outputBytes = reader.readAllBytes(istream_img);
								// the next image is added to this result
								inputpdfstream = new ByteArrayInputStream(outputBytes);
								// Assigned rather than incremented: after the image at index 2
								// succeeds it holds 3.
								imagesCount = i+1;
							}
							else
							{
								// On failure both streams are closed and no bytes reach the output
								// stream, even if earlier images had been added.
								baos.close();
								inputpdfstream.close();
								response.setError(SSFErrors.ADD_IMAGE_FAILURE.intValue());
								response.setMessage(signer.getLastMessage());
								if(useLoggerClient)
									logger.writeToLog(response.getMessage(), 5);
								else
									javaLogger.log(Level.SEVERE, response.getMessage(), null);
								return response;
							}

						}
						catch(IOException e)
						{
							// An IOException while reading the result is reported as an incorrect
							// input and logged at WARNING rather than SEVERE.
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Input Data Stream  is not valid"+e.getMessage());
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.WARNING, response.getMessage(), null);
							return response;
						}

					}
					else
					{
						response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Images");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;

					}

				}	
				// Writes the final chained result once, after the loop has gone through every
				// image in the list.
				if (imagesCount == Images.size())
				{
					try
						{
						// Only write is called on the caller's output stream; flushing and closing
						// it remain the caller's job.
						outputpdfstream.write(outputBytes);
						inputpdfstream.close();
						baos.close();
						response.setError(SSFErrors.ADD_IMAGE_SUCCESS.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.ADD_IMAGE_SUCCESS));
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 3);
						else
							javaLogger.log(Level.INFO, response.getMessage(), null);
						return response;
						}
					catch(Exception ioe)
					{
						// A failure while writing or closing is reported as
						// INPUT_PARAMETERS_INCORRECT, with the exception text when present.
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							if (ioe.getMessage() != null)
								response.setMessage("Input Data Stream  is not valid - "+ioe.getMessage());
							else
								response.setMessage("Input Data Stream  is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
							
					}
						
				}
				return response;

			}
			else
			{
				// A hashtable without an "Images" key is reported as INPUT_PARAMETERS_NOTSPECIFIED
				// before anything is read from the input stream.
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Images is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue())+"Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}

	/**
	 * Reads one Integer entry of an image table. For a missing key or an empty table it records
	 * the error in response and returns the ADD_IMAGE_FAILURE code as the int, a number that could
	 * also be a real value, so callers must test response.getError() rather than the result. A
	 * value of another type throws ClassCastException to the caller.
	 */
	private int getImageDetailsInt(Hashtable imageInfo,Object imageParam,Response response)
	{
		int value =0;
		if(imageInfo!=null && imageInfo.size() > 0)
		{
			if(!imageInfo.containsKey(imageParam))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage(imageParam+" is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, "getImageDetailsInt : "+ response.getMessage(), null);
				return SSFErrors.ADD_IMAGE_FAILURE;

			}
			value = (Integer)imageInfo.get(imageParam);
			return value;
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
			response.setMessage(imageParam + " is not specified in the hashtable.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "getImageDetailsInt : "+ response.getMessage(), null);
			return SSFErrors.ADD_IMAGE_FAILURE;
		} 
	}
	/**
	 * Reads one String entry of an image table, returning null after recording an error in
	 * response when the table is empty, the key is missing or the value is empty. A non-String
	 * value throws ClassCastException to the caller.
	 */
	private String getImageDetailsString(Hashtable imageInfo,Object imageParam,Response response)
	{
		String value =null;
		if(imageInfo!=null && imageInfo.size() > 0)
		{
			if(!imageInfo.containsKey(imageParam))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage(imageParam+" is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, "getImageDetailsString : "+ response.getMessage(), null);
				return null;
			}
			value = (String)imageInfo.get(imageParam);
			// Only a zero-length string is rejected; a value of spaces, or a path to a file that
			// does not exist, passes here.
			if(value.length()!=0)
				return value;
			else
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage(imageParam+" is not valid");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, "getImageDetailsString : "+ response.getMessage(), null);
				return null;
			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
			response.setMessage(imageParam + " is not specified in the hashtable.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "getImageDetailsString: "+ response.getMessage(), null);
			return null;
		} 
	}
	/**
	 * This method creates a signature field inside an input signed or unsigned 
	 * PDF file. The field gets the given name, page number and coordinates,
	 * and the result is written to the output PDF stream.
	 * @param hashtable contains the streams, the field name, the page number and the coordinates.
	 * @return Response object containing success/failure object of the create signatures fields operation in the form
	 * of error code and message
	 *
	 *
	 */
	public Response addSignatureField(Hashtable hashtable)
	{
		Response re = new Response();
		String fname = null;
		PdfSigner signer = null;
		InputStream pdflocation = null;
		OutputStream pdfoutputlocation = null;

		int pno = 0,xleft = 0,yleft = 0,xright = 0,yright = 0;

		if (useLoggerClient)
			logger.writeToLog("Received a request to add a signature field.", 3);
		else
			javaLogger.log(Level.INFO, "Received a request to add a signature field.", null);
		// The whole body sits in one try block, so any exception not handled by a specific check,
		// including one from PdfSigner, is reported as ADD_SIGNATURE_FIELD_FAILURE with the
		// exception text appended.
		try{

			if(hashtable != null && hashtable.size() > 0)
			{
				if(!hashtable.containsKey("Input PDF Stream"))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Input PDF Stream is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
					re.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					re.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				pdflocation = (InputStream)hashtable.get("Input PDF Stream");
				try{
					if (!(pdflocation != null && pdflocation.available() != 0)){
						re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						re.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(re.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, re.getMessage(), null);
						return re;
					}
				}	catch(IOException ioe){
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Input PDF Stream is not valid"+ioe.getMessage());
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				if(!hashtable.containsKey("Output PDF Stream "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Output PDF Stream " +" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if (!(hashtable.get("Output PDF Stream ") instanceof OutputStream)){
					re.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					re.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Output PDF Stream ");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				pdfoutputlocation = (OutputStream)hashtable.get("Output PDF Stream ");
				if(pdfoutputlocation==null) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Output PDF Stream " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				// Validation order is input stream, output stream, field name, page number, then
				// the four coordinates; the first failure is the one reported.
				if(!hashtable.containsKey("Signature Field Name "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Signature Field Name " +" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					fname = (String)hashtable.get("Signature Field Name ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Signature Field Name " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(fname==null || fname == "") 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Signature Field Name " +" is empty.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				if(!hashtable.containsKey("Page Number "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Page Number " +" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					// The page number must be an Integer of at least 1. Only this lower bound is
					// checked; unlike computePdfHash, the page count of the PDF is not consulted
					// before calling the signer.
					pno = (Integer) hashtable.get("Page Number ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Page Number " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(pno <=0 ) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Page Number " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				// Each coordinate must be an Integer of at least 0. The corners are not compared
				// with each other, so for example an X right value smaller than X left passes
				// these checks and goes to the signer unchanged.
				if(!hashtable.containsKey("X Left Bottom Position "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("X Left Bottom Position "+" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					xleft =(Integer) hashtable.get("X Left Bottom Position ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("X Left Bottom Position " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(xleft < 0 ) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("X Left Bottom Position " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				if(!hashtable.containsKey("Y Left Bottom Position "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Y Left Bottom Position "+" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					yleft = (Integer)hashtable.get("Y Left Bottom Position ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Y Left Bottom Position " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(yleft < 0 ) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Y Left Bottom Position " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				if(!hashtable.containsKey("X Right Top Position "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("X Right Top Position "+" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					xright = (Integer)hashtable.get("X Right Top Position ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("X Right Top Position " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(xright < 0 ) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("X Right Top Position " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}

				if(!hashtable.containsKey("Y Right Top Position "))
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					re.setMessage("Y Right Top Position "+" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				try
				{
					yright = (Integer)hashtable.get("Y Right Top Position ");
				}catch(ClassCastException cce)
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Y Right Top Position " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				if(yright < 0 ) 
				{
					re.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					re.setMessage("Y Right Top Position " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				signer = new PdfSigner();
				

				// PdfSigner.addSignatureField reads the input and writes the result to the output
				// stream, returning false on failure with the reason in its last message, which is
				// appended to the code's message.
				if ( !signer.addSignatureField(pdflocation, pdfoutputlocation, fname, pno, xleft, yleft, xright, yright)){
					re.setError(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue());
					re.setMessage(SSFErrors.getMessage(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue())+signer.getLastMessage());
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, re.getMessage(), null);
					return re;
				}
				else
				{
					// Success is written at level 5 through the LoggerClient but at INFO through
					// the FileLogger.
					re.setError(SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS.intValue());
					re.setMessage(SSFErrors.getMessage(SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS));
					if (useLoggerClient)
						logger.writeToLog(re.getMessage(), 5);
					else
						javaLogger.log(Level.INFO, re.getMessage(), null);
					return re;
				}
			}
			else
			{
				re.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				re.setMessage("Check the hashtable parameter.");
				if (useLoggerClient)
					logger.writeToLog(re.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, re.getMessage(), null);
				return re;
			}
		}catch (Exception e) {
			re.setError(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue());
			re.setMessage(SSFErrors.getMessage(SSFErrors.ADD_SIGNATURE_FIELD_FAILURE.intValue())+e.getMessage());
			if (useLoggerClient)
				logger.writeToLog(re.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, re.getMessage(), null);
			return re;
		}
	}


	/**
	 * Signs the PDF document given in the hashtable.
	 * Unless the LoggerClient is used, the inputs are first checked with validateSignInputs().
	 * @param hashtable contains the signing parameters
	 * @return Response object containing success/failure object of the signing operation in the form
	 * of error code and message
	 * 
	 */
	public Response signPdf(Hashtable hashtable)
	{
		Response response = new Response();
		PdfSigner signer = null;

		// Input validation runs only when the FileLogger is in use; with the LoggerClient the
		// hashtable goes straight to the signer.
		if (!useLoggerClient)
		{
			// The validator's response replaces the new one and is returned unchanged when its
			// code is not SUCCESS, so the caller sees the validator's own code and message.
			response = validateSignInputs(hashtable);
			if (response.getError() != SSFErrors.SUCCESS.intValue())
				return response;
		}		
		signer = new PdfSigner();
		// checkSigningParams receives the whole hashtable and its boolean result alone decides
		// SIGN_SUCCESS or SIGN_FAILURE; on failure the signer's last message is appended.
		if (signer.checkSigningParams(hashtable))
		{
			response.setError(SSFErrors.SIGN_SUCCESS.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_SUCCESS));
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 3);
			else
				javaLogger.log(Level.INFO, response.getMessage(), null);
			return response;
		}
		else
		{
			response.setError(SSFErrors.SIGN_FAILURE.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_FAILURE.intValue())+signer.getLastMessage());
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}
	/**
	 * Signs the PDF document given in the hashtable and returns the signed result.
	 * @param hashtable contains the signing parameters
	 * @return the signed object, or null if signing failed
	 *
	 */

	public Object signPdfToObject(Hashtable hashtable)
	{
		// This Response only carries the message to the log; the caller receives the signed object
		// or null, so the reason for a failure can only be found in the log.
		Response response = new Response();
		Object signedPdfobject = null;
		PdfSigner signer = new PdfSigner();

		// validateSignInputs is not called on this path; validateAndSign gets the raw hashtable.
		signedPdfobject = signer.validateAndSign(hashtable);
		// A null result and a result whose toString() is empty are both treated as failure.
		if (signedPdfobject != null && signedPdfobject.toString().length() >0 )
		{
			response.setError(SSFErrors.SIGN_SUCCESS.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_SUCCESS));
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 3);
			else
				javaLogger.log(Level.INFO, response.getMessage(), null);
			return signedPdfobject;
		}
		else
		{
			response.setError(SSFErrors.SIGN_FAILURE.intValue());
			response.setMessage(SSFErrors.getMessage(SSFErrors.SIGN_FAILURE.intValue())+signer.getLastMessage());
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return null;
		}

	}

	/**
	 * This method prepares the PDF document for an external signature and computes the hash
	 * of its signed byte ranges.
	 * A valid Signature Field Name should always pass in the Hashtable together with the signer's
	 * X.509 certificate. The fields Signer Place and Signer Comments are optional.
	 * If no unsigned signature field of that name exists, the page number and the x,y coordinates
	 * are used to create a new field with that name.
	 * The hash is returned in signReturn under "Hash" and the signature appearance under
	 * "PdfSignatureAppearance", for use by updatePdfWithSignature().
	 * @param hashtable contains DocumentDetails
	 * @param signReturn receives the hash and the signature appearance
	 * @return Response object containing success/failure object of the computing hash operation in the form
	 * of error code and message
	 *
	 */
	public Response computePdfHash(Hashtable hashtable, Hashtable signReturn)
	{
		PdfSigner signer = null;
		Response response = new Response();
		InputStream inputPdfStream = null;
		
		// Filled with the signer certificate first, followed by the chain entries when that
		// certificate is not self-signed.
		Certificate[] multiCerts = null;
		InputStream icert = null;

		// Page and coordinates stay 0 unless the named field is not among the unsigned fields, in
		// which case they are read and checked below.
		int pageNumber = 0, xLeft = 0,yLeft = 0, xRight = 0,yRight = 0;

		X509Certificate cert = null;
		String SignatureFieldName = null;
		String signerPlace = "";
		String signerComments = "";

		if (useLoggerClient)
			logger.writeToLog("Received request to compute hash on a PDF document." ,3);
		else
			javaLogger.log(Level.INFO, "Received request to compute hash on a PDF document.", null);

		if(hashtable != null && hashtable.size() > 0)
		{
			// signReturn must be supplied because the hash and the appearance are returned through
			// it.
			if(signReturn == null)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Check the hashtable parameter.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if(!hashtable.containsKey("Input PDF Stream"))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Input PDF Stream is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(hashtable.get("Input PDF Stream") instanceof InputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input PDF Stream");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			try
			{
				inputPdfStream = (InputStream)hashtable.get("Input PDF Stream");
				try
				{
					if(!(inputPdfStream != null && inputPdfStream.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Input PDF Stream is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
				}	catch(IOException ioe){
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Input PDF Stream is not valid"+ioe.getMessage());
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				if(!hashtable.containsKey("Certificate File "))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Certificate File " + " is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				if (!(hashtable.get("Certificate File ") instanceof InputStream)){
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Certificate File ");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				try{
					// This stream must hold a single X.509 certificate, not the PKCS#12 store that
					// validateSignInputs expects under the same key.
					icert =(InputStream)hashtable.get("Certificate File ");
					if (!(icert != null && icert.available() != 0)){
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Certificate File " + " is empty.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					// generateCertificate reads one certificate from the stream; a parse failure
					// throws CertificateException, which is not an IOException and so ends in the
					// outer catch as HASH_FAILURE.
					cert =(X509Certificate)cf.generateCertificate(icert);
					// Subject and issuer names are compared below to tell a self-signed
					// certificate from one issued by another authority.
					String subjectDN = cert.getSubjectDN().getName();
					String issuerDN = cert.getIssuerDN().getName();

					// a missing chain is only reported; signing continues with the certificate alone
					if(!hashtable.containsKey(" Certificate Chain "))
					{
						// The code and message set here are replaced by whatever the method later
						// returns, success included, so the missing chain is visible only in the
						// log.
						response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
						response.setMessage(" Certificate Chain " + " is not specified in the hashtable.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
					}
					// The chain key has a leading and a trailing space. Its value must be a List
					// of X509Certificate; any other type throws ClassCastException and ends as
					// HASH_FAILURE.
					List l = new ArrayList();
					if(hashtable.containsKey(" Certificate Chain "))
						l = (List)hashtable.get(" Certificate Chain ");
					
					int size = l.size();
					// A self-signed certificate is used alone and any supplied chain is ignored;
					// otherwise the chain follows it. With a chain of two, multiCerts has length
					// 3: cert, then l[0], then l[1], in the list's own order.
					if (! subjectDN.equals(issuerDN))
					{
						multiCerts = new Certificate[l.size() + 1];
						multiCerts[0] = cert;
						for (int i = 0;i < size;i++)
						{
							multiCerts[i+1] = (X509Certificate) l.get(i);
						}


					}
					else
					{
						multiCerts = new Certificate [1];
						multiCerts[0] = cert;
					}
				}
				catch(IOException c)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					if (c.getMessage() != null)
						response.setMessage("Certificate File " +" is not valid - "+c.getMessage());
					else
						response.setMessage("Certificate File " +" is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;

				}

				if(!hashtable.containsKey("Signature Field Name "))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
					response.setMessage("Signature Field Name " +" is not specified in the hashtable.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				try
				{
					SignatureFieldName = (String)hashtable.get("Signature Field Name ");
				}catch(ClassCastException cce)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Signature Field Name " + " is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;

				}
				// An empty name is caught through equalsIgnoreCase, so only a zero-length string
				// counts as empty; a name made of spaces is accepted.
				if(SignatureFieldName == null || "".equalsIgnoreCase(SignatureFieldName)) 
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Signature Field Name " +" is empty.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				else
				{
					signer = new PdfSigner();
					
					// The whole PDF is read into memory once because it is needed twice, first to
					// list the unsigned fields and then to build the PdfReader, while the caller's
					// stream can only be read once.
					byte baos[] = new StreamReader().readAllBytes(inputPdfStream);

					// Only unsigned signature fields are listed, so a name that matches an already
					// signed field is not found here and is handled like a new field.
					List aFields= signer.getSignatureFieldNames((new ByteArrayInputStream(baos)),"Unsigned Signature Fields");
					ByteArrayInputStream iPdfStream= null; // iPdfStream is used to create PdfReader Object later
					iPdfStream= new ByteArrayInputStream(baos);


					int sigFieldType = 0; // 1 if the field is one of the unsigned signature fields of the PDF

					int aSize = aFields.size();
					// Names are compared ignoring case and the loop stops at the first match; the
					// caller's spelling is the one passed to setVisibleSignature later. For
					// example a request for "sig1" matches a field named "Sig1".
					for(int i=0;i<aSize;i++)
					{

						if(((String)(aFields.get(i))).equalsIgnoreCase(SignatureFieldName))
						{
							sigFieldType = 1;
						}
						if(sigFieldType!=0) // Found the signature field among the unsigned fields.
							break;

					}
					if(sigFieldType ==0) // The field does not exist yet and will be created.
					{
						// Now check the page Number and the X,Y coordinates of the new field.
						if(!hashtable.containsKey("Page Number "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("Page Number " +" is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							pageNumber = (Integer) hashtable.get("Page Number ");
						}catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Page Number " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						// Only the lower bound is checked here; the upper bound needs the page
						// count, which is tested once the PdfReader has been built.
						if(pageNumber <=0 ) 
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Page Number " +" is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						if(!hashtable.containsKey("X Left Bottom Position "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("X Left Bottom Position "+" is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							xLeft =(Integer) hashtable.get("X Left Bottom Position ");
						}catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("X Left Bottom Position " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(xLeft < 0 ) 
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("X Left Bottom Position " +" is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						if(!hashtable.containsKey("Y Left Bottom Position "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("Y Left Bottom Position "+" is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							yLeft = (Integer)hashtable.get("Y Left Bottom Position ");
						}catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Y Left Bottom Position " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(yLeft < 0 ) 
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Y Left Bottom Position " +" is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						if(!hashtable.containsKey("X Right Top Position "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("X Right Top Position "+" is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							xRight = (Integer)hashtable.get("X Right Top Position ");
						}catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("X Right Top Position " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(xRight < 0 ) 
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("X Right Top Position " +" is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}

						if(!hashtable.containsKey("Y Right Top Position "))
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
							response.setMessage("Y Right Top Position "+" is not specified in the hashtable.");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						try
						{
							yRight = (Integer)hashtable.get("Y Right Top Position ");
						}catch(ClassCastException cce)
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Y Right Top Position " + " is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
						if(yRight < 0 ) 
						{
							response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
							response.setMessage("Y Right Top Position " +" is not valid");
							if (useLoggerClient)
								logger.writeToLog(response.getMessage(), 5);
							else
								javaLogger.log(Level.SEVERE, response.getMessage(), null);
							return response;
						}
					}
					// Place and comments are optional; a non-String value throws
					// ClassCastException and ends as HASH_FAILURE.
					if(hashtable.containsKey("Signer Place"))
					{
						signerPlace = (String)hashtable.get("Signer Place");
						if (useLoggerClient)
							logger.writeToLog("Retrieved signer place from the hashtable", 3);
						else
							javaLogger.log(Level.INFO, "Retrieved signer place from the hashtable", null);
					}
					else
						if (useLoggerClient)
							logger.writeToLog("Signer Place is empty.", 3);
						else
							javaLogger.log(Level.INFO, "Signer Place is empty.", null);
					// A missing or empty place is replaced by a placeholder text, so the
					// appearance and dictionary always get a non-empty location; comments get the
					// same treatment below.
					if("".equals(signerPlace))
						signerPlace="<Not Specified>";

					if(hashtable.containsKey("Signer Comments"))
					{
						signerComments =(String)hashtable.get("Signer Comments");
						if (useLoggerClient)
							logger.writeToLog("Retrieved signer comments from the hashtable", 3);
						else
							javaLogger.log(Level.INFO, "Retrieved signer comments from the hashtable", null);
					}
					else
						if (useLoggerClient)
							logger.writeToLog("Signer Comments is empty.", 3);
						else
							javaLogger.log(Level.INFO, "Signer Comments is empty.", null);
					if("".equals(signerComments))
						signerComments="<Not Specified>";



					// The output stream is checked only after the field inputs, and unlike the
					// input stream it is not tested for emptiness.
					if(!hashtable.containsKey("Output PDF Stream "))
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
						response.setMessage("Output PDF Stream " +" is not specified in the hashtable.");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
					if (!(hashtable.get("Output PDF Stream ") instanceof OutputStream)){
						response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
						response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Output PDF Stream ");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
					OutputStream opstream = (OutputStream)hashtable.get("Output PDF Stream ");
					if(opstream==null) 
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Output PDF Stream " +" is not valid");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}

					// PdfReader parses the in-memory copy; a damaged PDF throws here and is
					// reported as HASH_FAILURE.
					PdfReader reader = new PdfReader(iPdfStream);
					// The page count check applies only when a new field is created. For a 3-page
					// PDF, page 3 passes and page 4 fails.
					if(sigFieldType ==0 && pageNumber>reader.getNumberOfPages())
					{
						response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
						response.setMessage("Page Number " +" is not valid");
						if (useLoggerClient)
							logger.writeToLog(response.getMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, response.getMessage(), null);
						return response;
					}
					// createSignature with '\0' keeps the PDF version of the input. The stamper
					// keeps the caller's output stream, and the signed PDF is only completed when
					// updatePdfWithSignature closes the appearance, so that stream must stay open
					// between the two calls.
					PdfStamper stp = PdfStamper.createSignature(reader, opstream, '\0');
					PdfSignatureAppearance sap = stp.getSignatureAppearance();
				
					if(sigFieldType ==0) // new field
					{
						// The rectangle takes lower-left x and y, then upper-right x and y, in
						// that order from the four coordinate values.
						sap.setVisibleSignature(new Rectangle(xLeft, yLeft, xRight, yRight), pageNumber, SignatureFieldName);
					}
					else				// existing unsigned field
					{
						// An existing unsigned field keeps its own page and position; any
						// coordinates in the hashtable are ignored.
						sap.setVisibleSignature(SignatureFieldName);
					}
					sap.setReason(signerComments);
					sap.setLocation(signerPlace);
					// Only the certificate chain is given, with no private key or CRLs, since the
					// signature is made outside this method. WINCER_SIGNED corresponds to the
					// Adobe.PPKMS filter that the dictionary below also names.
					sap.setCrypto(null,multiCerts, null,PdfSignatureAppearance.WINCER_SIGNED);
					sap.setAcro6Layers(true);
					// The sub-filter declares PKCS#7 with SHA-1, so the external signature passed
					// to updatePdfWithSignature has to be PKCS#7 signed data matching it, and the
					// digest below is computed with SHA-1 to agree.
					PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
					dic.put(PdfName.FT, PdfName.SIG);
					// The signing date is taken from the appearance so the dictionary and the
					// visible signature carry the same time.
					dic.setDate(new PdfDate(sap.getSignDate()));
					dic.setReason(signerComments);
					dic.setLocation(signerPlace);
					//Get the Subject Name of the user.
					X509Certificate cert2=  (X509Certificate)multiCerts[0];
					// The signer certificate is multiCerts[0] in both branches above; the CN field
					// of its subject is read from it.
					String subjectName=PdfPKCS7.getSubjectFields(cert2).getField("CN");
					// Finally set the name for signature modelled on the CN of the subject DN of the user cert.
					dic.setName(subjectName);
					
					// This dictionary replaces the one the appearance would otherwise build from
					// the setCrypto settings.
					sap.setCryptoDictionary(dic);

					HashMap exc = new HashMap();   // Details of the reserved empty space between pdf byte ranges.
					// Reserved size of the CONTENTS entry; the padded signature that
					// updatePdfWithSignature writes in hex form has to fit in this space.
					int contentEstimated = 100002;
					exc.put(PdfName.CONTENTS, new Integer(contentEstimated));

					// reserves the space for the signature contents
					sap.preClose(exc);
		
					// getRangeStream yields every byte of the prepared PDF except the reserved
					// contents gap, and these bytes are hashed in 8192-byte chunks. For a
					// 20000-byte range the reads return 8192, 8192 and 3616 bytes and then -1,
					// which ends the loop; the SHA-1 digest is 20 bytes long.
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					InputStream inp = sap.getRangeStream();
					byte buf[] = new byte[8192];
					int n = 0;
					while ((n = inp.read(buf, 0, buf.length)) > 0)
					{
						md.update(buf, 0, n);
					}
					// The raw digest goes back under "Hash" for the external signer. The
					// appearance goes back under "PdfSignatureAppearance" and holds the open
					// stamper, so this same object must be passed to updatePdfWithSignature.
					signReturn.put("Hash", md.digest());
					signReturn.put("PdfSignatureAppearance", sap);

					// Success is returned without a log entry, unlike the failures above.
					response.setError(SSFErrors.SUCCESS.intValue());
					response.setMessage(" Hashing is Successful ");
					return response;

				}
			}
			catch(Exception ex)
			{
				// Any exception, including ClassCastException, CertificateException or a PDF parse
				// error, is reported as HASH_FAILURE; the exception text is appended after a dash
				// when present.
				response.setError(SSFErrors.HASH_FAILURE.intValue());
				if (ex.getMessage() == null)
					response.setMessage(SSFErrors.getMessage(SSFErrors.HASH_FAILURE));
				else
					response.setMessage(SSFErrors.getMessage(SSFErrors.HASH_FAILURE.intValue())+"- "+ex.getMessage());
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage("Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}
	/**
	 * After the hash is computed on the PDF by computePdfHash() method, the external signature
	 * made from that hash is given to this method to update the PDF document
	 * with the signature and create the final signed PDF document.<br>
	 * The signer certificate in the signature must match the certificate used for hashing.
	 * @param signReturn contains the input signature stream and the signature appearance.
	 * @return Response object containing success/failure object of the update pdf document operation in the form
	 * of error code and message
	 *
	 */

	public Response updatePdfWithSignature(Hashtable signReturn)
	{
		Response response = new Response();
		InputStream inputsignature = null;
		byte[] externalSignature = null;
		byte[] paddedSig = null;
		PdfDictionary dic = null;
		Certificate [] chain = null;
		StreamReader reader = new StreamReader();
		if (useLoggerClient)
			logger.writeToLog("Received request to update the PDF with external signature.", 3);
		else
			javaLogger.log(Level.INFO, "Received request to update the PDF with external signature.", null);
		try
		{
			// The table filled by computePdfHash can be reused by adding the signature stream
			// under "Input Signature Stream ", since the appearance is read from the same table.
			if(signReturn == null || signReturn.size() <=0)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Check the hashtable parameter.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if(!signReturn.containsKey("Input Signature Stream "))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Input Signature Stream "  +" is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(signReturn.get("Input Signature Stream ") instanceof InputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Input Signature Stream ");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);

				return response;
			}
			inputsignature =(InputStream)signReturn.get("Input Signature Stream ");
			// available() of 0 or less counts as empty, as in the other methods; the stream is
			// then read fully just below.
			if (inputsignature == null || inputsignature.available() <= 0)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage("Input Signature Stream " + " is empty.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			externalSignature = reader.readAllBytes(inputsignature);
			// An empty byte array after reading is reported as a failure to extract the signature.
			if (externalSignature == null || externalSignature.length <= 0)
			{
				response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- Error in extracting the signature from the InputStream");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;

			}
			if(!signReturn.containsKey("PdfSignatureAppearance"))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("PdfSignatureAppearance"  +" is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(signReturn.get("PdfSignatureAppearance") instanceof PdfSignatureAppearance)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"PdfSignatureAppearance");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			// This must be the appearance returned by computePdfHash: preClose has already
			// reserved the contents space there, and close below fills it.
			PdfSignatureAppearance sap =(PdfSignatureAppearance)signReturn.get("PdfSignatureAppearance");
			if(sap == null)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage("PdfSignatureAppearance" + " is empty.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			else
			{
				// The signer certificate is extracted from the base64 text of the signature, so
				// the signature bytes are encoded first and passed on as a String.
				byte[] base64Signature = Utilities.Base64Encode(externalSignature);
				if( base64Signature ==null || base64Signature.length <= 0)
				{
					response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- Error in encoding the signature");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}

				java.security.cert.X509Certificate externalCertificate = Utilities.getCertificateFromSignedData(
						new String(base64Signature));

				if(externalCertificate == null)
				{
					response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- Error in extracting the signer info from the signature");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
				// Common name, issuer and serial of the certificate inside the signature are
				// compared below with those of the certificate given when the hash was computed.
				String CCN = Utilities.getCN(externalCertificate.getSubjectDN().getName());
				String externalIssuerName = externalCertificate.getIssuerX500Principal().getName();
				// intValue() keeps the low-order 32 bits of the serial, and the same is done for
				// the hashing certificate, so the two serials are compared on those bits.
				int externalSerialNumber = externalCertificate.getSerialNumber().intValue();

				//Compare the Certificate with the Exisitng Certificate
				chain = sap.getCertChain();
				// chain[0] is the certificate set by setCrypto in computePdfHash; it is re-parsed
				// through CertificateFactory to obtain an X509Certificate.
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert =(X509Certificate)cf.generateCertificate(new ByteArrayInputStream(chain[0].getEncoded()));
				if(cert == null)
				{
					response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- Error in extracting the signer info from SignatureAppearance");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);

					return response;
				}

				String OCN = Utilities.getCN( cert.getSubjectDN().getName());
				String issuerDN = cert.getIssuerX500Principal().getName();
				int serialNumber = cert.getSerialNumber().intValue(); 
				// All three values must match: common name, issuer name and serial. For example a
				// certificate with the same name and issuer but another serial is rejected with
				// the mismatch message.
				if(! (OCN.equals(CCN) && issuerDN.equals(externalIssuerName) && serialNumber ==externalSerialNumber))
				{
					response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- Certificate supplied at the time of hashing does not match with the"+
							" certificate that was used for signing.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);

					return response;
				}

				//Update the Signature Dictionary
				dic = new PdfDictionary();	
				// The signature is copied into a fixed array of 50000 zero bytes; a 3000-byte
				// signature fills indices 0 to 2999 and the rest stay zero. A signature longer
				// than the array makes arraycopy throw IndexOutOfBoundsException, which the catch
				// reports as UPDATE_PDF_WITH_SIGNATURE_FAILURE.
				paddedSig = new byte[50000];
				System.arraycopy(externalSignature, 0, paddedSig, 0, externalSignature.length);

				// The padded bytes are written in hex form, matching the reserved gap sized in
				// computePdfHash.
				dic.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
				// close writes the CONTENTS entry into the reserved gap and completes the PDF on
				// the output stream that was given to computePdfHash.
				sap.close(dic);

				// Success is returned without a log entry.
				response.setError(SSFErrors.SUCCESS.intValue());
				response.setMessage(" Updating PDF with Signature is Successful ");
			}

		}catch(Exception e)
		{
			// Any exception, including a certificate parse failure or an oversize signature, gives
			// UPDATE_PDF_WITH_SIGNATURE_FAILURE, with the exception text after a dash when
			// present.
			response.setError(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue());
			if (e.getMessage() == null)
				response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE));
			else
				response.setMessage(SSFErrors.getMessage(SSFErrors.UPDATE_PDF_WITH_SIGNATURE_FAILURE.intValue())+"- "+e.getMessage());
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
		}

		// Both the success path and the caught-failure path return from here.
		return response;

	}

	/**
	 * This method is used to fetch the certificate chain from the key store specified by the hashtable,
	 * either a PKCS#12 certificate file or a PKCS#11 token.
	 * 
	 * @param hashtable contains the certificate or token parameters.
	 * @return Certificate[] containing certificate chain, or null on failure
	 *
	 */
	public Certificate[] fetchChainFromPfx(Hashtable hashtable)
	{
		InputStream ip = null;
		char[] certpass = null;
		KeyStore keystore=null;
		String alias = null;
		PrivateKey privateKey = null;
		InputStream certFile = null;
		Certificate[] certChain = null;
		String customProviderPath = null;
		String tokenPassword = null;
		// Failures return null and store their reason in errorMessage, which callers in the
		// package read through getErrorMessage; no Response is built. Exceptions other than those
		// caught below, such as ClassCastException from the casts, propagate to the caller.
		try
		{
			// The presence of "Signing Mode " selects the token path, as in validateSignInputs,
			// but the mode value itself is not validated here.
			if(hashtable.containsKey("Signing Mode "))
			{
				String mode = (String)hashtable.get("Signing Mode ");
				if(mode.equalsIgnoreCase("PKCS11"))
				{
					if(!hashtable.containsKey("PKCS11 Config Path "))
					{
						errorMessage = "PKCS11 Config Path " + " is not specified in the hashtable.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}
					// The config path is handed to the provider constructor as is; it is not
					// checked as a file here.
					customProviderPath = (String)hashtable.get("PKCS11 Config Path ");
					if(customProviderPath == null)
					{
						errorMessage = "PKCS11 Config Path " + " is empty.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}
					if(!hashtable.containsKey("Token Password "))
					{
						errorMessage = "Token Password " + " is not specified in the hashtable.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}
					tokenPassword = (String)hashtable.get("Token Password ");
					if(tokenPassword == null|| "".equals(tokenPassword))
					{
						errorMessage = "Token Password " + " is empty.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}

					// the provider class name is taken from logDirectory
					Class cls = Class.forName(getLogDirectory());
					// The provider class must have a public constructor taking one String, which
					// receives the config path. Security.addProvider registers the provider for
					// the whole JVM and returns -1 without replacing anything if a provider of the
					// same name is already installed.
					Constructor tempConstructor = cls.getConstructor(new Class[] {String.class});
					Provider p = (Provider)tempConstructor.newInstance(new Object[] {customProviderPath});
					Security.addProvider(p);

					certpass = tokenPassword.toCharArray();

					// The keystore type depends on the provider class name: each of the two names
					// compared here selects its own PKCS#11 keystore type.
					if(getLogDirectory().equals("sun.security.pkcs11.SunPKCS11"))
						keystore=KeyStore.getInstance("PKCS11", p);
					else
						if(getLogDirectory().equals("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl"))
							keystore=KeyStore.getInstance("PKCS11IMPLKS", p);

					// A PKCS#11 keystore is loaded from the token, so no stream is passed; the
					// token password serves as the PIN.
					keystore.load(null,certpass);
				}
			}
			else 
			{
				// Certificate-file path: the same presence, type and emptiness checks as
				// validateSignInputs, but failures return null with errorMessage set.
				if(!hashtable.containsKey("Certificate File "))
				{
					errorMessage = "Certificate File " + " is not specified in the hashtable.";
					if (useLoggerClient)
						logger.writeToLog(getErrorMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
					return null;
				}
				if (!(hashtable.get("Certificate File ") instanceof InputStream)){
					errorMessage = "Certificate File " + " is not valid";
					if (useLoggerClient)
						logger.writeToLog(getErrorMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
					return null;
				}
				certFile = (InputStream)hashtable.get("Certificate File ");
				try{
					// The empty branch is the success case; only the else reports a problem.
					if (certFile != null && certFile.available() != 0)
					{
						//Do Nothing as everything is valid
					}
					else
					{
						errorMessage = "Certificate File " + " is empty.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}
				}	catch(Exception c){
					errorMessage = "Certificate File " + " is not valid"+c.getMessage();
					if (useLoggerClient)
						logger.writeToLog(getErrorMessage(), 5);
					else
						javaLogger.log(Level.WARNING, "fetchChainFromPFX : "+getErrorMessage(), null);
					return null;
				}
				String certificatePassword = "";
				if(!hashtable.containsKey("Certificate Password "))
				{
					errorMessage = "Certificate Password " + " is not specified in the hashtable.";
					if (useLoggerClient)
						logger.writeToLog(getErrorMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
					return null;
				}
				if(hashtable.containsKey("Certificate Password "))
					certificatePassword = (String)hashtable.get("Certificate Password ");
				StreamReader rd = new StreamReader();
				// Reading consumes the caller's stream, so a fresh ByteArrayInputStream over the
				// same bytes is put back under "Certificate File ", letting later users of this
				// hashtable read the certificate again; a separate copy is used for loading here.
				byte[] bytes = rd.readAllBytes(certFile);
				ip = new ByteArrayInputStream(bytes);
				hashtable.put("Certificate File ", ip);
				// A null password is loaded as an empty one.
				if(certificatePassword == null)
				{
					certificatePassword = "";
					if (useLoggerClient)
						logger.writeToLog("Certificate password is null", 3);
					else
						javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
				}
				certpass = certificatePassword.toCharArray();
				// JCA keystore type names are matched without regard to case, so "pkcs12" selects
				// the standard PKCS#12 store.
				keystore = KeyStore.getInstance("pkcs12");
				// An IOException from load, as on a wrong password, is handled by the catch that
				// may append a password hint.
				keystore.load(new ByteArrayInputStream(bytes), certpass);
			}
		}
		catch(ClassNotFoundException ce)
		{
			errorMessage = ce.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(NoSuchMethodException nsme)
		{
			errorMessage = nsme.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(InvocationTargetException ivte)
		{
			errorMessage = ivte.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(InstantiationException insntc)
		{	
			errorMessage = insntc.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(IllegalAccessException iaccess)
		{	
			errorMessage = iaccess.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(KeyStoreException keystorep)
		{	
			errorMessage = keystorep.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(NoSuchAlgorithmException nosuchE)
		{	
			errorMessage = nosuchE.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(CertificateException ce)
		{
			errorMessage = ce.getMessage();
			ce.printStackTrace();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(IOException c)
		{
			errorMessage = c.getMessage();
			// Only an exact message match, ignoring case, gets the hint, and it is appended with
			// no separator: "Unable to verify MAC." becomes "Unable to verify MAC.Check the
			// password of the certificate."
			if(c.getMessage().toLowerCase().equalsIgnoreCase("Unable to verify MAC."))
				errorMessage = errorMessage+"Check the password of the certificate.";
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		catch(NullPointerException npe)
		{
			errorMessage = npe.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
		try
		{
			// The first alias in enumeration order that holds a key entry is used;
			// certificate-only entries are skipped.
			Enumeration enumAlias = keystore.aliases();
			while(enumAlias.hasMoreElements())
			{
				alias = (String)enumAlias.nextElement();
				// Non-key aliases are reset to null so that, when no entry holds a key, alias is
				// null after the loop and the no-private-key message is reported.
				if(keystore.isKeyEntry(alias))
				{
					break;
				}
				else
					alias = null;
			}

			if(alias == null)
			{
				errorMessage = "Certificate does not contain entry with Private key in it.";
				if (useLoggerClient)
					logger.writeToLog(getErrorMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
				return null;
			}
			else
			{
				// The store password is also used as the key password, which fits a PKCS#12 file
				// whose key and store share one password.
				privateKey = (PrivateKey )keystore.getKey(alias, certpass);
				if(privateKey == null)
				{
					errorMessage = "Certificate does not contain entry with Private key in it.";
					if (useLoggerClient)
						logger.writeToLog(getErrorMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
					return null;
				}
				else
				{
					// getCertificateChain returns the chain of that key entry starting with its
					// own certificate, or null when the entry has no chain.
					certChain = keystore.getCertificateChain(alias);
					if(certChain == null)
					{
						errorMessage = "Certificate chain could not be retrieved from PFX.";
						if (useLoggerClient)
							logger.writeToLog(getErrorMessage(), 5);
						else
							javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
						return null;
					}
					else
					{
						return certChain;
					}
				}
			}

		}
		catch(Exception ipe)
		{
			// Any exception while reading entries, such as a key that cannot be recovered with the
			// given password, returns null with the exception text as errorMessage.
			errorMessage = ipe.getMessage();
			if (useLoggerClient)
				logger.writeToLog(getErrorMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "fetchChainFromPFX : "+getErrorMessage(), null);
			return null;
		}
	}
	/**
	 * This method prepares the certificate for the 2 step signing process by writing the
	 * certificate file to a temporary location.
	 * On success cerList holds that location at index 0 and the certificate password at index 1.
	 * @param returnCert contains the certificate file and its password
	 * @param cerList receives the certificate location and the password
	 * @return Response object containing success/failure object of preparing certificate in the form
	 * of error code and message
	 *
	 */
	public Response prepareCertificate(Hashtable returnCert,List cerList)
	{
		InputStream certFile = null;
		Response response = new Response();
		String cPassword = null;
		StreamReader rd = new StreamReader();
		String certificateLocation = null;
		// A null or empty table is reported as INPUT_PARAMETERS_NOTSPECIFIED before any file is
		// created.
		if(returnCert!=null && returnCert.size()>0){
			if(!returnCert.containsKey("Certificate File "))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Certificate File " + " is not specified in the hashtable.");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if (!(returnCert.get("Certificate File ") instanceof InputStream)){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Certificate File ");
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			certFile = (InputStream)returnCert.get("Certificate File ");
			try{
				if (certFile != null && certFile.available() != 0)
				{
					// As in fetchChainFromPfx, the consumed stream is replaced by a fresh copy of
					// its bytes so the hashtable can be read again.
					byte[] bCert = rd.readAllBytes(certFile);
					returnCert.put("Certificate File ",new ByteArrayInputStream(bCert));

					// The certificate bytes are written to a temporary file whose path goes back
					// in cerList. The caller owns that file on success; every failure reported
					// after this point deletes it first.
					certificateLocation = rd.createTempPdfFile((File) null) ;
					File f = new File (certificateLocation);
					FileOutputStream stream = new FileOutputStream(f);
					stream.write(bCert);
					stream.close();

				}
				else
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage("Certificate File " + " is empty.");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}	catch(IOException cc){
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage("Certificate File " + " is not valid"+cc.getMessage());
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			if(!returnCert.containsKey("Certificate Password "))
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
				response.setMessage("Certificate Password " + " is not specified in the hashtable.");
				new File(certificateLocation).delete();
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			// An InputStream password is rejected as a type error; any other non-String value
			// fails the cast below instead.
			if (returnCert.get("Certificate Password ") instanceof InputStream){
				response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Certificate Password ");
				new File(certificateLocation).delete();
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}
			if(returnCert.containsKey("Certificate Password "))
			{
				try
				{
					cPassword = (String)returnCert.get("Certificate Password ");

				}catch(ClassCastException cc)
				{
					response.setError(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue());
					response.setMessage(SSFErrors.getMessage(SSFErrors.PARAMETER_TYPE_INCORRECT.intValue())+"Certificate Password "+cc.getMessage());
					new File(certificateLocation).delete();
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, response.getMessage(), null);
					return response;
				}
			}

			if(cPassword==null || ""==cPassword)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage("Certificate Password " +" is not valid");
				new File(certificateLocation).delete();
				if (useLoggerClient)
					logger.writeToLog(response.getMessage(), 5);
				else
					javaLogger.log(Level.SEVERE, response.getMessage(), null);
				return response;
			}

			// Entries are inserted at positions 0 and 1, ahead of anything already in the list: an
			// empty list becomes location, password, and a list holding X becomes location,
			// password, X.
			if(cerList != null){
				cerList.add(0,certificateLocation);
				cerList.add(1,cPassword);
			}
			// After the inserts above a non-null list holds at least two entries, so only a null
			// list reaches this branch; the temporary file is deleted and, unlike the other
			// failures, nothing is logged.
			if(cerList == null || cerList.size() <=0)
			{
				response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue())+" List(output parameter)");
				new File(certificateLocation).delete();
				return response;
			}
			else
			{

				// Success is returned without a log entry; cerList now holds the file path and the
				// password.
				response.setError(SSFErrors.SUCCESS.intValue());
				response.setMessage(SSFErrors.getMessage(SSFErrors.SUCCESS));
				return response;
			}
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_NOTSPECIFIED.intValue());
			response.setMessage("Check the hashtable parameter.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, response.getMessage(), null);
			return response;
		}

	}
	/**
	 * This method gets the number of signatures in a signed document.
	 * @param inputPDFStream contains inputPDFStream.
	 * @return # of signatures in the signed pdf,
	 * 0 if no signers were found or the document could not be read.
	 * 
	 */


	public  int getSignerCount(InputStream inputPDFStream) {
		// Cleared so that getErrorMessage afterwards reflects only this call.
		errorMessage = null;
		AcroFields acroFields = null;
		PdfReader pr = null;
		try {
			// PdfReader reads the whole stream. The caller's stream is closed on success but left
			// open when reading fails.
			pr = new PdfReader(inputPDFStream);
			acroFields = pr.getAcroFields();
			// Set before counting, then overwritten in either zero-result branch below, so it
			// remains only when at least one signature is found.
			setErrorMessage("Signature is set.");
			inputPDFStream.close();
			pr = null;
		} catch (FileNotFoundException ex) {
			errorMessage = "getSignerCount :: "+ex.getMessage();
		} catch (IOException ex) {
			errorMessage = "getSignerCount :: "+ex.getMessage();
		}catch (Exception e)
		{
			errorMessage = e.getMessage();
		}
		// acroFields stays null when reading threw, and the generic message set here replaces the
		// exception text recorded above.
		if(acroFields==null)
		{
			errorMessage = "getSignerCount :: Signed file not updated or invalid file updated";
			return 0;
		}
		else
		{
			// getSignatureNames lists signature fields that hold a signature, so blank signature
			// fields are not counted; a PDF with two signed fields and one blank field gives 2.
			List aFields = acroFields.getSignatureNames();
			int aSize = aFields.size();
			// A return of 0 covers both an unreadable file and a PDF without signatures;
			// getErrorMessage tells the two apart.
			if(aSize == 0)
			{
				errorMessage = "getSignerCount :: No signers found.";
				return 0;
			}
			else
				return aSize;
		}
	}
	

	/**
	 * Returns the type only if it is exactly "Image Watermark", case included. An empty or
	 * different value records INPUT_PARAMETERS_INCORRECT in response and returns null, as does an
	 * empty table; a non-String value throws ClassCastException back to addImage.
	 */
	private String getImageType(Hashtable imageInfo,Object imageParam,Response response)
	{
		String value =null;
		if(imageInfo!=null && imageInfo.size() > 0)
		{
			// a missing image type is returned as null without setting an error
			if(imageInfo.containsKey(imageParam))
			{
				value = (String)imageInfo.get(imageParam);
				// The first check sets value to null, so the second check then skips it and the
				// error is recorded only once.
				if(value ==null || value.length() <=0)
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage(imageParam+" is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "getImageType: "+ response.getMessage(), null);
					value = null;
				}
				if(value != null && !(value.equals("Image Watermark")))
				{
					response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
					response.setMessage(imageParam+" is not valid");
					if (useLoggerClient)
						logger.writeToLog(response.getMessage(), 5);
					else
						javaLogger.log(Level.SEVERE, "getImageType: "+ response.getMessage(), null);
					value = null;
				}
			}
			return value;
		}
		else
		{
			response.setError(SSFErrors.INPUT_PARAMETERS_INCORRECT.intValue());
			response.setMessage(imageParam + " is not specified in the hashtable.");
			if (useLoggerClient)
				logger.writeToLog(response.getMessage(), 5);
			else
				javaLogger.log(Level.SEVERE, "getImageType: "+ response.getMessage(), null);
			return null;
		} 
	}
	/**
	 * Package-private accessor for the message set by fetchChainFromPfx and getSignerCount;
	 * fetchChainFromPfx does not clear it first, so after a successful call it may still hold a
	 * message from an earlier one.
	 */
	String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Only getSignerCount calls this setter; the other methods assign the field directly.
	 */
	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
} // end of class
