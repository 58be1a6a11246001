package com.tcs.pdfsignerapi;

import static unnamed.VerificationConstants.*;

import unnamed.SignatureVerificationException;

/**
 * Holds the outcome of verifying one signature: each check is stored as a long status code, and
 * each get...Message method turns that code into display text. Apart from revocationResult, every
 * result starts at STATUS_NOT_DETERMINED until a setter replaces it.
 */
public class VerificationDetails 
{

	//result variables
	private long integrityResult          = STATUS_NOT_DETERMINED;
	private long chainResult              = STATUS_NOT_DETERMINED;
	private long validityResult           = STATUS_NOT_DETERMINED;
	private long validityAtSigningResult  = STATUS_NOT_DETERMINED;
	/**
	 * Unlike the other results, revocation starts at STATUS_VALID rather than
	 * STATUS_NOT_DETERMINED.
	 */
	private long revocationResult         = STATUS_VALID; 

	//message variables
	private String signedBy  = null;
	private String reason    = null;
	private String contactInfo  = null;
	private String location  = null;
	private String signingTime       = null;
	private String signatureFilter   = null;
	private String subFilter         = null;
	private String signingAuthority  = null;
	private String signingPolicy     = null;
	private String signerCertSerialNo   = null;
	private String signatureFieldName   = null;


	/* (non-Javadoc)
	 * Construct a VerificationDetails object
	 * @throws SignatureVerificationException 
	 */
	public VerificationDetails( String signatureType) throws SignatureVerificationException
	{
		// A null or empty type gets the same message as an unrecognised one.
		if ( signatureType == null || signatureType.equals("") )
		{
			throw new SignatureVerificationException( MSG_INVALID_SIGNATURE_TYPE );
		}

		// Only the two known types pass, and the match is case-sensitive. The accepted type is
		// then kept as the signature filter.
		if ( !signatureType.equals( SIGNATURE_TYPE_PKCS7 ) &&
				!signatureType.equals( SIGNATURE_TYPE_PDF ) )
		{
			throw new SignatureVerificationException( MSG_INVALID_SIGNATURE_TYPE );
		}

		setSignatureFilter( signatureType );
	}

	/**
	 * Skips the type check entirely, so the signature filter stays null.
	 */
	public VerificationDetails()
	{
	}

	/*
	 * Retrieve the integrity result from the VerificationDetails object
	 */
	public long getIntegrityResult(){
		return integrityResult;
	}


	/*
	 * Retrieve the integrity check result message from the VerificationDetails object
	 */
	public String getIntegrityMessage(){
		// Any code other than the two tested below reports altered content, so an unrecognised
		// code never reads as intact.
		String message = MSG_CONTENT_ALTERED;
		long val = getIntegrityResult();

		if( val == STATUS_NOT_APPLICABLE)
		{
			message = MSG_HASH_CHECK_NOT_PERFORMED;
		} 
		else if( val == STATUS_NOT_ALTERED )
		{
			message = MSG_CONTENT_NOT_ALTERED;
		}
		return message;
	}


	/*
	 * Retrieve the signer certificate validity result from the VerificationDetails object
	 */
	public long getValidityResult(){
		return validityResult;
	}

	/*
	 * Retrieve the signer certificate validity message from the VerificationDetails object
	 */
	public String getValidityMessage(){
		// Codes not tested below fall back to the unknown-validity message.
		String message = MSG_VALIDITY_UNKNOWN;
		long val = getValidityResult();

		if( val == STATUS_NOT_APPLICABLE )
		{
			message = MSG_VALIDITY_CHECK_NOT_PERFORMED;
		}
		else if( val == STATUS_VALID ) 
		{
			message = MSG_CERT_VALID_CURRENTLY;
		}
		else if( val == STATUS_UNKNOWN ) 
		{
			message = MSG_VALIDITY_UNKNOWN;
		}
		else if (val == STATUS_NOT_REGISTERED) 
		{
			message = MSG_SIGNER_NOT_REGISTERED;
		}
		else if( val == STATUS_NOT_DETERMINED ) 
		{
			// When current validity is not determined, the text depends on the result at signing:
			// valid then gives both messages joined by one space, anything else gives "not valid
			// at signing".
			long valAtSign = getValidityAtSigningResult();
			if( valAtSign == STATUS_VALID )
			{
				message = MSG_VALID_AT_SIGNING + " " + MSG_CERT_NOT_VALID_CURRENTLY;
			}
			else
			{
				message = MSG_NOT_VALID_AT_SIGNING;
			}
		}
		return message;
	}

