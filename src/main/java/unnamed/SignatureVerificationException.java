/*
 * Checked exception carrying a readable reason, such as an invalid signature type.
 */
package unnamed;

public class SignatureVerificationException extends Exception 
{
	private static final long serialVersionUID = -1874912816272293637L;

	
	public SignatureVerificationException(String reason)
	{
		super(reason);		
	}
}