	/*
	 * Retrieve the signer certificate validaity at the time of signig result from the VerificationDetails object
	 */
	public long getValidityAtSigningResult(){
		return validityAtSigningResult;
	}


	/*
	 * Retrieve the signer certificate validity at the time of signing message from the VerificationDetails object
	 */
	public String getValidityAtSigningMessage(){
		// Codes not tested below fall back to the unknown-at-signing message.
		String message = MSG_SIGNING_VALIDITY_UNKNOWN;
		long val = getValidityAtSigningResult();

		if( val ==  STATUS_NOT_APPLICABLE )
		{
			message = MSG_SIGNING_VALIDITY_UNCHECKED;
		}
		else if (val == STATUS_UNKNOWN )
		{
			message = MSG_SIGNING_VALIDITY_UNKNOWN;
		}
		else if (val == STATUS_VALID ) 
		{
			message = MSG_VALID_AT_SIGNING;
		}
		else if (val == STATUS_NOT_REGISTERED )
		{
			message = MSG_SIGNER_NOT_REGISTERED;
		}
		else if (val == STATUS_NOT_DETERMINED ) 
		{
			// Matches getValidityMessage, where a not-determined result also reads as not valid at
			// signing.
			message = MSG_NOT_VALID_AT_SIGNING;
		}
		return message;
	}


	/*
	 * Retrieve the signer certificate revocation result from the VerificationDetails object
	 */
	public long getRevocationResult(){

		return revocationResult;
	}

	/*
	 * Retrieve the signer certificate revocation message from the VerificationDetails object
	 */
	public String getRevocationMessage(){
		// Codes not tested below fall back to the unknown-revocation message.
		String message  = MSG_REVOCATION_STATUS_UNKNOWN;
		long val = getRevocationResult();

		if ( val == STATUS_NOT_REVOKED )
		{
			message = MSG_CERT_NOT_REVOKED;
		}
		else if( val == STATUS_REVOKED_CURRENTLY ) 
		{
			// For a revoked certificate, validity at signing decides the text: if it was valid
			// then, that is reported with the current revocation appended. Otherwise only "not
			// valid at signing" is shown.
			long vlt = getValidityAtSigningResult();
			if( vlt == STATUS_VALID )
			{
				message = MSG_VALID_AT_SIGNING + " " + MSG_CERT_REVOKED_CURRENTLY;
			}
			else
			{
				message = MSG_NOT_VALID_AT_SIGNING;
			}				
		} 
		else if (val == STATUS_SUSPENDED ) 
		{
			// Suspension follows the same rule as revocation.
			long vlt = getValidityAtSigningResult();
			if( vlt == STATUS_VALID )
			{
				message = MSG_VALID_AT_SIGNING + " " + MSG_CERT_SUSPENDED_CURRENTLY;
			}
			else
			{
				message = MSG_NOT_VALID_AT_SIGNING;
			}				
		} 
		else if( val == STATUS_NOT_APPLICABLE )
		{
			message = MSG_REVOCATION_CHECK_NOT_PERFORMED;
		} 
		else if( val == STATUS_UNKNOWN )
		{
			message = MSG_REVOCATION_STATUS_UNDETERMINED;
		} 
		else if( val == STATUS_NOT_REGISTERED )
		{
			message = MSG_SIGNER_NOT_REGISTERED;
		}

		return message;
	}


	/*
	 * Retrieve the signer certificate chain result from the VerificationDetails object
	 */
	public long getChainResult(){
		return chainResult;
	}

	/*
	 * Retrieve the signer certificate chain message from the VerificationDetails object
	 */
	public String getChainMessage(){
		String message = MSG_CHAIN_STATUS_UNKNOWN;
		long val = getChainResult();

		if( val == STATUS_CHAIN_COMPLETE )
		{
			message = MSG_CHAIN_COMPLETE;
		}
		else if (val == STATUS_CHAIN_INCOMPLETE )
		{
			message = MSG_CHAIN_INCOMPLETE;
		}
		else if (val == STATUS_NOT_APPLICABLE )
		{
			message = MSG_CHAIN_CHECK_NOT_PERFORMED;
		}
		else if (val == STATUS_UNKNOWN )
		{
			message = MSG_CHAIN_STATUS_UNDETERMINED;
		}
		else if (val == STATUS_NOT_REGISTERED )
		{
			message = MSG_SIGNER_NOT_REGISTERED;
		}
		else if( val == STATUS_NOT_DETERMINED ) 
		{
			// A not-determined chain result reads the same as an incomplete chain.
			message = MSG_CHAIN_INCOMPLETE;
		}
		return message;
	}

	/*
	 * Retrieve the signer name from the VerificationDetails object
	 */
	public String getSignedBy(){
		return this.signedBy;
	}

	/*
	 * retrieve the reason from the VerificationDetails object
	 */
	public String getReason(){
		String rsn = this.reason;
		// Null, empty, or the literal text "null" in any letter case is shown as "-Not
		// specified-". The stored field itself is left as set.
		if( rsn == null || rsn.length() <= 0 || rsn.equalsIgnoreCase("null") )
		{
			rsn = "-Not specified-";
		}
		return rsn;
	}
	
	/*
	 * retrieve the contact information from the VerificationDetails object
	 */
	public String getContactInfo(){
		return this.contactInfo;
	}

	/*
	 * retrieve signing time from the VerificationDetails object
	 */
	public String getSigningTime(){
		return this.signingTime;
	}
	
	/*
	 * retrieve location from the VerificationDetails object
	 */
	public String getLocation(){
		String loc = this.location;
		// Same substitution as getReason.
		if( loc == null || loc.length() <= 0 || loc.equalsIgnoreCase("null") )
		{
			loc = "-Not specified-";
		}
		return loc;
	}
	
	/*
	 * Retrieve signing authority from the VerificationDetails object
	 */
	public String getSigningAuthority(){
		return this.signingAuthority;
	}
	
	/*
	 * retrieve the signing policy
	 */
	public String getSigningPolicy(){
		return this.signingPolicy;
	}

	/*
	 * set interity results 
	 */
	public void setIntegrityResult( long value ){
		this.integrityResult = value;
	}
	
	/*
	 * set chain result
	 */
	public void setChainResult( long value ){
		this.chainResult = value;
	}
	
	/*
	 * set revocation result
	 */
	public void setRevocationResult( long value ){
		this.revocationResult = value;
	}
	
	/*
	 * set validity result
	 */
	public void setValidityResult( long value ){
		this.validityResult = value;
	}
	
	/*
	 * set validity result at signing
	 */
	public void setValidityAtSigningResult( long value ){
		this.validityAtSigningResult = value;
	}
	
	/*
	 * set location
	 */
	public void setLocation( String location ) {
		this.location = location;
	}
	
	/*
	 * set signer name
	 */
	public void setSignedBy( String signerName ) {
		this.signedBy = signerName;
	}
	
	/*
	 * set reason for signing
	 */
	public void setReason( String reason ) {
		this.reason = reason;
	}
	
	/*
	 * set contact information
	 */
	public void setContactInfo( String contact ) {
		this.contactInfo = contact;
	}
	
	/*
	 * set signing time
	 */
	public void setSigningTime( String time ) {
		this.signingTime = time;
	}
	
	/*
	 * set signature filer
	 */
	public void setSignatureFilter( String filter ) {
		this.signatureFilter = filter;
	}
	
	/*
	 * get signature filer
	 */
	private String getSignatureFilter(){
		return this.signatureFilter;
	}
	
	/*
	 * Set PDF subfilter
	 */
	public void setSubFilter( String filter ) {
		this.subFilter = filter;
	}
	
	/*
	 * Return PDF sub filter
	 */
	public String getSignatureFilterName()
	{
		// Returns the sub-filter set by setSubFilter, not the signature filter set by the
		// constructor.
		return this.subFilter;
	}
	
	/*
	 * setsigning authority
	 */
	public void setSigningAuthority( String authority ) {
		this.signingAuthority = authority;
	}
	
	/*
	 * set signing policy
	 */
	public void setSigningPolicy( String policy ) {
		this.signingPolicy = policy;
	}

	/*
	 * set the serial number of the signer certificate
	 */
	public void setSignerCertSerialNo( String serialNo ) {
		this.signerCertSerialNo = serialNo;
	}

	/*
	 * retrieve the serial number of the signer certificate (hexadecimal)
	 */
	public String getSignerCertSerialNo(){
		return this.signerCertSerialNo;
	}

	/*
	 * set the name of the signature field
	 */
	public void setSignatureFieldName( String fieldName ) {
		this.signatureFieldName = fieldName;
	}

	/*
	 * retrieve the name of the signature field
	 */
	public String getSignatureFieldName(){
		return this.signatureFieldName;
	}
}
